/*
 * Sends course requests to the server and reports results through listener callbacks instead of
 * return values. Each method builds a request object, wraps it in BaseRequestT with
 * ProjectConfig.REQUEST_STYLE, and enqueues it with the current user token; a BaseCallBack
 * subclass then sorts the response into a success or failure callback. In every overridden
 * onCodeError, the base handling runs first and the listener is told of the failure afterwards.
 * sendChatNotice differs in that it posts the request-building step to a thread pool before
 * enqueueing.
 */
package cn.teltaren.android.qtapplib.model.remote;

import android.content.Context;
import android.text.TextUtils;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.bean.schedule.DownloadVideoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.api.MeettingApi;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.meetting.ChatNoticeReq;
import cn.teltaren.android.qtapplib.http.api.request.meetting.SendChatNoticeReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.response.meetting.ChatNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.meetting.SendChatNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.GetPlayInfoResp;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Retrofit;

public class RemoteCourseDataSource implements ConfCallbacks{

    //返回服务端存储的聊天文字记录
    public void fetchChatNotice(final Context mContext,String courseId,final ChatListener listener){
        ChatNoticeReq req = new ChatNoticeReq();
        req.setCourseId(courseId);
        // getUserInfo() is dereferenced without a check, so user info must already be set or this
        // throws before any request is sent.
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setUid(UserInfoHelper.getUserInfo().getUid());
        BaseRequestT<ChatNoticeReq> requestT = new BaseRequestT<ChatNoticeReq>(
                ProjectConfig.REQUEST_STYLE, req);
        // enqueue returns at once and the callback runs later; listener may be null here, which is
        // why every callback below is guarded.
        BaseApiService.getService().getApiImp(MeettingApi.class).getMeetingNotice(UserInfoHelper.getToken(), requestT).enqueue(new BaseCallBack<ResponseT<ChatNoticeResp>>(mContext){
            @Override
            public void onSucceed(ResponseT<ChatNoticeResp> body, Retrofit retrofit) {
                // Anything short of non-empty content maps to onChatNoticeEmpty: a null body, null
                // business data, empty content or an error code. Callers can treat it as nothing
                // to show.
                if (body == null){
                    if (listener != null)listener.onChatNoticeEmpty();
                    return;
                }
                ChatNoticeResp notice = body.getBizData();
                if (notice == null){
                    if (listener != null)listener.onChatNoticeEmpty();
                    return;
                }
                if (notice.getContent() != null && notice.getContent().length()>0){
                    if (listener != null)listener.onChatNoticeLoaded(notice.getContent());
                }else {
                    if (listener != null)listener.onChatNoticeEmpty();
                }
            }
            @Override
            public void onCodeError(String code, String msg) {
                // super.onCodeError runs before the listener so the shared error handling always
                // happens, and an error code is reported as an empty notice rather than as a
                // distinct failure.
                super.onCodeError(code, msg);
                if (listener != null)listener.onChatNoticeEmpty();
            }
        });
    }

    //把文字聊天记录发送到服务端
    public void sendChatNotice(final Context mContext,final String chat,final String courseId,final NoticeListener listener){
        // Building the request and enqueueing it are handed to ThreadPoolManager as a long task
        // named sendNotice rather than done on the caller's thread.
        ThreadPoolManager.postLongTask(new ThreadPoolTask("sendNotice") {
            @Override
            public void doTask(Object data) {
                doSendNotice(mContext,chat,courseId,listener);
            }
        });
    }

