/*
 * Keeps the user's push-message switch as one boolean in a private preferences file, reached
 * through the application context that ProjectConfig holds.
 */
package cn.teltaren.android.qtapplib.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

/**
 * 消息推送设置: whether the user has push messages turned on (on until turned off).
 */
public class MsgPreferences {

    private static final String MSG_SHAREDPREFERENCE = "msg_preferences";
    private static final String MSG_PUSH_OPEN = "msg_push_open";

    private static SharedPreferences getPreferences() {
        // ProjectConfig.context must already be set, or this throws a NullPointerException.
        return ProjectConfig.context.getSharedPreferences(MSG_SHAREDPREFERENCE, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanConfig() {
        return getPreferences().getBoolean(MSG_PUSH_OPEN, true);
    }

    public static void setBooleanConfig(boolean open) {
        // apply() writes to disk in the background, but a later read in this process already sees
        // the new value.
        getPreferences().edit().putBoolean(MSG_PUSH_OPEN, open).apply();
    }
}
