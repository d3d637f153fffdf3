/*
 * Names the asking user by uid and role, and the course whose chat notice is fetched. Unlike
 * SendChatNoticeReq it carries no text.
 */
package cn.teltaren.android.qtapplib.http.api.request.meetting;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 获取课堂聊天公告请求
 */
public class ChatNoticeReq extends BaseReq {
    private String uid;
    /**
     * Role is a plain int code. This class attaches no meaning to its values.
     */
    private int role;
    private String courseId;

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
}
