package cn.teltaren.android.qtapplib.bean.schedule;

/**
 * A tag of a course inside an order (e.g. refunded).
 */
public class CourseTagBean {
    private String name;

    public String getName() {
        return name;
    }
}
