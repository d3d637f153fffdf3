// Stand-in for ExoPlayer 1.x's ExoPlaybackException: the error a player reports, with the source's failure as its cause.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
