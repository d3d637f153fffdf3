/*
 * Carries one ranking entry of a correct answerer: a QuizUserBean without its avatar. The only
 * constructor copies from a QuizUserBean, and the setters can change any field afterwards.
 */
package cn.teltaren.android.qtapplib.bean;

import java.io.Serializable;

/**
 * 同步至服务器的答对成员排名项
 */
public class QuizUserResultBean implements Serializable {
    /** 成员 uid_role */
    private String userId;
    /** 名字 */
    private String displayName;
    /** 答题用时，毫秒 */
    private int time;

    /**
     * Copies userId, displayName and time, and leaves img behind. A null user throws
     * NullPointerException at the first getter call.
     */
    public QuizUserResultBean(QuizUserBean user) {
        userId = user.getUserId();
        displayName = user.getDisplayName();
        time = user.getTime();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
