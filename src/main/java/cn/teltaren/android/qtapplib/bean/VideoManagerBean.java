/*
 * Holds one video record that ORMLite maps to the VideoManagerBean table and that can be passed
 * between Android components as a Parcelable. VideoStatus records which step the video still
 * needs, using the VIDEO_STATUS_* constants 0 through 4, and starts at 0 for a new bean. Every
 * field except realSpeed is a table column, and realSpeed travels only in the parcel. The Parcel
 * constructor and writeToParcel must handle the same values in the same order after BaseBean's
 * data. String getters return "" for any value StringUtils.isEmpty rejects.
 */
package cn.teltaren.android.qtapplib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cn.teltaren.android.qtapplib.utils.StringUtils;

/**
 * 视频上传数据库bean
 */
@DatabaseTable(tableName = "VideoManagerBean")
public class VideoManagerBean extends BaseBean implements Parcelable {
    /**
     * 课程id
     */
    @DatabaseField
    private String courseId;

    /**
     * 本地文件路径
     */
    @DatabaseField
    private String localFilePath;

    /**
     * 视频url
     */
    @DatabaseField
    private String videoUrl;

    /**
     * 视频名字
     */
    @DatabaseField
    private String videoName;

    /**
     * 文件总大小
     */
    @DatabaseField
    private double totalSize;

    /**
     * 已经上传文件大小
     */
    @DatabaseField
    private double uploadedSize;

    /**
     * 视频缩略图url
     */
    @DatabaseField
    private String videoThumburl;
    /**
     * 上传状态 0 需要修复，1 需要合成，2 需要上传，3 需要同步URL，4 完成
     */
    @DatabaseField
    private int videoStatus = 0;

    /**
     * 视频时长
     */
    @DatabaseField
    private String videoDuration;

    /**
     * 创建时间
     */
    @DatabaseField
    private String dt;

    /**
     * 完成时间
     */
    @DatabaseField
    private long finishDt;

    /**
     * 上传进度
     */
    @DatabaseField
    private int uploadPercent;

    /**
     * 文件ID
     */
    @DatabaseField
    private long fileId;

    /**
     * 是否可结束课程
     */
    @DatabaseField
    private int isfinishClass;

    /**
     * Starts at 2 for a new bean. A table load or a Parcel rebuild replaces it with the stored or
     * written value.
     */
    @DatabaseField
    private int type = 2;


    /**
     * Not a column, so it reads back as 0 after loading from the table, but it is carried through
     * the parcel as its last value.
     */
    private int realSpeed;
    /**
     * 视频状态，需要修复
     */
    public static final int VIDEO_STATUS_NEED_REPARE = 0;
    /**
     * 视频状态，需要合成
     */
    public static final int VIDEO_STATUS_NEED_MERGE = 1;
    /**
     * 视频状态，需要上传
     */
    public static final int VIDEO_STATUS_NEED_UPLOAD = 2;
    /**
     * 视频状态，需要同步URL
     */
    public static final int VIDEO_STATUS_NEED_SYNC_URL = 3;
    /**
     * 视频状态，完成
     */
    public static final int VIDEO_STATUS_FINISH = 4;

    /**
     * ORMLite calls this no-argument constructor to obtain an instance before setting the column
     * values of a loaded row.
     */
    public VideoManagerBean() {
    }


    /**
     * Reads in exactly the order writeToParcel writes. A Parcel has no field names, so a read
     * added or moved on one side only misplaces every value after it.
     */
    protected VideoManagerBean(Parcel in) {
        super(in);
        this.courseId = in.readString();
        this.localFilePath = in.readString();
        this.videoUrl = in.readString();
        this.videoName = in.readString();
        this.totalSize = in.readDouble();
        this.uploadedSize = in.readDouble();
        this.videoThumburl = in.readString();
        this.videoStatus = in.readInt();
        this.videoDuration = in.readString();
        this.dt = in.readString();
        // Type sits between dt and finishDt to match its position in writeToParcel, not its
        // declaration order.
        this.type = in.readInt();
        this.finishDt = in.readLong();
        this.uploadPercent = in.readInt();
        this.fileId = in.readLong();
        this.isfinishClass = in.readInt();
        this.realSpeed = in.readInt();
    }

    /**
     * Writes BaseBean's data first through super, then these values in the order the Parcel
     * constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.courseId);
        dest.writeString(this.localFilePath);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoName);
        dest.writeDouble(this.totalSize);
        dest.writeDouble(this.uploadedSize);
        dest.writeString(this.videoThumburl);
        dest.writeInt(this.videoStatus);
        dest.writeString(this.videoDuration);
        dest.writeString(this.dt);
        dest.writeInt(this.type);
        dest.writeLong(this.finishDt);
        dest.writeInt(this.uploadPercent);
        dest.writeLong(this.fileId);
        dest.writeInt(this.isfinishClass);
        dest.writeInt(this.realSpeed);
    }

    /**
     * Returns 0 because nothing written to the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name when unparceling, and createFromParcel
     * delegates to the protected constructor.
     */
    public static final Creator<VideoManagerBean> CREATOR = new Creator<VideoManagerBean>() {
        @Override
        public VideoManagerBean createFromParcel(Parcel source) {
            return new VideoManagerBean(source);
        }

        @Override
        public VideoManagerBean[] newArray(int size) {
            return new VideoManagerBean[size];
        }
    };


    public long getFinishDt() {
        return finishDt;
    }

    public void setFinishDt(long finishDt) {
        this.finishDt = finishDt;
    }

    /**
     * Stored as given. It is not computed from uploadedSize and totalSize here, so callers must
     * keep the three consistent.
     */
    public int getUploadPercent() {
        return uploadPercent;
    }

    public void setUploadPercent(int uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    public int getRealSpeed() {
        return realSpeed;
    }

    public void setRealSpeed(int realSpeed) {
        this.realSpeed = realSpeed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Gives "" instead of the stored value whenever StringUtils.isEmpty accepts it, as do the
     * other String getters in this class.
     */
    public String getCourseId() {
        return StringUtils.isEmpty(this.courseId) ? "" : this.courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLocalFilePath() {
        return StringUtils.isEmpty(this.localFilePath) ? "" : this.localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getVideoUrl() {
        return StringUtils.isEmpty(this.videoUrl) ? "" : this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoName() {
        return StringUtils.isEmpty(this.videoName) ? "" : this.videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public double getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(double totalSize) {
        this.totalSize = totalSize;
    }

    public double getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(double uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public String getVideoThumburl() {
        return StringUtils.isEmpty(this.videoThumburl) ? "" : this.videoThumburl;
    }

    public void setVideoThumburl(String videoThumburl) {
        this.videoThumburl = videoThumburl;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    /**
     * Stores any int, so keeping it within the VIDEO_STATUS_* values 0 to 4 is up to the caller.
     */
    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getVideoDuration() {
        return StringUtils.isEmpty(this.videoDuration) ? "" : videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getDt() {
        return StringUtils.isEmpty(this.dt) ? "" : dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }


    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getIsfinishClass() {
        return isfinishClass;
    }

    public void setIsfinishClass(int isfinishClass) {
        this.isfinishClass = isfinishClass;
    }
}
