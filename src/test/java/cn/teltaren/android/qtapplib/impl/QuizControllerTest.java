/*
 * Runs a quiz between the app in one classroom role and a Peer in the other; the lesson's quiz
 * messages reach a QuizController through a proxy ResultCallback. The screen callback records each
 * call as a name plus a result code in events and keeps the latest StatisticsResultBean in stats.
 * The tests then poll events, the peer's received messages and BackendServer through waitFor.
 * enterWith must run before any quiz call, since it sets main, peer and quiz; leave undoes those
 * steps so the next test starts with an empty classroom.
 */
package cn.teltaren.android.qtapplib.impl;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport.Peer;
import cn.teltaren.qfd.teaching.utils.IntListJoiner;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuizControllerTest {
    private Activity main;
    private Peer peer;
    private QuizController quiz;
    private ReplayCallbacks.ResultCallback board;
    /**
     * Callbacks write this list while the test thread polls it, hence the copy-on-write list;
     * stats is volatile for the same reason.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private volatile StatisticsResultBean stats;

    private final QuizController.QuizCallback screen = new QuizController.QuizCallback() {
        // Each entry joins the event name and its result code, so "start1" means onStart was
        // called with result 1.
        public void onStart(int result, int type, int items, int[] answer, int quizId, int pageId) { events.add("start" + result); }
        public void onAnswerRecorded(int result, StatisticsResultBean bean) { events.add("answer" + result); stats = bean; }
        public void onStatisticsRecorded(int result, StatisticsResultBean bean) { events.add("stats" + result); stats = bean; }
        public void onFinish(int result, int quizType) { events.add("finish" + result); }
        public void onCancel(int quizType) { events.add("cancel"); }
    };

    @After
    public void leave() throws Exception {
        quiz.stopMessageThread();
        ClassroomSupport.leave(main);
        peer.close();
        // The classroom reset comes last, after the app and the peer have left the lesson.
        BackendServer.resetClassroom();
    }

    private String peerGot(String text) {
        for (String msg : peer.received) {
            // Messages that start with GZIP_PREFIX are expanded before the search. The first
            // message containing the text is returned, or null if none has arrived yet, which the
            // waitFor polls read as "not yet".
            String plain = msg.startsWith(ChatMuteManager.GZIP_PREFIX) ? ChatMuteManager.decompressString(msg) : msg;
            if (plain.contains(text)) {
                return plain;
            }
        }
        return null;
    }

    /** The lesson's quiz messages passed to the controller, as the classroom screen does; held here, as the lesson holds its listener weakly. */
    private void listenForQuizMessages() {
        // The controller is built for the same LESSON the peer joins, so it receives that lesson's
        // quiz messages.
        quiz = new QuizController(ClassroomSupport.LESSON, screen);
        // A dynamic proxy implements ResultCallback, so only onQuizMessage has to be handled;
        // every other method is a no-op returning null.
        board = (ReplayCallbacks.ResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ReplayCallbacks.ResultCallback.class}, (p, m, a) -> {
                    if (m.getName().equals("onQuizMessage")) {
                        // Both string arguments go unchanged to enqueueMessage, which queues them
                        // for the controller's message thread.
                        quiz.enqueueMessage((String) a[0], (String) a[1]);
                    }
                    return null;
                });
        // Registering with the ReplayManagerFactory instance for main routes the lesson's quiz
        // messages into the proxy.
        ReplayManagerFactory.getInstance(main).setResultCallback(board);
    }

    /** Enters the lesson on main with the peer as the second member, and listens for the quiz's messages. */
    private void enterWith(Activity classroom, Peer member) throws Exception {
        main = classroom;
        peer = member;
        // The recorder is given an empty list to collect the view calls into; this test never
        // reads it.
        ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, new ArrayList<String>()));
        // Two participants means the app and the peer are both in the lesson, so messages sent
        // from now on reach both.
        waitFor(() -> ConfPresenter.getParticipants().size() == 2);
        listenForQuizMessages();
    }

    @Test
    public void teacherReleasesStudentAnswersResultsReachBoth() throws Exception {
        enterWith(ClassroomSupport.teacher(), new Peer(ClassroomSupport.STUDENT, "小明"));
        // The question is for page 3 with four items and answer {1}; the itemCount check below
        // confirms the count of 4 on the wire.
        assertEquals(QuizController.RESULT_OK, quiz.sendQuestion(main, 3, QuizController.TYPE_SINGLE, 4, new int[]{1}, ""));
        // Three effects are awaited together: the peer received send_exam, onStart reported result
        // 1, and BackendServer stored quiz 1 for the lesson.
        waitFor(() -> peerGot("send_exam") != null && events.contains("start1") && BackendServer.quiz(ClassroomSupport.LESSON, 1) != null);
        assertTrue(peerGot("send_exam"), peerGot("send_exam").contains("\"itemCount\":4"));
        // The peer answers quiz 1 on page 3 with option 1, the released answer, after 4000 units
        // of consume time.
        peer.send("{\"ActionTypeKey\":\"answer_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":1,\"userId\":\"100001_4\",\"consumeTime\":4000,\"answer\":[1]}}");
        waitFor(() -> events.contains("answer1"));
        // One answer was submitted, and it matched {1}, so the right count is also 1.
        assertEquals(1, stats.getSubmitAnswerCount());
        assertEquals(1, stats.getRightCount());
        assertEquals("小明", stats.getUserList().get(0).getDisplayName());
        // Answer index 1 is shown as the letter "B".
        assertEquals("B", IntListJoiner.join(new ArrayList<Integer>(java.util.Arrays.asList(1)), ",", 1));
        assertEquals(QuizController.RESULT_OK, quiz.sendStatistics());
        waitFor(() -> peerGot("report_exam") != null);
        assertTrue(peerGot("report_exam"), peerGot("report_exam").contains("\"rightCount\":1"));
        assertEquals(QuizController.RESULT_OK, quiz.finishQuiz(main, 3));
        // Finishing also writes the quiz's result to BackendServer, which the contains("result")
        // poll waits for.
        waitFor(() -> peerGot("complete_exam") != null && BackendServer.quiz(ClassroomSupport.LESSON, 1).contains("result"));
    }

    @Test
    public void studentAnswersAndGetsResults() throws Exception {
        enterWith(ClassroomSupport.student(), new Peer(ClassroomSupport.TEACHER, "王老师"));
        // Here the peer is the teacher and releases quiz 1 on page 3 with answer {1}; the app
        // reacts with onStart result 1.
        peer.send("{\"ActionTypeKey\":\"send_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":1,\"itemCount\":4,\"userUri\":\"100003_1_100003\",\"answer\":[1]}}");
        waitFor(() -> events.contains("start1"));
        // Marks when answering began, before the answer goes out.
        quiz.recordStartTime();
        assertEquals(QuizController.RESULT_OK, quiz.sendAnswer(3, QuizController.TYPE_SINGLE, new int[]{1}, "100001_4"));
        waitFor(() -> peerGot("answer_exam") != null);
        assertTrue(peerGot("answer_exam"), peerGot("answer_exam").contains("\"answer\":[1]"));
        // The report is sent compressed, so this step also checks that the controller expands it.
        // Its two answerDetails entries become the two-element quiz result list checked below.
        peer.send(ChatMuteManager.compressString("{\"ActionTypeKey\":\"report_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":1,\"attendCount\":1,\"total\":2,\"rightCount\":1,\"answer\":[1],\"answerDetails\":[{\"answer\":0,\"count\":0},{\"answer\":1,\"count\":1}],\"listUsers\":[{\"userId\":\"100001_4\",\"image\":\"\",\"displayName\":\"小明\",\"time\":4000}]}}"));
        waitFor(() -> events.contains("stats1"));
        assertEquals(1, stats.getRightCount());
        assertEquals(2, stats.getQuizResultList().size());
    }

    /** Another controller (as a course switch leaves) is stopped: the current one goes on taking the quiz's messages. */
    @Test
    public void stoppingAnotherControllerKeepsThisOneRunning() throws Exception {
        enterWith(ClassroomSupport.student(), new Peer(ClassroomSupport.TEACHER, "王老师"));
        // A second controller for the same lesson is created and stopped at once; if that stopped
        // the message handling shared with quiz, the waits below would never be met.
        new QuizController(ClassroomSupport.LESSON, screen).stopMessageThread();
        peer.send("{\"ActionTypeKey\":\"send_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":1,\"itemCount\":4,\"userUri\":\"100003_1_100003\",\"answer\":[1]}}");
        waitFor(() -> events.contains("start1"));
        peer.send(ChatMuteManager.compressString("{\"ActionTypeKey\":\"report_exam\",\"data\":{\"id\":1,\"pageId\":3,\"type\":1,\"attendCount\":1,\"total\":2,\"rightCount\":1,\"answer\":[1],\"answerDetails\":[{\"answer\":0,\"count\":0},{\"answer\":1,\"count\":1}],\"listUsers\":[{\"userId\":\"100001_4\",\"image\":\"\",\"displayName\":\"小明\",\"time\":4000}]}}"));
        // A second message after the first shows that the current controller is still taking
        // messages, not just the first one.
        waitFor(() -> events.contains("stats1"));
    }
}
