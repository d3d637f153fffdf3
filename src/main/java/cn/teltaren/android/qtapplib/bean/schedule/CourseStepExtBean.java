package cn.teltaren.android.qtapplib.bean.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Extra data of a course step: the classroom to enter, the replay video and a count (for example
 * the number of comments). Stored in its own table, linked to its CourseStatusBean row by
 * courseStatusBeanId.
 */
@DatabaseTable(tableName = "CourseStepExtBean")
public class CourseStepExtBean extends BaseBean implements Parcelable {

    public static final Parcelable.Creator<CourseStepExtBean> CREATOR = new Parcelable.Creator<CourseStepExtBean>() {
        @Override
        public CourseStepExtBean createFromParcel(Parcel source) {
            return new CourseStepExtBean(source);
        }

        @Override
        public CourseStepExtBean[] newArray(int size) {
            return new CourseStepExtBean[size];
        }
    };

    @DatabaseField
    private int courseStatusBeanId;
    @DatabaseField
    private String classroomId;
    @DatabaseField
    private String videoUrl;
    @DatabaseField
    private int count;

    public CourseStepExtBean() {
    }

    /**
     * Reads the BaseBean part first, then the fields in the order writeToParcel writes them.
     */
    protected CourseStepExtBean(Parcel in) {
        super(in);
        this.courseStatusBeanId = in.readInt();
        this.classroomId = in.readString();
        this.videoUrl = in.readString();
        this.count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.courseStatusBeanId);
        dest.writeString(this.classroomId);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCourseStatusBeanId(int courseStatusBeanId) {
        this.courseStatusBeanId = courseStatusBeanId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getCount() {
        return count;
    }
}
