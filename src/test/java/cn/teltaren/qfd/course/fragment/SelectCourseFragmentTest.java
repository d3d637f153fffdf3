/*
 * Drives the home tab through Robolectric after a real login: mainAsStudent fills the login
 * screen, waits until AppPreferences reports the login complete, and launches the intent the login
 * screen started through Start.launch. The helpers read the screen back as comma-joined strings.
 * tabs gives the subject tab labels and courses gives the sketch ids of a course grid, so waits
 * and assertions compare plain text. pickGrade opens the section button's popup and clicks a grade
 * by name. freshDatabase drops the static database helper before each test, and courseTimes
 * restores BackendServer's course times after each one.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.android.qtapplib.player.PlayerActivity;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.activity.ChooseSubjectActivity;
import cn.teltaren.qfd.course.activity.CourseListTopicDetailActivity;
import cn.teltaren.qfd.course.activity.NewCourseDetailActivity;
import cn.teltaren.qfd.course.activity.TopicCourseListActivity;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab as a student sees it: subject tabs of the selected section (it starts on 初中 or
 * 高中, so student 13800000001 of 小学 starts on 高中) and each tab's feed from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCourseFragmentTest {

    /**
     * The app's database helper is a static that outlives a test's app: drop it, so each test's
     * app opens its own new database as a fresh install would.
     */
    @Before
    public void freshDatabase() throws Exception {
        // The field is private, so it is reached by reflection; it is static, which is why get and
        // set are passed null as the instance.
        Field helper = DatabaseHelper.class.getDeclaredField("dataHelper");
        helper.setAccessible(true);
        // Only a helper left over from an earlier test in the same JVM is released; the first test
        // finds null here and does nothing.
        if (helper.get(null) != null) {
            // The ORMLite manager's hold on the old helper is released before the reference is
            // cleared, so the next getHelper call builds a new one.
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
    }

    /**
     * Undoes BackendServer.shiftCourse, which lessonBarWithSeveralLessonsOpensMyCourses uses to
     * put course 2013 in class; without this the next test would start with two lessons in class.
     */
    @After
    public void courseTimes() {
        BackendServer.resetCourseTimes();
    }

    /**
     * Logs in through the real login screen rather than by setting preferences, so the main
     * activity sees whatever the login flow stored.
     */
    private static Activity mainAsStudent() throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText("13800000001");
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText("student1");
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        // The login finishes later than the click, so this waits for the flag; only then does the
        // login screen's started intent lead to the main activity.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        return Start.launch(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Takes the first child of the tab indicator as the row of tabs and joins each tab's label
     * with commas and no spaces, for example the recommend label followed by ",数学,化学".
     */
    private static String tabs(Activity main) {
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.phone_moretab_indicator)).getChildAt(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) row.getChildAt(i)).getText());
        }
        return names.toString();
    }

    /**
     * Searches the whole window, so with several tabs inflated it reads whichever course grid
     * findViewById reaches first; subjectTabListsItsCourses passes a single pager child instead to
     * read one tab.
     */
    private static String courses(Activity main) {
        return courses(main.getWindow().getDecorView());
    }

    /** The feed's courses under that view (the first feed found). */
    private static String courses(View root) {
        GridView grid = (GridView) root.findViewById(R.id.course_grid_view);
        StringBuilder ids = new StringBuilder();
        // grid != null is checked on every pass, so before the feed is inflated this returns an
        // empty string instead of throwing, and waitFor can poll it.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            ids.append(i == 0 ? "" : ",").append(((SketchBean) grid.getAdapter().getItem(i)).getSketchId());
        }
        return ids.toString();
    }

    @Test
    public void studentSeesSubjectTabsAndFeed() throws Exception {
        Activity main = mainAsStudent();
        String recommend = main.getString(R.string.home_page_course_recommend);
        // Both conditions are polled together, so the wait ends only once the single recommend tab
        // and its feed of the one course 2009 are both in place.
        waitFor(() -> recommend.equals(tabs(main)) && "2009".equals(courses(main)));
        assertEquals("高中", ((TextView) main.findViewById(R.id.course_section_slect_bt)).getText().toString());
        // The banner and the notice bar appear when their own loads finish, independently of the
        // feed, so each one is waited for separately.
        waitFor(() -> main.findViewById(R.id.adlist_flasview).getVisibility() == View.VISIBLE);
        waitFor(() -> main.findViewById(R.id.linear_notice).getVisibility() == View.VISIBLE);
        // getCurrentView is the TextSwitcher child that is showing now, so this reads the first
        // notice displayed.
        assertEquals("寒假课程开始报名", ((TextView) ((TextSwitcher) main.findViewById(R.id.txt_notice)).getCurrentView()).getText().toString());
    }

    /** The student's lesson in class now shows in the bar; a tap enters its classroom. */
    @Test
    public void lessonBarEntersClassroom() throws Exception {
        Activity main = mainAsStudent();
        View bar = main.findViewById(R.id.rl_lessoning);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        click(bar);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below is the one that consumes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent classroom = shadowOf(main).getNextStartedActivity();
        // The classroom is started by action string rather than by class; its id is "room-"
        // followed by the lesson's course id 200301.
        assertEquals("cn.teltaren.qfd.teaching.activity.TeachMainActivity", classroom.getAction());
        assertEquals("room-200301", classroom.getStringExtra("classroomId"));
    }

    /** With two lessons in class now (2013 moved in beside 2003), a tap on the bar opens the my-courses tab instead. */
    @Test
    public void lessonBarWithSeveralLessonsOpensMyCourses() throws Exception {
        // Moves course 2013 by -0.1 in BackendServer's schedule so that, as this test's
        // description says, it is in class beside 2003; courseTimes restores it afterwards.
        BackendServer.shiftCourse("2013", -0.1);
        Activity main = mainAsStudent();
        View bar = main.findViewById(R.id.rl_lessoning);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        click(bar);
        RadioGroup tabs = (RadioGroup) main.findViewById(cn.teltaren.qfd.R.id.main_tab_group);
        waitFor(() -> tabs.getCheckedRadioButtonId() == cn.teltaren.qfd.R.id.main_tab_my_course);
        // The bar switches the main tab instead of starting a screen, so no intent may be queued.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void chosenSubjectsBecomeTabs() throws Exception {
        Activity main = mainAsStudent();
        String recommend = main.getString(R.string.home_page_course_recommend);
        waitFor(() -> recommend.equals(tabs(main)));
        click(main.findViewById(R.id.course_subject_set_bt));
        // The intent is kept so that receiveResult below can match the result to this request.
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The chooser is built from that same intent, so it gets whatever extras the fragment
        // passed.
        Activity choose = Robolectric.buildActivity(ChooseSubjectActivity.class, pick).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.choose_subject_list);
        // Five subjects are offered. Items 1 and 4 turn out to be 数学 and 化学, and the expected tabs
        // show that they are appended after the recommend tab in list order.
        assertEquals(5, list.getCount());
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(4);
        click(choose.findViewById(R.id.choose_subject_sure_bt));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Robolectric does not pass the chooser's result back to the caller by itself, so it is
        // delivered by hand with the chooser's own result intent.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        waitFor(() -> (recommend + ",数学,化学").equals(tabs(main)));
    }

    /** A subject's tab has its own feed: that subject's courses of the grade. */
    @Test
    public void subjectTabListsItsCourses() throws Exception {
        Activity main = mainAsStudent();
        waitFor(() -> "2009".equals(courses(main)));
        // After 三年级 is picked, the recommend feed holds a full first page of 20 courses.
        pickGrade(main, "三年级");
        waitFor(() -> courses(main).split(",").length == 20);
        click(main.findViewById(R.id.course_subject_set_bt));
        Intent pick = shadowOf(main).getNextStartedActivity();
        Activity choose = Robolectric.buildActivity(ChooseSubjectActivity.class, pick).setup().get();
        // Item 2 of the chooser is 英语, as the tab label checked below shows.
        shadowOf((ListView) choose.findViewById(R.id.choose_subject_list)).performItemClick(2);
        click(choose.findViewById(R.id.choose_subject_sure_bt));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        String recommend = main.getString(R.string.home_page_course_recommend);
        waitFor(() -> (recommend + ",英语").equals(tabs(main)));
        ViewPager pager = (ViewPager) main.findViewById(R.id.phone_moretab_viewPager);
        // Selecting page 1 makes the pager create the second tab's view. courses is then read from
        // that child alone, because a window-wide lookup would find the first tab's grid.
        pager.setCurrentItem(1);
        waitFor(() -> pager.getChildCount() == 2 && "2002".equals(courses(pager.getChildAt(1))));
    }

    /** A grade of another section switches the tabs to that section and reloads the feed for it. */
    @Test
    public void gradeOfOtherSectionSwitchesSection() throws Exception {
        Activity main = mainAsStudent();
        waitFor(() -> "2009".equals(courses(main)));
        pickGrade(main, "初一");
        // 初一 lies outside the starting 高中 section, so both stored ids change, to section 2 and
        // grade 7.
        assertEquals(2L, AccountPreferences.getInstance().getSlectSectionId());
        assertEquals(7L, AccountPreferences.getInstance().getSlectGradeId());
        waitFor(() -> "2008".equals(courses(main)));
        assertEquals("初一", ((TextView) main.findViewById(R.id.course_section_slect_bt)).getText().toString());
        // The replay grid course_playback_items is loaded separately from the course feed, and for
        // this section it ends up with one item.
        waitFor(() -> ((GridView) main.findViewById(R.id.course_playback_items)).getAdapter().getCount() == 1);
    }

    /**
     * Clicks the section button, takes the newest popup window Robolectric recorded for the
     * application, and clicks the row whose GradeBean name matches. With no matching row it
     * returns without clicking, so the caller's next wait simply times out.
     */
    private static void pickGrade(Activity main, String name) {
        click(main.findViewById(R.id.course_section_slect_bt));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView grades = (ListView) popup.getContentView().findViewById(R.id.grade_select_listView);
        for (int i = 0; i < grades.getCount(); i++) {
            if (name.equals(((GradeBean) grades.getAdapter().getItem(i)).getName())) {
                shadowOf(grades).performItemClick(i);
                return;
            }
        }
    }

    /** Offline, a refresh leaves the feed's no-network state; tapping it once online reloads. */
    @Test
    public void offlineRefreshOffersReload() throws Exception {
        Activity main = mainAsStudent();
        waitFor(() -> "2009".equals(courses(main)));
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is what the app sees as being offline; picking a grade next starts
        // a reload that runs into it.
        shadowOf(network).setActiveNetworkInfo(null);
        pickGrade(main, "高一");
        // The empty pane is looked up through the course grid's parent, so it is the feed's own
        // pane and not another view with the same id.
        View empty = ((View) main.findViewById(R.id.course_grid_view).getParent()).findViewById(R.id.data_empty_layout);
        TextView emptyText = (TextView) empty.findViewById(R.id.data_empty_text);
        waitFor(() -> main.getString(R.string.data_empty_txt_no_network).equals(emptyText.getText().toString()));
        shadowOf(network).setActiveNetworkInfo(online);
        // Tapping the pane retries the load. Once the network is back, the text turns to the
        // ordinary empty hint and the feed shows 2009 again.
        click(empty);
        waitFor(() -> main.getString(R.string.course_empty_hint).equals(emptyText.getText().toString()));
        waitFor(() -> "2009".equals(courses(main)));
    }

    /** The feed comes 20 a page: reaching its end asks for the next page, which is added. */
    @Test
    public void feedEndLoadsNextPage() throws Exception {
        Activity main = mainAsStudent();
        waitFor(() -> "2009".equals(courses(main)));
        pickGrade(main, "三年级");
        waitFor(() -> courses(main).split(",").length == 20);
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.subject_course_scroll_view);
        // Scrolling the inner view by the full height of its content reaches the bottom, which
        // requests the next page; 24 courses means the second page added 4 to the first 20.
        scroll.getRefreshableView().scrollTo(0, scroll.getRefreshableView().getChildAt(0).getHeight());
        waitFor(() -> courses(main).split(",").length == 24);
    }

    /**
     * The feed's taps open their screens: "more" (past three topics) the section's topic list, a
     * topic its detail, a course its introduction, a banner its page, a replay the player.
     */
    @Test
    public void feedTapsOpenTheirScreens() throws Exception {
        Activity main = mainAsStudent();
        // Waits until every part tapped below has loaded: the feed, the banner, exactly three
        // topics and the replay grid's adapter.
        waitFor(() -> "2009".equals(courses(main)) && main.findViewById(R.id.adlist_flasview).getVisibility() == View.VISIBLE
                && ((GridView) main.findViewById(R.id.topic_course_grid_view)).getAdapter().getCount() == 3
                && ((GridView) main.findViewById(R.id.course_playback_items)).getAdapter() != null);

        // Each tap below consumes its started intent before the next tap, so
        // getNextStartedActivity always returns the intent of the tap just made. The topic list
        // shows 4 topics, against the three shown on the tab.
        click(main.findViewById(R.id.topic_more_tv));
        Activity list = Start.launch(shadowOf(main).getNextStartedActivity());
        assertEquals(TopicCourseListActivity.class, list.getClass());
        GridView listed = (GridView) list.findViewById(R.id.pad_course_topic_gridview);
        waitFor(() -> listed.getAdapter().getCount() == 4);

        GridView topics = (GridView) main.findViewById(R.id.topic_course_grid_view);
        click(topics);
        shadowOf(topics).performItemClick(1);
        Activity detail = Start.launch(shadowOf(main).getNextStartedActivity());
        assertEquals(CourseListTopicDetailActivity.class, detail.getClass());
        TextView title = (TextView) detail.findViewById(R.id.actionbar_title);
        waitFor(() -> "高中化学计算专题".equals(title.getText().toString()));

        GridView grid = (GridView) main.findViewById(R.id.course_grid_view);
        click(grid);
        shadowOf(grid).performItemClick(0);
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(NewCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("2009", course.getStringExtra("sketchId"));

        ViewGroup pager = (ViewGroup) main.findViewById(R.id.adlist_flasview).findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Banner pages carry their position as the view tag, and only the page tagged 0 is
            // clicked; the started intent's url must end in that banner's page path.
            if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag())) {
                click(pager.getChildAt(i));
            }
        }
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("/page/banner1"));

        // The first replay opens PlayerActivity with the replay's media path as its data.
        shadowOf((GridView) main.findViewById(R.id.course_playback_items)).performItemClick(0);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getDataString().endsWith("/media/replay605.mp4"));
    }
}
