/*
 * Holds one row of a quiz's per-option tally, meaning which option and how many members chose it;
 * StatisticsResultBean keeps a list of these as quizResultList.
 */
package cn.teltaren.android.qtapplib.bean;

import java.io.Serializable;

/**
 * 课堂测试一个选项的选择人数
 */
public class QuizResultBean implements Serializable {
    /** 选项序号 */
    private int answer;
    /** 选择人数 */
    private int count;

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
