// Stand-in for ExoPlayer 1.x's TrackRenderer: renders nothing; it prepares its sample source for the player's clock.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer {

    private final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }

    long prepare() throws IOException {
        return source.prepare();
    }
}
