package cn.teltaren.android.qtapplib.utils.contants;

import android.net.Uri;

import java.util.Locale;

/**
 * Hosts whose content must never be loaded inside the app's web views (injected advertising and
 * similar). A request is blocked when its host is one of these hosts or a subdomain of one.
 */
public class UrlBlacklist {

    /**
     * Blocked hosts, lower case. Kept empty until the product supplies its list.
     */
    private static final String[] BLACKLIST_HOSTS = {};

    /**
     * True when the url's host is a blocked host or one of its subdomains. Null, empty or
     * unparsable urls are not blocked.
     */
    public static boolean isInUrlBlacklist(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        String host;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String blocked : BLACKLIST_HOSTS) {
            if (host.equals(blocked) || host.endsWith("." + blocked)) {
                return true;
            }
        }
        return false;
    }
}
