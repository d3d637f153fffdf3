/*
 * Holds one page of push messages as PushMessageBean entries, with the result, alert and message
 * fields inherited from BaseResp.
 */
package cn.teltaren.android.qtapplib.http.api.response.message;

import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 消息列表分页数据
 */
public class MessageListResp extends BaseResp {
    private List<PushMessageBean> items;

    public List<PushMessageBean> getItems() {
        return items;
    }

    public void setItems(List<PushMessageBean> items) {
        this.items = items;
    }
}
