package cn.teltaren.android.qtapplib.bean.baseData;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A grade of a section (学段). Kept in its own table by SectionDataManager and looked up by
 * sectionId; the selection flag is screen state only and is not stored.
 */
@DatabaseTable(tableName = "GradeBean")
public class GradeBean {

    /**
     * Local row id, which the DAO's object cache needs.
     */
    @DatabaseField(generatedId = true)
    private int localId;
    /**
     * The grade id as text; "0" stands for "all grades of the section".
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private String name;
    /**
     * Id of the section the grade belongs to; stamped by SectionDataManager before saving.
     */
    @DatabaseField
    private long sectionId;

    private boolean isSelected;

    public GradeBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
