package cn.teltaren.qfd.teaching.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.fragment.SelectCourseFragmentTest;
import cn.teltaren.qfd.courselist.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;
import cn.teltaren.qfd.welcome.WelcomeActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom's host as the program opens it: student 13800000001's course 2003 is in class
 * now, and the class row of its detail on the my-courses tab starts TeachMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachMainActivityTest {

    /** The shown view of the id (both tabs' lists hold the same ids). */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void classRowOpensTheClassroom() throws Exception {
        new SelectCourseFragmentTest().freshDatabase();
        SettingTestSupport.handOverPenService();
        Application app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText("13800000001");
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText("student1");
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // the login's own start of MainActivity
        shadowOf(login).getNextStartedActivity();
        Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Activity main = Start.launch(shadowOf(welcome).getNextStartedActivity());
        click(main.findViewById(cn.teltaren.qfd.R.id.main_tab_my_course));
        View root = main.getWindow().getDecorView();
        // the detail of 2003 (its first lesson 200301) with its two steps, the class row second
        waitFor(() -> shown(root, R.id.course_status_list_view) != null
                && ((ListView) shown(root, R.id.course_status_list_view)).getChildCount() == 2);
        click(((ListView) shown(root, R.id.course_status_list_view)).getChildAt(1));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TeachMainActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<TeachMainActivity> host = Robolectric.buildActivity(TeachMainActivity.class, intent).setup();
        assertEquals("room-200301", host.get().getIntent().getStringExtra("classroomId"));
        // the classroom closes again, so nothing of it stays behind for later tests
        host.pause().stop().destroy();
    }
}
