/*
 * Tests changing the password from the account page with a teacher account. One test changes
 * teacher1 to teacher9 and expects a return to the login screen, the old password refused and the
 * new one working; the other gives a wrong old password and expects a toast with no logout.
 * restorePassword runs after each test and, when teacher9 signs in, changes the password back so
 * that every test starts from teacher1. signIn checks the server side directly, without the UI.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ChangePwdReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoReq;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;
import retrofit.Call;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.fromConfig;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingUpdatePwdFragmentTest {
    /**
     * One API proxy, built when the class loads and shared by every call in this class.
     */
    private static final UserInfoApi API = BaseApiService.getService().getApiImp(UserInfoApi.class);

    /**
     * Logs in synchronously with the teacher's phone and the given password and returns the
     * response body, whose return code the tests compare.
     */
    private static ResponseT<UserInfoResp> signIn(String password) throws Exception {
        Call<ResponseT<UserInfoResp>> call = API.login(new BaseRequestT<UserInfoReq>(ProjectConfig.REQUEST_STYLE,
                new UserInfoReq("13800000002", password, "0")));
        return call.execute().body();
    }

    /** Gives the teacher back the password of the data file. */
    @After
    public void restorePassword() throws Exception {
        ResponseT<UserInfoResp> changed = signIn("teacher9");
        // The password is changed back only when the teacher9 login yields bizData, meaning the
        // first test changed it; otherwise the method does nothing.
        if (changed.getBizData() != null) {
            ChangePwdReq req = new ChangePwdReq();
            req.setPhone("13800000002");
            req.setOldPassword("teacher9");
            req.setPassword("teacher1");
            // The change call uses the access token of this fresh session; its response is not
            // checked.
            API.changePwd(changed.getBizData().items.get(0).getAccess_token(),
                    new BaseRequestT<ChangePwdReq>(ProjectConfig.REQUEST_STYLE, req)).execute();
        }
    }

    /** The account page's password row, as the settings list opens it. */
    private static SettingUpdatePwdFragment passwordPage(Activity host) throws Exception {
        // The account row opens the account page, and that page's password row opens the page
        // under test.
        SettingAcountManagerFragment accounts = fromConfig(host, R.id.rl_accout, SettingAcountManagerFragment.class);
        return open(host, accounts.getView().findViewById(R.id.rl_update_pwd), SettingUpdatePwdFragment.class);
    }

    @Test
    public void newPasswordSignsInAfterLoginScreen() throws Exception {
        Activity host = mainAs("13800000002", "teacher1");
        SettingUpdatePwdFragment page = passwordPage(host);
        ((EditText) page.getView().findViewById(R.id.setting_update_pwd_old_passward_id)).setText("teacher1");
        ((EditText) page.getView().findViewById(R.id.setting_update_pwd_passward_id)).setText("teacher9");
        ((EditText) page.getView().findViewById(R.id.setting_update_pwd_confirm_passward_id)).setText("teacher9");
        // The save action sits on the action bar's right text button.
        click(page.getView().findViewById(R.id.actionbar_right_textButton));
        // Waits until any activity has been started, then takes it; a successful change is
        // expected to send the user to login.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals("cn.teltaren.qfd.login.activity.LoginMainActivity", login.getAction());
        assertFalse(AppPreferences.getInstance().getIsLoginComplete());
        // The old password now gets "0000002", not the code that a working sign-in gets in the
        // other test.
        assertEquals("0000002", signIn("teacher1").getRtnCode());
        // Signing in through the app with the new password is the final check.
        mainAs("13800000002", "teacher9");
    }

    /** A wrong old password is refused by the server: the page stays and the user stays signed in. */
    @Test
    public void wrongOldPasswordKeepsSession() throws Exception {
        Activity host = mainAs("13800000002", "teacher1");
        SettingUpdatePwdFragment page = passwordPage(host);
        ((EditText) page.getView().findViewById(R.id.setting_update_pwd_old_passward_id)).setText("teacher7");
        ((EditText) page.getView().findViewById(R.id.setting_update_pwd_passward_id)).setText("teacher9");
        ((EditText) page.getView().findViewById(R.id.setting_update_pwd_confirm_passward_id)).setText("teacher9");
        click(page.getView().findViewById(R.id.actionbar_right_textButton));
        // The server's refusal comes back as this toast.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so the page did not hand over to the login screen.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(AppPreferences.getInstance().getIsLoginComplete());
        // The old password still signs in, so nothing changed on the server and restorePassword
        // has nothing to undo.
        assertEquals("0000000", signIn("teacher1").getRtnCode());
    }
}
