/*
 * Reports the outcome of one in-class test question. It names the question with the same course,
 * page, order, type and picture fields as SendQuizReq. It then adds the answer counts, the number
 * of picks for each option and a ranking of correct answerers. All counts are plain ints and both
 * lists are held by reference. The caller therefore fills every field before sending, and this
 * class checks nothing for consistency.
 */
package cn.teltaren.android.qtapplib.http.api.request.meetting;

import cn.teltaren.android.qtapplib.bean.QuizResultBean;
import cn.teltaren.android.qtapplib.bean.QuizUserResultBean;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

import java.util.List;

/**
 * 上传课堂测试结果请求
 */
public class SendQuizResultReq extends BaseReq {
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
    /** 已答人数 */
    private int answerCount;
    /** 应答人数 */
    private int answerTotalCount;
    /** 各选项选择人数 */
    private List<QuizResultBean> answerDetails;
    /** 答对排名 */
    private List<QuizUserResultBean> answerMemberRank;
    /** 答对人数 */
    private int rightCount;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * These identifying fields should carry the same values that were uploaded with the question.
     * This class does not look them up itself.
     */
    public int getPageId() {
        return pageId;
    }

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

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    /**
     * For example, if 18 of 20 expected students answered, answerCount is 18 and answerTotalCount
     * is 20. Nothing here compares the two.
     */
    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getAnswerTotalCount() {
        return answerTotalCount;
    }

    public void setAnswerTotalCount(int answerTotalCount) {
        this.answerTotalCount = answerTotalCount;
    }

    public List<QuizResultBean> getAnswerDetails() {
        return answerDetails;
    }

    /**
     * The caller's list is stored as is, so edits to it after this call show up when the request
     * is serialised.
     */
    public void setAnswerDetails(List<QuizResultBean> answerDetails) {
        this.answerDetails = answerDetails;
    }

    public List<QuizUserResultBean> getAnswerMemberRank() {
        return answerMemberRank;
    }

    /**
     * The ranking list is also kept by reference. Its order is whatever order the caller built.
     */
    public void setAnswerMemberRank(List<QuizUserResultBean> answerMemberRank) {
        this.answerMemberRank = answerMemberRank;
    }

    public int getRightCount() {
        return rightCount;
    }

    /**
     * The right count is set on its own. It is not derived here from answerDetails or
     * answerMemberRank.
     */
    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }
}
