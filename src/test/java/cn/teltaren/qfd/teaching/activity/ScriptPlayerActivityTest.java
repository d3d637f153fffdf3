/*
 * Robolectric tests that open the replay player by each route a student can take (the course list,
 * the download list, or a direct intent) and check what it shows. Each test opens the player
 * through open, which keeps the controller, so tearDown can pause, stop and destroy it and drain
 * the main looper before unbinding the file downloader host that setUp bound. play moves the main
 * looper's clock and real time forward together, while chat and inked read the chat rows and the
 * teacher bitmap to check what the script has shown so far. setUp gives each test a fresh
 * database.
 */
package cn.teltaren.qfd.teaching.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.impl.FileDownloaderHost;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.player.QfdMediaController;
import cn.teltaren.qfd.courselist.fragment.MyCourses;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;
import cn.teltaren.qfd.teaching.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replay of the finished course 2008 (lesson 200801, 4 s of voice) as the student opens it
 * from the course detail: chat and doodle come in step with the voice; pause, seek, finish.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptPlayerActivityTest {

    /**
     * Set only by open; a test that destroys the screen itself sets it back to null so tearDown
     * does not destroy it a second time.
     */
    private ActivityController<ScriptPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        SettingTestSupport.freshDatabase();
        FileDownloaderHost.bind();
    }

    @After
    public void tearDown() {
        // Null when a test fails before opening the player, or when the test already tore it down.
        if (controller != null) {
            controller.pause().stop().destroy();
            // Runs main-looper work posted during destroy before the downloader host is unbound.
            shadowOf(Looper.getMainLooper()).idle();
        }
        FileDownloaderHost.unbind();
    }


    /** Plays on for ms (the voice runs on the clock), slow enough for the script readers to keep up. */
    private static void play(long ms) throws InterruptedException {
        // Steps of 20 ms, so play(1000) makes 50 steps; a length that is not a multiple of 20 is
        // rounded up to the next step.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives the background script readers wall-clock time to match the
            // looper time just advanced.
            Thread.sleep(20);
        }
    }

    /** Opens the screen the intent names, resolved through the manifest. */
    private ScriptPlayerActivity open(Intent intent) {
        // Fails the test if the intent does not resolve to this screen through the manifest, even
        // though the controller would still build it.
        assertEquals(ScriptPlayerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ScriptPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static String chat(Activity player) {
        // Each row is read as a TextView and followed by '|', so one greeting gives "老师: 同学们好|"
        // and no rows give "".
        ViewGroup rows = (ViewGroup) player.findViewById(R.id.script_msgQuenView);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            all.append(((TextView) rows.getChildAt(i)).getText()).append('|');
        }
        return all.toString();
    }

    /** Ink on the board near the relative point (0 the centre, the edges at -0.5 and 0.5). */
    private static boolean inked(Activity player, float x, float y) {
        DoodleView board = (DoodleView) player.findViewById(R.id.script_dv);
        Bitmap drawn = board.getTeacherBitmap();
        // With a board 400 px wide, x = -0.05 gives (0.45 × 400) = 180.
        int cx = (int) ((x + 0.5f) * board.getWidth());
        int cy = (int) ((y + 0.5f) * board.getHeight());
        // Looks at a 7 × 7 pixel square around the point and counts any pixel whose alpha (the top
        // byte of ARGB) is non-zero as ink.
        for (int i = cx - 3; i <= cx + 3; i++) {
            for (int j = cy - 3; j <= cy + 3; j++) {
                if ((drawn.getPixel(i, j) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void playsChatAndDoodleInStepPausesSeeksAndFinishes() throws Exception {
        FragmentActivity main = MyCourses.open("13800000001", "student1");
        MyCourses.tapReplayRow(main);
        ScriptPlayerActivity player = open(shadowOf(main).getNextStartedActivity());
        // The script files come down, then the player is ready.
        waitFor(20, () -> player.findViewById(R.id.script_err_view).getVisibility() == View.GONE);
        QfdMediaController bar = (QfdMediaController) player.findViewById(R.id.script_media_controller);
        // 4000 ms matches the 4 s of voice.
        assertEquals(4000, bar.getControlDuration());

        // The same button toggles play and pause, and this first press starts play.
        click(bar.findViewById(R.id.pause));
        play(1000);
        // 300 ms: the teacher's greeting; 200 and 800 ms: two strokes on page 0.
        waitFor(() -> chat(player).equals("老师: 同学们好|") && inked(player, -0.05f, -0.1f));
        // Both strokes of page 0 are on the board at once.
        assertTrue(inked(player, -0.05f, -0.4f));

        // Paused, the voice and the script hold.
        bar.findViewById(R.id.pause).performClick();
        // The position is read right after pausing, then compared after 1000 ms of played time.
        int paused = bar.getControlCurrentPos();
        play(1000);
        assertEquals(paused, bar.getControlCurrentPos());
        assertEquals("老师: 同学们好|", chat(player));

        // Played on and dragged to 1700: the chat of the last 20 s again, page 0 from its last
        // clean (1200), so only the stroke of 1600.
        bar.findViewById(R.id.pause).performClick();
        SeekBar progress = (SeekBar) bar.findViewById(R.id.media_controller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(progress).getOnSeekBarChangeListener();
        // The listener is called by hand in the order a finger drag would call it, so the
        // controller seeks on release.
        drag.onStartTrackingTouch(progress);
        // 425 out of 1000 is 0.425 of the 4000 ms voice, which is 1700 ms.
        progress.setProgress(425);
        drag.onStopTrackingTouch(progress);
        waitFor(() -> chat(player).equals("老师: 同学们好|") && inked(player, 0.15f, 0.2f));
        // The stroke at 200 ms comes before the clean at 1200, so it is not drawn again after the
        // seek.
        assertFalse(inked(player, -0.05f, -0.4f));

        // Page 1 at 2000 (a clean board), its stroke at 2400.
        play(1000);
        waitFor(() -> inked(player, -0.1f, -0.1f));
        // Page 1 starts from a clean board, so the page-0 stroke is gone.
        assertFalse(inked(player, 0.15f, 0.2f));

        // The goodbye at 3200; the finish at 4000 turns back to a clean page 0.
        play(1500);
        // The finish turns back to a clean page 0, so the page-1 stroke disappears.
        waitFor(() -> chat(player).endsWith("老师: 下课|") && !inked(player, -0.1f, -0.1f));
        click(player.findViewById(R.id.script_leave));
        assertTrue(player.isFinishing());
    }

    /** A replay the student downloaded plays from the device: no download button. */
    @Test
    public void opensFromTheDownloadList() throws Exception {
        Activity main = SettingTestSupport.mainAs("13800000001", "student1");
        // A stored download row for lesson 200801 with status 3, put straight into the database.
        DownloadFileInfoBean stopped = new DownloadFileInfoBean();
        stopped.setFile_id("200801");
        stopped.setFile_name("初一数学：有理数");
        // The server root comes from the qfd.server system property.
        stopped.setFile_url(System.getProperty("qfd.server") + "script/200801/voice.mp4");
        stopped.setFile_length(64000);
        stopped.setSubject_name("数学");
        stopped.setId_string("0");
        stopped.setFile_status(3);
        new BundleDbHelper().insertDataNoRole(DownloadFileInfoBean.class, stopped);
        SettingTestSupport.openSettings(main, cn.teltaren.qfd.setting.R.id.setting_account_info_realname_id);
        click(main.findViewById(cn.teltaren.qfd.setting.R.id.rl_download_file));
        // Waits until the list exists and shows two rows, the inserted one being at position 1.
        waitFor(() -> main.findViewById(cn.teltaren.qfd.setting.R.id.lv_download_file) != null
                && ((ListView) main.findViewById(cn.teltaren.qfd.setting.R.id.lv_download_file)).getCount() == 2);
        ListView list = (ListView) main.findViewById(cn.teltaren.qfd.setting.R.id.lv_download_file);
        shadowOf(list).performItemClick(1);
        // The first tap on the row moves its status, and the test waits until it reaches 6 before
        // tapping again.
        waitFor(20, () -> ((DownloadFileInfoBean) list.getAdapter().getItem(1)).getFile_status() == 6);

        // The second tap on the same row opens the player.
        shadowOf(list).performItemClick(1);
        ScriptPlayerActivity player = open(shadowOf(main).getNextStartedActivity());
        waitFor(20, () -> player.findViewById(R.id.script_err_view).getVisibility() == View.GONE);
        QfdMediaController bar = (QfdMediaController) player.findViewById(R.id.script_media_controller);
        assertEquals(4000, bar.getControlDuration());
        // A replay played from the device hides the download button.
        assertEquals(View.GONE, bar.findViewById(R.id.download).getVisibility());
    }

    /** A lesson without a recorded script: the whole load is offered again, with nothing to ignore. */
    @Test
    public void lessonWithoutScriptOffersRetry() throws Exception {
        SettingTestSupport.mainAs("13800000001", "student1");
        // An explicit intent for lesson 200101, which has no recorded script.
        ScriptPlayerActivity player = open(new Intent(RuntimeEnvironment.getApplication(), ScriptPlayerActivity.class)
                .putExtra("courseId", "200101").putExtra("title", "初一数学：有理数"));
        View window = player.getWindow().getDecorView();
        // Searched in the whole window's decor view rather than only the activity's content.
        waitFor(20, () -> window.findViewById(R.id.script_player_reload_im) != null);
        assertEquals(View.GONE, window.findViewById(R.id.script_player_ingore_btn).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.script_loading_linear).getVisibility());
    }

    /** Leaving the player ends its two script readers. */
    @Test
    public void leavingEndsTheScriptReaders() throws Exception {
        SettingTestSupport.mainAs("13800000001", "student1");
        ScriptPlayerActivity player = open(new Intent(RuntimeEnvironment.getApplication(), ScriptPlayerActivity.class)
                .putExtra("courseId", "200101").putExtra("title", "初一数学：有理数"));
        Thread[] readers = new Thread[2];
        String[] names = {"parseMsgThread", "doodleThread"};
        for (int i = 0; i < 2; i++) {
            // The two reader threads are private fields, read here by reflection.
            java.lang.reflect.Field field = ScriptPlayerActivity.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            readers[i] = (Thread) field.get(player);
            // Both must be running before leaving, so the later check proves that leaving ended
            // them.
            assertTrue(readers[i].isAlive());
        }
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the screen a second time.
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread reader : readers) {
            // Each reader gets up to 5 s to end; its thread name is the failure message.
            reader.join(5000);
            assertFalse(reader.getName(), reader.isAlive());
        }
    }
}
