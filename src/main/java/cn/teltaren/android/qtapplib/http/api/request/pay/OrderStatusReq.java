/*
 * Carries only the order id whose payment state is being polled, set through its single setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.pay;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 订单支付状态查询请求
 */
public class OrderStatusReq extends BaseReq {
    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
