package cn.teltaren.android.qtapplib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备信息
 */
public class PhoneInfoUtils {

    private static String cachedGuid;

    /**
     * A stable identifier of this device for statistics: a name-based UUID made from the
     * ANDROID_ID and the build's brand, model and board, so it needs no permission, survives
     * reinstalls and is the same on every call.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getGUID(Context context) {
        if (cachedGuid != null) {
            return cachedGuid;
        }
        String androidId = null;
        if (context != null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = null;
            }
        }
        String seed = (androidId == null ? "" : androidId) + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.BOARD;
        cachedGuid = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
        return cachedGuid;
    }
}
