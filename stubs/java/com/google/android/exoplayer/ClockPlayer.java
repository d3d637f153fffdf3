// Stand-in for ExoPlayer 1.x's player implementation: prepares by opening its renderers' sources (length -> duration), then the position runs on the clock while playing.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Prepare reads each renderer's duration on a worker thread and posts the longest to the player's
 * looper, while any failure instead makes it IDLE and is reported through onPlayerError. While
 * READY and playing, the position is basePosition plus the time since baseClock, capped at the
 * duration, so each pause or seek rebases both, and endRunnable fires after the remaining time to
 * reach ENDED.
 */
final class ClockPlayer implements ExoPlayer {

    private final Handler handler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long duration = UNKNOWN_TIME;
    private long basePosition;
    private long baseClock;
    private volatile boolean released;
    private int lastReportedState = STATE_IDLE;
    private boolean lastReportedPlay;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            basePosition = duration;
            setState(STATE_ENDED);
        }
    };

    ClockPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        setState(STATE_PREPARING);
        new Thread("ClockPlayer:prepare") {
            @Override
            public void run() {
                long longest = 0;
                IOException failure = null;
                for (TrackRenderer renderer : renderers) {
                    try {
                        longest = Math.max(longest, renderer.prepare());
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                final long result = longest;
                final IOException error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (error != null) {
                            setState(STATE_IDLE);
                            for (Listener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(error));
                            }
                            return;
                        }
                        duration = result;
                        basePosition = Math.min(basePosition, duration);
                        baseClock = SystemClock.elapsedRealtime();
                        setState(STATE_READY);
                    }
                });
            }
        }.start();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePosition = getCurrentPosition();
        baseClock = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        if (state == STATE_ENDED && playWhenReady) {
            basePosition = 0;
            state = STATE_READY;
        }
        setState(state);
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (duration != UNKNOWN_TIME) {
            target = Math.min(target, duration);
        }
        basePosition = target;
        baseClock = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) {
            state = STATE_READY;
        }
        setState(state);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(endRunnable);
        setState(STATE_IDLE);
    }

    /**
     * Both send methods drop the message in this stub, unlike ExoPlayer, which hands it to the
     * renderer, as with a video surface.
     */
    @Override
    public void sendMessage(TrackRenderer renderer, int messageType, Object message) {
    }

    @Override
    public void blockingSendMessage(TrackRenderer renderer, int messageType, Object message) {
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacks(endRunnable);
        listeners.clear();
        state = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            long position = basePosition + SystemClock.elapsedRealtime() - baseClock;
            return duration == UNKNOWN_TIME ? position : Math.min(position, duration);
        }
        return basePosition;
    }

    /**
     * Fixed at 100 or 0 in this stub, unlike ExoPlayer, which reports the part actually buffered.
     */
    @Override
    public int getBufferedPercentage() {
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    /**
     * Sets the state and the end-of-media timer; listeners hear of a change of state or of
     * playWhenReady later, on the player's looper, as from the real player's event handler.
     */
    private void setState(int newState) {
        state = newState;
        handler.removeCallbacks(endRunnable);
        if (state == STATE_READY && playWhenReady && duration != UNKNOWN_TIME) {
            handler.postDelayed(endRunnable, Math.max(0, duration - getCurrentPosition()));
        }
        final int reportState = state;
        final boolean reportPlay = playWhenReady;
        if (reportState == lastReportedState && reportPlay == lastReportedPlay) {
            return;
        }
        lastReportedState = reportState;
        lastReportedPlay = reportPlay;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(reportPlay, reportState);
                }
            }
        });
    }
}
