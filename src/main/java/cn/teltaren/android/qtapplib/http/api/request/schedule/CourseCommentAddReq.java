/*
 * Submits one course evaluation: the author (uid and role), the course, the person being rated,
 * the text and the grade, all exposed as getter and setter pairs.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 添加课程评价请求
 */
public class CourseCommentAddReq extends BaseReq {
    private String uid;
    private int role;
    /**
     * Identifies only the course; the person being rated travels separately in commentUid.
     */
    private String courseId;
    /** 被评价人id */
    private String commentUid;
    /** 评价内容 */
    private String appraise;
    /** 评价等级 */
    private int exp;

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

    public String getCommentUid() {
        return commentUid;
    }

    public void setCommentUid(String commentUid) {
        this.commentUid = commentUid;
    }

    public String getAppraise() {
        return appraise;
    }

    public void setAppraise(String appraise) {
        this.appraise = appraise;
    }

    public int getExp() {
        return exp;
    }

    /**
     * Stored as passed; no range check is made on the grade here.
     */
    public void setExp(int exp) {
        this.exp = exp;
    }
}
