package cn.teltaren.qfd.teaching.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport.Peer;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.activity.TeachMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quiz bars and result boards in the classroom screen of lesson 200301: the teacher's bar
 * (opened from the test button) releases a question, the student in the channel answers, the board
 * counts it; the student's bar answers and shows the released results.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizBoardsTest {
    private ActivityController<TeachMainActivity> host;
    private Activity classroom;
    private Peer peer;

    @Before
    public void fresh() throws Exception {
        SettingTestSupport.freshDatabase();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SettingTestSupport.handOverPenService();
        forgetViews();
    }

    @After
    public void leave() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
            ClassroomSupport.leave(classroom);
        }
        if (peer != null) {
            peer.close();
        }
        forgetViews();
        BackendServer.resetClassScreen();
        BackendServer.resetClassroom();
    }

    /** The bars and boards are kept once made, bound to the classroom that made them. */
    private static void forgetViews() {
        TeachingTestView.releaseInstance();
        StudentTestView.reset();
        TeachingOTMSingleResultView.resetInstance();
        TeachingOTMJudgeResultView.resetInstance();
        TeachingOTMMultiResultView.clearInstance();
    }

    /** The classroom as the class row opens it, the other member in the channel. */
    private void enter(String peerAccount, String peerName) throws Exception {
        peer = new Peer(peerAccount, peerName);
        Intent intent = ClassroomSupport.lessonIntent(System.currentTimeMillis() + 600000);
        host = Robolectric.buildActivity(TeachMainActivity.class, intent).setup();
        classroom = host.get();
    }

    /** The teacher enters and starts the class (a quiz needs the class on). */
    private void enterAsTeacher() throws Exception {
        ClassroomSupport.teacher();
        enter(ClassroomSupport.STUDENT, "小明");
        String start = classroom.getString(R.string.start_lesson_hint);
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2 && dialog(start) != null);
        click(dialog(start).getWindow().getDecorView().findViewById(cn.teltaren.android.qtapplib.R.id.tvPositive));
        waitFor(100, () -> BackendServer.classTimes(ClassroomSupport.LESSON)[0] != 0);
    }

    /** Enters as the student and receives a four-option quiz of the type and right answers; returns the bar's options. */
    private ViewGroup studentBar(int type, String answer) throws Exception {
        ClassroomSupport.student();
        enter(ClassroomSupport.TEACHER, "王老师");
        waitFor(100, () -> ConfPresenter.getParticipants().size() == 2
                && !classroom.findViewById(R.id.llMainEnterClassRoom).isShown());
        peer.send("{\"ActionTypeKey\":\"send_exam\",\"data\":{\"id\":1,\"pageId\":0,\"type\":" + type
                + ",\"itemCount\":4,\"userUri\":\"100003_1_100003\",\"answer\":[" + answer + "]}}");
        waitFor(100, () -> classroom.findViewById(R.id.rlStuTest) != null && classroom.findViewById(R.id.rlStuTest).isShown());
        return (ViewGroup) classroom.findViewById(R.id.llOptionStu);
    }

    /** The classroom's showing dialog whose text is the string, or null. */
    private Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = d.getWindow().getDecorView().findViewById(cn.teltaren.android.qtapplib.R.id.tvContent);
            if (d.isShowing() && content != null && text.equals(((TextView) content).getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /** Opens the teacher's bar from the test button's popup entry (the button opens it once the class is on). */
    private ViewGroup openBar(int entry) throws Exception {
        waitFor(100, () -> {
            click(classroom.findViewById(R.id.teacher_oline_test_btn));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
        return (ViewGroup) classroom.findViewById(R.id.llOptionTea);
    }

    private boolean peerGot(String text) {
        for (String msg : peer.received) {
            String plain = msg.startsWith(ChatMuteManager.GZIP_PREFIX) ? ChatMuteManager.decompressString(msg) : msg;
            if (plain.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private String text(int id) {
        TextView view = (TextView) classroom.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The teacher picks B and releases; the student's answer shows on the board: one answer, right answer B. */
    @Test
    public void teacherReleasesAndBoardCountsTheAnswer() throws Exception {
        enterAsTeacher();
        ViewGroup options = openBar(R.id.test_single);
        click(options.getChildAt(1));
        click(classroom.findViewById(R.id.btnReleaseTest));
        waitFor(100, () -> peerGot("send_exam"));

        peer.send("{\"ActionTypeKey\":\"answer_exam\",\"data\":{\"id\":1,\"pageId\":0,\"type\":1,\"userId\":\"100001_4\",\"consumeTime\":4000,\"answer\":[1]}}");
        waitFor(100, () -> "1".equals(text(R.id.tvSingleAnswerCount)));
        assertEquals("正确答案： B", text(R.id.tvSingleRightAnswer));
        assertEquals(1, ((ListView) classroom.findViewById(R.id.lvRank)).getAdapter().getCount());
        click(classroom.findViewById(R.id.btnReleaseResult));
        waitFor(100, () -> peerGot("report_exam"));
    }

    /** The student answers B on the bar; the teacher's released results show on the student's board with the own time. */
    @Test
    public void studentAnswersAndSeesReleasedResults() throws Exception {
        ViewGroup options = studentBar(1, "1");
        assertEquals(4, options.getChildCount());
        click(options.getChildAt(1));
        click(classroom.findViewById(R.id.btnSubmit));
        waitFor(100, () -> peerGot("answer_exam"));
        assertEquals(View.VISIBLE, classroom.findViewById(R.id.btnExit).getVisibility());

        peer.send(ChatMuteManager.compressString("{\"ActionTypeKey\":\"report_exam\",\"data\":{\"id\":1,\"pageId\":0,\"type\":1,\"attendCount\":1,\"total\":2,\"rightCount\":1,\"answer\":[1],"
                + "\"answerDetails\":[{\"answer\":0,\"count\":0},{\"answer\":1,\"count\":1}],\"listUsers\":[{\"userId\":\"100001_4\",\"image\":\"\",\"displayName\":\"小明\",\"time\":4000}]}}"));
        waitFor(100, () -> "1".equals(text(R.id.tvSingleAnswerCount)));
        assertEquals("正确答案： B", text(R.id.tvSingleRightAnswer));
        assertEquals(1, ((ListView) classroom.findViewById(R.id.lvRank)).getAdapter().getCount());
    }

    /** A multiple-choice answer with an option too many is wrong: the student sees the right answer beside the own one. */
    @Test
    public void extraOptionMakesTheAnswerWrong() throws Exception {
        ViewGroup options = studentBar(2, "0,2");
        for (int i = 0; i < 3; i++) {
            click(options.getChildAt(i));
        }
        click(classroom.findViewById(R.id.btnSubmit));
        waitFor(100, () -> peerGot("answer_exam"));
        assertEquals(View.VISIBLE, classroom.findViewById(R.id.tvFA).getVisibility());
        assertEquals("AC", text(R.id.tvRA));
        assertEquals("ABC", text(R.id.tvFA));
    }

    /** Yes/no and multiple choice use their own boards: the right answer reads 是, then A and C. */
    @Test
    public void judgeAndMultiBoards() throws Exception {
        enterAsTeacher();
        ViewGroup options = openBar(R.id.test_other);
        click(options.getChildAt(0));
        click(classroom.findViewById(R.id.btnReleaseTest));
        waitFor(100, () -> peerGot("send_exam"));
        peer.send("{\"ActionTypeKey\":\"answer_exam\",\"data\":{\"id\":1,\"pageId\":0,\"type\":4,\"userId\":\"100001_4\",\"consumeTime\":4000,\"answer\":[0]}}");
        waitFor(100, () -> "1".equals(text(R.id.tvJudgeAnswerCount)));
        assertEquals("正确答案： 是", text(R.id.tvJudgeRightAnswer));
        assertEquals(2, ((ListView) classroom.findViewById(R.id.lv)).getAdapter().getCount());
        click(classroom.findViewById(R.id.btnFinishTest));
        String finish = classroom.getString(R.string.exit_quiz_hint);
        click(dialog(finish).getWindow().getDecorView().findViewById(cn.teltaren.android.qtapplib.R.id.tvPositive));
        waitFor(100, () -> peerGot("complete_exam"));

        openBar(R.id.test_multi);
        click(options.getChildAt(0));
        click(options.getChildAt(2));
        click(classroom.findViewById(R.id.btnReleaseTest));
        waitFor(100, () -> peerGot("\"type\":2"));
        peer.send("{\"ActionTypeKey\":\"answer_exam\",\"data\":{\"id\":2,\"pageId\":0,\"type\":2,\"userId\":\"100001_4\",\"consumeTime\":4000,\"answer\":[0,2]}}");
        waitFor(100, () -> "1".equals(text(R.id.tvMultiAnswerCount)));
        assertEquals("正确答案： AC", text(R.id.tvMultiRightAnswer));
    }
}
