/*
 * Pairs a one-to-one course id with the address of a courseware picture for the picture sync call.
 */
package cn.teltaren.android.qtapplib.http.api.request.course1v1;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 同步1V1课件图片地址请求
 */
public class SyncPicUrlReq extends BaseReq {
    private String courseId;
    /**
     * Both values are kept as given, with no check that the address is well formed.
     */
    private String picUrl;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
