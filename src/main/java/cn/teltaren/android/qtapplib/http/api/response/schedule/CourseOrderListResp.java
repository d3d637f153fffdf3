/*
 * Holds one page of course orders plus a count of orders awaiting payment. That count is its own
 * field, not computed from items, so it may describe orders outside this page.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 课程订单列表；stayOrderCount 为待支付订单数量
 */
public class CourseOrderListResp extends BaseResp {
    private int stayOrderCount;
    private List<CourseOrderBean> items;

    public int getStayOrderCount() {
        return stayOrderCount;
    }

    public List<CourseOrderBean> getItems() {
        return items;
    }
}
