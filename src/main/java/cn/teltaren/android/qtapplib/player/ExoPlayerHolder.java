/*
 * Holds an ExoPlayer reference next to entry points for setting a data source, starting, seeking
 * and releasing playback.
 */
package cn.teltaren.android.qtapplib.player;

import com.google.android.exoplayer.ExoPlayer;

public class ExoPlayerHolder {

    private ExoPlayer player;

    public void setDataSource(String path) {

    }

    public void start() {

    }

    public void seekTo(long pos) {

    }

    public void release() {

    }
}
