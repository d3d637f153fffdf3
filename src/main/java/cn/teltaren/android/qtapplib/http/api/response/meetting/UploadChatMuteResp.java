/*
 * Reports whether a classroom mute setting was stored, as an int status. An unset status reads as
 * 0, which means failure.
 */
package cn.teltaren.android.qtapplib.http.api.response.meetting;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 上传课堂禁言设置的结果
 */
public class UploadChatMuteResp extends BaseResp {
    /** 1成功，0失败 */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
