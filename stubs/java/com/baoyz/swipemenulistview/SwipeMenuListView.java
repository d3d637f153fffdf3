// Stand-in for SwipeMenuListView: a plain ListView that keeps its menu creator and listener; no swipe gestures; a(position) opens a row's menu.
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
}
