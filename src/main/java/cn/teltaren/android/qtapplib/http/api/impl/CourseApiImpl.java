/*
 * Sends course and schedule requests to the server through Retrofit, and in one static helper
 * opens a preview of a course's teacher courseware images. Each request method fills a request
 * bean and wraps it in a BaseRequestT with ProjectConfig.REQUEST_STYLE. It then gets the API proxy
 * from BaseApiService, passes the user token from UserInfoHelper and enqueues the call, so results
 * arrive asynchronously in the given callback. Most methods also read uid and role from the
 * current user info, so user info must be loaded before they run. One shared instance is built on
 * first request.
 */
package cn.teltaren.android.qtapplib.http.api.impl;

import android.content.Intent;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.agora.bean.AgoraUserInfo;
import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ApiCallBackInterface;
import cn.teltaren.android.qtapplib.http.api.Course1V1Api;
import cn.teltaren.android.qtapplib.http.api.Course1V1ApiImpl;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.course1v1.SyncPicUrlReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassRoomIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassStatisticsReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassStatusReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CommentListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseCommentAddReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CoursewaresReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.DynamicKeyReq;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.Coursewares;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.Coursewares1V1Resp;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImagePreviewActivity;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.List;

import retrofit.Call;

public class CourseApiImpl {


    private static CourseApiImpl api = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CourseApiImpl getInstance(){
        if (null == api){
            api = new CourseApiImpl();
        }
        return api;
    }


    /**
     * Asks for the classroom id of a course and sketch; unlike most methods below, this request
     * carries no uid or role, so only the token identifies the user.
     */
    public void getClassRoomId(String courseId, String sketchId, BaseCallBackContext callback){
        ClassRoomIdReq req = new ClassRoomIdReq();
        req.setCourseId(courseId);
        req.setSketchId(sketchId);

        BaseRequestT<ClassRoomIdReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);

        Call call = BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .getClassRoomId(UserInfoHelper.getToken(),requestT);

