/*
 * Carries one topic with its cover, description, prices and grade, its sign-up state, and the
 * courses it contains as SketchBean entries.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 专题详情及其课程
 */
public class TopicdetailResp extends BaseResp {
    private String topicId;
    private String title;
    private String coverUrl;
    private String description;
    /**
     * A count sent with the topic; nothing here ties it to the size of courses, so the two may
     * differ.
     */
    private int courseCount;
    /**
     * Both prices are strings, so any arithmetic on them needs parsing first.
     */
    private String originPrice;
    private String price;
    private String matchGrade;
    /** 0、2 可报名，1 已支付 */
    private int orderStatus;
    private List<SketchBean> courses;

    public String getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getMatchGrade() {
        return matchGrade;
    }

    /**
     * Two values, 0 and 2, allow signing up and 1 means paid, so test for 1 rather than for 0 to
     * cover both open states.
     */
    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Returns the list itself, which is null when the field was never set.
     */
    public List<SketchBean> getCourses() {
        return courses;
    }
}
