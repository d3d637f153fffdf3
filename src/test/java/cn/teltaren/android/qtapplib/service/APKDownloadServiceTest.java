/*
 * Runs APKDownloadService under Robolectric with a faked free-space figure for external storage.
 * One test lets it download an APK from the BackendServer, waits for the install screen it starts,
 * and checks the notification text, the saved file and the install intent. The other gives it
 * almost no free blocks and checks that it stops at the space check, posting a notification that
 * offers a retry and writing no file.
 */
package cn.teltaren.android.qtapplib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class APKDownloadServiceTest {

    /** The service fetches the APK from the stand-in, reports it in its notification and asks to install it. */
    @Test
    public void downloadsAndInstalls() throws Exception {
        // Starts the test server whose base URL the qfd.server system property carries.
        BackendServer.start();
        // Registers 100000 blocks with 50000 free and available, enough room for the service to go
        // on; the other test registers only 10.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), APKDownloadService.class);
        intent.putExtra("downloadUrl", System.getProperty("qfd.server") + "media/qfd-2.5.0.apk");
        intent.putExtra("apkName", "qfd.apk");
        // startCommand(0, 1) hands the intent to onStartCommand with no flags and start id 1.
        APKDownloadService service = Robolectric.buildService(APKDownloadService.class, intent).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download runs in the background; the started install activity is the sign that it
        // has finished.
        waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("下载成功", done.extras.getString(Notification.EXTRA_TEXT));
        File apk = new File(Environment.getExternalStorageDirectory(), "TeltarenPad/download/qfd.apk");
        // The saved file must have the full size the server sends, 300000 bytes.
        assertEquals(300000, apk.length());
        Intent install = shadowOf(service).getNextStartedActivity();
        // The install intent carries the APK MIME type and the saved file's path as data.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    /** With less than 100 MB free nothing is fetched: the notification says so and offers a retry. */
    @Test
    public void diskFullOffersRetry() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), APKDownloadService.class);
        intent.putExtra("downloadUrl", "http://127.0.0.1:9/none.apk");
        intent.putExtra("apkName", "none.apk");
        APKDownloadService service = Robolectric.buildService(APKDownloadService.class, intent).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read right after startCommand with no wait, so the space check must
        // post it before any download starts.
        Notification full = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Disk full", full.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("重试", full.actions[0].title.toString());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "TeltarenPad/download/none.apk").exists());
    }
}
