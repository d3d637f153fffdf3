// Stand-in for ExoPlayer 1.x's upstream.DefaultUriDataSource: local files by path, http(s) by a GET whose status and length are read.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * open only measures the media, as a file's size or the HTTP Content-Length (-1 if not sent), and
 * no bytes are read, unlike ExoPlayer's source, which streams them.
 */
public final class DefaultUriDataSource implements HttpDataSource {

    private final String userAgent;
    private HttpURLConnection connection;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(uri.getPath());
            if (!file.isFile()) {
                throw new FileNotFoundException(uri.getPath());
            }
            return file.length();
        }
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.connect();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + uri, e);
        }
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            throw new HttpDataSourceException("Response code: " + code);
        }
        return connection.getContentLengthLong();
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
