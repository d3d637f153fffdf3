/*
 * Drives the notice popup two ways. Through the app, it logs in and brings a BaseActivity to the
 * foreground so that it asks the BackendServer for notices. Directly, it starts
 * PublicNoticePopActivity with a NoticeBean parsed from JSON. The foreground helper resets
 * BaseActivity's static counters by reflection so each new screen counts as the app coming back.
 * Requests and picture loading run in the background, hence waitFor and settle before assertions;
 * added notices are reset after each test, and login and foreground are shared with the other
 * screen tests.
 */
package cn.teltaren.android.qtapplib.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.NoticeBean;
import cn.teltaren.android.qtapplib.service.APKDownloadService;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicNoticePopActivityTest {

    /**
     * Notice template: %s completes the id after "n" and %d gives the type; the notice can be
     * closed, has top and bottom scales of 30 and 20, and one action-2 button with a link.
     */
    private static final String NOTICE = "{\"noticeId\":\"n%s\",\"type\":%d,\"content\":\"寒假班开课\",\"bgUrl\":\"/media/notice-bg.png\","
            + "\"canClose\":1,\"topScale\":30,\"bottomScale\":20,\"buttons\":[{\"action\":2,\"link\":\"https://help.qfd.example/n.html\"}]}";

    @After
    public void forgetNotices() {
        // Without this, notices added in one test would still be served to the next.
        BackendServer.resetNotices();
    }

    /**
     * Fills in phone and password, taps login and waits until preferences mark the login complete.
     */
    public static void login(String phone, String password) throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText(phone);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText(password);
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // the screen the login opens (started activities are recorded for the whole app)
        shadowOf(login).getNextStartedActivity();
    }

    /** The app comes back to the foreground on a screen: BaseActivity's hook asks for notices. Returns the screen. */
    public static BaseActivity foreground() throws Exception {
        // every screen of the earlier steps has gone to the background
        Field count = BaseActivity.class.getDeclaredField("activeCount");
        count.setAccessible(true);
        // Zero active screens, so the next screen set up counts as the first one.
        count.setInt(null, 0);
        Field active = BaseActivity.class.getDeclaredField("isAppActive");
        active.setAccessible(true);
        // Together with the zeroed count, this makes the new screen's lifecycle see a return to
        // the foreground.
        active.setBoolean(null, false);
        // setupActivity runs create, start and resume, where the foreground hook fires.
        return Robolectric.setupActivity(BaseActivity.class);
    }

    /** The notice pops up when the app comes back, and its button opens the notice's page; a type-2 notice pops up once. */
    @Test
    public void noticePopsUpOnce() throws Exception {
        login("13800000001", "student1");
        BackendServer.addNotice(String.format(NOTICE, "701", 2));
        BaseActivity screen = foreground();
        // The notice request runs in the background, so the popup intent shows up on the screen's
        // shadow some time later.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pop = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublicNoticePopActivity.class.getName(), pop.getComponent().getClassName());
        // Start.launch builds the popup from the captured intent so that its buttons can be
        // clicked.
        PublicNoticePopActivity notice = (PublicNoticePopActivity) Start.launch(pop);
        LinearLayout buttons = (LinearLayout) notice.findViewById(R.id.linear_btns);
        // The button row is filled only after the notice has been built in the background.
        waitFor(() -> buttons.getChildCount() == 1);
        click(buttons.getChildAt(0));
        Intent web = shadowOf(notice).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.qfd.example/n.html", web.getStringExtra("url"));

        // A second return to the foreground; settle gives any request time to end, and no started
        // activity means n701 is not shown again.
        BaseActivity again = foreground();
        settle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A teacher gets no type-2 notice, only the type-1 one after it. */
    @Test
    public void teacherSkipsType2() throws Exception {
        login("13800000002", "teacher1");
        BackendServer.addNotice(String.format(NOTICE, "702", 2));
        BackendServer.addNotice(String.format(NOTICE, "703", 1));
        BaseActivity screen = foreground();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Notices 702 and 703 are both served; the one shown to the teacher must be n703.
        NoticeBean shown = shadowOf(screen).getNextStartedActivity().getParcelableExtra("noticeBean");
        assertEquals("n703", shown.getNoticeId());
    }

    /** A type-1 notice pops up again once a day has passed, not before. */
    @Test
    public void type1AgainAfterADay() throws Exception {
        login("13800000001", "student1");
        BackendServer.addNotice(String.format(NOTICE, "704", 1));
        BaseActivity first = foreground();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        // Takes the first popup off the list so that a later one can be told apart.
        shadowOf(first).getNextStartedActivity();
        BaseActivity soon = foreground();
        settle();
        // Still within the day, so no second popup.
        assertNull(shadowOf(soon).getNextStartedActivity());
        // a day goes by: the notice was shown 25 hours ago
        BundleDbHelper db = new BundleDbHelper();
        // The stored row for n704, written when it was shown, has its ts moved back 25 hours, more
        // than a day.
        NoticeBean kept = db.queryForAll(NoticeBean.class).get(0);
        kept.setTs(kept.getTs() - Duration.ofHours(25).toMillis());
        // The row is replaced by deleting n704 and inserting the changed bean.
        db.deleteData(NoticeBean.class, "noticeId", "n704");
        db.insertData(NoticeBean.class, kept);
        BaseActivity nextDay = foreground();
        waitFor(() -> shadowOf(nextDay).peekNextStartedActivity() != null);
        NoticeBean shown = shadowOf(nextDay).getNextStartedActivity().getParcelableExtra("noticeBean");
        assertEquals("n704", shown.getNoticeId());
    }

    /** A new-version notice that can't be closed: its button starts the APK download and stays, Back is swallowed. */
    @Test
    public void versionNoticeDownloads() throws Exception {
        BackendServer.start();
        String server = System.getProperty("qfd.server");
        // canClose 0 and one action-3 button whose link is the APK on the test server.
        NoticeBean bean = new Gson().fromJson("{\"noticeId\":\"n705\",\"type\":1,\"bgUrl\":\"" + server + "media/notice-bg.png\","
                + "\"canClose\":0,\"topScale\":30,\"bottomScale\":20,\"buttons\":[{\"action\":3,\"link\":\"" + server + "media/qfd-2.5.0.apk\"}]}", NoticeBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticePopActivity.class);
        intent.putExtra("noticeBean", bean);
        PublicNoticePopActivity notice = Robolectric.buildActivity(PublicNoticePopActivity.class, intent).setup().get();
        LinearLayout buttons = (LinearLayout) notice.findViewById(R.id.linear_btns);
        waitFor(() -> buttons.getChildCount() == 1);
        // With canClose 0 the close control is hidden.
        assertEquals(View.GONE, notice.findViewById(R.id.public_activity_pop_lay_close_id).getVisibility());
        click(buttons.getChildAt(0));
        assertEquals("开始下载新版应用!", ShadowToast.getTextOfLatestToast());
        // The button starts APKDownloadService with the link as downloadUrl and leaves the popup
        // open.
        Intent service = shadowOf(notice).getNextStartedService();
        assertEquals(APKDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(server + "media/qfd-2.5.0.apk", service.getStringExtra("downloadUrl"));
        assertFalse(notice.isFinishing());
        // onKeyDown returns false for Back on this notice.
        assertFalse(notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** A background picture sent without a content length (chunked) still builds the popup. */
    @Test
    public void pictureWithoutLength() throws Exception {
        // Port 0 lets the system pick a free port; the handler answers every path.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            // A response length of 0 makes the JDK server send a chunked body with no
            // Content-Length header.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[4096]);
            }
        });
        chunked.start();
        try {
            PublicNoticePopActivity notice = open("\"type\":2,\"bgUrl\":\"http://127.0.0.1:" + chunked.getAddress().getPort()
                    + "/bg.png\",\"canClose\":1,\"buttons\":[{\"action\":1}]");
            LinearLayout buttons = (LinearLayout) notice.findViewById(R.id.linear_btns);
            // The button row appears once the picture step has ended.
            waitFor(() -> buttons.getChildCount() == 1);
        } finally {
            // stop(0) ends the server at once, inside finally so a failed wait still frees the
            // port.
            chunked.stop(0);
        }
    }

    /** A notice that can't be closed whose picture can't be loaded closes instead of staying empty. */
    @Test
    public void missingPictureCloses() throws Exception {
        BackendServer.start();
        // missing.png is not served; with canClose 0 the popup is expected to finish.
        PublicNoticePopActivity notice = open("\"type\":1,\"bgUrl\":\"" + System.getProperty("qfd.server") + "media/missing.png\",\"canClose\":0");
        waitFor(notice::isFinishing);
    }

    /** Back on a closable type-1 notice without buttons is swallowed, without a crash. */
    @Test
    public void backWithoutButtons() throws Exception {
        BackendServer.start();
        PublicNoticePopActivity notice = open("\"type\":1,\"bgUrl\":\"" + System.getProperty("qfd.server") + "media/notice-bg.png\",\"canClose\":1");
        // No buttons and canClose 1; Back still returns false from onKeyDown.
        assertFalse(notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** On a high-density pad (3 px a dp) a long notice text gets the design's room in dp, not in pixels. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void longTextOnDenseScreen() throws Exception {
        BackendServer.start();
        // Forty copies of the text joined by an escaped \n, which JSON parsing turns into
        // newlines, give forty lines.
        PublicNoticePopActivity notice = open("\"type\":1,\"bgUrl\":\"" + System.getProperty("qfd.server") + "media/notice-bg.png\",\"content\":\""
                + String.join("\\n", Collections.nCopies(40, "寒假班开课")) + "\",\"canClose\":1,\"topScale\":30,\"bottomScale\":20");
        TextView text = (TextView) notice.findViewById(R.id.txt_content);
        waitFor(() -> text.getText().length() > 0 && text.getHeight() > 0);
        // At xxhdpi's 3 px per dp, 560 px is about 187 dp; the text view must be taller than that.
        assertTrue(text.getHeight() > 560);
    }

    /** Opens the popup for a notice given by its JSON fields. */
    private static PublicNoticePopActivity open(String fields) {
        // Every notice opened this way has id n706; fields supply the rest of the JSON object.
        NoticeBean bean = new Gson().fromJson("{\"noticeId\":\"n706\"," + fields + "}", NoticeBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticePopActivity.class);
        intent.putExtra("noticeBean", bean);
        return Robolectric.buildActivity(PublicNoticePopActivity.class, intent).setup().get();
    }

    /** Lets the notice request and the loader end. */
    static void settle() throws Exception {
        // 50 rounds of idling the main looper and sleeping 20 ms, about one second, so background
        // work can post its results and have them run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
