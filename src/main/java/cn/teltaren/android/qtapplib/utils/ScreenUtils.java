package cn.teltaren.android.qtapplib.utils;

import android.content.Context;

/**
 * Screen sizes in pixels: the display's width and height, the status bar's height, and dp
 * converted with the application's density.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system's status bar height, or 0 when the system names none. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dpValue) {
        return DimensionUtil.dip2px(context, dpValue);
    }

    public static int dp2px(float dpValue) {
        return DimensionUtil.dip2px(dpValue);
    }
}
