/*
 * Batches many CourseDyncReq entries into one request, so dynamic data for several courses is
 * asked for in a single call.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

import java.util.List;

/**
 * 课程动态数据（报名、订单、状态等）查询请求
 */
public class CourseDyncListReq extends BaseReq {
    private List<CourseDyncReq> items;

    public void setItems(List<CourseDyncReq> items) {
        this.items = items;
    }
}
