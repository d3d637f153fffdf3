/*
 * Pages the user's own courses by a time cursor, filtered by upcoming or past type, subject,
 * course type and visit type, all set through setters.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 我的课程列表请求：type 1 待上课、2 已上课；dt 为分页游标（上一页最后一条的开始或结束时间，首页为 0）
 */
public class MyCourseListReq extends BaseReq {
    private int pullType;
    private int size;
    private int type;
    private long dt;
    /**
     * subjectId is an int here, unlike the string ids of EditCourseReq; any filter left unset
     * stays 0.
     */
    private int subjectId;
    private int courseType;
    private int visitType;

    public void setPullType(int pullType) {
        this.pullType = pullType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setVisitType(int visitType) {
        this.visitType = visitType;
    }
}
