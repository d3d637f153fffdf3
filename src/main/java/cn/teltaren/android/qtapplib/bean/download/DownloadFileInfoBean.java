/*
 * Describes one replay file both as a stored row and as a Parcelable that Android components can
 * pass to each other. The same set of fields appears in three places that must stay in step: the
 * ORMLite columns, the copy constructor, and the Parcel pair of writeToParcel and the Parcel
 * constructor. Progress is finished_size measured against file_length, with download_speed and
 * file_status stored next to it.
 */
package cn.teltaren.android.qtapplib.bean.download;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.android.qtapplib.bean.BaseBean;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A replay file that is downloaded or being downloaded. Rows are found by file_id (the course
 * id), id_string (the downloader task id) or file_url; the column names are the field names.
 */
@DatabaseTable(tableName = "DownloadFileInfoBean")
public class DownloadFileInfoBean extends BaseBean implements Parcelable {

    /**
     * Android rebuilds instances through CREATOR when a Parcel is unmarshalled. createFromParcel
     * hands the Parcel to the protected constructor, and newArray sizes arrays for typed array
     * reads.
     */
    public static final Parcelable.Creator<DownloadFileInfoBean> CREATOR = new Parcelable.Creator<DownloadFileInfoBean>() {
        @Override
        public DownloadFileInfoBean createFromParcel(Parcel source) {
            return new DownloadFileInfoBean(source);
        }

        @Override
        public DownloadFileInfoBean[] newArray(int size) {
            return new DownloadFileInfoBean[size];
        }
    };

    /**
     * The downloader task id, as text.
     */
    @DatabaseField
    private String id_string;
    /**
     * The course id of the file.
     */
    @DatabaseField
    private String file_id;
    @DatabaseField
    private String file_name;
    @DatabaseField
    private String file_type;
    @DatabaseField
    private String file_url;
    /**
     * file_type and encode_url each have a setter but no getter. Their values reach the table, the
     * copy and the Parcel, but this class never reads them back.
     */
    @DatabaseField
    private String encode_url;
    /**
     * The local file path.
     */
    @DatabaseField
    private String local_url;
    @DatabaseField
    private String cover_url;
    @DatabaseField
    private String subject_id;
    @DatabaseField
    private String subject_name;
    /**
     * Total size in bytes.
     */
    @DatabaseField
    private long file_length;
    /**
     * Downloaded bytes.
     */
    @DatabaseField
    private long finished_size;
    @DatabaseField
    private long download_speed;
    /**
     * When the download was started, in milliseconds.
     */
    @DatabaseField
    private long download_date;
    /**
     * file_status is a plain int that this class neither defines nor checks; it is copied and
     * parcelled just as it was set.
     */
    @DatabaseField
    private int file_status;
    /**
     * 0 and 1 mark the two header rows of the download list, 2 a real file.
     */
    @DatabaseField
    private int type;
    /**
     * Whether the replay has been played.
     */
    @DatabaseField
    private boolean iswatched;

    /**
     * Leaves every field at its Java default: null strings, zero counters and false. ORMLite uses
     * this constructor to build the objects it reads back from rows.
     */
    public DownloadFileInfoBean() {
    }

    /**
     * A field-by-field copy of bean, row id and user label included.
     */
    public DownloadFileInfoBean(DownloadFileInfoBean bean) {
        // super(bean) copies the BaseBean part first. Strings are shared references and primitives
        // are copied by value, so later changes to the copy's counters or flags leave bean
        // unchanged.
        super(bean);
        this.id_string = bean.id_string;
        this.file_id = bean.file_id;
        this.file_name = bean.file_name;
        this.file_type = bean.file_type;
        this.file_url = bean.file_url;
        this.encode_url = bean.encode_url;
        this.local_url = bean.local_url;
        this.cover_url = bean.cover_url;
        this.subject_id = bean.subject_id;
        this.subject_name = bean.subject_name;
        this.file_length = bean.file_length;
        this.finished_size = bean.finished_size;
        this.download_speed = bean.download_speed;
        this.download_date = bean.download_date;
        this.file_status = bean.file_status;
        this.type = bean.type;
        this.iswatched = bean.iswatched;
    }

    /**
     * Reads the BaseBean part first, then the fields in the order writeToParcel writes them.
     */
    protected DownloadFileInfoBean(Parcel in) {
        // super(in) must come first because writeToParcel writes the BaseBean part before this
        // class's fields. Reading in any other order would shift every later value.
        super(in);
        this.id_string = in.readString();
        this.file_id = in.readString();
        this.file_name = in.readString();
        this.file_type = in.readString();
        this.file_url = in.readString();
        this.encode_url = in.readString();
        this.local_url = in.readString();
        this.cover_url = in.readString();
        this.subject_id = in.readString();
        this.subject_name = in.readString();
        this.file_length = in.readLong();
        this.finished_size = in.readLong();
        this.download_speed = in.readLong();
        this.download_date = in.readLong();
        this.file_status = in.readInt();
        this.type = in.readInt();
        // The flag travels as one byte, and any non-zero byte reads back as true.
        this.iswatched = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is a contract with the Parcel constructor: the BaseBean part, ten
        // strings, four longs, two ints, then the watched byte. A new field must go in at the same
        // place in both methods.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id_string);
        dest.writeString(this.file_id);
        dest.writeString(this.file_name);
        dest.writeString(this.file_type);
        dest.writeString(this.file_url);
        dest.writeString(this.encode_url);
        dest.writeString(this.local_url);
        dest.writeString(this.cover_url);
        dest.writeString(this.subject_id);
        dest.writeString(this.subject_name);
        dest.writeLong(this.file_length);
        dest.writeLong(this.finished_size);
        dest.writeLong(this.download_speed);
        dest.writeLong(this.download_date);
        dest.writeInt(this.file_status);
        dest.writeInt(this.type);
        dest.writeByte(this.iswatched ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    public String getId_string() {
        return id_string;
    }

    public void setId_string(String id_string) {
        this.id_string = id_string;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setEncode_url(String encode_url) {
        this.encode_url = encode_url;
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public long getFile_length() {
        return file_length;
    }

    public void setFile_length(long file_length) {
        this.file_length = file_length;
    }

    /**
     * Progress as a share is finished_size divided by file_length, which the class does not
     * compute. For example, 25,000,000 of 100,000,000 bytes is 25%. A file_length of 0 leaves that
     * share undefined.
     */
    public long getFinished_size() {
        return finished_size;
    }

    public void setFinished_size(long finished_size) {
        this.finished_size = finished_size;
    }

    public long getDownload_speed() {
        return download_speed;
    }

    public void setDownload_speed(long download_speed) {
        this.download_speed = download_speed;
    }

    public long getDownload_date() {
        return download_date;
    }

    public void setDownload_date(long download_date) {
        this.download_date = download_date;
    }

    public int getFile_status() {
        return file_status;
    }

    public void setFile_status(int file_status) {
        this.file_status = file_status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean iswatched() {
        return iswatched;
    }

    public void setIswatched(boolean iswatched) {
        this.iswatched = iswatched;
    }
}
