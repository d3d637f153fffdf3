/*
 * Exercises PlaybackController against lesson 200801. downloadScript asks RemoteCourseDataSource
 * for the play info, downloads each non-voice file into the lesson's script folder, and returns
 * the URL of the type 7 file as the voice. controller builds a PlaybackController for that voice
 * and records chat entries, doodle entries and the ready, complete and failed events in shared
 * lists. The tests move the voice with play, which advances the main looper clock, and compare the
 * lists with the script's timed entries. Each test needs a fresh database and a bound
 * FileDownloaderHost, which tearDown unbinds afterwards.
 */
package cn.teltaren.android.qtapplib.scriptplayer.playback;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.impl.ScriptDownloadManager;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.remote.RemoteCourseDataSource;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.callback.ChatCallback;
import cn.teltaren.android.qtapplib.scriptplayer.callback.DoodleCallback;
import cn.teltaren.android.qtapplib.scriptplayer.callback.PlaybackListener;
import cn.teltaren.android.qtapplib.impl.FileDownloaderHost;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;


import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replay of lesson 200801 from the stand-in: its script files (chat and doodle) and its voice
 * (64000 bytes: 4 s), played in step.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

    /**
     * Synchronized lists, since controller callbacks may add to them off the test thread; JUnit
     * makes a new instance per test, so each test starts with them empty.
     */
    private final List<String> chats = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> doodles = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Clears the database left by earlier tests and binds the download host that the script
        // downloads go through.
        SettingTestSupport.freshDatabase();
        FileDownloaderHost.bind();
    }

    @After
    public void tearDown() {
        FileDownloaderHost.unbind();
    }


    /** Plays the voice on for ms (the stand-in's player runs on the clock). */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Fetches the lesson's play info and downloads its script files one by one; gives the voice URL. */
    private static String downloadScript(String lessonId) throws Exception {
        // A one-element array lets the anonymous callback hand the list back; failure is ignored
        // here, so a failed fetch leaves it null and the wait never passes.
        CourseReplyInfoList[] info = new CourseReplyInfoList[1];
        new RemoteCourseDataSource().fetchPlayInfo(RuntimeEnvironment.getApplication(), lessonId, new ConfCallbacks.CourseReplyListener() {
            @Override
            public void onRequestFailed() {
            }

            @Override
            public void onCourseReplyLoaded(CourseReplyInfoList list) {
                info[0] = list;
            }
        });
        waitFor(() -> info[0] != null);
        String voice = null;
        // Type 7 marks the voice, which is kept as a URL rather than downloaded; every other file
        // is saved under its URL's last path segment.
        for (CourseReplayInfoBean file : info[0].getCourseDataUrl()) {
            if (file.getType() == 7) {
                voice = file.getUrl();
                continue;
            }
            File local = new File(FileUtil.getScriptFilePath(lessonId) + file.getUrl().substring(file.getUrl().lastIndexOf('/') + 1));
            // Files are fetched one at a time: each must reach the byte size the play info lists
            // before the next download starts, using the longer waitFor(20, ...) form.
            ScriptDownloadManager.getInstance().startDownload(file.getUrl(), local.getPath(), new DownloadFileInfoBean(), 0);
            waitFor(20, () -> local.length() == file.getSize());
        }
        return voice;
    }

    private PlaybackController controller(String voiceUrl) {
        PlaybackController controller = new PlaybackController("200801", voiceUrl);
        controller.setChatCallback(new ChatCallback() {
            @Override
            public void accept(ChatScriptEntry entry) {
                // Each chat entry is logged as its time and the message content, for example "300
                // 同学们好".
                chats.add(entry.getTime() + " " + new MessageBean(entry.getText()).getContent());
            }
        });
        controller.setDoodleCallback(new DoodleCallback() {
            @Override
            public void accept(DoodleScriptEntry entry) {
                // Doodle entries are logged as time, then page after p and type after t, for
                // example "200 p0 t1".
                doodles.add(entry.getTime() + " p" + entry.getPage() + " t" + entry.getType());
            }
        });
        // Only ready, complete and failed are recorded; the listener's other calls do nothing.
        controller.setListener(new PlaybackListener() {
            public void onComplete() { events.add("complete"); }
            public void onStateChanged(int state) { }
            public void onStarted() { }
            public void onPaused() { }
            public void onReady() { events.add("ready"); }
            public void onBufferingStart() { }
            public void onBufferingEnd() { }
            public void onLoadFailed() { events.add("failed"); }
        });
        return controller;
    }

    @Test
    public void playsChatAndDoodleWithTheVoice() throws Exception {
        SettingTestSupport.mainAs("13800000001", "student1");
        PlaybackController controller = controller(downloadScript("200801"));
        waitFor(20, () -> events.contains("ready"));
        // getDuration reports the voice's 4 s length in ms.
        assertEquals(4000, controller.getDuration());

        // Entries come as the voice reaches their time.
        controller.play();
        // One second of voice passes the chat at 300 and the doodles at 200 and 800, but no later
        // entry; waitFor lets delivery catch up.
        play(1000);
        waitFor(() -> chats.size() == 1 && doodles.size() == 2);
        assertEquals("[300 同学们好]", chats.toString());
        assertEquals("[200 p0 t1, 800 p0 t1]", doodles.toString());

        // Paused, the voice and the script hold.
        controller.pause();
        long paused = controller.getPosition();
        play(1000);
        // The sleep gives threads outside the looper time to deliver anything, so an unchanged
        // position and doodle count show that both the voice and the script held.
        Thread.sleep(200);
        assertEquals(paused, controller.getPosition());
        assertEquals(2, doodles.size());

        // A seek (here while paused) plays on from there, replaying the chat from 20 s back and
        // the page from its last clean.
        chats.clear();
        doodles.clear();
        // From 1700, the chats at 300 and 1500 fall within the 20 s window, and the page's entries
        // run from the type 2 entry at 1200 on, so two of each are redelivered.
        controller.seek(1700);
        waitFor(() -> chats.size() == 2 && doodles.size() == 2);
        assertEquals("[300 同学们好, 1500 今天讲有理数]", chats.toString());
        assertEquals("[1200 p0 t2, 1600 p0 t1]", doodles.toString());

        // The page select turns to page 1 (the reader adds its own select before the recorded one).
        play(1000);
        play(700);
        waitFor(() -> chats.size() == 3 && doodles.size() == 5);
        // substring(5) drops the time prefix, four digits plus a space for a time from 1000 to
        // 9999.
        assertEquals("下课", chats.get(2).substring(5));
        assertEquals("[1200 p0 t2, 1600 p0 t1, 2000 p1 t3, 2000 p1 t3, 2400 p1 t1]", doodles.toString());

        // The end of the voice finishes the replay.
        play(1000);
        waitFor(20, () -> events.contains("complete"));
        // After completion getState returns 3; the missing-voice test expects -1 after a failed
        // load.
        assertEquals(3, controller.getState());
        controller.release();
    }

    /** Paused before the first play, the replay still delivers its script once played. */
    @Test
    public void pauseBeforeFirstPlay() throws Exception {
        SettingTestSupport.mainAs("13800000001", "student1");
        PlaybackController controller = controller(downloadScript("200801"));
        waitFor(20, () -> events.contains("ready"));
        // A pause before any play must not stop the first play from delivering the script; the
        // same 1 s then yields the single chat at 300.
        controller.pause();
        controller.play();
        play(1000);
        waitFor(() -> chats.size() == 1 && doodles.size() == 2);
        assertEquals("[300 同学们好]", chats.toString());
        controller.release();
    }

    /** Released while paused, the replay's ticker thread ends. */
    @Test
    public void releaseWhilePausedEndsTicker() throws Exception {
        SettingTestSupport.mainAs("13800000001", "student1");
        PlaybackController controller = controller(downloadScript("200801"));
        waitFor(20, () -> events.contains("ready"));
        controller.play();
        play(500);
        controller.pause();
        // The private ticker thread is read by reflection; WAITING shows the pause parked it, and
        // release must end it within the 2 s join.
        Field field = PlaybackController.class.getDeclaredField("ticker");
        field.setAccessible(true);
        Thread ticker = (Thread) field.get(controller);
        waitFor(() -> ticker.getState() == Thread.State.WAITING);
        controller.release();
        ticker.join(2000);
        assertFalse(ticker.isAlive());
    }

    @Test
    public void missingScriptAndVoiceFail() throws Exception {
        SettingTestSupport.mainAs("13800000001", "student1");
        // A lesson without a recorded script has no play info.
        boolean[] none = new boolean[1];
        // Lesson 200101 has no play info, so the fetch must report through onRequestFailed, and
        // the loaded callback is left empty.
        new RemoteCourseDataSource().fetchPlayInfo(RuntimeEnvironment.getApplication(), "200101", new ConfCallbacks.CourseReplyListener() {
            @Override
            public void onRequestFailed() {
                none[0] = true;
            }

            @Override
            public void onCourseReplyLoaded(CourseReplyInfoList list) {
            }
        });
        waitFor(() -> none[0]);
        // A voice the server doesn't have aborts the replay.
        PlaybackController controller = controller(System.getProperty("qfd.server") + "script/200801/missing.mp4");
        waitFor(20, () -> events.contains("failed"));
        assertEquals(-1, controller.getState());
        controller.release();
    }
}
