/*
 * Requests a teacher's timetable for one user and role, filtered by completion and paged.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 老师课程表的请求：用户、角色、是否已完成（1 已完成）与分页
 */
public class ScheduleListReq extends BaseReq {
    private String uid;
    private int role;
    private int complete;
    /**
     * These are boxed Long values, so pageNo and pageSize stay null rather than 0 until their
     * setters are called.
     */
    private Long pageNo;
    private Long pageSize;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setPageNo(Long pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }
}
