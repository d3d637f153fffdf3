package cn.teltaren.android.qtapplib.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

/**
 * 日志工具
 * <p>
 * Every method writes through android.util.Log, and only while logging is on: always in
 * ProjectConfig.DEBUG_MODE builds, and in release builds after it is switched on with
 * {@link #openDebugMode(Context)}.
 */
public class DebugUtils {

    private static final String DEFAULT_TAG = "qfd";

    /** Taps needed within {@link #TAP_WINDOW_MS} of each other to toggle logging */
    private static final int TAPS_TO_TOGGLE = 5;
    private static final long TAP_WINDOW_MS = 1500;

    private static volatile boolean debugOpened = false;
    private static int tapCount = 0;
    private static long lastTapTime = 0;

    private static boolean isLogEnabled() {
        return ProjectConfig.DEBUG_MODE || debugOpened;
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String tag, String msg) {
        if (isLogEnabled()) {
            Log.d(tag, text(msg));
        }
    }

    public static void printLogD(String msg) {
        printLogD(DEFAULT_TAG, msg);
    }

    public static void printLogD(String tag, String msg) {
        if (isLogEnabled()) {
            Log.d(tag, text(msg));
        }
    }

    public static void printLogI(String tag, String msg) {
        if (isLogEnabled()) {
            Log.i(tag, text(msg));
        }
    }

    public static void printLogE(String msg) {
        printLogE(DEFAULT_TAG, msg);
    }

    public static void printLogE(String tag, String msg) {
        if (isLogEnabled()) {
            Log.e(tag, text(msg));
        }
    }

    /**
     * Hidden switch: each call counts one tap, and {@value #TAPS_TO_TOGGLE} taps in a row, each
     * within {@value #TAP_WINDOW_MS} ms of the previous, turn logging on, or off again. The new
     * state is shown in a toast.
     */
    public static synchronized void openDebugMode(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTapTime > TAP_WINDOW_MS) {
            tapCount = 0;
        }
        lastTapTime = now;
        tapCount++;
        if (tapCount < TAPS_TO_TOGGLE) {
            return;
        }
        tapCount = 0;
        debugOpened = !debugOpened;
        Log.i(DEFAULT_TAG, "debug log " + (debugOpened ? "on" : "off"));
        if (context != null) {
            ToastUtils.showShortToast(context, debugOpened
                    ? "调试日志已开启 " + DeviceUtils.getVersionName(context)
                    : "调试日志已关闭");
        }
    }
}
