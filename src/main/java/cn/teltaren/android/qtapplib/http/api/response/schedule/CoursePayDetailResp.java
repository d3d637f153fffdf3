/*
 * Supplies the payment page for an order: its state, the course type, the courses, the prices as
 * text and the time left to pay. For a countdown, paySurplusTime 125 shows as 2:05: dividing by 60
 * gives the minutes and the remainder gives the seconds.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.CoursePayDetailCourseBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 订单支付详情。type：0 待支付，1 已支付，3 已取消；paySurplusTime 为剩余支付秒数
 */
public class CoursePayDetailResp extends BaseResp {
    private int type;
    private int courseType;
    private List<CoursePayDetailCourseBean> courses;
    private String payPrice;
    private String salePrice;
    private String payedPrice;
    private int paySurplusTime;

    public int getType() {
        return type;
    }

    public int getCourseType() {
        return courseType;
    }

    public List<CoursePayDetailCourseBean> getCourses() {
        return courses;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getPayedPrice() {
        return payedPrice;
    }

    public int getPaySurplusTime() {
        return paySurplusTime;
    }
}
