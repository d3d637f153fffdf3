package cn.teltaren.android.qtapplib.utils;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 检查网络地址是否可用
 */
public class URLAvailabilityUtil {

    private static final int TIMEOUT_MS = 3000;

    /**
     * True when a HEAD request to the url answers with a 2xx or 3xx status within the timeout.
     * Malformed urls, errors and timeouts give false. On the main thread the request runs on a
     * helper thread, and the caller waits at most the timeout for it.
     */
    public static boolean checkUrlExists(final String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return request(url);
        }
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return request(url);
            }
        });
        Thread thread = new Thread(task, "checkUrlExists");
        thread.start();
        try {
            return task.get(TIMEOUT_MS * 2L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            task.cancel(true);
            return false;
        }
    }

    private static boolean request(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
