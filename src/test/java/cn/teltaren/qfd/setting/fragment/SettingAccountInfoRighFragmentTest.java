/*
 * Drives the student's profile editor through the settings UI and then checks what the backend
 * stored. Each test starts from a fresh database, signs in through mainAs, opens settings at the
 * account row and switches the page into edit mode with editProfile. editAndSaveProfile changes
 * every row and saves. pickCropAndUploadAvatar feeds the image-pick and crop results back through
 * the activity shadow. restoreProfile runs after each test: it writes the profile back and
 * replaces the avatar with a direct changeProfile call, so later tests start from the same user.
 */
package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginRegisterStepTwoChooseSchoolActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.serverDetail;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's profile page: edit nickname, QQ, sex, area, grade, school and avatar, saved with changeProfile. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountInfoRighFragmentTest {

    /**
     * Runs before every test, so no database helper or rows from an earlier test reach this login
     * or the profile loading.
     */
    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    /**
     * Each row tap opens its own popup, so the latest popup window that the application shadow
     * records is the one just opened. Callers read it again after each click instead of keeping
     * it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Shared start for both tests: sign in, open settings at the account row, then tap edit so the
     * profile rows accept clicks. It returns the MainActivity that hosts every later view lookup.
     */
    private static Activity editProfile() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.edit));
        return main;
    }

    /** Other tests read this user's profile from the stand-in. */
    @After
    public void restoreProfile() throws Exception {
        // Runs even when a test fails, so the next test's login finds this user's profile as it
        // was, not the values a test saved.
        SettingTestSupport.restoreProfile("小明", 1, "3", "370100003");
        // The school step leaves its pick in the UserRegisterInfo singleton; clearing it keeps a
        // later test from reading that pick.
        UserRegisterInfo.getInstance().cleanUserRegisterInfo();
        // an avatar at a working address off the cloud host would be uploaded again at each later login
        ProfileReq head = new ProfileReq();
        // This request sets only type 1 and a head image, so it replaces just the avatar. The
        // address is media/none.png under the host given by the qfd.server system property.
        head.setType(1);
        head.setHeadImage(System.getProperty("qfd.server") + "media/none.png");
        // Sent synchronously with execute() and the signed-in user's token, so the reset has
        // finished before the next test begins.
        BaseApiService.getService().getApiImp(UserInfoApi.class).changeProfile(UserInfoHelper.getToken(),
                new BaseRequestT<ProfileReq>(ProjectConfig.REQUEST_STYLE, head)).execute();
    }

    @Test
    public void editAndSaveProfile() throws Exception {
        // Every step below needs edit mode on, which editProfile leaves set.
        Activity main = editProfile();
        // nickname: its editor page, then back
        click(main.findViewById(R.id.rl_nickname));
        // The nickname editor replaces the page, so the test waits until its field is both present
        // and shown before typing.
        waitFor(() -> main.findViewById(R.id.setting_alter_edit_id) != null && main.findViewById(R.id.setting_alter_edit_id).isShown());
        ((EditText) main.findViewById(R.id.setting_alter_edit_id)).setText("明明");
        // The action bar's right button saves the edit and returns to the profile page, whose
        // nickname row then shows the new text.
        click(main.findViewById(R.id.actionbar_right_textButton));
        waitFor(() -> main.findViewById(R.id.setting_account_info_nickname).isShown());
        assertEquals("明明", text(main, R.id.setting_account_info_nickname));
        // QQ: its editor page, then back
        click(main.findViewById(R.id.rl_qq));
        waitFor(() -> main.findViewById(R.id.setting_qq_edit_text) != null && main.findViewById(R.id.setting_qq_edit_text).isShown());
        ((EditText) main.findViewById(R.id.setting_qq_edit_text)).setText("12345678");
        click(main.findViewById(R.id.actionbar_right_textButton));
        // This only waits for the return; the QQ value itself is checked after saving, against the
        // backend.
        waitFor(() -> main.findViewById(R.id.setting_account_info_qq_id).isShown());
        // sex: the popup's rows are the title, man and woman
        click(main.findViewById(R.id.rl_sex));
        // Child 0 is the title row, so index 2 picks woman, and the sex saved to the backend later
        // reads 2.
        click(((ViewGroup) latestPopup().getContentView()).getChildAt(2));
        // area: provinces from the stand-in, then 河南省 洛阳市
        click(main.findViewById(R.id.rl_area));
        // The province list fills from the backend response, so the test waits for the list view
        // before clicking in it.
        waitFor(() -> latestPopup().getContentView().findViewById(R.id.app_view) != null);
        ViewGroup area = (ViewGroup) latestPopup().getContentView();
        ListView provinces = (ListView) area.findViewById(R.id.app_view);
        // performItemClick(null, 1, 1) selects position 1 in the province list and then in the
        // city list. Those two picks are what the area row shows after confirming.
        provinces.performItemClick(null, 1, 1);
        ((ListView) area.findViewById(R.id.acp_view)).performItemClick(null, 1, 1);
        // Confirming writes the chosen province and city into the area row, joined by one space.
        click(area.findViewById(R.id.setting_area_ok_id));
        assertEquals("河南省 洛阳市", text(main, R.id.setting_account_info_area_id));
        // opened again (from the database now): each province once, 河南省 with all its cities
        click(main.findViewById(R.id.rl_area));
        // The reopened popup must be a new view, not the one held in area, and it must be showing.
        // This proves the picker was built again.
        waitFor(() -> latestPopup().getContentView() != area && latestPopup().isShowing());
        ViewGroup again = (ViewGroup) latestPopup().getContentView();
        // Exactly three provinces: a larger count would mean the first opening stored a province
        // twice in the database.
        assertEquals(3, ((ListView) again.findViewById(R.id.app_view)).getAdapter().getCount());
        ((ListView) again.findViewById(R.id.app_view)).performItemClick(null, 1, 1);
        // After position 1 is picked again, its city list must hold two entries, all the cities of
        // that province.
        assertEquals(2, ((ListView) again.findViewById(R.id.acp_view)).getAdapter().getCount());
        ((ListView) again.findViewById(R.id.acp_view)).performItemClick(null, 1, 1);
        click(again.findViewById(R.id.setting_area_ok_id));
        assertEquals("河南省 洛阳市", text(main, R.id.setting_account_info_area_id));
        // grade: the grades of every section, pick grade 4
        click(main.findViewById(R.id.setting_account_info_grade_rea_id));
        ListView grades = (ListView) latestPopup().getContentView().findViewById(R.id.public_grade_nslv);
        // The grade list spans every section, so grade 4 is found by scanning the adapter for the
        // GradeBean whose id is "4", not by a fixed position.
        int four = 0;
        while (!"4".equals(((GradeBean) grades.getAdapter().getItem(four)).getId())) {
            four++;
        }
        grades.performItemClick(null, four, four);
        // school: the chooser the row starts hands its pick back through UserRegisterInfo
        click(main.findViewById(R.id.setting_account_info_school_rea_id));
        // The school row starts LoginRegisterStepTwoChooseSchoolActivity. Start.launch runs that
        // intent, and only its class is checked here.
        assertEquals(LoginRegisterStepTwoChooseSchoolActivity.class,
                Start.launch(shadowOf(main).getNextStartedActivity()).getClass());
        // Instead of tapping through the chooser, the test writes the pick straight into
        // UserRegisterInfo, which is how the chooser hands it back.
        UserRegisterInfo.getInstance().setRegisterSchoolCode("370100005");
        UserRegisterInfo.getInstance().setRegisterSchoolName("济南第5小学");
        // Pausing and resuming MainActivity through the instrumentation acts as the return from
        // the chooser. The school name row updates only after this resume.
        Instrumentation app = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnResume(main);
        waitFor(() -> "济南第5小学".equals(text(main, R.id.setting_account_info_schoolname_id)));

        click(main.findViewById(R.id.save));
        // The edit button shows again once saving has finished and the page has left edit mode.
        waitFor(() -> main.findViewById(R.id.edit).isShown());
        // serverDetail reads the profile the backend now holds, so these checks cover what was
        // sent, not only what the screen shows.
        UserDetailResp saved = serverDetail();
        assertEquals("明明", saved.getNickname());
        assertEquals(2, saved.getSex());
        assertEquals("12345678", saved.getQq());
        assertEquals("4", saved.getGradeCode());
        assertEquals("370100005", saved.getSchoolCode());
        // The area code is read from the locally stored user info, which the save also updates.
        assertEquals("410300", UserInfoHelper.getUserInfo().getAreaCode());
        assertEquals("明明", text(main, R.id.ll_person_name));
    }

    @Test
    public void pickCropAndUploadAvatar() throws Exception {
        Activity main = editProfile();
        // The avatar row opens a popup; its select-picture entry starts MultiImageSelectorActivity
        // for a result.
        click(main.findViewById(R.id.rl_select_img));
        click(latestPopup().getContentView().findViewById(R.id.tv_select_pic));
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // A real 200×200 PNG is written to the app's cache dir, so the returned pick points at an
        // existing image file.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picked.getAbsolutePath());
        // select_result carries the list of chosen paths back in the result intent.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // The crop request starts only after the pick result is handled, so the test waits for a
        // new started-for-result activity.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop goes to the system crop action, not to a screen in the app.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropped 55×55 bitmap comes back inline in the data extra of the result.
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(55, 55, Bitmap.Config.ARGB_8888)));

        click(main.findViewById(R.id.save));
        waitFor(() -> main.findViewById(R.id.edit).isShown());
        String url = serverDetail().getHeadImg();
        // The saved head image URL must sit under files/ on the qfd.server host. BackendServer
        // must hold a file uploaded at that URL, and the local user info must carry the same URL.
        assertTrue(url, url.startsWith(System.getProperty("qfd.server") + "files/"));
        assertNotNull(BackendServer.uploadedFile(url));
        assertEquals(url, UserInfoHelper.getUserInfo().getHeadImg());
    }
}
