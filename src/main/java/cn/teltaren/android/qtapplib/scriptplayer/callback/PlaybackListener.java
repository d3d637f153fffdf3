package cn.teltaren.android.qtapplib.scriptplayer.callback;

/**
 * Told by the playback controller how a script replay goes: ready, buffering, finished or failed.
 */
public interface PlaybackListener {
    void onComplete();

    void onStateChanged(int state);

    void onStarted();

    void onPaused();

    void onReady();

    void onBufferingStart();

    void onBufferingEnd();

    void onLoadFailed();
}
