/*
 * Picks which ad slot or notice list to fetch through one integer type.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 广告位、公告查询请求
 */
public class BannerReq extends BaseReq {
    /** 1 首页 */
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
