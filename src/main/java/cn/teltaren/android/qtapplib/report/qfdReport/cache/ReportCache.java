package cn.teltaren.android.qtapplib.report.qfdReport.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltaren.android.qtapplib.BaseApplication;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reports waiting to be sent, kept in private preferences so they survive a restart. Each entry
 * maps a key (the enqueue time in milliseconds) to the report's JSON text. Subclasses choose the
 * preferences name; two caches must not share one.
 */
public class ReportCache {

    private final String spName;

    public ReportCache(String spName) {
        this.spName = spName;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Stores the report under key. An entry with the same key is replaced.
     */
    public synchronized void put(String key, String data) {
        prefs().edit().putString(key, data).commit();
    }

    public synchronized void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    public synchronized int size() {
        return prefs().getAll().size();
    }

    /**
     * A snapshot of all entries sorted by key, so time keys come oldest first. Changing the cache
     * while iterating the snapshot is safe.
     */
    public synchronized Map<String, Object> entries() {
        Map<String, Object> result = new TreeMap<>();
        result.putAll(prefs().getAll());
        return result;
    }
}
