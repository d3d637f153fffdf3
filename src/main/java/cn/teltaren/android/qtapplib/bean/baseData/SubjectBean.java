package cn.teltaren.android.qtapplib.bean.baseData;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A subject of a section (学段). Kept in its own table by SectionDataManager and looked up by
 * sectionId. isChecked marks the subjects the user chose to show as tabs; it is stored with the
 * subject, so the choice survives a restart. Passed between screens as a Parcelable list.
 */
@DatabaseTable(tableName = "SubjectBean")
public class SubjectBean implements Parcelable {

    public static final Parcelable.Creator<SubjectBean> CREATOR = new Parcelable.Creator<SubjectBean>() {
        @Override
        public SubjectBean createFromParcel(Parcel source) {
            return new SubjectBean(source);
        }

        @Override
        public SubjectBean[] newArray(int size) {
            return new SubjectBean[size];
        }
    };

    /**
     * Local row id, which the DAO's object cache needs.
     */
    @DatabaseField(generatedId = true)
    private int localId;
    /**
     * The subject id; 0 stands for the "recommended" tab.
     */
    @DatabaseField
    private long id;
    @DatabaseField
    private String name;
    /**
     * Id of the section the subject belongs to; stamped by SectionDataManager before saving.
     */
    @DatabaseField
    private long sectionId;
    @DatabaseField
    private boolean isChecked;

    public SubjectBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SubjectBean(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.sectionId = in.readLong();
        this.isChecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.sectionId);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
