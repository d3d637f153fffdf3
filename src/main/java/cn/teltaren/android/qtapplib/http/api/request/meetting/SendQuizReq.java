/*
 * Describes one in-class test question for upload. It gives the course, the courseware page, the
 * question's position on that page, the question type, a picture of the question and the correct
 * options.
 */
package cn.teltaren.android.qtapplib.http.api.request.meetting;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

import java.util.List;

/**
 * 上传课堂测试题目请求
 */
public class SendQuizReq extends BaseReq {
    /** 课程id */
    private String courseId;
    /** 页码 */
    private int pageId;
    /** 第几题 */
    private int testOrder;
    /** 题型 */
    private int testType;
    /** 题目图片 */
    private String courseImage;
    /** 正确答案的选项 */
    private List<String> answer;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getPageId() {
        return pageId;
    }

    /**
     * The page id and the question order together place the question. For example, page 3 with
     * testOrder 2 is the second question on page 3 of the course.
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getTestOrder() {
        return testOrder;
    }

    public void setTestOrder(int testOrder) {
        this.testOrder = testOrder;
    }

    public int getTestType() {
        return testType;
    }

    /**
     * The type is a plain int code. It is shared, with course id, page id and question order, by
     * SendQuizResultReq, which reports on the same question.
     */
    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public List<String> getAnswer() {
        return answer;
    }

    /**
     * The caller's list itself is stored, not a copy. Changes made to it after this call are what
     * gets sent, and the getter hands back that same list.
     */
    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }
}
