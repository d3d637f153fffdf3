package cn.teltaren.android.qtapplib.bean.baseData;

/**
 * A textbook edition (教材版本). The selected flag is screen state of the textbook picker.
 */
public class TextBookBean {

    /**
     * The edition id; 0 stands for "all editions".
     */
    private long id;
    private String name;
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
