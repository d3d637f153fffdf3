// Stand-in for ExoPlayer 1.x's extractor.ExtractorSampleSource: nothing is demuxed; the duration is the media's length at a nominal 128 kbit/s.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

public final class ExtractorSampleSource implements SampleSource {

    /** Bytes of media per second of playback (128 kbit/s). */
    public static final int BYTES_PER_SECOND = 16000;

    private final Uri uri;
    private final DataSource dataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public long prepare() throws IOException {
        try {
            long length = dataSource.open(uri);
            return length < 0 ? 0 : length * 1000 / BYTES_PER_SECOND;
        } finally {
            dataSource.close();
        }
    }
}
