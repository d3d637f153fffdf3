/*
 * Checks which settings-menu rows each role sees, and the two dot badges on the student's menu.
 * The student test inserts one download record before opening settings, so the download dot has an
 * unwatched file to show. It then posts the SEND_PUSH_MSG_STAT local broadcast with a count of 2
 * to light the message dot. Finally it opens the downloads and checks that the dot stays off once
 * the database reports no unwatched files. The teacher test expects the opposite set of rows to be
 * visible.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.datamanager.DownloadFileDbHelper;
import cn.teltaren.qfd.setting.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu by role, with its unread-message and unwatched-download dots. */
@RunWith(RobolectricTestRunner.class)
public class SettingLeftFragmentTest {

    /**
     * Fresh database, so the only download record is the one the student test inserts.
     */
    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    @Test
    public void studentMenuWithBadges() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        DownloadFileInfoBean file = new DownloadFileInfoBean();
        file.setFile_url("http://files.example/a.zip");
        // Inserted before settings open, so the first unwatched count the menu reads includes this
        // file.
        new DownloadFileDbHelper().insertDataNoRole(DownloadFileInfoBean.class, file);
        openSettings(main, R.id.setting_account_info_realname_id);
        assertEquals("张小明", text(main, R.id.setting_account_info_realname_id));
        for (int id : new int[]{R.id.ll_my_balance, R.id.ll_my_order, R.id.ll_message, R.id.ll_focus_tea, R.id.rl_download_file}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.ll_course_manager).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_upload_manager).getVisibility());
        View downloadDot = main.findViewById(R.id.setting_download_msg_tip_icon);
        // The dot is set after the count is read, so the test waits for it instead of asserting at
        // once.
        waitFor(() -> downloadDot.getVisibility() == View.VISIBLE);
        // The push service answers the menu's command with the unread count.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("SEND_PUSH_MSG_STAT").putExtra("size", 2));
        waitFor(() -> main.findViewById(R.id.setting_left_msg_tip_icon).getVisibility() == View.VISIBLE);
        // Opening the downloads marks them watched; the dot stays off on the next count.
        click(main.findViewById(R.id.rl_download_file));
        // Marking the files watched is checked through the database count, not the view, because
        // the view changes only on the next count.
        waitFor(() -> new DownloadFileDbHelper().queryUnWatchedFileCount() == 0);
        Thread.sleep(200);
        // The short sleep, then idling the main looper, lets the menu's next count reach the view
        // before the dot is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, downloadDot.getVisibility());
    }

    @Test
    public void teacherMenuAndProfile() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        assertEquals("李华", text(main, R.id.setting_account_info_realname_id));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_course_manager).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_upload_manager).getVisibility());
        // All five student rows must be gone for the teacher, while the two manager rows above
        // show.
        for (int id : new int[]{R.id.ll_my_balance, R.id.ll_my_order, R.id.ll_message, R.id.ll_focus_tea, R.id.rl_download_file}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }
}
