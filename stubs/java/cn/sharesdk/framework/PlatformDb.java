// Stand-in for the ShareSDK PlatformDb class: the signed-in account data a platform keeps after authorisation.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Keys follow the SDK's: "userID", "nickname", "icon" and, for WeChat, "unionid". The data is
 * valid only after a successful showUser and until removeAccount.
 */
public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<String, String>();
    private boolean valid;

    PlatformDb() {
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    synchronized void put(String key, String value) {
        values.put(key, value);
    }

    synchronized boolean isValid() {
        return valid;
    }

    synchronized void setValid(boolean valid) {
        this.valid = valid;
    }

    synchronized void clear() {
        values.clear();
        valid = false;
    }
}
