/*
 * Starts MainActivity as a signed-in student, listens for the REFRESH_MY_COURSE_LIST local
 * broadcast, and launches a lesson video through ActivityLauncherModel with a VideoReplayReporter.
 * It then waits for exactly one refresh and reads back the watch time that BackendServer recorded.
 * The @After hook resets the classroom state in BackendServer.
 */
package cn.teltaren.android.qtapplib.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.android.qtapplib.impl.VideoReplayReporter;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherModelTest {

    @After
    public void forgetViews() {
        BackendServer.resetClassroom();
    }

    /** Leaving a lesson's video reports the watch time, and my course list is told to refresh. */
    @Test
    public void lessonVideoWatchIsReported() throws Exception {
        BaseActivity main = (BaseActivity) SettingTestSupport.mainAs("13800000001", "student1");
        // Callbacks add to this list while waitFor reads its size, hence the copy-on-write list.
        List<String> refreshes = new CopyOnWriteArrayList<String>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast's action is recorded, so a second refresh would show up as size
                // 2.
                refreshes.add(intent.getAction());
            }
        }, new IntentFilter(BroadCastUtil.REFRESH_MY_COURSE_LIST));
        // The lesson id "200301" and the value 90000 passed here are the key and the value read
        // back from BackendServer below.
        new ActivityLauncherModel(new VideoReplayReporter()).launchActivity(main, 2, "200301", 0, 90000, 90000);
        waitFor(() -> refreshes.size() == 1);
        // Keyed by the user id "100001" and the same lesson id, and boxed as a Long to match the
        // returned type.
        assertEquals(Long.valueOf(90000), BackendServer.lessonViewTime("100001", "200301"));
    }
}
