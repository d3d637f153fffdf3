package cn.teltaren.android.qtapplib.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.service.APKDownloadService;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    /** The signed-in user's page as the about page opens it (url extra); the page calls the bridge by qfdapp:// links. */
    static BaseWebViewActivity open(String phone, String password) throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText(phone);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText(password);
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        Intent intent = new Intent(login, BaseWebViewActivity.class);
        intent.putExtra("url", "https://help.qfd.example/intro.html");
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    static boolean call(BaseWebViewActivity page, String json) {
        WebView web = (WebView) page.findViewById(R.id.webview);
        String link = "qfdapp://" + Base64.getEncoder().encodeToString(json.getBytes());
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    static String lastUrl(BaseWebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The page loads with the user's id; its keys answer through the callback, open pages, hand downloads on and close. */
    @Test
    public void pageAndBridge() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        String uid = UserInfoHelper.getUserInfo().getUid();
        assertEquals("https://help.qfd.example/intro.html?UserId=" + uid, lastUrl(page));

        call(page, "{\"key\":\"getCurrentUserInfo\",\"callback\":\"onUser\"}");
        assertTrue(lastUrl(page), lastUrl(page).startsWith("javascript:onUser({"));
        assertTrue(lastUrl(page), lastUrl(page).contains("\"uid\":\"" + uid + "\""));

        call(page, "{\"key\":\"openWebView\",\"params\":\"{\\\"url\\\":\\\"https://help.qfd.example/b.html\\\"}\"}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://help.qfd.example/b.html", opened.getStringExtra("url"));

        WebView web = (WebView) page.findViewById(R.id.webview);
        shadowOf(web).getDownloadListener().onDownloadStart("https://help.qfd.example/app.apk", "", "app.apk", "application/vnd.android.package-archive", 10);
        Intent service = shadowOf(page).getNextStartedService();
        assertEquals(APKDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("https://help.qfd.example/app.apk", service.getStringExtra("downloadUrl"));

        call(page, "{\"key\":\"closeWebview\"}");
        assertTrue(page.isFinishing());
    }

    /** Links of other schemes go to the system; a link that is no JSON only shows the error. */
    @Test
    public void otherLinks() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        WebView web = (WebView) page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://help.qfd.example/c.html");
        assertEquals("https://help.qfd.example/c.html", lastUrl(page));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());
        call(page, "not json");
        assertEquals("WebView Code err:not json", ShadowToast.getTextOfLatestToast());
    }
}
