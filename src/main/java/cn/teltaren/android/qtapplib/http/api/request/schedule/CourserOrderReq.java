/*
 * Pages the course-order list backwards in time by a dt cursor, with a page size and a status type
 * filter.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 课程订单列表请求。pullType：1 下拉刷新（dt 为 0），2 上拉加载 dt 之前的订单；type：0 全部，1 已支付，2 待支付，3 已取消
 */
public class CourserOrderReq extends BaseReq {
    private long dt;
    private int pullType;
    private int size;
    private int type;

    public void setDt(long dt) {
        this.dt = dt;
    }

    public void setPullType(int pullType) {
        this.pullType = pullType;
    }

    /**
     * Number of orders per page; it stays 0 unless setSize is called.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }
}