        // The callback receives its Call before enqueueing, so it already holds the request it
        // answers when a response arrives.
        callback.setCall(call);
        call.enqueue(callback);
    }

    /**
     * Same request shape as getClassRoomId, sent to the save endpoint instead of the fetch
     * endpoint.
     */
    public void saveClassRoomId(String courseId, String sketchId, BaseCallBackContext callback){
        ClassRoomIdReq req = new ClassRoomIdReq();
        req.setCourseId(courseId);
        req.setSketchId(sketchId);
        BaseRequestT<ClassRoomIdReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);

        Call call = BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .saveClassRoomId(UserInfoHelper.getToken(),requestT);
        callback.setCall(call);
        call.enqueue(callback);
    }

    /**
     * Reports start time, end time and class time for the current user's uid and role; the values
     * go out unchanged, with no check that endTime follows startTime.
     */
    public void updateClassStatistics(String courseId, long startTime, long endTime, int classTime, BaseCallBackContext callback){
        ClassStatisticsReq req = new ClassStatisticsReq();

        req.setUid(UserInfoHelper.getUserInfo().getUid());
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setCourseId(courseId);
        req.setStartTime(startTime);
        req.setEndTime(endTime);
        req.setClassTime(classTime);
        BaseRequestT<ClassStatisticsReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);

        Call call = BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .updateClassStatistics(UserInfoHelper.getToken(),requestT);

        callback.setCall(call);
        call.enqueue(callback);

    }

    /**
     * Sends the given status int for the course, tagged with the current user's uid and role; the
     * value is not checked here.
     */
    public void updateClassStatus(String courseId, int status, BaseCallBackContext callback){
        ClassStatusReq req = new ClassStatusReq();
        req.setUid(UserInfoHelper.getUserInfo().getUid());
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setCourseId(courseId);
        req.setStatus(status);
        BaseRequestT<ClassStatusReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);

        Call call = BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .updateClassStatus(UserInfoHelper.getToken(),requestT);
        callback.setCall(call);
        call.enqueue(callback);
    }

    /**
     * Requests one page of coursewares through ScheduleApi with pageNo and pageSize passed
     * unchanged, unlike the static preview helper below, which goes through Course1V1ApiImpl.
     */
    public void getCoursewares(String courseId, int pageNo, int pageSize, BaseCallBackContext callback){
        CoursewaresReq req = new CoursewaresReq();
        req.setUid(UserInfoHelper.getUserInfo().getUid());
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setCourseId(courseId);
        req.setPageNo(pageNo);
        req.setPageSize(pageSize);
        BaseRequestT<CoursewaresReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);
        Call call = BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .getCoursewares(UserInfoHelper.getToken(),requestT);
        callback.setCall(call);
        call.enqueue(callback);
    }


    //获取课件并跳转到预览
   public static void getCoursewaresAndJumpToPreview(final BaseActivity activity,BaseContextInterface bci,OTMScheduleDto courseBean){

       // Shows a loading dialog that both onSuccess and onFail hide.
       activity.showProgessDialog(R.string.common_note,R.string.common_loading);
       Course1V1ApiImpl.getCoursewares(activity,bci, new ApiCallBackInterface() {
           @Override
           public void onSuccess(Object object) {
               activity.hidenProgessDialog();
               // The result is cast to Coursewares1V1Resp, so the callback must deliver that type.
               Coursewares1V1Resp response = (Coursewares1V1Resp) object;
               Coursewares teacher = response.getTeacher();
               Coursewares assistant = response.getAssistant();

               // Role 3 gets neither a toast nor a preview. For other roles, a missing, null or
               // empty teacher list shows a toast: role 1 gets the teacher text and any other role
               // the student text. Otherwise the preview opens.
               if(UserInfoHelper.getUserInfo().getRole() != 3){
                   if( teacher == null || teacher.getCoursewares() == null || teacher.getCoursewares().isEmpty()){//课件无教师课件图片
                       if(UserInfoHelper.getUserInfo().getRole() == 1){//老师端 当前课件无课件
                           ToastUtils.showShortToast(activity,activity.getResources().getString(R.string.course_no_coursewares_tea));
                       } else {//学生端
                           ToastUtils.showShortToast(activity,activity.getResources().getString(R.string.course_no_coursewares_stu));
                       }
                   } else {//课件有教师课件图片  跳转至预览页面
                       // Only the teacher's images are previewed, each by its original URL. For
                       // example, two ImageBeans give a two-element array for the image_urls
                       // extra, sent with the course title as title.
                       String[] urls = getUrls(teacher.getCoursewares());
                       Intent intent = new Intent(activity, ImagePreviewActivity.class);
                       // CLEAR_TOP closes the activities above an ImagePreviewActivity already in
                       // the task instead of stacking another preview on top of them.
                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       intent.putExtra("image_urls", urls);
                       intent.putExtra("title",courseBean.getTitle());
                       activity.startActivity(intent);

                   }
               }

           }

           @Override
           public void onFail() {
               // On failure only the dialog is closed, and no message is shown.
               activity.hidenProgessDialog();
           }
       },courseBean.getCourseId());
   }


    /**
     * Maps each ImageBean to its original URL in list order. A null list returns null, and an
     * empty list returns an empty array.
     */
    public static String[] getUrls(List<ImageBean> list) {
        String[] result = null;
        if (list == null) {
            return result;
        }
        result = new String[list.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).getOriginal();
        }

        return result;
    }


    /**
     * Posts the current user's comment about commentUid on the course, passing the appraisal text
     * and exp value unchanged.
     */
    public void addComment( String courseId,String commentUid,String appraise, int exp, BaseCallBackContext callback){
        CourseCommentAddReq req = new CourseCommentAddReq();
        req.setUid(UserInfoHelper.getUserInfo().getUid());
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setCourseId(courseId);

        req.setCommentUid(commentUid);
        req.setAppraise(appraise);
        req.setExp(exp);
        BaseRequestT<CourseCommentAddReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);


        Call call = BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .addComment(UserInfoHelper.getToken(),requestT);
        callback.setCall(call);
        call.enqueue(callback);
    }


    public void getCommentList( String courseId, BaseCallBackContext callback){
        CommentListReq req = new CommentListReq();
        req.setUid(UserInfoHelper.getUserInfo().getUid());
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setCourseId(courseId);
        // Only courseId varies between calls; dt, pullType, size and commentType are always sent
        // as 0, 1, 10 and 0.
        req.setDt(0);
        req.setPullType(1);
        req.setSize(10);
        req.setCommentType(0);
        BaseRequestT<CommentListReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);
        Call call = BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .getCommentList(UserInfoHelper.getToken(),requestT);
        callback.setCall(call);
        call.enqueue(callback);
    }

    /**
     * Fetches the class time for a course with a CourseIdReq that carries the current user's uid
     * and role.
     */
    public void getClasstime( String courseId,  BaseCallBackContext callback){
        CourseIdReq req = new CourseIdReq();
        req.setUid(UserInfoHelper.getUserInfo().getUid());
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setCourseId(courseId);

        BaseRequestT<CourseIdReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);
        Call call = BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .getClasstime(UserInfoHelper.getToken(),requestT);
        callback.setCall(call);
        call.enqueue(callback);
    }

    /**
     * Message prefixes for the dynamic-key request; the failure text has a reason appended before
     * it is reported.
     */
    public static  String GET_DYNAMICKEY_SUCCESSED ="请求获取动态密钥接口成功";
    public static  String GET_DYNAMICKEY_FAILED ="请求获取动态密钥接口失败";

    /**
     * Takes a BaseCallBack rather than a BaseCallBackContext, so the callback is never handed the
     * Call before enqueueing.
     */
    public void getDynamickey(String courseId, BaseCallBack callback){

        long agoraUid=UserInfoHelper.getUserInfo().getAgoraUId();
        // An agoraUid of 0 is reported both as a course event and as a caught exception. The
        // method does not return there, so the request is still built and sent with that 0.
        if(agoraUid==0){
            String sReason =GET_DYNAMICKEY_FAILED+" reason: agoraUid==0 ";
            ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9910004,sReason);
            ReportHelper.reportCaughtException(new Throwable(sReason), ReportHelper.getReportIdE());

        }
        ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900004,"请求获取动态密钥接口");

        AgoraUserInfo agoraUserInfo=new AgoraUserInfo();
        DynamicKeyReq req=new DynamicKeyReq();
        // The account string comes from StringUtils.getUidRoleAgoraUId, and the Agora uid is also
        // sent in its own field.
        req.setAccount(StringUtils.getUidRoleAgoraUId());
        req.setCourseId(courseId);
        DebugUtils.printLogI("agoralt","agoraId是"+UserInfoHelper.getUserInfo().getAgoraUId());
        DebugUtils.printLogI("agoralt","courseId是"+courseId);
        req.setAgoraUId(agoraUid);
        BaseRequestT<DynamicKeyReq> requestT=new BaseRequestT(ProjectConfig.REQUEST_STYLE,req);
        Call call= BaseApiService
                .getService()
                .getApiImp(ScheduleApi.class)
                .getdynamickey(UserInfoHelper.getToken(),requestT);
        call.enqueue(callback);
    }

    //同步课件图片地址
    public void syncPicUrl(String courseID, String picUrl, BaseCallBack callBack) {

        // Sends a courseware picture URL through Course1V1Api rather than ScheduleApi, with no uid
        // or role, and enqueues the call without first giving it to the callback.
        SyncPicUrlReq req = new SyncPicUrlReq();
        req.setCourseId(courseID);
        req.setPicUrl(picUrl);

        BaseRequestT<SyncPicUrlReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE, req);

        BaseApiService.getService().getApiImp(Course1V1Api.class)
                .syncPicUrl(UserInfoHelper.getToken(), requestT).enqueue(callBack);

    }
}
