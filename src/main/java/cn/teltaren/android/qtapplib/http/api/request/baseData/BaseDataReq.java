/*
 * Narrows the grade, subject and textbook lookups by section id and subject id. It is sent as
 * request business data.
 */
package cn.teltaren.android.qtapplib.http.api.request.baseData;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 年级、科目、教材版本查询请求
 */
public class BaseDataReq extends BaseReq {
    /** 学段id，0表示全部 */
    private long sectionId;
    /**
     * If this is never set it stays 0, the same value the sectionId comment gives for all.
     */
    private long subjectId;

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }
}
