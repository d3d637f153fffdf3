// Stand-in for ExoPlayer 1.x's VerboseLogUtil: the flag is kept, nothing logs.
package com.google.android.exoplayer.util;

public final class VerboseLogUtil {

    private static volatile boolean enableAllTags;

    private VerboseLogUtil() {
    }

    public static void setEnableAllTags(boolean enable) {
        enableAllTags = enable;
    }
}
