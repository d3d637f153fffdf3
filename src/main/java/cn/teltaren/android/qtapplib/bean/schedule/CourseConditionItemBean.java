/*
 * One selectable filter choice with its id, display name and section. isSelected is screen state
 * flipped through setIsSelected. sectionId ties the choice to a section.
 */
package cn.teltaren.android.qtapplib.bean.schedule;

/**
 * One choice of a course-list filter (subject, grade, type, order...), and whether it is chosen.
 */
public class CourseConditionItemBean {
    private long id;
    private String name;
    private long sectionId;
    private boolean isSelected;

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

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
