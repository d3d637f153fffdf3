/*
 * Returns the classroom chat announcement as one String. Callers should treat a null or empty
 * value as no announcement.
 */
package cn.teltaren.android.qtapplib.http.api.response.meetting;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 课堂聊天公告
 */
public class ChatNoticeResp extends BaseResp {
    /** 公告内容，没有公告时为空 */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
