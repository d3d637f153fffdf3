package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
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
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText(phone);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText(password);
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        return Start.launch(shadowOf(login).getNextStartedActivity());
    }

    /** Opens the settings tab and waits for its default page, the account info, to load. */
    public static void openSettings(Activity main, int loadedView) throws Exception {
        click(main.findViewById(cn.teltaren.qfd.R.id.main_tab_setting));
        waitFor(() -> main.findViewById(loadedView) != null && main.findViewById(loadedView).isShown());
    }

    public static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Puts fields of the logged-in user back at the stand-in (user/changeProfile, type 0). */
    public static void restoreProfile(String nickname, int sex, String gradeCode) throws Exception {
        ProfileReq profile = new ProfileReq();
        profile.setType(0);
        profile.setNickname(nickname);
        profile.setSex(sex);
        profile.setGradeCode(gradeCode);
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
