/*
 * Exercises the find-password flow. stepOne opens it from the login screen's link, requests a
 * code, and reads the issued code from BackendServer. It then types either that code or a
 * different one, and presses next. The tests go on to set a new password or expect a refusal, and
 * check the outcome through toasts, the finishing state and AppPreferences. The first test leaves
 * the seed user with a changed password, which the later password login checks against.
 */
package cn.teltaren.qfd.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginFindPassworldActivity;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seed user 13800000005 / forgot12 is kept for these tests: they change its password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Find password step one from the login screen's link, with the phone and a code got for it. */
    private static Activity stepOne(String phone, boolean rightCode) throws Exception {
        // A fresh login screen for each call.
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        click(login.findViewById(R.id.login_find_passworld));
        // The link only records the start, so the intent is launched by hand.
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity one = Start.launch(intent);
        assertEquals(LoginFindPassworldActivity.class, one.getClass());
        type(one, R.id.login_ed_phone, phone);
        // The code issued before the request is kept so that the wait can tell a newly issued code
        // from an older one.
        String before = BackendServer.lastVerifyCode(phone);
        click(one.findViewById(R.id.login_btn_getcode));
        waitFor(() -> BackendServer.lastVerifyCode(phone) != null && !BackendServer.lastVerifyCode(phone).equals(before));
        String code = BackendServer.lastVerifyCode(phone);
        // A wrong code is any other six digits. A real code "000000" is answered with "111111",
        // and every other code with "000000".
        type(one, R.id.login_ed_code, rightCode ? code : code.equals("000000") ? "111111" : "000000");
        click(one.findViewById(R.id.login_btn_next));
        return one;
    }

    private static void passwordLogin(String phone, String password) {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        type(login, R.id.login_ed_phone, phone);
        type(login, R.id.login_ed_passworld, password);
        click(login.findViewById(R.id.login_btn_login));
    }

    @Test
    public void findPasswordSetsNewPasswordForLogin() throws Exception {
        Activity activity = stepOne("13800000005", true);
        // The step-two button appears only after the code is accepted.
        waitFor(() -> activity.findViewById(R.id.login_btn_complete) != null);
        type(activity, R.id.login_ed_new_passworld, "renewed12");
        type(activity, R.id.login_ed_repeat_passworld, "renewed12");
        click(activity.findViewById(R.id.login_btn_complete));
        // The activity finishing is the sign that the new password was saved.
        waitFor(activity::isFinishing);

        // The old password must now be refused.
        passwordLogin("13800000005", "forgot12");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号/密码错误", ShadowToast.getTextOfLatestToast());
        // The new password must complete the login.
        passwordLogin("13800000005", "renewed12");
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        assertEquals("13800000005", AppPreferences.getInstance().getAccountId());
    }

    @Test
    public void wrongCodeIsRefusedAtStepOne() throws Exception {
        // Uses a different account, whose password these tests never change.
        Activity activity = stepOne("13800000002", false);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Step two never appears after a wrong code.
        assertNull(activity.findViewById(R.id.login_btn_complete));
    }

    @Test
    public void mismatchedNewPasswordsAreRefused() throws Exception {
        Activity activity = stepOne("13800000002", true);
        waitFor(() -> activity.findViewById(R.id.login_btn_complete) != null);
        type(activity, R.id.login_ed_new_passworld, "teacher9");
        type(activity, R.id.login_ed_repeat_passworld, "teacher8");
        click(activity.findViewById(R.id.login_btn_complete));
        // There is no wait here, so the test expects this toast at the moment of the click.
        assertEquals(activity.getString(R.string.twice_passworld_varying), ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the user can type the passwords again.
        assertTrue(!activity.isFinishing());
    }
}
