/*
 * Adapts PlaybackController to MediaController.MediaPlayerControl so a standard Android media
 * control bar can drive playback; each transport call forwards to the controller, and pausing and
 * seeking in both directions are always reported as allowed.
 */
package cn.teltaren.android.qtapplib.scriptplayer.playback;

import android.widget.MediaController;

public class MediaControlAdapter implements MediaController.MediaPlayerControl {

  private final PlaybackController controller;

  public MediaControlAdapter(PlaybackController controller) {
    this.controller = controller;
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Override
  public boolean canSeekForward() {
    return true;
  }

  @Override
  public int getAudioSessionId() {
    throw new UnsupportedOperationException(); // TODO: NOT implemented
  }

  @Override
  public int getBufferPercentage() {
    // Buffer progress is always 0, so the control bar shows no secondary progress.
    return 0;
  }

  @Override
  public int getCurrentPosition() {
    return (int) controller.getPosition();
  }

  @Override
  public int getDuration() {
    return controller.getDuration();
  }

  @Override
  public boolean isPlaying() {
    // State 1 is Playing in the controller's numbering; Ready, Paused, Finished and Aborted all
    // count as not playing.
    return controller.getState() == 1;
  }

  @Override
  public void start() {
    controller.play();
  }

  @Override
  public void pause() {
    controller.pause();
  }

  @Override
  public void seekTo(int msec) {
    // The target is clamped to 0..duration: with a duration of 60000, a request of -500 becomes 0
    // and 70000 becomes 60000. Before the voice is prepared the duration reads 0, so every seek
    // lands on 0.
    long seekPosition = controller.getDuration() == -1 ? 0
            : Math.min(Math.max(0, msec), getDuration());
    controller.seek(seekPosition);
  }

}
