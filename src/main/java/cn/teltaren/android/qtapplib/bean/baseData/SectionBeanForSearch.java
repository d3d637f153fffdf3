/*
 * Pairs one section with the grade and subject choices the course filters offer for it. Each
 * CourseConditionItemBean in the lists carries its own selected flag.
 */
package cn.teltaren.android.qtapplib.bean.baseData;

import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;

import java.util.List;

/**
 * A section with the grade and subject conditions offered for it in the course filters.
 */
public class SectionBeanForSearch {
    private long sectionId;
    /**
     * sectionName has a setter but no getter, so callers can read the section only by its id.
     */
    private String sectionName;
    /**
     * The setters keep the list passed in, not a copy, so later changes to that list show here.
     * Both lists stay null until they are set.
     */
    private List<CourseConditionItemBean> gradeList;
    private List<CourseConditionItemBean> subjectList;

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<CourseConditionItemBean> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<CourseConditionItemBean> gradeList) {
        this.gradeList = gradeList;
    }

    public List<CourseConditionItemBean> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<CourseConditionItemBean> subjectList) {
        this.subjectList = subjectList;
    }
}
