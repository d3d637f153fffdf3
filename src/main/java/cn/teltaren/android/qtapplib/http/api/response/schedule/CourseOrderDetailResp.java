/*
 * Carries what an order detail page shows: status and refund cause codes, the courses bought, how
 * and when payment happened, the price breakdown, refund eligibility and policy lines, and service
 * contacts. There are no setters, so values come only from deserializing the reply.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderDetailCourseBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

import java.util.List;

/**
 * 订单详情。type：1 已支付，2 待支付，3 已取消；refundType：1 手动取消，2 超时未支付，3 课程被取消，4 已退课
 */
public class CourseOrderDetailResp extends BaseResp {
    private int type;
    private List<CourseOrderDetailCourseBean> courses;
    /** 支付方式代码：0/1 余额，2 微信，4 QQ，5 支付宝 */
    private String payType;
    /** 实际支付方式，2 家长代付 */
    private String payMode;
    /**
     * All price fields keep the server's text, so a screen can show them as they are, while any
     * sum or comparison needs parsing first.
     */
    private String payPrice;
    private String salePrice;
    private String payedPrice;
    private String payByCoins;
    private String actualPrice;
    private String refundPrice;
    /**
     * canRefund is an int flag, and an absent flag reads as 0.
     */
    private int canRefund;
    private List<String> refundPolicy;
    private int refundType;
    /**
     * An absent time reads as 0 and would format as the epoch, so callers check the value before
     * displaying it.
     */
    private long payTime;
    private long refundTime;
    private String servicePhone;
    private String serviceTime;

    public int getType() {
        return type;
    }

    public List<CourseOrderDetailCourseBean> getCourses() {
        return courses;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayMode() {
        return payMode;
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

    public String getPayByCoins() {
        return payByCoins;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getRefundPrice() {
        return refundPrice;
    }

    public int getCanRefund() {
        return canRefund;
    }

    public List<String> getRefundPolicy() {
        return refundPolicy;
    }

    public int getRefundType() {
        return refundType;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getRefundTime() {
        return refundTime;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public String getServiceTime() {
        return serviceTime;
    }
}
