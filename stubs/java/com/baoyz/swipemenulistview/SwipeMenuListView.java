// Stand-in for SwipeMenuListView: a plain ListView that keeps its menu creator and listener; no swipe gestures; a row's menu opens by a(position) or openMenu, and clickMenuItem taps one of its items.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    /** A tap on a row's menu item: adapter position, the row's menu, the item's index. */
    public interface a_2 {
        void a(int position, SwipeMenu menu, int index);
    }

    private b_2 menuCreator;
    private a_2 menuItemClickListener;
    private boolean slide = true;
    private boolean remove;
    private int openPosition = -1;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(b_2 menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(a_2 listener) {
        this.menuItemClickListener = listener;
    }

    /** Whether a swipe opens a row's menu. */
    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    /** Edit mode: rows show their delete action. */
    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public void setPosition(int position) {
        setSelection(position);
    }

    /** Opens the menu of the row at this list position (headers counted). */
    public void a(int position) {
        openPosition = position;
    }

    /** Opens the menu of the row at this list position, as a swipe would when sliding is on. */
    public boolean openMenu(int position) {
        if (!slide) {
            return false;
        }
        openPosition = position;
        return true;
    }

    public int getOpenPosition() {
        return openPosition;
    }

    /** Taps item index of the open row's menu; the listener gets the row's adapter position. */
    public void clickMenuItem(int index) {
        if (openPosition < 0 || menuCreator == null) {
            return;
        }
        SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.a(menu);
        int position = openPosition - getHeaderViewsCount();
        openPosition = -1;
        if (menuItemClickListener != null && index < menu.getMenuItems().size()) {
            menuItemClickListener.a(position, menu, index);
        }
    }
}
