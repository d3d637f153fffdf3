/*
 * Carries the uid, role and course id also found in ChatNoticeReq, plus the notice text, to
 * publish a notice in a class.
 */
package cn.teltaren.android.qtapplib.http.api.request.meetting;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 发布课堂聊天公告请求
 */
public class SendChatNoticeReq extends BaseReq {
    private String uid;
    private int role;
    /**
     * Together with uid and role, this matches the fetch request, so both can be filled from the
     * same values.
     */
    private String courseId;
    /** 公告内容 */
    private String content;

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

    public String getContent() {
        return content;
    }

    /**
     * The text is stored as given. No length check, trimming or escaping happens here.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
