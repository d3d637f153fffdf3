/*
 * Stores resume positions per media item and a first-launch flag in a private SharedPreferences
 * file. Each position is keyed by the URL-encoded string of the media Uri, so the same Uri always
 * maps to the same key. Writes use apply(), which queues them asynchronously.
 */
package cn.teltaren.android.qtapplib.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.teltaren.android.qtapplib.player.engine.MediaEngine;

import java.net.URLEncoder;

public class PlayerDb {

    private static final String PREF_NAME = "player_db";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private SharedPreferences prefs;

    public PlayerDb(Context ctx) {
        prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null engine or Uri returns before anything is written. If less than one second remains, 0
     * is stored so playback restarts instead of resuming at the end. For example, position 59500
     * of duration 60000 leaves 500 ms and is saved as 0.
     */
    public void savePosition(Uri uri, MediaEngine engine) {
        long pos = 0;
        if (engine != null && uri != null) {
            long position = engine.getCurrentPosition();
            long duration = engine.getDuration();
            if (duration - position < 1000) {
                position = 0;
            }
            pos = position;
        } else {
            return;
        }
        String url = uri.toString();
        prefs.edit().putLong(URLEncoder.encode(url), pos).apply();
    }

    /**
     * Returns 0 for a null Uri or for a Uri that was never saved.
     */
    public long getPosition(Uri uri) {
        long ret = 0;
        if (uri != null) {
            String url = uri.toString();
            if (url != null) {
                ret = prefs.getLong(URLEncoder.encode(url), 0);
            }
        }
        return ret;
    }

    /**
     * Reads true until setFirstLaunch(false) has been stored.
     */
    public boolean isFirstLaunch() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean isFirst) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, isFirst).apply();
    }
}
