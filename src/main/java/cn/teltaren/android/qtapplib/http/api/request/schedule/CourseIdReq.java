/*
 * Identifies a course by id and type, together with the requesting user's uid and role, all
 * readable and writable through getter and setter pairs.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 以课程id查询的请求
 */
public class CourseIdReq extends BaseReq {
    private String uid;
    private int role;
    private String courseId;
    /**
     * An int type code that stays 0 unless setCourseType is called.
     */
    private int courseType;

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

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }
}
