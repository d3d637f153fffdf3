/*
 * Answers an order placed for a top-up or a payment. It says how the order is to be paid and, when
 * an external payment is needed, carries a QR code image to show. PayOrderResp extends it with an
 * order id.
 */
package cn.teltaren.android.qtapplib.http.api.response.balance;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 充值/支付下单结果
 */
public class ReChargeResp extends BaseResp {
    /** 支付方式："2"微信，"4"QQ钱包 */
    private String comleteWay;
    /** Base64编码的支付二维码图片，为空表示已用余额或金币完成支付 */
    private String qrcode;

    public String getComleteWay() {
        return comleteWay;
    }

    public void setComleteWay(String comleteWay) {
        this.comleteWay = comleteWay;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
