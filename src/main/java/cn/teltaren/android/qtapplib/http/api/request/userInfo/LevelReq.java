package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * VIP等级查询请求，用户只由access_token识别
 */
public class LevelReq extends BaseReq {
}
