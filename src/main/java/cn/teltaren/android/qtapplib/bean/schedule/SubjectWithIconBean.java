/*
 * Keeps one subject cell of the home page as an ORMLite row. subjectId is a long here, as in
 * TopicItemBean and HomePageSubjectStateBean, while SketchBean stores its subjectId as a String.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A subject of the home page grid, with its icon.
 */
@DatabaseTable(tableName = "SubjectWithIconBean")
public class SubjectWithIconBean extends BaseBean {
    /**
     * A primitive long, so a row whose subject id was never set reads back as 0.
     */
    @DatabaseField
    private long subjectId;
    @DatabaseField
    private String subject;
    @DatabaseField
    private String tinyName;
    @DatabaseField
    private String icon;

    public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTinyName(String tinyName) {
        this.tinyName = tinyName;
    }

    public String getIcon() {
        return icon;
    }
}
