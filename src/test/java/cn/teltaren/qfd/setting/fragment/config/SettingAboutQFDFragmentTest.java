/*
 * Checks the About page opened from the settings list: the version label, the function
 * introduction opening BaseWebViewActivity, and pack log, which zips a log folder. packLogMakesZip
 * writes a log file under the external cache's mtc/log before opening the page, then reads the
 * single zip in juslog and lists its entries.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.qfd.setting.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.fromConfig;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutQFDFragmentTest {

    /** The version shows; the function introduction opens the stand-in's page in the web view. */
    @Test
    public void showsVersionAndOpensIntro() throws Exception {
        Activity host = mainAs("13800000001", "student1");
        SettingAboutQFDFragment page = fromConfig(host, R.id.rl_about, SettingAboutQFDFragment.class);
        // The label is V followed by the app's version name.
        assertEquals("V" + DeviceUtils.getVersionName(host),
                ((TextView) page.getView().findViewById(R.id.app_version_pad)).getText().toString());
        click(page.getView().findViewById(R.id.rl_function_intro));
        // Waits for the click to queue an activity start before reading the intent.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intro = shadowOf(host).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("https://help.qfd.example/intro.html", intro.getStringExtra("url"));
    }

    /** Pack log zips the media engine's log folder into juslog on the storage. */
    @Test
    public void packLogMakesZip() throws Exception {
        Activity host = mainAs("13800000001", "student1");
        // The folder and its file must exist before the page opens and the button is clicked.
        File logs = new File(host.getExternalCacheDir(), "mtc/log");
        logs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logs, "mtc.log"))) {
            out.write("log line".getBytes("UTF-8"));
        }
        SettingAboutQFDFragment page = fromConfig(host, R.id.rl_about, SettingAboutQFDFragment.class);
        click(page.getView().findViewById(R.id.llPackageJuslog));
        File[] zips = new File(Environment.getExternalStorageDirectory(), "juslog").listFiles();
        // Exactly one zip is expected, so juslog must hold no zip from an earlier run.
        assertEquals(1, zips.length);
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                names.add(e.getName());
            }
        }
        // Entries are rooted at log/, with the directory entry listed before the file.
        assertEquals("[log/, log/mtc.log]", names.toString());
    }
}
