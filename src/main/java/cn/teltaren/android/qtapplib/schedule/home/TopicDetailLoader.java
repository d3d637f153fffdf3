/*
 * Loads a topic's detail and then the live data of its courses in two requests. loadTopicDetail
 * calls getTopicdetail with the token. On success it clears the teachers of each returned course
 * and sets its status to -1, gives the topic data to TopicCallback.onSuccess, and then passes the
 * same course beans to SketchCourseLoader. The merge in that loader fills the beans in place and
 * reports through sketchCallback, so both callbacks see the same objects, first blanked and then
 * filled.
 */
package cn.teltaren.android.qtapplib.schedule.home;

import android.content.Context;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.TopicdetailReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TopicdetailResp;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

public class TopicDetailLoader {
    public void loadTopicDetail(final Context context, final BaseContextInterface contextInterface, String topicId, final TopicCallback callback, final SketchCourseLoader.SketchCallback sketchCallback) {
        TopicdetailReq topicReq = new TopicdetailReq(topicId);
        BaseRequestT baseRequest = new BaseRequestT(ProjectConfig.REQUEST_STYLE, topicReq);
        final Call call = BaseApiService.getService().getApiImp(ScheduleApi.class).getTopicdetail(UserInfoHelper.getToken(), baseRequest);
        call.enqueue(new BaseCallBackContext<TopicdetailResp, ResponseT<TopicdetailResp>>(context, contextInterface, call) {
            @Override
            public void onSucceed(ResponseT<TopicdetailResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                // Everything here, including the second request, runs only when callback is
                // non-null. With a null callback the reply is ignored.
                if (callback != null) {
                    if (responseT == null) {
                        // A null response or missing business data is reported as onSuccess(null),
                        // not as a failure.
                        callback.onSuccess(null);
                    } else if (responseT.getBizData() == null) {
                        callback.onSuccess(null);
                    } else {
                        //先清空课程动态字段，等待课程动态数据返回
                        if (responseT.getBizData().getCourses() != null && responseT.getBizData().getCourses().size() > 0) {
                            for (SketchBean sketchBean : responseT.getBizData().getCourses()) {
                                sketchBean.setTeachers(null);
                                sketchBean.setStatus(-1);
                            }
                        }
                        //回调课程数据后，请求课程动态数据
                        callback.onSuccess(responseT.getBizData());
                        TopicdetailResp bizData = responseT.getBizData();
                        // This runs after callback.onSuccess returns, so the beans that callback
                        // received are still blank at that point.
                        new SketchCourseLoader().loadSketchCourses(context, contextInterface, bizData.getCourses(), sketchCallback);
                    }
                }
            }
            @Override
            public void onCodeError(String msg, String code) {
                super.onCodeError(msg, code);
                if (callback != null) {
                    // The failure passes null rather than the server message.
                    callback.onFailure(null);
                }
            }
        });
    }

    public interface TopicCallback {
        /**
         * onSuccess receives a TopicdetailResp or null, and onFailure always receives null from
         * loadTopicDetail.
         */
        void onSuccess(Object data);
        void onFailure(Object error);
    }
}
