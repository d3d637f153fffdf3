/*
 * Read-only view of one course in the payment dialog, filled from outside since there are no
 * setters. Unlike the order-detail bean, it keeps courseCount as an int and adds buyCourseCount.
 * For example, courseCount 10 with buyCourseCount 4 leaves 6 lessons not yet bought.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import java.util.List;

/**
 * A course of an order as the payment dialog lists it.
 */
public class CoursePayDetailCourseBean {
    private String courseId;
    private int courseType;
    private String title;
    private String coverUrl;
    private String price;
    private int courseCount;
    /** 已购买的课次数 */
    private int buyCourseCount;
    private int status;
    private int saleStatus;
    private String allTeachersId;
    /**
     * getTeachers returns the held list itself rather than a copy, and it is null when nothing
     * filled it.
     */
    private List<CourseTeacherInfoBean> teachers;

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

    public int getCourseCount() {
        return courseCount;
    }

    public int getBuyCourseCount() {
        return buyCourseCount;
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
}
