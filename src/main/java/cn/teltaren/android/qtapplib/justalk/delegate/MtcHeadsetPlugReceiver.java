/*
 * Watches headset plug broadcasts, stores the new state in plugged, switches the speakerphone to
 * match and passes the state to an optional listener. Call setAudioManager and setListener, then
 * register with a context. onReceive turns the speakerphone off when a headset is plugged in and
 * on when it is removed, but only if an AudioManager was supplied. unregister ignores any
 * exception, so calling it twice, or before register, fails silently.
 */
package cn.teltaren.android.qtapplib.justalk.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.lang.ref.WeakReference;

/**
 * 监听耳机插拔
 */
public class MtcHeadsetPlugReceiver extends BroadcastReceiver {

	/**
	 * Last state seen by onReceive; false until the first broadcast arrives.
	 */
	public boolean plugged;
	/**
	 * Held weakly, so the receiver never keeps the listener alive; once it is collected,
	 * getListener returns null and callbacks stop.
	 */
	private WeakReference<HeadsetStateListener> listenerRef;
	private AudioManager audioManager;

	public void setListener(HeadsetStateListener listener) {
		listenerRef = listener == null ? null : new WeakReference<HeadsetStateListener>(
				listener);
	}

	public HeadsetStateListener getListener() {
		return listenerRef == null ? null : listenerRef.get();
	}

	/**
	 * 注册监听
	 */
	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));
	}

	/**
	 * 注销监听
	 */
	public void unregister(Context context) {
		try{
		context.unregisterReceiver(this);
		}catch(Exception e){}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing state extra counts as unplugged; only the value 1 counts as plugged.
		plugged = intent.hasExtra("state")
				&& intent.getIntExtra("state", 0) == 1;
		updateSpeaker(plugged);
		DebugUtils.d("dbg", "mtcHeadsetStateChanged:"+plugged);
		HeadsetStateListener listener = getListener();
		if (listener != null) {
			listener.onStateChanged(plugged);
		}
	}

	// 插入耳机时关闭扬声器，拔出时打开
	private void updateSpeaker(boolean plugged) {
		if (audioManager!=null) {				
			if (plugged) {
				audioManager.setSpeakerphoneOn(false);
			} else {
				audioManager.setSpeakerphoneOn(true);
			}
		}
	}

	public interface HeadsetStateListener {
		public void onStateChanged(boolean plugged);
	}

	public void setAudioManager(AudioManager mAudioManager) {
		this.audioManager=mAudioManager;
	}

}
