/*
 * Calls QuizSyncModel as teacher and as student with an UpdateCallback that appends "ok" or "fail"
 * to outcomes, so each call can be awaited by count and the results checked in order. tally and
 * rank build the result payloads: one answer option chosen once, and one ranked user. The @After
 * hook resets BackendServer's classroom state, so quizzes stored here do not carry into the next
 * test.
 */
package cn.teltaren.android.qtapplib.model;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.android.qtapplib.bean.QuizResultBean;
import cn.teltaren.android.qtapplib.bean.QuizUserBean;
import cn.teltaren.android.qtapplib.bean.QuizUserResultBean;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.qfd.server.BackendServer;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuizSyncModelTest {
    /**
     * Written from the callback while waitFor polls its size, hence the copy-on-write list.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<String>();
    private final UpdateCallback callback = new UpdateCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("ok");
        }

        @Override
        public void onFail() {
            outcomes.add("fail");
        }
    };

    @After
    public void forgetQuizzes() {
        BackendServer.resetClassroom();
    }

    private static List<QuizResultBean> tally() {
        // Option 0, chosen by one user.
        QuizResultBean a = new QuizResultBean();
        a.setAnswer(0);
        a.setCount(1);
        return new ArrayList<QuizResultBean>(Arrays.asList(a));
    }

    private static List<QuizUserResultBean> rank() {
        // A single ranked user, with a time of 3000.
        QuizUserBean fastest = new QuizUserBean();
        fastest.setUserId("100001_4");
        fastest.setDisplayName("小明");
        fastest.setTime(3000);
        return new ArrayList<QuizUserResultBean>(Arrays.asList(new QuizUserResultBean(fastest)));
    }

    /** The teacher's released question and then its results are stored with the lesson at the stand-in. */
    @Test
    public void teacherSyncsQuestionAndResults() throws Exception {
        Activity main = ClassroomSupport.teacher();
        QuizSyncModel sync = new QuizSyncModel(callback);
        // Releases quiz 1 on page 3 with one option "A"; the stored quiz is read back under id 1
        // and checked for pageId 3 below.
        sync.syncQuiz(main, ClassroomSupport.LESSON, 3, 1, 1, "", Arrays.asList("A"));
        // Waiting for each outcome before the next call keeps outcomes in call order, which the
        // final equality depends on.
        waitFor(() -> outcomes.size() == 1);
        // the results of a question never released are refused
        sync.syncQuizResult(main, ClassroomSupport.LESSON, 3, 2, 1, "", 1, 30, tally(), rank(), 1);
        waitFor(() -> outcomes.size() == 2);
        // The same results for quiz 1, which was released, succeed.
        sync.syncQuizResult(main, ClassroomSupport.LESSON, 3, 1, 1, "", 1, 30, tally(), rank(), 1);
        waitFor(() -> outcomes.size() == 3);
        assertEquals(Arrays.asList("ok", "fail", "ok"), outcomes);
        String stored = BackendServer.quiz(ClassroomSupport.LESSON, 1);
        // The 30 passed to syncQuizResult comes back as answerTotalCount, and the ranked user's
        // name appears in the stored text.
        assertTrue(stored, stored.contains("\"pageId\":3") && stored.contains("\"answerTotalCount\":30") && stored.contains("小明"));
    }

    /** A student may not release a question. */
    @Test
    public void studentQuestionRefused() throws Exception {
        Activity main = SettingTestSupport.mainAs("13800000001", "student1");
        // The student's release of quiz 2 must fail and leave nothing stored under id 2.
        new QuizSyncModel(callback).syncQuiz(main, ClassroomSupport.LESSON, 3, 2, 1, "", Arrays.asList("A"));
        waitFor(() -> outcomes.size() == 1);
        assertEquals("fail", outcomes.get(0));
        assertEquals(null, BackendServer.quiz(ClassroomSupport.LESSON, 2));
    }
}
