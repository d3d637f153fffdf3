package cn.teltaren.qfd.setting.uploadmanage.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.impl.FileDownloaderHost;
import cn.teltaren.android.qtapplib.model.local.LocalCourseDataSource;
import cn.teltaren.android.qtapplib.player.QfdMediaController;
import cn.teltaren.android.qtapplib.scriptplayer.recorder.ScriptRecorder;
import cn.teltaren.android.qtapplib.service.ScriptFileUploadService;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.teaching.activity.ScriptPlayerActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.freshDatabase;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replay upload manager in a teacher's settings: a lesson's replay files wait on the device
 * (as the classroom leaves them); finishing the class uploads each file to the cloud-storage
 * stand-in and syncs the list to the backend stand-in, and the finished lesson's replay plays.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingUploadManagerRightFragmentTest {

    private static final String COURSE = "200101";
    private ServiceController<ScriptFileUploadService> service;

    /** The page binds the upload service; Robolectric hands it this instance's binder. */
    @Before
    public void setUp() throws Exception {
        freshDatabase();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ScriptFileUploadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScriptFileUploadService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() {
        BackendServer.releaseTransfers();
        BackendServer.forgetPlaybackFiles(COURSE);
        service.destroy();
    }

    /**
     * The lesson's record and files as the classroom writes them after class: its script recorder
     * took the teacher's greeting 1 s into the class and a stroke on page 0 at 3 s.
     */
    private static void lessonRecorded(int status, int isFinishClass) throws Exception {
        File dir = new File(FileUtil.getScriptFilePath(COURSE));
        File[] earlier = dir.listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        ScriptRecorder recorder = new ScriptRecorder(COURSE);
        recorder.start(1000);
        recorder.recordChat("{\"userid\":\"100002\",\"role\":1,\"displayName\":\"李老师\",\"msgtype\":\"1\",\"content\":\"同学们好\"}");
        recorder.resume(3000);
        recorder.recordDoodle("{\"ActionTypeKey\":\"data_name_action\",\"data\":{\"ActionType\":1,\"PageId\":0,\"Type\":72,"
                + "\"Width\":0.004,\"PointsArr\":[{\"x\":-0.4,\"y\":-0.4},{\"x\":0.3,\"y\":-0.4}]}}", 0, 1);
        waitFor(() -> new File(dir, "im_index").length() == 24 && new File(dir, "doodle_index").length() == 28);
        recorder.stopWriting();
        lessonRecorded(status, isFinishClass, new String[]{"doodle_body_0", "doodle_index", "im_body", "im_index", "ver"},
                new int[]{CourseReplyInfoList.TYPE_DOODLEBODY, CourseReplyInfoList.TYPE_DOODLEBODY_INDEX,
                        CourseReplyInfoList.TYPE_IMBODY, CourseReplyInfoList.TYPE_IM_INDEX, CourseReplyInfoList.TYPE_VER});
    }

    /** The record of the named files; a file the classroom didn't write gets made-up bytes. */
    private static void lessonRecorded(int status, int isFinishClass, String[] names, int[] types) throws Exception {
        File dir = new File(FileUtil.getScriptFilePath(COURSE));
        dir.mkdirs();
        List<CourseReplayInfoBean> files = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            byte[] bytes = new byte[1000 * (i + 1)];
            for (int b = 0; b < bytes.length; b++) {
                bytes[b] = (byte) (b * (i + 3));
            }
            if (!f.isFile()) {
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(bytes);
                }
            }
            CourseReplayInfoBean bean = new CourseReplayInfoBean();
            bean.setCourseId(COURSE);
            bean.setType(types[i]);
            bean.setPageId(0);
            bean.setUrl(f.getAbsolutePath());
            bean.setSize(f.length());
            files.add(bean);
            total += f.length();
        }
        CourseReplyInfoList record = new CourseReplyInfoList();
        record.setCourseId(COURSE);
        record.setVideoname("三年级数学：两位数乘法");
        record.setType(2);
        record.setStatus(status);
        record.setIsfinishclass(isFinishClass);
        record.setFilesize(total);
        LocalCourseDataSource store = new LocalCourseDataSource();
        store.saveCourseReplyList(record);
        store.saveCourseReplies(COURSE, files);
    }

    private static View shownView(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next start of the upload service for the course (the bind and other services pass by), or null. */
    private static Intent startedForCourse() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (ScriptFileUploadService.class.getName().equals(i.getComponent().getClassName())
                    && COURSE.equals(i.getStringExtra("courseId"))) {
                return i;
            }
        }
        return null;
    }

    /** Hands the service the start the page asked for, as the system would. */
    private void deliverStart() throws Exception {
        Intent[] start = new Intent[1];
        waitFor(() -> (start[0] = startedForCourse()) != null);
        service.withIntent(start[0]).startCommand(0, 1);
    }

    private static int storedStatus() {
        CourseReplyInfoList record = new UploadVideoDbHelper().getUploadCourseReplyByCourseId(COURSE);
        return record == null ? -1 : record.getStatus();
    }

    /** A teacher's upload manager showing one recorded lesson of a finished class, with its sync button. */
    private static Activity openWithFinishedLesson() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        lessonRecorded(CourseReplyInfoList.STATUS_PAUSE, 1);
        click(main.findViewById(R.id.ll_upload_manager));
        waitFor(() -> main.findViewById(R.id.uploadcourse_listview) != null
                && shownView(main.findViewById(R.id.uploadcourse_listview), R.id.course_sync_btn) != null);
        return main;
    }

    @Test
    public void finishClassUploadsAndSyncsReplay() throws Exception {
        Activity main = openWithFinishedLesson();

        click(shownView(main.findViewById(R.id.uploadcourse_listview), R.id.course_sync_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(cn.teltaren.android.qtapplib.R.id.tvPositive));
        deliverStart();
        waitFor(() -> BackendServer.playbackFiles(COURSE) != null);
        String synced = BackendServer.playbackFiles(COURSE);
        for (String name : new String[]{"doodle_body_0", "doodle_index", "im_body", "im_index"}) {
            assertTrue(synced, synced.contains("ks3/PlayCallBack/" + COURSE + "/" + name + "\""));
        }
        // Done: the record is finished and the files are moved aside.
        File moved = new File(new File(FileUtil.getScriptFilePath(COURSE)).getPath() + "_old", "im_body");
        waitFor(() -> storedStatus() == CourseReplyInfoList.STATUS_COMPLETE && moved.isFile());

        // The finished row opens the replay, which plays the uploaded script with the voice kept
        // of it (to the stroke at 3 s); a teacher is offered no download.
        ListView list = main.findViewById(R.id.uploadcourse_listview);
        waitFor(() -> finishedRow(list) >= 0);
        FileDownloaderHost.bind();
        // past the list's double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(list).performItemClick(finishedRow(list));
        ActivityController<ScriptPlayerActivity> player = Robolectric.buildActivity(ScriptPlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        try {
            waitFor(20, () -> player.get().findViewById(R.id.script_err_view).getVisibility() == View.GONE);
            QfdMediaController bar = (QfdMediaController) player.get().findViewById(R.id.script_media_controller);
            assertTrue(String.valueOf(bar.getControlDuration()), bar.getControlDuration() >= 3000 && bar.getControlDuration() < 4000);
            assertEquals(View.GONE, bar.findViewById(R.id.download).getVisibility());
        } finally {
            player.pause().stop().destroy();
            FileDownloaderHost.unbind();
        }
    }

    /** The list position of the finished lesson's row, or -1. */
    private static int finishedRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CourseReplyInfoList && ((CourseReplyInfoList) item).getStatus() == CourseReplyInfoList.STATUS_COMPLETE) {
                return i;
            }
        }
        return -1;
    }

    /** A paused upload continues from its row's button and runs to the end. */
    @Test
    public void pausedUploadContinues() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        lessonRecorded(CourseReplyInfoList.STATUS_PAUSE, 0);
        click(main.findViewById(R.id.ll_upload_manager));
        waitFor(() -> main.findViewById(R.id.uploadcourse_listview) != null
                && shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete) != null);
        TextView button = (TextView) shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete);
        assertEquals("继续", button.getText().toString());

        click(button);
        deliverStart();
        waitFor(() -> BackendServer.playbackFiles(COURSE) != null && storedStatus() == CourseReplyInfoList.STATUS_COMPLETE);
    }

    /** An upload paused from its row while a file is being sent (the stand-in holds it) continues to the end. */
    @Test
    public void runningUploadPausesAndContinues() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        lessonRecorded(CourseReplyInfoList.STATUS_PAUSE, 0);
        click(main.findViewById(R.id.ll_upload_manager));
        waitFor(() -> main.findViewById(R.id.uploadcourse_listview) != null
                && shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete) != null);
        BackendServer.holdTransfers();
        click(shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete));
        deliverStart();
        waitFor(() -> storedStatus() == CourseReplyInfoList.STATUS_UPLOADING && service.get().isUploading(COURSE));

        // Pause while the first file is held: the service stops and the record waits, paused.
        TextView button = (TextView) shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete);
        assertEquals("暂停", button.getText().toString());
        click(button);
        deliverStart();
        waitFor(() -> storedStatus() == CourseReplyInfoList.STATUS_PAUSE && !service.get().isUploading(COURSE));
        BackendServer.releaseTransfers();
        assertEquals(null, BackendServer.playbackFiles(COURSE));

        // Continue: every file goes up, the list is synced and the record is finished.
        button = (TextView) shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete);
        assertEquals("继续", button.getText().toString());
        click(button);
        deliverStart();
        waitFor(() -> BackendServer.playbackFiles(COURSE) != null && storedStatus() == CourseReplyInfoList.STATUS_COMPLETE);
        String synced = BackendServer.playbackFiles(COURSE);
        for (String name : new String[]{"doodle_body_0", "doodle_index", "im_body", "im_index"}) {
            assertTrue(synced, synced.contains("ks3/PlayCallBack/" + COURSE + "/" + name + "\""));
        }
    }

    /**
     * A file type the service doesn't upload (7, the voice) goes to the server with its local
     * path; the server refuses the list and the course waits, paused, for another try.
     */
    @Test
    public void refusedListLeavesCoursePaused() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        lessonRecorded(CourseReplyInfoList.STATUS_PAUSE, 0, new String[]{"im_body", "voice.mp4"},
                new int[]{CourseReplyInfoList.TYPE_IMBODY, CourseReplyInfoList.TYPE_VOICE});
        click(main.findViewById(R.id.ll_upload_manager));
        waitFor(() -> main.findViewById(R.id.uploadcourse_listview) != null
                && shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete) != null);
        click(shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete));
        deliverStart();
        // The start stamps the record (status 1); the refusal puts it back to 2.
        waitFor(() -> {
            CourseReplyInfoList record = new UploadVideoDbHelper().getUploadCourseReplyByCourseId(COURSE);
            return record != null && record.getFinishdt() > 0 && record.getStatus() == CourseReplyInfoList.STATUS_PAUSE
                    && !service.get().isUploading(COURSE);
        });
        assertEquals(null, BackendServer.playbackFiles(COURSE));
    }

    /** Finishing a class whose record is gone by then leaves the page showing the empty list. */
    @Test
    public void finishClassWithoutRecordShowsEmptyList() throws Exception {
        Activity main = openWithFinishedLesson();
        click(shownView(main.findViewById(R.id.uploadcourse_listview), R.id.course_sync_btn));
        new UploadVideoDbHelper().deleteUploadScriptFile(new UploadVideoDbHelper().getUploadCourseReplyByCourseId(COURSE));
        click(ShadowDialog.getLatestDialog().findViewById(cn.teltaren.android.qtapplib.R.id.tvPositive));
        waitFor(() -> shownView(main.getWindow().getDecorView(), R.id.data_empty_layout) != null);
    }

    /**
     * A row deleted from its menu stays gone once the list is loaded again (the delete and the
     * reload run on other threads, so the row is recorded and deleted a few times).
     */
    @Test
    public void deletedRowStaysGone() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_upload_manager));
        waitFor(() -> shownView(main.getWindow().getDecorView(), R.id.data_empty_layout) != null);
        // The stand-in list has no swipe: a tap on a row's delete item is a call of its menu listener.
        Field menu = SwipeMenuListView.class.getDeclaredField("menuItemClickListener");
        menu.setAccessible(true);
        for (int i = 0; i < 5; i++) {
            lessonRecorded(CourseReplyInfoList.STATUS_PAUSE, 0, new String[]{"im_body"}, new int[]{CourseReplyInfoList.TYPE_IMBODY});
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(BroadCastUtil.REFRESH_SETTING_UPLOAD_LIST));
            waitFor(() -> shownView(main.findViewById(R.id.uploadcourse_listview), R.id.upload_course_btn_not_complete) != null);
            ((SwipeMenuListView.a_2) menu.get(main.findViewById(R.id.uploadcourse_listview))).a(0, null, 0);
            waitFor(() -> storedStatus() == -1 && shownView(main.getWindow().getDecorView(), R.id.data_empty_layout) != null);
        }
    }

    /** Once the page is destroyed, the upload service no longer calls it. */
    @Test
    public void destroyedPageNoLongerListens() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_upload_manager));
        waitFor(() -> listensToService() > 0 && shownView(main.getWindow().getDecorView(), R.id.data_empty_layout) != null);
        SettingUploadManagerRightFragment page = page(main, SettingUploadManagerRightFragment.class);
        page.getFragmentManager().beginTransaction().remove(page).commitNow();
        assertEquals(0, listensToService());
    }

    /** How many upload pages the upload service calls back. */
    private int listensToService() throws Exception {
        Field field = ScriptFileUploadService.class.getDeclaredField("mOnUploadListener");
        field.setAccessible(true);
        List<WeakReference<?>> listeners = (List<WeakReference<?>>) field.get(service.get());
        int count = 0;
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            if (listeners.get(i).get() instanceof SettingUploadManagerRightFragment) {
                count++;
            }
        }
        return count;
    }
}
