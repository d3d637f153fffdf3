/*
 * Carries a series course directory as a list of directory entries in items, null until the field
 * is set.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.SeriesCourseDirectoryBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 系列课目录
 */
public class SeriesCourseDirectoryResp extends BaseResp {
    private List<SeriesCourseDirectoryBean> items;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SeriesCourseDirectoryBean> getItems() {
        return items;
    }
}
