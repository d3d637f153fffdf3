/*
 * Holds one video upload record that ORMLite maps to the UpLoadVideoBean table and that Android
 * can hand between components as a Parcelable. Fields marked @DatabaseField are stored in the
 * table. Position, realSpeed, isshowred and mcurrent_size live only in memory and in the parcel,
 * and the upload callback and handler are neither stored nor parceled. The Parcel constructor and
 * writeToParcel must read and write the same values in the same order, with BaseBean's data first.
 * String getters swap any value StringUtils.isEmpty rejects for an empty string, while setters
 * store exactly what they are given.
 */
package cn.teltaren.android.qtapplib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.thinkjoy.startup.blockupload.upload.IUploadCallBack;
import cn.thinkjoy.startup.blockupload.upload.IUploadHander;

/**
 * 视频上传
 */
@DatabaseTable(tableName = "UpLoadVideoBean")
public class UpLoadVideoBean extends BaseBean implements Parcelable {
    /**
     * 课程id
     */
    @DatabaseField
    private String courseid;

    /**
     * 本地文件路径
     */
    @DatabaseField
    private String filepath;

    /**
     * 视频url
     */
    @DatabaseField
    private String fileUrl;

    /**
     * 视频名字
     */
    @DatabaseField
    private String videoname;

    /**
     * 文件总大小
     */
    @DatabaseField
    private double filesize;

    /**
     * 已经上传文件大小
     */
    @DatabaseField
    private double downloadedfilesize;

    /**
     * 视频缩略图url
     */
    @DatabaseField
    private String videothumburl;
    /**
     * 上传状态
     */
    @DatabaseField
	private int status=2;

    /**
     * 视频时长
     */
    @DatabaseField
    private String videotime;

    /**
     * 创建时间
     */
    @DatabaseField
    private String dt;

    /**
     * 完成时间
     */
    @DatabaseField
    private long finishdt;

    /**
     * Stored as given. Nothing in this class derives it from filesize and downloadedfilesize, so a
     * caller that updates the sizes must also call setPercent for the values to agree.
     */
    @DatabaseField
    private int percent;

    /**
     * New beans start at 2. ORMLite overwrites it with the stored column when loading a row, and
     * the Parcel constructor replaces it with whatever was written.
     */
    @DatabaseField
    private int type=2;


    /**
     * The int columns from here through issyncsuc are stored and parceled as plain values, and
     * their setters accept any int.
     */
    @DatabaseField
    private int isrepair;
    @DatabaseField
    private int ismarge;
    @DatabaseField
    private int isattendclass;

    @DatabaseField
    private int issyncsuc;
    /** 文件ID */
    @DatabaseField
    private long fileId;
    @DatabaseField
    private int isfinishclass;


    /**
     * Neither a column nor part of the parcel. A bean loaded from the table or rebuilt from a
     * Parcel has this as null until setCallBack is called again.
     */
    private IUploadCallBack callBack;

    /**
     * Parceled but not stored, so the value survives passing between components but reads back as
     * 0 after loading from the table.
     */
    private int position;

    private int realSpeed;
    private int isshowred;

    /**
     * Held as an int, yet getMcurrent_size widens it to double while setMcurrent_size takes an
     * int.
     */
    private int mcurrent_size;

    /**
     * Same lifetime as callBack: it is not stored and not parceled, so it is null after either
     * kind of reload.
     */
    private IUploadHander uploadHander;


    /**
     * ORMLite needs this no-argument constructor to create an instance before filling in the
     * column values of a row.
     */
    public UpLoadVideoBean() {

    }


    public long getFinishdt() {
        return finishdt;
    }

