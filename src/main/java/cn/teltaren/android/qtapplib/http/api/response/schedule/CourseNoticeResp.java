/*
 * Course notice list response: the shared result fields, plus the notices as CourseNoticeBean
 * items.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.CourseNoticeBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 公告列表
 */
public class CourseNoticeResp extends BaseResp {
    /**
     * No setter exists; the list is filled when the response is parsed.
     */
    private List<CourseNoticeBean> items;

    public List<CourseNoticeBean> getItems() {
        return items;
    }
}
