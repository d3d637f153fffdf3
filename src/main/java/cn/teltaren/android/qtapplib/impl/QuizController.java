/*
 * Runs one course's in-class quiz. The teacher side sends a question, tallies student answers,
 * reports statistics and finishes the quiz. The student side receives those messages, answers and
 * shows the results. Each outgoing action builds an org.json payload and passes it to
 * DoodlePresenter.sendQuizMessage, saves records through QuizSyncModel under keys built from a
 * prefix plus courseId, keeps the status in AccountPreferences, and reports the outcome to a
 * weakly held QuizCallback. Incoming messages enter through enqueueMessage into a blocking queue.
 * One background thread drains that queue and dispatches each message by type. Fields such as
 * quizId, pageId, answers, resultList and users are shared between caller threads and that thread,
 * and restoreState rebuilds them from storage; role 1 from UserInfoHelper marks the teacher side.
 */
package cn.teltaren.android.qtapplib.impl;

import android.content.Context;
import android.os.Handler;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.QuizResultBean;
import cn.teltaren.android.qtapplib.bean.QuizUserBean;
import cn.teltaren.android.qtapplib.bean.QuizUserResultBean;
import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.model.QuizSyncModel;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpdateCallback only so it can be handed to QuizSyncModel in the constructor; both
 * callback methods are empty.
 */
public class QuizController implements UpdateCallback {
    //本地存储的key前缀
    public static final String QUIZ_KEY_PREFIX = "quiz_";
    /**
     * Each prefix is followed by courseId to form a storage key, so course "c1" gets
     * "quiz_statistics_c1", "quiz_answer_c1" and "quiz_question_c1". The answer key holds the
     * payload written by sendAnswer. The question key holds the payload from sendQuestion or the
     * raw send_exam message.
     */
    public static final String STATISTICS_KEY_PREFIX = QUIZ_KEY_PREFIX + "statistics_";
    public static final String ANSWER_KEY_PREFIX = QUIZ_KEY_PREFIX + "answer_";
    public static final String QUESTION_KEY_PREFIX = QUIZ_KEY_PREFIX + "question_";
    public static final String TEACHER_URI_KEY_PREFIX = QUIZ_KEY_PREFIX + "teacher_uri_";
    public static final String LANDSCAPE_KEY_PREFIX = "screen_lanscape_";
    public static final String PORTRAIT_KEY_PREFIX = "screen_protrait_";

    /**
     * Status values saved per course by setStatus. The flow here is IDLE, then STARTED on send or
     * receipt of a question, then SUBMITTED after an answer or report, then FINISHED. The message
     * thread turns FINISHED back into IDLE once it has cleared the tallies.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_SUBMITTED = 2;
    public static final int STATUS_REPORTED = 3;
    public static final int STATUS_FINISHED = 4;


    /**
     * Question type codes. Validation throughout treats any value below TYPE_SINGLE as invalid,
     * and TYPE_NO_ANSWER is the only type allowed to travel without an answer array.
     */
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTI = 2;
    public static final int TYPE_NO_ANSWER = 4;

    /**
     * Return codes of sendAnswer, sendQuestion, sendStatistics and finishQuiz; the same value is
     * also passed to the matching callback.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_PARAM_ERROR = -1;
    public static final int RESULT_SEND_FAILED = -2;
    /**
     * Used by handleAnswerMsg to throttle callbacks while answers are still queued.
     * unreportedCount is incremented before the check, so with a steady backlog the 16th answer is
     * the first to trigger a callback and reset the count.
     */
    private static final int REPORT_BATCH_SIZE = 15;
    /**
     * Owned by this instance; see startMessageThread.
     */
    private Boolean running = false;

    public static final String[] OPTION_LABELS = {"A", "B", "C", "D", "E", "F", "G"};
    public static final String[] YES_NO_LABELS = {"是", "否"};

    /**
     * Weak, so this controller does not keep the callback's owner alive; every notify method
     * checks get() and silently drops the event once the callback has been collected.
     */
    private WeakReference<QuizCallback> callbackRef;
    /**
     * Backing store for the answer, question and statistics records, and the target of syncQuiz
     * and syncQuizResult; it receives this instance as its UpdateCallback.
     */
    private QuizSyncModel store;

    private String courseId;
    private String courseImage;
    /**
     * The single consumer of messageQueue. Finishing paths interrupt it so that a thread blocked
     * in take() wakes up, sees STATUS_FINISHED and resets the tallies.
     */
    private Thread messageThread;
    /**
     * While true, resendQuestion does nothing; a successful sendQuestion clears it.
     */
    private boolean questionPending = false;
    /**
     * Written through setStatus from caller threads and read by the message thread on every loop,
     * where it decides between draining the queue and resetting to idle.
     */
    private int quizStatus;
    /**
     * Matched against the id of incoming answer, start and result-request messages. The teacher
     * side pre-increments it in sendQuestion, so the first quiz has id 1. The student side takes
     * it from handleStartMsg or from the saved question record.
     */
    private int quizId = 0;
    private int pageId = 0;
    /**
     * Correct option indexes. isAnswerCorrect compares answers against these position by position.
     */
    private int[] answers; //答案
    private int rightCount;
    private int quizType; //1 单选题  2 多选题  4 可不带答案的题型
    private int itemCount = 0; //item数量
    private int consumeTime; //答完题时间
    /**
     * When built by initResultList, entry i counts the selections of option i. handleAnswerMsg
     * indexes into the list by answer value and depends on that alignment.
     */
    private List<QuizResultBean> resultList; //每个item选择的人数统计信息
    /**
     * Holds at most five correct answerers, sorted by answer time ascending; handleReportMsg
     * replaces its contents wholesale.
     */
    private List<QuizUserBean> users = new ArrayList<QuizUserBean>(); // 第1-5位在线答题正确的成员信息
    private int attendCount = 0; // 已答人数
    private int studentCount = 0; // 该课堂应答人数
    /**
     * Set back to zero whenever handleAnswerMsg actually delivers an answer callback.
     */
    private int unreportedCount = 0; // 记录未统计结果的人数
    /**
     * Unbounded, so enqueueMessage never blocks the producer; take() on the message thread blocks
     * until an item arrives.
     */
    private LinkedBlockingQueue<QuizMessage> messageQueue = new LinkedBlockingQueue<QuizMessage>();
    /**
     * Loop flag for startAnswerTest; setTesting(false) ends that loop after its current iteration.
     */
    private boolean testing = false;
    /**
     * Set by recordStartTime. sendAnswer subtracts it from the current time to get consumeTime in
     * milliseconds.
     */
    private long startTime;

    /**
     * Starts the message thread at once, so each instance keeps a live thread until
     * stopMessageThread is called. courseId may be null; the storage-backed getters then return
     * null or defaults.
     */
    public QuizController(String courseId, QuizCallback callback) {
        this.courseId = courseId;
        this.callbackRef = new WeakReference<QuizCallback>(callback);
        store = new QuizSyncModel(this);
        startMessageThread();
    }

    /**
     * Called by handleStartMsg when a question arrives, so a student's consumeTime is measured
     * from receipt of the question.
     */
    public void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Changes only the in-memory field. setStatus also persists the value.
     */
    private void updateStatus(int status) {
        this.quizStatus = status;
    }

