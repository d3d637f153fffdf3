package cn.teltaren.qfd.teaching.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport.Peer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * The quiz bars and result boards, joined to QuizController as the classroom joins them: the
 * teacher's bar releases a question, a student in the channel answers, the board counts it; the
 * student's bar answers and shows the released results.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizBoardsTest {
    private Activity main;
    private Peer peer;
    private QuizController quiz;
    private ViewGroup content;

    /** The classroom's quiz callbacks: the result board shows what the controller reports. */
    private final QuizController.QuizCallback classroom = new QuizController.QuizCallback() {
        public void onStart(int result, int type, int items, int[] answer, int quizId, int pageId) {
            if (result == 1 && UserInfoHelper.getUserInfo().getRole() == 4) {
                StudentTestView.getInstance(content, quiz).startTest(quizId, type, items, StringUtils.arrayToList(answer), pageId, StringUtils.getUidRoleSchoolCode());
            }
        }

        public void onAnswerRecorded(int result, StatisticsResultBean beans) {
            if (result == 1 && UserInfoHelper.getUserInfo().getRole() == 1 && beans.getType() == 4) {
                TeachingOTMJudgeResultView.getInstance(content, null).showResult(beans, beans.getStudentCount(),
                        StringUtils.arrayToList(beans.getAnswer()), content, 0);
            }
            if (result == 1 && UserInfoHelper.getUserInfo().getRole() == 1 && beans.getType() == 2) {
                TeachingOTMMultiResultView.getInstance(content, null).bindResult(beans, beans.getQuizResultList().size(),
                        ConfPresenter.getConfMode() - 1, StringUtils.arrayToList(beans.getAnswer()), content, 0);
            }
            if (result == 1 && UserInfoHelper.getUserInfo().getRole() == 1 && beans.getType() == 1) {
                TeachingOTMSingleResultView.getInstance(content, null).showResult(beans, beans.getQuizResultList().size(),
                        ConfPresenter.getConfMode() - 1, StringUtils.arrayToList(beans.getAnswer()), content, 0);
            }
        }

        public void onStatisticsRecorded(int result, StatisticsResultBean beans) {
            if (result == 1 && UserInfoHelper.getUserInfo().getRole() == 4 && beans.getType() == 1) {
                TeachingOTMSingleResultView.getInstance(content, null).showResult(beans, beans.getQuizResultList().size(),
                        beans.getStudentCount(), StringUtils.arrayToList(beans.getAnswer()), content, 0);
            }
        }

        public void onFinish(int result, int quizType) {
        }

        public void onCancel(int isCancel) {
        }
    };

    private void enter(Activity as, String peerAccount, String peerName) throws Exception {
        main = as;
        peer = new Peer(peerAccount, peerName);
        ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, new ArrayList<String>()));
        waitFor(() -> ConfPresenter.getParticipants().size() == 2);
        content = (ViewGroup) main.findViewById(android.R.id.content);
        quiz = new QuizController(ClassroomSupport.LESSON, classroom);
        ReplayManagerFactory.getInstance(main).setResultCallback((ReplayCallbacks.ResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ReplayCallbacks.ResultCallback.class}, (p, m, a) -> {
                    if (m.getName().equals("onQuizMessage")) {
                        quiz.enqueueMessage((String) a[0], (String) a[1]);
                    }
                    return null;
                }));
    }

    @After
    public void leave() throws Exception {
        quiz.stopMessageThread();
        TeachingTestView.releaseInstance();
        TeachingOTMSingleResultView.resetInstance();
        StudentTestView.reset();
        ClassroomSupport.leave(main);
        peer.close();
        BackendServer.resetClassroom();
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
        TextView view = (TextView) main.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The teacher picks B and releases; the student's answer shows on the board: one answer, right answer B. */
    @Test
    public void teacherReleasesAndBoardCountsTheAnswer() throws Exception {
        enter(ClassroomSupport.teacher(), ClassroomSupport.STUDENT, "小明");
        TeachingTestView bar = TeachingTestView.getInstance(content, content, quiz);
        bar.setupTest(3, QuizController.TYPE_SINGLE, 4, 3, "");
        ViewGroup options = (ViewGroup) main.findViewById(R.id.llOptionTea);
        click(options.getChildAt(1));
        click(main.findViewById(R.id.btnReleaseTest));
        waitFor(() -> peerGot("send_exam"));

        peer.send("{\"ActionTypeKey\":\"answer_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":1,\"userId\":\"100001_4\",\"consumeTime\":4000,\"answer\":[1]}}");
        waitFor(() -> "1".equals(text(R.id.tvSingleAnswerCount)));
        assertEquals("正确答案： B", text(R.id.tvSingleRightAnswer));
        assertEquals(1, ((ListView) main.findViewById(R.id.lvRank)).getAdapter().getCount());
        click(main.findViewById(R.id.btnReleaseResult));
        waitFor(() -> peerGot("report_exam"));
    }

    /** The student answers B on the bar; the teacher's released results show on the student's board with the own time. */
    @Test
    public void studentAnswersAndSeesReleasedResults() throws Exception {
        enter(ClassroomSupport.student(), ClassroomSupport.TEACHER, "王老师");
        peer.send("{\"ActionTypeKey\":\"send_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":1,\"itemCount\":4,\"userUri\":\"100003_1_100003\",\"answer\":[1]}}");
        waitFor(() -> main.findViewById(R.id.rlStuTest) != null && main.findViewById(R.id.rlStuTest).isShown());
        ViewGroup options = (ViewGroup) main.findViewById(R.id.llOptionStu);
        assertEquals(4, options.getChildCount());
        click(options.getChildAt(1));
        click(main.findViewById(R.id.btnSubmit));
        waitFor(() -> peerGot("answer_exam"));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.btnExit).getVisibility());

        peer.send(ChatMuteManager.compressString("{\"ActionTypeKey\":\"report_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":1,\"attendCount\":1,\"total\":2,\"rightCount\":1,\"answer\":[1],"
                + "\"answerDetails\":[{\"answer\":0,\"count\":0},{\"answer\":1,\"count\":1}],\"listUsers\":[{\"userId\":\"100001_4\",\"image\":\"\",\"displayName\":\"小明\",\"time\":4000}]}}"));
        waitFor(() -> "1".equals(text(R.id.tvSingleAnswerCount)));
        assertEquals("正确答案： B", text(R.id.tvSingleRightAnswer));
        assertEquals(1, ((ListView) main.findViewById(R.id.lvRank)).getAdapter().getCount());
    }

    /** Yes/no and multiple choice use their own boards: the right answer reads 是, then A and C. */
    @Test
    public void judgeAndMultiBoards() throws Exception {
        enter(ClassroomSupport.teacher(), ClassroomSupport.STUDENT, "小明");
        TeachingTestView bar = TeachingTestView.getInstance(content, content, quiz);
        bar.setupTest(3, 4, 2, 3, "");
        ViewGroup options = (ViewGroup) main.findViewById(R.id.llOptionTea);
        click(options.getChildAt(0));
        click(main.findViewById(R.id.btnReleaseTest));
        waitFor(() -> peerGot("send_exam"));
        peer.send("{\"ActionTypeKey\":\"answer_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":4,\"userId\":\"100001_4\",\"consumeTime\":4000,\"answer\":[0]}}");
        waitFor(() -> "1".equals(text(R.id.tvJudgeAnswerCount)));
        assertEquals("正确答案： 是", text(R.id.tvJudgeRightAnswer));
        assertEquals(2, ((ListView) main.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals(QuizController.RESULT_OK, quiz.finishQuiz(main, 3));
        waitFor(() -> peerGot("complete_exam"));
        bar.setupTest(3, 2, 4, 3, "");
        click(options.getChildAt(0));
        click(options.getChildAt(2));
        click(main.findViewById(R.id.btnReleaseTest));
        waitFor(() -> peerGot("\"type\":2"));
        peer.send("{\"ActionTypeKey\":\"answer_exam\",\"data\":{\"id\":2,\"pageId\":3,\"type\":2,\"userId\":\"100001_4\",\"consumeTime\":4000,\"answer\":[0,2]}}");
        waitFor(() -> "1".equals(text(R.id.tvMultiAnswerCount)));
        assertEquals("正确答案： AC", text(R.id.tvMultiRightAnswer));
    }
}
