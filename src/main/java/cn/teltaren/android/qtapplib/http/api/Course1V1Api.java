package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.http.api.request.course1v1.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.request.course1v1.SyncPicUrlReq;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.Coursewares1V1Resp;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.SyncPicUrlResp;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit service for 1V1 course endpoints. Every method takes the user token as the
 * access_token query parameter beside the body.
 */
public interface Course1V1Api {

    /**
     * 获取1V1课程的老师与助教课件
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/course1v1/coursewares")
    Call<ResponseT<Coursewares1V1Resp>> coursewares(@Query("access_token") String access_token, @Body RequestT<CourseIdReq> mRequestT);

    /**
     * 同步课件图片地址
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/course1v1/syncPicUrl")
    Call<ResponseT<SyncPicUrlResp>> syncPicUrl(@Query("access_token") String access_token, @Body RequestT<SyncPicUrlReq> mRequestT);
}
