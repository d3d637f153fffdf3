/*
 * Runs schedule network requests through the TaskExecutor pattern. execute picks a request by task
 * type, and the request is enqueued asynchronously on ScheduleApi with the user's token. The
 * outcome goes to the shared TaskCallback, tagged with that same task type. On success the
 * response's business data goes to onResult. A server error code goes to onTaskError after the
 * base callback's own handling. Callers tell results apart by the taskType argument, not by the
 * response class.
 */
package cn.teltaren.android.qtapplib.task;

import android.content.Context;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseStatusResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.LessoningResp;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Retrofit;

/**
 * 课程安排任务
 */
public class ScheduleTask extends TaskExecutor {

    /**
     * 加载正在上课
     */
    public static final int TASK_LOADING_CLASS = 0;

    /**
     * 加载我的课程状态
     */
    public static final int TASK_MY_COURSE_STATUS = 1;

    /**
     * Stores the callback and context in the base fields that the request callbacks below read.
     */
    public ScheduleTask(TaskCallback callback, Context context) {
        super(callback, context);
    }

    @Override
    public void execute(int taskType, Object... params) {
        // Task types other than the two constants start no request, and no callback is ever made
        // for them.
        switch (taskType) {
            case TASK_LOADING_CLASS:
                loadLessoning(taskType);
                break;
            case TASK_MY_COURSE_STATUS:
                // TASK_MY_COURSE_STATUS expects a CourseIdReq as the first extra argument; calling
                // it with no argument or another type fails at this index or cast.
                loadCourseStatus(taskType, (CourseIdReq) params[0]);
                break;
        }
    }

    /**
     * 加载上课参数
     *
     * @param taskType
     */
    private void loadLessoning(final int taskType) {
        // The lessoning request wraps an empty BaseReq with the single-argument BaseRequestT
        // constructor. The course-status request instead also passes ProjectConfig.REQUEST_STYLE.
        BaseReq baseReq = new BaseReq();
        BaseRequestT<BaseReq> responseReq = new BaseRequestT<>(baseReq);
        BaseApiService.getService().getApiImp(ScheduleApi.class)
                .lessoning(UserInfoHelper.getToken(), responseReq)
                .enqueue(new BaseCallBack<ResponseT<LessoningResp>>(context) {
                    @Override
                    public void onSucceed(ResponseT<LessoningResp> responseT, Retrofit retrofit) {
                        // Unlike loadCourseStatus, the business data is passed on without a null
                        // check, so onResult has to cope with whatever it holds.
                        LessoningResp lessoningResp = responseT.getBizData();
                        callback.onResult(lessoningResp, taskType);
                    }

                    @Override
                    public void onCodeError(String code, String msg) {
                        // The base class handling runs first, then the task callback is told with
                        // the same task type, so both reactions happen for each error code.
                        super.onCodeError(code, msg);
                        callback.onTaskError(code, msg, taskType);
                    }
                });
    }

    /**
     * 获取课程上课状态
     *
     * @param taskType
     */
    private void loadCourseStatus(final int taskType, final CourseIdReq courseIdReq) {
        // The request style from ProjectConfig is sent along with the course id wrapper.
        BaseRequestT<CourseIdReq> requestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, courseIdReq);
        BaseApiService.getService().getApiImp(ScheduleApi.class)
                .getMyCourseStatus(UserInfoHelper.getToken(), requestT)
                .enqueue(new BaseCallBack<ResponseT<CourseStatusResp>>(context) {
                    @Override
                    public void onSucceed(ResponseT<CourseStatusResp> responseT, Retrofit retrofit) {
                        CourseStatusResp courseStatusResp = responseT.getBizData();
                        // Only a response with non-null items reaches onResult. Otherwise a
                        // parse-failure toast is shown and the callback is not invoked at all,
                        // neither with a result nor an error.
                        if (courseStatusResp != null && courseStatusResp.getItems() != null) {
                            callback.onResult(courseStatusResp, taskType);
                        } else {
                            ToastUtils.toastShort(context, R.string.xml_parser_failed);
                        }
                    }

                    @Override
                    public void onCodeError(String code, String msg) {
                        super.onCodeError(code, msg);
                        callback.onTaskError(code, msg, taskType);
                    }
                });
    }
}
