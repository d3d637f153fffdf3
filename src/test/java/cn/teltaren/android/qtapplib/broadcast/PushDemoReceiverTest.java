/*
 * Delivers a push payload through the PushManager singleton to the app that MessageStart.main
 * started, then waits for three effects at once: a local REFRESH_MY_COURSE_LIST broadcast, a row
 * in the class-open table read through UmengMessageDbHelper, and a drawable on the my-courses tab.
 * The @Before hook empties the database first, so the counts start at zero. The broadcast counter
 * lives for the whole test, so the second push raises it from 1 to 2.
 */
package cn.teltaren.android.qtapplib.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.igexin.sdk.PushManager;

import java.util.List;

import cn.teltaren.android.qtapplib.bean.UmengMessageBean;
import cn.teltaren.android.qtapplib.datamanager.UmengMessageDbHelper;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.qfd.setting.fragment.MessageStart;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A pass-through message from the push service reaches the receiver MainActivity set up: a
 * class-open notice (messageType 1, subMessageType 1) is stored for the user, the my-courses
 * list is told to refresh and its tab marked; a class-over notice (subMessageType 2) drops it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {

    @Before
    public void fresh() throws Exception {
        // Without this, a class-open row left by an earlier test would make openClasses() return
        // two entries and the size() == 1 poll would never hold.
        MessageStart.freshDatabase();
    }

    private static List<UmengMessageBean> openClasses() {
        // A new helper on each call, so each poll inside waitFor reads the table afresh.
        return new UmengMessageDbHelper().queryClassOpenmessage();
    }

    @Test
    public void classOpenPushIsStoredAndRefreshesMyCourses() throws Exception {
        Activity main = MessageStart.main("13800000001", "student1");
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals but must still increment the count.
        int[] refreshes = {0};
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter(BroadCastUtil.REFRESH_MY_COURSE_LIST));

        // deliverPayload returning true only shows that the payload was taken; its effects arrive
        // later, hence the waitFor that follows.
        assertTrue(PushManager.getInstance().deliverPayload(main,
                "{\"messageType\":1,\"subMessageType\":1,\"jid\":\"200301\",\"message\":\"语文课开课了\"}"));
        // All three conditions go in one poll because they may land in any order.
        waitFor(() -> refreshes[0] == 1 && openClasses().size() == 1 && openClassShown(main));
        assertEquals("200301", openClasses().get(0).getJid());
        assertEquals("语文课开课了", openClasses().get(0).getMessage());

        // The notice carries the same jid as the stored row; it also sends a refresh, so the count
        // reaches 2 as the row disappears.
        PushManager.getInstance().deliverPayload(main, "{\"messageType\":1,\"subMessageType\":2,\"jid\":\"200301\"}");
        waitFor(() -> refreshes[0] == 2 && openClasses().isEmpty());
    }

    /** MainActivity's my-courses tab carries the open-class marker. */
    public static boolean openClassShown(Activity main) {
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // drawable; a non-null one counts as the marker being shown.
        return ((RadioButton) main.findViewById(cn.teltaren.qfd.R.id.main_tab_my_course)).getCompoundDrawables()[2] != null;
    }
}
