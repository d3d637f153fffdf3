package cn.teltaren.android.qtapplib.http.api.request.balance;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 充值请求
 */
public class ReChargeReq extends BaseReq {
}
