/*
 * Exposes getters only, so the two fields are filled from the reply by reflection rather than by
 * calling code.
 */
package cn.teltaren.android.qtapplib.http.api.response.pay;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 下单结果。success：1 免费课已报名，2 需支付（orderId），3 名额已满
 */
public class BuildOrderResp extends BaseResp {
    private int success;
    private String orderId;

    public int getSuccess() {
        return success;
    }

    public String getOrderId() {
        return orderId;
    }
}
