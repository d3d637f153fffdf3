package cn.teltaren.android.qtapplib.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Separator of the composite user keys (uid_role, uid_role_schoolCode, uid_role_agoraUid) */
    private static final String KEY_SEPARATOR = "_";

    /** 敏感词, matched case-insensitively anywhere in the text */
    private static final String[] SENSITIVE_WORDS = {
            "傻逼", "傻b", "煞笔", "妈的", "他妈", "操你", "草泥马", "尼玛", "贱人", "滚蛋",
            "fuck", "shit", "bitch"
    };

    /** 中国大陆手机号 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /** 真实姓名：中文（可含间隔号）或英文字母与空格 */
    private static final Pattern REAL_NAME_PATTERN =
            Pattern.compile("^([\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*|[A-Za-z]+( [A-Za-z]+)*)$");
    private static final Pattern DIGITS_PATTERN = Pattern.compile("^\\d+$");

    ///////////////////////////////////////////////////////////
    // 判空与比较

    /**
     * True for null, blank text and the text "null" (as some server fields arrive).
     */
    public static boolean isEmpty(CharSequence text) {
        if (text == null) {
            return true;
        }
        String value = text.toString().trim();
        return value.length() == 0 || "null".equalsIgnoreCase(value);
    }

    /** Null-safe equality; two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Null-safe contains; false when either is null. */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    ///////////////////////////////////////////////////////////
    // 校验

    /** 只包含数字（非空） */
    public static boolean isDigital(String text) {
        return text != null && DIGITS_PATTERN.matcher(text).matches();
    }

    /** 手机号格式 */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /** 真实姓名格式: Chinese characters (parts may be joined by "·"), or English words. */
    public static boolean isRealNameMatcher(String name) {
        return name != null && REAL_NAME_PATTERN.matcher(name.trim()).matches();
    }

    /** 网络地址格式: an http(s) web address. */
    public static boolean checkURL(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String value = url.trim();
        String lower = value.toLowerCase(Locale.US);
        return (lower.startsWith("http://") || lower.startsWith("https://"))
                && Patterns.WEB_URL.matcher(value).matches();
    }

    /**
     * Whether the url points at the app's own cloud storage (Kingsoft cloud), whose images can be
     * scaled by url parameters and need no re-upload.
     */
    public static boolean isKsyunAddress(String url) {
        if (isEmpty(url)) {
            return false;
        }
        try {
            String host = Uri.parse(url.trim()).getHost();
            return host != null && host.toLowerCase(Locale.US).contains("ksyun");
        } catch (Exception e) {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////
    // 敏感词与表情

    /**
     * The first sensitive word found in the text, or "" when there is none.
     */
    public static String isContainSensitive(String text) {
        if (text == null) {
            return "";
        }
        String lower = text.toLowerCase(Locale.US);
        for (String word : SENSITIVE_WORDS) {
            if (lower.contains(word)) {
                return word;
            }
        }
        return "";
    }

    /**
     * Whether the text holds a sensitive word; when it does, a toast names the word, so callers
     * only need to stop.
     */
    public static boolean isContainSensitive(Context context, String text) {
        String word = isContainSensitive(text);
        if (word.length() == 0) {
            return false;
        }
        ToastUtils.showShortToast(context, "内容包含敏感词：" + word);
        return true;
    }

    /**
     * The text without emoji: characters outside the basic plane, the emoji symbol blocks and the
     * variation selector / joiner marks that go with them are removed.
     */
    public static String filterEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (!isEmoji(codePoint)) {
                out.appendCodePoint(codePoint);
            }
        }
        return out.toString();
    }

    private static boolean isEmoji(int codePoint) {
        return codePoint > 0xFFFF
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)   // misc symbols, dingbats
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)   // arrows and stars
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)   // variation selectors
                || codePoint == 0x200D || codePoint == 0x20E3;    // joiner, keycap
    }

    ///////////////////////////////////////////////////////////
    // 数字与价格

    /**
     * 价格: the amount with two decimals, e.g. "50" gives "50.00"; empty text gives "0.00" and
     * text that is not a number is returned unchanged.
     */
    public static String parseFormatePrice(String price) {
        if (isEmpty(price)) {
            return "0.00";
        }
        try {
            return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /** Whether the price is empty or zero ("0", "0.0", "0.00" ...), i.e. the course is free. */
    public static boolean isZero(String price) {
        if (isEmpty(price)) {
            return true;
        }
        try {
            return new BigDecimal(price.trim()).signum() == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 人数显示: counts below 10000 as they are, larger ones in 万 (or 亿) with one decimal,
     * e.g. 12345 gives "1.2万" and 20000 gives "2万".
     */
    public static String CommonNumberTrans(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        if (number < 100000000L) {
            return oneDecimal(number / 10000.0) + "万";
        }
        return oneDecimal(number / 100000000.0) + "亿";
    }

    private static String oneDecimal(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    ///////////////////////////////////////////////////////////
    // 列表与数组

    public static List<Integer> arrayToList(int[] array) {
        List<Integer> list = new ArrayList<Integer>();
        if (array != null) {
            for (int value : array) {
                list.add(value);
            }
        }
        return list;
    }

    public static int[] listToArray(List<Integer> list) {
        if (list == null) {
            return new int[0];
        }
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            Integer value = list.get(i);
            array[i] = value == null ? 0 : value;
        }
        return array;
    }

    /** A sorted copy; the given list is left as it is. */
    public static List<Integer> sortList(List<Integer> list) {
        List<Integer> sorted = list == null ? new ArrayList<Integer>() : new ArrayList<Integer>(list);
        Collections.sort(sorted);
        return sorted;
    }

    ///////////////////////////////////////////////////////////
    // 资源

    /**
     * Resource id of the named resource of this app, e.g. ("drawable", "share"); 0 when missing.
     */
    public static int getIdByName(Context context, String type, String name) {
        if (context == null || isEmpty(type) || isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    ///////////////////////////////////////////////////////////
    // 用户键

    /** "uid_role" */
    public static String getUidRole(String uid, int role) {
        return uid + KEY_SEPARATOR + role;
    }

    /** "uid_role_schoolCode" */
    public static String getUidRoleSchoolCode(String uid, int role, String schoolCode) {
        return uid + KEY_SEPARATOR + role + KEY_SEPARATOR + schoolCode;
    }

    /** "uid_role_schoolCode" of the current user, "" when nobody is logged in */
    public static String getUidRoleSchoolCode() {
        UserInfoBean user = UserInfoHelper.getUserInfo();
        return user == null ? "" : getUidRoleSchoolCode(user.getUid(), user.getRole(), user.getSchoolCode());
    }

    /** "uid_role_agoraUid", the signalling account of a user */
    public static String getUidRoleAgoraUId(String uid, int role, long agoraUid) {
        return uid + KEY_SEPARATOR + role + KEY_SEPARATOR + agoraUid;
    }

    /** The signalling account of the current user, "" when nobody is logged in */
    public static String getUidRoleAgoraUId() {
        UserInfoBean user = UserInfoHelper.getUserInfo();
        return user == null ? "" : getUidRoleAgoraUId(user.getUid(), user.getRole(), user.getAgoraUId());
    }

    /**
     * The "uid_role" part of a signalling account "uid_role_agoraUid"; an account without the
     * trailing part is returned as it is, null stays null.
     */
    public static String getUidFromAccount(String account) {
        if (account == null) {
            return null;
        }
        int first = account.indexOf(KEY_SEPARATOR);
        int last = account.lastIndexOf(KEY_SEPARATOR);
        if (first < 0 || first == last) {
            return account;
        }
        return account.substring(0, last);
    }

    ///////////////////////////////////////////////////////////
    // 压缩与十六进制

    /** GZIP of the UTF-8 bytes of the text; null for null. */
    public static byte[] compressToByte(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(UTF_8));
            gzip.close();
        } catch (IOException e) {
            // writes to memory do not fail
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The text of GZIP bytes made by compressToByte; null for null or data that is not GZIP. */
    public static String uncompressToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = gzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            gzip.close();
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Lower-case hex, two digits per byte; null for null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    /**
     * Bytes of hex text (either case); null for null, and no bytes for text of odd length or with
     * a non-hex digit.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
