/*
 * Holds a list of QqunBean entries, reached through its getter and setter, plus the fields
 * inherited from BaseResp.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.baseData.QqunBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * QQ群信息
 */
public class QqunResp extends BaseResp {
    private List<QqunBean> items;

    public List<QqunBean> getItems() {
        return items;
    }

    public void setItems(List<QqunBean> items) {
        this.items = items;
    }
}
