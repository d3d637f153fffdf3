/*
 * Sends classroom quiz answers and quiz results to the server away from the calling thread, reads
 * and writes simple values in account preferences, and reports screen-orientation durations. Each
 * sync method posts a task to ThreadPoolManager, which fills a request bean, wraps it in
 * BaseRequestT and enqueues a MeettingApi call with the current user token. The response status
 * then chooses notifySuccess or notifyFailure. The listener is held only through a WeakReference,
 * so this model does not keep it alive, and results that arrive after it is collected are dropped.
 */
package cn.teltaren.android.qtapplib.model;

import android.content.Context;

import cn.teltaren.android.qtapplib.bean.QuizResultBean;
import cn.teltaren.android.qtapplib.bean.QuizUserResultBean;
import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.api.MeettingApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.meetting.SendQuizReq;
import cn.teltaren.android.qtapplib.http.api.request.meetting.SendQuizResultReq;
import cn.teltaren.android.qtapplib.http.api.response.meetting.UploadChatMuteResp;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.thinkjoy.common.protocol.ResponseT;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Retrofit;

public class QuizSyncModel {

    /**
     * Always set by the constructor, so never null afterwards; get() returns null once the
     * listener has been collected, which the notify methods check.
     */
    private WeakReference<UpdateCallback> listenerRef;

    public QuizSyncModel(UpdateCallback listener) {
        listenerRef = new WeakReference<UpdateCallback>(listener);
    }

    /**
     * 用于保存String数据
     */
    public void saveString(String key, String value) {
        AccountPreferences.getInstance().setStringConfig(key, value);
    }


    /**
     * 用于获取String数据
     */
    public String getString(String key) {
        // Returns an empty string when nothing is stored, so a missing key and a stored empty
        // string look the same to callers.
        return AccountPreferences.getInstance().getStringConfig(key, "");
    }

    /**
     * 用于保存Long数据
     */
    public void saveLong(String key, long value) {
        AccountPreferences.getInstance().setLongConfig(key, value);
    }

    /**
     * 用于获取long数据
     */
    public long getLong(String key) {
        // Returns 0 when nothing is stored, so a stored 0 cannot be told apart from a missing key.
        return AccountPreferences.getInstance().getLongConfig(key, 0);
    }


    /**
     * Writes the bean with Java serialization, maps each byte to one char through ISO-8859-1 and
     * URL-encodes the result into plain text; deserialize undoes these steps in reverse order.
     */
    private String serialize(StatisticsResultBean statisticsResultBean)
            throws IOException {
        long startTime = System.currentTimeMillis();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(statisticsResultBean);
        // ISO-8859-1 maps every byte value 0 to 255 to exactly one char. For example, byte 0xE9
        // becomes U+00E9, which URLEncoder writes as %C3%A9; decoding gives U+00E9 back, and
        // getBytes with ISO-8859-1 restores 0xE9.
        String serStr = byteArrayOutputStream.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr, "UTF-8");

        objectOutputStream.close();
        byteArrayOutputStream.close();

        DebugUtils.d("serial", "serialize str =" + serStr);
        DebugUtils.d("serial", "序列化耗时为:" + (System.currentTimeMillis() - startTime));

