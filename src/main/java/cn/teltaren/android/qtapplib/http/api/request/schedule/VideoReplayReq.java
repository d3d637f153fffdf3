/*
 * Filters the highlight replay list by one section id, given as a string.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 精彩回放查询请求
 */
public class VideoReplayReq extends BaseReq {
    private String sectionId;

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }
}
