/*
 * Reports through one int status whether posting a chat announcement worked. A missing status
 * reads as 0, the failure value.
 */
package cn.teltaren.android.qtapplib.http.api.response.meetting;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 发布课堂聊天公告的结果
 */
public class SendChatNoticeResp extends BaseResp {
    /** 1成功，0失败 */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
