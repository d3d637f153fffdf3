/*
 * Notice record that can be stored with ORMLite and passed between Android components as a
 * Parcelable. Only noticeId and ts carry @DatabaseField, so the database keeps just those two
 * columns. The other fields travel only through the Parcel.
 */
package cn.teltaren.android.qtapplib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "NoticeBean")
public class NoticeBean extends BaseBean implements Parcelable {

    @DatabaseField
    private String noticeId;
    /**
     * Compared against NEWVERSION_TYPE (1) or OTHER_TYPE (2).
     */
    private int type;
    private String content;
    private long dt;
    @DatabaseField
    private long ts;
    private String bgUrl;
    private float topScale;
    private float bottomScale;
    private int canClose;
    private List<NoticeButtonBean> buttons;

    public final static int NEWVERSION_TYPE = 1;
    public final static int OTHER_TYPE = 2;

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass part;
     * changing either order without the other corrupts the values read.
     */
    protected NoticeBean(Parcel in) {
        super(in);
        noticeId = in.readString();
        content = in.readString();
        bgUrl = in.readString();
        type = in.readInt();
        canClose = in.readInt();
        dt = in.readLong();
        ts = in.readLong();
        topScale = in.readFloat();
        bottomScale = in.readFloat();
        // Buttons are read with NoticeButtonBean's class loader so the list items can be rebuilt.
        buttons = in.readArrayList(NoticeButtonBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(noticeId);
        dest.writeString(content);
        dest.writeString(bgUrl);
        dest.writeInt(type);
        dest.writeInt(canClose);
        dest.writeLong(dt);
        dest.writeLong(ts);
        dest.writeFloat(topScale);
        dest.writeFloat(bottomScale);
        // writeList writes the list; a null list is written as null and read back as null.
        dest.writeList(buttons);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; it builds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
        @Override
        public NoticeBean createFromParcel(Parcel source) {
            return new NoticeBean(source);
        }

        @Override
        public NoticeBean[] newArray(int size) {
            return new NoticeBean[size];
        }
    };

    public NoticeBean() {
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public float getTopScale() {
        return topScale;
    }

    public void setTopScale(float topScale) {
        this.topScale = topScale;
    }

    public float getBottomScale() {
        return bottomScale;
    }

    public void setBottomScale(float bottomScale) {
        this.bottomScale = bottomScale;
    }

    public int getCanClose() {
        return canClose;
    }

    public void setCanClose(int canClose) {
        this.canClose = canClose;
    }

    public List<NoticeButtonBean> getButtons() {
        return buttons;
    }

    /**
     * Takes an ArrayList, while the getter returns the List held in the field.
     */
    public void setButtons(ArrayList<NoticeButtonBean> buttons) {
        this.buttons = buttons;
    }
}
