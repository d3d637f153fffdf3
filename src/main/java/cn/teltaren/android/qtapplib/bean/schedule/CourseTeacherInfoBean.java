/*
 * Holds one teacher of a course in two forms: an ORMLite row, whose columns are the five annotated
 * fields plus whatever the base class maps, and a Parcelable. Its parcel form is the base class's
 * part first, then sketchBeanId and the four strings. The Parcel constructor and writeToParcel
 * must stay in the same order, because a Parcel holds no field names. sketchBeanId is the only
 * link back to the course and can only be set, through setSketchBeanId, before the row is saved.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A teacher of a course. Cached by CourseDbHelper beside its sketch (sketchBeanId is the sketch's
 * baseBeanId); Parcelable so a course's teachers can travel in fragment arguments.
 */
@DatabaseTable(tableName = "CourseTeacherInfoBean")
public class CourseTeacherInfoBean extends BaseBean implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel: createFromParcel hands the whole
     * parcel to the protected constructor, and newArray gives typed arrays for lists of teachers.
     */
    public static final Parcelable.Creator<CourseTeacherInfoBean> CREATOR = new Parcelable.Creator<CourseTeacherInfoBean>() {
        @Override
        public CourseTeacherInfoBean createFromParcel(Parcel source) {
            return new CourseTeacherInfoBean(source);
        }

        @Override
        public CourseTeacherInfoBean[] newArray(int size) {
            return new CourseTeacherInfoBean[size];
        }
    };

    @DatabaseField
    private int sketchBeanId;
    @DatabaseField
    private String teaId;
    @DatabaseField
    private String teaName;
    @DatabaseField
    private String teaHeadImg;
    /** 好评率（百分数） */
    @DatabaseField
    private String teaRate;

    public CourseTeacherInfoBean() {
    }

    /**
     * Each read mirrors the write at the same position. If a field is added or moved on one side
     * only, every later value shifts: for example, teaId would come back holding teaName.
     */
    protected CourseTeacherInfoBean(Parcel in) {
        super(in);
        this.sketchBeanId = in.readInt();
        this.teaId = in.readString();
        this.teaName = in.readString();
        this.teaHeadImg = in.readString();
        this.teaRate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.sketchBeanId);
        dest.writeString(this.teaId);
        dest.writeString(this.teaName);
        dest.writeString(this.teaHeadImg);
        dest.writeString(this.teaRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSketchBeanId(int sketchBeanId) {
        this.sketchBeanId = sketchBeanId;
    }

    public String getTeaId() {
        return teaId;
    }

    public String getTeaName() {
        return teaName;
    }

    public void setTeaName(String teaName) {
        this.teaName = teaName;
    }

    public String getTeaHeadImg() {
        return teaHeadImg;
    }

    public void setTeaHeadImg(String teaHeadImg) {
        this.teaHeadImg = teaHeadImg;
    }

    public String getTeaRate() {
        return teaRate;
    }
}
