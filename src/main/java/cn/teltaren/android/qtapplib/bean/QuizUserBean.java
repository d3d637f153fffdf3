/*
 * Describes one member who answered a quiz correctly: user id, avatar, name and answer time in
 * milliseconds. StatisticsResultBean lists these as userList, and QuizUserResultBean copies all of
 * it except the avatar when a ranking entry is built.
 */
package cn.teltaren.android.qtapplib.bean;

import java.io.Serializable;

/**
 * 课堂测试答对的成员
 */
public class QuizUserBean implements Serializable {
    /** 成员 uid_role */
    private String userId;
    /** 头像 */
    private String img;
    /** 名字 */
    private String displayName;
    /** 答题用时，毫秒 */
    private int time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
