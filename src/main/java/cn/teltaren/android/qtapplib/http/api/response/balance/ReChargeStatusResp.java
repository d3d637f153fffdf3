package cn.teltaren.android.qtapplib.http.api.response.balance;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 充值状态；状态值在result中
 */
public class ReChargeStatusResp extends BaseResp {
}
