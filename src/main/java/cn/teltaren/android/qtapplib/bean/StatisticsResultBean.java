/*
 * Gathers the statistics of one classroom quiz question: page and question, answered and expected
 * counts, the correct options, per-option tallies (QuizResultBean), the fastest correct answerers
 * (QuizUserBean), the question image, the right count and the viewer's own answer time. The class
 * is Serializable and so are both list element types. Because the fields are declared as List, the
 * concrete lists passed in must also be serializable for serialization to succeed.
 */
package cn.teltaren.android.qtapplib.bean;

import java.io.Serializable;

import java.util.List;

/**
 * 课堂测试的统计结果
 */
public class StatisticsResultBean implements Serializable {
    /** 页码 */
    private int pageId;
    /** 题型 */
    private int type;
    /** 题号 */
    private int quizId;
    /** 已答人数 */
    private int submitAnswerCount;
    /** 应答人数 */
    private int studentCount;
    /** 正确答案 */
    private int[] answer;
    /** 各选项选择人数 */
    private List<QuizResultBean> quizResultList;
    /** 答对最快的成员 */
    private List<QuizUserBean> userList;
    /** 题目图片 */
    private String courseImage;
    /** 答对人数 */
    private int rightCount;
    /** 自己的答题用时，毫秒 */
    private int coustTimeSlef;

    /**
     * Takes every field except the viewer's own answer time, which stays 0 until setCoustTimeSlef
     * is called. The array and lists are kept by reference, not copied, so later changes by the
     * caller show up here. The counts are stored as given, without checks against one another.
     */
    public StatisticsResultBean(int pageId, int type, int quizId, int submitAnswerCount, int studentCount, int[] answer,
                                List<QuizResultBean> quizResultList, List<QuizUserBean> userList, String courseImage, int rightCount) {
        this.pageId = pageId;
        this.type = type;
        this.quizId = quizId;
        this.submitAnswerCount = submitAnswerCount;
        this.studentCount = studentCount;
        this.answer = answer;
        this.quizResultList = quizResultList;
        this.userList = userList;
        this.courseImage = courseImage;
        this.rightCount = rightCount;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getQuizId() {
        return quizId;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public int getSubmitAnswerCount() {
        return submitAnswerCount;
    }

    public void setSubmitAnswerCount(int submitAnswerCount) {
        this.submitAnswerCount = submitAnswerCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    /**
     * Returns the stored array itself, so writing into it changes this bean.
     */
    public int[] getAnswer() {
        return answer;
    }

    public void setAnswer(int[] answer) {
        this.answer = answer;
    }

    public List<QuizResultBean> getQuizResultList() {
        return quizResultList;
    }

    public void setQuizResultList(List<QuizResultBean> quizResultList) {
        this.quizResultList = quizResultList;
    }

    public List<QuizUserBean> getUserList() {
        return userList;
    }

    public void setUserList(List<QuizUserBean> userList) {
        this.userList = userList;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    /**
     * Milliseconds; 0 when never set.
     */
    public int getCoustTimeSlef() {
        return coustTimeSlef;
    }

    public void setCoustTimeSlef(int coustTimeSlef) {
        this.coustTimeSlef = coustTimeSlef;
    }
}
