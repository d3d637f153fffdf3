// Stand-in for ExoPlayer 1.x's upstream.DataSource: opens a URI and tells its length in bytes.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    long open(Uri uri) throws IOException;

    void close() throws IOException;
}
