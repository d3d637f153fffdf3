/*
 * Groups grades under one section: sectionId identifies the section and gradeList holds its
 * grades. GradeResp keeps a list of these, one per section, and SubjectList has the same shape for
 * subjects.
 */
package cn.teltaren.android.qtapplib.http.api.response.baseData;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;

import java.util.List;

/**
 * 一个学段下的年级列表
 */
public class GradeList {
    private long sectionId;
    private List<GradeBean> gradeList;

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public List<GradeBean> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<GradeBean> gradeList) {
        this.gradeList = gradeList;
    }
}
