/*
 * Wraps one page of PayLogsBean entries in a single list, alongside the result, alert and message
 * fields inherited from BaseResp.
 */
package cn.teltaren.android.qtapplib.http.api.response.balance;

import cn.teltaren.android.qtapplib.bean.userInfo.PayLogsBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 支付（充值与退款）记录分页数据
 */
public class PayLogsResp extends BaseResp {
    private List<PayLogsBean> items;

    public List<PayLogsBean> getItems() {
        return items;
    }

    public void setItems(List<PayLogsBean> items) {
        this.items = items;
    }
}
