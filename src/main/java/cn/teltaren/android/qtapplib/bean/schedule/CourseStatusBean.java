package cn.teltaren.android.qtapplib.bean.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One step of a course's progress (stepNum 10, 20, 30, 40, 50...) and its state within the step
 * (stepStatus, for example 201 or 302). stepExt carries the step's extra data; it is kept in its
 * own table (CourseStepExtBean, linked by courseStatusBeanId), so it is not a column here.
 */
@DatabaseTable(tableName = "CourseStatusBean")
public class CourseStatusBean extends BaseBean implements Parcelable {

    public static final Parcelable.Creator<CourseStatusBean> CREATOR = new Parcelable.Creator<CourseStatusBean>() {
        @Override
        public CourseStatusBean createFromParcel(Parcel source) {
            return new CourseStatusBean(source);
        }

        @Override
        public CourseStatusBean[] newArray(int size) {
            return new CourseStatusBean[size];
        }
    };

    /**
     * baseBeanId of the OTMScheduleDto row this status belongs to.
     */
    @DatabaseField
    private int oTMScheduleDtoId;
    @DatabaseField
    private int stepNum;
    @DatabaseField
    private int stepStatus;
    @DatabaseField
    private String stepTitle;
    @DatabaseField
    private String stepDesc;

    private CourseStepExtBean stepExt;

    public CourseStatusBean() {
    }

    /**
     * Reads the BaseBean part first, then the fields in the order writeToParcel writes them.
     */
    protected CourseStatusBean(Parcel in) {
        super(in);
        this.oTMScheduleDtoId = in.readInt();
        this.stepNum = in.readInt();
        this.stepStatus = in.readInt();
        this.stepTitle = in.readString();
        this.stepDesc = in.readString();
        this.stepExt = in.readParcelable(CourseStepExtBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.oTMScheduleDtoId);
        dest.writeInt(this.stepNum);
        dest.writeInt(this.stepStatus);
        dest.writeString(this.stepTitle);
        dest.writeString(this.stepDesc);
        dest.writeParcelable(this.stepExt, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setoTMScheduleDtoId(int oTMScheduleDtoId) {
        this.oTMScheduleDtoId = oTMScheduleDtoId;
    }

    public int getStepNum() {
        return stepNum;
    }

    public int getStepStatus() {
        return stepStatus;
    }

    public String getStepTitle() {
        return stepTitle;
    }

    public void setStepTitle(String stepTitle) {
        this.stepTitle = stepTitle;
    }

    public String getStepDesc() {
        return stepDesc;
    }

    public CourseStepExtBean getStepExt() {
        return stepExt;
    }

    public void setStepExt(CourseStepExtBean stepExt) {
        this.stepExt = stepExt;
    }
}