    private void doSendNotice(final Context mContext,final String chat,String courseId,final NoticeListener listener){
        // The request repeats fetchChatNotice's course, role and uid fields and adds the text to
        // be stored.
        SendChatNoticeReq req = new SendChatNoticeReq();
        req.setCourseId(courseId);
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setUid(UserInfoHelper.getUserInfo().getUid());
        req.setContent(chat);
        BaseRequestT<SendChatNoticeReq> requestT = new BaseRequestT<SendChatNoticeReq>(
                ProjectConfig.REQUEST_STYLE, req);
        BaseApiService.getService().getApiImp(MeettingApi.class).sendMeetingNotice(UserInfoHelper.getToken(), requestT).enqueue(new BaseCallBack<ResponseT<SendChatNoticeResp>>(mContext){
            @Override
            public void onSucceed(ResponseT<SendChatNoticeResp> body, Retrofit retrofit) {
                if (body == null){
                    if (listener != null)listener.onNoticeSendFailed();
                    return;
                }
                SendChatNoticeResp resp = body.getBizData();
                // Only status 1 counts as sent, and it hands the original text back through
                // onNoticeSent. Status 0, any other status, a null body or an error code all report
                // onNoticeSendFailed.
                if (resp == null || resp.getStatus() == 0){
                    if (listener != null)listener.onNoticeSendFailed();
                }else if (1 == resp.getStatus()){
                    if (listener != null)listener.onNoticeSent(chat);
                }else {
                    if (listener != null)listener.onNoticeSendFailed();
                }
            }
            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                if (listener != null)listener.onNoticeSendFailed();
            }
        });
    }

    public void fetchPlayInfo(Context mContext,final String course_id,final CourseReplyListener listener){
        // An empty course id or a missing listener ends the call with no request and no callback,
        // so a caller waiting on the listener hears nothing; past this check the listener is known
        // to be non-null, which is why the callbacks below call it unguarded.
        if (TextUtils.isEmpty(course_id) || listener == null){
            return;
        }
        CourseIdReq req = new CourseIdReq();
        req.setCourseId(course_id);
        BaseRequestT<CourseIdReq> requestT = new BaseRequestT<CourseIdReq>(ProjectConfig.REQUEST_STYLE, req);
        BaseApiService.getService().getApiImp(ScheduleApi.class).getPlayInfo(UserInfoHelper.getToken(), requestT).enqueue(new BaseCallBack<ResponseT<GetPlayInfoResp>>(mContext) {
            @Override
            public void onSucceed(ResponseT<GetPlayInfoResp> body, Retrofit retrofit) {
                // A null body and a body without business data are folded into one null so both
                // take the single failure path below.
                GetPlayInfoResp infoResp = body == null ? null : body.getBizData();
                if (infoResp == null) {
                    listener.onRequestFailed();
                    return;
                }
                // A non-null data URL is enough to report the replay as loaded. The list carries
                // only the course id and that URL. Missing business data, a missing URL or an
                // error code fall back to onRequestFailed.
                if (infoResp.getCourseDataUrl() != null){
                    // A fresh list is built rather than reusing the response, holding the
                    // requested course id instead of one from the server; for course_id "42" and a
                    // returned URL u, the listener gets a list holding "42" and u.
                    CourseReplyInfoList list = new CourseReplyInfoList();
                    list.setCourseId(course_id);
                    list.setCourseDataUrl(infoResp.getCourseDataUrl());
                    listener.onCourseReplyLoaded(list);
                }else {
                    listener.onRequestFailed();
                }
            }
            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                listener.onRequestFailed();
            }
        });
    }

    /**
     * The listener is called without a null check, so it must be supplied. fileInfo is not copied.
     * The same object is updated and passed to onDownloadInfoLoaded.
     */
    public void fetchDownloadInfo(Context context, String cousreId, final DownloadFileInfoBean fileInfo, final DownloadListener2 listener) {
        // Unlike fetchPlayInfo, the course id is not checked here, so an empty or null id is still
        // sent to the server.
        CourseIdReq req = new CourseIdReq();
        req.setCourseId(cousreId);
        BaseRequestT<CourseIdReq> requestT = new BaseRequestT<CourseIdReq>(ProjectConfig.REQUEST_STYLE, req);

        BaseApiService.getService().getApiImp(ScheduleApi.class).downloadVideo(UserInfoHelper.getToken(), requestT).enqueue(new BaseCallBack<ResponseT<DownloadVideoBean>>(context) {
            @Override
            public void onSucceed(ResponseT<DownloadVideoBean> body, Retrofit retrofit) {
                // A null body and null business data each end in onRequestFailed and leave
                // fileInfo untouched.
                if (body == null) {
                    listener.onRequestFailed();
                    return;
                }
                DownloadVideoBean videoInfo = body.getBizData();
                if (videoInfo == null) {
                    listener.onRequestFailed();
                    return;
                }
                // Only subject id, subject name and cover URL are written into the caller's
                // fileInfo; its other fields keep whatever the caller set before this call.
                fileInfo.setSubject_id(videoInfo.getSubjectId());
                fileInfo.setSubject_name(videoInfo.getSubjectName());
                fileInfo.setCover_url(videoInfo.getCoverUrl());
                listener.onDownloadInfoLoaded(fileInfo);
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                // Error codes end the same way as a missing body: base handling first, then
                // onRequestFailed, with fileInfo unchanged.
                listener.onRequestFailed();
            }
        });
    }

}
