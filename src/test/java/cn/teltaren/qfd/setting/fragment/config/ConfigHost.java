package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Until the settings tab (SettingFragment with the menu SettingLeftFragment) compiles: a split
 * pane like the tab's, on whose right the tests show the pages as the menu and the settings list
 * (SettingConfigFragment) do, with ShowSubfragment.
 */
public class ConfigHost extends BaseActivity {

    public static class Split extends SplitFragment {
        @Override
        protected void initSplitLine() {
        }
    }

    Split split;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        split = new Split();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, split).commitNow();
    }

    static ConfigHost open() {
        return Robolectric.setupActivity(ConfigHost.class);
    }

    /** Shows the page as the settings list's rows do: page.ShowSubfragment(getSplitFragment(), page, false). */
    <T extends BaseFragment> T show(T page) {
        page.ShowSubfragment(split, page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The page of that class on the right, once shown. */
    <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : split.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Signs in with phone and password on the login screen; role: the row picked when the account has two. */
    static Activity login(String phone, String password, int role) throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.login_ed_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_ed_passworld)).setText(password);
        click(login.findViewById(R.id.login_btn_login));
        if (role >= 0) {
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.login_lv) != null);
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.login_lv)).performItemClick(role);
        }
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // the screen the login opens (started activities are recorded for the whole app)
        shadowOf(login).getNextStartedActivity();
        return login;
    }
}
