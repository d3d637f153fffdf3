package cn.teltaren.android.qtapplib.bean.baseData;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A section (学段) with its grades and subjects, as the combined section request returns them.
 * Only the section itself is a row here; SectionDataManager keeps the grades and subjects in
 * their own tables and joins them again by sectionId.
 */
@DatabaseTable(tableName = "SectionMixBean")
public class SectionMixBean {

    /**
     * Local row id, which the DAO's object cache needs.
     */
    @DatabaseField(generatedId = true)
    private int localId;
    @DatabaseField
    private long sectionId;
    @DatabaseField
    private String sectionName;

    private List<GradeBean> grades;
    private List<SubjectBean> subjects;

    public SectionMixBean() {
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<GradeBean> getGrades() {
        return grades;
    }

    public void setGrades(List<GradeBean> grades) {
        this.grades = grades;
    }

    public List<SubjectBean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectBean> subjects) {
        this.subjects = subjects;
    }
}
