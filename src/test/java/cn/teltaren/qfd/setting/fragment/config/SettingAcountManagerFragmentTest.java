/*
 * Checks switching between the two roles of one account from the account manager page. The test
 * logs in choosing role row 0, opens the page from the settings list and taps row 1. It then
 * checks the stored user info and the MainActivity intent. A static in-flight flag on
 * AgoraLoginDelegate is cleared by reflection first.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import cn.teltaren.android.qtapplib.agora.delegate.AgoraLoginDelegate;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.setting.R;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.fromConfig;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingAcountManagerFragmentTest {

    /** See RoleTest: a signalling-key request an earlier test left in flight. */
    @Before
    public void forgetDroppedKeyRequest() throws Exception {
        // isLogining is static, so a value left true earlier in the same JVM would persist; it is
        // set to false before this login.
        Field inFlight = AgoraLoginDelegate.class.getDeclaredField("isLogining");
        inFlight.setAccessible(true);
        inFlight.set(null, false);
    }

    /** The teacher of 13800000003 switches to the account's student role from the account list. */
    @Test
    public void switchesToTheOtherRole() throws Exception {
        // Choosing role row 0 at login gives uid 100003.
        Activity host = mainAs("13800000003", "both1234", 0);
        assertEquals("100003", UserInfoHelper.getUserInfo().getUid());
        SettingAcountManagerFragment page = fromConfig(host, R.id.rl_accout, SettingAcountManagerFragment.class);
        ListView accounts = page.getView().findViewById(R.id.lv_account);
        assertEquals(2, accounts.getAdapter().getCount());
        // Row 1 is the other role; after selecting it the uid becomes 100004, the role 4 and the
        // selected index 1.
        shadowOf(accounts).performItemClick(1);
        // The switch is treated as done once an activity start is queued.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("100004", UserInfoHelper.getUserInfo().getUid());
        assertEquals(4, UserInfoHelper.getUserInfo().getRole());
        assertEquals(1, AppPreferences.getInstance().getSelectedUserIndex());
        Intent main = shadowOf(host).getNextStartedActivity();
        // MainActivity is restarted by action name, not by component.
        assertEquals("cn.teltaren.qfd.MainActivity", main.getAction());
    }
}
