/*
 * Checks that PushMessageHandleService, once destroyed, no longer answers over the local broadcast
 * channel: a report request sent as REC_PUSH_MSG_STAT must bring back no SEND_PUSH_MSG_STAT
 * broadcast.
 */
package cn.teltaren.android.qtapplib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageHandleServiceTest {

    /** A destroyed service no longer answers the unread-count requests. */
    @Test
    public void destroyedServiceStopsAnswering() {
        // Creates and destroys the service before the request, so any receiver it registered
        // should already be gone.
        Robolectric.buildService(PushMessageHandleService.class).create().destroy();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        List<Intent> answers = new ArrayList<>();
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("SEND_PUSH_MSG_STAT"));
        broadcasts.sendBroadcast(new Intent("REC_PUSH_MSG_STAT").putExtra("cmd", PushMessageHandleService.CMD_REPORT));
        // LocalBroadcastManager delivers sendBroadcast through the main looper, so it is idled
        // here; without this the list would be empty even if the service still answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers.size());
    }
}
