/*
 * Drives the registration and school-choice screens under Robolectric against the backend, moving
 * from screen to screen through the intents each activity starts. The next() helper reads the
 * intent the previous screen started and builds the expected activity with it, so each step works
 * on a live instance that received that screen's extras. The tests share process-wide state:
 * AppPreferences, UserInfoHelper and the UserRegisterInfo singleton carry what earlier screens
 * entered, which is why the chooser tests reset or seed it before opening the activity. Answers
 * that arrive off the main thread are awaited with waitFor, and delayed UI work is run by idling
 * the main looper.
 */
package cn.teltaren.qfd.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.login.activity.LoginRegisterStepOneActivity;
import cn.teltaren.qfd.login.activity.LoginRegisterStepThreeActivity;
import cn.teltaren.qfd.login.activity.LoginRegisterStepTwoChooseSchoolActivity;
import cn.teltaren.qfd.login.activity.LoginSMSRegisterTwoActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** Starts the activity the last one started, keeping its controller to pause and resume it. */
    private static ActivityController<? extends Activity> next(Activity from, Class<? extends Activity> expected) throws Exception {
        // peekNextStartedActivity does not consume the intent, so polling with it leaves the
        // intent in place. getNextStartedActivity on the next line does consume it, so a later
        // check on the same activity sees only later starts.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent only holds a ComponentName, so class names are compared rather than Class
        // objects. A wrong screen fails here instead of later in a findViewById.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible. Passing the intent
        // hands on any extras the previous screen put in it.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /**
     * There is no null check: an id missing from the layout fails with a NullPointerException, and
     * a view that is not an EditText fails with a ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only rows currently laid out as children of the list are searched, so a row scrolled off
     * screen is not found; callers scroll or wait for the list first.
     */
    private static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must contain login_tv_item. contentEquals compares against the
            // CharSequence text as it is, even when it is not a String.
            TextView label = list.getChildAt(i).findViewById(R.id.login_tv_item);
            if (name.contentEquals(label.getText())) {
                click(list.getChildAt(i));
                return;
            }
        }
        // Failing with the row name makes a missing row easy to read in the test report.
        throw new AssertionError("no row " + name);
    }

    /** Lets answers to any request still going arrive and be handled. */
    private static void settle() throws InterruptedException {
        // Each of the three rounds sleeps 200 ms so network answers can arrive, then idles the
        // main looper to run the callbacks they posted, about 600 ms in all.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void search(Activity chooser, String text) {
        type(chooser, R.id.login_ed_search, text);
        // Advancing the paused looper's clock runs the delayed search at once without real
        // waiting. Its results still come back later, so callers wait on the list afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the search waits 1 s
    }

    /** Scrolls to the end, which loads the next page, until the list holds all it should. */
    private static void showLastPageOf(ListView list, int all) throws Exception {
        // Selecting the last loaded row is what asks for the next page. With 20 rows loaded, that
        // is position 19.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Waiting for exactly `all` rows means, for 22, that the second page of 2 has been
        // appended to the first 20.
        waitFor(() -> list.getAdapter().getCount() == all);
        // Moving to the new last row lays it out as a child, so tapRow can find it. The idle that
        // follows runs that layout.
        list.setSelection(all - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerThreeStepsThenLogsIn() throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        click(login.findViewById(R.id.login_btn_register));

        Activity one = next(login, LoginRegisterStepOneActivity.class).get();
        String phone = "13900000011";
        type(one, R.id.login_ed_phone, phone);
        // The code is read before the tap so the wait below can tell a freshly issued code from
        // one an earlier test left for the same phone. When `before` is null, any non-null code
        // ends the wait.
        String before = BackendServer.lastVerifyCode(phone);
        click(one.findViewById(R.id.login_btn_getcode));
        waitFor(() -> BackendServer.lastVerifyCode(phone) != null && !BackendServer.lastVerifyCode(phone).equals(before));
        // The verification code is taken from the backend, just as a user would copy it from the
        // SMS.
        type(one, R.id.login_ed_code, BackendServer.lastVerifyCode(phone));
        click(one.findViewById(R.id.login_btn_next));

        // The controller is kept because step two is paused and resumed after the school is
        // chosen.
        ActivityController<? extends Activity> twoController = next(one, LoginSMSRegisterTwoActivity.class);
        Activity two = twoController.get();
        type(two, R.id.login_ed_username, "赵小雨");
        ViewGroup sections = two.findViewById(R.id.login_section_layout);
        // The sections are filled in from a request, so the wait holds the tap until all three
        // exist.
        waitFor(() -> sections.getChildCount() == 3);
        click(sections.getChildAt(0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The index counts the divider views among the popup's children. Adding or removing a
        // divider in that layout changes which grade is picked, and the grade code asserted at the
        // end would then fail.
        click(((ViewGroup) popup.getContentView()).getChildAt(4)); // 三年级 (rows and dividers)
        click(two.findViewById(R.id.login_btn_choose_school));

        Activity chooser = next(two, LoginRegisterStepTwoChooseSchoolActivity.class).get();
        search(chooser, "济南第1");
        ListView schools = chooser.findViewById(R.id.seting_recyclerView_school);
        // The rows appear only once the search answer has been handled.
        waitFor(() -> schools.getChildCount() > 0);
        tapRow(schools, "济南第1小学");
        // Picking a school finishes the chooser instead of starting another screen.
        assertTrue(chooser.isFinishing());
        // Pausing and resuming step two runs its resume path, which the label check below relies
        // on to show the chosen school.
        twoController.pause().resume();
        assertEquals("济南第1小学", ((TextView) two.findViewById(R.id.login_btn_choose_school)).getText().toString());
        click(two.findViewById(R.id.login_btn_next));

        Activity three = next(two, LoginRegisterStepThreeActivity.class).get();
        type(three, R.id.login_ed_new_passworld, "newpass1");
        type(three, R.id.login_ed_repeat_passworld, "newpass1");
        click(three.findViewById(R.id.login_btn_next));

        // Step three finishes itself once the registration answer has been handled.
        waitFor(three::isFinishing);
        // Peeking leaves the intent in place for next() below.
        int flags = shadowOf(three).peekNextStartedActivity().getFlags();
        // Masking keeps any other flags from failing the check. Both flags must be set so the
        // login screen starts in a fresh task with the registration screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Only starting the login screen matters here. The wait on the login flag shows that
        // starting it is enough for the new account to be signed in.
        next(three, LoginMainActivity.class); // logs the new account in
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        UserInfoBean user = UserInfoHelper.getUserInfo();
        assertEquals(phone, AppPreferences.getInstance().getAccountId());
        // Both codes come from the server's record of the chosen school and grade, not from the
        // screens.
        assertEquals("370100001", user.getSchoolCode());
        assertEquals("3", user.getGradeCode());
    }

    @Test
    public void schoolSearchPagesThenFallsBackToProvinceAndCity() throws Exception {
        // The register info singleton outlives a test, so it is cleared and given grade 3 before
        // the chooser opens. The search results depend on that grade, as the 22-of-24 count below
        // shows.
        UserRegisterInfo.getInstance().cleanUserRegisterInfo();
        UserRegisterInfo.getInstance().setRegisterGradeId("3");
        Activity chooser = Robolectric.setupActivity(LoginRegisterStepTwoChooseSchoolActivity.class);
        search(chooser, "济南");
        ListView found = chooser.findViewById(R.id.seting_recyclerView_school);
        // This waits for the first page of 20.
        waitFor(() -> found.getAdapter().getCount() >= 20);
        showLastPageOf(found, 22); // 22 of 24 teach grade 3: two pages of 20

        // A name that matches no school makes the chooser fall back to the province list and the
        // hint below.
        search(chooser, "不存在的学校");
        ListView provinces = chooser.findViewById(R.id.seting_recyclerView_province);
        // isShown is true only when the list and all its ancestors are visible.
        waitFor(() -> provinces.isShown() && provinces.getChildCount() == 3);
        assertTrue(chooser.findViewById(R.id.login_tv_show_result_tools3).isShown());
        settle(); // isLast is 1: the listed provinces must not page the search (it would load them again)
        // After the settle the count is still 3, so no extra load appended the provinces a second
        // time.
        assertEquals(3, provinces.getAdapter().getCount());
        tapRow(provinces, "山东省");
        shadowOf(Looper.getMainLooper()).idle();
        // The city list uses the seting_recyclerView id. After a city is tapped, the same id holds
        // that city's schools, which is why the view is looked up again below.
        tapRow(chooser.findViewById(R.id.seting_recyclerView), "济南市");
        shadowOf(Looper.getMainLooper()).idle();
        ListView schools = chooser.findViewById(R.id.seting_recyclerView);
        waitFor(() -> schools.getAdapter().getCount() >= 20);
        showLastPageOf(schools, 22);
        tapRow(schools, "济南明德学校");
        assertTrue(chooser.isFinishing());
        UserRegisterInfo info = UserRegisterInfo.getInstance();
        assertEquals("370100022", info.getRegisterSchoolCode());
        // The area and province codes come from the province and city taps, not from the school
        // search.
        assertEquals("370100", info.getRegisterAreaCode());
        assertEquals("370000", info.getRegisterProvinceCode());
    }

    @Test
    public void registeredPhoneIsOfferedSmsLogin() throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        click(login.findViewById(R.id.login_btn_register));
        Activity one = next(login, LoginRegisterStepOneActivity.class).get();
        String phone = "13800000001";
        type(one, R.id.login_ed_phone, phone);
        String before = BackendServer.lastVerifyCode(phone);
        click(one.findViewById(R.id.login_btn_getcode));
        waitFor(() -> BackendServer.lastVerifyCode(phone) != null && !BackendServer.lastVerifyCode(phone).equals(before));
        type(one, R.id.login_ed_code, BackendServer.lastVerifyCode(phone));
        click(one.findViewById(R.id.login_btn_next));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_btn_confirmation) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.login_btn_confirmation));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        assertEquals(phone, AppPreferences.getInstance().getAccountId());
        assertEquals(MainActivity.class, Start.launch(shadowOf(one).getNextStartedActivity()).getClass());
    }

    @Test
    public void mismatchedPasswordsDoNotRegister() throws Exception {
        Activity three = Robolectric.setupActivity(LoginRegisterStepThreeActivity.class);
        type(three, R.id.login_ed_new_passworld, "newpass1");
        type(three, R.id.login_ed_repeat_passworld, "newpass2");
        click(three.findViewById(R.id.login_btn_next));
        assertEquals(three.getString(R.string.twice_passworld_varying), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(three).getNextStartedActivity());
        assertTrue(!three.isFinishing());
    }

    /** The second visit reads the provinces saved by the first, as after a restart (no DAO caches). */
    @Test
    public void provincesReadBackFromTheDatabaseKeepTheirCities() throws Exception {
        for (int visit = 0; visit < 2; visit++) {
            // Clearing ORMLite's DAO cache makes each visit build fresh DAOs. Nothing cached by
            // the first visit can then supply the second visit's data.
            DaoManager.clearCache();
            Activity chooser = Robolectric.setupActivity(LoginRegisterStepTwoChooseSchoolActivity.class);
            click(chooser.findViewById(R.id.login_result_right));
            ListView provinces = chooser.findViewById(R.id.seting_recyclerView_province);
            waitFor(() -> {
                // Each round of the wait advances 200 ms of looper time, so delayed main-thread
                // posts that fill the list get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return provinces.getChildCount() == 3;
            });
            tapRow(provinces, "河南省");
            shadowOf(Looper.getMainLooper()).idle();
            ListView cities = chooser.findViewById(R.id.seting_recyclerView);
            // Both visits expect two cities. A read-back that lost the province's cities would
            // show fewer on the second visit.
            assertEquals(2, cities.getAdapter().getCount());
        }
    }
}
