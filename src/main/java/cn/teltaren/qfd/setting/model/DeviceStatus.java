/*
 * A plain mutable bean for one pen row, holding a title, a subtitle, a count and a selected flag,
 * with no checks on any value. Count and selected default to 0 and false.
 */
package cn.teltaren.qfd.setting.model;

/**
 * A row of the pen list: title = name, subtitle = address, count 1 = connected.
 */
public class DeviceStatus {
    private String title;
    private String subtitle;
    private long count;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
