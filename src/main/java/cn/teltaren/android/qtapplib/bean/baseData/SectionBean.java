package cn.teltaren.android.qtapplib.bean.baseData;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A school section (学段), such as primary or junior school. The checked flag is screen state only
 * and is not stored.
 */
@DatabaseTable(tableName = "SectionBean")
public class SectionBean {

    /**
     * Local row id, which the DAO's object cache needs.
     */
    @DatabaseField(generatedId = true)
    private int localId;
    @DatabaseField
    private long id;
    @DatabaseField
    private String name;

    private boolean isChecked;

    public SectionBean() {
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

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
