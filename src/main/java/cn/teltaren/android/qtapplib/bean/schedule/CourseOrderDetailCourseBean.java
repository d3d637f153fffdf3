/*
 * Read-only view of one course inside an order's detail. No setters exist, so the fields are
 * filled from outside the class.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import java.util.List;

/**
 * A course of an order as the order detail lists it.
 */
public class CourseOrderDetailCourseBean {
    private String courseId;
    private int courseType;
    private String title;
    private String coverUrl;
    /**
     * price is text, and courseCount is text here too, unlike the int in
     * CoursePayDetailCourseBean. Moving values between the two beans therefore needs a parse.
     */
    private String price;
    /** 系列课的课次数 */
    private String courseCount;
    private int status;
    private int saleStatus;
    private String allTeachersId;
    /**
     * The getters return the lists this bean holds, not copies, so a caller that edits them edits
     * the bean. Either list is null if it was never filled.
     */
    private List<CourseTeacherInfoBean> teachers;
    private List<CourseTagBean> tags;

    public String getCourseId() {
        return courseId;
    }

    public int getCourseType() {
        return courseType;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public int getStatus() {
        return status;
    }

    public int getSaleStatus() {
        return saleStatus;
    }

    public String getAllTeachersId() {
        return allTeachersId;
    }

    public List<CourseTeacherInfoBean> getTeachers() {
        return teachers;
    }

    public List<CourseTagBean> getTags() {
        return tags;
    }
}
