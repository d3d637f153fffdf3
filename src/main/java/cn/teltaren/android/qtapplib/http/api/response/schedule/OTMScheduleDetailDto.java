/*
 * Holds one course's full detail: text and links, times, sale and enrolment state, prices and
 * promotion, the section, grade, subject, region and textbook it targets, its teachers and its
 * images. Instances come from JSON or from a Parcel. A Parcel has no field names, so writeToParcel
 * and the Parcel constructor must pair their writes and reads in the same order; one mismatch
 * shifts every later value. Only status, orderStatus and payCount can be changed after loading.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The detail of one course (单次课或系列课) as its introduction and enrolment pages show it.
 * Parcelable so it can be handed to the payment dialog and the introduction tabs. ImageBean is no
 * Parcelable, so the images cross a parcel as their JSON.
 */
public class OTMScheduleDetailDto implements Parcelable {

    /**
     * A single static Gson is reused for every image-list conversion instead of building one per
     * parcel.
     */
    private static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclass captures List<ImageBean>, so Gson rebuilds ImageBean
     * elements when reading. With a raw List it would produce maps instead.
     */
    private static final Type IMAGE_LIST = new TypeToken<List<ImageBean>>() {
    }.getType();

    /**
     * Android looks up this public static CREATOR by reflection to rebuild instances from a
     * Parcel, including instances inside Intents and Bundles.
     */
    public static final Parcelable.Creator<OTMScheduleDetailDto> CREATOR = new Parcelable.Creator<OTMScheduleDetailDto>() {
        @Override
        public OTMScheduleDetailDto createFromParcel(Parcel source) {
            return new OTMScheduleDetailDto(source);
        }

        @Override
        public OTMScheduleDetailDto[] newArray(int size) {
            return new OTMScheduleDetailDto[size];
        }
    };

    /** 教案id */
    private String sketchId;
    private String name;
    private String description;
    private String coverUrl;
    private String shareUrl;
    private long startTime;
    private long endTime;
    /** 1 单次课，2 系列课 */
    private int type;
    /** 4 正在上课 */
    private int status;
    /** 0 可报名，2 已取消，3 已售罄，4 预售（saleTime 开售），5 暂停 */
    private int saleStatus;
    /** 开售时间（毫秒） */
    private long saleTime;
    /** 当前用户的订单状态，1 为已支付 */
    private int orderStatus;
    /** 已报名人数 */
    private int payCount;
    /** 报名人数上限，0 为不限 */
    private int applyCount;
    /** 系列课的课次数 */
    private int courseCount;
    private String price;
    private String originPrice;
    /** 报名返还的金币 */
    private String coins;
    private String promotion;
    private String[] promotionDesc;
    private String sectionId;
    private String section;
    private String gradeId;
    private String grade;
    private String subjectId;
    private String subjectName;
    /** "0" 为全国 */
    private String provinceCode;
    private String province;
    /** "0" 为所有版本 */
    private String textbookId;
    private String textbook;
    /** 全部老师id，以逗号分隔 */
    private String allTeachersId;
    private List<CourseTeacherInfoBean> teachers;
    private List<ImageBean> images;

    public OTMScheduleDetailDto() {
    }

    protected OTMScheduleDetailDto(Parcel in) {
        this.sketchId = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.coverUrl = in.readString();
        this.shareUrl = in.readString();
        // The times are read with readLong to match writeLong. Reading them with readInt would
        // take only four of the eight bytes and misalign every field after them.
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.type = in.readInt();
        this.status = in.readInt();
        this.saleStatus = in.readInt();
        this.saleTime = in.readLong();
        this.orderStatus = in.readInt();
        this.payCount = in.readInt();
        this.applyCount = in.readInt();
        this.courseCount = in.readInt();
        this.price = in.readString();
        this.originPrice = in.readString();
        this.coins = in.readString();
        this.promotion = in.readString();
        // createStringArray returns null when writeStringArray was given null, so a null
        // promotionDesc survives the round trip.
        this.promotionDesc = in.createStringArray();
        this.sectionId = in.readString();
        this.section = in.readString();
        this.gradeId = in.readString();
        this.grade = in.readString();
        this.subjectId = in.readString();
        this.subjectName = in.readString();
        this.provinceCode = in.readString();
        this.province = in.readString();
        this.textbookId = in.readString();
        this.textbook = in.readString();
        this.allTeachersId = in.readString();
        // Needs CourseTeacherInfoBean.CREATOR to rebuild each teacher. A null list written by
        // writeTypedList comes back as null.
        this.teachers = in.createTypedArrayList(CourseTeacherInfoBean.CREATOR);
        // Reverses the JSON written last in writeToParcel. A null list was written as the text
        // "null", and Gson turns that back into null.
        this.images = GSON.fromJson(in.readString(), IMAGE_LIST);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null here: writeString records null, so readString returns null rather
        // than an empty string.
        dest.writeString(this.sketchId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.coverUrl);
        dest.writeString(this.shareUrl);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.saleStatus);
        dest.writeLong(this.saleTime);
        dest.writeInt(this.orderStatus);
        dest.writeInt(this.payCount);
        dest.writeInt(this.applyCount);
        dest.writeInt(this.courseCount);
        dest.writeString(this.price);
        dest.writeString(this.originPrice);
        dest.writeString(this.coins);
        dest.writeString(this.promotion);
        dest.writeStringArray(this.promotionDesc);
        dest.writeString(this.sectionId);
        dest.writeString(this.section);
        dest.writeString(this.gradeId);
        dest.writeString(this.grade);
        dest.writeString(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeString(this.provinceCode);
        dest.writeString(this.province);
        dest.writeString(this.textbookId);
        dest.writeString(this.textbook);
        dest.writeString(this.allTeachersId);
        dest.writeTypedList(this.teachers);
        // Images travel as one JSON String; for example, two images become a JSON array of two
        // objects. They are parsed back with the same IMAGE_LIST type.
        dest.writeString(GSON.toJson(this.images, IMAGE_LIST));
    }

    /**
     * Returns 0 because nothing in the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this field of this object. Nothing recalculates, so setting status leaves
     * saleStatus and orderStatus as they were.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getSaleStatus() {
        return saleStatus;
    }

    public long getSaleTime() {
        return saleTime;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPayCount() {
        return payCount;
    }

    /**
     * payCount is not checked against applyCount here. With applyCount 30 and payCount 30 the
     * course is full, but applyCount 0 means there is no limit, so a fullness check must test
     * applyCount > 0 first.
     */
    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getCoins() {
        return coins;
    }

    public String getPromotion() {
        return promotion;
    }

    /**
     * Returns the internal array itself, so a caller that writes into it changes this object.
     */
    public String[] getPromotionDesc() {
        return promotionDesc;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSection() {
        return section;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * The nationwide case is the String "0", so compare it as text, not as a number.
     */
    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvince() {
        return province;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public String getTextbook() {
        return textbook;
    }

    /**
     * Holds one comma-separated String; for example, "12,15" splits into two ids. teachers holds
     * the detail objects separately, and nothing here keeps the two in step.
     */
    public String getAllTeachersId() {
        return allTeachersId;
    }

    public List<CourseTeacherInfoBean> getTeachers() {
        return teachers;
    }

    public List<ImageBean> getImages() {
        return images;
    }
}
