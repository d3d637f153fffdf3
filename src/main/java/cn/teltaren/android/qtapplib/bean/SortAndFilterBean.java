/*
 * Holds the section, grade, subject, topic, school time, sort order and last subject name that a
 * course list starts with. Only section and grade have setters. Every other field keeps its Java
 * default (0 or null) unless something other than these methods fills it.
 */
package cn.teltaren.android.qtapplib.bean;

/**
 * The sort and filter a course list opens with.
 */
public class SortAndFilterBean {
    private long sectionId;
    private long gradeId;
    private long subjectId;
    private int topicId;
    private String topicName;
    private int schoolTime;
    private int sortBy;
    private String lastSubjectName;

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getGradeId() {
        return gradeId;
    }

    public void setGradeId(long gradeId) {
        this.gradeId = gradeId;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public int getSchoolTime() {
        return schoolTime;
    }

    public int getSortBy() {
        return sortBy;
    }

    public String getLastSubjectName() {
        return lastSubjectName;
    }
}
