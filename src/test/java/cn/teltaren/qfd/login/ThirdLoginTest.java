/*
 * Logs in through third-party platforms and checks where the app goes afterwards. Each test marks
 * client packages as installed in Robolectric's package manager and gives ShareSDK's Platform an
 * account before tapping a button. A returning WeChat account reaches the main screen, and a new
 * QQ account is sent to the grade binding screen. The @After step clears the accounts set on
 * Platform, so none of them carries into the next test.
 */
package cn.teltaren.qfd.login;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginBindSectionDataActivity;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @After
    public void signOut() {
        Platform.clearTestAccounts();
    }

    /** The login screen on a device where these client apps are installed. */
    private static Activity loginScreen(String... installed) {
        // Each name passed in is registered with the shadow package manager, so the app's check
        // for that client succeeds. Clients not listed count as missing.
        Activity activity = Robolectric.setupActivity(LoginMainActivity.class);
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        return activity;
    }

    /** A returning WeChat user, still authorised from an earlier sign-in: one tap logs in. */
    @Test
    public void wechatLoginOpensMain() throws Exception {
        Activity activity = loginScreen("com.tencent.mm");
        // The account has to be set before the tap, because the tap starts the sign-in that reads
        // it.
        Platform.setTestAccount(Wechat.NAME, "wx-open-1", "小明", "", "wx-union-100001", true);
        click(activity.findViewById(R.id.login_share_wechat_btn));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        assertEquals(MainActivity.class, Start.launch(shadowOf(activity).getNextStartedActivity()).getClass());
        assertEquals("100001", UserInfoHelper.getUserInfo().getUid());
        // The stored platform type records which platform the session came from.
        assertEquals(AppConstants.PLATFORM_TYPE_WX, AppPreferences.getInstance().getPlatFormType());
    }

    /** A QQ account nobody has yet becomes a student without a grade, who is asked for one. */
    @Test
    public void newQqUserIsAskedForGrade() throws Exception {
        Activity activity = loginScreen("com.tencent.mobileqq");
        Platform.setTestAccount(QZone.NAME, "qq-user-1", "小Q", "", null, false);
        click(activity.findViewById(R.id.login_share_qq_btn));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // A student with no grade is sent to the grade binding screen instead of the main screen.
        assertEquals(LoginBindSectionDataActivity.class, Start.launch(shadowOf(activity).getNextStartedActivity()).getClass());
        assertEquals("小Q", UserInfoHelper.getUserInfo().getNickname());
        // The platform's user id is kept as the open id for this session.
        assertEquals("qq-user-1", AppPreferences.getInstance().getOpenId());
    }

    @Test
    public void missingClientOrFailedAuthorisationIsTold() throws Exception {
        Activity activity = loginScreen("com.tencent.mobileqq");
        // Only the QQ client is installed, so tapping the Sina button gives the unavailable-app
        // toast at once.
        click(activity.findViewById(R.id.login_share_sina_btn));
        assertEquals(activity.getString(R.string.share_app_available_msg), ShadowToast.getTextOfLatestToast());
        // QQ is installed but no account is set for QZone in this test, so the authorisation fails
        // and its error toast is awaited.
        click(activity.findViewById(R.id.login_share_qq_btn));
        waitFor(() -> "授权操作遇到错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPreferences.getInstance().getIsLoginComplete());
    }
}
