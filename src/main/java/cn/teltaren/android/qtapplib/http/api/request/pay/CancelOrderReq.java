/*
 * Carries the sketch id and sketch type that pick the course order to cancel; the class exposes
 * setters only.
 */
package cn.teltaren.android.qtapplib.http.api.request.pay;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 以课程取消订单的请求
 */
public class CancelOrderReq extends BaseReq {
    private String sketchId;
    private int sketchType;

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    public void setSketchType(int sketchType) {
        this.sketchType = sketchType;
    }
}
