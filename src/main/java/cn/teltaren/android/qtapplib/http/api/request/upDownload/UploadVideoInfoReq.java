/*
 * Tells the server where an uploaded course recording lives: course id, video URL, name, numeric
 * id and an upload status, each with a getter and setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.upDownload;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 上传视频信息请求：课程的录制视频上传后（status 2）告知服务器视频地址、名称和id
 */
public class UploadVideoInfoReq extends BaseReq {
    private String courseId;
    private String videoUrl;
    private String videoName;
    /**
     * videoId is an int while courseId is a String, so the two ids are not interchangeable.
     */
    private int videoId;
    /**
     * Stays 0 until setStatus is called, so it must be set to report the uploaded state.
     */
    private int status;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
