/*
 * Eagerly created singleton that owns one OkHttpClient with a 15-second connect timeout and a
 * 30-second read timeout. Every getClient call returns that same client, so any setting changed on
 * it affects every caller.
 */
package cn.teltaren.android.qtapplib.blockdownload.task.http;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * 下载共用的 OkHttpClient
 */
public class HttpClientHolder {

    private static final HttpClientHolder INSTANCE = new HttpClientHolder();

    private final OkHttpClient client;

    private HttpClientHolder() {
        client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
