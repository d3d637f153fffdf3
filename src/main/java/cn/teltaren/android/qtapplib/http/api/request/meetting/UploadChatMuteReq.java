/*
 * Sends a classroom mute setting. It says who sets it (uid and role), for which course, the mute
 * type, and the ids of the users muted.
 */
package cn.teltaren.android.qtapplib.http.api.request.meetting;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 上传课堂禁言设置请求
 */
public class UploadChatMuteReq extends BaseReq {
    private String uid;
    private int role;
    private String courseId;
    /** 禁言类型 */
    private int type;
    /** 被禁言的用户id，非部分禁言时为空串 */
    private String disableUsers;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getType() {
        return type;
    }

    /**
     * The type is a plain int code. This class does not check disableUsers against it.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getDisableUsers() {
        return disableUsers;
    }

    /**
     * Takes all muted ids as one string. This class neither splits nor validates them.
     */
    public void setDisableUsers(String disableUsers) {
        this.disableUsers = disableUsers;
    }
}
