package cn.teltaren.android.qtapplib.bean.course1v1;

/**
 * A one-to-one course, as the server describes it.
 */
public class Course1V1Bean {

    private String courseId;

    public String getCourseId() {
        return courseId;
    }
}
