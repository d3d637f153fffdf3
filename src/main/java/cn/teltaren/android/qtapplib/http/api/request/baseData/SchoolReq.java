/*
 * Carries an area code, an optional name and grade, and paging for a school lookup within one
 * area.
 */
package cn.teltaren.android.qtapplib.http.api.request.baseData;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 按区域分页查询学校请求
 */
public class SchoolReq extends BaseReq {
    /**
     * This is the only field SchoolByNameReq lacks. The two classes share the other fields but do
     * not inherit from each other.
     */
    private String areaCode;
    private String schoolName;
    private String gradeId;
    /**
     * If never set, both paging fields stay 0 and are still part of the request.
     */
    private int pageNo;
    private int pageSize;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
