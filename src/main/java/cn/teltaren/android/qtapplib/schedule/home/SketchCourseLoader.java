/*
 * Refreshes the live fields of a list of SketchBean courses from the server. loadSketchCourses
 * builds one CourseDyncReq per course, holding its sketch id and teacher ids, and sends them all
 * in one asynchronous getCourseDyncList call with the user token. On reply, mergeSketchStatus
 * copies pay count, order status, status, sale status and teachers from each returned item into
 * the caller's own beans, matched by sketch id. The same list object is then handed to
 * SketchCallback.onSuccess. A null or empty input list returns at once, with no request and no
 * callback.
 */
package cn.teltaren.android.qtapplib.schedule.home;

import android.content.Context;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

// 课程动态加载器
public class SketchCourseLoader {

    /**
     * 加载课程动态数据
     *
     * @param sketches 需要加载的课程列表
     * @param callback 加载回调
     */
    public void loadSketchCourses(
            final Context context,
            BaseContextInterface contextInterface,
            final List<SketchBean> sketches,
            final SketchCallback callback) {

        if (sketches == null || sketches.isEmpty()) {
            return;
        }

        List<CourseDyncReq> items = new ArrayList<>();
        if (!sketches.isEmpty()) {
            for (SketchBean model : sketches) {
                CourseDyncReq itemReq = new CourseDyncReq();
                itemReq.setSketchId(model.getSketchId());
                // getAllTeachersId is sent as the teacher id field of the request, one request
                // item per course in list order.
                itemReq.setTeaId(model.getAllTeachersId());
                items.add(itemReq);
            }
        }

        CourseDyncListReq syncRequest = new CourseDyncListReq();
        syncRequest.setItems(items);

        // The item list is wrapped with ProjectConfig.REQUEST_STYLE, and the token is passed as a
        // separate argument to the API call.
        BaseRequestT baseRequest = new BaseRequestT(ProjectConfig.REQUEST_STYLE, syncRequest);
        final Call call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getCourseDyncList(UserInfoHelper.getToken(), baseRequest);

        // The reply arrives later through this callback. BaseCallBackContext is given the context,
        // contextInterface and call, and each override first runs its super method.
        call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(
                context,
                contextInterface,
                call) {
            @Override
            public void onSucceed(ResponseT<SketchListResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                SketchListResp bizData = responseT.getBizData();
                // Missing data shows a toast and reports a failure to the callback.
                if (bizData == null || bizData.getItems() == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onFailure(context.getString(R.string.xml_parser_failed));
                    }
                } else {
                        // The merge writes into the sketches list captured when the request was
                        // made, so the caller's beans change in place.
                        mergeSketchStatus(sketches, bizData.getItems(), callback);
                }
            }

            // Code errors are passed to callback.onFailure with the server message.
            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 合并课程动态数据
     */
    private void mergeSketchStatus(
            List<SketchBean> sketches,
            List<SketchBean> itemsStatus,
            SketchCallback callback) {

        // Each returned item is compared with every course, so a sketch id that appears twice in
        // sketches updates both entries. Courses with a null id or no match keep their values.
        // Example: sketches with ids A and B and a reply holding only B update B alone, and both A
        // and B go to onSuccess.
        for (SketchBean status : itemsStatus) {
            for (SketchBean sketch : sketches) {
                if (sketch.getSketchId() != null &&
                        sketch.getSketchId().equals(status.getSketchId())) {

                    // 更新关键字段
                    sketch.setPayCount(status.getPayCount());
                    sketch.setOrderStatus(status.getOrderStatus());
                    sketch.setStatus(status.getStatus());
                    sketch.setSaleStatus(status.getSaleStatus());
                    sketch.setTeachers(status.getTeachers());

                }
            }
        }

        if (callback != null) {
            // onSuccess gets the caller's list, not itemsStatus, so its order and size are those
            // of the request.
            callback.onSuccess(sketches);
        }
    }

    /**
     * 课程动态加载回调接口
     */
    public interface SketchCallback {
        /**
         * onFailure is called when the reply has no data or the server returns an error code.
         */
        void onSuccess(Object data);
        /**
         * In both failure paths of loadSketchCourses the argument is a String message.
         */
        void onFailure(Object error);
    }
}
