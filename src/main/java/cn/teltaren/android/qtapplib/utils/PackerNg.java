package cn.teltaren.android.qtapplib.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the market (channel) that the packaging step wrote into the APK.
 * <p>
 * The channel is kept in the zip comment of the APK, laid out as
 * {@code payload, payload length (2 bytes, little endian), MAGIC}. The payload is either the
 * market name itself or "key=value" lines with a "market" key.
 */
public class PackerNg {

    private static final byte[] MAGIC = "!ZXK!".getBytes(Charset.forName("UTF-8"));
    private static final String MARKET_KEY = "market";
    /** End of central directory record without its comment */
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    private static String cachedMarket;

    /**
     * The market written into this app's APK, or "" when the APK carries none.
     */
    public static synchronized String getMarket(Context context) {
        if (cachedMarket != null) {
            return cachedMarket;
        }
        String market = "";
        if (context != null && context.getApplicationInfo() != null) {
            try {
                market = readMarket(new File(context.getApplicationInfo().sourceDir));
            } catch (IOException e) {
                market = "";
            }
        }
        cachedMarket = market;
        return market;
    }

    private static String readMarket(File apk) throws IOException {
        byte[] comment = readZipComment(apk);
        if (comment == null || comment.length < MAGIC.length + 2) {
            return "";
        }
        int magicStart = comment.length - MAGIC.length;
        if (!Arrays.equals(MAGIC, Arrays.copyOfRange(comment, magicStart, comment.length))) {
            return "";
        }
        int payloadLength = (comment[magicStart - 2] & 0xff) | ((comment[magicStart - 1] & 0xff) << 8);
        int payloadStart = magicStart - 2 - payloadLength;
        if (payloadStart < 0) {
            return "";
        }
        String payload = new String(comment, payloadStart, payloadLength, Charset.forName("UTF-8")).trim();
        if (payload.indexOf('=') < 0) {
            return payload;
        }
        for (String line : payload.split("[\\r\\n]+")) {
            int eq = line.indexOf('=');
            if (eq > 0 && MARKET_KEY.equals(line.substring(0, eq).trim())) {
                return line.substring(eq + 1).trim();
            }
        }
        return "";
    }

    /**
     * The comment of the zip file, found by scanning back from the end for the end of central
     * directory record whose comment length reaches exactly to the end of the file.
     */
    private static byte[] readZipComment(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long fileLength = raf.length();
            if (fileLength < EOCD_SIZE) {
                return null;
            }
            int maxCommentLength = (int) Math.min(0xffff, fileLength - EOCD_SIZE);
            byte[] tail = new byte[maxCommentLength + EOCD_SIZE];
            raf.seek(fileLength - tail.length);
            raf.readFully(tail);
            for (int pos = tail.length - EOCD_SIZE; pos >= 0; pos--) {
                int signature = (tail[pos] & 0xff) | ((tail[pos + 1] & 0xff) << 8)
                        | ((tail[pos + 2] & 0xff) << 16) | ((tail[pos + 3] & 0xff) << 24);
                if (signature != EOCD_SIGNATURE) {
                    continue;
                }
                int commentLength = (tail[pos + 20] & 0xff) | ((tail[pos + 21] & 0xff) << 8);
                if (pos + EOCD_SIZE + commentLength == tail.length) {
                    return Arrays.copyOfRange(tail, pos + EOCD_SIZE, tail.length);
                }
            }
            return null;
        } finally {
            raf.close();
        }
    }
}
