/*
 * Covers the followed-teachers page reached from the student's settings menu. The first test opens
 * the list, opens a teacher's home page from its row and toggles follow twice, checking the button
 * text and the fan count each time. The second test first follows a second teacher through the
 * API. It then taps look-course on two rows in a row and expects the course list titled for the
 * second teacher. follow() makes that setup call and undoes it in a finally block, so the extra
 * follow is removed even when the test fails.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.TeacherFollowReq;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.teacherhomepage.TeacherCouseListFragment;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.page;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.text;
import static org.junit.Assert.assertEquals;

/** Followed teachers: the list, a teacher's home page, and unfollow / follow again there. */
@RunWith(RobolectricTestRunner.class)
public class SettingFocusTeaRightFragmentTest {

    /**
     * Fresh database before each test, so list rows come only from this login.
     */
    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    @Test
    public void studentOpensFollowedTeacherAndTogglesFollow() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_focus_tea));
        // The first row's name view appearing means the list has loaded.
        waitFor(() -> main.findViewById(R.id.txt_focus_tea_name) != null);
        // PullToRefreshListView wraps a ListView; item clicks and child lookups go to
        // getRefreshableView().
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.setting_lv_my_focus_teacher)).getRefreshableView();
        assertEquals("王芳", text(main, R.id.txt_focus_tea_name));
        assertEquals("81", text(main, R.id.txt_focus_tea_fans));
        // The row opens the teacher's home page (rows start after the pull header).
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The follow button is enabled once the page has loaded the follow state, so waiting on
        // isEnabled keeps its text from being read too early.
        waitFor(() -> main.findViewById(R.id.tv_is_focus) != null && main.findViewById(R.id.tv_is_focus).isEnabled());
        TextView focus = (TextView) main.findViewById(R.id.tv_is_focus);
        assertEquals("王芳", text(main, R.id.tv_teacher_name));
        assertEquals("取消关注", focus.getText().toString());
        assertEquals("81", text(main, R.id.tv_fans_count));
        // The teacher's courses: 2002, 2003, 2005 and the series 2006.
        waitFor(() -> ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount() == 4);
        // Fewer than six: no all-courses button, the "no more" line instead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_more_couse).getVisibility());
        // Four is fewer than six, so the all-courses button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bt_all_couse).getVisibility());

        // Unfollowing lowers the fan count by one, from 81 to 80; following again brings it back
        // to 81.
        click(focus);
        waitFor(() -> "关注".equals(focus.getText().toString()));
        assertEquals("80", text(main, R.id.tv_fans_count));
        click(focus);
        waitFor(() -> "取消关注".equals(focus.getText().toString()));
        assertEquals("81", text(main, R.id.tv_fans_count));
    }

    /** Look-course tapped on one followed teacher and at once on another: the course list opens on the second. */
    @Test
    public void lookCourseOfTwoTeachersInARow() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        // Follow value 1 adds teacher 100002 before the list loads, so the list has a second
        // teacher row.
        follow("100002", 1);
        try {
            openSettings(main, R.id.setting_account_info_realname_id);
            click(main.findViewById(R.id.ll_focus_tea));
            waitFor(() -> main.findViewById(R.id.setting_lv_my_focus_teacher) != null);
            ListView list = ((PullToRefreshListView) main.findViewById(R.id.setting_lv_my_focus_teacher)).getRefreshableView();
            // Child 2 is the second teacher row after the header. The test waits until that row is
            // laid out with its look-course button.
            waitFor(() -> list.getChildCount() > 2 && list.getChildAt(2).findViewById(R.id.linear_focus_teacher_look_course) != null);
            assertEquals("李华", ((TextView) list.getChildAt(2).findViewById(R.id.txt_focus_tea_name)).getText().toString());
            // Both taps are made before either page change is handled; the page that opens must
            // belong to the later tap.
            list.getChildAt(1).findViewById(R.id.linear_focus_teacher_look_course).performClick();
            list.getChildAt(2).findViewById(R.id.linear_focus_teacher_look_course).performClick();
            // page() finds the TeacherCouseListFragment once it is attached, and its action bar
            // title names the second teacher.
            waitFor(() -> page(main, TeacherCouseListFragment.class) != null);
            assertEquals("李华的课程", ((TextView) page(main, TeacherCouseListFragment.class).getView()
                    .findViewById(R.id.actionbar_title)).getText().toString());
        } finally {
            // Follow value 0 undoes the setup follow.
            follow("100002", 0);
        }
    }

    /**
     * Sends teacherFollow with the signed-in user's token and blocks on execute(); the response is
     * not checked.
     */
    private static void follow(String teacherId, int follow) throws Exception {
        TeacherFollowReq req = new TeacherFollowReq();
        req.setTeacherId(teacherId);
        req.setFollow(follow);
        BaseApiService.getService().getApiImp(ScheduleApi.class).teacherFollow(UserInfoHelper.getToken(),
                new BaseRequestT<TeacherFollowReq>(ProjectConfig.REQUEST_STYLE, req)).execute();
    }
}