    public int getStatus() {
        return quizStatus;
    }

    /** 设置当前的答题、出题状态 */
    public synchronized void setStatus(int status) {
        // With a null courseId neither the field nor the saved value changes, so getStatus keeps
        // returning the previous status.
        if (courseId != null) {
            updateStatus(status);
            AccountPreferences.getInstance().setCourseQuizStatus(QUIZ_KEY_PREFIX + courseId, status);
        }
    }

    /**
     * sendAnswer sends this id, so it must match the teacher's quiz id or the teacher drops the
     * answer as stale.
     */
    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    /** 恢复本地保存的答题状态 */
    public int restoreState() {
        // Returns STATUS_IDLE (0) without touching any field when there is no course.
        if (courseId == null) {
            return 0;
        }
        this.quizStatus = AccountPreferences.getInstance().geCourseQuizStatus(QUIZ_KEY_PREFIX + courseId);

        // A teacher resuming a running quiz rebuilds type, itemCount, id, answers and pageId from
        // the saved question. A student cannot resume answering, so the quiz is marked finished
        // and the message thread is woken to reset to idle.
        if (STATUS_STARTED == quizStatus) {
            // 角色1为老师端
            if (1 == UserInfoHelper.getUserInfo().getRole()) {
                QuizQuestion question = getQuestionRecord();
                if (question != null) {
                    quizType = question.getType();
                    itemCount = question.getItemCount();
                    quizId = question.getId();
                    answers = question.getAnswer();
                    pageId = question.getPageId();
                }

                //延迟1秒请求考试结果
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestExamResult();
                    }
                }, 1000);

            } else {
                setStatus(STATUS_FINISHED);
                if (null != messageThread) {
                    messageThread.interrupt();
                }
            }
        } else if (STATUS_SUBMITTED == quizStatus) {
            if (1 == UserInfoHelper.getUserInfo().getRole()) {
                StatisticsResultBean rst = getStatisticsResult();
                if (rst != null) {
                    pageId = rst.getPageId();
                    quizId = rst.getQuizId();
                    quizType = rst.getType();
                    courseImage = rst.getCourseImage();
                    answers = rst.getAnswer();
                    resultList = rst.getQuizResultList();
                    users = rst.getUserList();
                    attendCount = rst.getSubmitAnswerCount();
                    studentCount = rst.getStudentCount();
                    rightCount = rst.getRightCount();
                }
            } else {
                quizId = getSavedQuizId();
                setStatus(STATUS_FINISHED);
                if (null != messageThread) {
                    messageThread.interrupt();
                }
            }
        } else if (STATUS_FINISHED == quizStatus) {
            // Interrupting wakes a thread that is blocked in take(); on its next loop it sees
            // FINISHED, clears the tallies and moves the status to IDLE.
            quizId = getSavedQuizId();
            if (null != messageThread) {
                messageThread.interrupt();
            }
        } else if (quizStatus == STATUS_IDLE) {
            quizId = getSavedQuizId();
        }

        return quizStatus;
    }

    /**
     * Deserialises the saved statistics JSON with Gson. It returns null when courseId is null or
     * the stored string is null or empty.
     */
    public StatisticsResultBean getStatisticsResult() {
        StatisticsResultBean result = null;
        if (courseId != null) {
            final String output = store.getString(STATISTICS_KEY_PREFIX + courseId);
            if (output != null && output.length() > 0) {
                Gson gson = new Gson();
                result = gson.fromJson(output, StatisticsResultBean.class);
            }
        }
        return result;
    }

    /**
     * Reads the record written by sendAnswer. It requires type >= 1, id >= 0 and pageId >= 0,
     * otherwise it returns null. For example {"id":3,"pageId":0,"type":1,"answer":[2]} gives
     * userAnswer [2] and id 3. itemCount comes from the current field and the correct answers are
     * left null.
     */
    public QuizQuestion getAnswerRecord() {
        if (courseId == null) {
            return null;
        }
        final String anString = store.getString(ANSWER_KEY_PREFIX + courseId);
        if (anString == null) {
            return null;
        }
        try {
            if (anString.length() > 0) {
                JSONObject jo = new JSONObject(anString);
                int type = jo.optInt("type", -1);
                int id = jo.optInt("id", -1);
                int pageId = jo.optInt("pageId", -1);
                if (type >= TYPE_SINGLE && id >= 0 && pageId >= 0) {
                    JSONArray usrAnswer = jo.optJSONArray("answer");
                    int[] userAnswer = null;
                    if (usrAnswer != null) {
                        int length = usrAnswer.length();
                        userAnswer = new int[length];
                        for (int i = 0; i < length; i++) {
                            // A non-Integer element throws ClassCastException, which the Throwable
                            // handler reports before returning null.
                            userAnswer[i] = (Integer) usrAnswer.opt(i);
                        }
                    }
                    return new QuizQuestion(type, itemCount, userAnswer, null, id, pageId);
                }
            }
        } catch (Throwable t) {
            ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Combines the saved question, which supplies the correct answers, with the saved answer,
     * which supplies the user's choice. It returns null if either record is missing, if the
     * question is empty, or if the question has no "answer" array.
     */
    public QuizQuestion getQuestionRecord() {
        if (courseId == null) {
            return null;
        }
        final String anString = store.getString(ANSWER_KEY_PREFIX + courseId);
        final String quString = store.getString(QUESTION_KEY_PREFIX + courseId);
        if (anString == null || quString == null || quString.length() <= 0) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(quString);
            int type = jo.optInt("type", -1);
            int itemCount = jo.optInt("itemCount", -1);
            int id = jo.optInt("id", -1);
            int pageId = jo.optInt("pageId", -1);
            // Missing fields default to -1 and fail here, so a partial record gives null rather
            // than a half-filled QuizQuestion.
            if (type >= 1 && itemCount >= 0 && id >= 0 && pageId >= 0) {
                JSONArray jsAnsArr = jo.optJSONArray("answer");
                if (jsAnsArr == null) {
                    return null;
                }
                int length = jsAnsArr.length();
                int[] answers = new int[length];
                for (int i = 0; i < length; i++) {
                    answers[i] = (Integer) jsAnsArr.opt(i);
                }
                int[] userAnswer = null;
                // An empty answer record is allowed and leaves userAnswer null; this is the
                // teacher's usual case.
                if (anString.length() > 0) {
                    JSONObject joa = new JSONObject(anString);
                    JSONArray usrAnswer = joa.optJSONArray("answer");
                    if (usrAnswer != null) {
                        int length2 = usrAnswer.length();
                        userAnswer = new int[length2];
                        for (int i = 0; i < length2; i++) {
                            userAnswer[i] = (Integer) usrAnswer.opt(i);
                        }
                    }
                }
                return new QuizQuestion(type, itemCount, userAnswer, answers, id, pageId);
            }
        } catch (Throwable t) {
            ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Teacher side: asks students to resend their answers for the saved quiz. Students handle this
     * in handleRequireResultMsg. The id must be positive, matching the 1-based ids produced by
     * sendQuestion.
     */
    private void requestExamResult() {
        String data = store.getString(QUESTION_KEY_PREFIX + courseId);
        int id = 0;
        int pageId = 0;
        if (null != data && data.length() > 0) {
            try {
                JSONObject result = new JSONObject(data);
                id = result.optInt("id");
                pageId = result.optInt("pageId");

                if (id > 0 && pageId >= 0) {
                    JSONObject request = new JSONObject();
                    request.put("id", id);
                    DoodlePresenter.sendQuizMessage("require_exam_result", request, null);
                } else {
                    DebugUtils.printLogE("quiz", "requireExamRet err : id  = " + id + " pageId = " + pageId);
                }
            } catch (Throwable t) {
                ReportHelper.logError(QuizController.class.getName(), "requireExamRet err: " + t.toString());
                ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                DebugUtils.printLogE("quiz", "requireExamRet err : " + t.toString());
                t.printStackTrace();
            }
        }
    }

    /**
     * Creates the Handler inside a task posted with ThreadPoolManager.postMainThread, because new
     * Handler() needs a Looper on the current thread and the message thread that calls this method
     * is a plain Thread.
     */
    private void sendAnswerDelayed(final String param, final int id) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("sendQuizAnswer") {
            @Override
            public void doTask(Object performData) {
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (param != null) {
                                try {
                                    JSONObject jObject = new JSONObject(param);
                                    int tempId = jObject.optInt("id", -1);
                                    int pageId = jObject.optInt("pageId", -1);
                                    // The answer is resent only if, after the two-second delay,
                                    // its saved id still equals the requested id and its pageId
                                    // equals the current pageId. A newer question or page change
                                    // in the meantime suppresses it.
                                    if (id == tempId && QuizController.this.pageId == pageId) {
                                        DoodlePresenter.sendQuizMessage("answer_exam", jObject, null);
                                    }
                                } catch (Throwable t) {
                                    DebugUtils.printLogE("quiz", "postDelayed sendQuizAnswer param err : " + t.toString());
                                    ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer err: " + t.toString());
                                    ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                                    t.printStackTrace();
                                }
                            }
                        }
                    }, 2000L);

                } catch (Throwable t) {
                    DebugUtils.printLogE("quiz", "postDelayed sendQuizAnswer err : " + t.toString());
                    ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer err: " + t.toString());
                    ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                    t.printStackTrace();
                }
            }
        });

    }

    public boolean isTesting() {
        return testing;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    /**
     * Repeatedly submits answers through sendAnswer about every 100 ms until testing is cleared.
     * The answer cycles 0, 1, 2, 3: n is reset to 0 after the value 3 is taken. The one-element
     * arrays let the anonymous task update values captured from this method.
     */
    public void startAnswerTest(final int pageId, final int type, final String senderUri) {
        final int[] answer = new int[1];
        final int[] count = {0};
        testing = true;
        ThreadPoolManager.postLongTask(new ThreadPoolTask("testAnswerMsg") {
            @Override
            public void doTask(Object performData) {
                int n = 0;
                // Exceptions in one iteration are printed and the loop continues, so only
                // setTesting(false) stops it.
                while (testing) {
                    try {
                        ++count[0];
                        answer[0] = n++;
                        DebugUtils.printLogE("quizlog", "exam answer = " + n);
                        if (n > 3)
                            n = 0;
                        Thread.sleep(100);
                        sendAnswer(pageId, type, answer, senderUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * @param type   1单选 2多选题
     */
    public int sendAnswer(int pageId, int type, int answer[], String userId) {
        // Student side. Every failure path notifies the callback with the error code before
        // returning it, so the UI hears about rejected input as well.
        if (pageId < 0 || type < TYPE_SINGLE || answer == null || answer.length <= 0
                || userId == null) {
            notifyAnswerRecorded(RESULT_PARAM_ERROR, null);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer param dump info: ");
            ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer param pageId = " + pageId);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer param type = " + type);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer param answer isNull : " + (answer == null));
            ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer param userUri isNull : " + (userId == null));
            ReportHelper.reportCaughtException(new Exception("sendQuizAnswer param err, "), ReportHelper.getReportIdF());
            return RESULT_PARAM_ERROR;
        }
        int answerCount = answer.length;
        // Only TYPE_MULTI may carry several answers; type 1 with [0,2] returns RESULT_PARAM_ERROR.
        if (TYPE_MULTI != type && answerCount > 1) {
            ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer param answerCount = : " + answerCount);
            ReportHelper.reportCaughtException(new Exception("sendQuizAnswer param err, 判断题&单选题只能选一个答案"), ReportHelper.getReportIdF());
            notifyAnswerRecorded(RESULT_PARAM_ERROR, null);
            return RESULT_PARAM_ERROR;
        }
        //计算答题用时
        consumeTime = (int) (System.currentTimeMillis() - startTime);
        JSONObject param = new JSONObject();
        JSONArray json = new JSONArray();
        try {
            // The id is the current quizId field, not a parameter, so it must already have been
            // set by handleStartMsg, restoreState or setQuizId.
            param.put("id", quizId);
            param.put("pageId", pageId);
            param.put("type", type);
            param.put("userId", userId);
            param.put("consumeTime", consumeTime);
            for (int i : answer) {
                json.put(i);
            }
            param.put("answer", json);
        } catch (JSONException e) {
            ReportHelper.logError(QuizController.class.getName(), "sendQuizAnswer param err : " + answerCount);
            ReportHelper.reportCaughtException(e, ReportHelper.getReportIdF());
            e.printStackTrace();
            notifyAnswerRecorded(RESULT_PARAM_ERROR, null);
            return RESULT_PARAM_ERROR;
        }

        // The status and the record are stored before the send. A failed send still leaves
        // SUBMITTED and a saved answer, which handleRequireResultMsg can resend later and
        // setSelfCostTime reads.
        setStatus(STATUS_SUBMITTED);
        store.saveString(ANSWER_KEY_PREFIX + courseId, param.toString());
        if (DoodlePresenter.sendQuizMessage("answer_exam", param, null)) {
            notifyAnswerRecorded(RESULT_OK, null);
        } else {
            ReportHelper.reportCaughtException(new Exception("sendQuizAnswer send failed"), ReportHelper.getReportIdF());
            notifyAnswerRecorded(RESULT_SEND_FAILED, null);
            return RESULT_SEND_FAILED;
        }

        return RESULT_OK;
    }

    /**
     * @param type   1单选 2多选 4可不传答案
     * @param answer 答案
     */
    public int sendQuestion(Context context, int pageId, int type, int items, int answer[], String courseImage) {
        // Teacher side. The checks run in order: basic ranges, presence of an answer, then the
        // answer count for single and multiple choice. Each failure reports through onStart with
        // RESULT_PARAM_ERROR.
        if (pageId < 0 || type < TYPE_SINGLE || items <= 0 || courseId == null
                || courseImage == null) {
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param dump info: ");
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param pageId = " + pageId);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param type = " + type);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param items  : " + items);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param answer isNull : " + (answer == null));
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param quizId  : " + quizId);
            ReportHelper.reportCaughtException(new Exception("sendQuizQuestion param err, "), ReportHelper.getReportIdF());
            notifyQuizStart(RESULT_PARAM_ERROR, type, items, answer, quizId);
            return RESULT_PARAM_ERROR;
        }

        // Every type except TYPE_NO_ANSWER needs at least one correct answer.
        if (TYPE_NO_ANSWER != type && (answer == null || answer.length <= 0)) {
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param quizId  : " + quizId);
            ReportHelper.reportCaughtException(new Exception("sendQuizQuestion param err, 判断题允许不传答案"), ReportHelper.getReportIdF());
            notifyQuizStart(RESULT_PARAM_ERROR, type, items, answer, quizId);
            return RESULT_PARAM_ERROR;
        }

        int answerCount = answer != null ? answer.length : 0;
        // answer cannot be null here, because a single-choice question without an answer was
        // already rejected above; type 1 with [1,3] is rejected.
        if (TYPE_SINGLE == type && answer.length > 1) {
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param quizId  : " + type);
            ReportHelper.reportCaughtException(new Exception("sendQuizQuestion param err, 单选题答案不能多于1个"), ReportHelper.getReportIdF());
            notifyQuizStart(RESULT_PARAM_ERROR, type, items, answer, quizId);
            return RESULT_PARAM_ERROR;
        }

        // For example, four options with five answers is rejected.
        if (TYPE_MULTI == type && answerCount > items) {
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion param quizId  : " + answerCount);
            ReportHelper.reportCaughtException(new Exception("sendQuizQuestion param err, 多选题答案不能多于选项"), ReportHelper.getReportIdF());
            notifyQuizStart(RESULT_PARAM_ERROR, type, items, answer, quizId);
            return RESULT_PARAM_ERROR;
        }

        // From here on the fields already describe the new quiz, including the incremented quizId
        // and a reset resultList, even if a later step returns an error.
        this.pageId = pageId;
        quizId++;
        quizType = type;
        this.courseImage = courseImage;
        answers = answer;
        itemCount = items;
        // Must follow the itemCount assignment, since the list size comes from itemCount; four
        // items produce zeroed counts for options 0 to 3.
        initResultList();

        JSONObject param = new JSONObject();
        JSONArray json = new JSONArray();
        try {
            param.put("id", quizId);
            param.put("pageId", pageId);
            param.put("type", type);
            param.put("itemCount", items);
            final String userId = UserInfoHelper.getUid();
            if (null == userId || userId.trim().length() <= 0) {
                notifyQuizStart(RESULT_PARAM_ERROR, type, items, answer, quizId);
                ReportHelper.reportCaughtException(new Exception("sendQuizQuestion param err, param uid err"), ReportHelper.getReportIdF());
                return RESULT_PARAM_ERROR;
            }

            // If getRoleOf returns null, trim() throws and the Throwable handler below returns
            // RESULT_PARAM_ERROR.
            final String userUri = ConfPresenter.getRoleOf(userId);
            if (userUri.trim().length() <= 0) {
                notifyQuizStart(RESULT_PARAM_ERROR, type, items, answer, quizId);
                return RESULT_PARAM_ERROR;
            }

            param.put("userUri", userUri);
            if (answer != null) {
                for (int j : answer) {
                    json.put(j);
                }
            }
            param.put("answer", json);
        } catch (Throwable t) {
            ReportHelper.logError(QuizController.class.getName(), "sendQuizQuestion err: " + t.toString());
            ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
            t.printStackTrace();
            notifyQuizStart(RESULT_PARAM_ERROR, type, items, answer, quizId);
            return RESULT_PARAM_ERROR;
        }

        // On success the question is saved for resendQuestion, restoreState and getQuestionRecord,
        // the callback is told, and the answers are synced as strings, so [0,2] becomes ["0","2"].
        if (DoodlePresenter.sendQuizMessage("send_exam", param, null)) {
            setStatus(STATUS_STARTED);
            if (questionPending) {
                questionPending = false;
            }

            store.saveString(QUESTION_KEY_PREFIX + courseId, param.toString());
            notifyQuizStart(RESULT_OK, type, items, answer, quizId);

            List<String> list = new ArrayList<String>();
            if (answer != null) {
                for (int i : answer) {
                    list.add(String.valueOf(i));
                }
            }
            store.syncQuiz(context, courseId, pageId, quizId, quizType, courseImage, list);

        } else {
            notifyQuizStart(RESULT_SEND_FAILED, type, items, answer, quizId);
            ReportHelper.reportCaughtException(new Exception("sendQuizQuestion param err,  send failed"), ReportHelper.getReportIdF());
            return RESULT_SEND_FAILED;
        }

        return RESULT_OK;
    }

    public int sendStatistics() {
        // Teacher side: reports the tallies gathered by handleAnswerMsg to the students. The first
        // check needs no answers, so it also covers TYPE_NO_ANSWER quizzes.
        if (pageId < 0 || quizType < TYPE_SINGLE || courseId == null) {
            notifyStatisticsRecorded(RESULT_PARAM_ERROR, null);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizStatistics param dump info: ");
            ReportHelper.logError(QuizController.class.getName(), "sendQuizStatistics param pageId = " + pageId);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizStatistics param type = " + quizType);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizStatistics param mCourseId isNull : " + (courseId == null));
            ReportHelper.logError(QuizController.class.getName(), "sendQuizStatistics param quizId  : " + quizId);
            ReportHelper.reportCaughtException(new Exception("sendQuizStatistics param err, "), ReportHelper.getReportIdF());
            return RESULT_PARAM_ERROR;
        }

        if ((answers == null || answers.length <= 0) && TYPE_NO_ANSWER != quizType) {
            notifyStatisticsRecorded(RESULT_PARAM_ERROR, null);
            ReportHelper.logError(QuizController.class.getName(), "sendQuizStatistics param dump info: ");
            ReportHelper.logError(QuizController.class.getName(), "sendQuizStatistics param answer isNull : " + (answers == null));
            ReportHelper.reportCaughtException(new Exception("sendQuizStatistics param err, "), ReportHelper.getReportIdF());
            return RESULT_PARAM_ERROR;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("id", quizId);
            param.put("pageId", pageId);
            param.put("type", quizType);
            param.put("attendCount", attendCount); //已答人数
            param.put("total", studentCount); //在线学生总数
            param.put("rightCount", rightCount); //正确人数
            JSONArray json = new JSONArray();
            // The "answer" key is left out when there are no correct answers. A receiving
            // handleReportMsg then accepts the report only if its own quizType is 4.
            if (answers != null && answers.length > 0) {
                for (int i : answers) {
                    json.put(i);
                }
                param.put("answer", json);
            }

            json = new JSONArray();
            // Rebuilds zeroed counts from itemCount when nothing has been tallied yet, so every
            // option still appears in answerDetails.
            if (resultList == null) {
                initResultList();
            }
            if (resultList != null)
                for (QuizResultBean bean : resultList) {
                    if (bean != null) {
                        JSONObject usr = new JSONObject();
                        usr.put("answer", bean.getAnswer());
                        usr.put("count", bean.getCount());
                        json.put(usr);
                    }
                }

            //有答案选择人数，则添加该字段
            if (json.length() > 0) {
                param.put("answerDetails", json);
            }

            // listUsers is always sent, even as an empty array.
            json = new JSONArray();
            if (users != null)
                for (QuizUserBean bean : users) {
                    JSONObject usr = new JSONObject();
                    usr.put("userId", bean.getUserId());
                    usr.put("image", bean.getImg());
                    usr.put("displayName", bean.getDisplayName());
                    usr.put("time", bean.getTime());
                    json.put(usr);
                }
            param.put("listUsers", json);
        } catch (Throwable t) {
            ReportHelper.logError(QuizController.class.getName(), "sendQuizStatistics err: " + t.toString());
            ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
            t.printStackTrace();
            return RESULT_PARAM_ERROR;
        }

        // The Gson form of the bean saved here is what restoreState reads back for a teacher in
        // the SUBMITTED status.
        if (DoodlePresenter.sendQuizMessage("report_exam", param, null)) {
            setStatus(STATUS_SUBMITTED);
            StatisticsResultBean result = new StatisticsResultBean(pageId, quizType, quizId, attendCount, studentCount, answers, resultList, users, courseImage, rightCount);
            Gson gson = new Gson();
            String res = gson.toJson(result);
            store.saveString(STATISTICS_KEY_PREFIX + courseId, res);
            notifyStatisticsRecorded(RESULT_OK, result);
        } else {
            notifyStatisticsRecorded(RESULT_SEND_FAILED, null);
            ReportHelper.reportCaughtException(new Exception("sendQuizStatistics send failed, "), ReportHelper.getReportIdF());
            return RESULT_SEND_FAILED;
        }

        return RESULT_OK;
    }

    /**
     * Uses the pageId argument rather than the field. Students end the quiz locally without
     * sending anything; teachers send complete_exam and sync the final results.
     */
    public int finishQuiz(Context context, int pageId) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", quizId);
            param.put("pageId", pageId);
        } catch (Throwable t) {
            ReportHelper.logError(QuizController.class.getName(), "finishQuiz err: " + t.toString());
            ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
            t.printStackTrace();
            return RESULT_PARAM_ERROR;
        }

        // 非老师端只在本地结束
        if (1 != UserInfoHelper.getUserInfo().getRole()) {
            setStatus(STATUS_FINISHED);
            if (null != messageThread) {
                messageThread.interrupt();
            }
            notifyQuizFinished(RESULT_OK);
            return RESULT_OK;
        }

        if (DoodlePresenter.sendQuizMessage("complete_exam", param, null)) {
            List<QuizResultBean> list = null;
            QuizUserResultBean qr = null;
            List<QuizUserResultBean> uqlist = new ArrayList<QuizUserResultBean>();
            if (users != null) {
                for (QuizUserBean userBean : users) {
                    qr = new QuizUserResultBean(userBean);
                    uqlist.add(qr);
                }
            }
            // The lists are copied because the message thread clears resultList and users once the
            // status becomes FINISHED below.
            if (resultList != null) {
                list = new ArrayList<QuizResultBean>(resultList);
            } else {
                list = new ArrayList<QuizResultBean>();
            }
            store.syncQuizResult(context, courseId, pageId, quizId, quizType, courseImage, attendCount, studentCount, list, uqlist, rightCount);
            // Interrupting the thread after FINISHED is set lets it leave take() and reset
            // everything to idle.
            setStatus(STATUS_FINISHED);
            if (null != messageThread) {
                messageThread.interrupt();
            }
            notifyQuizFinished(RESULT_OK);
        } else {
            notifyQuizFinished(RESULT_SEND_FAILED);
            ReportHelper.reportCaughtException(new Exception("finishQuiz send failed "), ReportHelper.getReportIdF());
            return RESULT_SEND_FAILED;
        }
        return RESULT_OK;
    }

    /**
     * 通知回调取消答题
     */
    public void cancelQuiz(int quizType) {
        // Unlike the notify methods, this calls the callback directly on the caller's thread.
        try {
            if (callbackRef != null) {
                QuizCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel(quizType);
                }
            }
        } catch (Throwable t) {
            ReportHelper.logError(QuizController.class.getName(), "cancelQuiz err: " + t.toString());
            ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
            t.printStackTrace();
        }
    }

    public void enqueueMessage(String data, String msgType) {
        // A message with null data or a null type is dropped without notice. The data is expected
        // in the compressed form that handleQuizMsg decompresses.
        if (data != null && msgType != null) {
            QuizMessage msg = new QuizMessage(data, msgType);
            messageQueue.add(msg);
        }
    }

    /**
     * running is cleared before the interrupt, so the InterruptedException handler sees false and
     * leaves the loop instead of continuing.
     */
    public void stopMessageThread() {
        running = false;
        if (null != messageThread) {
            messageThread.interrupt();
        }
    }

    private void handleQuizMsg(QuizMessage msg) {
        // Runs on the message thread: it decompresses the payload with
        // ChatMuteManager.decompressString, parses it as JSON and dispatches by type. Unknown
        // types are ignored, and any exception is reported and swallowed so the loop keeps
        // running.
        if (msg == null) {
            return;
        }
        String data = msg.getData();
        String msgType = msg.getMsgType();
        if (data == null || msgType == null) {
            return;
        }
        DebugUtils.d("quizlog", "handleQuizMsg: msgType = " + msgType + ", data" + data);
        DebugUtils.d("quizlog", "cur quiz status = " + quizStatus);
        try {
            String output = ChatMuteManager.decompressString(data);
            JSONObject result = new JSONObject(output);
            if ("send_exam".equals(msgType)) {
                handleStartMsg(result);
            } else if ("answer_exam".equals(msgType)) {
                //只有老师端在答题进行中处理学生端答题消息
                if (quizStatus != STATUS_IDLE && quizStatus != STATUS_FINISHED) {
                    if (UserInfoHelper.getUserInfo().getRole() == 1) {
                        handleAnswerMsg(result);
                    }
                }
            } else if ("report_exam".equals(msgType)) {
                handleReportMsg(result);
            } else if ("complete_exam".equals(msgType)) {
                handleFinishMsg(result);
            } else if ("require_exam_result".equals(msgType)) {
                handleRequireResultMsg(result);
            }
        } catch (Throwable t) {
            ReportHelper.logError(QuizController.class.getName(), "handleQuizMsg err: " + t.toString());
            ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
            t.printStackTrace();
        }

    }

    /**
     * pageId is read from the field when the posted task runs, not captured at call time, so the
     * callback sees the value current at delivery.
     */
    private void notifyQuizStart(final int result, final int type, final int items, final int[] answer, final int quizId) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onStartQuiz") {
            @Override
            public void doTask(Object performData) {
                try {
                    if (callbackRef != null) {
                        QuizCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onStart(result, type, items, answer, quizId, pageId);
                        }
                    }
                } catch (Throwable t) {
                    ReportHelper.logError(QuizController.class.getName(), "onStartQuiz err: " + t.toString());
                    ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                    t.printStackTrace();
                }

            }
        });
    }

    /**
     * bean is null on every error path and in sendAnswer; only handleAnswerMsg passes a filled
     * statistics bean.
     */
    private void notifyAnswerRecorded(final int result, final StatisticsResultBean bean) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onQuizAnswerRec") {
            @Override
            public void doTask(Object performData) {
                try {
                    if (callbackRef != null) {
                        QuizCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onAnswerRecorded(result, bean);
                        }
                    }
                } catch (Throwable t) {
                    ReportHelper.logError(QuizController.class.getName(), "onQuizAnswerRec err: " + t.toString());
                    ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                    t.printStackTrace();
                }
            }
        });
    }

    private void notifyStatisticsRecorded(final int result, final StatisticsResultBean bean) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onQuizStatisticsRec") {
            @Override
            public void doTask(Object performData) {
                try {
                    if (callbackRef != null) {
                        QuizCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onStatisticsRecorded(result, bean);
                        }
                    }
                } catch (Throwable t) {
                    ReportHelper.logError(QuizController.class.getName(), "onQuizStatisticsRec err: " + t.toString());
                    ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * quizType is also read when the task runs, so onFinish reports the type current at delivery.
     */
    private void notifyQuizFinished(final int result) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onFinishQuiz") {
            @Override
            public void doTask(Object performData) {
                try {
                    if (callbackRef != null) {
                        QuizCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onFinish(result, quizType);
                        }
                    }
                } catch (Throwable t) {
                    ReportHelper.logError(QuizController.class.getName(), "onFinishQuiz err: " + t.toString());
                    ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理老师开始答题的消息
     */
    private void handleStartMsg(JSONObject jo) {
        // Student side, for send_exam. A missing id defaults to 0 and fails the id < 1 check, so
        // an incomplete message is reported and ignored.
        int id = jo.optInt("id", 0);
        int pageId = jo.optInt("pageId", 0);
        int type = jo.optInt("type", -1);
        int items = jo.optInt("itemCount", 0);


        if (id < 1 || pageId < 0 || type < 0 || items < 1) {
            ReportHelper.logError(QuizController.class.getName(), "handleQuizStartMsg param err: " + jo.toString());
            ReportHelper.reportCaughtException(new Exception("handleQuizStartMsg param err"), ReportHelper.getReportIdF());
            return;
        }

        // A repeated question, for example one sent by resendQuestion, is ignored when a saved
        // answer exists for the same id. If quizId is 3 and the saved answer has id 3 and [1], the
        // student is not shown the quiz again.
        if (id == quizId) {
            QuizQuestion question = getAnswerRecord();
            //学生提完了答案，跳过
            if (question != null && question.getUserAnswer() != null && question.getUserAnswer().length > 0 && question.getId() == id) {
                return;
            }
        }

        // optInt turns a non-numeric element into 0 rather than failing. Only type 4 may arrive
        // without an answer array.
        JSONArray jsAnsArr = jo.optJSONArray("answer");
        int[] answer = null;
        if (jsAnsArr != null) {
            int length = jsAnsArr.length();
            answer = new int[length];
            for (int i = 0; i < length; i++) {
                answer[i] = jsAnsArr.optInt(i);
            }
        } else {
            if (4 != type) {
                return;
            }
        }
        this.quizId = id;
        this.quizType = type;
        this.pageId = pageId;
        this.answers = answer;

        recordStartTime();

        setStatus(STATUS_STARTED);
        // The raw message becomes the question record, and getQuestionRecord later reads type,
        // itemCount, id, pageId and answer from it.
        store.saveString(QUESTION_KEY_PREFIX + courseId, jo.toString());
        notifyQuizStart(RESULT_OK, type, items, answer, quizId);
    }

    /**
     * 处理学生的答题消息
     */
    private void handleAnswerMsg(JSONObject jo) {
        // Teacher side, for answer_exam; it is reached only while a quiz is neither idle nor
        // finished. Missing numeric fields default to -1 and fail this check, and a consumeTime of
        // zero also fails.
        int id = jo.optInt("id", -1);
        int pageId = jo.optInt("pageId", -1);
        int consumeTime = jo.optInt("consumeTime", -1);
        int type = jo.optInt("type", -1);
        String userId = jo.optString("userId");
        if (id < 0 || this.pageId < 0 || consumeTime <= 0 || type < 0 || userId == null || userId.length() < 0) {
            ReportHelper.logError(QuizController.class.getName(), "handleStudentExamRet param err: " + jo.toString());
            ReportHelper.reportCaughtException(new Exception("handleStudentExamRet param err"), ReportHelper.getReportIdF());
            return;
        }

        // Answers for another quiz id or another page are dropped without any report.
        if (id != quizId || this.pageId != pageId) { //旧数据，防护性处理
            return;
        }

        if (consumeTime < 0) {
            ReportHelper.logError(QuizController.class.getName(), "handleStudentExamRet param consumeTime err: " + consumeTime);
            ReportHelper.reportCaughtException(new Exception("handleStudentExamRet param consumeTime err"), ReportHelper.getReportIdF());
            return;
        }

        if (users == null) {
            users = new ArrayList<QuizUserBean>();
        }

        boolean result = false;
        JSONArray jsAnsArr = jo.optJSONArray("answer");
        if (jsAnsArr != null) {
            int length = jsAnsArr.length();
            // Several answers are accepted only for a multiple-choice quiz; any other type drops
            // such a message without counting it.
            if (TYPE_MULTI == quizType || length <= 1) {  //多选题，或其它题型只有一个答案
                int[] answer = new int[length];
                if (resultList == null) {
                    initResultList();
                }
                // Each answer index increments resultList[ans]. An index at or past the list size
                // gets a new entry with count 1 appended instead. A negative value stops the tally
                // for the rest of the array.
                for (int i = 0; i < length; i++) {
                    answer[i] = jsAnsArr.optInt(i);
                    int ans = answer[i];
                    if (ans < 0) {
                        break;
                    }
                    QuizResultBean result_bean = null;
                    if (resultList.size() > ans) {
                        result_bean = resultList.get(ans);
                    }
                    if (result_bean != null) {
                        result_bean.setCount(result_bean.getCount() + 1);
                        resultList.set(ans, result_bean);
                    } else {
                        result_bean = new QuizResultBean();
                        result_bean.setCount(1);
                        result_bean.setAnswer(answer[i]);
                        resultList.add(result_bean);
                    }
                }
                result = isAnswerCorrect(answer);

                QuizUserBean uReceive = new QuizUserBean();
                // If the sender's URI cannot be parsed or has no username, the method returns
                // before attendCount changes, so that answer is not counted as attended.
                ConfUserUri uri = ConfPresenter.parseConfUser(userId);
                if (uri == null) {
                    ReportHelper.reportCaughtException(new Exception("handleStudentExamRet param 获取成员列表信息 err"), ReportHelper.getReportIdF());
                    return;
                }

                if (uri.username != null) {
                    uReceive.setDisplayName(uri.username);
                    uReceive.setImg(uri.avatarUrl != null ? uri.avatarUrl : "");
                    uReceive.setUserId(userId);
                    uReceive.setTime(consumeTime);
                } else {
                    ReportHelper.reportCaughtException(new Exception("handleStudentExamRet param 获取成员名字 err"), ReportHelper.getReportIdF());
                    return;
                }

                // Only correct answerers are listed. After sorting by time ascending, at most one
                // entry needs removing because each call adds at most one. Times 10, 20, 30, 40,
                // 50 plus a new 25 sort to six entries and drop 50.
                if (result) {  //回答对的学员
                    rightCount++;
                    users.add(uReceive);
                }
                if (users.size() > 1) {
                    Collections.sort(users, new QuizUserTimeComparator());
                }
                if (users.size() > 5) {
                    users.remove(users.size() - 1);
                }
            } else {
                return;
            }
        } else {
            return;
        }

        unreportedCount++;
        attendCount++;
        // The expected student count is refreshed from ConfPresenter.getConfMode on every counted
        // answer.
        studentCount = ConfPresenter.getConfMode();
        StatisticsResultBean bean = new StatisticsResultBean(this.pageId, quizType, quizId, attendCount, studentCount, answers, resultList, users, "", rightCount);
        // No callback is sent while more messages wait and 15 or fewer answers are unreported, or
        // once the quiz is no longer STARTED. With 20 queued answers the 16th triggers a callback,
        // and the last one does too because the queue is empty by then.
        if ((!messageQueue.isEmpty() && unreportedCount <= REPORT_BATCH_SIZE) || STATUS_STARTED != quizStatus) {    //还有未处理的消息或已不在答题中
            return;
        } else {
            unreportedCount = 0;
        }
        notifyAnswerRecorded(RESULT_OK, bean);
    }

    //判断是否回答正确
    private boolean isAnswerCorrect(int[] ansResult) {
        // Exact, order-sensitive comparison, so [0,2] against [2,0] is false. A null or empty
        // array on either side gives false, so a quiz without correct answers never counts anyone
        // as right.
        boolean result = false;
        if (ansResult == null || ansResult.length <= 0) {
            return result;
        }

        if (answers == null || answers.length <= 0) {
            return result;
        }

        if (ansResult.length != answers.length) {
            return result;
        }

        for (int i = 0; i < ansResult.length; i++) {
            if (ansResult[i] != answers[i] || i > answers.length) {
                return result;
            }
        }

        return true;
    }

    /**
     * 处理学生端收到的考试结果
     *
     * @param jo 数据封装
     * @throws JSONException
     */
    private void handleReportMsg(JSONObject jo) throws JSONException {
        //试卷id
        int qid = jo.optInt("id", -1);
        int pageId = jo.optInt("pageId", -1);
        //已答人数
        int attTnt = jo.optInt("attendCount", -1);
        //类型
        int type = jo.optInt("type", -1);
        //当前开课人数
        int total = jo.optInt("total", -1);
        // A missing rightCount is treated as 0 rather than rejecting the report.
        int rightCount = jo.optInt("rightCount", 0);
        //接口里返回的数据
        final JSONArray detailJsAnsArr = jo.optJSONArray("answerDetails");
        final JSONArray contentJsAnsArr = jo.optJSONArray("answer");
        final JSONArray listUsers = jo.optJSONArray("listUsers");
        // Student side, for report_exam. The total must be positive and the other counts
        // non-negative, otherwise the report is logged and ignored.
        if (qid <= 0 || pageId < 0 || attTnt < 0 || type < 0 || total <= 0) {
            ReportHelper.logError(QuizController.class.getName(), "handleExamReport param consumeTime err: " + jo.toString());
            ReportHelper.reportCaughtException(new Exception("handleExamReport param  err"), ReportHelper.getReportIdF());
            return;
        }

        //选项答案
        if (detailJsAnsArr != null) {
            // The received details replace any local tally. When resultList was null,
            // initResultList first adds itemCount zeroed entries and the received entries follow
            // them. getJSONObject throws on a non-object element, and handleQuizMsg catches that.
            int length = detailJsAnsArr.length();
            if (resultList != null) {
                resultList.clear();
            } else {
                initResultList();
            }
            for (int i = 0; i < length; i++) {
                QuizResultBean result_bean = new QuizResultBean();
                JSONObject result_jo = detailJsAnsArr.getJSONObject(i);
                int count = 0;
                int answer = -1;
                if (result_jo != null) {
                    count = result_jo.optInt("count");
                    if (count < 0) {
                        break;
                    }
                    answer = result_jo.optInt("answer");
                    if (answer < 0) {
                        break;
                    }
                    result_bean.setAnswer(answer);
                    result_bean.setCount(count);
                    resultList.add(result_bean);
                }
            }
        }

        //正确答案
        if (contentJsAnsArr != null) {
            // A negative entry stops copying and leaves the rest as zero, so [1,-1,3] becomes
            // [1,0,0].
            int length = contentJsAnsArr.length();
            answers = new int[length];
            for (int i = 0; i < length; i++) {
                int ansTmp = contentJsAnsArr.optInt(i);
                if (ansTmp < 0) {
                    break;
                }
                answers[i] = ansTmp;
            }
        } else {
            // A report without answers is accepted only when the current quizType is 4; this is
            // checked before quizType is updated from the message below.
            if (4 != quizType) {
                return;
            } else {
                answers = null;
            }
        }

        //保存答对的用户信息
        if (users != null) {
            users.clear();
        } else {
            users = new ArrayList<QuizUserBean>();
        }

        if (listUsers != null) {
            int length = listUsers.length();
            for (int i = 0; i < length; i++) {
                JSONObject usr = listUsers.optJSONObject(i);
                if (usr != null) {
                    QuizUserBean bean = new QuizUserBean();
                    String user_id = usr.optString("userId");
                    if (user_id != null) {
                        String displayName = usr.optString("displayName");
                        if (displayName != null) {
                            int time = usr.optInt("time");
                            if (time > 0) {
                                String image = usr.optString("image");
                                if (image == null)
                                    image = "";
                                bean.setUserId(user_id);
                                bean.setTime(time);
                                bean.setDisplayName(displayName);
                                bean.setImg(image);
                                QuizController.this.users.add(bean);
                            }
                        }
                    }
                }
            }

        }
        this.quizType = type;

        // The bean carries the sender's values, but the JSON is stored exactly as received under
        // the statistics key.
        StatisticsResultBean result = new StatisticsResultBean(pageId, type, qid, attTnt, total, answers, resultList, users, "", rightCount);
        setSelfCostTime(result);
        store.saveString(STATISTICS_KEY_PREFIX + courseId, jo.toString());
        if (STATUS_SUBMITTED != getStatus()) {
            setStatus(STATUS_SUBMITTED);
        }
        notifyStatisticsRecorded(RESULT_OK, result);
    }

    /**
     * Sets the student's own time to show: 0 when the saved answer is wrong or missing, 0 when the
     * student already appears in the top list, otherwise their consumeTime. If the field is still
     * 0, for example after a restart, consumeTime is restored from the saved answer. An empty top
     * list also gives 0.
     */
    private void setSelfCostTime(StatisticsResultBean bean) {
        QuizQuestion question = getAnswerRecord();
        if (null != question) {
            int[] answer = question.getUserAnswer();
            if (!isAnswerCorrect(answer)) {
                bean.setCoustTimeSlef(0);
                return;
            }
            boolean isExist = false;
            int myCoast = 0;
            int len = users.size();
            if (len > 0) {
                if (consumeTime <= 0) {
                    consumeTime = getSavedConsumeTime();
                }
                String uid = UserInfoHelper.getUid();
                for (QuizUserBean user : users) {
                    if (uid.equals(user.getUserId())) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    myCoast = 0;
                } else {
                    myCoast = consumeTime;
                }
            }
            bean.setCoustTimeSlef(myCoast);
        } else {
            bean.setCoustTimeSlef(0);
        }
    }

    /**
     * Handles complete_exam on both sides. The callback is sent even when the quiz was already
     * idle or finished.
     */
    private void handleFinishMsg(JSONObject jo) {
        int id = jo.optInt("id", -1);
        int pageId = jo.optInt("pageId", -1);
        //id数字可能为0，但是不会为负数
        if (id < 0 || pageId < 0) {
            ReportHelper.logError(QuizController.class.getName(), "handleQuizFinishMsg param  err: " + jo.toString());
            ReportHelper.reportCaughtException(new Exception("handleQuizFinishMsg param  err"), ReportHelper.getReportIdF());
            return;
        }
        //如果老师结束了，学生也不能继续答题了
        if (STATUS_FINISHED != quizStatus && quizStatus != STATUS_IDLE) {
            // Setting FINISHED and interrupting makes the message thread discard queued messages
            // and reset the tallies.
            setStatus(STATUS_FINISHED);
            if (null != messageThread) {
                messageThread.interrupt();
            }
        }
        notifyQuizFinished(RESULT_OK);
    }

    private void handleRequireResultMsg(JSONObject jo) {
        // Student side: answers the teacher's request from requestExamResult by resending the
        // saved answer, but only for the current quiz id and only when a saved answer record
        // exists.
        String answer = store.getString(ANSWER_KEY_PREFIX + courseId);
        int id = jo.optInt("id", -1);
        if (id <= 0 || answer == null || answer.trim().length() < 0) {
            ReportHelper.logError(QuizController.class.getName(), "handleRequireExamRet param  err: " + jo.toString());
            ReportHelper.reportCaughtException(new Exception("handleRequireExamRet param  err"), ReportHelper.getReportIdF());
            return;
        }
        if (id == quizId) {
            sendAnswerDelayed(answer, id);
        }
    }

    private void initResultList() {
        // Entry i gets answer i and count 0, so itemCount 4 yields options 0 to 3 and itemCount 0
        // yields an empty list.
        resultList = new ArrayList<QuizResultBean>();
        for (int i = 0; i < itemCount; i++) {
            QuizResultBean result_bean = new QuizResultBean();
            result_bean.setCount(0);
            result_bean.setAnswer(i);
            resultList.add(result_bean);
        }
    }


    private void startMessageThread() {
        // running belongs to this QuizController, so stopMessageThread ends only this instance's
        // loop at its next check.
        running = true;
        messageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        DebugUtils.printLogE("quizlog", "isRunRecThread");
                        // While a quiz is active the loop blocks on the queue. Once it is
                        // FINISHED, the loop drops any queued messages from that quiz, clears the
                        // counts and lists, and returns the status to IDLE; the next pass then
                        // blocks on take() again.
                        if (STATUS_FINISHED != quizStatus) {
                            QuizMessage msg = messageQueue.take();
                            handleQuizMsg(msg);
                        } else {
                            if (null != messageQueue) {
                                messageQueue.clear();
                            }
                            if (null != resultList) {
                                resultList.clear();
                            }
                            if (null != users) {
                                users.clear();
                            }
                            attendCount = 0;
                            studentCount = 0;
                            rightCount = 0;
                            setStatus(STATUS_IDLE);
                        }
                    } catch (InterruptedException ie) {
                        // Interrupts are used to wake the loop, so while running is true an
                        // interrupt just starts the next pass.
                        if (running)
                            continue;
                        else
                            break;
                    } catch (Throwable t) {
                        // Any other failure is reported and the loop continues with the next
                        // message.
                        ReportHelper.logError(QuizController.class.getName(), "QuizMsgHandleThread err: " + t.toString());
                        ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                        t.printStackTrace();
                    }
                }
            }
        }, "handleQuizMsg");
        messageThread.start();
    }

    /**
     * Returns 0 unless the saved question has a positive id. getQuestionRecord also needs the
     * answer record to exist, so a saved question on its own yields 0.
     */
    private int getSavedQuizId() {
        int id = 0;
        QuizQuestion question = getQuestionRecord();
        if (question != null && question.getId() > 0) {
            id = question.getId();
        }
        return id;
    }

    /**
     * Reads consumeTime from the saved answer payload, defaulting to 0 when the record is missing,
     * empty or unparsable.
     */
    private int getSavedConsumeTime() {
        int time = 0;
        String q = store.getString(ANSWER_KEY_PREFIX + courseId);
        if (q != null && q.length() > 0) {
            try {
                JSONObject jo = new JSONObject(q);
                time = jo.optInt("consumeTime", 0);
            } catch (Throwable t) {
                ReportHelper.reportCaughtException(t, ReportHelper.getReportIdF());
                t.printStackTrace();
            }
        }
        return time;
    }

    /**
     * 向指定用户重新发送已保存的题目
     */
    public void resendQuestion(String userUri) {
        // Sends the saved question to the single user given by userUri. A parse failure is ignored
        // without any report.
        if (questionPending) {
            return;
        }
        String output = store.getString(QUESTION_KEY_PREFIX + courseId);
        if (output != null) {
            try {
                JSONObject result = new JSONObject(output);
                DoodlePresenter.sendQuizMessage("send_exam", result, userUri);
            } catch (JSONException e) {
            }
        }

    }

    /**
     * Empty handlers for the store's UpdateCallback.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail() {

    }

    public int getQuizType() {
        return quizType;
    }

    /**
     * Events from ThreadPoolManager.postMainThread tasks, plus onCancel, which cancelQuiz calls
     * directly. result carries RESULT_OK or a negative error code.
     */
    public interface QuizCallback {
        void onStart(int result, int type, int items, int[] answer, int quizId, int pageId);

        void onAnswerRecorded(int result, StatisticsResultBean bean);

        void onStatisticsRecorded(int result, StatisticsResultBean bean);

        void onFinish(int result, int quizType);

        void onCancel(int quizType);
    }

    /**
     * Queue element pairing a compressed JSON payload with its message type.
     */
    private class QuizMessage {
        private String data;
        private String msgType;

        public QuizMessage() {
        }

        public QuizMessage(String data, String msgType) {
            this.data = data;
            this.msgType = msgType;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }
    }

    /**
     * Snapshot read from the stored records. getQuestionRecord fills both the user's answer and
     * the correct answer. getAnswerRecord fills only the user's answer.
     */
    public class QuizQuestion {
        private int type;
        private int itemCount;
        private int[] userAnswer;
        private int answer[];
        private int id;
        private int pageId;

        public QuizQuestion(int type, int itemCount, int[] userAnswer, int answer[], int id, int pageId) {
            this.type = type;
            this.itemCount = itemCount;
            this.userAnswer = userAnswer;
            this.answer = answer;
            this.id = id;
            this.pageId = pageId;
        }

        public int[] getAnswer() {
            return answer;
        }

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public void setAnswer(int[] answer) {
            this.answer = answer;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getItemCount() {
            return itemCount;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        public int[] getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(int[] userAnswer) {
            this.userAnswer = userAnswer;
        }
    }

    /**
     * Orders answerers by time ascending so that the fastest come first and trimming removes the
     * slowest.
     */
    class QuizUserTimeComparator implements Comparator {
        @Override
        public int compare(Object left, Object right) {
            QuizUserBean one = (QuizUserBean) left;
            QuizUserBean other = (QuizUserBean) right;
            return one.getTime() > other.getTime() ? 1 : -1;
        }
    }
}
