/*
 * Adds an order id to ReChargeResp and inherits its payment method and QR code fields.
 */
package cn.teltaren.android.qtapplib.http.api.response.pay;

import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeResp;

/**
 * 充值下单结果：充值订单号，及支付二维码与支付方式
 */
public class PayOrderResp extends ReChargeResp {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
