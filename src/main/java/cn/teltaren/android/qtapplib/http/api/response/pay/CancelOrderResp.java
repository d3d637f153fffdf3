/*
 * Carries one read-only int flag. A missing value reads as 0, which is not success.
 */
package cn.teltaren.android.qtapplib.http.api.response.pay;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 取消订单的结果，success 1 为成功
 */
public class CancelOrderResp extends BaseResp {
    private int success;

    public int getSuccess() {
        return success;
    }
}
