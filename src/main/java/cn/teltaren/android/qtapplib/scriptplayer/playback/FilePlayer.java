/*
 * Plays a local audio file through android.media.MediaPlayer and tracks a completed flag: play and
 * seek clear it, while completion, errors and release set it. The constructor prepares the file
 * synchronously; if any step throws, the partly built player is released and the field left null,
 * so play, pause and seek then do nothing and getDuration returns 0.
 */
package cn.teltaren.android.qtapplib.scriptplayer.playback;

import android.media.MediaPlayer;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;

import java.io.File;

class FilePlayer {

  private boolean completed = false;
  private MediaPlayer player;
  public boolean active;


  public void release(){
    // completed is set first so isCompleted reports true even if stopping throws; the finally
    // block clears the player whatever happens.
    completed = true;
    try {
      player.stop();
      player.release();
    } catch (Throwable t) {
      ScriptLog.logError(getName(), t.getMessage());
    } finally {
      player = null;
    }
    active = false;
  }

  FilePlayer(File file) {

    try {

      player = new MediaPlayer();
      player.setDataSource(file.toString());
      player.setLooping(false);
      // prepare blocks until the file is ready; the listeners are attached only after it succeeds,
      // so a failure skips straight to the catch.
      player.prepare();
      
      player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			completed = true;
			// Returning false makes MediaPlayer go on to call the completion listener, which also
			// sets completed.
			return false;
		}
	});
      player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}
	});
      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer m) {
            ScriptLog.log("setOnCompletionListener, isPlaying=" + m.isPlaying() + ", getDuration()="
                    + m.getDuration() + ", getCurrentPosition()=" + m.getCurrentPosition());
          completed = true;
        }
      });
      
      
      
    } catch (Throwable t) {
      if (player != null) {
        player.release();
      }
      player = null;
    }
  }

  void play() {
    completed = false;
    if (player != null ) {
        player.start();
    }
  }

  void pause() {
    if (player != null ) {
        player.pause();
    }
  }

  void seek(long position) {
    completed = false;
    if (player != null ) {
        // Clearing completed lets a finished file play again from the new position.
        player.seekTo((int) position);
    }
  }

  boolean isCompleted() {
    return completed;
  }

  public String getName() {
    return "Voice";
  }

  public int getDuration() {
    return player != null ? player.getDuration() : 0;
  }
}
