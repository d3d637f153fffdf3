package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.bean.schedule.DownloadVideoBean;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassRoomIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassStatisticsReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassStatusReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CommentListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseCommentAddReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CoursewaresReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.DynamicKeyReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.Coursewares;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ClassRoomIdResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ClasstimeResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CommentResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.DynamicKeyResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.GetPlayInfoResp;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit service for course schedule and classroom endpoints. Every method takes the user token
 * as the access_token query parameter beside the body.
 */
public interface ScheduleApi {

    /**
     * 获取课堂房间号
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getClassRoomId")
    Call<ResponseT<ClassRoomIdResp>> getClassRoomId(@Query("access_token") String access_token, @Body RequestT<ClassRoomIdReq> mRequestT);

    /**
     * 保存课堂房间号
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/saveClassRoomId")
    Call<ResponseT<BaseResp>> saveClassRoomId(@Query("access_token") String access_token, @Body RequestT<ClassRoomIdReq> mRequestT);

    /**
     * 上报上课时长统计
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/updateClassStatistics")
    Call<ResponseT<BaseResp>> updateClassStatistics(@Query("access_token") String access_token, @Body RequestT<ClassStatisticsReq> mRequestT);

    /**
     * 更新课程状态（上课、下课）
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/updateClassStatus")
    Call<ResponseT<BaseResp>> updateClassStatus(@Query("access_token") String access_token, @Body RequestT<ClassStatusReq> mRequestT);

    /**
     * 分页获取课程课件
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getCoursewares")
    Call<ResponseT<Coursewares>> getCoursewares(@Query("access_token") String access_token, @Body RequestT<CoursewaresReq> mRequestT);

    /**
     * 添加课程评价
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/addComment")
    Call<ResponseT<BaseResp>> addComment(@Query("access_token") String access_token, @Body RequestT<CourseCommentAddReq> mRequestT);

    /**
     * 获取课程评价列表
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getCommentList")
    Call<ResponseT<CommentResp>> getCommentList(@Query("access_token") String access_token, @Body RequestT<CommentListReq> mRequestT);

    /**
     * 获取课程上课时间
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getClasstime")
    Call<ResponseT<ClasstimeResp>> getClasstime(@Query("access_token") String access_token, @Body RequestT<CourseIdReq> mRequestT);

    /**
     * 获取声网动态密钥
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getDynamicKey")
    Call<ResponseT<DynamicKeyResp>> getdynamickey(@Query("access_token") String access_token, @Body RequestT<DynamicKeyReq> mRequestT);

    /**
     * 获取课程回放播放信息
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getPlayInfo")
    Call<ResponseT<GetPlayInfoResp>> getPlayInfo(@Query("access_token") String access_token, @Body RequestT<CourseIdReq> mRequestT);

    /**
     * 获取课程录像下载信息
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/downloadVideo")
    Call<ResponseT<DownloadVideoBean>> downloadVideo(@Query("access_token") String access_token, @Body RequestT<CourseIdReq> mRequestT);
}
