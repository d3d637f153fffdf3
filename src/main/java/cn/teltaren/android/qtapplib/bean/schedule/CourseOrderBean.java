/*
 * Carries one course order between screens as a Parcelable. The parcel reads and writes go field
 * by field in one fixed order. type is the only field with a setter, so a screen can change an
 * order's state in place while every other field stays as it was loaded.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程订单。type：1 已支付，2 待支付，3 已取消；courseType：1 单次课，2 系列课，3 专题
 */
public class CourseOrderBean implements Parcelable {
    private String orderId;
    private String courseId;
    private int courseType;
    private String title;
    private String coverUrl;
    /**
     * The price is kept as text, so it is shown as given, and any arithmetic must parse it first.
     */
    private String payPrice;
    private int type;
    /** 下单时间，分页的游标 */
    private long orderTime;
    private long payTime;

    public CourseOrderBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, an int, three strings, an int,
     * then two longs. A mismatch would misread every later field.
     */
    protected CourseOrderBean(Parcel in) {
        orderId = in.readString();
        courseId = in.readString();
        courseType = in.readInt();
        title = in.readString();
        coverUrl = in.readString();
        payPrice = in.readString();
        type = in.readInt();
        orderTime = in.readLong();
        payTime = in.readLong();
    }

    /**
     * Android builds orders from a Parcel through CREATOR, which hands the Parcel to the protected
     * constructor above.
     */
    public static final Creator<CourseOrderBean> CREATOR = new Creator<CourseOrderBean>() {
        @Override
        public CourseOrderBean createFromParcel(Parcel in) {
            return new CourseOrderBean(in);
        }

        @Override
        public CourseOrderBean[] newArray(int size) {
            return new CourseOrderBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(courseId);
        dest.writeInt(courseType);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(payPrice);
        dest.writeInt(type);
        dest.writeLong(orderTime);
        dest.writeLong(payTime);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getCourseType() {
        return courseType;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public int getType() {
        return type;
    }

    /**
     * Changes the order's state without rebuilding the object. For example, setType(3) turns a
     * pending order (2) into a cancelled one.
     */
    public void setType(int type) {
        this.type = type;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public long getPayTime() {
        return payTime;
    }
}
