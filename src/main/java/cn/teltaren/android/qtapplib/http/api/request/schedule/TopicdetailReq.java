/*
 * Has no setters and no no-argument constructor, so the topic id is fixed when the object is
 * built.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 专题详情查询请求
 */
public class TopicdetailReq extends BaseReq {
    private String topicId;

    public TopicdetailReq(String topicId) {
        this.topicId = topicId;
    }
}
