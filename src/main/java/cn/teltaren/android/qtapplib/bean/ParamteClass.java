/*
 * Holds file paths and a course object for one use of the app. Each path getter returns "" instead
 * of a value that StringUtils.isEmpty treats as empty, so callers never receive null for the
 * paths.
 */
package cn.teltaren.android.qtapplib.bean;

import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.utils.StringUtils;

public class ParamteClass {

    private String filepath;
    
    private String mVideoThumb;
    private String videoFilePath;
    private OTMScheduleDto mCourseBean;

    public String getFilepath() {
        return  StringUtils.isEmpty(filepath)? "" : filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getmVideoThumb() {
        return StringUtils.isEmpty(mVideoThumb) ? "" : mVideoThumb;
    }

    public void setmVideoThumb(String mVideoThumb) {
        this.mVideoThumb = mVideoThumb;
    }

    public String getVideoFilePath() {
        return StringUtils.isEmpty(videoFilePath) ? "" : videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    /**
     * Unlike the path getters, this may return null.
     */
    public OTMScheduleDto getmCourseBean() {
        return mCourseBean;
    }

    public void setmCourseBean(OTMScheduleDto mCourseBean) {
        this.mCourseBean = mCourseBean;
    }
}
