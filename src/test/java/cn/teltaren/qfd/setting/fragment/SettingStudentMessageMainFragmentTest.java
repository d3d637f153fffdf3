/*
 * Checks the student's message list in the settings tab: one row per sender with unread counts,
 * the unread badge count, opening a sender's thread, and opening a link from a message. openList
 * registers a local receiver for SEND_PUSH_MSG_STAT before the activity exists, so badge holds the
 * last size broadcast. It then starts the push service, opens the list and waits for two rows.
 * rows and thread read adapter items directly, and rows skips header and footer positions.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.impl.MessagePushManager;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.R;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.open;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.settingsTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message list of student 13800000001 against the stand-in: three system messages and two
 * from teacher 王芳, all unread on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingStudentMessageMainFragmentTest {

    @Before
    public void fresh() throws Exception {
        // Starts each test from a new database so read states from an earlier test do not carry
        // over.
        MessageStart.freshDatabase();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            PushMessageBean m = (PushMessageBean) list.getAdapter().getItem(i);
            // Each row becomes sender, unread count and message text joined by spaces, so a whole
            // list compares as one string.
            rows.add(m.getSenderName() + " " + m.getUnReadCount() + " " + m.getMessage());
        }
        return rows;
    }

    /** The unread count the service last told the menu's badge (SEND_PUSH_MSG_STAT). */
    private final int[] badge = {-1};

    /** The student's message list from the settings menu, loaded from the stand-in. */
    private Activity openList() throws Exception {
        // Registered before the activity starts so the first count the service sends is not
        // missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a size extra is recorded as 0.
                badge[0] = intent.getIntExtra("size", 0);
            }
        }, new IntentFilter("SEND_PUSH_MSG_STAT"));
        Activity main = MessageStart.main("13800000001", "student1");
        MessageStart.pushService(main);
        openSettings(main, R.id.setting_account_info_realname_id);
        open(main, main.findViewById(R.id.ll_message), SettingStudentMessageMainFragment.class);
        // Two rows means the five messages have been grouped under their two senders.
        waitFor(() -> rows(list(main)).size() == 2);
        return main;
    }

    private static ListView list(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.setting_msg_list)).getRefreshableView();
    }

    /** One row a sender: the given SQL's group by gives each sender's first stored message (SQLite takes the group's first row). */
    @Test
    public void listShowsSendersWithUnreadCountsAndOpensThread() throws Exception {
        Activity host = openList();
        ListView list = list(host);
        assertEquals("[王芳 2 作业已批改，订正见 http://www.example.com/hw/1 请查看。, 系统消息 3 欢迎加入，祝学习进步！]", rows(list).toString());
        // 5 is the total unread over both rows, 2 + 3.
        assertEquals(5, badge[0]);
        assertEquals(View.VISIBLE, host.findViewById(R.id.setting_left_msg_tip_icon).getVisibility());
        // Measuring and laying out creates the row views, so getChildAt can return the first row.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        int row = list.getHeaderViewsCount();
        // The list is laid out from position 0, so the child index of the first data row equals
        // the header count.
        View first = list.getChildAt(row);
        assertEquals("2", ((TextView) first.findViewById(R.id.msg_list_unreadCount)).getText().toString());

        // Tapping the row hides its unread badge and marks its two messages read, leaving 5 - 2 =
        // 3 unread in the push manager.
        shadowOf(list).performItemClick(row);
        assertEquals(View.GONE, first.findViewById(R.id.msg_list_unreadCount_layout).getVisibility());
        waitFor(() -> MessagePushManager.getInstance().getUnreadPushCount() == 3);
        // The right pane must switch to the detail fragment and its list must hold the sender's
        // two messages before they are read.
        waitFor(() -> settingsTab(host).getmBaseFragmentManager().currentFragment() instanceof SettingStudentMessageDetailFragment
                && thread(host).getAdapter().getCount() == 2);
        ListView thread = thread(host);
        assertEquals("明天上课请带好课本。", ((PushMessageBean) thread.getAdapter().getItem(0)).getMessage());
        assertEquals("作业已批改，订正见 http://www.example.com/hw/1 请查看。", ((PushMessageBean) thread.getAdapter().getItem(1)).getMessage());

        // a tap on a message opens its first link
        thread.getAdapter().getView(1, null, thread).findViewById(R.id.rl_msg_body).performClick();
        // The tap starts BaseWebViewActivity with the link found in the message text as its url
        // extra.
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/hw/1", web.getStringExtra("url"));
    }

    /** A tapped row keeps showing its own sender. */
    @Test
    public void tappedRowKeepsItsSender() throws Exception {
        Activity host = openList();
        ListView list = list(host);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        int row = list.getHeaderViewsCount();
        View first = list.getChildAt(row);
        shadowOf(list).performItemClick(row);
        // The row view the test held before the tap must still show the same sender name
        // afterwards.
        assertEquals("王芳", ((TextView) first.findViewById(R.id.msg_list_sender_name)).getText().toString());
    }

    private static ListView thread(Activity host) {
        View v = settingsTab(host).getmBaseFragmentManager().currentFragment().getView();
        // Null until the current page has a view.
        return v == null ? null : (ListView) v.findViewById(R.id.listview);
    }
}
