/*
 * Builds a course search: page number and size, a keyword, topic, section, grade, subject,
 * school-time and sort filters, course type and teacher, each set by its own setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 课程列表查询请求：分页、筛选和排序。isDync 2 时只返回课程的固定数据（报名、订单等动态数据另用 getCourseDyncList 查询）
 */
public class OTMScheduleReq extends BaseReq {
    private int pageNo;
    private int pageSize;
    /**
     * An int flag that stays 0 unless setIsDync is called; only the value 2 has a stated meaning
     * here.
     */
    private int isDync;
    private String keyword;
    /** 专题id，"-1" 或 "0" 表示不限专题 */
    private String topicId;
    /**
     * Section, grade and subject are int ids, so an unset filter stays 0 rather than null.
     */
    private int sectionId;
    private int gradeId;
    private int subjectId;
    private int schoolTime;
    private int sortBy;
    private int courseType;
    /**
     * teacherId is a String and stays null when not set, unlike the int filters beside it.
     */
    private String teacherId;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setIsDync(int isDync) {
        this.isDync = isDync;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSchoolTime(int schoolTime) {
        this.schoolTime = schoolTime;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }
}
