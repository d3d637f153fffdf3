/*
 * Wraps an ExoPlayer built for two renderers and relays its state changes and errors to the
 * registered MediaEventListeners. prepare asks the MediaSource for the renderers and keeps the
 * video one. setSurface and clearSurface can then route a Surface to it, before or after prepare.
 * The surface field links the setters to prepare: a surface set early is sent once the video
 * renderer exists. The playback calls pass straight to the player.
 */
package cn.teltaren.android.qtapplib.player.engine;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 播放引擎：ExoPlayer 的封装，由 MediaSource 提供渲染器
 */
public class MediaEngine implements ExoPlayer.Listener {

    public static final int RENDERER_COUNT = 2;

    /**
     * 媒体源，为引擎创建渲染器
     */
    public interface MediaSource {
        /**
         * Called from each prepare with this engine; any MediaCodecVideoTrackRenderer in the
         * returned array becomes the target for the surface.
         */
        TrackRenderer[] buildRenderers(MediaEngine engine);
    }

    /**
     * 播放状态、错误与画面尺寸
     */
    public interface MediaEventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * 加载、解码与格式信息
     */
    public interface PlayerStateListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                           long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                             long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);

        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
    }

    private final MediaSource source;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    /**
     * Copy-on-write lists: a dispatch loop walks the list as it stood when the loop began, so
     * adding a listener during a callback does not disturb it.
     */
    private final CopyOnWriteArrayList<MediaEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PlayerStateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * The last surface set, or null; kept so prepare can send it to a video renderer that did not
     * exist when setSurface ran.
     */
    private Surface surface;
    /**
     * Null until prepare finds a video renderer; if several renderers are
     * MediaCodecVideoTrackRenderer, the last one in the array is kept.
     */
    private TrackRenderer videoRenderer;

    public MediaEngine(MediaSource source) {
        this.source = source;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
        playerControl = new PlayerControl(player);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(MediaEventListener listener) {
        addEventListener(listener);
    }

    public void addEventListener(MediaEventListener listener) {
        eventListeners.add(listener);
    }

    public void addStateListener(PlayerStateListener listener) {
        stateListeners.add(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // Asynchronous: the surface reaches the renderer later, on the playback thread. Before
        // prepare, this only stores it.
        pushSurface(false);
    }

    public void clearSurface() {
        surface = null;
        // Blocks until the renderer has taken the null surface, so when this returns the renderer
        // has let go of the old one and the caller may destroy it.
        pushSurface(true);
    }

    public void prepare() {
        TrackRenderer[] renderers = source.buildRenderers(this);
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecVideoTrackRenderer) {
                videoRenderer = renderer;
            }
        }
        player.prepare(renderers);
        // Sends whatever surface was stored earlier, possibly null, now that the video renderer is
        // known.
        pushSurface(false);
    }

    private void pushSurface(boolean blockForSurfacePush) {
        // Nothing to send to until prepare has found a video renderer.
        if (videoRenderer == null) {
            return;
        }
        if (blockForSurfacePush) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void setAutoPlay(boolean autoPlay) {
        player.setPlayWhenReady(autoPlay);
    }

    public boolean isPlaying() {
        int state = player.getPlaybackState();
        // Counts as playing only when play was requested and the state is ready or buffering. With
        // playWhenReady true in STATE_ENDED, or false in STATE_READY, the result is false.
        return player.getPlayWhenReady() && (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_BUFFERING);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public void release() {
        // The surface is dropped without being sent, the player is released, and then both
        // listener lists are emptied.
        surface = null;
        player.release();
        eventListeners.clear();
        stateListeners.clear();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (MediaEventListener listener : eventListeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (MediaEventListener listener : eventListeners) {
            listener.onPlayerError(error);
        }
    }
}
