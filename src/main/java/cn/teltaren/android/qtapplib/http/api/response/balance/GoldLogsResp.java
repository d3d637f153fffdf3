/*
 * Wraps one page of coin history entries. The result, alert and message fields inherited from
 * BaseResp come with it.
 */
package cn.teltaren.android.qtapplib.http.api.response.balance;

import cn.teltaren.android.qtapplib.bean.userInfo.GoldLogsBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 金币明细分页数据
 */
public class GoldLogsResp extends BaseResp {
    private List<GoldLogsBean> items;

    public List<GoldLogsBean> getItems() {
        return items;
    }

    public void setItems(List<GoldLogsBean> items) {
        this.items = items;
    }
}
