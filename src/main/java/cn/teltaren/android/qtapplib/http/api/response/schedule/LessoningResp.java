/*
 * Lists the courses in session together with a size field. size is its own field, not computed
 * from items, so callers should not assume it equals items.size().
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.LessoningBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 正在上课的课程
 */
public class LessoningResp extends BaseResp {
    private int size;
    private List<LessoningBean> items;

    public int getSize() {
        return size;
    }

    public List<LessoningBean> getItems() {
        return items;
    }
}
