package cn.teltaren.android.qtapplib.agora.utils;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;

/**
 * Keys handed out by the server for the media channel. They are valid for one course only.
 */
public class TokenUtils {

    /**
     * Drops the cached media channel key, so no later join can reuse the key of an earlier
     * course. The next login fetches a fresh one before joining.
     */
    public static void destoryChannelKey() {
        MediaController.channelKey = null;
    }
}
