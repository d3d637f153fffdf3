/*
 * Requests the courseware URL data for one 1-on-1 course and passes the parsed reply to a
 * listener. getCoursewares wraps the course id in a CourseIdReq and sends it with the current
 * token through Course1V1Api.coursewares. The call runs asynchronously, so the method returns at
 * once. Depending on the reply, the callback invokes onSuccess, invokes onFail, or shows a toast
 * and then invokes onFail.
 */
package cn.teltaren.android.qtapplib.http.api;

import android.app.Activity;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.course1v1.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.Coursewares1V1Resp;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

public class Course1V1ApiImpl {
    /**
     * Public status text for a successful courseware URL fetch. It is non-final, so other code can
     * reassign it.
     */
    public static String GET_COURSEWARES_SUCCESSED = "获取课件url成功";
    public static String GET_COURSEWARES_FAILED = "获取课件url失败";

    /**
     * 获取课件url
     *
     * @param activity
     * @param baseContextInterface
     * @param listener
     * @param courseId
     */
    public static void getCoursewares(final Activity activity, BaseContextInterface baseContextInterface, final ApiCallBackInterface listener, String courseId) {
        // Logs the start of the request as a debug report event before anything is built, so the
        // event is recorded even if the call later fails.
        ReportHelper.logDebug(ReportEventIds.EVENT_9900011, "请求获取课件url");
        CourseIdReq bizData = new CourseIdReq();
        // courseId is passed through unchecked, so null or empty ids reach the server as given.
        bizData.setCourseId(courseId);
        BaseRequestT<CourseIdReq> request = new BaseRequestT<CourseIdReq>(ProjectConfig.REQUEST_STYLE, bizData);
        Call<ResponseT<Coursewares1V1Resp>> reqCall = BaseApiService.getService().getApiImp(Course1V1Api.class).coursewares(UserInfoHelper.getToken(), request);
        // The activity becomes the callback's context, which is the context the toast below uses.
        reqCall.enqueue(new BaseCallBackContext<Coursewares1V1Resp, ResponseT<Coursewares1V1Resp>>(activity, baseContextInterface, reqCall) {

            @Override
            public void onSucceed(ResponseT<Coursewares1V1Resp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                // A successful HTTP reply with no bizData counts as a parse failure. The user sees
                // a toast and the listener gets onFail, never onSuccess with null.
                if (response.getBizData() == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onFail();
                    }
                } else {
                    if (listener != null) {
                        // The listener receives the Coursewares1V1Resp itself and must cast it to
                        // read the URL fields.
                        listener.onSuccess(response.getBizData());
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                // Server error codes run the base handling and then report onFail to the listener.
                super.onCodeError(code, msg);
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }

}
