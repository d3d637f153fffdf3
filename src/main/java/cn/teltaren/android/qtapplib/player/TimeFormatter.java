/*
 * Formats milliseconds as zero-padded minutes:seconds; for example, 125000 gives "02:05", and
 * minutes are never folded into hours.
 */
package cn.teltaren.android.qtapplib.player;

import java.util.Locale;

public class TimeFormatter {

    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long sec = seconds % 60;
        long min = seconds / 60;
        return String.format(Locale.CHINA, "%02d:%02d", min, sec);
    }
}
