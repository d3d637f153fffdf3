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
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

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

    @Test
    public void downloadsInRangesPausesAndResumes() throws Exception {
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

        // One download runs at a time: the second waits, and is paused while it waits.
        DownloadFileInfoBean first = video("604", "replay604");
        DownloadFileInfoBean second = video("603", "replay603");
        command(DownloadService.ACTION_START, first);
        runUntil(() -> stored(first.getId_string()) != null);
        command(DownloadService.ACTION_START, second);
        runUntil(() -> stored(second.getId_string()) != null && stored(second.getId_string()).getFile_status() == 4);
        command(DownloadService.ACTION_STOP, second);
        runUntil(() -> events.contains(DownloadService.MSG_PAUSED + ":603"));
        runUntil(() -> events.contains(DownloadService.MSG_FINISHED + ":604"));

        DownloadFileInfoBean done = stored(first.getId_string());
        assertEquals(6, done.getFile_status());
        assertEquals(400000, done.getFinished_size());
        assertArrayEquals(served(first.getFile_url()), Files.readAllBytes(new File(done.getLocal_url()).toPath()));
        assertTrue(new BundleDbHelper().queryDataNoRole(DownloadThreadInfoBean.class, "url", first.getFile_url()).isEmpty());

        // Resumed from the list's row, the paused one downloads too.
        DownloadFileInfoBean paused = stored(second.getId_string());
        command(DownloadService.ACTION_RESUME, paused);
        runUntil(() -> events.contains(DownloadService.MSG_FINISHED + ":603"));
        assertArrayEquals(served(second.getFile_url()), Files.readAllBytes(new File(paused.getLocal_url()).toPath()));
        assertEquals(6, stored(second.getId_string()).getFile_status());
    }
}
