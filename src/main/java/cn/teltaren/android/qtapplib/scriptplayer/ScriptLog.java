package cn.teltaren.android.qtapplib.scriptplayer;

import cn.teltaren.android.qtapplib.utils.DebugUtils;

/**
 * Log output of the script recorder and player. Messages without a tag go under TAG. A null
 * message, as from a Throwable without one, is logged as "null" instead of failing.
 */
public class ScriptLog {

    public static final String TAG = "ScriptPlayer";

    public static void debug(String tag, String msg) {
        DebugUtils.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        DebugUtils.printLogI(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        DebugUtils.printLogE(tag, String.valueOf(msg));
    }

    /**
     * Same as debug under TAG.
     */
    public static void log(String msg) {
        debug(TAG, msg);
    }

    /**
     * Same as info under TAG.
     */
    public static void logInfo(String msg) {
        info(TAG, msg);
    }

    /**
     * Same as error(tag, msg).
     */
    public static void logError(String tag, String msg) {
        error(tag, msg);
    }
}
