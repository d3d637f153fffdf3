/*
 * Holds the item id, its type and the paying phone number for placing an order. It exposes setters
 * only, so nothing here reads the values back.
 */
package cn.teltaren.android.qtapplib.http.api.request.pay;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 下单请求。sketchType：1 单次课，2 系列课，3 专题
 */
public class BuildOrderReq extends BaseReq {
    private String sketchId;
    private int sketchType;
    private String payPhone;

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    /**
     * If never set, the type stays 0, which is not one of the listed values 1, 2 or 3.
     */
    public void setSketchType(int sketchType) {
        this.sketchType = sketchType;
    }

    public void setPayPhone(String payPhone) {
        this.payPhone = payPhone;
    }
}
