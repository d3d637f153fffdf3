package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.http.api.request.message.MessageListReq;
import cn.teltaren.android.qtapplib.http.api.response.message.MessageListResp;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit service for the message centre. Every method takes the user token as the access_token
 * query parameter beside the body.
 */
public interface MessageApi {

    /**
     * 分页获取消息列表
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/message/getMessageList")
    Call<ResponseT<MessageListResp>> getMessageList(@Query("access_token") String access_token, @Body RequestT<MessageListReq> mRequestT);
}
