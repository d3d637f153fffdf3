package cn.teltaren.android.qtapplib.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.service.APKDownloadService;
import cn.teltaren.android.qtapplib.ui.activity.PublicNoticePopActivityTest;
import cn.teltaren.android.qtapplib.ui.imageselector.MultiImageSelectorActivity;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.teltaren.qfd.course.activity.NewCourseDetailActivity;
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
        // Signs in first; the page URL and getCurrentUserInfo use the stored user.
        PublicNoticePopActivityTest.login(phone, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class);
        intent.putExtra("url", "https://help.qfd.example/intro.html");
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    static boolean call(BaseWebViewActivity page, String json) {
        WebView web = (WebView) page.findViewById(R.id.webview);
        String link = "qfdapp://" + Base64.getEncoder().encodeToString(json.getBytes());
        // Returns whatever the page's WebViewClient returns for the link.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /** The bridge call for key, with its callback and params (JSON with ' for "), each may be null. */
    static boolean call(BaseWebViewActivity page, String key, String callback, String params) {
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        // Every call made through this helper uses bridge version 2.
        json.addProperty("version", "2");
        json.addProperty("callback", callback);
        // Single quotes become double quotes so params can be written inline, e.g. {'url':'x'}
        // becomes {"url":"x"}.
        json.addProperty("params", params == null ? null : params.replace('\'', '"'));
        return call(page, json.toString());
    }

    static String lastUrl(BaseWebViewActivity page) {
        // The latest URL the web view loaded, which is also where javascript: answers end up.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The page loads with the user's id; its keys answer through the callback, open pages, hand downloads on and close. */
    @Test
    public void pageAndBridge() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        String uid = UserInfoHelper.getUserInfo().getUid();
        // The user id is appended as a UserId query parameter.
        assertEquals("https://help.qfd.example/intro.html?UserId=" + uid, lastUrl(page));

        call(page, "getCurrentUserInfo", "onUser", null);
        // Passing lastUrl as the assertion message shows the actual URL on failure.
        assertTrue(lastUrl(page), lastUrl(page).startsWith("javascript:onUser({"));
        assertTrue(lastUrl(page), lastUrl(page).contains("\"uid\":\"" + uid + "\""));

        // A link on the same host as the page opens another BaseWebViewActivity; a link on another
        // host goes to the system as ACTION_VIEW.
        call(page, "openWebView", null, "{'url':'https://help.qfd.example/b.html'}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://help.qfd.example/b.html", opened.getStringExtra("url"));
        call(page, "openWebView", null, "{'url':'https://other.example/b.html'}");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

        WebView web = (WebView) page.findViewById(R.id.webview);
        // An APK download from the page is handed to APKDownloadService with its URL.
        shadowOf(web).getDownloadListener().onDownloadStart("https://help.qfd.example/app.apk", "", "app.apk", "application/vnd.android.package-archive", 10);
        Intent service = shadowOf(page).getNextStartedService();
        assertEquals(APKDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("https://help.qfd.example/app.apk", service.getStringExtra("downloadUrl"));

        // closeWebview finishes the activity.
        call(page, "closeWebview", null, null);
        assertTrue(page.isFinishing());
    }

    /** A link with a fragment gets the user's id in its query, before the fragment. */
    @Test
    public void userIdGoesBeforeTheFragment() throws Exception {
        PublicNoticePopActivityTest.login("13800000001", "student1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class);
        intent.putExtra("url", "https://help.qfd.example/app.html?a=1#/home");
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        // With an existing query and a fragment, UserId is joined with & and the fragment stays
        // last.
        assertEquals("https://help.qfd.example/app.html?a=1&UserId=" + UserInfoHelper.getUserInfo().getUid() + "#/home", lastUrl(page));
    }

    /** Links of other schemes go to the system; a link that is no JSON only shows the error. */
    @Test
    public void otherLinks() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        WebView web = (WebView) page.findViewById(R.id.webview);
        // An https link is loaded in the same web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://help.qfd.example/c.html");
        assertEquals("https://help.qfd.example/c.html", lastUrl(page));
        // A tel: link goes out as an ACTION_VIEW intent with the link as data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());
        // The one-argument call sends the text as it is, so the bridge gets something that is not
        // JSON and shows its error toast.
        call(page, "not json");
        assertEquals("WebView Code err:not json", ShadowToast.getTextOfLatestToast());
    }

    /** photoUpload: the picked picture goes to the stand-in and its URL back to the page's callback; photoSave brings it back into the gallery. */
    @Test
    public void photoUploadAnswersTheUrl() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        File image = new File(page.getCacheDir(), "shot.png");
        // An 8 by 8 PNG written to the cache directory is the picture the selector hands back.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        call(page, "photoUpload", "onPhotos", null);
        Intent selector = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The selector is opened for up to 9 pictures.
        assertEquals(9, selector.getIntExtra("max_select_count", 0));
        // Delivers the selector's result: a list holding the one file path.
        shadowOf(page).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(image.getPath()))));
        waitFor(() -> lastUrl(page).startsWith("javascript:onPhotos("));
        // Strips "javascript:onPhotos(" and the closing ")" so the argument parses as a JSON array
        // of URLs.
        JsonArray urls = new JsonParser().parse(lastUrl(page).substring("javascript:onPhotos(".length(), lastUrl(page).length() - 1)).getAsJsonArray();
        assertEquals(1, urls.size());
        // The server must hold a file under the URL that was answered.
        assertNotNull(BackendServer.uploadedFile(urls.get(0).getAsString()));

        call(page, "photoSave", null, "{'url':'" + urls.get(0).getAsString() + "'}");
        // The save runs in the background; its toast carries the saved path after a fixed prefix.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载成功，图片保存在:"));
        String saved = ShadowToast.getTextOfLatestToast().substring("下载成功，图片保存在:".length());
        assertTrue(saved, new File(saved).length() > 0);
    }

    /** nav puts the page's button in the title bar; tapping it calls the page back. */
    @Test
    public void navButtonCallsBack() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        call(page, "nav", "onNav", "{'text':'提交'}");
        View button = page.findViewById(R.id.webview_title_right_bt);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("提交", ((TextView) page.findViewById(R.id.webview_title_right_tv)).getText().toString());
        click(button);
        // The nav button's callback is called with no arguments.
        assertEquals("javascript:onNav()", lastUrl(page));
    }

    /** The page's dialogs and screens: alert, the course page of goToCourseView, the app's version, and no camera to take a picture. */
    @Test
    public void keysOpenDialogsAndScreens() throws Exception {
        BaseWebViewActivity page = open("13800000001", "student1");
        call(page, "alert", null, "{'title':'提示','msg':'已报名'}");
        // alert shows a dialog with the given title and message.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Type 1 opens NewCourseDetailActivity with Id as sketchId; type 9 is rejected with a
        // toast.
        call(page, "goToCourseView", null, "{'Id':'2001','Type':1}");
        Intent course = shadowOf(page).getNextStartedActivity();
        assertEquals(NewCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("2001", course.getStringExtra("sketchId"));
        call(page, "goToCourseView", null, "{'Id':'2001','Type':9}");
        assertEquals("CourseType err:9", ShadowToast.getTextOfLatestToast());

        call(page, "getAppInfo", "onApp", null);
        // getAppInfo answers with appVersion equal to the app's version name.
        assertTrue(lastUrl(page), lastUrl(page).contains("\"appVersion\":\"" + DeviceUtils.getVersionName(page) + "\""));

        call(page, "camera", "onPhotos", null);
        // No camera is available here, so the camera key shows msg_no_camera.
        assertEquals(page.getString(R.string.msg_no_camera), ShadowToast.getTextOfLatestToast());
    }

    /** share opens the platform menu; the WeChat share's success goes back to the page. */
    @Test
    public void shareReportsToThePage() throws Exception {
        // Registers a test account for the Wechat platform; the finally block clears it so no
        // other test sees it.
        Platform.setTestAccount(Wechat.NAME, "wx-1", "student", "http://img/1.png", "union-1", true);
        try {
            BaseWebViewActivity page = open("13800000001", "student1");
            call(page, "share", "onShare", "{'type':0,'desc':'寒假班','text':'快来报名','link':'https://help.qfd.example/n.html','image':'https://help.qfd.example/n.png'}");
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // btn_friend is the share menu's entry that is tapped.
            click(menu.getContentView().findViewById(R.id.btn_friend));
            // The callback gets (1,1) once the share has succeeded.
            waitFor(() -> "javascript:onShare(1,1)".equals(lastUrl(page)));
        } finally {
            Platform.clearTestAccounts();
        }
    }
}
