/*
 * Carries a course status change for one user: uid and role name the caller, courseId the course
 * and status the new state, all as getter and setter pairs.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 更新课程状态请求
 */
public class ClassStatusReq extends BaseReq {
    private String uid;
    private int role;
    private String courseId;
    /**
     * An int code passed through unchanged; it stays 0 when setStatus is not called.
     */
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
