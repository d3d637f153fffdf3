/*
 * Queries an order's status by its id and an order type code, both set through setters only.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 订单状态的请求（orderType 2 为课程订单）
 */
public class CourserOrderStatusReq extends BaseReq {
    private String orderId;
    private int orderType;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
