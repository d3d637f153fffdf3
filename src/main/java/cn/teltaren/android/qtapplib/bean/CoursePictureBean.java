package cn.teltaren.android.qtapplib.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One courseware picture of a lesson: its local file, its web address and the page it is shown on.
 */
@DatabaseTable(tableName = "CoursePictureBean")
public class CoursePictureBean extends BaseBean {

    @DatabaseField
    private String courseid;
    @DatabaseField
    private String localurl;
    @DatabaseField
    private String weburl;
    @DatabaseField
    private int page;

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getLocalurl() {
        return localurl;
    }

    public void setLocalurl(String localurl) {
        this.localurl = localurl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
