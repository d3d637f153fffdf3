/*
 * Course schedule entry that ORMLite stores in the OTMScheduleDto table and that travels between
 * Android components as a Parcel. Annotated fields are columns. latestStatus and selected are not
 * persisted but are parceled, so they survive a Parcel round trip yet come back at their defaults
 * from the database. Most String getters replace an empty value with "", while getSketchId and the
 * numeric getters return the raw field. The Parcel constructor must read exactly what
 * writeToParcel writes, in the same order, after BaseBean's own section.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cn.teltaren.android.qtapplib.utils.StringUtils;

@DatabaseTable(tableName = "OTMScheduleDto")
public class OTMScheduleDto extends BaseBean implements Parcelable {

    /**
     * Framework entry point for unparceling; each array slot from newArray starts null.
     */
    public static final Parcelable.Creator<OTMScheduleDto> CREATOR = new Parcelable.Creator<OTMScheduleDto>() {
        @Override
        public OTMScheduleDto createFromParcel(Parcel source) {
            return new OTMScheduleDto(source);
        }

        @Override
        public OTMScheduleDto[] newArray(int size) {
            return new OTMScheduleDto[size];
        }
    };
    /**
     * courseBeanType, like type, status, saleStatus and orderStatus, is a bare int code with no
     * constants here to bound it.
     */
    @DatabaseField
    private int courseBeanType;
    @DatabaseField
    private String sketchId;
    @DatabaseField
    private String courseId;
    @DatabaseField
    private String subjectId;
    @DatabaseField
    private String subjectName;
    @DatabaseField
    private int sysRecommend;//该课程是否为系统推荐
    @DatabaseField
    private String title;//课程名称
    /**
     * startTime and endTime are plain longs; nothing here relates them or fixes their unit.
     */
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private String teaId;
    @DatabaseField
    private String teaName;
    @DatabaseField
    private String teaHeadImg;
    @DatabaseField
    private String teaRate; //老师的评分
    /**
     * Price is kept as a String, so formatting and arithmetic are up to the caller; getPrice
     * returns "" when it is empty.
     */
    @DatabaseField
    private String price;
    @DatabaseField
    private int payCount;//已经报名人数
    @DatabaseField
    private int type;//课程类型
    @DatabaseField
    private int status;
    @DatabaseField
    private int saleStatus;//预售
    @DatabaseField
    private int orderStatus;//订单状态
    @DatabaseField
    private String coverUrl;
    @DatabaseField
    private int applyCount;//课程报名人数
    @DatabaseField
    private String sortGradeName;
    @DatabaseField
    private String sortSubjectName;

    /**
     * Not a column, but written to the Parcel with writeParcelable, so CourseStatusBean must be
     * Parcelable; a null value round-trips as null.
     */
    private CourseStatusBean latestStatus;
    /**
     * Selection flag for in-memory use; parceled as one byte but never stored in the table.
     */
    private boolean selected;

    /**
     * ORMLite builds loaded rows through this constructor, so latestStatus and selected start as
     * null and false.
     */
    public OTMScheduleDto() {
    }

    /**
     * Consumes BaseBean's section via super(in), then 25 values in writeToParcel's order.
     * Reordering or inserting a field on one side only would shift all later reads.
     */
    protected OTMScheduleDto(Parcel in) {
        super(in);
        this.courseBeanType = in.readInt();
        this.sketchId = in.readString();
        this.courseId = in.readString();
        this.subjectId = in.readString();
        this.subjectName = in.readString();
        this.sysRecommend = in.readInt();
        this.title = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.teaId = in.readString();
        this.teaName = in.readString();
        this.teaHeadImg = in.readString();
        this.teaRate = in.readString();
        this.price = in.readString();
        this.payCount = in.readInt();
        this.type = in.readInt();
        this.status = in.readInt();
        this.saleStatus = in.readInt();
        this.orderStatus = in.readInt();
        this.coverUrl = in.readString();
        this.applyCount = in.readInt();
        this.sortGradeName = in.readString();
        this.sortSubjectName = in.readString();
        // CourseStatusBean's class loader is passed so the Parcel can resolve that class when
        // reading what writeParcelable stored.
        this.latestStatus = in.readParcelable(CourseStatusBean.class.getClassLoader());
        // Booleans travel as a byte: any non-zero value reads back as true, matching the 1 or 0
        // written below.
        this.selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.courseBeanType);
        dest.writeString(this.sketchId);
        dest.writeString(this.courseId);
        dest.writeString(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeInt(this.sysRecommend);
        dest.writeString(this.title);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.teaId);
        dest.writeString(this.teaName);
        dest.writeString(this.teaHeadImg);
        dest.writeString(this.teaRate);
        dest.writeString(this.price);
        dest.writeInt(this.payCount);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.saleStatus);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.applyCount);
        dest.writeString(this.sortGradeName);
        dest.writeString(this.sortSubjectName);
        // Writes a null marker when latestStatus is null, which readParcelable turns back into
        // null.
        dest.writeParcelable(this.latestStatus, flags);
        // Encodes selected as byte 1 or 0, the form the constructor decodes.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCourseBeanType() {
        return courseBeanType;
    }

    public void setCourseBeanType(int courseBeanType) {
        this.courseBeanType = courseBeanType;
    }

    /**
     * Returns "" in place of any value StringUtils.isEmpty flags as empty. Each String getter in
     * this class except getSketchId does the same, while every setter stores its argument
     * unchanged.
     */
    public String getCourseId() {
        return StringUtils.isEmpty(courseId) ? "" : courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSubjectId() {
        return StringUtils.isEmpty(subjectId) ? "" : subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return StringUtils.isEmpty(subjectName) ? "" : subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Despite the is prefix, this returns the int flag as stored, not a boolean.
     */
    public int isSysRecommend() {
        return sysRecommend;
    }

    public void setSysRecommend(int sysRecommend) {
        this.sysRecommend = sysRecommend;
    }

    public String getTitle() {
        return StringUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTeaId() {
        return StringUtils.isEmpty(teaId) ? "" : teaId;
    }

    public void setTeaId(String teaId) {
        this.teaId = teaId;
    }

    public String getTeaName() {
        return StringUtils.isEmpty(teaName) ? "" : teaName;
    }

    public void setTeaName(String teaName) {
        this.teaName = teaName;
    }

    public String getTeaHeadImg() {
        return StringUtils.isEmpty(teaHeadImg) ? "" : teaHeadImg;
    }

    public void setTeaHeadImg(String teaHeadImg) {
        this.teaHeadImg = teaHeadImg;
    }

    public String getTeaRate() {
        return StringUtils.isEmpty(teaRate) ? "" : teaRate;
    }

    public void setTeaRate(String teaRate) {
        this.teaRate = teaRate;
    }

    public String getPrice() {
        return StringUtils.isEmpty(price) ? "" : price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(int saleStatus) {
        this.saleStatus = saleStatus;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCoverUrl() {
        return StringUtils.isEmpty(coverUrl) ? "" : coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public String getSortGradeName() {
        return StringUtils.isEmpty(sortGradeName) ? "" : sortGradeName;
    }

    public void setSortGradeName(String sortGradeName) {
        this.sortGradeName = sortGradeName;
    }

    public String getSortSubjectName() {
        return StringUtils.isEmpty(sortSubjectName) ? "" : sortSubjectName;
    }

    public void setSortSubjectName(String sortSubjectName) {
        this.sortSubjectName = sortSubjectName;
    }

    /**
     * Returns the held CourseStatusBean instance itself, so changes to it show up in this entry.
     */
    public CourseStatusBean getLatestStatus() {
        return latestStatus;
    }

    public void setLatestStatus(CourseStatusBean latestStatus) {
        this.latestStatus = latestStatus;
    }

    /**
     * Unlike the other String getters, this returns sketchId raw, so it may be null or empty.
     */
    public String getSketchId() {
        return sketchId;
    }

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    /**
     * Only the Parcel carries this flag; rows read back from the table always start unselected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
