package cn.teltaren.android.qtapplib.utils.sp;

import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Typed access to one SharedPreferences file; subclasses say which file.
 * <p>
 * Reads never throw: a missing key, or a key stored with another type, gives the default value.
 * Writes are applied asynchronously.
 * <p>
 * Map configs are single entries stored under their own key and read back as a one-entry map
 * (key to value), or null when the key is not stored, so callers can tell "never set" apart from
 * any stored value. String map entries share their storage with the String configs.
 */
public abstract class SharedPreferencesImpl {

    abstract SharedPreferences getPreferences();

    ///////////////////////////////////////////////////////////
    // String
    public void setStringConfig(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public String getStringConfig(String key, String defValue) {
        try {
            return getPreferences().getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    ///////////////////////////////////////////////////////////
    // int
    public void setIntConfig(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public int getIntConfig(String key, int defValue) {
        try {
            return getPreferences().getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    ///////////////////////////////////////////////////////////
    // long
    public void setLongConfig(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public long getLongConfig(String key, long defValue) {
        try {
            return getPreferences().getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    ///////////////////////////////////////////////////////////
    // boolean
    public void setBooleanConfig(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanConfig(String key, boolean defValue) {
        try {
            return getPreferences().getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    ///////////////////////////////////////////////////////////
    // map
    public void setMapConfig(String key, String value) {
        setStringConfig(key, value);
    }

    /**
     * The stored String under key as a one-entry map, or null when key holds no String.
     */
    public HashMap<String, String> getMapConfig(String key) {
        SharedPreferences preferences = getPreferences();
        if (!preferences.contains(key)) {
            return null;
        }
        try {
            String value = preferences.getString(key, null);
            if (value == null) {
                return null;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(key, value);
            return map;
        } catch (ClassCastException e) {
            return null;
        }
    }

    public void setIntMapConfig(String key, int value) {
        setIntConfig(key, value);
    }

    /**
     * The stored int under key as a one-entry map, or null when key holds no int.
     */
    public HashMap<String, Integer> getIntMapConfig(String key) {
        SharedPreferences preferences = getPreferences();
        if (!preferences.contains(key)) {
            return null;
        }
        try {
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put(key, preferences.getInt(key, 0));
            return map;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Removes the entry under key, whatever its type.
     */
    public void removeMapConfig(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
