/*
 * Robolectric tests of ScriptPlayInfoPresenter against a backend whose base URL is the qfd.server
 * property. Each test starts from a fresh database with the file-downloader service bound. It
 * binds ReplayManager to a course before building the presenter, and at the end releases the
 * presenter before the manager. One test loads a lesson's script files and then downloads its
 * voice file into the same directory. The other saves a one-to-one replay record when the teacher
 * leaves and saves it again when the class finishes.
 */
package cn.teltaren.qfd.teaching.handraise;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.course1v1.Course1V1Bean;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.contract.TransferContract;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.impl.FileDownloaderHost;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import com.google.gson.Gson;


import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The replay screen's loader for lesson 200801: play info and script files from the stand-in,
 * then the voice (64000 bytes) when the user asks to download the replay.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptPlayInfoPresenterTest {

    /**
     * Transfer callbacks fill this list while waitFor lambdas read it, so it is synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // A fresh database lets the download-record count below start from zero.
        SettingTestSupport.freshDatabase();
        // The downloader is bound before each test and unbound in tearDown, which runs even when a
        // test fails.
        FileDownloaderHost.bind();
    }

    @After
    public void tearDown() {
        FileDownloaderHost.unbind();
    }


    /**
     * Each event is logged as its kind plus the transfer id, such as "progress 7" or "paused 7";
     * onStart logs nothing.
     */
    private final TransferContract.TransferListener listener = new TransferContract.TransferListener() {
        public void onStart() { }
        public void onFailed(int id, long filesize, long transFilesize, int rate) { events.add("failed " + id); }
        public void onStateChanged(int state) { events.add("state " + state); }
        public void onPaused(int id, long filesize, long transFilesize, int rate) { events.add("paused " + id); }
        public void onProgress(int id, long filesize, long transFilesize, int rate) { events.add("progress " + id); }
    };

    @Test
    public void loadsScriptThenDownloadsVoice() throws Exception {
        SettingTestSupport.mainAs("13800000001", "student1");
        Application app = RuntimeEnvironment.getApplication();
        // As the replay screen opens: the course manager bound to the lesson, then the loader.
        ReplayManager model = ReplayManager.getInstance(app);
        DataRepoBean repo = new DataRepoBean();
        repo.setCourseId("200801");
        // The presenter is built after bindCourse, so it works on the lesson the manager is bound
        // to.
        model.bindCourse(app, repo);
        ScriptPlayInfoPresenter presenter = new ScriptPlayInfoPresenter(app, model, listener);
        presenter.init("初一数学：有理数", "200801");
        // The script download is given a limit of 20 instead of waitFor's default.
        waitFor(20, () -> events.contains("progress 7"));
        String dir = FileUtil.getScriptFilePath("200801");
        // File.length is 0 for a missing file, so this single check covers both that each script
        // file exists and that it is non-empty.
        for (String name : new String[]{"ver", "im_index", "im_body", "doodle_index", "doodle_body_0", "doodle_body_1"}) {
            assertTrue(name, new File(dir + name).length() > 0);
        }
        // The voice URL is the server base plus script/<course id>/voice.mp4, here
        // script/200801/voice.mp4. Nothing is fetched until startVoiceDownload.
        assertEquals(System.getProperty("qfd.server") + "script/200801/voice.mp4", presenter.getVoiceUrl());
        assertFalse(new File(dir + "voice.mp4").exists());

        // Replay download: the voice comes down and its record lands under the lesson's subject.
        presenter.startVoiceDownload();
        // The download counts as done once the same transfer id reports paused and the file holds
        // all 64000 bytes.
        waitFor(20, () -> events.contains("paused 7") && new File(dir + "voice.mp4").length() == 64000);
        // queryForAllNoRole reads every DownloadFileInfoBean row. After the fresh database, the
        // voice record should be the only one.
        List<DownloadFileInfoBean> records = new BundleDbHelper().queryForAllNoRole(DownloadFileInfoBean.class);
        assertEquals(1, records.size());
        // The subject name is not set anywhere in this test, so it has to come from the lesson's
        // data.
        assertEquals("数学", records.get(0).getSubject_name());
        // The presenter is released before the ReplayManager it was built with.
        presenter.release();
        ReplayManager.release(app);
    }

    /** A one-to-one teacher leaving early, then ending the class: the replay is saved for upload, then saved again as finished. */
    @Test
    public void savesOneToOneReplay() throws Exception {
        SettingTestSupport.mainAs("13800000002", "teacher1");
        Application app = RuntimeEnvironment.getApplication();
        // Only courseId is parsed, so every other field keeps its Gson default.
        Course1V1Bean course = new Gson().fromJson("{\"courseId\":\"300101\"}", Course1V1Bean.class);
        // As the classroom opens: the course manager bound to the lesson, then the loader.
        ReplayManager model = ReplayManager.getInstance(app);
        // translateTo turns the one-to-one course into the DataRepoBean form that bindCourse
        // accepts.
        model.bindCourse(app, new DataRepoBean().translateTo(course));
        ScriptPlayInfoPresenter presenter = new ScriptPlayInfoPresenter(app, model, null);
        OlineBean lesson = new OlineBean();
        // Page 0 gets a courseware image URL on the same server.
        lesson.getTeacherCoursewaresUrls().put(0, System.getProperty("qfd.server") + "media/page0.jpg");
        UploadVideoDbHelper replays = new UploadVideoDbHelper();

        presenter.saveLeaveClassReplay(lesson, course);
        // The record is polled for rather than read at once, because it appears only after
        // saveLeaveClassReplay has run.
        waitFor(() -> replays.getUploadCourseReplyByCourseId("300101") != null);
        assertEquals(1, replays.getUploadCourseReplyByCourseId("300101").getIsfinishclass());
        presenter.saveFinishedClassReplay(lesson, course);
        // The lookup by the same course id must now read isfinishclass 0 instead of the 1 written
        // on leaving.
        waitFor(() -> replays.getUploadCourseReplyByCourseId("300101").getIsfinishclass() == 0);
        presenter.release();
        ReplayManager.release(app);
    }
}
