/*
 * An ORMLite row tying a page of a course to a picture on the device and the same picture on the
 * server; its row id and owner label come from BaseBean, which the database helper stamps on
 * insert.
 */
package cn.teltaren.android.qtapplib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 课堂上传到画板的图片：课程id、页码、本地路径和服务器地址。
 */
@DatabaseTable(tableName = "CoursePictureBean")
public class CoursePictureBean extends BaseBean {
    @DatabaseField
    private String courseid;
    /**
     * An int, so an unset page is 0 rather than null, unlike the three string columns.
     */
    @DatabaseField
    private int page;
    @DatabaseField
    private String localurl;
    @DatabaseField
    private String weburl;

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getLocalurl() {
        return localurl;
    }

    public void setLocalurl(String localurl) {
        this.localurl = localurl;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }
}
