/*
 * Describes a video to upload by its schedule id, its order number and a remark, all set through
 * setters.
 */
package cn.teltaren.android.qtapplib.http.api.request.upDownload;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 上传视频请求：视频所属的课表id、序号和备注
 */
public class UploadVideoReq extends BaseReq {
    private String remark;
    private long scheduleId;
    /**
     * An int order number that stays 0 when unset.
     */
    private int videoOrder;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setVideoOrder(int videoOrder) {
        this.videoOrder = videoOrder;
    }
}
