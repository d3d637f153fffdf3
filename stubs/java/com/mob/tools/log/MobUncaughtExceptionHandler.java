// Stand-in for the MobTools MobUncaughtExceptionHandler: the SDK's crash-log uploader, which does not exist here.
package com.mob.tools.log;

public class MobUncaughtExceptionHandler {

    private MobUncaughtExceptionHandler() {
    }

    /**
     * No crash handler is installed and nothing is uploaded, so there is no log to close.
     */
    public static void closeLog() {
    }

    public static void disable() {
    }
}
