/*
 * Runs the series-course introduction screen end to end under Robolectric. Before each test,
 * login() signs a student in through the login screen. Each test then opens the series screen,
 * either through QFDIntentUtil in open() or by tapping a series in the main screen's all-courses
 * tab. It waits for the backend's answers, taps views, and checks the pages, started activities,
 * dialogs and toasts that follow. list() and payment() reach through the ViewPager's page
 * fragments and the framework fragment manager to find the lists and the payment dialog. reset()
 * undoes enrolments and ShareSDK test accounts, so one test's enrolment does not change what the
 * next test sees.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import cn.teltaren.android.qtapplib.adapter.CourseSeriesContentsAdapter;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.SeriesCourseDirectoryBean;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.activity.CourseStudentCoursIntroduceSeriesActivity;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.fragment.teacherhomepage.TeacherHomePageActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A series course's introduction (CourseStudentCoursIntroduceSeriesActivity with
 * CourseCoursIntroduceSeriesFragment and its three tabs) for the signed-in student 13800000001.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCoursIntroduceSeriesFragmentTest {
    /**
     * Holds the intent the login screen starts on success. login() sets it afresh before each
     * test, and seriesTabOpensAndFreeSeriesEnrols launches the main screen from it.
     */
    private Intent main;

    @Before
    public void login() throws Exception {
        // Reseeds the database through another test class's setup, so every test here starts from
        // the same data before the login writes anything.
        new SelectCourseFragmentTest().freshDatabase();
        Activity activity = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) activity.findViewById(R.id.login_ed_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_ed_passworld)).setText("student1");
        click(activity.findViewById(R.id.login_btn_login));
        // Login finishes asynchronously, so waitFor polls the preferences. Only after that has the
        // login screen started the next activity, which is read on the following line.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        main = shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void reset() {
        // Enrolments made during a test, such as the free series enrolling, stay in BackendServer,
        // so they are cleared here.
        BackendServer.resetEnrolments();
        Platform.clearTestAccounts();
    }

    /**
     * Starts the screen the way the app does, from the application context, then launches the
     * intent Robolectric recorded. It returns only once the course name view has text, that is,
     * once the detail has loaded. courseType is passed through unchanged: 2 for the series here, 1
     * for the single course in fullAnswerShowsTheFullDialog.
     */
    private static Activity open(String sketchId, int courseType) throws Exception {
        QFDIntentUtil.startCourseIntroduceSeriesActivity(RuntimeEnvironment.getApplication(), sketchId, courseType);
        Activity series = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> ((TextView) series.findViewById(R.id.course_introduce_name)).length() > 0);
        return series;
    }

    private static ListView list(Activity series, int tab) {
        // Takes a page's fragment from the pager adapter by position: 1 is the catalogue and 2 the
        // teachers, as the tests use them. The fragment must already have built its view,
        // otherwise getView() returns null and this throws.
        CourseSeriesContentsAdapter pages = (CourseSeriesContentsAdapter) ((ViewPager) series.findViewById(R.id.courselist_series_contents)).getAdapter();
        return (ListView) pages.getItem(tab).getView().findViewById(R.id.course_introduce_series_listview_caontent);
    }

    /** Series 2006: four weekly lessons in the catalogue, its two teachers, the tabs switch pages. */
    @Test
    public void seriesShowsItsTabs() throws Exception {
        Activity series = open("2006", 2);
        // Both lists fill asynchronously. Waiting on both counts, 4 catalogue rows and 2 teachers,
        // keeps the assertions from reading a half-loaded adapter.
        waitFor(() -> list(series, 1).getCount() == 4 && list(series, 2).getCount() == 2);
        assertTrue(((SeriesCourseDirectoryBean) list(series, 1).getAdapter().getItem(0)).getTitle().startsWith("第1讲"));
        // Tapping the catalogue label must move the pager to page 1 and mark the label selected.
        click(series.findViewById(R.id.courselist_introduce_series_catalog_tv));
        assertEquals(1, ((ViewPager) series.findViewById(R.id.courselist_series_contents)).getCurrentItem());
        assertTrue(series.findViewById(R.id.courselist_introduce_series_catalog_tv).isSelected());
        // The student is not enrolled yet, so the button shows the to-pay status.
        assertEquals(series.getString(R.string.course_status_pay),
                ((TextView) series.findViewById(R.id.course_introduce_pay)).getText().toString());
    }

    /**
     * Looks the dialog up by its tag in the android.app fragment manager, not the support one. It
     * is null until the pay tap's request has been answered.
     */
    private static DialogFragment payment(Activity series) {
        return (DialogFragment) series.getFragmentManager().findFragmentByTag("PaymentDialogFragment");
    }

    /** The all-courses tab's series tab opens the tapped series; the free series 2007 enrols at once. */
    @Test
    public void seriesTabOpensAndFreeSeriesEnrols() throws Exception {
        // Starts from the main screen rather than open(), so the path from the course list into
        // the series screen is the one exercised.
        FragmentActivity host = (FragmentActivity) Start.launch(main);
        click(host.findViewById(cn.teltaren.qfd.R.id.main_tab_all_course));
        waitFor(() -> host.findViewById(R.id.class_serises) != null);
        click(host.findViewById(R.id.class_serises));
        // The series list is tab 2 of the all-courses pager. Waiting until it lists exactly 2007
        // ensures the row holding the grid has data to bind.
        waitFor(() -> AllCoursesMainFragmentTest.tab(host, 2) != null
                && Arrays.asList("2007").equals(AllCourseFragmentTest.listed(AllCoursesMainFragmentTest.tab(host, 2))));
        ListView rows = ((PullToRefreshListView) AllCoursesMainFragmentTest.tab(host, 2).findViewById(R.id.home_page_list_view)).getRefreshableView();
        // Each list row wraps a GridView of courses. The first row after the headers is bound
        // through the adapter to get its grid, whose cell 0 is then clicked.
        GridView cells = (GridView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.gridview);
        click(cells);
        shadowOf(cells).performItemClick(0);
        Activity series = Start.launch(shadowOf(host).getNextStartedActivity());
        assertEquals(CourseStudentCoursIntroduceSeriesActivity.class, series.getClass());
        TextView pay = series.findViewById(R.id.course_introduce_pay);
        // The pay button is enabled only after the detail loads, so an earlier tap would do
        // nothing.
        waitFor(() -> pay.isEnabled());
        click(pay);
        String paid = series.getString(R.string.course_status_paid);
        // For a free series, the dialog is still added and the button turns to the paid status;
        // the wait needs both.
        waitFor(() -> payment(series) != null && paid.contentEquals(pay.getText()));
        assertTrue(payment(series).getArguments().getBoolean("isFree"));
        assertEquals(2, payment(series).getArguments().getInt("courseType"));
    }

    /** Paid series 2006: the payment dialog gets the order the stand-in opened. */
    @Test
    public void paidSeriesOpensThePayment() throws Exception {
        Activity series = open("2006", 2);
        waitFor(() -> series.findViewById(R.id.course_introduce_pay).isEnabled());
        click(series.findViewById(R.id.course_introduce_pay));
        waitFor(() -> payment(series) != null);
        // The dialog's orderId must equal the one BackendServer created last, which shows the
        // dialog is built from the create-order answer.
        assertEquals(BackendServer.lastOrderId(), payment(series).getArguments().getString("orderId"));
        assertFalse(payment(series).getArguments().getBoolean("isFree"));
    }

    /** The introduce tab's picture opens the image viewer; a teacher row opens the teacher's page. */
    @Test
    public void pictureAndTeacherOpenTheirPages() throws Exception {
        Activity series = open("2006", 2);
        waitFor(() -> list(series, 2).getCount() == 2);
        ViewPager pages = series.findViewById(R.id.courselist_series_contents);
        AdapterView<?> images = ((CourseSeriesContentsAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.courselist_browsers);
        // The introduce page's picture list loads separately from the teacher list, so it is
        // waited on as well.
        waitFor(() -> images.getAdapter().getCount() > 0);
        click(images);
        // A null view with position 0 calls the grid's item listener directly for the first
        // picture.
        images.performItemClick(null, 0, 0);
        Activity viewer = Start.launch(shadowOf(series).getNextStartedActivity());
        assertEquals("小学数学思维系列课", ((TextView) viewer.findViewById(R.id.courses_name)).getText().toString());

        // The teacher tab is selected before its list is used. Row 1 is the second teacher, whose
        // id must reach TeacherHomePageActivity as the teacherId extra.
        click(series.findViewById(R.id.courselist_introduce_series_tea_tv));
        ListView teachers = list(series, 2);
        click(teachers);
        teachers.performItemClick(null, 1, 1);
        Activity teacher = Start.launch(shadowOf(series).getNextStartedActivity());
        assertEquals(TeacherHomePageActivity.class, teacher.getClass());
        assertEquals(((CourseTeacherInfoBean) teachers.getAdapter().getItem(1)).getTeaId(), teacher.getIntent().getStringExtra("teacherId"));
    }

    /** Share in the title bar: WeChat (set up in the ShareSDK stand-in) reports success. */
    @Test
    public void shareReportsTheResult() throws Exception {
        // Registers a Wechat test account with ShareSDK's Platform before the screen opens, so
        // sharing to it can complete and raise the completed toast.
        Platform.setTestAccount(Wechat.NAME, "wx-1", "student", "http://img/1.png", "union-1", true);
        Activity series = open("2006", 2);
        click(series.findViewById(R.id.rightView));
        // The share menu is a PopupWindow; the application's Robolectric shadow keeps the latest
        // one shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.btn_friend));
        String done = series.getString(R.string.ssdk_oks_share_completed);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The stand-in's "full" answer shows the full dialog (both branches tested 2, so it never
     * did). No series is full in the store: the screen is opened for the full course 2005, and the
     * tap stands for one that reaches the stand-in after the last place went.
     */
    @Test
    public void fullAnswerShowsTheFullDialog() throws Exception {
        // Course 2005 is opened with type 1, and the pay tap's request gets the full answer from
        // the backend.
        Activity series = open("2005", 1);
        click(series.findViewById(R.id.course_introduce_pay));
        // Waits until the latest dialog has a msg view, meaning the app's one-button dialog has
        // replaced any earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertEquals("直播教室已爆满，\n下次早点报名哦！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
    }
}
