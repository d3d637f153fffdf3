/*
 * Signs in through LoginMainActivity with a phone and a password. Correct credentials must mark
 * the login complete, store the account and user info, and start MainActivity. A wrong password
 * must show an error toast and leave the login incomplete.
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

import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Returns the activity so that the caller can read which activity it started.
     */
    private Activity login(String phone, String password) {
        Activity activity = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) activity.findViewById(R.id.login_ed_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_ed_passworld)).setText(password);
        click(activity.findViewById(R.id.login_btn_login));
        return activity;
    }

    @Test
    public void passwordLoginOpensMain() throws Exception {
        final Activity activity = login("13800000001", "student1");
        // The login completes asynchronously, so the test polls for the stored flag.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // The screen started after the login, launched here because Robolectric only records it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class, Start.launch(next).getClass());
        assertEquals("13800000001", AppPreferences.getInstance().getAccountId());
        // The stored user info for this account carries role 4.
        assertEquals(4, UserInfoHelper.getUserInfo().getRole());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login("13800000001", "wrong123");
        // The refusal is reported asynchronously through a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号/密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login must leave the stored flag false.
        assertTrue(!AppPreferences.getInstance().getIsLoginComplete());
    }
}
