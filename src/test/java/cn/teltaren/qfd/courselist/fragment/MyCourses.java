package cn.teltaren.qfd.courselist.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.fragment.SelectCourseFragmentTest;
import cn.teltaren.qfd.courselist.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.welcome.WelcomeActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the comment screens as the program joins them: the user signs in, the app starts
 * again at WelcomeActivity, MainActivity's my-courses tab lists the finished courses, and the
 * first (2008, lesson 200801) opens in the course detail.
 */
public final class MyCourses {

    public static FragmentActivity open(String phone, String password) throws Exception {
        login(phone, password);
        return open();
    }

    static void login(String phone, String password) throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText(phone);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText(password);
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
    }

    /** The signed-in user's course detail of 2008. */
    static FragmentActivity open() throws Exception {
        // no course list cached by an earlier test
        new SelectCourseFragmentTest().freshDatabase();
        Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        FragmentActivity main = (FragmentActivity) Start.launch(shadowOf(welcome).getNextStartedActivity());
        click(main.findViewById(cn.teltaren.qfd.R.id.main_tab_my_course));
        // the waiting list's first course has opened: both lists share one detail fragment, and
        // BaseFragmentManager checks isAdded before an add that is still pending
        waitFor(() -> main.findViewById(R.id.courses_tag2_text) != null && steps(main) != null);
        click(main.findViewById(R.id.courses_tag2_text));
        // the finished course's steps, with its comment row (a student) or comment button (its
        // teacher), not those of the waiting list's course
        waitFor(() -> steps(main) != null && (commentRow(steps(main)) >= 0
                || main.findViewById(R.id.course_comment_bt) != null && main.findViewById(R.id.course_comment_bt).isShown()));
        return main;
    }

    /** Taps the course detail's comment row (step 40). */
    static void tapCommentRow(FragmentActivity main) {
        ListView steps = steps(main);
        click(steps.getAdapter().getView(commentRow(steps), null, steps));
    }

    /** Taps the course detail's replay row (step 30). */
    public static void tapReplayRow(FragmentActivity main) {
        ListView steps = steps(main);
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            if (((CourseStatusBean) steps.getAdapter().getItem(i)).getStepNum() == 30) {
                click(steps.getAdapter().getView(i, null, steps));
            }
        }
    }

    /** The status of the comment row of the course detail on screen, or -1. */
    static int commentStatus(FragmentActivity main) {
        ListView steps = steps(main);
        return steps == null || commentRow(steps) < 0 ? -1
                : ((CourseStatusBean) steps.getAdapter().getItem(commentRow(steps))).getStepStatus();
    }

    private static int commentRow(ListView steps) {
        ListAdapter adapter = steps.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CourseStatusBean) adapter.getItem(i)).getStepNum() == 40) {
                return i;
            }
        }
        return -1;
    }

    private static ListView steps(FragmentActivity main) {
        CoursesListDetailFragment detail = shown(main.getSupportFragmentManager(), CoursesListDetailFragment.class);
        return detail == null ? null : (ListView) detail.getView().findViewById(R.id.course_status_list_view);
    }

    /** The fragment of that class on screen (added, not hidden, with its view), or null. */
    static <T extends Fragment> T shown(FragmentManager manager, Class<T> cls) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment f : manager.getFragments()) {
            if (f == null || !f.isAdded() || f.isHidden() || f.getView() == null) {
                continue;
            }
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T inner = shown(f.getChildFragmentManager(), cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
