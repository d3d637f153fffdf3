/*
 * Pairs a course id with the list of replay file entries to sync for it, with a getter and setter
 * for both.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 回放文件地址同步请求
 */
public class SyncPlaybackUrlReq extends BaseReq {
    private String courseId;
    private List<CourseReplayInfoBean> courseDataUrl;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public List<CourseReplayInfoBean> getCourseDataUrl() {
        return courseDataUrl;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * getCourseDataUrl.
     */
    public void setCourseDataUrl(List<CourseReplayInfoBean> courseDataUrl) {
        this.courseDataUrl = courseDataUrl;
    }
}
