package cn.teltaren.qfd.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.android.qtapplib.service.PushMessageHandleService;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.welcome.WelcomeActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the messages: the user signs in, the app starts again at WelcomeActivity and
 * MainActivity starts the push message service.
 */
public final class MessageStart {

    /** A fresh install's database (the app's helper is a static). */
    public static void freshDatabase() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("dataHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
    }

    /** Signs in and starts the app as the launcher does; returns MainActivity. */
    public static Activity main(String phone, String password) throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText(phone);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText(password);
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Activity main = Start.launch(shadowOf(welcome).getNextStartedActivity());
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Runs the service MainActivity started (the host starts no service by itself). */
    public static PushMessageHandleService pushService(Activity main) {
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(PushMessageHandleService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(PushMessageHandleService.class, started).create().startCommand(0, 1).get();
    }

}
