// Stand-in for ExoPlayer 1.x's SampleSource: here only the media's duration, from the source's length.
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    /** Opens the media and returns its duration in ms. */
    long prepare() throws IOException;
}
