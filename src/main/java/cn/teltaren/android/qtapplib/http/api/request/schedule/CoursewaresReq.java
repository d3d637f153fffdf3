/*
 * Pages a course's courseware list by page number and size, scoped to the user (uid and role) and
 * the course, with a getter and setter for each field.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 课件分页查询请求
 */
public class CoursewaresReq extends BaseReq {
    private String uid;
    private int role;
    private String courseId;
    /**
     * Both paging fields are ints that stay 0 when their setters are not called.
     */
    private int pageNo;
    private int pageSize;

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

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
