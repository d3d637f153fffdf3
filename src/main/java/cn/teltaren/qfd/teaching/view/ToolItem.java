/*
 * Holds one side toolbar entry: its normal and selected icon resource ids, its click listener, and
 * a selected flag set through setSelected.
 */
package cn.teltaren.qfd.teaching.view;

import android.view.View;

/**
 * 侧边工具栏的一项: 图标, 选中时的图标和点击回调。
 */
public class ToolItem {
    public int iconRes;
    public int selectedIconRes;
    public View.OnClickListener listener;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
