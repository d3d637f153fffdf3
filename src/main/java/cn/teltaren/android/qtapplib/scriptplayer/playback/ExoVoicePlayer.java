/*
 * Wraps a MediaEngine that streams the lesson audio from a URL, and turns the engine's state
 * changes into calls on the PlaybackController. The constructor builds the engine from an
 * ExoRendererBuilder source, registers this object as both event and state listener and prepares
 * it at once, so state callbacks can arrive before play is called. play, pause and seek forward to
 * the engine only while it exists; after release the getters return 0. The controller's
 * voicePrepared and buffering flags are shared: this class sets them through the PREPARING and
 * READY states and reads them to decide how buffering is handled.
 */
package cn.teltaren.android.qtapplib.scriptplayer.playback;

import android.net.Uri;

import cn.teltaren.android.qtapplib.player.engine.ExoRendererBuilder;
import cn.teltaren.android.qtapplib.player.engine.MediaEngine;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.Util;

class ExoVoicePlayer implements MediaEngine.PlayerStateListener, MediaEngine.MediaEventListener {
   private static final String TAG = ExoVoicePlayer.class.getSimpleName();
  // 控制器
  private final PlaybackController controller;
  private MediaEngine player;
  private String url;

  /**
   * 设置媒体源
   */
  private MediaEngine.MediaSource createSource() {
    // Builds the HTTP user agent from the application context and the given label; the Uri comes
    // from the url field, so url must already be set when this runs.
    String userAgent = Util.getUserAgent(ProjectConfig.context, "QfdPlayer");
    // Audio
    return new ExoRendererBuilder(ProjectConfig.context, userAgent, Uri.parse(url));
  }

  /**
   * 构造函数
   * @param url 播放地址
   * @param controller 播放控制类
   */
  ExoVoicePlayer(String url, PlaybackController controller) {
    DebugUtils.printLogE(TAG, "VoicePlayer");

    // url is assigned before createSource is called below, since the source reads it.
    this.url = url;
    this.controller = controller;

    // 新建播放引擎
    player = new MediaEngine(createSource());
    // 事件监听器
    player.addEventListener(this);
    // 状态监听器
    player.addStateListener(this);
    // 准备播放器
    player.prepare();
  }

  // 播放音频
  public void play() {

      if (player != null ) {
	        DebugUtils.printLogE(TAG, "play");
	        player.setPlayWhenReady(true);
      }
  }

  // 暂停音频
  public void pause() {

    if (player != null ) {
	        DebugUtils.printLogE(TAG, "pause");
	        player.setPlayWhenReady(false);
    }

  }

  // 跳转音频
  public void seek(long position) {
	  DebugUtils.printLogE(TAG, "seek:"+position);
    if (player != null ) {
        // The position is cast to int milliseconds, so values above Integer.MAX_VALUE wrap.
        player.seekTo((int) position);
    }
  }

  // 释放音频资源
  public void release() {
	  DebugUtils.printLogE(TAG, "exit:");

	  player.release();
	  // Clearing the field turns play, pause and seek into no-ops and makes both getters return 0.
	  player = null;
  }

  public int getDuration() {
    int duration = 0;
    if (player != null) {
      long total = player.getDuration();
      // -1 表示时长未知
      if (total != -1) {
        // An unknown length (-1) and a missing engine both report 0; a known length such as 183000
        // ms is returned unchanged.
        duration = (int) total;
      }
    }
    return duration;
  }

  public long getPosition() {

	  // Position stays 0 until the controller has seen the first READY state, so it is never read
	  // from an engine that is still preparing.
	  return (player != null && controller.isVoicePrepared()) ? player.getCurrentPosition() : 0;

  }
  
  
  
@Override
public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
	DebugUtils.printLogE(TAG, "playWhenReady:"+playWhenReady + " state:" + playbackState);


    switch(playbackState) {

    case ExoPlayer.STATE_PREPARING:
    	
    	controller.setVoicePrepared(false);//准备中，音频尚未就绪
    	
          break;
    case ExoPlayer.STATE_BUFFERING:
           // Buffering before the first READY is the initial load and is not reported; once
           // prepared, a buffering state pauses the ticker and audio through the controller.
           if (controller.isVoicePrepared()) {
              controller.beginBuffering();
            }
          break;
        case ExoPlayer.STATE_ENDED:
        	
        	DebugUtils.printLogE(TAG, "STATE_ENDED");
          controller.finish();
          break;
        case ExoPlayer.STATE_READY:
          // The first READY marks the voice ready, which starts playback if the course is ready
          // and play was requested; later READY states only end an active buffering pause.
          if (!controller.isVoicePrepared()) {
            controller.markVoicePrepared(); //重新设定状态
          } else if (controller.isBuffering()) { //播放buffering、暂停
              controller.endBuffering();
          }
          break;
        case ExoPlayer.STATE_IDLE:
        default:
          break;
      }

}

  @Override
  public void onPlayerError(Exception exception) {
	  DebugUtils.printLogE(TAG, exception.toString());
	  // Any engine error moves the controller to the aborted state (-1); a later play or seek then
	  // builds a new ExoVoicePlayer.
	  controller.abort();
  }

	/**
	 * Load callbacks are only logged, and the remaining media event callbacks do nothing.
	 */
	@Override
	public void onLoadStarted(int sourceId, long length, int type, int trigger,
			Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
		 DebugUtils.printLogE(TAG, "onLoadStarted:"+sourceId+" " +length+" "+type);
	}

	@Override
	public void onLoadCompleted(int sourceId, long bytesLoaded, int type,
			int trigger, Format format, long mediaStartTimeMs,
			long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
		 DebugUtils.printLogE(TAG, "onLoadCompleted:"+sourceId+" " +bytesLoaded+" "+type);
	}

	@Override
	public void onDecoderInitialized(String decoderName,
			long elapsedRealtimeMs, long initializationDurationMs) {

	}

	@Override
	public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {

	}

	@Override
	public void onVideoSizeChanged(int width, int height,
			int unappliedRotationDegrees, float pixelWidthHeightRatio) {

		
	}

	@Override
	public void onVideoFormatEnabled(Format format, int trigger,
			long mediaTimeMs) {

		
	}

	@Override
	public void onAudioFormatEnabled(Format format, int trigger,
			long mediaTimeMs) {

		
	}

	@Override
	public void onDroppedFrames(int count, long elapsed) {

		
	}

	@Override
	public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {

		
	}



	
}
