/*
 * ORMLite-mapped record of one course replay upload item, also passed between Android components
 * through a Parcel. Annotated fields become columns of the CourseReplyInfoList table. callBack and
 * courseDataUrl live only in memory: they are neither persisted nor parceled, so a copy rebuilt
 * from a Parcel has both null. The int constants give the values used by status, type and the list
 * item type. The Parcel constructor and writeToParcel must stay in lockstep after BaseBean's own
 * fields.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cn.thinkjoy.startup.blockupload.upload.IUploadCallBack;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = "CourseReplyInfoList")
public class CourseReplyInfoList extends BaseBean implements Serializable {
    /**
     * Creator the Android framework uses to rebuild items from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CourseReplyInfoList> CREATOR = new Parcelable.Creator<CourseReplyInfoList>() {
        @Override
        public CourseReplyInfoList createFromParcel(Parcel source) {
            return new CourseReplyInfoList(source);
        }

        @Override
        public CourseReplyInfoList[] newArray(int size) {
            return new CourseReplyInfoList[size];
        }
    };
    /**
     * 上传状态:空闲
     */
    public static final int STATUS_IDLE = 0;
    /**
     * 上传状态:上传中
     */
    public static final int STATUS_UPLOADING = 1;
    /**
     * 上传状态:暂停
     */
    public static final int STATUS_PAUSE = 2;
    /**
     * 上传状态:完成
     */
    public static final int STATUS_COMPLETE = 3;
    /**
     * 上传状态:删除
     */
    public static final int STATUS_DELETE = 4;
    /**
     * 上传状态:失败
     */
    public static final int STATUS_UPLOAD_ERR = 5;

    /**
     * 上传状态:同步失败
     */
    public static final int STATUS_SYNC_ERR = 6;
    // 未上传标头
    public static final int ITEM_TYPE_UNCOMPLETE_TITLE = 0;
    // 已完成上传标头
    public static final int ITEM_TYPE_COMPLETE_TITLE = 1;
    // 未完成上传
    public static final int ITEM_TYPE_UNCOMPLETE = 2;
    // 完成上传
    public static final int ITEM_TYPE_COMPLETE = 3;

    /**
     * 课件
     */
    public static final int TYPE_COURSEWARE = 1;
    /**
     * 实拍
     */
    public static final int TYPE_CAMERA = 2;
    /**
     * 涂鸦
     */
    public static final int TYPE_DOODLEBODY = 3;
    /**
     * 涂鸦关键帧
     */
    public static final int TYPE_DOODLEBODY_INDEX = 4;
    /**
     * 课堂互动
     */
    public static final int TYPE_IMBODY = 5;
    /**
     * 课堂互动关键帧
     */
    public static final int TYPE_IM_INDEX = 6;
    /**
     * 语音
     */
    public static final int TYPE_VOICE = 7;
    /**
     * 背景视频
     */
    public static final int TYPE_VER = 8;
    /**
     * 课件答疑
     */
    public static final int TYPE_COURSEWARE_ASSISTANT = 9;
    /**
     * Defaults to 2, which matches TYPE_CAMERA among the TYPE_* constants, until a setter, the
     * database or a Parcel replaces it.
     */
    @DatabaseField
    private int type = 2;
    /**
     * Defaults to 2, which matches STATUS_PAUSE among the STATUS_* values 0 to 6.
     */
    @DatabaseField
    private int status = 2;
    @DatabaseField
    private String courseId;
    @DatabaseField
    private long fileId;
    @DatabaseField
    private int isTeacher;
    @DatabaseField
    private long finishdt;//上课完成时间
    @DatabaseField
    private long filesize;
    @DatabaseField
    private String videoname;
    @DatabaseField
    private String videothumburl;
    @DatabaseField
    private double downloadedfilesize;
    @DatabaseField
    private int isattendclass;
    @DatabaseField
    private int isfinishclass;
    @DatabaseField
    private int percent;
    @DatabaseField
    private int issyncsuc;
    /**
     * Not annotated, so ORMLite does not store it, and it is not written to the Parcel either. It
     * must be set again on any instance loaded from the table or rebuilt from a Parcel.
     */
    private IUploadCallBack callBack;
    /**
     * Also kept out of the table and the Parcel; items loaded from the database or a Parcel start
     * with null here.
     */
    private Collection<CourseReplayInfoBean> courseDataUrl;
    /**
     * No-argument constructor that ORMLite needs to create the rows it reads from the table.
     */
    public CourseReplyInfoList() {
    }

    /**
     * Reads BaseBean's fields first through super(in), then this class's fields in the exact order
     * writeToParcel emits them. A mismatch would shift every later value into the wrong field.
     */
    protected CourseReplyInfoList(Parcel in) {
        super(in);
        this.courseId = in.readString();
        this.isattendclass = in.readInt();
        this.issyncsuc = in.readInt();
        this.fileId = in.readLong();
        this.isfinishclass = in.readInt();
        this.type = in.readInt();
        this.status = in.readInt();
        this.percent = in.readInt();
        this.downloadedfilesize = in.readDouble();
        this.videothumburl = in.readString();
        this.videoname = in.readString();
        this.filesize = in.readLong();
        this.finishdt = in.readLong();
        this.isTeacher = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // must mirror the read order of the Parcel constructor
        super.writeToParcel(dest, flags);
        // courseId starts this class's section right after BaseBean's data. Adding a field means
        // appending it here and at the same place in the constructor.
        dest.writeString(this.courseId);
        dest.writeInt(this.isattendclass);
        dest.writeInt(this.issyncsuc);
        dest.writeLong(this.fileId);
        dest.writeInt(this.isfinishclass);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.percent);
        dest.writeDouble(this.downloadedfilesize);
        dest.writeString(this.videothumburl);
        dest.writeString(this.videoname);
        dest.writeLong(this.filesize);
        dest.writeLong(this.finishdt);
        dest.writeInt(this.isTeacher);
    }

    /**
     * The callback is only held here; nothing in this class invokes it.
     */
    public IUploadCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IUploadCallBack callBack) {
        this.callBack = callBack;
    }

    public int getIsTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(int isTeacher) {
        this.isTeacher = isTeacher;
    }

    public long getFinishdt() {
        return finishdt;
    }

    public void setFinishdt(long finishdt) {
        this.finishdt = finishdt;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getVideothumburl() {
        return videothumburl;
    }

    public void setVideothumburl(String videothumburl) {
        this.videothumburl = videothumburl;
    }

    public double getDownloadedfilesize() {
        return downloadedfilesize;
    }

    public void setDownloadedfilesize(double downloadedfilesize) {
        this.downloadedfilesize = downloadedfilesize;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getIsattendclass() {
        return isattendclass;
    }

    public void setIsattendclass(int isattendclass) {
        this.isattendclass = isattendclass;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getIsfinishclass() {
        return isfinishclass;
    }

    public void setIsfinishclass(int isfinishclass) {
        this.isfinishclass = isfinishclass;
    }

    /**
     * setType stores any int unchecked; the TYPE_* constants cover 1 to 9.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Holds one of the STATUS_* values; setStatus does not check the range.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;

    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Returns the stored collection itself, so changes made by the caller affect this item.
     */
    public Collection<CourseReplayInfoBean> getCourseDataUrl() {
        return courseDataUrl;
    }

    public void setCourseDataUrl(Collection<CourseReplayInfoBean> courseDataUrl) {
        this.courseDataUrl = courseDataUrl;
    }

}
