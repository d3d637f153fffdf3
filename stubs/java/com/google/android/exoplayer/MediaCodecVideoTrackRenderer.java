// Stand-in for ExoPlayer 1.x's MediaCodecVideoTrackRenderer: no picture; the surface message is accepted and ignored.
package com.google.android.exoplayer;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    public MediaCodecVideoTrackRenderer(SampleSource source) {
        super(source);
    }
}
