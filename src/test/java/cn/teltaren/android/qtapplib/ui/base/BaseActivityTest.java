/*
 * Checks that a signed-in user's VIP level is fetched again when the app returns to the
 * foreground. The stored level is set to 0, the foreground helper of PublicNoticePopActivityTest
 * starts a screen, and the test waits until the stored level reads 1 as the BackendServer reports
 * it.
 */
package cn.teltaren.android.qtapplib.ui.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;

import static cn.teltaren.android.qtapplib.ui.activity.PublicNoticePopActivityTest.foreground;
import static cn.teltaren.android.qtapplib.ui.activity.PublicNoticePopActivityTest.login;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** Back in the foreground, the signed-in user's VIP level is taken from the stand-in again. */
    @Test
    public void levelRefreshedOnForeground() throws Exception {
        login("13800000001", "student1");
        UserInfoBean bean = UserInfoHelper.getUserInfo();
        bean.setLevel(0);
        // Stores the changed bean so that getUserInfo reads 0 before the refresh.
        AppPreferences.getInstance().setUserInfoOnce(bean);
        assertEquals(0, UserInfoHelper.getUserInfo().getLevel());
        foreground();
        // Polls because the refresh request runs in the background.
        waitFor(() -> UserInfoHelper.getUserInfo().getLevel() == 1);
    }
}
