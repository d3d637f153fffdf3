/*
 * Holds the data files needed to play back a recorded course as a list of CourseReplayInfoBean.
 * The list is filled and read through plain accessors, alongside the inherited BaseResp fields.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 课程回放播放信息
 */
public class GetPlayInfoResp extends BaseResp {
    /** 回放数据文件列表 */
    private List<CourseReplayInfoBean> courseDataUrl;

    public List<CourseReplayInfoBean> getCourseDataUrl() {
        return courseDataUrl;
    }

    public void setCourseDataUrl(List<CourseReplayInfoBean> courseDataUrl) {
        this.courseDataUrl = courseDataUrl;
    }
}
