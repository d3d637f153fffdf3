package cn.teltaren.qfd.teaching.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import cn.renrador.model.DevicePoint;
import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.ble.BlePen;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.service.ScriptFileUploadService;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.activity.TeachMainActivity;
import io.agora.NativeAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom screen in lesson 200301 (room-200301): the app is the teacher (uid 100003) and the
 * student 100001 a signalling client in the same channel, or the other way round.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachingOlineFragmentTest {
    private ClassroomSupport.Peer student;
    private ActivityController<TeachMainActivity> host;
    private Activity classroom;
    private IRemoteRobotService penService;
    /** A student's media engine in the room, when a test joins one. */
    private RtcEngine studentMedia;

    @Before
    public void fresh() throws Exception {
        SettingTestSupport.freshDatabase();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        penService = SettingTestSupport.handOverPenService();
    }

    @After
    public void leave() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
            ClassroomSupport.leave(classroom);
        }
        if (student != null) {
            student.close();
        }
        if (studentMedia != null) {
            studentMedia.leaveChannel();
        }
        BlePen.switchOffAll();
        BackendServer.resetClassScreen();
        BackendServer.resetClassroom();
        // the replay an ended class saved for upload
        UploadVideoDbHelper replays = new UploadVideoDbHelper();
        CourseReplyInfoList replay = replays.getUploadCourseReplyByCourseId(ClassroomSupport.LESSON);
        if (replay != null) {
            replays.deleteUploadScriptFile(replay);
            replays.insertCourseReplyBean(ClassroomSupport.LESSON, new ArrayList<>());
        }
    }

    /** The teacher's classroom as the class row opens it: the lesson's schedule, its classroom id. */
    private Activity enterAsTeacher(long scheduledEnd) throws Exception {
        ClassroomSupport.teacher();
        student = new ClassroomSupport.Peer(ClassroomSupport.STUDENT, "小明");
        Intent intent = ClassroomSupport.lessonIntent(scheduledEnd);
        // the class rows start it by this action
        assertEquals(TeachMainActivity.class.getName(), resolvedActivity(intent));
        host = Robolectric.buildActivity(TeachMainActivity.class, intent).setup();
        classroom = host.get();
        return classroom;
    }

    /** The student's classroom, entered; the teacher (uid 100003) is the second member, held in student. */
    private void enterAsStudent() throws Exception {
        ClassroomSupport.student();
        student = new ClassroomSupport.Peer(ClassroomSupport.TEACHER, "王老师");
        Intent intent = ClassroomSupport.lessonIntent(System.currentTimeMillis() + 600000);
        host = Robolectric.buildActivity(TeachMainActivity.class, intent).setup();
        classroom = host.get();
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2
                && !classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llMainEnterClassRoom).isShown());
    }

    private static String resolvedActivity(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }


    /** The activity a dialog was made for. */
    private static Context of(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** The classroom's showing dialog whose text is the string, or null. */
    private Dialog dialog(String text) {
        for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
            View content = d.getWindow().getDecorView().findViewById(R.id.tvContent);
            if (d.isShowing() && of(d) == classroom && content != null && text.equals(((TextView) content).getText().toString())) {
                return d;
            }
        }
        return null;
    }

    private boolean studentGot(String text) {
        return received(text) != null;
    }

    /** The first message the student received that contains the text, or null. */
    private String received(String text) {
        for (String msg : student.received) {
            String plain = msg.startsWith(ChatMuteManager.GZIP_PREFIX) ? ChatMuteManager.decompressString(msg) : msg;
            if (plain.contains(text)) {
                return plain;
            }
        }
        return null;
    }

    /**
     * Job 1: the teacher enters (the student is in the room), starts the class past its start
     * time, and ends it once the scheduled end has passed: both times reach the stand-in and the
     * student hears each lesson state.
     */
    @Test
    public void teacherStartsAndEndsTheClass() throws Exception {
        enterAsTeacher(System.currentTimeMillis() - 1000);
        String start = classroom.getString(cn.teltaren.qfd.teaching.R.string.start_lesson_hint);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2 && dialog(start) != null);
        click(dialog(start).getWindow().getDecorView().findViewById(R.id.tvPositive));
        waitFor(100, () -> BackendServer.classTimes(ClassroomSupport.LESSON)[0] != 0 && studentGot("\"StateKey\":\"6\""));

        String over = classroom.getString(cn.teltaren.qfd.teaching.R.string.confirm_classes_over_tips);
        waitFor(100, () -> dialog(over) != null);
        click(dialog(over).getWindow().getDecorView().findViewById(R.id.tvPositive));
        waitFor(100, () -> BackendServer.classTimes(ClassroomSupport.LESSON)[1] != 0 && studentGot("\"StateKey\":\"2\""));
        assertTrue(BackendServer.classTimes(ClassroomSupport.LESSON)[1] >= BackendServer.classTimes(ClassroomSupport.LESSON)[0]);
    }

    /** The ended class's replay is stored with its files in the upload list, and its upload service started. */
    @Test
    public void endedClassSavesItsReplayForUpload() throws Exception {
        enterAsTeacher(System.currentTimeMillis() - 1000);
        String start = classroom.getString(cn.teltaren.qfd.teaching.R.string.start_lesson_hint);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2 && dialog(start) != null);
        click(dialog(start).getWindow().getDecorView().findViewById(R.id.tvPositive));
        String over = classroom.getString(cn.teltaren.qfd.teaching.R.string.confirm_classes_over_tips);
        waitFor(100, () -> dialog(over) != null);
        click(dialog(over).getWindow().getDecorView().findViewById(R.id.tvPositive));
        Application app = RuntimeEnvironment.getApplication();
        Intent[] upload = new Intent[1];
        waitFor(100, () -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null && upload[0] == null; i = shadowOf(app).getNextStartedService()) {
                // the classroom first stops any upload (no course id); the replay's start follows
                if (ScriptFileUploadService.class.getName().equals(i.getComponent().getClassName())
                        && ClassroomSupport.LESSON.equals(i.getStringExtra("courseId"))) {
                    upload[0] = i;
                }
            }
            return upload[0] != null;
        });
        assertEquals(ScriptFileUploadService.STATE_UPLOADING, upload[0].getIntExtra("cmd", -1));
        UploadVideoDbHelper replays = new UploadVideoDbHelper();
        assertTrue(replays.getUploadCourseReplyByCourseId(ClassroomSupport.LESSON) != null);
        assertFalse(replays.getScriptFilesByCourseId(ClassroomSupport.LESSON).isEmpty());
    }

    /** A VIP-level change in class (the refresh-room broadcast) forces a leave: statistics reported, screen closed. */
    @Test
    public void levelChangeForcesLeave() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2
                && !classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llMainEnterClassRoom).isShown());
        BroadCastUtil.sendRefreshRoom();
        String changed = classroom.getString(cn.teltaren.qfd.teaching.R.string.permission_changed_content);
        waitFor(100, () -> dialog(changed) != null);
        click(dialog(changed).getWindow().getDecorView().findViewById(R.id.tvPositive));
        waitFor(100, () -> classroom.isFinishing());
        // the leave's report carries its end (the entry's carries 0)
        assertFalse(BackendServer.classStatistics("100003", ClassroomSupport.LESSON).contains("\"endTime\":0"));
    }

    /** A text view in the tree showing the text, or null. */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Job 3: the student's chat line shows in the teacher's chat panel; the teacher's typed line reaches the student. */
    @Test
    public void chatGoesBothWays() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2
                && !classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llMainEnterClassRoom).isShown());
        student.send("{\"ActionTypeKey\":\"chat\",\"data\":{\"userid\":\"100001\",\"role\":4,\"displayName\":\"小明\","
                + "\"useruri\":\"" + ClassroomSupport.STUDENT + "\",\"dt\":\"1\",\"msgtype\":\"1\",\"content\":\"老师好\"}}");
        View root = classroom.getWindow().getDecorView();
        // the chat is closed at entry; the new-message icon tells of the line
        waitFor(100, () -> classroom.findViewById(cn.teltaren.qfd.teaching.R.id.teacher_oline_disussnew_msg_icon).isShown());

        KJChatKeyboard keyboard = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.chat_msg_input_box_pad);
        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.teacher_oline_disuss_btn));
        waitFor(() -> keyboard.isShown() && text(root, "老师好") != null && text(root, "老师好").isShown());
        keyboard.getEditTextBox().setText("同学们好");
        click(keyboard.getSendBtn());
        waitFor(100, () -> studentGot("同学们好") && text(root, "同学们好") != null);
    }

    /**
     * Job 5, the teacher's side: a student's raised hand reaches the raise-hand list, which the hand
     * button opens; the teacher lets the student speak, and once the student's media broadcasts
     * (as the student's talk countdown turns it) the call view shows the talk instead of failing;
     * the teacher ends the talk there and the student is told.
     */
    @Test
    public void teacherLetsARaisedHandTalkAndEndsIt() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2
                && !classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llMainEnterClassRoom).isShown());
        // the student's media joins the room as an audience, as a student's does
        studentMedia = RtcEngine.create(classroom, "", new IRtcEngineEventHandler() {
        });
        studentMedia.setClientRole(2, null);
        studentMedia.joinChannel(null, ClassroomSupport.ROOM, "", 100001);
        student.api.messageInstantSend(ClassroomSupport.TEACHER, 0, "{\"ActionTypeKey\":\"request_mic\",\"data\":{\"status\":1}}", null);
        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.rhv));
        View root = classroom.getWindow().getDecorView();
        waitFor(100, () -> text(root, "小明") != null && text(root, "小明").isShown());

        shadowOf((ListView) classroom.findViewById(cn.teltaren.qfd.teaching.R.id.lvRaiseHand)).performItemClick(0);
        click(dialog("是否让“小明”发言?").getWindow().getDecorView().findViewById(R.id.tvPositive));
        NativeAgoraAPI.waitForCallbacks(2000);
        assertTrue(studentGot("request_mic_result"));
        studentMedia.setClientRole(1, null);
        View talk = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llCallCancel);
        waitFor(() -> talk.isShown());
        assertFalse(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llCallFailed).isShown());

        click(talk);
        click(dialog("是否结束“小明”发言?").getWindow().getDecorView().findViewById(R.id.tvPositive));
        waitFor(() -> studentGot("close_user_mic") && !talk.isShown());
    }

    /**
     * Job 5, the student's side: the raised hand reaches the teacher; once the teacher lets the
     * student speak, the talk countdown runs out and the student broadcasts in the talk view; when
     * the teacher ends the talk the student is an audience again, as from joining.
     */
    @Test
    public void studentTalksFromTheTeachersYesToTheTeachersEnd() throws Exception {
        enterAsStudent();
        assertEquals(2, MediaController.getRtcEngine().getClientRole());
        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.rhv));
        waitFor(() -> studentGot("request_mic"));

        student.send("{\"ActionTypeKey\":\"request_mic_result\",\"data\":{\"result\":1,\"useruri\":\"" + ClassroomSupport.STUDENT + "\"}}");
        View talk = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llCallCancel);
        waitFor(100, () -> talk.isShown() && MediaController.getRtcEngine().getClientRole() == 1);
        assertEquals("0", ((TextView) classroom.findViewById(cn.teltaren.qfd.teaching.R.id.tvTime)).getText().toString());

        student.send("{\"ActionTypeKey\":\"close_user_mic\",\"data\":{}}");
        waitFor(() -> !talk.isShown() && MediaController.getRtcEngine().getClientRole() == 2);
    }

    /** Job 6: when the teacher ends the class, the student's screen opens the comment dialog. */
    @Test
    public void studentIsAskedToCommentWhenTheClassEnds() throws Exception {
        enterAsStudent();
        student.send("{\"data\":{\"StateKey\":\"2\"},\"ActionTypeKey\":\"data_name_coursestate\"}");
        waitFor(100, () -> classroom.getFragmentManager().findFragmentByTag("cn.teltaren.qfd.teaching.fragment.TeachingCommentFragment") != null);
    }

    /** Job 3: the teacher opens the member panel, picks the student and mutes; the student gets the mute command. */
    @Test
    public void teacherMutesAMemberFromThePanel() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2
                && !classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llMainEnterClassRoom).isShown());
        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.teacher_oline_member_btn));
        ListView members = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.member_listview);
        waitFor(100, () -> members.isShown() && text(members, "小明") != null);
        for (int i = 0; i < members.getCount(); i++) {
            if (text(members.getChildAt(i), "小明") != null) {
                shadowOf(members).performItemClick(i);
            }
        }
        // the member's popup offers the mute
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(cn.teltaren.qfd.teaching.R.id.tv_delete));
        waitFor(100, () -> studentGot("100001_4"));
    }

    /** Job 2: in class, a stroke the teacher draws on the board reaches the student as doodle actions. */
    @Test
    public void teachersStrokeReachesTheStudent() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        String start = classroom.getString(cn.teltaren.qfd.teaching.R.string.start_lesson_hint);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2 && dialog(start) != null);
        click(dialog(start).getWindow().getDecorView().findViewById(R.id.tvPositive));
        waitFor(100, () -> BackendServer.classTimes(ClassroomSupport.LESSON)[0] != 0);
        View board = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.dv);
        // one action: the pen's stroke with its three points; the board sends once the start's
        // answer has arrived, so the stroke is drawn again until then
        waitFor(100, () -> {
            long t = SystemClock.uptimeMillis();
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 90, 80, 0));
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 90, 80, 0));
            return studentGot("\"ActionTypeKey\":\"data_name_action\"") && studentGot("\"PointsArr\":[{");
        });
    }

    /**
     * Job 2: in class, a stroke written with the connected pen (through the pen service, whose
     * positions the board takes as touches) reaches the student as doodle actions.
     */
    @Test
    public void pensStrokeReachesTheStudent() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        String start = classroom.getString(cn.teltaren.qfd.teaching.R.string.start_lesson_hint);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2 && dialog(start) != null);
        click(dialog(start).getWindow().getDecorView().findViewById(R.id.tvPositive));
        waitFor(100, () -> BackendServer.classTimes(ClassroomSupport.LESSON)[0] != 0);
        BlePen pen = BlePen.switchOn("AA:BB:CC:DD:EE:01", "pen-one", DeviceType.P7.getValue(), 80);
        penService.connectDevice(pen.address);
        waitFor(100, () -> penService.getConnectedDevice() != null && penService.getConnectedDevice().getDeviceType() == DeviceType.P7.getValue());
        // in the pen's units (a P7 writes on 21000 x 14800); written again until the board sends
        waitFor(100, () -> {
            pen.point(2000, 2000, 300, DevicePoint.STATE_ROUTE);
            pen.point(6000, 4000, 300, DevicePoint.STATE_ROUTE);
            pen.point(9000, 8000, 300, DevicePoint.STATE_ROUTE);
            pen.point(12000, 3000, 0, DevicePoint.STATE_LEAVE);
            return studentGot("\"ActionTypeKey\":\"data_name_action\"") && studentGot("\"PointsArr\":[{");
        });
    }

    /** Job 3: the member panel's search: a name and the search key leave only that member; clear brings all back. */
    @Test
    public void memberSearchFiltersThePanel() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2
                && !classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llMainEnterClassRoom).isShown());
        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.teacher_oline_member_btn));
        ListView members = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.member_listview);
        waitFor(100, () -> members.isShown() && members.getCount() == 2);
        View searchBar = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.member_search_layout_pad);
        assertFalse(searchBar.isShown());
        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.member_searcher_pad));
        assertTrue(searchBar.isShown());
        EditText search = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.member_search_pad);
        search.setText("小明");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(100, () -> members.getCount() == 1 && text(members, "小明") != null);

        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.member_search_ret_del_btn_pad));
        waitFor(100, () -> members.getCount() == 2);
        assertEquals("", search.getText().toString());
    }

    /** The teacher's own camera: the video button opens it; the video's close icon closes it and brings the button back. */
    @Test
    public void teacherOpensAndClosesTheCamera() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2
                && !classroom.findViewById(cn.teltaren.qfd.teaching.R.id.llMainEnterClassRoom).isShown());
        View button = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.teacher_oline_video_btn);
        ViewGroup preview = classroom.findViewById(cn.teltaren.qfd.teaching.R.id.rlVideo2);
        click(button);
        assertTrue(!button.isShown() && preview.getChildCount() == 1);
        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.ivVideoGone));
        assertTrue(button.isShown() && preview.getChildCount() == 0);
    }

    /** Job 1: the room closes 30 minutes after the scheduled end: the closing note, then the leave with its statistics. */
    @Test
    public void roomClosesHalfAnHourAfterTheEnd() throws Exception {
        enterAsTeacher(System.currentTimeMillis() - 1800000 + 5000);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2);
        Dialog closed = null;
        for (int i = 0; i < 100 && closed == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
                View msg = d.getWindow().getDecorView().findViewById(R.id.msg);
                if (d.isShowing() && of(d) == classroom && msg != null && "教室已关闭".equals(((TextView) msg).getText().toString())) {
                    closed = d;
                }
            }
        }
        click(closed.getWindow().getDecorView().findViewById(R.id.dialog_button));
        waitFor(100, () -> classroom.isFinishing());
        assertFalse(BackendServer.classStatistics("100003", ClassroomSupport.LESSON).contains("\"endTime\":0"));
    }

    /** Job 4: in class, the teacher opens a single-choice quiz from the test button, marks A and releases it to the student. */
    @Test
    public void teacherReleasesAQuiz() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        String start = classroom.getString(cn.teltaren.qfd.teaching.R.string.start_lesson_hint);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2 && dialog(start) != null);
        click(dialog(start).getWindow().getDecorView().findViewById(R.id.tvPositive));
        waitFor(100, () -> BackendServer.classTimes(ClassroomSupport.LESSON)[0] != 0);
        // the button opens its popup once the start's answer has arrived
        waitFor(100, () -> {
            click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.teacher_oline_test_btn));
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(cn.teltaren.qfd.teaching.R.id.test_single));
        View root = classroom.getWindow().getDecorView();
        waitFor(100, () -> text(root, "A") != null && text(root, "A").isShown());
        click(text(root, "A"));
        click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.btnReleaseTest));
        waitFor(100, () -> studentGot("send_exam"));
    }

    /**
     * Job 2: in class, the teacher picks a photo from the album; it is uploaded to the stand-in, its
     * address synced to the lesson, shown as the first picture page and sent to the student as
     * page 4 (after the 3 teacher pages and the draft).
     */
    @Test
    public void pickedPhotoGoesToTheBoard() throws Exception {
        enterAsTeacher(System.currentTimeMillis() + 600000);
        String start = classroom.getString(cn.teltaren.qfd.teaching.R.string.start_lesson_hint);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2 && dialog(start) != null);
        click(dialog(start).getWindow().getDecorView().findViewById(R.id.tvPositive));
        waitFor(100, () -> BackendServer.classTimes(ClassroomSupport.LESSON)[0] != 0);
        File photo = new File(classroom.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the toolbar's camera button opens its menu once the start's answer has arrived
        TextView album = text(classroom.getWindow().getDecorView(), "从相册选择");
        waitFor(100, () -> {
            click(classroom.findViewById(cn.teltaren.qfd.teaching.R.id.flCamera));
            return album.isShown();
        });
        click(album);
        Intent picker = shadowOf(classroom).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(photo.getAbsolutePath());
        picked.putStringArrayListExtra("select_result", paths);
        shadowOf(classroom).receiveResult(picker, Activity.RESULT_OK, picked);
        waitFor(100, () -> received("\"PageIdKey\":4,\"ImageNameKey\":\"file\"") != null);
        String url = new JSONObject(received("send_conf_image_url")).getJSONObject("data").getString("ImageUriKey");
        assertTrue(BackendServer.uploadedFile(url) != null);
        assertEquals("1/1", ((TextView) classroom.findViewById(cn.teltaren.qfd.teaching.R.id.tvStuPageNum)).getText().toString());
    }
}
