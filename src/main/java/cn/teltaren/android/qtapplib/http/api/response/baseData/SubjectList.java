/*
 * Ties one section's id to the subjects taught in it. SubjectResp holds one of these per section,
 * the way GradeList groups grades. The id is a long, so a missing one reads as 0.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;

import java.util.List;

/**
 * 一个学段下的科目列表
 */
public class SubjectList {
    private long sectionId;
    private List<SubjectBean> subjectList;

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public List<SubjectBean> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<SubjectBean> subjectList) {
        this.subjectList = subjectList;
    }
}
