/*
 * Parcelable holder of a course id and an int type, passed between Android components. The Parcel
 * constructor and writeToParcel must handle the two fields in the same order, and translateTo
 * fills the course id from a Course1V1Bean.
 */
package cn.teltaren.android.qtapplib.bean.course1v1;

import android.os.Parcel;
import android.os.Parcelable;

public class DataRepoBean implements Parcelable {

    public static final Creator<DataRepoBean> CREATOR = new Creator<DataRepoBean>() {
        @Override
        public DataRepoBean createFromParcel(Parcel in) {
            return new DataRepoBean(in);
        }

        @Override
        public DataRepoBean[] newArray(int size) {
            return new DataRepoBean[size];
        }
    };
    /**
     * courseId : string
     * type : 0
     */

    private String courseId;
    /**
     * Both public constructors leave this at 0, and translateTo never changes it.
     */
    private int type = 0;

    public DataRepoBean() {
    }

    protected DataRepoBean(Parcel in) {
        courseId = in.readString();
        type = in.readInt();
    }

    public DataRepoBean(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Course1V1Bean{" +
                "courseId='" + courseId + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Copies only the course id and leaves type as it was; a null source changes nothing. It
     * returns this so the call can be chained, e.g. new DataRepoBean().translateTo(bean).
     */
    public DataRepoBean translateTo(Course1V1Bean orgBean) {
        if (orgBean != null) {
            this.setCourseId(orgBean.getCourseId());
        }
        return this;
    }
}
