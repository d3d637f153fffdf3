package cn.teltaren.android.qtapplib.bean.baseData;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A city of a province (the server calls it an area). Each row points to its province row
 * through provinceBean, which fills ProvinceBean.areaList when provinces are read back. The
 * province is not written to the Parcel (it holds this city); ProvinceBean relinks its cities.
 */
@DatabaseTable(tableName = CityBean.Schema.TABLE)
public class CityBean implements Parcelable {

    /**
     * Table and column names, shared by the ORMLite annotations and insert; kept out of the bean's
     * own fields for the same reason as in ProvinceBean.
     */
    interface Schema {
        String TABLE = "CityBean";
        String AREA_CODE = "areaCode";
        String AREA_NAME = "areaName";
        /**
         * The foreign key column, named as ORMLite names it by default (field name + "_id").
         */
        String PROVINCE_ID = "provinceBean_id";
    }

    public static final Parcelable.Creator<CityBean> CREATOR = new Parcelable.Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel source) {
            return new CityBean(source);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

    /**
     * Local row id, which the DAO's object cache needs.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = Schema.AREA_CODE)
    private String areaCode;
    @DatabaseField(columnName = Schema.AREA_NAME)
    private String areaName;
    @DatabaseField(foreign = true, columnName = Schema.PROVINCE_ID)
    private ProvinceBean provinceBean;

    public CityBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CityBean(Parcel in) {
        this.areaCode = in.readString();
        this.areaName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.areaCode);
        dest.writeString(this.areaName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this city to db as a new row of the CityBean table, linked to the row id of
     * provinceBean (0 when there is none). Used by ProvinceBean.insert.
     *
     * @throws android.database.SQLException when the row cannot be inserted
     */
    void insert(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(Schema.AREA_CODE, areaCode);
        values.put(Schema.AREA_NAME, areaName);
        values.put(Schema.PROVINCE_ID, provinceBean == null ? 0 : provinceBean.getId());
        db.insertOrThrow(Schema.TABLE, null, values);
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public ProvinceBean getProvinceBean() {
        return provinceBean;
    }

    public void setProvinceBean(ProvinceBean provinceBean) {
        this.provinceBean = provinceBean;
    }

    /**
     * List adapters show the city name.
     */
    @Override
    public String toString() {
        return areaName;
    }
}
