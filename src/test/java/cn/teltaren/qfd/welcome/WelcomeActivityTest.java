/*
 * Checks that the welcome screen finishes and opens one next screen, chosen by the stored login
 * flag: the login form when the flag is unset, the main screen when it is set.
 */
package cn.teltaren.qfd.welcome;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Fails unless the welcome screen finishes during setup; the intent it started is passed to
     * Start.launch, and the activity that returns is the result.
     */
    private Activity next() throws Exception {
        Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(welcome.isFinishing());
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        return Start.launch(intent);
    }

    @Test
    public void notLoggedInOpensLoginForm() throws Exception {
        Activity login = next();
        assertEquals(LoginMainActivity.class, login.getClass());
        // The phone, password and login views must be shown on screen, not just present in the
        // layout.
        assertTrue(login.findViewById(R.id.login_ed_phone).isShown());
        assertTrue(login.findViewById(R.id.login_ed_passworld).isShown());
        assertTrue(login.findViewById(R.id.login_btn_login).isShown());
    }

    @Test
    public void loggedInOpensMain() throws Exception {
        // Set before next(), because the welcome screen makes its choice while it is being set up.
        AppPreferences.getInstance().setIsLoginComplete(true);
        assertEquals(MainActivity.class, next().getClass());
    }
}
