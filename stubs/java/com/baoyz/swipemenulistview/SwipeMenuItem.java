// Stand-in for SwipeMenuListView's SwipeMenuItem: background (b), width (g) and icon (e), obfuscated setters kept.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void b(Drawable background) {
        this.background = background;
    }

    public void g(int width) {
        this.width = width;
    }

    public void e(int icon) {
        this.icon = icon;
    }
}
