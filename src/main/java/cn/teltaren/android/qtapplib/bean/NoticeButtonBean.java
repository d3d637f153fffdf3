package cn.teltaren.android.qtapplib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One button of a notice popup. action 1 closes the popup and 2 opens link in the web view; any
 * other value lets the notice type decide what link means (an APK to download or a page to open).
 */
public class NoticeButtonBean implements Parcelable {

    private int action;
    private String link;

    public NoticeButtonBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected NoticeButtonBean(Parcel in) {
        action = in.readInt();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NoticeButtonBean> CREATOR = new Parcelable.Creator<NoticeButtonBean>() {
        @Override
        public NoticeButtonBean createFromParcel(Parcel source) {
            return new NoticeButtonBean(source);
        }

        @Override
        public NoticeButtonBean[] newArray(int size) {
            return new NoticeButtonBean[size];
        }
    };

    public int getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }
}
