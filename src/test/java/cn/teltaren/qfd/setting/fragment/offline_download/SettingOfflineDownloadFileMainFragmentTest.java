package cn.teltaren.qfd.setting.fragment.offline_download;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.impl.ScriptDownloadManager;
import cn.teltaren.android.qtapplib.impl.FileDownloaderHost;
import cn.teltaren.android.qtapplib.ui.base.BaseFragmentManager;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline downloads page of the settings menu: subject tabs over the downloaded lesson voices,
 * which download from the stand-in (lesson 200801 of 初一数学: 64000 bytes; 200301 of 三年级语文: 32000).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingOfflineDownloadFileMainFragmentTest {

    @Before
    public void setUp() throws Exception {
        SettingTestSupport.freshDatabase();
        FileDownloaderHost.bind();
    }

    @After
    public void tearDown() {
        BackendServer.releaseTransfers();
        FileDownloaderHost.unbind();
    }

    /** A download the replay screen left stopped: the lesson's voice, none of it fetched yet. */
    private static DownloadFileInfoBean stopped(String lessonId, String name, String subject, long length) {
        DownloadFileInfoBean bean = new DownloadFileInfoBean();
        bean.setFile_id(lessonId);
        bean.setFile_name(name);
        bean.setFile_url(System.getProperty("qfd.server") + "script/" + lessonId + "/voice.mp4");
        bean.setFile_length(length);
        bean.setSubject_name(subject);
        bean.setId_string("0");
        bean.setFile_status(3);
        new BundleDbHelper().insertDataNoRole(DownloadFileInfoBean.class, bean);
        return bean;
    }

    private static List<DownloadFileInfoBean> records() {
        return new BundleDbHelper().queryForAllNoRole(DownloadFileInfoBean.class);
    }

    /** The status of the one record, or -1 while there is none (a save deletes it, then inserts it). */
    private static int status() {
        List<DownloadFileInfoBean> records = records();
        return records.isEmpty() ? -1 : records.get(0).getFile_status();
    }

    /** Waits as waitFor does, letting the clock run: FileDownloader and the page hand some steps over with a delay. */
    static void settle(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** A student's download page, listing one stopped lesson under its header. */
    private static Activity openWithOneStopped() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        stopped("200801", "初一数学：有理数", "数学", 64000);
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.rl_download_file));
        waitFor(() -> main.findViewById(R.id.lv_download_file) != null
                && ((ListView) main.findViewById(R.id.lv_download_file)).getCount() == 2);
        return main;
    }

    @Test
    public void startPlayAndDelete() throws Exception {
        Activity main = openWithOneStopped();
        ScrollIndicatorView tabs = (ScrollIndicatorView) main.findViewById(R.id.tab_indicator);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        ListView list = (ListView) main.findViewById(R.id.lv_download_file);
        File voice = new File(FileUtil.getScriptFilePath("200801") + "voice.mp4");

        // Start: the stopped row downloads the voice and moves under the finished header.
        shadowOf(list).performItemClick(1);
        settle(() -> {
            List<DownloadFileInfoBean> records = records();
            return voice.length() == 64000 && !records.isEmpty() && records.get(0).getFile_status() == 6;
        });
        settle(() -> ((DownloadFileInfoBean) list.getAdapter().getItem(0)).getType() == 1
                && ((DownloadFileInfoBean) list.getAdapter().getItem(1)).getFile_status() == 6);

        // Play: a finished row opens the replay screen on its lesson.
        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.teltaren.qfd.teaching.activity.ScriptPlayerActivity", play.getComponent().getClassName());
        assertEquals("200801", play.getStringExtra("courseId"));

        // Delete: edit, select all, delete: the record and the file go, and the page is empty.
        click(main.findViewById(R.id.actionbar_right_textButton));
        assertEquals(View.VISIBLE, main.findViewById(R.id.delete_layout).getVisibility());
        click(main.findViewById(R.id.cb_select_all));
        click(main.findViewById(R.id.btn_delete));
        settle(() -> records().isEmpty() && !voice.exists() && tabs.getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.actionbar_right_textButton).getVisibility());
    }

    /** In edit mode, a row checked and unchecked turns delete off; select all turns it on again. */
    @Test
    public void selectAllEnablesDelete() throws Exception {
        Activity main = openWithOneStopped();
        click(main.findViewById(R.id.actionbar_right_textButton));
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) main.findViewById(R.id.lv_download_file)).getChildAt(1);
        row.findViewById(R.id.cb_select).performClick();
        row.findViewById(R.id.cb_select).performClick();
        assertFalse(main.findViewById(R.id.btn_delete).isEnabled());
        click(main.findViewById(R.id.cb_select_all));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.btn_delete).isEnabled());
    }

    /** Edit begun before the page's rows arrive: select all is usable once they are there. */
    @Test
    public void editBeforeRowsArrive() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        stopped("200801", "初一数学：有理数", "数学", 64000);
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.rl_download_file));
        // the main thread goes one step at a time up to the page's first showing, ahead of its rows
        while (main.findViewById(R.id.cb_select_all) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        main.findViewById(R.id.actionbar_right_textButton).performClick();
        assertFalse(main.findViewById(R.id.cb_select_all).isEnabled());
        waitFor(() -> ((ListView) main.findViewById(R.id.lv_download_file)).getCount() == 2);
        assertTrue(main.findViewById(R.id.cb_select_all).isEnabled());
    }

    @Test
    public void oneDownloadAtATime() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        stopped("200801", "初一数学：有理数", "数学", 64000);
        stopped("200301", "三年级语文：古诗朗读", "语文", 32000);
        List<Integer> waiting = Collections.synchronizedList(new ArrayList<Integer>());
        ScriptDownloadManager.TaskCallback watcher = new ScriptDownloadManager.TaskCallback() {
            @Override
            public void onTaskStateChanged(BaseDownloadTask task, int state) {
            }

            @Override
            public void onBeanStateChanged(DownloadFileInfoBean bean, int state) {
                waiting.add(bean.getFile_status());
            }
        };
        ScriptDownloadManager.getInstance().addListener(watcher);
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.rl_download_file));
        waitFor(() -> main.findViewById(R.id.lv_download_file) != null
                && ((ListView) main.findViewById(R.id.lv_download_file)).getCount() == 3);
        // A tab for all, then one per subject.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_dowload)).getAdapter().getCount());

        // Started together, the second waits (status 4) until the first has finished, then runs.
        ListView list = (ListView) main.findViewById(R.id.lv_download_file);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        settle(() -> {
            List<DownloadFileInfoBean> records = records();
            return records.size() == 2 && records.get(0).getFile_status() == 6 && records.get(1).getFile_status() == 6;
        });
        assertEquals(Collections.singletonList(4), waiting);
        assertEquals(32000, new File(FileUtil.getScriptFilePath("200301") + "voice.mp4").length());
        ScriptDownloadManager.getInstance().removeListener(watcher);
    }

    /** A download put before the running one runs at once; the displaced one finishes after it, in its own file. */
    @Test
    public void enqueuedDownloadRunsFirst() throws Exception {
        DownloadFileInfoBean first = stopped("200801", "初一数学：有理数", "数学", 64000);
        DownloadFileInfoBean second = stopped("200301", "三年级语文：古诗朗读", "语文", 32000);
        File firstVoice = new File(FileUtil.getScriptFilePath("200801") + "voice.mp4");
        File secondVoice = new File(FileUtil.getScriptFilePath("200301") + "voice.mp4");
        firstVoice.delete();
        secondVoice.delete();
        ScriptDownloadManager.getInstance().startDownload(first.getFile_url(), firstVoice.getPath(), first, 7);
        ScriptDownloadManager.getInstance().enqueueTask(second.getFile_url(), secondVoice.getPath(), second, 7);
        settle(() -> secondVoice.length() == 32000 && firstVoice.length() == 64000);
    }

    /** Clear all stops the running download and starts none of those waiting. */
    @Test
    public void clearAllStartsNoWaitingDownload() throws Exception {
        DownloadFileInfoBean first = stopped("200801", "初一数学：有理数", "数学", 64000);
        DownloadFileInfoBean second = stopped("200301", "三年级语文：古诗朗读", "语文", 32000);
        String firstPath = FileUtil.getScriptFilePath("200801") + "voice.mp4";
        String secondPath = FileUtil.getScriptFilePath("200301") + "voice.mp4";
        new File(firstPath).delete();
        new File(secondPath).delete();
        List<String> states = Collections.synchronizedList(new ArrayList<String>());
        ScriptDownloadManager.TaskCallback watcher = new ScriptDownloadManager.TaskCallback() {
            @Override
            public void onTaskStateChanged(BaseDownloadTask task, int state) {
                states.add((task.getUrl().equals(first.getFile_url()) ? "first " : "second ") + state);
            }

            @Override
            public void onBeanStateChanged(DownloadFileInfoBean bean, int state) {
            }
        };
        ScriptDownloadManager.getInstance().addListener(watcher);
        BackendServer.holdTransfers();
        ScriptDownloadManager.getInstance().startDownload(first.getFile_url(), firstPath, first, 7);
        ScriptDownloadManager.getInstance().startDownload(second.getFile_url(), secondPath, second, 7);
        settle(() -> states.contains("first " + ScriptDownloadManager.STATE_STARTED));
        ScriptDownloadManager.getInstance().clearAll();
        settle(() -> states.contains("first " + ScriptDownloadManager.STATE_PAUSED));
        // The waiting download, had it started, would report within a second.
        long end = System.currentTimeMillis() + 1000;
        settle(() -> System.currentTimeMillis() > end);
        assertFalse(states.toString(), states.toString().contains("second"));
        ScriptDownloadManager.getInstance().removeListener(watcher);
    }

    /** A running download paused from its row (the stand-in holds the transfer midway) continues from the row to the whole file. */
    @Test
    public void pauseRunningDownloadAndContinue() throws Exception {
        Activity main = mainAs("13800000001", "student1");
        DownloadFileInfoBean stopped = stopped("200801", "初一数学：有理数", "数学", 64000);
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.rl_download_file));
        waitFor(() -> main.findViewById(R.id.lv_download_file) != null
                && ((ListView) main.findViewById(R.id.lv_download_file)).getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.lv_download_file);
        DownloadFileInfoBean row = (DownloadFileInfoBean) list.getAdapter().getItem(1);
        File voice = new File(FileUtil.getScriptFilePath("200801") + "voice.mp4");

        // Start with the transfer held: the row runs (status 2) with part of the file.
        BackendServer.holdTransfers();
        shadowOf(list).performItemClick(1);
        settle(() -> row.getFile_status() == 2 && row.getFinished_size() > 0);

        // Pause: the row and its record stop (status 3) short of the whole file.
        shadowOf(list).performItemClick(1);
        settle(() -> row.getFile_status() == 3 && status() == 3);
        long part = records().get(0).getFinished_size();
        assertTrue(part > 0 && part < 64000);

        // Continue (once the paused task's thread, held in its read, has let go): the rest comes,
        // the record finishes (status 6) with the served bytes. When that thread still wrote its
        // held part after the continue, the download fails (status 5) and the row is tapped again,
        // as the page offers.
        BackendServer.releaseTransfers();
        settle(() -> !FileDownloadServiceProxy.getImpl().isDownloading(stopped.getFile_url(), voice.getPath()));
        shadowOf(list).performItemClick(1);
        settle(() -> {
            if (row.getFile_status() == 5) {
                shadowOf(list).performItemClick(1);
            }
            return voice.length() == 64000 && status() == 6;
        });
        try (InputStream in = new URL(stopped.getFile_url()).openStream()) {
            byte[] served = new byte[64000];
            for (int n = 0; n < served.length; ) {
                n += in.read(served, n, served.length - n);
            }
            assertArrayEquals(served, Files.readAllBytes(voice.toPath()));
        }
    }

    /** A running download deleted from the list (the transfer held midway) stops: its record and file stay gone. */
    @Test
    public void deleteRunningDownload() throws Exception {
        Activity main = openWithOneStopped();
        ListView list = (ListView) main.findViewById(R.id.lv_download_file);
        DownloadFileInfoBean row = (DownloadFileInfoBean) list.getAdapter().getItem(1);
        File voice = new File(FileUtil.getScriptFilePath("200801") + "voice.mp4");
        List<Integer> ends = Collections.synchronizedList(new ArrayList<Integer>());
        ScriptDownloadManager.TaskCallback watcher = new ScriptDownloadManager.TaskCallback() {
            @Override
            public void onTaskStateChanged(BaseDownloadTask task, int state) {
                if (state == ScriptDownloadManager.STATE_PAUSED || state == ScriptDownloadManager.STATE_PENDING) {
                    ends.add(state);
                }
            }

            @Override
            public void onBeanStateChanged(DownloadFileInfoBean bean, int state) {
            }
        };
        ScriptDownloadManager.getInstance().addListener(watcher);
        BackendServer.holdTransfers();
        shadowOf(list).performItemClick(1);
        settle(() -> row.getFile_status() == 2 && row.getFinished_size() > 0);

        click(main.findViewById(R.id.actionbar_right_textButton));
        click(main.findViewById(R.id.cb_select_all));
        click(main.findViewById(R.id.btn_delete));
        BackendServer.releaseTransfers();
        // The task ends (stopped, or finished had it run on), then nothing of it is left.
        settle(() -> !ends.isEmpty() && records().isEmpty() && !voice.exists()
                && !FileDownloadServiceProxy.getImpl().isDownloading(row.getFile_url(), voice.getPath()));
        ScriptDownloadManager.getInstance().removeListener(watcher);
    }

    /** The app left (its activity destroyed) while the page's subject query runs: the answer, coming after, is dropped. */
    @Test
    public void subjectsAnsweredAfterLeaving() throws Exception {
        mainAs("13800000001", "student1");
        stopped("200801", "初一数学：有理数", "数学", 64000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        openSettings(main, R.id.setting_account_info_realname_id);
        BaseFragmentManager pane = SettingTestSupport.settingsTab(main).getmBaseFragmentManager();
        click(main.findViewById(R.id.rl_download_file));
        pane.getFragmentManager().executePendingTransactions();
        Fragment page = pane.currentFragment();
        controller.pause().stop().destroy();
        Field field = SettingOfflineDownloadFileMainFragment.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(page);
        long end = System.currentTimeMillis() + 10000;
        while (!handler.hasMessages(1)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(handler.hasMessages(1));
    }
}
