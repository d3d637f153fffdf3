/*
 * Opens the teacher home page for teacher "100002" as a signed-in student, then checks its first
 * courses, the teacher's name and follow label, and the button that opens the full course list a
 * page at a time. The offline test clears the active network only for its own body and puts the
 * earlier network info back in finally, so a failed assertion cannot leave later tests offline.
 */
package cn.teltaren.qfd.setting.fragment.teacherhomepage;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teacher home page as its own activity: the first five courses, then all of them a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomePageActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    @Test
    public void homePageOpensAllCourses() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        QFDIntentUtil.startTeacherHomePageActivity(main, "100002");
        // Robolectric records a started activity without running it, so Start.launch builds the
        // activity from the recorded intent.
        Activity home = Start.launch(shadowOf(main).getNextStartedActivity());
        // Six asked for, five shown: the sixth only tells that there are more.
        waitFor(() -> ((ListView) home.findViewById(R.id.listview)).getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_all_couse).getVisibility());
        assertEquals("李华", text(home, R.id.tv_teacher_name));
        assertEquals("关注", text(home, R.id.tv_is_focus));

        click(home.findViewById(R.id.bt_all_couse));
        Activity all = Start.launch(shadowOf(home).getNextStartedActivity());
        // The pull-to-refresh list wraps an inner ListView whose adapter also counts header and
        // footer views, so those are taken off. With 27 courses and 20 a page, the first page
        // leaves 20 rows.
        ListView list = ((PullToRefreshListView) all.findViewById(R.id.refreshlv_couse)).getRefreshableView();
        // 20 a page; the teacher has 27 courses.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20);
        assertEquals("李华的课程", text(all, R.id.actionbar_title));
    }

    /** Opened offline, the page says there is no network. */
    @Test
    public void offlineShowsNoNetwork() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the page takes as offline; the previous value is kept to
        // restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            QFDIntentUtil.startTeacherHomePageActivity(main, "100002");
            Activity home = Start.launch(shadowOf(main).getNextStartedActivity());
            assertEquals(home.getString(R.string.data_empty_txt_no_network), text(home, R.id.data_empty_text));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }
}
