package cn.teltaren.qfd.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.ApiCallBackInterface;
import cn.teltaren.android.qtapplib.http.api.BaseDataApilImpl;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ResetPwdReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.VerifyCodeReq;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.thinkjoy.common.protocol.ResponseT;

import static cn.teltaren.android.qtapplib.utils.contants.ProjectConfig.REQUEST_STYLE;
import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An authenticated call refused for its token (0000008) renews the token with loginByUid; when
 * that is refused too, the token-invalid dialog sends the user back to the login screen. The
 * server-side causes are set up as another device would: directly on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    private static final String PHONE = "13800000002";
    private static final String PASSWORD = "teacher1";
    private static final UserInfoApi API = BaseApiService.getService().getApiImp(UserInfoApi.class);

    /**
     * Logs in through the login screen and opens the main screen once its own level query has
     * landed, so that no call of the old session is refused after the test's own.
     */
    private static BaseActivity loggedIn() throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.login_ed_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_ed_passworld)).setText(PASSWORD);
        click(login.findViewById(R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        UserInfoHelper.getUserInfo().setLevel(-1);
        BaseActivity main = (BaseActivity) Start.launch(shadowOf(login).getNextStartedActivity());
        waitFor(() -> UserInfoHelper.getUserInfo().getLevel() != -1);
        return main;
    }

    private static <T> BaseRequestT<T> req(T data) {
        return new BaseRequestT<T>(REQUEST_STYLE, data);
    }

    @Test
    public void refusedTokenIsRenewedSilently() throws Exception {
        BaseActivity main = loggedIn();
        String old = UserInfoHelper.getToken();
        int toasts = ShadowToast.shownToastCount();
        API.logout(old, req(new BaseReq())).execute();
        BaseDataApilImpl.getLevel(main, main, null);
        waitFor(() -> !old.equals(UserInfoHelper.getToken()));
        String renewed = UserInfoHelper.getToken();
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals(renewed, prefs.getUserInfoItems().getItems().get(prefs.getSelectedUserIndex()).getAccess_token());
        assertEquals("0000000", ((ResponseT<?>) API.userDetail(renewed, req(new BaseReq())).execute().body()).getRtnCode());
        assertTrue(prefs.getIsLoginComplete());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void failedRenewalSendsBackToLogin() throws Exception {
        // signed in again elsewhere: the old session's validToken is replaced too
        BaseActivity main = loggedIn();
        API.login(req(new UserInfoReq(PHONE, PASSWORD, "0"))).execute();
        assertRenewalRefused(main, R.string.token_invalid_hint);
        // password reset elsewhere (to the same password): every validToken issued before it is stale
        main = loggedIn();
        API.getVerifyCode(req(new VerifyCodeReq(PHONE, "0"))).execute();
        ResetPwdReq reset = new ResetPwdReq();
        reset.setPhone(PHONE);
        reset.setVerifyCode(BackendServer.lastVerifyCode(PHONE));
        reset.setPassword(PASSWORD);
        API.resetPassword(req(reset)).execute();
        assertRenewalRefused(main, R.string.password_change_hint);
        // a late call refused while nobody is stored ends its renewal without a user: later renewals still run
        boolean[] failed = {false};
        BaseDataApilImpl.getLevel(main, main, new ApiCallBackInterface() {
            public void onSuccess(Object o) {
            }

            public void onFail() {
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0]);
        refusedTokenIsRenewedSilently();
    }

    private static void assertRenewalRefused(BaseActivity main, int hint) throws Exception {
        BaseDataApilImpl.getLevel(main, main, null);
        waitFor(() -> !AppPreferences.getInstance().getIsLoginComplete());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(hint), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        click(dialog.findViewById(R.id.login_btn_confirmation));
        assertEquals(LoginMainActivity.class, Start.launch(shadowOf(main).getNextStartedActivity()).getClass());
        assertNull(AppPreferences.getInstance().getUserInfoItems());
    }
}
