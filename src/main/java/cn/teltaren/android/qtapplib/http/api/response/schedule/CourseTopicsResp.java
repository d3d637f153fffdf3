/*
 * Holds the home-page topics as CourseTopicsBean entries in a read-only list that is filled when
 * the reply is deserialized.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.CourseTopicsBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 首页专题列表
 */
public class CourseTopicsResp extends BaseResp {
    private List<CourseTopicsBean> items;

    public List<CourseTopicsBean> getItems() {
        return items;
    }
}
