package cn.teltaren.android.qtapplib.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.service.APKDownloadService;
import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    /** photoUpload: the picked picture goes to the stand-in and its URL back to the page's callback. */
    @Test
    public void photoUploadAnswersTheUrl() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        File image = new File(page.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        call(page, "{\"key\":\"photoUpload\",\"callback\":\"onPhotos\"}");
        Intent selector = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals(9, selector.getIntExtra("max_select_count", 0));
        shadowOf(page).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(image.getPath()))));
        waitFor(() -> lastUrl(page).startsWith("javascript:onPhotos("));
        JsonArray urls = new JsonParser().parse(lastUrl(page).substring("javascript:onPhotos(".length(), lastUrl(page).length() - 1)).getAsJsonArray();
        assertEquals(1, urls.size());
        assertNotNull(BackendServer.uploadedFile(urls.get(0).getAsString()));
    }

    /** nav puts the page's button in the title bar; tapping it calls the page back. */
    @Test
    public void navButtonCallsBack() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        call(page, "{\"key\":\"nav\",\"params\":\"{\\\"text\\\":\\\"提交\\\"}\",\"callback\":\"onNav\"}");
        View button = page.findViewById(R.id.webview_title_right_bt);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("提交", ((TextView) page.findViewById(R.id.webview_title_right_tv)).getText().toString());
        click(button);
        assertEquals("javascript:onNav()", lastUrl(page));
    }
}
