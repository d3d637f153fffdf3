// Stand-in for the Bugly BuglyLog class: custom log lines, written to android.util.Log since no crash report carries them.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {

    private BuglyLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
