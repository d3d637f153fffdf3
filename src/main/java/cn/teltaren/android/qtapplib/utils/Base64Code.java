package cn.teltaren.android.qtapplib.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text, without line breaks.
 */
public class Base64Code {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encodeString(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Decodes text made by encodeString. Throws IllegalArgumentException for input that is not
     * Base64.
     */
    public static String decodeString(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }
}
