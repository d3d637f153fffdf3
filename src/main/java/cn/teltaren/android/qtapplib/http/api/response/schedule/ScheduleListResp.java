package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 老师课程表（课节列表在 items 中，测试页不读取）
 */
public class ScheduleListResp extends BaseResp {
}
