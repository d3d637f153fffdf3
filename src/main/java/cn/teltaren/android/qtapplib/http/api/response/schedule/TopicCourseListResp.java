/*
 * Carries a list of topics as TopicItemBean entries in items; the detail of one topic with its
 * courses comes in TopicdetailResp.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 专题列表
 */
public class TopicCourseListResp extends BaseResp {
    private List<TopicItemBean> items;

    public List<TopicItemBean> getItems() {
        return items;
    }
}
