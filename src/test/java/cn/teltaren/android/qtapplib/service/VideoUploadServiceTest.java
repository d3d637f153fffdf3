package cn.teltaren.android.qtapplib.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.course.fragment.SelectCourseFragmentTest;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadServiceTest {

    /** A recorded lesson goes up in blocks; then its URL, name and id are reported for the course. */
    @Test
    public void uploadsVideoAndReportsIt() throws Exception {
        new SelectCourseFragmentTest().freshDatabase();
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.login_ed_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_ed_passworld)).setText("teacher1");
        click(login.findViewById(R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());

        byte[] video = new byte[300 * 1024];
        new Random(7).nextBytes(video);
        String dir = FileUtil.getAccountCacheUncompleteMediaDir("200101");
        new File(dir).mkdirs();
        File file = new File(dir, "lesson.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video);
        }
        UpLoadVideoBean bean = new UpLoadVideoBean();
        bean.setCourseid("200101");
        bean.setVideoname("数学第一课");
        bean.setFilepath(file.getPath());
        bean.setFilesize(video.length);
        new UploadVideoDbHelper().InsertUpLoadVideoBean(bean);

        Intent intent = new Intent(login, VideoUploadService.class);
        intent.putExtra("bean", bean);
        Robolectric.buildService(VideoUploadService.class, intent).create().startCommand(0, 1);

        waitFor(() -> BackendServer.lastVideoInfo() != null && BackendServer.lastVideoInfo().contains("200101"));
        JsonObject info = new JsonParser().parse(BackendServer.lastVideoInfo()).getAsJsonObject();
        assertEquals("100002", info.get("uid").getAsString());
        assertEquals(2, info.get("status").getAsInt());
        assertEquals("数学第一课", info.get("videoName").getAsString());
        String url = info.get("videoUrl").getAsString();
        assertEquals(url.split("/")[4], info.get("videoId").getAsString());
        assertArrayEquals(video, BackendServer.uploadedFile(url));
        assertFalse(file.exists());
    }
}
