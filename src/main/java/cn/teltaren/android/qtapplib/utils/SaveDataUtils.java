package cn.teltaren.android.qtapplib.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps values that the fragments of one split screen hand to each other while the screen lives.
 */
public class SaveDataUtils {

    private final Map<String, Object> data = new HashMap<String, Object>();

    public SaveDataUtils() {
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object get(String key) {
        return data.get(key);
    }

    public synchronized void clear() {
        data.clear();
    }
}
