// Stand-in for the Bugly CrashReport class: nothing is uploaded; the report context is kept in memory and caught exceptions are logged.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private static boolean initialized;
    private static String appId;
    private static String userId;
    private static int userSceneTag;
    private static final Map<String, String> userData = new LinkedHashMap<String, String>();

    private CrashReport() {
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug,
            UserStrategy strategy) {
        CrashReport.appId = appId;
        initialized = true;
        Log.i(TAG, "crash report started for " + appId + (strategy == null ? "" : " " + strategy));
    }

    /**
     * No JavaScript error monitor exists here, so the page is never monitored and this reports
     * failure.
     */
    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return false;
    }

    public static synchronized void setUserSceneTag(Context context, int tagId) {
        userSceneTag = tagId;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        if (key == null) {
            return;
        }
        userData.put(key, value);
    }

    /**
     * Logs the exception with the current user, scene and user data instead of uploading it.
     * Before initCrashReport it is dropped, as the real reporter drops it.
     */
    public static synchronized void postCatchedException(Throwable thr) {
        if (!initialized || thr == null) {
            return;
        }
        Log.e(TAG, "caught exception app:" + appId + " user:" + userId + " scene:" + userSceneTag
                + " data:" + userData, thr);
    }

    /**
     * The app details attached to reports.
     */
    public static class UserStrategy {
        private String appChannel;
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UserStrategy setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        @Override
        public String toString() {
            return "channel:" + appChannel + " version:" + appVersion + " package:" + appPackageName;
        }
    }
}
