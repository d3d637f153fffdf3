/*
 * Passes a replay request on to an optional VideoReplayReporter. With the no-argument constructor
 * there is no reporter, so launchActivity does nothing.
 */
package cn.teltaren.android.qtapplib.model;

import cn.teltaren.android.qtapplib.impl.VideoReplayReporter;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;

public class ActivityLauncherModel {

    private VideoReplayReporter callback;

    public ActivityLauncherModel(VideoReplayReporter listener) {
        callback = listener;
    }

    public ActivityLauncherModel() {
    }

    /**
     * Starts nothing itself. It forwards every argument unchanged to reportVideoReplay, with null
     * as the extra last argument.
     */
    public void launchActivity(BaseActivity activity, int replayType, String videoId,
                               long startPos, long endPos, long lastSeekPos) {

        if (callback != null) {
            callback.reportVideoReplay(activity, replayType, videoId, startPos, endPos, lastSeekPos, null);
        }

    }
}
