// Stand-in for ExoPlayer 1.x's upstream.HttpDataSource: its exception carries the messages the players test ("Response code: N", "Unable to connect to URL").
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(String message) {
            super(message);
        }

        public HttpDataSourceException(String message, IOException cause) {
            super(message, cause);
        }
    }
}
