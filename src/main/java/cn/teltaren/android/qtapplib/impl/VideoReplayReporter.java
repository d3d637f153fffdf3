/*
 * Sends a watched replay's type, video id, play start, play end and play time to the server
 * asynchronously and reports the outcome through an optional callback.
 */
package cn.teltaren.android.qtapplib.impl;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.VideoReplayCountReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.common.utils.RtnCodeEnum;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 回播 上报观看时长工具
 */

public class VideoReplayReporter {

    /**
     * 上报所观看的回播
     */
    public void reportVideoReplay(final BaseActivity activity, final int type, String videoId, long playStart, long playEnd, long playTime, final ReplayReportCallback callback) {
        VideoReplayCountReq vrcr = new VideoReplayCountReq();
        vrcr.setType(type);
        vrcr.setVideoId(videoId);
        vrcr.setPlayStart(playStart);
        vrcr.setPlayEnd(playEnd);
        vrcr.setPlayTime(playTime);

        BaseRequestT<VideoReplayCountReq> reportReq = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, vrcr);

        Call<ResponseT<BaseResp>> reportCall = BaseApiService.getService()
                .getApiImp(ScheduleApi.class).videoReplayCount(UserInfoHelper.getToken(), reportReq);
        reportCall.enqueue(new Callback<ResponseT<BaseResp>>() {
            @Override
            public void onResponse(Response<ResponseT<BaseResp>> response, Retrofit retrofit) {
                // Success needs an HTTP success status, a body and a return code equal to the
                // success value; every other outcome, including transport failure, calls
                // onReportFailed with null.
                if (response.body() != null && response.isSuccess()) {
                    if (RtnCodeEnum.SUCCESS.getValue().equals(response.body().getRtnCode())) {
                        DebugUtils.d("Dana", "Report succeed");
                        if (callback != null) {
                            callback.onReportSucceed(response.body());
                        }

                        // After a successful report of type 2, it also broadcasts a refresh of the
                        // course list, after the callback has run.
                        if (type == 2) {
                            BroadCastUtil.sendRereshMyCourseListBroadCast();
                        }

                    } else {
                        if (callback != null) {
                            callback.onReportFailed(null);
                        }
                    }
                } else if (callback != null) {
                    callback.onReportFailed(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onReportFailed(null);
                }
            }
        });
    }

    public interface ReplayReportCallback {
        void onReportSucceed(Object object);

        void onReportFailed(Object object);
    }
}
