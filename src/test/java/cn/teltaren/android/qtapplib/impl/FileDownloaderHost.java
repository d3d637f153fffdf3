package cn.teltaren.android.qtapplib.impl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The served FileDownloader's download service, which on a device runs in its own process, for a
 * test's app: the app binds to a new one, and the disk has room.
 */
public final class FileDownloaderHost {

    private FileDownloaderHost() {
    }

    public static void bind() throws Exception {
        // The download manager is a static singleton: forget the listeners and tasks of earlier tests' apps.
        ScriptDownloadManager manager = ScriptDownloadManager.getInstance();
        for (String name : new String[]{"listeners", "taskIds", "activeTasks", "waitingTasks"}) {
            Field field = ScriptDownloadManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, name.equals("listeners") ? null : new HashMap<Object, Object>());
        }
        // Callbacks wait in the message station until its delayed hand-over runs; one that an
        // earlier test left pending went with that test's looper, and would hold the rest back.
        FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
        for (String name : new String[]{"disposingList", "waitingQueue"}) {
            Field field = FileDownloadMessageStation.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Collection<?>) field.get(station)).clear();
        }
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        // Both "processes" share one message flow here; the service took it over, hand it back to the app's side.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ShadowStatFs.registerStats(FileUtil.getSDCardFilesPath(), 1 << 20, 1 << 20, 1 << 20);
    }

    /** The next test's app binds its own service. */
    public static void unbind() {
        FileDownloader.getImpl().unBindService();
    }
}
