/*
 * Checks the cache-clearing page under Robolectric. It writes a picture and a video of known sizes
 * into the account cache folders, opens the page from the settings list, and checks the sizes
 * shown. It then clears only the checked picture entry and checks the files and the sizes shown
 * again.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.fromConfig;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingClearManagerFragmentTest {

    /**
     * Creates the folder if it is missing, then writes size zero bytes to name inside it, so the
     * file's length is exactly size. An existing file with that name is overwritten.
     */
    private static File write(String dir, String name, int size) throws Exception {
        new File(dir).mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The page shows the cache sizes; clearing the checked pictures empties theirs and keeps the rest. */
    @Test
    public void showsSizesThenDeletesChecked() throws Exception {
        Activity host = mainAs("13800000001", "student1");
        // 1536 bytes is 1536 / 1024 = 1.5 KiB, shown as "1.50K". The file sits in a head/
        // subfolder, so the assertion expects the picture total to include subfolders.
        File picture = write(FileUtil.getAccountCacheImageDir() + "head/", "a.png", 1536);
        // 3 * 1048576 bytes is exactly 3 MiB, which the page is expected to show as "3.00M".
        File video = write(FileUtil.getAccountCacheCompleteMediaDir(), "v.mp4", 3 * 1048576);
        SettingClearManagerFragment page = fromConfig(host, R.id.rl_clear, SettingClearManagerFragment.class);
        TextView pictures = page.getView().findViewById(R.id.tv_picture_size);
        TextView videos = page.getView().findViewById(R.id.tv_vedio_size);
        assertEquals("1.50K", pictures.getText().toString());
        assertEquals("3.00M", videos.getText().toString());

        // While no entry is checked, the clear button only raises a prompt toast and deletes
        // nothing.
        click(page.getView().findViewById(R.id.setting_clear_manager_button_id));
        assertEquals("请选择清除对象！", ShadowToast.getTextOfLatestToast());
        // Checking the picture row selects it alone; the video row stays unchecked, so the video
        // must survive.
        click(page.getView().findViewById(R.id.rl_picture));
        click(page.getView().findViewById(R.id.setting_clear_manager_button_id));
        // The test waits for the completion toast instead of asserting at once, and checks files
        // and labels only after that toast appears.
        waitFor(() -> "已清除缓存！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(picture.exists());
        assertTrue(video.exists());
        // After clearing, the picture label is refreshed to "0B", while the untouched video keeps
        // its size.
        assertEquals("0B", pictures.getText().toString());
        assertEquals("3.00M", videos.getText().toString());
    }
}
