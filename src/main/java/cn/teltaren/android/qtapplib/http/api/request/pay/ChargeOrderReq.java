/*
 * Holds the three string fields of an account top-up order, each filled through its own setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.pay;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 账户充值下单请求。payPrice 以分计；payWay："2" 微信，"4" QQ；payPhone 为待充值的账号
 */
public class ChargeOrderReq extends BaseReq {
    /**
     * The amount is fen written as text, so "100" charges one yuan.
     */
    private String payPrice;
    private String payWay;
    private String payPhone;

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPayPhone(String payPhone) {
        this.payPhone = payPhone;
    }
}
