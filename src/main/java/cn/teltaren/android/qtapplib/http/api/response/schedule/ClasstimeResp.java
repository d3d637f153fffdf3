/*
 * Gives a course's start and end times plus the server's current time, all from the same source. A
 * caller can therefore count down without the device clock. For example, startTime 1,000,000 minus
 * sysTime 940,000 leaves 60,000 ms, which is one minute.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 课程上课时间（毫秒时间戳）
 */
public class ClasstimeResp extends BaseResp {
    /** 开始上课时间 */
    private long startTime;
    /** 结束时间 */
    private long endTime;
    /** 服务器当前时间 */
    private long sysTime;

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

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }
}
