/*
 * Carries one home page topic cell as an ORMLite row. Every field has only a getter, so values
 * enter the object only by being written straight into the fields, as ORMLite does when it loads a
 * row.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A topic row of the home page: layout picks the cell style, row the line it stands on.
 */
@DatabaseTable(tableName = "CourseTopicsBean")
public class CourseTopicsBean extends BaseBean {
    /**
     * topicId is an int here, whereas TopicItemBean keeps its topicId as a String, so the two ids
     * cannot be compared without converting one of them.
     */
    @DatabaseField
    private int topicId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String topicImgUrl;
    @DatabaseField
    private int layout;
    @DatabaseField
    private int row;

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTopicImgUrl() {
        return topicImgUrl;
    }

    public int getLayout() {
        return layout;
    }

    public int getRow() {
        return row;
    }
}
