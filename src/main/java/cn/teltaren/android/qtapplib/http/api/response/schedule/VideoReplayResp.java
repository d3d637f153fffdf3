/*
 * Carries the list of highlight replays as VideoReplayBean entries in items, null until the field
 * is set.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.VideoReplayBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 精彩回放列表
 */
public class VideoReplayResp extends BaseResp {
    private List<VideoReplayBean> items;

    public List<VideoReplayBean> getItems() {
        return items;
    }
}
