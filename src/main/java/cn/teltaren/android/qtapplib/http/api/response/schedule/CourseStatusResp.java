/*
 * Holds a read-only list of CourseStatusBean entries plus the inherited result, alert and message.
 * With no setter, only deserialization fills the list.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 课程状态列表
 */
public class CourseStatusResp extends BaseResp {
    private List<CourseStatusBean> items;

    public List<CourseStatusBean> getItems() {
        return items;
    }
}
