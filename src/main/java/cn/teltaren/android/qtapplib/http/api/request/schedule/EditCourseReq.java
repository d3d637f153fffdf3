/*
 * Carries one course's full form for creation or editing: sketch id and name, the teaching-scope
 * id lists, price, apply count, time window, description and images.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

import java.util.List;

/**
 * 老师新建、编辑课程的请求。学段、科目、年级、教材、省份以id文本发送，多个id以逗号分隔
 */
public class EditCourseReq extends BaseReq {
    private String sketchId;
    private String name;
    /**
     * With several ids joined by commas, the two sections 1 and 3 are given as "1,3".
     */
    private String sectionId;
    private String subjectId;
    private String gradeId;
    private String textbookId;
    private String provinceCode;
    /**
     * Held as text rather than a number, so this class does no rounding.
     */
    private String price;
    private int applyCount;
    /**
     * startTime has a getter but endTime only a setter, so only the start can be read back from
     * this object.
     */
    private long startTime;
    private long endTime;
    private String description;
    /**
     * setImages stores the list reference it is given.
     */
    private List<ImageBean> images;

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getters exist only for the id fields, price and start time; name, description, applyCount,
     * endTime and images can be set but not read here.
     */
    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }
}
