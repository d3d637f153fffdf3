/*
 * Opens the login screen, switches it to SMS mode and checks the code button's countdown, the
 * format checks on phone and code, and a login with the code the backend issued. smsMode must run
 * before type, because type reads its field from the activity smsMode stores.
 */
package cn.teltaren.qfd.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    /**
     * This stays null until smsMode runs, and each test replaces it.
     */
    private Activity activity;

    /** The login screen switched to SMS mode. */
    private void smsMode() {
        activity = Robolectric.setupActivity(LoginMainActivity.class);
        click(activity.findViewById(R.id.login_accounts2sms));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeLoginOpensMain() throws Exception {
        smsMode();
        type(R.id.login_ed_phone, "13800000002");
        TextView getCode = activity.findViewById(R.id.login_btn_getcode);
        click(getCode);
        // This is the label the button shows while counting, with 60 put into the string resource.
        String counting = activity.getString(R.string.login_again_getcode, 60);
        waitFor(() -> counting.equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        // Advancing 61 s of looper time runs the whole countdown without real waiting; the extra
        // second covers the last tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(activity.getString(R.string.login_getcode), getCode.getText().toString());
        // The code issued by the first request is still used after the countdown ends; no second
        // code is requested.
        type(R.id.login_ed_code, BackendServer.lastVerifyCode("13800000002"));
        click(activity.findViewById(R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        assertEquals(MainActivity.class, Start.launch(shadowOf(activity).getNextStartedActivity()).getClass());
    }

    @Test
    public void badPhoneOrCodeIsRefused() throws Exception {
        smsMode();
        // an empty phone leaves nothing to tap
        assertFalse(activity.findViewById(R.id.login_btn_getcode).isEnabled());
        assertFalse(activity.findViewById(R.id.login_btn_login).isEnabled());
        // Seven digits fail the phone format check. The toast appears at once, so no wait is
        // needed.
        type(R.id.login_ed_phone, "1380000");
        click(activity.findViewById(R.id.login_btn_getcode));
        assertEquals(activity.getString(R.string.number_format_error), ShadowToast.getTextOfLatestToast());
        type(R.id.login_ed_phone, "13800000009");
        // Five digits fail the code format check before any request is sent.
        type(R.id.login_ed_code, "12345");
        click(activity.findViewById(R.id.login_btn_login));
        assertEquals(activity.getString(R.string.verifycode_format_error), ShadowToast.getTextOfLatestToast());
        // a code never issued: the server's refusal is shown
        type(R.id.login_ed_code, "123456");
        click(activity.findViewById(R.id.login_btn_login));
        waitFor(() -> "请先获取验证码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPreferences.getInstance().getIsLoginComplete());
    }
}
