/*
 * Drives the replay player end to end under Robolectric. Before each test, a fresh DownloadService
 * is bound and any cached database helper is dropped. Each test then either walks the real login,
 * course feed and grade picker to the replay tap, or builds the player intent directly through
 * IntentUtil. Start.launch turns that intent into a running player. Playback only moves when play
 * advances the main looper clock, and the position is read back through QfdMediaController.
 * Gestures are fed to the root view as single down, move, up sequences, and BackendServer's last
 * replay report shows what leaving sent.
 */
package cn.teltaren.android.qtapplib.player;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.blockdownload.DownloadService;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replay video player, opened from the home feed's replays: the stand-in serves the video
 * (at the stand-in's 16000 bytes a second, replay 604's 400000 bytes last 25 s).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** The player binds the download service; Robolectric hands it this instance's binder. */
    @Before
    public void downloadService() {
        // Registering this component lets Robolectric answer the player's bindService with the
        // binder of a service it has already created through setupService.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }

    @Before
    public void freshDatabase() throws Exception {
        // DatabaseHelper keeps its helper in the private static dataHelper, which is reached by
        // reflection because static fields can outlive one test's application.
        Field helper = DatabaseHelper.class.getDeclaredField("dataHelper");
        helper.setAccessible(true);
        // Only a helper left behind is released through OpenHelperManager before the field is
        // nulled; on a first run nothing is touched.
        if (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
    }

    /** Student 13800000001 picks 初一, whose one replay (604) the feed shows; a tap opens the player. */
    private static Intent replayIntent() throws Exception {
        // Drives the real login screen, then polls until the app records that login finished, so
        // the next started activity is the main screen.
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText("13800000001");
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText("student1");
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        Activity main = Start.launch(shadowOf(login).getNextStartedActivity());
        // Waits until the course grid exists and holds exactly one sketch, with id 2009, so the
        // signed-in student's feed has loaded before the grade is changed.
        waitFor(() -> {
            GridView courses = (GridView) main.findViewById(cn.teltaren.qfd.course.R.id.course_grid_view);
            return courses != null && courses.getAdapter().getCount() == 1
                    && "2009".equals(((SketchBean) courses.getAdapter().getItem(0)).getSketchId());
        });
        click(main.findViewById(cn.teltaren.qfd.course.R.id.course_section_slect_bt));
        // The grade selector opens a PopupWindow; Robolectric's latest popup gives its list, so
        // the row named 初一 is found by its bean's name rather than by a fixed index.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView grades = (ListView) popup.getContentView().findViewById(cn.teltaren.qfd.course.R.id.grade_select_listView);
        // Every row is checked; if no row is named 初一, nothing is clicked and the replay grid is
        // left as it was.
        for (int i = 0; i < grades.getCount(); i++) {
            if ("初一".equals(((GradeBean) grades.getAdapter().getItem(i)).getName())) {
                shadowOf(grades).performItemClick(i);
            }
        }
        // The replay grid's adapter may still be null right after the grade click, hence the null
        // check before counting the one expected item.
        waitFor(() -> {
            GridView replays = (GridView) main.findViewById(cn.teltaren.qfd.course.R.id.course_playback_items);
            return replays.getAdapter() != null && replays.getAdapter().getCount() == 1;
        });
        // Tapping item 0 makes the main screen start the player; the intent is returned unlaunched
        // so the test can check its data URI and launch it twice.
        shadowOf((GridView) main.findViewById(cn.teltaren.qfd.course.R.id.course_playback_items)).performItemClick(0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * All three events share the down time t, with event times t, t+10 and t+50 in order; for
     * example, drag(root, 600, 300, 300, 300) is a 300 px move to the left with no vertical
     * change.
     */
    private static void drag(View root, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // One move: each scroll event steps once.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Advances Robolectric's main looper clock by ms and runs what falls due, so the player's
     * position moves only inside these calls.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsPausesSeeksAndResumes() throws Exception {
        Intent intent = replayIntent();
        // Confirms the tap produced the player for replay 604 before it is launched.
        assertTrue(intent.getData().toString().endsWith("/media/replay604.mp4"));
        Activity player = Start.launch(intent);
        QfdMediaController controller = (QfdMediaController) player.findViewById(R.id.qfd_media_controller);
        // First launch: the guide stands over the paused video until tapped.
        View guide = player.findViewById(R.id.guide_root);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The controller reports the 25 s length in ms; waiting for it ensures the stream is
        // prepared before the guide is dismissed.
        waitFor(() -> controller.getControlDuration() == 25000);
        click(guide);
        assertEquals(View.GONE, guide.getVisibility());
        // Position is compared as a difference from before, so any movement during loading does
        // not count; 6000 ms of looper time must add 6000 ms of playback, within 100 ms.
        long before = controller.getControlCurrentPos();
        play(6000);
        assertEquals(6000, controller.getControlCurrentPos() - before, 100);

        // Pause holds the position.
        click(player.findViewById(R.id.pause));
        long paused = controller.getControlCurrentPos();
        play(3000);
        // Unlike the playing check, this one has no tolerance: three seconds of looper time must
        // leave the paused position exactly unchanged.
        assertEquals(paused, controller.getControlCurrentPos());

        // A swipe to the left rewinds 5 s, one upward stroke raises the volume one step.
        View root = player.findViewById(R.id.root);
        drag(root, 600, 300, 300, 300);
        // The rewind is clamped at zero: with paused at 6000 the expected position is 1000, and
        // with paused under 5000 it would be 0.
        assertEquals(Math.max(0, paused - 5000), controller.getControlCurrentPos());
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The volume is read first so the check is relative to whatever level the device starts
        // at, not a fixed value.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        drag(root, 300, 600, 300, 100);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The second click on the same button resumes playback, so the 4 s of looper time move the
        // position that leaving will save.
        click(player.findViewById(R.id.pause));
        play(4000);
        long left = controller.getControlCurrentPos();

        // Leaving saves the position and reports the time watched.
        click(player.findViewById(R.id.leave));
        assertTrue(player.isFinishing());
        // The wait matches by content, since the report must name replay 604 in quotes; type 1 is
        // the value the download-button test passes for a replay.
        waitFor(() -> BackendServer.lastReplayReport() != null && BackendServer.lastReplayReport().contains("\"604\""));
        assertTrue(BackendServer.lastReplayReport().contains("\"type\":1"));

        // Opening it again resumes where it was left, without the guide.
        Activity again = Start.launch(intent);
        QfdMediaController controller2 = (QfdMediaController) again.findViewById(R.id.qfd_media_controller);
        // The guide is checked as not VISIBLE rather than GONE, so either hidden state passes on
        // the second launch.
        assertFalse(again.findViewById(R.id.guide_root).getVisibility() == View.VISIBLE);
        waitFor(() -> controller2.getControlDuration() == 25000);
        // Resume is checked with >= because the restored player may have moved past the saved
        // position by the time its duration is known.
        assertTrue(controller2.getControlCurrentPos() >= left);
    }

    /** A video the server doesn't have (404) closes the player with a notice. */
    @Test
    public void missingVideoClosesPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the first launch as done so no guide stands over the player in this test.
        new PlayerDb(app).setFirstLaunch(false);
        // startVideoPlayer starts the player from the application, with the server base from the
        // qfd.server system property; the next started activity is then launched by hand.
        IntentUtil.startVideoPlayer(app, System.getProperty("qfd.server") + "media/replay699.mp4", "回放", "699", 1);
        Activity player = Start.launch(shadowOf(app).getNextStartedActivity());
        // The player finishes itself on the failed load, and the toast it leaves must be
        // player_url_null.
        waitFor(player::isFinishing);
        assertEquals(app.getString(R.string.player_url_null), ShadowToast.getTextOfLatestToast());
    }

    /** A lesson's video (type 2, from my courses) offers the download button; a replay (type 1) hides it. */
    @Test
    public void lessonVideoShowsDownloadButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PlayerDb(app).setFirstLaunch(false);
        // Both launches use the same video URL; only the last argument differs, 2 here and 1
        // below, and that alone decides the download button's visibility in this test.
        IntentUtil.startVideoPlayer(app, System.getProperty("qfd.server") + "media/replay604.mp4", "课", "2002", 2);
        Activity lesson = Start.launch(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.download).getVisibility());
        IntentUtil.startVideoPlayer(app, System.getProperty("qfd.server") + "media/replay604.mp4", "回放", "604", 1);
        Activity replay = Start.launch(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, replay.findViewById(R.id.download).getVisibility());
    }
}
