/*
 * Holds a response whose items list carries lessons, one entry per lesson; the list stays null
 * until filled.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 课程列表（每条为一节课）
 */
public class OTMScheduleResp extends BaseResp {
    private List<OTMScheduleDto> items;

    public List<OTMScheduleDto> getItems() {
        return items;
    }
}
