package cn.teltaren.android.qtapplib.bean.schedule;

/**
 * A tag shown on a topic; type 2 tags are drawn highlighted.
 */
public class TopicCourseTagBean {
    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