        return serStr;
    }

    private StatisticsResultBean deserialize(String str) throws IOException,
            ClassNotFoundException {

        long startTime = System.currentTimeMillis();
        // Must decode with UTF-8 to match serialize, then turn the chars back into bytes with
        // ISO-8859-1, or bytes above 0x7F come back changed.
        String redStr = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                redStr.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        // A stream holding another type fails this cast with ClassCastException; a class that
        // cannot be found surfaces as the declared ClassNotFoundException.
        StatisticsResultBean statisticsResultBean = (StatisticsResultBean) objectInputStream
                .readObject();
        objectInputStream.close();
        byteArrayInputStream.close();

        DebugUtils.d("serial", "反序列化耗时为:" + (System.currentTimeMillis() - startTime));

        return statisticsResultBean;
    }


    /**
     * Uses the same preferences store and empty-string default as saveString and getString, but is
     * visible only inside this package.
     */
    void storeString(String key, String s) {
        AccountPreferences.getInstance().setStringConfig(key, s);
    }

    String loadString(String key) {
        return AccountPreferences.getInstance().getStringConfig(key, "");
    }


    /**
     * 同步课堂测试结果至服务器
     */
    public void syncQuizResult(Context context, String courseId,
                               int pageId, int testOrder, int testType,
                               String courseImage,
                               int answerCount, int answerTotalCount,
                               List<QuizResultBean> answerList,
                               List<QuizUserResultBean> answerRightCountBean, int rightCount
    ) {

        // The pool task only builds and enqueues the request; the reply reaches the BaseCallBack
        // methods later, not this task. The parameters are captured by the anonymous class, so
        // they must stay unassigned in this method.
        ThreadPoolManager.postLongTask(new ThreadPoolTask("syncQuizResult2Server") {
            @Override
            public void doTask(Object param) {

                final SendQuizResultReq sendQuizResultReq = new SendQuizResultReq();

                sendQuizResultReq.setCourseId(courseId);

                sendQuizResultReq.setPageId(pageId);

                sendQuizResultReq.setTestOrder(testOrder);

                sendQuizResultReq.setTestType(testType);

                sendQuizResultReq.setCourseImage(courseImage);

                sendQuizResultReq.setAnswerCount(answerCount);
                sendQuizResultReq.setAnswerTotalCount(answerTotalCount);

                sendQuizResultReq.setAnswerDetails(answerList);
                sendQuizResultReq.setAnswerMemberRank(answerRightCountBean);

                sendQuizResultReq.setRightCount(rightCount);

                // REQUEST_STYLE from ProjectConfig goes into every request envelope, so both sync
                // methods send the same style.
                BaseRequestT baseRequest = new BaseRequestT(ProjectConfig.REQUEST_STYLE, sendQuizResultReq);

                BaseApiService.getService()
                        .getApiImp(MeettingApi.class)
                        .postTestResult(UserInfoHelper.getToken(), baseRequest)
                        .enqueue(new BaseCallBack<ResponseT<UploadChatMuteResp>>(context) {
                    @Override
                    public void onSucceed(ResponseT<UploadChatMuteResp> response, Retrofit retrofit) {

                        // A null response is treated as a failure and stops before getBizData is
                        // read.
                        if (null == response) {
                            notifyFailure();
                            return;
                        }
                        UploadChatMuteResp courseInfoResp = response.getBizData();
                        // Only status 1 counts as success; 0 and any other value, for example 2,
                        // end in notifyFailure.
                        if (courseInfoResp.getStatus() == 0) {
                            notifyFailure();
                        } else if (1 == courseInfoResp.getStatus()) {
                            notifySuccess();
                        } else {
                            notifyFailure();
                        }

                    }

                    @Override
                    public void onCodeError(String code, String desc) {
                        // The base class handles the error code first, and only then is the
                        // listener told of the failure.
                        super.onCodeError(code, desc);
                        notifyFailure();
                    }
                });
            }
        });
    }

    /**
     * Same flow as syncQuizResult, but it sends only the answer strings through postTest; success
     * again needs status 1.
     */
    public void syncQuiz(Context context, String courseId,
                               int pageId, int testOrder, int testType,
                               String courseImage,
                               List<String> answerList
                         ) {

        ThreadPoolManager.postLongTask(new ThreadPoolTask("syncQuiz2Server") {
            @Override
            public void doTask(Object param) {

                final SendQuizReq sendQuizReq = new SendQuizReq();

                sendQuizReq.setCourseId(courseId);

                sendQuizReq.setPageId(pageId);

                sendQuizReq.setTestOrder(testOrder);

                sendQuizReq.setTestType(testType);

                sendQuizReq.setCourseImage(courseImage);

                sendQuizReq.setAnswer(answerList);

                BaseRequestT baseRequest = new BaseRequestT(ProjectConfig.REQUEST_STYLE, sendQuizReq);

                BaseApiService.getService()
                        .getApiImp(MeettingApi.class)
                        .postTest(UserInfoHelper.getToken(), baseRequest)
                        .enqueue(new BaseCallBack<ResponseT<UploadChatMuteResp>>(context) {
                    @Override
                    public void onSucceed(ResponseT<UploadChatMuteResp> response, Retrofit retrofit) {

                        if (null == response) {
                            notifyFailure();
                            return;
                        }
                        UploadChatMuteResp courseInfoResp = response.getBizData();
                        if (courseInfoResp.getStatus() == 0) {
                            notifyFailure();
                        } else if (1 == courseInfoResp.getStatus()) {
                            notifySuccess();
                        } else {
                            notifyFailure();
                        }

                    }

                    @Override
                    public void onCodeError(String code, String desc) {
                        super.onCodeError(code, desc);
                        notifyFailure();
                    }
                });
            }
        });
    }


    public void reportScreenOrientation(String courseId, long landscapeTime,
                                        long portraitTime, String resolution) {
        // Durations are sent as decimal strings. School code, school name and user name are read
        // from the current user info when the report is made.
        Map<String, String> map = new HashMap<String, String>();
        map.put("course_id", courseId);
        map.put("landscape_time", String.valueOf(landscapeTime));
        map.put("protrait_time", String.valueOf(portraitTime));
        map.put("resolution", resolution);
        map.put("school_code", String.valueOf(UserInfoHelper.getUserInfo().getSchoolCode()));
        map.put("school_name", UserInfoHelper.getUserInfo().getSchoolName());
        map.put("user_name", UserInfoHelper.getUserInfo().getName());
        ReportHelper.reportEvent(map, "reportScreenOrientationDuration", true);
    }

    /**
     * Does nothing once the listener has been collected, so a result that arrives after the caller
     * is gone is dropped without notice.
     */
    private void notifySuccess() {
        if (null != listenerRef) {
            UpdateCallback listener = listenerRef.get();
            if (null != listener) {
                listener.onSuccess();
            }
        }

    }

    private void notifyFailure() {
        if (null != listenerRef) {
            UpdateCallback listener = listenerRef.get();
            if (null != listener) {
                listener.onFail();
            }
        }
    }

}
