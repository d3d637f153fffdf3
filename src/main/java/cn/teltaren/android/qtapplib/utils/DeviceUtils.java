/*
 * Reads app version and label, device and SIM identifiers, the user agent and the state of the
 * active network from Android system services. The identifier getters turn a null context, a
 * missing service, a null value and any thrown exception into "", so callers never handle a
 * missing permission. Every network check goes through getActiveNetwork, where any failure becomes
 * null and so counts as disconnected. getNetworkType sorts a mobile subtype into a generation
 * code, and getNetworkTypeName maps that code to a text label. getApplicationName and getAndoidId
 * take no Context and read ProjectConfig.context, so they give "" until it is assigned.
 */
package cn.teltaren.android.qtapplib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

/**
 * 设备、应用与网络信息
 * <p>
 * Identifier getters return "" when the value is unavailable (no permission, no SIM, no radio).
 */
public class DeviceUtils {

    /** getNetworkType results */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    /**
     * Covers both connections that are neither wifi nor mobile and mobile subtypes not listed in
     * getNetworkType.
     */
    public static final int NETWORK_UNKNOWN = 5;

    ///////////////////////////////////////////////////////////
    // 应用信息

    /**
     * versionName of this app, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A null context, a failed lookup and an unset versionName all end as "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode of this app, or 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getBuildNo(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is the int field, deprecated in favour of a long version code, hence the
        // suppression.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The app's label, e.g. for naming the downloaded update apk; "" before the application has
     * started.
     */
    public static String getApplicationName() {
        // Uses the shared application context instead of a parameter, so it works from code that
        // has no Context at hand.
        Context context = ProjectConfig.context;
        if (context == null) {
            return "";
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        // loadLabel falls back to the package name when no label is set, so "" comes only from the
        // null check.
        CharSequence label = appInfo.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 asks for basic package info only; looking up the app's own package should
            // succeed, but the checked exception must still be caught.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    ///////////////////////////////////////////////////////////
    // 设备标识

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        // getDeviceId throws SecurityException without the phone-state permission, and the catch
        // turns that into "" like a missing service.
        try {
            return tm == null ? "" : emptyIfNull(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        try {
            // Same pattern as getImei; getSubscriberId gives null when no SIM is present, which
            // emptyIfNull turns into "".
            return tm == null ? "" : emptyIfNull(tm.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        try {
            // Same pattern; a SIM serial that cannot be read ends as "".
            return tm == null ? "" : emptyIfNull(tm.getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Settings.Secure.ANDROID_ID of the device, read with the application context.
     */
    @SuppressLint("HardwareIds")
    public static String getAndoidId() {
        Context context = ProjectConfig.context;
        if (context == null) {
            return "";
        }
        try {
            // Any failure of the content resolver query is swallowed into "".
            return emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // The application context is used for WifiManager so that no activity is held by the
            // service.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // getConnectionInfo can be null, and the address inside it can also be null.
            return info == null ? "" : emptyIfNull(info.getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The default user agent of the system web view, or of the Java HTTP stack when the web view
     * is unavailable.
     */
    public static String getUserAgent(Context context) {
        if (context != null) {
            try {
                // Throws when no WebView provider is installed; the catch falls through to the
                // system property.
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                // no web view installed, fall through
            }
        }
        // This property may be unset, which gives "".
        return emptyIfNull(System.getProperty("http.agent"));
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        // getSystemService can return null, for example where no telephony service exists; callers
        // treat that as "".
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    ///////////////////////////////////////////////////////////
    // 网络状态

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when there is no default network; a SecurityException
            // without the network-state permission lands in the catch.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // isConnected separates a usable link from one that is still connecting.
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // The type test comes after isConnected, so wifi that is still connecting does not count.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Same test as isWifiNetwork, for the mobile transport type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * One of NETWORK_NONE, NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G or NETWORK_UNKNOWN
     * (connected some other way, or a mobile generation that cannot be told).
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Connection state is checked first, so a network that is only connecting reports
        // NETWORK_NONE whatever its type.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // For example ethernet or Bluetooth tethering end here, before the mobile subtype is
            // read.
            return NETWORK_UNKNOWN;
        }
        // Sorts the mobile subtype into a generation; for example, LTE gives NETWORK_4G and HSPAP
        // gives NETWORK_3G, while NETWORK_TYPE_UNKNOWN or any subtype not listed falls to default.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_UNKNOWN;
        }
    }

    /**
     * The network type as reported to the statistics server: "wifi", "4g", "3g", "2g", "unknown"
     * or "disconnected".
     */
    public static String getNetworkTypeName(Context context) {
        // For example, a connected LTE link gives getNetworkType 4, which maps to "4g", and no
        // active network gives 0, which maps to "disconnected".
        switch (getNetworkType(context)) {
            case NETWORK_NONE:
                return "disconnected";
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
                return "2g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
            default:
                return "unknown";
        }
    }
}
