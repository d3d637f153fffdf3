// Stand-in for ExoPlayer 1.x's ExoPlayer: no decoding; a player built by Factory plays its renderers' media on a clock (see ClockPlayer).
package com.google.android.exoplayer;

/**
 * Factory always returns a ClockPlayer and ignores rendererCount, unlike ExoPlayer, whose factory
 * builds a player for that many renderers.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ClockPlayer();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void sendMessage(TrackRenderer renderer, int messageType, Object message);

    void blockingSendMessage(TrackRenderer renderer, int messageType, Object message);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
