/*
 * Carries only the sketch id of the course being bought; no price or payment way is included.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 购买课程的请求（钱包支付、获取支付二维码）
 */
public class PayQrCodeReq extends BaseReq {
    private String sketchId;

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }
}
