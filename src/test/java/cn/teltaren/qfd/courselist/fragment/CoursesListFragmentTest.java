/*
 * Tests the my-courses tab of MainActivity and reads the screen back by walking the view tree. The
 * waiting and finished tabs inflate lists with the same ids, so shown returns the first matching
 * view that is actually visible, and courses, steps and detailTitle build on it. Some setup goes
 * straight to the APIs with the login token: enrol places a free order, and the replay test
 * uploads a video. freshDatabase drops the static database helper before each test. reset then
 * undoes enrolments, the video info for 200801 and any shifted course times.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.broadcast.PushDemoReceiverTest;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.UpDownLoadApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.BuildOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.upDownload.UploadVideoInfoReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.BuildOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.UpDownLoadRetrofit;
import cn.teltaren.android.qtapplib.player.PlayerActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.courselist.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.welcome.WelcomeActivity;
import cn.thinkjoy.common.protocol.ResponseT;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import static cn.teltaren.android.qtapplib.ui.activity.PublicNoticePopActivityTest.login;
import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The my-courses tab of MainActivity, reached from the start (WelcomeActivity once logged in),
 * against the stand-in. Student 13800000001 has 2003 (in class now) and 2013 (in 18 h) waiting
 * and 2008 finished.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesListFragmentTest {

    /** A fresh install's database for each test (the app's helper is a static). */
    @Before
    public void freshDatabase() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("dataHelper");
        helper.setAccessible(true);
        // Only a helper left by an earlier test is released and cleared; on the first test the
        // field is null and this is skipped.
        if (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
    }

    @After
    public void reset() {
        BackendServer.resetEnrolments();
        // forgetVideoInfos undoes the video record that replayRowPlaysTheUploadedVideo posts for
        // 200801; resetCourseTimes undoes the shift of 2003 in lessonInClassMarksTheTab.
        BackendServer.forgetVideoInfos("200801");
        BackendServer.resetCourseTimes();
    }

    /** The app started as the launcher starts it, on the my-courses tab. */
    private static Activity myCourses() throws Exception {
        Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // WelcomeActivity starts the next screen itself; Start.launch runs that intent, and the
        // assert checks that a logged-in start reaches MainActivity rather than the login screen.
        Activity main = Start.launch(shadowOf(welcome).getNextStartedActivity());
        assertEquals(MainActivity.class, main.getClass());
        // Loading starts once the tab is switched, so callers wait for the content rather than
        // reading it at once.
        click(main.findViewById(cn.teltaren.qfd.R.id.main_tab_my_course));
        return main;
    }

    /** The shown view of the id (both tabs' lists hold the same ids). */
    private static View shown(View root, int id) {
        // isShown is true only when the view and all its ancestors are visible, so the hidden
        // tab's copy of the same id is skipped.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        // Depth-first in child order, and the first shown match wins. null means nothing with the
        // id is visible yet, which callers treat as not loaded.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shown(Activity main, int id) {
        return shown(main.getWindow().getDecorView(), id);
    }

    private static ListView list(Activity main) {
        // Returns null while no course list is shown, so courses can be polled before the tab has
        // loaded.
        PullToRefreshListView pull = (PullToRefreshListView) shown(main, R.id.courses_listview);
        return pull == null ? null : pull.getRefreshableView();
    }

    private static List<String> courses(Activity main) {
        List<String> ids = new ArrayList<String>();
        ListView list = list(main);
        // The index starts after the header views because, with headers present, the ListView's
        // adapter puts them at the first positions. Every later item is an OTMScheduleDto, and a
        // missing list or adapter gives an empty list.
        for (int i = list == null ? 0 : list.getHeaderViewsCount(); list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((OTMScheduleDto) list.getAdapter().getItem(i)).getCourseId());
        }
        return ids;
    }

    private static List<Integer> steps(Activity main) {
        List<Integer> steps = new ArrayList<Integer>();
        ListView list = (ListView) shown(main, R.id.course_status_list_view);
        // Step numbers of the selected course's status list, for example 10 and 20 for a waiting
        // course; 30 is the step the replay test waits for after the upload.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            steps.add(((CourseStatusBean) list.getAdapter().getItem(i)).getStepNum());
        }
        return steps;
    }

    private static String detailTitle(Activity main) {
        TextView title = (TextView) shown(main, R.id.course_title);
        return title == null ? null : title.getText().toString();
    }

    private static void select(Activity main, int index) {
        ListView list = list(main);
        // The list is clicked first; performItemClick then gets the row view, the position shifted
        // past the headers, and the plain index as id. getChildAt counts laid-out rows only, so
        // index must be a row on screen.
        click(list);
        list.performItemClick(list.getChildAt(index), index + list.getHeaderViewsCount(), index);
    }

    /** Waiting list: the student's lessons from the stand-in, the first selected in the detail. */
    @Test
    public void waitingListShowsTheStudentsCourses() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        // The waiting list shows 200301 before 201301 and selects the first row on load, so the
        // detail shows 2003's title without a tap.
        waitFor(() -> Arrays.asList("200301", "201301").equals(courses(main)));
        waitFor(() -> Arrays.asList(10, 20).equals(steps(main)));
        assertEquals("三年级语文：古诗朗读", detailTitle(main));

        select(main, 1);
        waitFor(() -> "三年级数学练习课3".equals(detailTitle(main)) && Arrays.asList(10, 20).equals(steps(main)));
        // 201301 has not started yet, so its detail offers the quit button.
        assertEquals(View.VISIBLE, shown(main, R.id.course_quit_bt).getVisibility());
    }

    /** 2003 in class marks the main screen's my-courses tab; reloaded with no lesson in class, the list clears the mark. */
    @Test
    public void lessonInClassMarksTheTab() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        waitFor(() -> PushDemoReceiverTest.openClassShown(main));
        // Shifting 2003 by 5 in BackendServer's schedule means the next load finds no lesson in
        // class. The change reaches the screen only when the broadcast below triggers that load.
        BackendServer.shiftCourse("2003", 5);
        BroadCastUtil.sendRereshMyCourseListBroadCast();
        waitFor(() -> !PushDemoReceiverTest.openClassShown(main));
    }

    /** Offline, the list stored on the last visit is shown (the cache goes first, then the network). */
    @Test
    public void offlineShowsTheStoredList() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        waitFor(() -> courses(main).size() == 2);
        // Waits until CourseDbHelper holds both courses, so the stored list is complete before the
        // network is taken away.
        waitFor(() -> new cn.teltaren.android.qtapplib.datamanager.CourseDbHelper().queryCourseList(101).size() == 2);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // A new MainActivity starts with a null active network, so its list can only come from the
        // database.
        Activity again = myCourses();
        waitFor(() -> Arrays.asList("200301", "201301").equals(courses(again)));
    }

    /** The finished tab lists 2008; the subject and type filters reload it, to the empty pane when nothing matches. */
    @Test
    public void finishedTabAndItsFilters() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        waitFor(() -> courses(main).size() == 2);
        // courses_tag2_text switches to the finished tab, where 200801 is the only lesson.
        click(main.findViewById(R.id.courses_tag2_text));
        waitFor(() -> Arrays.asList("200801").equals(courses(main)));
        waitFor(() -> shown(main, R.id.pad_courselist_sortby_subject_layout) != null);

        // The subject column goes from 英语, which matches nothing and shows the empty text, to 数学,
        // which brings 200801 back. The type column narrows the same way: 系列课 is empty and 专题课
        // matches.
        filter(main, R.id.pad_courselist_sortby_subject_layout, "英语");
        waitFor(() -> courses(main).isEmpty() && shown(main, R.id.courselist_empty_text) != null);
        filter(main, R.id.pad_courselist_sortby_subject_layout, "数学");
        waitFor(() -> Arrays.asList("200801").equals(courses(main)));
        filter(main, R.id.pad_courselist_sortby_type_layout, "系列课");
        waitFor(() -> courses(main).isEmpty());
        filter(main, R.id.pad_courselist_sortby_type_layout, "专题课");
        waitFor(() -> Arrays.asList("200801").equals(courses(main)));
    }

    private static void filter(Activity main, int column, String name) {
        // Clicks the visible column header, then picks a choice by name from the newest popup. An
        // unknown name fails at once with an AssertionError instead of a later wait timing out.
        click(shown(main, column));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.app_courselist_filter_listView);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (name.equals(((cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean) choices.getAdapter().getItem(i)).getName())) {
                choices.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + name);
    }

    /** Pulled down, the waiting list reloads from the stand-in: a course enrolled meanwhile shows. */
    @Test
    public void pullDownReloadsTheList() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        waitFor(() -> courses(main).size() == 2);
        // The enrolment happens after the list has loaded, so only a reload can show it; the new
        // lesson 200101 is expected last.
        enrol("2001", 1);
        PullToRefreshListView pull = (PullToRefreshListView) shown(main, R.id.courses_listview);
        long t = SystemClock.uptimeMillis();
        // A synthetic down, a move of 290 pixels downward and an up, all sharing down time t, drag
        // the list down from its top.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        waitFor(() -> Arrays.asList("200301", "201301", "200101").equals(courses(main)));
    }

    /** A teacher's 31 waiting lessons come in pages of 20; the short second page ends paging. */
    @Test
    public void pullUpLoadsTheNextPage() throws Exception {
        login("13800000002", "teacher1");
        Activity main = myCourses();
        // The teacher account has 31 waiting lessons, and the first page stops at 20.
        waitFor(() -> courses(main).size() == 20);
        PullToRefreshListView pull = (PullToRefreshListView) shown(main, R.id.courses_listview);
        // onScroll is reported as if all 20 rows were visible, and the idle scroll state that
        // follows makes the list ask for the next page.
        pull.onScroll(pull.getRefreshableView(), 0, 20, 20);
        pull.onScrollStateChanged(pull.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> courses(main).size() == 31);
        // The second page holds 11 rows, fewer than 20, and the list enters no-more-data mode. The
        // HashSet check confirms that no lesson was listed twice.
        assertTrue(pull.getNoMoreDataMode());
        assertEquals(31, new java.util.HashSet<String>(courses(main)).size());
    }

    /** A course bought elsewhere in the app shows once its refresh broadcast arrives. */
    @Test
    public void refreshBroadcastReloadsTheList() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        waitFor(() -> courses(main).size() == 2);
        enrol("2001", 1);
        // BackendServer's change reaches the screen only through this broadcast, since nothing
        // else reloads the open list.
        BroadCastUtil.sendRereshMyCourseListBroadCast();
        waitFor(() -> Arrays.asList("200301", "201301", "200101").equals(courses(main)));
    }

    /** Enrols the signed-in user in a free course, as its enrol button does. */
    private static void enrol(String sketchId, int type) throws Exception {
        // Uses PayApi with the token of whoever logged in last. A getSuccess of 1 is checked as
        // the success flag, so a failed order stops the test here.
        BuildOrderReq req = new BuildOrderReq();
        req.setSketchId(sketchId);
        req.setSketchType(type);
        Call<ResponseT<BuildOrderResp>> call = BaseApiService.getService().getApiImp(PayApi.class)
                .buildOrder(UserInfoHelper.getToken(), new BaseRequestT<BuildOrderReq>(ProjectConfig.REQUEST_STYLE, req));
        assertEquals(1, call.execute().body().getBizData().getSuccess());
    }

    /** A series course's detail opens its introduction: the course and its three pages. */
    @Test
    public void seriesIntroductionOpensFromTheDetail() throws Exception {
        login("13800000001", "student1");
        // Type 2 enrols in course 2007, whose three lessons 200701 to 200703 follow the waiting
        // ones; select index 2 then picks 200701.
        enrol("2007", 2);
        Activity main = myCourses();
        waitFor(() -> Arrays.asList("200301", "201301", "200701", "200702", "200703").equals(courses(main)));
        select(main, 2);
        waitFor(() -> "初二物理：力与运动".equals(detailTitle(main)) && steps(main).size() == 2);
        click(shown(main, R.id.course_introduce));
        waitFor(() -> shown(main, R.id.courselist_introduce_name) != null
                && "初二物理：力与运动".equals(((TextView) shown(main, R.id.courselist_introduce_name)).getText().toString()));
        assertEquals(3, ((ViewPager) shown(main, R.id.courselist_series_contents)).getAdapter().getCount());
    }

    /** 13800000003 signs in as the student (no courses). */
    private static void loginStudentWithoutCourses() throws Exception {
        // The login shows a dialog with a list before finishing, and item 1 is chosen from it. The
        // intent the login screen starts is then discarded, because myCourses starts from
        // WelcomeActivity instead.
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText("13800000003");
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText("both1234");
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(cn.teltaren.qfd.R.id.login_lv) != null);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(cn.teltaren.qfd.R.id.login_lv)).performItemClick(1);
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        shadowOf(login).getNextStartedActivity();
    }

    /** A student without courses gets the empty pane; its button goes to the home tab. */
    @Test
    public void emptyPaneLeadsToHome() throws Exception {
        loginStudentWithoutCourses();
        Activity main = myCourses();
        waitFor(() -> shown(main, R.id.courselist_empty_bt) != null);
        click(shown(main, R.id.courselist_empty_bt));
        waitFor(() -> ((RadioGroup) main.findViewById(cn.teltaren.qfd.R.id.main_tab_group)).getCheckedRadioButtonId()
                == cn.teltaren.qfd.R.id.main_tab_home);
    }

    /** Offline, the finished tab's pane offers a retry; once online, a tap reloads it, each subject still listed once. */
    @Test
    public void offlineRetryListsTheSubjectsOnce() throws Exception {
        loginStudentWithoutCourses();
        Activity main = myCourses();
        // the waiting list's empty pane is in before the tab changes
        waitFor(() -> shown(main, R.id.courselist_empty_bt) != null);
        click(main.findViewById(R.id.courses_tag2_text));
        waitFor(() -> shown(main, R.id.pad_courselist_sortby_subject_layout) != null);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity again = myCourses();
        waitFor(() -> shown(again, R.id.courselist_empty_bt) != null);
        click(again.findViewById(R.id.courses_tag2_text));
        // the subjects stored on the first visit
        waitFor(() -> shown(again, R.id.data_empty_layout) != null && shown(again, R.id.pad_courselist_sortby_subject_layout) != null);
        shadowOf(manager).setActiveNetworkInfo(network);
        // Tapping the pane once back online retries the load, and the ordinary empty text replaces
        // the no-network pane.
        click(shown(again, R.id.data_empty_layout));
        waitFor(() -> ((TextView) shown(again, R.id.data_empty_text)).getText().toString().equals("你还没有该类课程"));
        click(shown(again, R.id.pad_courselist_sortby_subject_layout));
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.app_courselist_filter_listView);
        // The retry reloads the subject choices; exactly one 全部科目 means the stored choices were
        // replaced, not added to.
        int all = 0;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            all += "全部科目".equals(((cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean) choices.getAdapter().getItem(i)).getName()) ? 1 : 0;
        }
        assertEquals(1, all);
    }

    /** The class row of a course in class now enters the classroom. */
    @Test
    public void classRowEntersTheClassroom() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        waitFor(() -> Arrays.asList(10, 20).equals(steps(main)) && "三年级语文：古诗朗读".equals(detailTitle(main)));
        ListView steps = (ListView) shown(main, R.id.course_status_list_view);
        // The rows are waited for as laid-out children because getChildAt below only reaches
        // those; child 1 is the class row.
        waitFor(() -> steps.getChildCount() == 2);
        click(steps.getChildAt(1));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.teltaren.qfd.teaching.activity.TeachMainActivity", intent.getAction());
        assertEquals("room-200301", intent.getStringExtra("classroomId"));
        // The course itself is passed along as a parcelable extra beside the classroom id.
        assertEquals("200301", ((OTMScheduleDto) intent.getParcelableExtra("courseBean")).getCourseId());
    }

    /** Once the teacher's recorded video of 200801 is uploaded, its replay row plays the video. */
    @Test
    public void replayRowPlaysTheUploadedVideo() throws Exception {
        MyCourses.login("13800000002", "teacher1");
        Map<String, RequestBody> file = new HashMap<String, RequestBody>();
        // The map key puts a filename into the multipart part header, so the part is sent as name
        // "file" with filename lesson.mp4. The body is a fixed 16000-byte array, and only the
        // returned file URL is used afterwards.
        file.put("file\"; filename=\"lesson.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[16000]));
        String url = new UpDownLoadRetrofit(null, null).getRetrofitApi().uploadVideo(file).execute().body().getBizData().getFile().getFileUrl();
        UploadVideoInfoReq req = new UploadVideoInfoReq();
        req.setCourseId("200801");
        req.setStatus(2);
        req.setVideoUrl(url);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UpDownLoadApi.class)
                .uploadVideoInfo(UserInfoHelper.getToken(), new BaseRequestT<UploadVideoInfoReq>(ProjectConfig.REQUEST_STYLE, req));
        assertEquals("0000000", call.execute().body().getRtnCode());
        FragmentActivity main = MyCourses.open();
        // Step 30 appears in the status list only once the replay exists, so this waits for the
        // uploaded video info to be loaded.
        waitFor(() -> steps(main).contains(30));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // passes over the screens started before
        }
        MyCourses.tapReplayRow(main);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the uploaded URL as its data and the course id as the courseid extra.
        assertEquals(url, player.getDataString());
        assertEquals("200801", player.getStringExtra("courseid"));
    }

    /** Quitting a course before it starts cancels it on the stand-in and reloads the list. */
    @Test
    public void quitBeforeTheStart() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        waitFor(() -> courses(main).size() == 2);
        // Index 1 is 201301, which has not started, so quitting it asks for confirmation first.
        select(main, 1);
        waitFor(() -> "三年级数学练习课3".equals(detailTitle(main)) && steps(main).size() == 2);
        click(shown(main, R.id.course_quit_bt));
        waitFor(() -> confirmButton() != null);
        click(confirmButton());
        waitFor(() -> Arrays.asList("200301").equals(courses(main)));
        // the stand-in dropped the enrolment: a new visit lists only 2003
        Activity again = myCourses();
        waitFor(() -> Arrays.asList("200301").equals(courses(again)));
    }

    /** Once the course has started (by the server's clock) quitting is refused. */
    @Test
    public void quitRefusedOnceStarted() throws Exception {
        login("13800000001", "student1");
        Activity main = myCourses();
        // The quit button is awaited too, because the detail's controls fill in after the title.
        waitFor(() -> "三年级语文：古诗朗读".equals(detailTitle(main)) && steps(main).size() == 2
                && shown(main, R.id.course_quit_bt) != null);
        click(shown(main, R.id.course_quit_bt));
        // 2003 is already in class, so the quit is refused with a toast and no confirmation
        // dialog.
        waitFor(() -> "课程已开始，无法退课！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(confirmButton());
    }

    /** The quit confirmation's button, while it is shown. */
    private static View confirmButton() {
        // Returns null when no dialog was ever shown or the latest one is dismissed, so it can be
        // polled; the button id comes from the library's R class.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(cn.teltaren.android.qtapplib.R.id.tvPositive);
    }
}
