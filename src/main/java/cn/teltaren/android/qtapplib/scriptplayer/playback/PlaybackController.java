/*
 * Coordinates a course's script tracks, the ScriptTicker that releases timed script entries, and
 * the ExoVoicePlayer audio, using an integer state plus three flags. Audio and ticker run only
 * while coursePrepared and voicePrepared hold and buffering does not. play and pause record the
 * requested state either way, and markCoursePrepared, markVoicePrepared and endBuffering start
 * both once the last condition is met while the state is Playing. Engine callbacks reach finish,
 * abort and the buffering methods through ExoVoicePlayer, and the PlaybackListener receives ready,
 * buffering, completion, failure and progress events, so it must be set before those fire.
 */
package cn.teltaren.android.qtapplib.scriptplayer.playback;

import cn.teltaren.android.qtapplib.scriptplayer.ScriptLog;
import cn.teltaren.android.qtapplib.scriptplayer.callback.ChatCallback;
import cn.teltaren.android.qtapplib.scriptplayer.callback.DoodleCallback;
import cn.teltaren.android.qtapplib.scriptplayer.callback.PlaybackListener;
import cn.teltaren.android.qtapplib.scriptplayer.playback.reader.TrackManager;
import cn.teltaren.android.qtapplib.scriptplayer.recorder.VersionFileManager;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

/**
 * 播放控制器类
 *
 */
public class PlaybackController {

	// 播放状态总时长缓存
	private int cachedVersion = -1;
	// 滴答器定时器
	private ScriptTicker ticker;
	// 语音播放类
	private ExoVoicePlayer voice;
	// 控制器的播放轨道
	private TrackManager track;
	// 课程Id
	private String courseId;
	// 播放音频的url
	private String url;
	// 播放状态
	private int state = -1; // { 0: Ready, 1: Playing, 2: Paused, 3: Finished, -1: Aborted }
	// 课程是否播放准备状态
	private boolean coursePrepared = false;
	// 语音播放准备状态
	private boolean voicePrepared = false;
	// 缓存状态
	private boolean buffering = false;

	private PlaybackListener listener;


	public PlaybackController(String courseId, String url) {
		ScriptLog.logInfo("Course Id=" + courseId);
		DebugUtils.printLogE("dbg", "ScriptPlayer Course Id="+ courseId);
		this.url = url;
		setup(courseId);
	}

	// 初始化相关参数
	private void setup(String courseId) {
		this.courseId = courseId;
		// The track threads are created and started before the ticker that reads them; the voice
		// comes last because its constructor already begins preparing and may call back into this
		// controller.
		track = new TrackManager(this);
		track.startThreads(); // 启动线程
		ticker = new ScriptTicker(this, track);
		voice = new ExoVoicePlayer(url, this);
		setState(0);
	}

	/**
	 * 播放
	 */
	public synchronized void play() {

		// Aborted or finished playback restarts from the beginning through seek(0), which also
		// rebuilds the voice after an abort.
		if ((-1 == state) || (3 == state)) { // 中断，完成
			seek(0);
		} else { // 准备、已暂停
			// 当且仅当课程准备就绪，音频准备就绪，没有处于缓冲状态时候
			if (coursePrepared && voicePrepared && !buffering) {
				ticker.proceed();// 脚本滴答
				voice.play();   // 音频播放
			}
			setState(1);    // 状态置位已播放
		}
	}

	/**
	 * 暂停
	 */
	public synchronized void pause() {
		if ((3 == state) || (-1 == state)) { // 完成，中断
			// nothing can be done
		} else {  // 播放、暂停、准备
			// Ticker and voice are paused only if they may be running; in the Paused state or
			// before both parts are prepared, only the state changes.
			if ((2 != state) && voicePrepared && coursePrepared) {
				ticker.pause();
				voice.pause();
			}
			setState(2);    // 状态置位暂停
		}
	}

