/*
 * Describes one class-time report: who attended (uid and role), which course, the start and end
 * times, and the measured duration, each with a getter and setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 上报上课时长统计请求
 */
public class ClassStatisticsReq extends BaseReq {
    private String uid;
    private int role;
    private String courseId;
    private long startTime;
    /**
     * Stored as given; classTime is not computed here from endTime minus startTime.
     */
    private long endTime;
    /** 上课时长，毫秒 */
    private int classTime;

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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getClassTime() {
        return classTime;
    }

    public void setClassTime(int classTime) {
        this.classTime = classTime;
    }
}
