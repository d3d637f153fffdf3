package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.datamanager.CourseDbHelper;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another version's home of a signed-in student (13800000001, 小学) against the stand-in.
 * MainActivity doesn't host it, so each test hosts it in a bare BaseActivity (BaseFragment needs one).
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    private BaseActivity host;
    private View root;

    @Before
    public void login() throws Exception {
        Activity activity = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) activity.findViewById(R.id.login_ed_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_ed_passworld)).setText("student1");
        click(activity.findViewById(R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // the login's own start of MainActivity
        shadowOf(activity).getNextStartedActivity();
    }

    private void open() {
        host = Robolectric.setupActivity(BaseActivity.class);
        HomePageFragment fragment = new HomePageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
    }

    private int count(int id) {
        AdapterView<?> view = root.findViewById(id);
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    /** Taps a cell once the double-tap guards let go (click moves the clock; the AdapterView ignores the click itself). */
    private static void tapItem(AdapterView<?> view, int position) {
        click(view);
        view.performItemClick(null, position, position);
    }

    /**
     * Robolectric's ViewAnimator shadow keeps its own displayed index, apart from the one
     * TextSwitcher.setText picks the view by: look the text up among the switcher's views.
     */
    private boolean noticeShows(String text) {
        ViewGroup notice = root.findViewById(R.id.txt_notice);
        for (int i = 0; i < notice.getChildCount(); i++) {
            if (text.contentEquals(((TextView) notice.getChildAt(i)).getText())) {
                return true;
            }
        }
        return false;
    }

    private Intent next() throws Exception {
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void showsEachSectionOfTheStandIn() throws Exception {
        open();
        waitFor(() -> count(R.id.course_grid_view) == 20 && count(R.id.course_playback_items) == 3
                && ((ViewGroup) root.findViewById(R.id.course_topic_items)).getChildCount() == 2
                && ((ViewGroup) root.findViewById(R.id.linearlayout)).getChildCount() == 2
                && noticeShows("寒假课程开始报名"));
        // three subjects of 小学 and the trailing "more" cell
        assertEquals(4, count(R.id.course_categorys));
        assertEquals(View.VISIBLE, root.findViewById(R.id.course_topic_title).getVisibility());
        // the notice rotates every 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(noticeShows("本周六晚系统维护"));
    }

    @Test
    public void tapsOpenTheirScreens() throws Exception {
        open();
        waitFor(() -> count(R.id.course_grid_view) == 20 && count(R.id.course_playback_items) == 3
                && ((ViewGroup) root.findViewById(R.id.linearlayout)).getChildCount() == 2
                && root.findViewById(R.id.linear_notice).getVisibility() == View.VISIBLE);

        // before the notice rotates (every 5 s) to the next one
        click(root.findViewById(R.id.txt_notice));
        assertTrue(next().getStringExtra("url").endsWith("/page/notice501"));

        ViewPager pager = root.findViewById(R.id.viewPager);
        View banner = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag())) {
                banner = pager.getChildAt(i);
            }
        }
        click(banner);
        Intent intent = next();
        assertEquals(BaseWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("/page/banner1"));

        AdapterView<?> subjects = root.findViewById(R.id.course_categorys);
        tapItem(subjects, 1);
        intent = next();
        assertEquals("cn.teltaren.qfd.course.activity.AllCourseActivityNew", intent.getAction());
        assertEquals(2L, intent.getLongExtra("SubjectID", 0));
        assertEquals("数学", intent.getStringExtra("subject_name"));

        AdapterView<?> topics = ((ViewGroup) root.findViewById(R.id.course_topic_items)).getChildAt(0).findViewById(R.id.horizontal_listview);
        tapItem(topics, 0);
        intent = next();
        assertEquals("cn.teltaren.qfd.course.activity.AllCourseActivity", intent.getAction());
        assertEquals(301, intent.getIntExtra("topic_id", 0));

        AdapterView<?> replays = root.findViewById(R.id.course_playback_items);
        tapItem(replays, 0);
        intent = next();
        assertEquals("cn.teltaren.android.qtapplib.player.PlayerActivity", intent.getComponent().getClassName());
        assertTrue(intent.getDataString().endsWith("/media/replay601.mp4"));

        AdapterView<?> courses = root.findViewById(R.id.course_grid_view);
        tapItem(courses, 0);
        assertEquals(((SketchBean) courses.getAdapter().getItem(0)).getSketchId(), next().getStringExtra("sketchId"));

        click(root.findViewById(R.id.total_course_bt));
        assertEquals("cn.teltaren.qfd.course.activity.SearchCourseActivity", next().getAction());
    }

    /** A pull-up at the end of the list asks for the next page; the short last page ends paging. */
    @Test
    public void pullUpAppendsTheNextPage() throws Exception {
        // the database outlives a test: start without stored courses
        new CourseDbHelper().deleteSketchList();
        open();
        waitFor(() -> count(R.id.course_grid_view) == 20);
        PullToRefreshScrollView pull = root.findViewById(R.id.home_page_scroll_view);
        assertFalse(pull.getNoMoreDataMode());
        ScrollView scroll = pull.getRefreshableView();
        // 29 hot courses: page 2 holds the last 9; scrolled to the end again until the grid is
        // laid out (a running load ignores the repeats)
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, Integer.MAX_VALUE / 2);
            return count(R.id.course_grid_view) == 29;
        });
        assertTrue(pull.getNoMoreDataMode());
    }

    /** Offline, the courses stored on the last visit are shown and none are asked for. */
    @Test
    public void offlineShowsTheStoredCourses() throws Exception {
        // the database outlives a test: start without stored courses
        new CourseDbHelper().deleteSketchList();
        open();
        waitFor(() -> count(R.id.course_grid_view) == 20);
        String first = ((SketchBean) ((AdapterView<?>) root.findViewById(R.id.course_grid_view)).getAdapter().getItem(0)).getSketchId();
        waitFor(() -> {
            List<SketchBean> stored = new CourseDbHelper().querySketchList();
            return stored != null && stored.size() == 20;
        });
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        open();
        waitFor(() -> count(R.id.course_grid_view) == 20);
        assertEquals(first, ((SketchBean) ((AdapterView<?>) root.findViewById(R.id.course_grid_view)).getAdapter().getItem(0)).getSketchId());
    }

    /** 100001's course 2003 is in class now: the bar's tap enters the classroom. */
    @Test
    public void lessonBarEntersTheClass() throws Exception {
        open();
        View bar = root.findViewById(R.id.rl_lessoning);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        click(bar);
        Intent intent = next();
        assertEquals("cn.teltaren.qfd.teaching.activity.TeachMainActivity", intent.getAction());
        assertEquals("room-200301", intent.getStringExtra("classroomId"));
        assertTrue(intent.hasExtra("courseBean"));
    }
}
