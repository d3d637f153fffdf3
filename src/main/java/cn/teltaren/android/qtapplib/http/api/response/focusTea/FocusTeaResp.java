/*
 * Holds one page of followed teachers as FocusTeacherBean entries, with the BaseResp fields
 * result, alert and message alongside.
 */
package cn.teltaren.android.qtapplib.http.api.response.focusTea;

import cn.teltaren.android.qtapplib.bean.FocusTeacherBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 关注老师分页数据
 */
public class FocusTeaResp extends BaseResp {
    private List<FocusTeacherBean> items;

    public List<FocusTeacherBean> getItems() {
        return items;
    }

    public void setItems(List<FocusTeacherBean> items) {
        this.items = items;
    }
}