    public void setFinishdt(long finishdt) {
        this.finishdt = finishdt;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getRealSpeed() {
        return realSpeed;
    }

    public void setRealSpeed(int realSpeed) {
        this.realSpeed = realSpeed;
    }

    public IUploadHander getUploadHander() {
        return uploadHander;
    }

    public void setUploadHander(IUploadHander uploadHander) {
        this.uploadHander = uploadHander;
    }

    public IUploadCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(IUploadCallBack callBack) {
        this.callBack = callBack;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsshowred() {
        return isshowred;
    }

    public void setIsshowred(int isshowred) {
        this.isshowred = isshowred;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding or moving a read on one side only shifts every later value into the wrong
     * field.
     */
    protected UpLoadVideoBean(Parcel in) {
        super(in);
        this.courseid = in.readString();
        this.filepath = in.readString();
        this.fileUrl = in.readString();
        this.videoname = in.readString();
        this.filesize = in.readDouble();
        this.downloadedfilesize = in.readDouble();
        this.videothumburl = in.readString();
        this.status = in.readInt();
        this.videotime = in.readString();
        this.dt = in.readString();
        // Type comes between dt and finishdt here, not in declaration order, because that is where
        // writeToParcel puts it.
        this.type = in.readInt();
        this.finishdt = in.readLong();
        this.percent = in.readInt();
        this.isrepair = in.readInt();
        this.ismarge = in.readInt();
        this.isattendclass = in.readInt();
        this.issyncsuc = in.readInt();
        this.fileId = in.readLong();
        this.isfinishclass = in.readInt();
        // The in-memory fields follow the persisted ones. CallBack and uploadHander are not read,
        // so they stay null.
        this.position = in.readInt();
        this.realSpeed = in.readInt();
        this.isshowred = in.readInt();
        this.mcurrent_size = in.readInt();
    }

    /**
     * Writes BaseBean's data first through super, then this class's values in the fixed order the
     * Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.courseid);
        dest.writeString(this.filepath);
        dest.writeString(this.fileUrl);
        dest.writeString(this.videoname);
        dest.writeDouble(this.filesize);
        dest.writeDouble(this.downloadedfilesize);
        dest.writeString(this.videothumburl);
        dest.writeInt(this.status);
        dest.writeString(this.videotime);
        dest.writeString(this.dt);
        dest.writeInt(this.type);
        dest.writeLong(this.finishdt);
        dest.writeInt(this.percent);
        dest.writeInt(this.isrepair);
        dest.writeInt(this.ismarge);
        dest.writeInt(this.isattendclass);
        dest.writeInt(this.issyncsuc);
        dest.writeLong(this.fileId);
        dest.writeInt(this.isfinishclass);
        dest.writeInt(this.position);
        dest.writeInt(this.realSpeed);
        dest.writeInt(this.isshowred);
        dest.writeInt(this.mcurrent_size);
    }

    /**
     * Returns 0 because no value written to the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild parceled beans, and
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<UpLoadVideoBean> CREATOR = new Creator<UpLoadVideoBean>() {
        @Override
        public UpLoadVideoBean createFromParcel(Parcel source) {
            return new UpLoadVideoBean(source);
        }

        @Override
        public UpLoadVideoBean[] newArray(int size) {
            return new UpLoadVideoBean[size];
        }
    };

    /**
     * Gives "" instead of the stored value whenever StringUtils.isEmpty accepts it. The other
     * String getters in this class follow the same rule, while setCourseid stores its argument
     * unchanged.
     */
    public String getCourseid() {
        return StringUtils.isEmpty(this.courseid) ? "" : this.courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getFilepath() {
        return StringUtils.isEmpty(this.filepath) ? "" : this.filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFileUrl() {
        return StringUtils.isEmpty(this.fileUrl) ? "" : this.fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getVideoname() {
        return StringUtils.isEmpty(this.videoname) ? "" : this.videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public double getFilesize() {
        return filesize;
    }

    public void setFilesize(double filesize) {
        this.filesize = filesize;
    }

    public double getDownloadedfilesize() {
        return downloadedfilesize;
    }

    public void setDownloadedfilesize(double downloadedfilesize) {
        this.downloadedfilesize = downloadedfilesize;
    }

    public String getVideothumburl() {
        return StringUtils.isEmpty(this.videothumburl) ? "" : this.videothumburl;
    }

    public void setVideothumburl(String videothumburl) {
        this.videothumburl = videothumburl;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores any int with no check. A new bean starts at 2 until this call, a table load or a
     * Parcel rebuild replaces it.
     */
    public void setStatus(int status) {
        this.status = status;

    }

    public String getVideotime() {
        return StringUtils.isEmpty(this.videotime) ? "" : videotime;
    }

    public void setVideotime(String videotime) {
        this.videotime = videotime;
    }

    public double getMcurrent_size() {
        return mcurrent_size;
    }

    public void setMcurrent_size(int mcurrent_size) {
        this.mcurrent_size = mcurrent_size;
    }

    public String getDt() {
        return StringUtils.isEmpty(this.dt) ? "" : dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIsrepair() {
        return isrepair;
    }

    public void setIsrepair(int isrepair) {
        this.isrepair = isrepair;
    }

    public int getIsmarge() {
        return ismarge;
    }

    public void setIsmarge(int ismarge) {
        this.ismarge = ismarge;
    }

    public int getIsattendclass() {
        return isattendclass;
    }

    public void setIsattendclass(int isattendclass) {
        this.isattendclass = isattendclass;
    }

    public int getIssyncsuc() {
        return issyncsuc;
    }

    public void setIssyncsuc(int issyncsuc) {
        this.issyncsuc = issyncsuc;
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

}
