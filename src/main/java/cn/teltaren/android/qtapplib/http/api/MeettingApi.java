package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.http.api.request.meetting.ChatNoticeReq;
import cn.teltaren.android.qtapplib.http.api.request.meetting.SendChatNoticeReq;
import cn.teltaren.android.qtapplib.http.api.request.meetting.SendQuizReq;
import cn.teltaren.android.qtapplib.http.api.request.meetting.SendQuizResultReq;
import cn.teltaren.android.qtapplib.http.api.request.meetting.UploadChatMuteReq;
import cn.teltaren.android.qtapplib.http.api.response.meetting.ChatNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.meetting.SendChatNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.meetting.UploadChatMuteResp;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit service for in-class (meeting) endpoints: chat notice and chat mute. Every method
 * takes the user token as the access_token query parameter beside the body.
 */
public interface MeettingApi {

    /**
     * 获取课堂聊天公告
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/meeting/getMeetingNotice")
    Call<ResponseT<ChatNoticeResp>> getMeetingNotice(@Query("access_token") String access_token, @Body RequestT<ChatNoticeReq> mRequestT);

    /**
     * 发布课堂聊天公告
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/meeting/sendMeetingNotice")
    Call<ResponseT<SendChatNoticeResp>> sendMeetingNotice(@Query("access_token") String access_token, @Body RequestT<SendChatNoticeReq> mRequestT);

    /**
     * 上传课堂禁言设置
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/meeting/disableSendMsg")
    Call<ResponseT<UploadChatMuteResp>> disableSendMsg(@Query("access_token") String access_token, @Body RequestT<UploadChatMuteReq> mRequestT);

    /**
     * 上传课堂测试题目
     */
    @POST("rest/meeting/postTest")
    Call<ResponseT<UploadChatMuteResp>> postTest(@Query("access_token") String access_token, @Body RequestT<SendQuizReq> mRequestT);

    /**
     * 上传课堂测试结果
     */
    @POST("rest/meeting/postTestResult")
    Call<ResponseT<UploadChatMuteResp>> postTestResult(@Query("access_token") String access_token, @Body RequestT<SendQuizResultReq> mRequestT);
}
