package cn.teltaren.android.qtapplib.http.api.request.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * One course whose dynamic data (enrolment and the like) should be refreshed: the sketch (教案)
 * and its teachers. Parcelable so it can travel in the refresh broadcasts.
 */
public class CourseDyncReq extends BaseReq implements Parcelable {
    /** 教案id */
    private String sketchId;
    /** 老师id */
    private String teaId;

    public CourseDyncReq() {
    }

    protected CourseDyncReq(Parcel in) {
        sketchId = in.readString();
        teaId = in.readString();
    }

    public String getSketchId() {
        return sketchId;
    }

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    public String getTeaId() {
        return teaId;
    }

    public void setTeaId(String teaId) {
        this.teaId = teaId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sketchId);
        dest.writeString(teaId);
    }

    public static final Creator<CourseDyncReq> CREATOR = new Creator<CourseDyncReq>() {
        @Override
        public CourseDyncReq createFromParcel(Parcel in) {
            return new CourseDyncReq(in);
        }

        @Override
        public CourseDyncReq[] newArray(int size) {
            return new CourseDyncReq[size];
        }
    };
}
