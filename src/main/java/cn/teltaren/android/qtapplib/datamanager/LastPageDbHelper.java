package cn.teltaren.android.qtapplib.datamanager;

import cn.teltaren.android.qtapplib.bean.LastPageBean;

import java.util.List;

/**
 * Keeps the last page shown per course: one row per course of the current user.
 */
public class LastPageDbHelper extends BundleDbHelper {

    public void insert(LastPageBean bean) {
        updateData(LastPageBean.class, bean, "courseid", bean.getCourseid());
    }

    /** The course's last page, or 0 when none was stored. */
    public int queryLastPage(String courseid) {
        List<LastPageBean> list = queryData(LastPageBean.class, "courseid", courseid);
        return list == null || list.isEmpty() ? 0 : list.get(0).getPageid();
    }
}
