package cn.teltaren.android.qtapplib.bean.baseData;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A province with its cities (areaList). The province is a row of its own; its cities live in the
 * CityBean table and point back to it through CityBean.provinceBean, so the row id must be set (by
 * the DAO or by insert) before the cities are saved. The server sends the cities inline, and reading
 * the table back fills areaList from the CityBean rows. The selected flag is screen state only.
 */
@DatabaseTable(tableName = ProvinceBean.Schema.TABLE)
public class ProvinceBean implements Parcelable {

    /**
     * Table and column names, shared by the ORMLite annotations and insert. They are kept out of
     * the bean's own fields because DatabaseHelper's upgrade adds a column for every String field
     * a table class declares.
     */
    interface Schema {
        String TABLE = "ProvinceBean";
        String ID = "id";
        String PROVINCE_CODE = "provinceCode";
        String PROVINCE_NAME = "provinceName";
        String ENGLISH_NAME = "englishName";
    }

    public static final Parcelable.Creator<ProvinceBean> CREATOR = new Parcelable.Creator<ProvinceBean>() {
        @Override
        public ProvinceBean createFromParcel(Parcel source) {
            return new ProvinceBean(source);
        }

        @Override
        public ProvinceBean[] newArray(int size) {
            return new ProvinceBean[size];
        }
    };

    /**
     * Local row id; the cities refer to it.
     */
    @DatabaseField(generatedId = true, columnName = Schema.ID)
    private int id;
    @DatabaseField(columnName = Schema.PROVINCE_CODE)
    private String provinceCode;
    @DatabaseField(columnName = Schema.PROVINCE_NAME)
    private String provinceName;
    @DatabaseField(columnName = Schema.ENGLISH_NAME)
    private String englishName;
    /**
     * The cities of the province; read eagerly from the CityBean rows that point to this row.
     */
    @ForeignCollectionField(eager = true)
    private Collection<CityBean> areaList;

    private boolean selected;

    public ProvinceBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them and links the cities back to this
     * province.
     */
    protected ProvinceBean(Parcel in) {
        this.id = in.readInt();
        this.provinceCode = in.readString();
        this.provinceName = in.readString();
        this.englishName = in.readString();
        this.selected = in.readByte() != 0;
        ArrayList<CityBean> cities = in.createTypedArrayList(CityBean.CREATOR);
        if (cities != null) {
            for (CityBean city : cities) {
                city.setProvinceBean(this);
            }
        }
        this.areaList = cities;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.provinceCode);
        dest.writeString(this.provinceName);
        dest.writeString(this.englishName);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        // The collection read from the database is not a List, so it is copied for the Parcel.
        dest.writeTypedList(this.areaList == null ? null : new ArrayList<CityBean>(this.areaList));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this province and its cities to db as new rows of the ProvinceBean and CityBean
     * tables, outside the DAOs (the caller runs several of these in one transaction). The new row
     * id is kept in this bean and the cities are linked to it.
     *
     * @throws android.database.SQLException when a row cannot be inserted
     */
    public void insert(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(Schema.PROVINCE_CODE, provinceCode);
        values.put(Schema.PROVINCE_NAME, provinceName);
        values.put(Schema.ENGLISH_NAME, englishName);
        this.id = (int) db.insertOrThrow(Schema.TABLE, null, values);
        if (areaList != null) {
            for (CityBean city : areaList) {
                city.setProvinceBean(this);
                city.insert(db);
            }
        }
    }

    int getId() {
        return id;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * A province is a top-level area: its area code is its province code.
     */
    public void setAreaCode(String areaCode) {
        this.provinceCode = areaCode;
    }

    /**
     * A province is a top-level area: its area name is its province name.
     */
    public void setAreaName(String areaName) {
        this.provinceName = areaName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public Collection<CityBean> getAreaList() {
        return areaList;
    }

    public void setAreaList(Collection<CityBean> areaList) {
        this.areaList = areaList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * List adapters show the province name.
     */
    @Override
    public String toString() {
        return provinceName;
    }
}
