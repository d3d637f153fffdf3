/*
 * Carries a list of courses, each a SketchBean, the same entry type that topic details use for
 * their courses.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 课程列表
 */
public class SketchListResp extends BaseResp {
    private List<SketchBean> items;

    public List<SketchBean> getItems() {
        return items;
    }
}
