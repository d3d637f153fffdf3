/*
 * Holds the list of notices returned to the app, along with the result, alert and message fields
 * it inherits from BaseResp.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.NoticeBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 通知公告数据
 */
public class NoticeResp extends BaseResp {
    private List<NoticeBean> items;

    public List<NoticeBean> getItems() {
        return items;
    }

    public void setItems(List<NoticeBean> items) {
        this.items = items;
    }
}
