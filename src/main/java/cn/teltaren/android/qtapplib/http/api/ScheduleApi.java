package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.bean.schedule.DownloadVideoBean;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.BaseDataReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.BannerReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassRoomIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassStatisticsReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassStatusReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CommentListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseCommentAddReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIntroduceReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseManagerListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourserOrderDetailReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourserOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CoursewaresReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.DynamicKeyReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.EditCourseReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.MyCourseListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.OTMScheduleReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.SketchIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.TeacherFollowReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.TeacherInfoIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.TopicdetailReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.SyncPlaybackUrlReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.VideoReplayCountReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.VideoReplayReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.Coursewares;
import cn.teltaren.android.qtapplib.http.api.response.pay.CancelOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.BannerResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ClassRoomIdResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ClasstimeResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CommentResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseOrderDetailResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseOrderListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CoursePayDetailResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseStatusResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseTopicsResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.DynamicKeyResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.GetPlayInfoResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.LessoningResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleDetailDto;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.PriceResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SeriesCourseDirectoryResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SubjectWitchIconResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TeacherFollowResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TeacherInfoResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TopicCourseListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TopicdetailResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.VideoReplayResp;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourserOrderStatusReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.PayQrCodeReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ScheduleListReq;
import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeStatusResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ScheduleListResp;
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

    /**
     * 获取广告位（type 1 首页）
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getAdList")
    Call<ResponseT<BannerResp>> getAdList(@Query("access_token") String access_token, @Body RequestT<BannerReq> mRequestT);

    /**
     * 获取课程公告
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getCourseNotice")
    Call<ResponseT<CourseNoticeResp>> getCourseNotice(@Query("access_token") String access_token, @Body RequestT<BannerReq> mRequestT);

    /**
     * 获取学段下带图标的科目
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getSubjectForStu")
    Call<ResponseT<SubjectWitchIconResp>> getSubjectForStu(@Query("access_token") String access_token, @Body RequestT<BaseDataReq> mRequestT);

    /**
     * 获取首页专题
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getCourseTopics")
    Call<ResponseT<CourseTopicsResp>> getCourseTopics(@Query("access_token") String access_token, @Body RequestT<BaseReq> mRequestT);

    /**
     * 获取精彩回放
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/videoReplay")
    Call<ResponseT<VideoReplayResp>> videoReplay(@Query("access_token") String access_token, @Body RequestT<VideoReplayReq> mRequestT);

    /**
     * 分页获取热门课程
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getHotCourseList")
    Call<ResponseT<SketchListResp>> getHotCourseList(@Query("access_token") String access_token, @Body RequestT<OTMScheduleReq> mRequestT);

    /**
     * 获取课程动态数据（报名人数、订单状态、课程状态、老师）
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getCourseDyncList")
    Call<ResponseT<SketchListResp>> getCourseDyncList(@Query("access_token") String access_token, @Body RequestT<CourseDyncListReq> mRequestT);

    /**
     * 获取当前用户正在上课的课程
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/lessoning")
    Call<ResponseT<LessoningResp>> lessoning(@Query("access_token") String access_token, @Body RequestT<BaseReq> mRequestT);

    /**
     * 获取当前用户某节课的状态
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getMyCourseStatus")
    Call<ResponseT<CourseStatusResp>> getMyCourseStatus(@Query("access_token") String access_token, @Body RequestT<CourseIdReq> mRequestT);

    /**
     * 分页获取我的课程（type 1 待上课，2 已上课）
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getMyCourseList")
    Call<ResponseT<OTMScheduleResp>> getMyCourseList(@Query("access_token") String access_token, @Body RequestT<MyCourseListReq> mRequestT);

    /**
     * 分页获取专题
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getTopicCourse")
    Call<ResponseT<TopicCourseListResp>> getTopicCourse(@Query("access_token") String access_token, @Body RequestT<OTMScheduleReq> mRequestT);

    /**
     * 学生分页查询课程（筛选、搜索、排序）
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getOTMStuList")
    Call<ResponseT<SketchListResp>> getOTMStuList(@Query("access_token") String access_token, @Body RequestT<OTMScheduleReq> mRequestT);

    /**
     * 获取专题详情
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getTopicdetail")
    Call<ResponseT<TopicdetailResp>> getTopicdetail(@Query("access_token") String access_token, @Body RequestT<TopicdetailReq> mRequestT);

    /**
     * 获取课程详情
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getOTMDetail")
    Call<ResponseT<OTMScheduleDetailDto>> getOTMDetail(@Query("access_token") String access_token, @Body RequestT<CourseIntroduceReq> mRequestT);

    /**
     * 获取系列课目录
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getSeriesCourseDirectory")
    Call<ResponseT<SeriesCourseDirectoryResp>> getSeriesCourseDirectory(@Query("access_token") String access_token, @Body RequestT<SketchIdReq> mRequestT);

    /**
     * 获取老师可选的课程价格
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getPriceList")
    Call<ResponseT<PriceResp>> getPriceList(@Query("access_token") String access_token, @Body RequestT<BaseReq> mRequestT);

    /**
     * 老师新建（或编辑）课程
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/addOTMcourse")
    Call<ResponseT<CourseResp>> addOTMcourse(@Query("access_token") String access_token, @Body RequestT<EditCourseReq> mRequestT);

    /**
     * 发布课程
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/publishOTMcourse")
    Call<ResponseT<BaseResp>> publishOTMcourse(@Query("access_token") String access_token, @Body RequestT<SketchIdReq> mRequestT);

    /**
     * 取消发布课程
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/unpublishOTMcourse")
    Call<ResponseT<BaseResp>> unpublishOTMcourse(@Query("access_token") String access_token, @Body RequestT<SketchIdReq> mRequestT);

    /**
     * 删除课程
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/delOTMcourse")
    Call<ResponseT<BaseResp>> delOTMcourse(@Query("access_token") String access_token, @Body RequestT<SketchIdReq> mRequestT);

    /**
     * 老师的课程管理列表
     */
    @POST("rest/schedule/getOTMTeaList")
    Call<ResponseT<OTMScheduleResp>> getOTMTeaList(@Query("access_token") String access_token, @Body RequestT<CourseManagerListReq> mRequestT);

    /**
     * 老师主页信息
     */
    @POST("rest/schedule/teacherInfo")
    Call<ResponseT<TeacherInfoResp>> teacherInfo(@Query("access_token") String access_token, @Body RequestT<TeacherInfoIdReq> mRequestT);

    /**
     * 关注或取消关注老师
     */
    @POST("rest/schedule/teacherFollow")
    Call<ResponseT<TeacherFollowResp>> teacherFollow(@Query("access_token") String access_token, @Body RequestT<TeacherFollowReq> mRequestT);

    /**
     * 获取订单支付详情
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/coursePayDetail")
    Call<ResponseT<CoursePayDetailResp>> coursePayDetail(@Query("access_token") String access_token, @Body RequestT<CourserOrderDetailReq> mRequestT);

    /**
     * 以订单id取消订单
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/cancelOrder")
    Call<ResponseT<CancelOrderResp>> cancelOrder(@Query("access_token") String access_token, @Body RequestT<CourserOrderDetailReq> mRequestT);

    /**
     * 获取课程订单列表（按类型筛选、按下单时间分页）
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/courseOrderList")
    Call<ResponseT<CourseOrderListResp>> courseOrderList(@Query("access_token") String access_token, @Body RequestT<CourserOrderReq> mRequestT);

    /**
     * 获取订单详情
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/courseOrderDetail")
    Call<ResponseT<CourseOrderDetailResp>> courseOrderDetail(@Query("access_token") String access_token, @Body RequestT<CourserOrderDetailReq> mRequestT);

    /**
     * 上报回播观看时长
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/videoReplayCount")
    Call<ResponseT<BaseResp>> videoReplayCount(@Query("access_token") String access_token, @Body RequestT<VideoReplayCountReq> mRequestT);

    /**
     * 同步课程回放文件地址
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/syncPlaybackUrl")
    Call<ResponseT<BaseResp>> syncPlaybackUrl(@Query("access_token") String access_token, @Body RequestT<SyncPlaybackUrlReq> mRequestT);

    /**
     * 老师课程表
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/findTeacherSchedule")
    Call<ResponseT<ScheduleListResp>> findTeacherSchedule(@Query("access_token") String access_token, @Body RequestT<ScheduleListReq> mRequestT);

    /**
     * 钱包（余额）购买课程
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/payCourseByWallet")
    Call<ResponseT<BaseResp>> payCourseByWallet(@Query("access_token") String access_token, @Body RequestT<PayQrCodeReq> mRequestT);

    /**
     * 获取购买课程的支付二维码
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getPayQrcode")
    Call<ResponseT<ReChargeResp>> getPayQrcode(@Query("access_token") String access_token, @Body RequestT<PayQrCodeReq> mRequestT);

    /**
     * 查询订单状态；状态值在result中
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/schedule/getOrderStatus")
    Call<ResponseT<ReChargeStatusResp>> getOrderStatus(@Query("access_token") String access_token, @Body RequestT<CourserOrderStatusReq> mRequestT);
}
