/*
 * Signs accounts with two roles in through the login screen and checks what picking a role leads
 * to. The cases are: opening the main screen and joining signalling, refusal when the role's token
 * has gone stale, binding a grade for a student without one, and moving an outside head image.
 * Some steps call UserInfoApi directly, as another device would, to change the account on the
 * server between the app's own calls. A @Before step resets a static flag of AgoraLoginDelegate by
 * reflection, since that flag is shared by every test in the process.
 */
package cn.teltaren.qfd.login;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.teltaren.android.qtapplib.agora.delegate.AgoraLoginDelegate;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoAnonymousReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.thinkjoy.common.protocol.ResponseT;
import io.agora.NativeAgoraAPI;
import retrofit.Call;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoleTest {
    /**
     * The API comes from the same BaseApiService the app uses, so direct calls reach the server
     * the app talks to.
     */
    private static final UserInfoApi API = BaseApiService.getService().getApiImp(UserInfoApi.class);

    /**
     * An earlier test may have ended while the app's signalling-key request was in flight:
     * Robolectric drops the answer with that test's main looper, so AgoraLoginDelegate's in-flight
     * flag would stay set and refuse every later signalling login (an app process always gets
     * the answer, or a failure that clears the flag).
     */
    @Before
    public void forgetDroppedKeyRequest() throws Exception {
        // This reaches a private static field by name. If the field is renamed in
        // AgoraLoginDelegate, this throws NoSuchFieldException and every test in the class fails.
        // The field is static, so set takes null as its target.
        Field inFlight = AgoraLoginDelegate.class.getDeclaredField("isLogining");
        inFlight.setAccessible(true);
        inFlight.set(null, false);
    }

    /**
     * Returns right after tapping login, so each test waits for what it expects: the role dialog
     * or the login flag.
     */
    private static Activity login(String phone, String password) {
        Activity activity = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) activity.findViewById(R.id.login_ed_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_ed_passworld)).setText(password);
        click(activity.findViewById(R.id.login_btn_login));
        return activity;
    }

    /** The role list of a two-role account, as the login screen shows it. */
    private static ListView roles(Activity activity) throws Exception {
        // Checking for login_lv as well means any other dialog shown first does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.login_lv) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.login_lv);
        // Exactly two roles are expected; an account with one role would show no list at all.
        assertEquals(2, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void pickedRoleOpensMainAndSignalling() throws Exception {
        Activity activity = login("13800000003", "both1234");
        // Position 1 is the role whose uid 100004 is asserted below.
        shadowOf(roles(activity)).performItemClick(1);
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        assertEquals(MainActivity.class, Start.launch(shadowOf(activity).getNextStartedActivity()).getClass());
        assertEquals("100004", UserInfoHelper.getUserInfo().getUid());
        // a peer sees the student role online in signalling, with the attributes the app sets on joining
        String[] attrs = {""};
        NativeAgoraAPI peer = new NativeAgoraAPI();
        peer.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onUserAttrAllResult(String account, String value) {
                attrs[0] = value;
            }
        });
        peer.login("", "peer_1_1", null, 0, "");
        // Each round asks again for the role's attributes and waits up to 1000 ms for callbacks.
        // The app's join may not have set the attributes yet, so the loop repeats until the value
        // appears.
        waitFor(() -> {
            peer.getUserAttrAll("100004_4_100004");
            NativeAgoraAPI.waitForCallbacks(1000);
            return attrs[0].contains("王老师");
        });
        // Logging the peer out keeps it from staying signed in for later tests.
        peer.logout();
    }

    /** The role's validToken went stale (the account signed in elsewhere) before a role was picked. */
    @Test
    public void roleRefusedByServerLeavesLoginOpen() throws Exception {
        Activity activity = login("13800000003", "both1234");
        ListView list = roles(activity);
        // A fresh login made directly on the server stales the validTokens of the roles already
        // shown in the dialog.
        API.login(new BaseRequestT<UserInfoReq>(ProjectConfig.REQUEST_STYLE, new UserInfoReq("13800000003", "both1234", "0"))).execute();
        shadowOf(list).performItemClick(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getInstance().getIsLoginComplete());
        // No screen is started after the refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void studentWithoutGradeBindsOne() throws Exception {
        Activity activity = login("13800000004", "nograde1");
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // The started screen is the grade binding screen, found below by its grid.
        Activity bind = Start.launch(shadowOf(activity).getNextStartedActivity());
        GridView grid = bind.findViewById(R.id.login_bind_section_gridview);
        // The adapter is set only after the grades load, and 12 are expected.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(12, grid.getAdapter().getCount());
        // Submitting before any grade is picked starts nothing.
        click(bind.findViewById(R.id.login_bind_submit));
        assertNull(shadowOf(bind).getNextStartedActivity());
        // a second pick leaves only that grade marked
        shadowOf(grid).performItemClick(2);
        shadowOf(grid).performItemClick(7);
        // After picking position 2 and then position 7, position 2 is no longer marked. With
        // position 7 picked, the saved grade code is 8.
        assertFalse(((GradeBean) grid.getAdapter().getItem(2)).isSelected());
        click(bind.findViewById(R.id.login_bind_submit));
        waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, Start.launch(shadowOf(bind).getNextStartedActivity()).getClass());
        assertEquals("8", UserInfoHelper.getUserInfo().getGradeCode());
        // The server is asked directly with the app's token, so the check covers the grade as the
        // server stored it, not only the local copy.
        Call<ResponseT<UserDetailResp>> held = API.userDetail(UserInfoHelper.getToken(),
                new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq()));
        assertEquals("8", held.execute().body().getBizData().getGradeCode());
    }

    /** Sets the account's head image as another device would (the server stales the roles' validTokens). */
    private static void setHeadImage(String phone, String password, String headImage) throws Exception {
        // Each direct call below reads the answer synchronously with execute(), so the steps run
        // in order on the test thread.
        Call<ResponseT<UserInfoResp>> login = API.login(new BaseRequestT<UserInfoReq>(ProjectConfig.REQUEST_STYLE, new UserInfoReq(phone, password, "0")));
        // The first role of the direct login is the one whose token changes the profile.
        UserInfoBean role = login.execute().body().getBizData().getItems().get(0);
        String time = API.getTime(new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq())).execute().body().getBizData().getSystemCurrTime();
        Call<ResponseT<BaseResp>> anonymous = API.loginAnonymous(new BaseRequestT<UserInfoAnonymousReq>(ProjectConfig.REQUEST_STYLE,
                new UserInfoAnonymousReq(role.getUid(), "" + role.getValidToken(), role.getRole(), time)));
        // The anonymous login's result is the token that authorises changeProfile below.
        String token = anonymous.execute().body().getBizData().getResult();
        ProfileReq req = new ProfileReq();
        req.setType(1);
        req.setHeadImage(headImage);
        API.changeProfile(token, new BaseRequestT<ProfileReq>(ProjectConfig.REQUEST_STYLE, req)).execute();
    }

    /** A head image outside the cloud storage is uploaded there when a role is picked; the login completes once. */
    @Test
    public void outsideHeadImageUploadedOnce() throws Exception {
        // The server base comes from the qfd.server system property. If that property is unset,
        // the URL starts with "null".
        setHeadImage("13800000003", "both1234", System.getProperty("qfd.server") + "media/banner1.png");
        try {
            Activity activity = login("13800000003", "both1234");
            shadowOf(roles(activity)).performItemClick(1);
            // String.valueOf turns a null head image into "null", so the wait keeps polling
            // instead of throwing.
            waitFor(() -> "100004".equals(UserInfoHelper.getUserInfo().getUid()) && String.valueOf(UserInfoHelper.getUserInfo().getHeadImg()).contains("/files/"));
            assertEquals(MainActivity.class, Start.launch(shadowOf(activity).getNextStartedActivity()).getClass());
            // A second start would be empty, which shows the main screen was opened only once.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // The finally block restores an empty head image, so later tests see the account
            // unchanged even if this one fails.
            setHeadImage("13800000003", "both1234", "");
        }
    }
}
