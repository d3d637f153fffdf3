/*
 * Covers binding a phone to an account that was created through a WeChat sign-in. stepOne signs a
 * new user in from the login screen, using a WeChat package registered as installed and a test
 * account. It then opens the account page from settings and submits step one with a phone and the
 * code the backend issued. One test goes on to the password step and proves that the phone and
 * password then sign in to the same user id; the other uses a phone that already has an account
 * and expects a refusal dialog.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoReq;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;
import retrofit.Call;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.fromConfig;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.open;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingThirdBindPhoneFragmentTest {

    /**
     * Clears the accounts set with setTestAccount, so the next test signs in as a user of its own.
     */
    @After
    public void signOut() {
        Platform.clearTestAccounts();
    }

    /** A new WeChat user (unionid) signs in, opens the account page from the settings list and enters the phone and its code in step 1. */
    private static Activity stepOne(String unionid, String phone) throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers a package under this name with the shadow package manager, so the app finds
        // WeChat installed when the button is clicked.
        shadowOf(login.getPackageManager()).installPackage(wechat);
        // The open id is derived from the unionid, so the two tests create two distinct new users.
        Platform.setTestAccount(Wechat.NAME, "wx-open-" + unionid, "小微", "", unionid, true);
        click(login.findViewById(cn.teltaren.qfd.R.id.login_share_wechat_btn));
        // Sign-in completes asynchronously; MainActivity is only built once the login-complete
        // flag is set.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());

        // a new student without a school: the settings tab opens on the complete-profile page
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike the other tests, fromConfig receives setting_realname_edit_id ahead of the
        // account row id, to match the different first page this user sees.
        SettingAcountManagerFragment accounts = fromConfig(host, R.id.setting_realname_edit_id, R.id.rl_accout, SettingAcountManagerFragment.class);
        TextView account = accounts.getView().findViewById(R.id.account_manager_account_text);
        // A user without a phone sees the bind prompt where the account number would be.
        assertEquals("绑定手机号", account.getText().toString());
        SettingThirdBindPhoneFragment step1 = open(host, accounts.getView().findViewById(R.id.account_manager_account_layout),
                SettingThirdBindPhoneFragment.class);
        ((EditText) step1.getView().findViewById(R.id.bindphone_ed_phone)).setText(phone);
        // The previous code for this phone, or null, is kept, so the wait below accepts only a
        // newly issued code; an older code would otherwise pass at once.
        String before = BackendServer.lastVerifyCode(phone);
        click(step1.getView().findViewById(R.id.bindphone_btn_getcode));
        waitFor(() -> BackendServer.lastVerifyCode(phone) != null && !BackendServer.lastVerifyCode(phone).equals(before));
        ((EditText) step1.getView().findViewById(R.id.bindphone_ed_code)).setText(BackendServer.lastVerifyCode(phone));
        // Next submits the phone and code; the callers wait for what follows, since the outcome
        // differs per test.
        click(step1.getView().findViewById(R.id.bindphone_btn_next));
        return host;
    }

    /** A new WeChat user binds a phone (code, then password) and can then sign in with it. */
    @Test
    public void wechatUserBindsPhoneInTwoSteps() throws Exception {
        Activity host = stepOne("wx-union-77", "13800000077");
        // The uid is captured while signed in through WeChat, to compare with the phone sign-in at
        // the end.
        String uid = UserInfoHelper.getUserInfo().getUid();

        // The password page appears only after the server accepts step one.
        waitFor(() -> page(host, SettingThirdSetPwdFragment.class) != null);
        SettingThirdSetPwdFragment step2 = page(host, SettingThirdSetPwdFragment.class);
        ((EditText) step2.getView().findViewById(R.id.bindphone_ed_psw)).setText("bindpw77");
        ((EditText) step2.getView().findViewById(R.id.bindphone_ed_psw_again)).setText("bindpw77");
        click(step2.getView().findViewById(R.id.bindphone_btn));
        waitFor(() -> "13800000077".equals(UserInfoHelper.getUserInfo().getPhone()));

        // A direct login with the new phone and password must return the same uid, which shows the
        // phone was bound to the existing user and no new user was made.
        Call<ResponseT<UserInfoResp>> signIn = BaseApiService.getService().getApiImp(UserInfoApi.class)
                .login(new BaseRequestT<UserInfoReq>(ProjectConfig.REQUEST_STYLE, new UserInfoReq("13800000077", "bindpw77", "0")));
        assertEquals(uid, signIn.execute().body().getBizData().items.get(0).getUid());
    }

    /** A phone that already has an account is not offered for binding: a tip, no password step. */
    @Test
    public void phoneOfAnotherAccountIsRefused() throws Exception {
        // This phone is the student account that the other tests sign in with, so it already has
        // an account.
        Activity host = stepOne("wx-union-78", "13800000001");
        String tip = host.getString(R.string.setting_third_bind_phone_faile_tips);
        // Polls until the latest dialog exists, has a msg view and shows the refusal tip; the null
        // checks cover the time before the dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null
                && tip.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString()));
        // The refusal leaves no password page and stores no phone on the user.
        assertNull(page(host, SettingThirdSetPwdFragment.class));
        assertNull(UserInfoHelper.getUserInfo().getPhone());
    }
}
