/*
 * Looks up a string resource by its name at run time and returns its text.
 */
package cn.renrador.pen;

import android.content.Context;
import android.support.annotation.Keep;

import com.codingmaster.slib.S;

public class Test {

    @Keep
    public static String getAppName(Context context, String key) {
        S.i("a");
        return context.getString(getStringResId(context, key));
    }

    /**
     * getIdentifier yields 0 when no string with that name exists, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private static int getStringResId(Context context, String key) {
        return context.getResources().getIdentifier(key, "string", context.getPackageName());
    }
}