	/**
	 * 跳转到指定位置
	 *
	 */
	public synchronized void seek(long position) {
		if (-1 == state) { //中断，重新生成audioPlayer，播放线程恢复运行
			// A new voice player prepares from scratch, so audio waits for markVoicePrepared while
			// the ticker already runs against a position of 0.
			voice = new ExoVoicePlayer(url, this);
			track.seekThreads(position); //将所有线程的position置为指定位置
			ticker.proceed();
		} else if (3 == state) { //完成，播放线程暂停，audioPlayer指定播放位置，播放线程恢复运行
			voice.seek(position);
			ticker.pause();
			track.seekThreads(position);
			ticker.proceed();
		} else { //未完成，播放线程暂停，audioPlayer指定播放位置，播放线程恢复运行
			voice.seek(position);
			if (coursePrepared && voicePrepared && !buffering) {
				voice.play();
			}
			// The ticker is paused around seekThreads so it delivers no entries while the track
			// positions move, then it resumes.
			ticker.pause();
			track.seekThreads(position);
			ticker.proceed();
		}
		setState(1); //所有状态都变为播放
	}

	public synchronized long getPosition() {
		// The ticker compares entry times against this value, so no entry is due in the Ready or
		// Aborted state or before both parts are prepared.
		if ((0 == state) || (-1 == state) || !voicePrepared || !coursePrepared) { // 准备、中断
			return 0;
		}
		return voice.getPosition();
	}

	/**
	 * 释放线程
	 */
	public void release() {
		track.stopThreads();
    ticker.halt();
		voice.release();
	}

	public int getState() {
		return state;
	}

	public int getDuration() {
		return (!voicePrepared ? 0 : voice.getDuration());
	}

	public String getCourseId() {
		return courseId;
	}

	public int getVersion() {
		// The version is read from storage once and cached; -1 marks it as not yet read, so a
		// stored negative version is read again on every call.
		if (cachedVersion < 0) {
			cachedVersion = VersionFileManager.readVersion(courseId);
		}
		return cachedVersion;
	}

	public void markCoursePrepared() {
		coursePrepared = true;
		if (voicePrepared) {
			listener.onReady();
		}
		if ((1 == state) && voicePrepared) {
			ticker.proceed();
			voice.play();
		}
	}
	
	/**
	 * return VoicePrepared state
	 * true then play the audio
	 * otherwise has not played 
	 * 
	 */
	public boolean isVoicePrepared() {
		return voicePrepared;
	}
	
	/**
	 * set the audio valid, and invalid can't play 
	 * @param prepared true valid can play
	 * 				   false invalid can't play
	 */
	public void setVoicePrepared(boolean prepared) {
		voicePrepared = prepared;
	}

	/**
	 * 标记声音准备就绪
	 */
	public void markVoicePrepared() {
		// Mirrors markCoursePrepared: whichever of the two marks arrives second notifies onReady
		// and, if play was requested, starts the ticker and audio.
		voicePrepared = true;
		if (coursePrepared) {
			listener.onReady();
		}
		if ((1 == state) && coursePrepared) {
			ticker.proceed();
			voice.play();
		}
	}

	public boolean isBuffering() {
		return buffering;
	}

	public void setBuffering(boolean v) {
		buffering = v;
	}

	public synchronized void beginBuffering() {
		buffering = true;
		ticker.pause();
		voice.pause();
		listener.onBufferingStart();
	}

	public synchronized void endBuffering() {
		buffering = false;
		// Playback resumes only if Playing is still the requested state; a pause made during
		// buffering keeps the audio stopped.
		if (1 == state) {
			ticker.proceed();
			voice.play();
		}
		listener.onBufferingEnd();
	}

	public void finish() {
		// An open buffering notice is closed before completion so listeners see matching start and
		// end events.
		if (buffering) {
			listener.onBufferingEnd();
			buffering = false;
		}
		ticker.pause();
		setState(3);
		listener.onComplete();
	}

	public void abort() {
		// Only the ticker is paused here; seek builds a replacement voice when playback restarts.
		ticker.pause();
		setState(-1);
		listener.onLoadFailed();
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setProgress(int p) {
		listener.onStateChanged(p);
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public void setChatCallback(ChatCallback callback) {
		track.setChatCallback(callback);
	}

	public void setDoodleCallback(DoodleCallback callback) {
		track.setDoodleCallback(callback);
	}
}
