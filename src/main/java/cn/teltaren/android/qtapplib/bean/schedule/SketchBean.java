/*
 * Describes one course card as an ORMLite row: every annotated field is a column. teachers has no
 * annotation, so it is neither saved nor loaded with the row. Code that reads a sketch back must
 * attach its teachers with setTeachers, matching them through each teacher's sketchBeanId. Counts,
 * times and status codes are primitives that stay 0 when never set, while ids and price are
 * strings.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A course (教案) as the course lists show it: a single course (type 1) or a series (type 2).
 * Cached by CourseDbHelper; its teachers are kept in their own table, so they are not a column.
 */
@DatabaseTable(tableName = "SketchBean")
public class SketchBean extends BaseBean {
    @DatabaseField
    private String sketchId;
    @DatabaseField
    private String courseId;
    @DatabaseField
    private String sectionId;
    @DatabaseField
    private String subjectId;
    @DatabaseField
    private String subjectName;
    /** 该课程是否为系统推荐 */
    @DatabaseField
    private int sysRecommend;
    @DatabaseField
    private String title;
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private String price;
    /** 已经报名人数 */
    @DatabaseField
    private int payCount;
    /** 课程报名人数上限 */
    @DatabaseField
    private int applyCount;
    /** 1 单次课，2 系列课 */
    @DatabaseField
    private int type;
    @DatabaseField
    private int status;
    /** 售卖状态，4 为预售 */
    @DatabaseField
    private int saleStatus;
    /** 当前用户的订单状态，1 为已支付 */
    @DatabaseField
    private int orderStatus;
    @DatabaseField
    private String coverUrl;
    @DatabaseField
    private String sortGradeName;
    @DatabaseField
    private String sortSubjectName;
    /** 全部老师id，以逗号分隔 */
    @DatabaseField
    private String allTeachersId;
    /** 系列课的课次数 */
    @DatabaseField
    private int courseCount;
    /** 标题标签，以逗号分隔 */
    @DatabaseField
    private String titleTags;
    /**
     * Not a column. On a sketch read from the table this stays null, so getTeachers returns null
     * until setTeachers is called.
     */
    private List<CourseTeacherInfoBean> teachers;

    public String getSketchId() {
        return sketchId;
    }

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Despite the is prefix, this returns the stored int rather than a boolean, so a test must
     * compare it with a value.
     */
    public int isSysRecommend() {
        return sysRecommend;
    }

    public void setSysRecommend(int sysRecommend) {
        this.sysRecommend = sysRecommend;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPrice() {
        return price;
    }

    /**
     * price is text, so any sum or comparison must parse it first and decide what a null price
     * means.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(int saleStatus) {
        this.saleStatus = saleStatus;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSortGradeName(String sortGradeName) {
        this.sortGradeName = sortGradeName;
    }

    public void setSortSubjectName(String sortSubjectName) {
        this.sortSubjectName = sortSubjectName;
    }

    /**
     * Returns the raw text unsplit. For example, a value of "a1,b2" splits on commas into two
     * teacher ids.
     */
    public String getAllTeachersId() {
        return allTeachersId;
    }

    public int getCourseCount() {
        return courseCount;
    }

    /**
     * Also a single text column. Unlike TopicItemBean, which has a separate list of tag objects,
     * these title tags live in one string.
     */
    public String getTitleTags() {
        return titleTags;
    }

    public List<CourseTeacherInfoBean> getTeachers() {
        return teachers;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list are seen through
     * getTeachers.
     */
    public void setTeachers(List<CourseTeacherInfoBean> teachers) {
        this.teachers = teachers;
    }
}
