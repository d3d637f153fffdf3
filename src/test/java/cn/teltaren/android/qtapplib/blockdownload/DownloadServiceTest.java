package cn.teltaren.android.qtapplib.blockdownload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadThreadInfoBean;
import cn.teltaren.android.qtapplib.blockdownload.task.DownloadTaskManager;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;
import cn.teltaren.qfd.server.BackendServer;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The block download service as the player and the download list drive it: a bound client
 * registers for status, files are started, paused and resumed by intent, and each file comes from
 * the stand-in in three ranged requests.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private ServiceController<DownloadService> service;
    private final List<String> events = new ArrayList<>();

    @Before
    public void freshDatabase() throws Exception {
        Field helper = DatabaseHelper.class.getDeclaredField("dataHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
    }

    @After
    public void stopService() {
        BackendServer.releaseTransfers();
        if (service != null) {
            service.destroy();
        }
    }

    private static DownloadFileInfoBean video(String id, String name) {
        DownloadFileInfoBean info = new DownloadFileInfoBean();
        info.setFile_id(id);
        info.setFile_name(name);
        info.setId_string(name + id + ".mp4");
        info.setFile_url(System.getProperty("qfd.server") + "media/" + name + ".mp4");
        info.setFile_type("mp4");
        info.setType(2);
        info.setFile_status(1);
        return info;
    }

    private void command(String action, DownloadFileInfoBean info) {
        Intent intent = new Intent(action);
        intent.putExtra(DownloadService.EXTRA_FILE_INFO, info);
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Runs the clock on a second at a time (the queue polls once a second) until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Thread.sleep(30);
        }
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static DownloadFileInfoBean stored(String idString) {
        List<DownloadFileInfoBean> rows = new BundleDbHelper().queryDataNoRole(DownloadFileInfoBean.class, "id_string", idString);
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    /** Starts the service and binds a client that registers for the status of every file. */
    private void bindClient() throws Exception {
        service = Robolectric.buildService(DownloadService.class).create();
        // The device's storage has room (Robolectric knows no free space by itself).
        File movies = service.get().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        ShadowStatFs.registerStats(movies, 100000, 100000, 100000);
        Messenger server = new Messenger(service.get().onBind(new Intent(DownloadService.ACTION_CONNECT)));
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                events.add(msg.what + ":" + data.getString("file_id"));
            }
        });
        Message register = Message.obtain(null, DownloadService.MSG_REGISTER_CLIENT);
        register.replyTo = client;
        server.send(register);
        Message connect = Message.obtain(null, DownloadService.MSG_SET_SERVER);
        connect.replyTo = client;
        server.send(connect);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts both downloads before the queue's clock moves, so one runs and the other waits;
     * returns {running, waiting}.
     */
    private DownloadFileInfoBean[] startTwo(DownloadFileInfoBean a, DownloadFileInfoBean b) throws Exception {
        command(DownloadService.ACTION_START, a);
        command(DownloadService.ACTION_START, b);
        waitFor(() -> stored(a.getId_string()) != null && stored(b.getId_string()) != null
                && (stored(a.getId_string()).getFile_status() == 4 || stored(b.getId_string()).getFile_status() == 4));
        return stored(a.getId_string()).getFile_status() == 4 ? new DownloadFileInfoBean[]{b, a} : new DownloadFileInfoBean[]{a, b};
    }

    @Test
    public void downloadsInRangesPausesAndResumes() throws Exception {
        bindClient();

        // One download runs at a time: with the clock held, one of the two waits; it is paused.
        DownloadFileInfoBean[] pair = startTwo(video("604", "replay604"), video("603", "replay603"));
        DownloadFileInfoBean first = pair[0];
        DownloadFileInfoBean second = pair[1];
        command(DownloadService.ACTION_STOP, second);
        runUntil(() -> events.contains(DownloadService.MSG_PAUSED + ":" + second.getFile_id()));
        runUntil(() -> events.contains(DownloadService.MSG_FINISHED + ":" + first.getFile_id()));

        DownloadFileInfoBean done = stored(first.getId_string());
        assertEquals(6, done.getFile_status());
        assertEquals(served(first.getFile_url()).length, done.getFinished_size());
        assertArrayEquals(served(first.getFile_url()), Files.readAllBytes(new File(done.getLocal_url()).toPath()));
        assertTrue(new BundleDbHelper().queryDataNoRole(DownloadThreadInfoBean.class, "url", first.getFile_url()).isEmpty());

        // Resumed from the list's row, the paused one downloads too.
        DownloadFileInfoBean paused = stored(second.getId_string());
        command(DownloadService.ACTION_RESUME, paused);
        runUntil(() -> events.contains(DownloadService.MSG_FINISHED + ":" + second.getFile_id()));
        assertArrayEquals(served(second.getFile_url()), Files.readAllBytes(new File(paused.getLocal_url()).toPath()));
        assertEquals(6, stored(second.getId_string()).getFile_status());
    }

    /** A waiting download that is deleted leaves the queue and is never fetched. */
    @Test
    public void deletedWaitingDownloadLeavesQueue() throws Exception {
        bindClient();
        DownloadFileInfoBean[] pair = startTwo(video("602", "replay602"), video("601", "replay601"));
        DownloadFileInfoBean first = pair[0];
        DownloadFileInfoBean second = pair[1];
        command(DownloadService.ACTION_DELETE, second);
        runUntil(() -> events.contains(DownloadService.MSG_FINISHED + ":" + first.getFile_id()));
        runUntil(() -> !DownloadTaskManager.getInstance().hasTask(second.getFile_id()));
        assertEquals(0, stored(second.getId_string()).getFinished_size());
        assertTrue(new BundleDbHelper().queryDataNoRole(DownloadThreadInfoBean.class, "url", second.getFile_url()).isEmpty());
    }

    /** A file whose host can't be reached is reported to the client as an error. */
    @Test
    public void unreachableFileIsReported() throws Exception {
        bindClient();
        DownloadFileInfoBean video = video("606", "replay606");
        video.setFile_url("http://127.0.0.1:1/media/replay606.mp4");
        command(DownloadService.ACTION_START, video);
        runUntil(() -> events.contains(DownloadService.MSG_ERROR + ":null"));
    }

    /** A running download stopped while its ranges are held midway resumes to the whole file. */
    @Test
    public void runningDownloadPausesAndResumes() throws Exception {
        bindClient();
        DownloadFileInfoBean video = video("605", "replay605");
        BackendServer.holdTransfers();
        command(DownloadService.ACTION_START, video);
        runUntil(() -> stored(video.getId_string()) != null && stored(video.getId_string()).getFile_status() == 2
                && stored(video.getId_string()).getFinished_size() > 0);

        command(DownloadService.ACTION_STOP, video);
        runUntil(() -> events.contains(DownloadService.MSG_PAUSED + ":" + video.getFile_id()));
        // The workers, held in their reads, stop at their next chunk: the file stays paused (3), part of it fetched.
        BackendServer.releaseTransfers();
        runUntil(() -> stored(video.getId_string()).getFile_status() == 3);
        assertTrue(stored(video.getId_string()).getFinished_size() < served(video.getFile_url()).length);

        DownloadFileInfoBean paused = stored(video.getId_string());
        command(DownloadService.ACTION_RESUME, paused);
        runUntil(() -> events.contains(DownloadService.MSG_FINISHED + ":" + video.getFile_id()));
        assertArrayEquals(served(video.getFile_url()), Files.readAllBytes(new File(paused.getLocal_url()).toPath()));
        assertEquals(6, stored(video.getId_string()).getFile_status());
    }
}
