package cn.teltaren.android.qtapplib.utils;

import android.os.SystemClock;

/**
 * 聊天发送防连发
 * <p>
 * One per chat screen. A send is "fast" when it comes within a second of the last send that got
 * through; fast sends are not recorded.
 */
public class ChatSendClickUtils {

    private static final long INTERVAL = 1000;

    private long lastSendTime;

    public synchronized boolean isFastSendClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastSendTime != 0 && now - lastSendTime < INTERVAL) {
            return true;
        }
        lastSendTime = now;
        return false;
    }
}
