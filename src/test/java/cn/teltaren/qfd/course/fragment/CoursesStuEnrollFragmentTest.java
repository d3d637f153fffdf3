/*
 * Runs the single-course introduction screen under Robolectric against BackendServer. Before each
 * test, login() signs a student in. open() launches the screen for a course id through
 * QFDIntentUtil and waits for the title. Each test then taps the enrol button, the teacher row,
 * the pictures or the share button. It checks the button text, the payment dialog's arguments and
 * views, local broadcasts, dialogs and started activities. Countdown and payment-polling tests
 * move the main Looper's clock with idleFor. reset() clears enrolments, any course times moved by
 * shiftSale or shiftCourse, and ShareSDK test accounts, so one test's changes do not reach the
 * next.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

import java.time.Duration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.fragment.teacherhomepage.TeacherHomePageActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.recharge;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A single course's introduction (NewCourseDetailActivity with CoursesStuEnrollFragment) as the
 * signed-in student 13800000001 sees it against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesStuEnrollFragmentTest {
    /**
     * Holds the intent the login screen starts on success, set afresh by login().
     * homeCourseTapShowsTheDetail launches the main screen from it.
     */
    private Intent main;

    @Before
    public void login() throws Exception {
        // Reseeds the database through another test class's setup, so each test sees the same
        // courses and balances.
        new SelectCourseFragmentTest().freshDatabase();
        Activity activity = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) activity.findViewById(R.id.login_ed_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_ed_passworld)).setText("student1");
        click(activity.findViewById(R.id.login_btn_login));
        // Login finishes asynchronously. Only after the preferences record it has the login screen
        // started the next activity, which is read on the following line.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        main = shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void reset() {
        BackendServer.resetEnrolments();
        // shiftSale and shiftCourse change course times in BackendServer, so those times are put
        // back along with enrolments and test accounts.
        BackendServer.resetCourseTimes();
        Platform.clearTestAccounts();
    }

    /**
     * Passes course type 1 for every id. It returns once the title view has text, which comes only
     * after the detail has loaded.
     */
    private static Activity open(String sketchId) throws Exception {
        QFDIntentUtil.startStuCourseIntroduceActivity(RuntimeEnvironment.getApplication(), sketchId, 1);
        Activity detail = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> ((TextView) detail.findViewById(R.id.course_bug_title)).length() > 0);
        return detail;
    }

    /**
     * Looks the dialog up by its tag in the android.app fragment manager. It is null until the
     * enrol tap's request has been answered.
     */
    private static DialogFragment payment(Activity detail) {
        return (DialogFragment) detail.getFragmentManager().findFragmentByTag("PaymentDialogFragment");
    }

    /** The home tab's course tap opens its introduction; its picture opens the image viewer, which shows it. */
    @Test
    public void homeCourseTapShowsTheDetail() throws Exception {
        Activity host = Start.launch(main);
        // the student's home opens on 高中, whose feed holds the single course 2009
        waitFor(() -> {
            // The grid is looked up on every poll, because the view or its adapter may not exist
            // until the home feed loads. A count of 1 matches the single course.
            AdapterView<?> grid = host.findViewById(R.id.course_grid_view);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
        });
        AdapterView<?> courses = host.findViewById(R.id.course_grid_view);
        // Keeps the bean, so the detail title and the viewer's name can be checked against its
        // title.
        SketchBean course = (SketchBean) courses.getAdapter().getItem(0);
        click(courses);
        courses.performItemClick(null, 0, 0);
        // The detail starts only after the click is handled, so the wait uses peek, which leaves
        // the intent in place for getNextStartedActivity.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Activity detail = Start.launch(shadowOf(host).getNextStartedActivity());
        TextView title = detail.findViewById(R.id.course_bug_title);
        waitFor(() -> course.getTitle().contentEquals(title.getText()));

        AdapterView<?> images = detail.findViewById(R.id.course_browsers);
        click(images);
        images.performItemClick(null, 0, 0);
        Activity viewer = Start.launch(shadowOf(detail).getNextStartedActivity());
        // Shows picture 1 of a total of 1, since the course has one picture.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.right)).getText().toString());
        assertEquals(course.getTitle(), ((TextView) viewer.findViewById(R.id.courses_name)).getText().toString());
        // the stand-in's picture (48x36) in place of the page's placeholder
        ImageView page = (ImageView) ((ViewGroup) viewer.findViewById(R.id.viewpager)).getChildAt(0);
        waitFor(() -> page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 48);
    }

    /** Free 2001: enrolled at once, the button shows paid and the course lists are told. */
    @Test
    public void freeCourseEnrols() throws Exception {
        Activity detail = open("2001");
        TextView button = detail.findViewById(R.id.course_bug_btn);
        // Uses a one-element array so the anonymous receiver can set a flag the test reads; a
        // plain local captured by the receiver would have to be effectively final.
        boolean[] told = new boolean[1];
        // Registered before the click, so the REFRESH_STU_COURSE_LIST broadcast sent when
        // enrolling is not missed.
        LocalBroadcastManager.getInstance(detail).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(BroadCastUtil.REFRESH_STU_COURSE_LIST));
        assertTrue(button.isEnabled());
        click(button);
        String paid = detail.getString(R.string.course_status_paid);
        waitFor(() -> payment(detail) != null && paid.contentEquals(button.getText()));
        assertTrue(payment(detail).getArguments().getBoolean("isFree"));
        assertTrue(told[0]);
    }

    /**
     * Paid 2002: the payment dialog gets the order the stand-in opened; the balance (a paid
     * recharge of 20.00) pays the 19.90 and the page shows the course paid.
     */
    @Test
    public void paidCoursePaysFromTheBalance() throws Exception {
        // The amount is in cents: 2000 shows as 20.00元 in the dialog, which covers the 19.90
        // price.
        recharge(2000);
        Activity detail = open("2002");
        TextView button = detail.findViewById(R.id.course_bug_btn);
        click(button);
        waitFor(() -> payment(detail) != null);
        assertEquals(BackendServer.lastOrderId(), payment(detail).getArguments().getString("orderId"));
        assertFalse(payment(detail).getArguments().getBoolean("isFree"));
        View dialog = payment(detail).getView();
        // One button pays from the balance when the balance covers the price (20.00 ≥ 19.90 here).
        // When it does not, as with 0.00 in unpaidQrCodeTellsToCheckLater, the same button opens
        // the QR payment page. So the balance must load before the tap.
        waitFor(() -> "20.00元".equals(((TextView) dialog.findViewById(R.id.pay_balance_money_text)).getText().toString()));
        click(dialog.findViewById(R.id.recharge_button));
        String paid = detail.getString(R.string.course_status_paid);
        waitFor(() -> dialog.findViewById(R.id.course_pay_suc_fragment).getVisibility() == View.VISIBLE
                && paid.contentEquals(button.getText()));
        // Once paid, the button is disabled as well as relabelled.
        assertFalse(button.isEnabled());
    }

    /**
     * WeChat for 2002: the billing stand-in leaves the order unpaid, so a round of polls ends with
     * the page's "check later" note, the payment dialog closed and the course still to pay.
     */
    @Test
    public void unpaidQrCodeTellsToCheckLater() throws Exception {
        Activity detail = open("2002");
        click(detail.findViewById(R.id.course_bug_btn));
        waitFor(() -> payment(detail) != null);
        DialogFragment payment = payment(detail);
        View dialog = payment.getView();
        // No recharge is made here, so the balance is 0.00 and the button leads to the QR page
        // instead of paying.
        waitFor(() -> "0.00元".equals(((TextView) dialog.findViewById(R.id.pay_balance_money_text)).getText().toString()));
        click(dialog.findViewById(R.id.recharge_button));
        waitFor(() -> dialog.findViewById(R.id.qrcode_pay_fragment).getVisibility() == View.VISIBLE);
        // Reporting the QR payment as done starts polling the order status, which the backend
        // keeps unpaid.
        click(dialog.findViewById(R.id.course_qrcode_pay_sucess));
        waitFor(() -> {
            // Each poll advances the main Looper's clock by one second so the delayed status
            // checks run. The loop ends once the dialog has been removed after the last check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !payment.isAdded();
        });
        assertEquals("获取支付状态超时，请稍后在“我的”-“我的订单”中查询。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
        // The course stays unpaid, so the button keeps the to-pay status.
        assertEquals(detail.getString(R.string.course_status_pay),
                ((TextView) detail.findViewById(R.id.course_bug_btn)).getText().toString());
    }

    /** The teacher row opens the first teacher's home page (2001: 李华). */
    @Test
    public void teacherRowOpensTheTeacherPage() throws Exception {
        Activity detail = open("2001");
        click(detail.findViewById(R.id.teacher_layout));
        // The teacher row starts TeacherHomePageActivity, which is launched here to check what it
        // loads.
        Activity teacher = Start.launch(shadowOf(detail).getNextStartedActivity());
        assertEquals(TeacherHomePageActivity.class, teacher.getClass());
        TextView name = teacher.findViewById(R.id.tv_teacher_name);
        // The name is fetched after the page opens, so it is waited for rather than asserted at
        // once.
        waitFor(() -> "李华".contentEquals(name.getText()));
    }

    /**
     * Full 2005 shows sold out; a tap that still reaches the stand-in (the last place went after
     * the page loaded) gets "full" and the app's full dialog.
     */
    @Test
    public void fullCourseShowsTheFullDialog() throws Exception {
        Activity detail = open("2005");
        TextView button = detail.findViewById(R.id.course_bug_btn);
        // The button already shows sold out before the tap, yet it still sends the enrol request
        // when tapped.
        assertEquals(detail.getString(R.string.course_status_sold_out), button.getText().toString());
        click(button);
        // the latest dialog is the app's one-button dialog once the answer is handled
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertEquals(detail.getString(R.string.course_classroom_full_content),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
    }

    /** Pre-sale 2004 opens in 72 h by the stand-in's clock: 2 days 23 h 59 min are left. */
    @Test
    public void preSaleCountsDownOnServerTime() throws Exception {
        Activity detail = open("2004");
        TextView day = detail.findViewById(R.id.tv_day);
        waitFor(() -> day.length() > 0);
        // In pre-sale the enrol button is hidden and the countdown row shown in its place.
        assertEquals(View.GONE, detail.findViewById(R.id.course_bug_btn).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_day).getVisibility());
        // With more than a day left, tv_day holds whole days and tv_hour the remaining hours. For
        // example, 71 h 59 min left gives 2 days and 23 h.
        assertEquals("2", day.getText().toString());
        assertEquals("23", ((TextView) detail.findViewById(R.id.tv_hour)).getText().toString());
    }

    /** In its last day (2004 moved to open in 2 h) the countdown shows hours, minutes and seconds, and ticks. */
    @Test
    public void preSaleLastDayTicksEachSecond() throws Exception {
        // Moves 2004's sale opening to 2 h from the backend's clock, so less than a day is left.
        BackendServer.shiftSale("2004", 2);
        Activity detail = open("2004");
        TextView hours = detail.findViewById(R.id.tv_day);
        TextView minutes = detail.findViewById(R.id.tv_hour);
        TextView seconds = detail.findViewById(R.id.tv_mimute);
        waitFor(() -> hours.length() > 0);
        // Under a day, each view shifts one unit down: tv_day shows hours, tv_hour minutes and
        // tv_mimute seconds, and the first label changes to the hour unit.
        assertEquals("时", ((TextView) detail.findViewById(R.id.tv_time_lable1)).getText().toString());
        // 2 h minus the time already elapsed leaves 1 h 59 min and some seconds.
        assertEquals("1", hours.getText().toString());
        assertEquals("59", minutes.getText().toString());
        int left = Integer.parseInt(seconds.getText().toString());
        // Advancing the main Looper's clock by one second lets exactly one tick run, so the
        // seconds drop by one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.valueOf(left - 1), seconds.getText().toString());
    }

    /**
     * Free 2001 moved into class: enrolling in a lesson in progress first asks to confirm; the
     * confirm enrols.
     */
    @Test
    public void courseInClassAsksBeforeEnrolling() throws Exception {
        // Moves 2001's start so the lesson is already in progress when the screen opens.
        BackendServer.shiftCourse("2001", -0.1);
        Activity detail = open("2001");
        TextView button = detail.findViewById(R.id.course_bug_btn);
        click(button);
        // The confirm dialog appears before any enrol request, so no payment dialog exists yet.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(detail.getString(R.string.course_classroom_not_full_title),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(payment(detail) == null);
        // Only the positive button goes on to enrol; from there the flow matches freeCourseEnrols.
        click(dialog.findViewById(R.id.tvPositive));
        String paid = detail.getString(R.string.course_status_paid);
        waitFor(() -> payment(detail) != null && paid.contentEquals(button.getText()));
    }

    /** Share opens the platform menu; WeChat (set up in the ShareSDK stand-in) reports success. */
    @Test
    public void shareReportsTheResult() throws Exception {
        // Registers a Wechat test account with ShareSDK's Platform before the screen opens, so
        // sharing to it can complete.
        Platform.setTestAccount(Wechat.NAME, "wx-1", "student", "http://img/1.png", "union-1", true);
        Activity detail = open("2001");
        click(detail.findViewById(R.id.rightView));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu is open after the share tap; it must be closed once the completed toast shows.
        assertTrue(menu.isShowing());
        click(menu.getContentView().findViewById(R.id.btn_friend));
        String done = detail.getString(R.string.ssdk_oks_share_completed);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(menu.isShowing());
    }
}
