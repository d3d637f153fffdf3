package cn.teltaren.android.qtapplib.utils;

import android.os.SystemClock;

/**
 * 防止按钮重复点击
 * <p>
 * Each check keeps its own time of the last accepted click. A click is "fast" when it comes
 * within the check's interval of the last accepted one; fast clicks are not recorded, so the
 * interval counts from the last click that got through.
 */
public class BtnClickUtils {

    private static final long INTERVAL = 500;
    private static final long INTERVAL_2 = 1000;
    private static final long INTERVAL_3 = 2000;

    private static long lastClickTime;
    private static long lastClickTime2;
    private static long lastClickTime3;

    /** 普通按钮: 500 ms */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** 教学操作: 1 s */
    public static synchronized boolean isFastDoubleClick2() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime2 != 0 && now - lastClickTime2 < INTERVAL_2) {
            return true;
        }
        lastClickTime2 = now;
        return false;
    }

    /** 第三方授权等耗时跳转: 2 s */
    public static synchronized boolean isFastDoubleClick3() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime3 != 0 && now - lastClickTime3 < INTERVAL_3) {
            return true;
        }
        lastClickTime3 = now;
        return false;
    }
}
