/*
 * Gathers what one payment call may need: the order id, the course by sketch id and type, and the
 * payment way, phone and mode.
 */
package cn.teltaren.android.qtapplib.http.api.request.pay;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 支付订单请求
 */
public class PayOrderReq extends BaseReq {
    private String orderId;
    private String sketchId;
    /**
     * Stays 0 if setSketchType is never called, since it is a primitive int.
     */
    private int sketchType;
    private String payWay;
    private String payPhone;
    private String payMode;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    public void setSketchType(int sketchType) {
        this.sketchType = sketchType;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPayPhone(String payPhone) {
        this.payPhone = payPhone;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }
}
