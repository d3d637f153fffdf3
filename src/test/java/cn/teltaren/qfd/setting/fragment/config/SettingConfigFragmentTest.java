/*
 * Drives the settings list end to end for a signed-in student. It opens the list from the account
 * menu, checks that a row opens its page, then confirms the exit dialog. After exit it asserts
 * that the login screen is started, the login flag and user id are cleared, and the push alias is
 * unbound. Last, it calls the server with the saved token until the old session is answered as
 * expired.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;
import com.igexin.sdk.PushManager;
import retrofit.Call;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingConfigFragment;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.open;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openConfig;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingConfigFragmentTest {

    /**
     * The settings list from the menu: its rows open their pages; exit logs out to the login
     * screen and unbinds the user's push alias.
     */
    @Test
    public void rowsOpenPagesAndExitLogsOut() throws Exception {
        Activity host = mainAs("13800000001", "student1");
        openSettings(host, R.id.setting_account_info_realname_id);
        SettingConfigFragment settings = openConfig(host);
        open(host, settings.getView().findViewById(R.id.rl_limmit), SettingLimitManagerFragment.class);
        // Read before exit, so the request at the end can reuse the session that exit ends.
        String token = UserInfoHelper.getToken();
        // The alias bound at sign-in must equal this exact string; exit is expected to clear it.
        assertEquals("pro_100001_4", PushManager.getInstance().boundAlias());

        click(settings.getView().findViewById(R.id.ll_exit));
        // The exit row only opens a confirmation dialog; logout happens on its confirm button.
        Dialog exit = ShadowDialog.getLatestDialog();
        click(exit.findViewById(R.id.login_btn_confirmation));
        // The login screen is started by an action string, not a class, so the intent's action is
        // compared.
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals("cn.teltaren.qfd.login.activity.LoginMainActivity", login.getAction());
        assertFalse(AppPreferences.getInstance().getIsLoginComplete());
        assertNull(UserInfoHelper.getUserInfo().getUid());
        assertNull(PushManager.getInstance().boundAlias());
        // the stand-in was told: the token no longer works
        BaseRequestT<BaseReq> request = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        UserInfoApi api = BaseApiService.getService().getApiImp(UserInfoApi.class);
        // The old token is polled in a loop, since the server may record the logout after the
        // click returns. The request body is built once, outside the loop, and reused on every
        // try.
        waitFor(() -> {
            Call<ResponseT<UserDetailResp>> detail = api.userDetail(token, request);
            return "0000008".equals(detail.execute().body().getRtnCode());
        });
    }
}
