/*
 * Holds a read-only list of BannerBean entries, with no setter, alongside the fields inherited
 * from BaseResp.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.BannerBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 广告位列表
 */
public class BannerResp extends BaseResp {
    private List<BannerBean> items;

    public List<BannerBean> getItems() {
        return items;
    }
}
