/*
 * Holds one order id and nothing else, so the order is identified by that id alone.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 以订单id查询、取消订单的请求
 */
public class CourserOrderDetailReq extends BaseReq {
    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
