package cn.teltaren.android.qtapplib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the beans kept in the local database. Every table gets a generated row id (baseBeanId)
 * and the label of the user the row belongs to (userUniqueLable, "role_uid"), which
 * BundleDbHelper stamps on insert and filters on in its queries.
 */
public abstract class BaseBean implements Parcelable {

    @DatabaseField(generatedId = true)
    private int baseBeanId;
    @DatabaseField
    private String userUniqueLable;

    public BaseBean() {
    }

    /**
     * Copies the row id and user label of source, for the copy constructors of subclasses.
     */
    protected BaseBean(BaseBean source) {
        baseBeanId = source.baseBeanId;
        userUniqueLable = source.userUniqueLable;
    }

    /**
     * Subclasses call this first in their Parcel constructor, so the two base fields always sit at
     * the start of the parcel.
     */
    protected BaseBean(Parcel in) {
        baseBeanId = in.readInt();
        userUniqueLable = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(baseBeanId);
        dest.writeString(userUniqueLable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBaseBeanId() {
        return baseBeanId;
    }

    public void setUserUniqueLable(String userUniqueLable) {
        this.userUniqueLable = userUniqueLable;
    }
}
