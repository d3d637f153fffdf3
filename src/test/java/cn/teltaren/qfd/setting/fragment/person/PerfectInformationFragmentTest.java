/*
 * Signs a new student in through the QQ button with a test account, then fills the settings
 * profile form in a freshly built main activity: real name, grade from a popup list, and school. A
 * save without a school only shows a toast; the school row starts the school chooser, whose pick
 * the test writes into UserRegisterInfo before a pause and resume of the activity. A second save
 * must bring back the account info page and leave the name, grade code and school code in the
 * detail that serverDetail returns.
 */
package cn.teltaren.qfd.setting.fragment.person;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.login.activity.LoginRegisterStepTwoChooseSchoolActivity;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.serverDetail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A new third-party student has no school: the account page asks to complete the profile first. */
@RunWith(RobolectricTestRunner.class)
public class PerfectInformationFragmentTest {

    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    /**
     * UserRegisterInfo is one shared instance, so the school written during a test would stay in
     * it for the next test unless it is cleaned here.
     */
    @After
    public void signOut() {
        Platform.clearTestAccounts();
        UserRegisterInfo.getInstance().cleanUserRegisterInfo();
    }

    @Test
    public void newQqStudentCompletesProfile() throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        // Puts a package under QQ's name into the shadow package manager, so the device reports
        // that app as installed when the QQ sign-in path looks for it.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(login.getPackageManager()).installPackage(qq);
        Platform.setTestAccount(QZone.NAME, "qq-setting-1", "小林", "", null, false);
        click(login.findViewById(cn.teltaren.qfd.R.id.login_share_qq_btn));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());

        // Built only after the login flag is set, so the main activity starts with the account
        // already signed in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        openSettings(main, R.id.setting_realname_edit_id);
        ((EditText) main.findViewById(R.id.setting_realname_edit_id)).setText("林小青");
        click(main.findViewById(R.id.setting_rl_grade));
        ListView grades = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.public_grade_nslv);
        waitFor(() -> grades.getAdapter().getCount() > 0);
        // Walks the grade list until the item with id "5"; the loop has no bound, so a list
        // without that id ends in an exception from getItem rather than a failed assertion.
        // Example: if grade "5" sits at position 4, five stops at 4.
        int five = 0;
        while (!"5".equals(((GradeBean) grades.getAdapter().getItem(five)).getId())) {
            five++;
        }
        // A null view is enough here: only the position and id are handed to the list's item click
        // listener.
        grades.performItemClick(null, five, five);
        // Without a school nothing is sent.
        click(main.findViewById(R.id.ll_save_info));
        assertEquals("请选择学校!", ShadowToast.getTextOfLatestToast());
        // The school chooser hands its pick back through UserRegisterInfo.
        click(main.findViewById(R.id.setting_rl_school));
        assertEquals(LoginRegisterStepTwoChooseSchoolActivity.class,
                Start.launch(shadowOf(main).getNextStartedActivity()).getClass());
        UserRegisterInfo.getInstance().setRegisterSchoolCode("370100005");
        UserRegisterInfo.getInstance().setRegisterSchoolName("济南第五小学");
        // The pause and resume play the return from the chooser; the second save relies on it so
        // that the form shows the school written just above.
        controller.pause().resume();

        click(main.findViewById(R.id.ll_save_info));
        // The account info page showing again is the sign that the save went through and the
        // profile page was left.
        waitFor(() -> main.findViewById(R.id.setting_account_info_realname_id) != null
                && main.findViewById(R.id.setting_account_info_realname_id).isShown());
        UserDetailResp saved = serverDetail();
        assertEquals("林小青", saved.getName());
        assertEquals("5", saved.getGradeCode());
        assertEquals("370100005", saved.getSchoolCode());
    }
}
