package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.service.RobotPenService;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.thinkjoy.common.protocol.ResponseT;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;

import retrofit.Call;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The settings tests' way in: a logged-in MainActivity, and the stand-in's view of the user. */
public class SettingTestSupport {

    /** Drops the app's static database helper, so each test's app opens a new database. */
    public static void freshDatabase() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("dataHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
    }

    /** Logs in with the password and opens MainActivity as the login does. */
    public static Activity mainAs(String phone, String password) throws Exception {
        return mainAs(phone, password, -1);
    }

    /** The same; role: the row picked in the login's role list when the account has two. */
    public static Activity mainAs(String phone, String password, int role) throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText(phone);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText(password);
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        if (role >= 0) {
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(cn.teltaren.qfd.R.id.login_lv) != null);
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(cn.teltaren.qfd.R.id.login_lv)).performItemClick(role);
        }
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        return Start.launch(shadowOf(login).getNextStartedActivity());
    }

    /** Opens the settings tab and waits for its default page, the account info, to load. */
    public static void openSettings(Activity main, int loadedView) throws Exception {
        click(main.findViewById(cn.teltaren.qfd.R.id.main_tab_setting));
        waitFor(() -> main.findViewById(loadedView) != null && main.findViewById(loadedView).isShown());
    }

    /** The settings tab's split pane. */
    public static SplitFragment settingsTab(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                return (SplitFragment) f;
            }
        }
        return null;
    }

    /** The page the settings tab's right pane shows now, when it is of that class. */
    public static <T extends Fragment> T page(Activity main, Class<T> cls) {
        Fragment current = settingsTab(main).getmBaseFragmentManager().currentFragment();
        return cls.isInstance(current) && current.isAdded() && current.getView() != null ? cls.cast(current) : null;
    }

    /** Taps a row and waits until the right pane shows that page. */
    public static <T extends Fragment> T open(Activity main, android.view.View row, Class<T> cls) throws Exception {
        click(row);
        waitFor(() -> page(main, cls) != null);
        return page(main, cls);
    }

    /** The pen service the last settings list opened here bound. */
    public static IRemoteRobotService penService;

    /**
     * The settings list and the classroom bind the pen service; the host starts no service, so a
     * bind is handed this new service's binder, kept in penService.
     */
    public static IRemoteRobotService handOverPenService() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(RobotPenService.class).onBind(null);
        penService = IRemoteRobotService.Stub.asInterface(binder);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RobotPenService.class), binder);
        return penService;
    }

    /** The settings list (the menu's Settings row); the settings tab is open with its loaded page. */
    public static SettingConfigFragment openConfig(Activity main) throws Exception {
        handOverPenService();
        return open(main, main.findViewById(cn.teltaren.qfd.setting.R.id.ll_setting), SettingConfigFragment.class);
    }

    /** Opens the settings tab (its profile page loaded), the settings list, then its row's page. */
    public static <T extends Fragment> T fromConfig(Activity main, int row, Class<T> cls) throws Exception {
        return fromConfig(main, cn.teltaren.qfd.setting.R.id.setting_account_info_realname_id, row, cls);
    }

    /** The same, the default page loaded when loadedView shows. */
    public static <T extends Fragment> T fromConfig(Activity main, int loadedView, int row, Class<T> cls) throws Exception {
        openSettings(main, loadedView);
        return open(main, openConfig(main).getView().findViewById(row), cls);
    }

    public static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Puts fields of the logged-in user back at the stand-in (user/changeProfile, type 0). */
    public static void restoreProfile(String nickname, int sex, String gradeCode, String schoolCode) throws Exception {
        ProfileReq profile = new ProfileReq();
        profile.setType(0);
        profile.setNickname(nickname);
        profile.setSex(sex);
        profile.setGradeCode(gradeCode);
        profile.setSchoolCode(schoolCode);
        BaseApiService.getService().getApiImp(UserInfoApi.class).changeProfile(UserInfoHelper.getToken(),
                new BaseRequestT<ProfileReq>(ProjectConfig.REQUEST_STYLE, profile)).execute();
    }

    /** The logged-in user as the stand-in now has it (user/detail). */
    public static UserDetailResp serverDetail() throws Exception {
        BaseRequestT<BaseReq> request = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        UserInfoApi api = BaseApiService.getService().getApiImp(UserInfoApi.class);
        Call<ResponseT<UserDetailResp>> call = api.userDetail(UserInfoHelper.getToken(), request);
        return call.execute().body().getBizData();
    }
}
