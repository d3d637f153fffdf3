/*
 * An ORMLite row holding the page a course was left on; OlineBean.queryLastPage reads it back
 * through LastPageDbHelper on a pool thread.
 */
package cn.teltaren.android.qtapplib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 课程最后展示的页码，每个课程一条。
 */
@DatabaseTable(tableName = "LastPageBean")
public class LastPageBean extends BaseBean {
    @DatabaseField
    private String courseid;
    /**
     * An int, so an unset page reads 0.
     */
    @DatabaseField
    private int pageid;

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public int getPageid() {
        return pageid;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }
}
