/*
 * Wraps one shared RtcEngine in static methods so UI code can drive the Agora SDK without holding
 * the engine itself. setRtcEngine must run first, because it builds the engine once with
 * AgoraConfDelegate as its event handler. Every wrapper that calls into the engine, except
 * leaveChannel, dereferences it without a null check. Each wrapper treats an SDK result of 0 as
 * success and writes a line tagged "[Agora]". Some wrappers also report a course event, using
 * different event ids for success and failure.
 */
package cn.teltaren.android.qtapplib.agora.controller;

import android.content.Context;
import android.view.SurfaceView;

import cn.teltaren.android.qtapplib.agora.constant.AgoraConstant;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraConfDelegate;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * 这个类中的方法都是关于界面操作底层SDK
 */
public class MediaController {

    /**
     * Passed as the first argument of joinChannel, so it has to be assigned before joining.
     */
    public static String channelKey;
    private static AgoraConfDelegate messageHandler;
    /**
     * Shared by every method here. It stays null until setRtcEngine runs, and
     * destoryMediaController sets it back to null.
     */
    private static RtcEngine rtcEngine;

    /**
     * Builds the engine only when none exists, so repeated calls keep the first engine and ignore
     * the new context.
     */
    public static void setRtcEngine(Context context){
        if (rtcEngine == null) {
            messageHandler = AgoraConfDelegate.getInstance();
            rtcEngine = RtcEngine.create(context, AgoraConstant.appId, messageHandler);
            rtcEngine.setChannelProfile(1);
            rtcEngine.setLocalRenderMode(1);
            // The SDK log goes to agorasdk.log under the directory returned by
            // FileUtil.getSDCardFilesPath.
            rtcEngine.setLogFile(FileUtil.getSDCardFilesPath() + "/agorasdk.log");
            rtcEngine.enableDualStreamMode(true); //启用双流模式
            rtcEngine.setVideoProfile(20, true); //设置视频流配置
            rtcEngine.enableAudioVolumeIndication(400, 3);
        }
    }

    public static RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * Only drops the two references; afterwards the null check in setRtcEngine passes again and
     * the next call creates a new engine.
     */
    public static void destoryMediaController(){
        rtcEngine = null;
        messageHandler = null;
    }

    public static void leaveChannel(){
        String log = "执行媒体频道离开 onLeave:" + TeachingConstant.CHANNEL_NAME;
        // This is the one wrapper that tolerates a missing engine. The log line and course event
        // are still emitted even when no engine exists.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        printLog(log);
        ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900022, log);
    }

    /**
     * 打开视频模式
     */
    public static boolean enableVideo(){
        boolean flag = rtcEngine.enableVideo() == 0;
        String log;
        if(flag){
            log = "enableVideo 打开视频模式成功";
            ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900001, log);
        }else{
            log = "enableVideo 打开视频模式失败";
            ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9910000, log);
        }
        printLog(log);
        return flag;
    }

    /**
     * 关闭视频模式
     */
    public static boolean disableVideo(){
        // Unlike enableVideo, this only writes a log line and reports no course event.
        boolean flag = rtcEngine.disableVideo() == 0;
        if(flag){
            printLog("disableVideo 关闭视频模式成功");
        }else{
            printLog("disableVideo 关闭视频模式失败");
        }
        return flag;
    }

    /**
     * 停止或继续发送本地视频流
     * @param stop
     */
    public static boolean muteLocalVideoStream(boolean stop){
        boolean flag = rtcEngine.muteLocalVideoStream(stop) == 0;
        String log;
        if(flag){
            log = "本地视频数据向远端传输打开/关闭成功 muted:"+stop;
            ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900002, log);
        }else{
            log = "本地视频数据向远端传输打开/关闭失败 muted:"+stop;
            ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9910001, log);
        }
        printLog(log);
        return flag;
    }

    public static boolean muteAllRemoteVideoStreams(boolean muted){
        boolean flag = rtcEngine.muteAllRemoteVideoStreams(muted) == 0;
        String log;
        if(flag){
            log = "muteAllRemoteVideoStreams 调用成功 muted:"+muted;
        }else{
            log = "muteAllRemoteVideoStreams 调用失败 muted:"+muted;
        }
        printLog(log);
        return flag;
    }

    /**
     * 停止或继续发送本地音频流。true表示停止发送本地音频流    false表示继续发送本地音频流
     */
    public static boolean muteLocalAudioStream(boolean mute){
        // Each of the four mute/result combinations reports its own event id. For example,
        // mute=true with a result of 0 reports the mute-success event and returns true.
        boolean flag = getRtcEngine().muteLocalAudioStream(mute) == 0;
        String string;
        if (flag) {
            if (mute) {
                string = "静音成功";
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900023, string);
            }else{
                string = "取消静音成功";
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900003, string);
            }
            printLog(string);
            return true;
        }else{
            if (mute) {
                string = "静音失败";
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9910011, string);
            }else{
                string = "取消静音失败";
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9910002, string);
            }
            printLog(string);
            return false;
        }
    }

    public static boolean muteRemoteVideoStream(int uid,boolean muted){
        boolean f = (rtcEngine.muteRemoteVideoStream(uid,muted)) == 0;
        String log = null;
        if(f){
            log = "muteRemoteVideoStream 调用成功 muted:"+muted;
        }else{
            log = "muteRemoteVideoStream 调用失败 muted:"+muted;
        }
        printLog(log);
        return f;
    }

    public static void setupRemoteVideo(SurfaceView surfaceView, int uid){
        // The SDK result is neither checked nor logged here, unlike setupLocalVideo.
        VideoCanvas videoCanvas = new VideoCanvas(surfaceView, 1, uid);
        rtcEngine.setupRemoteVideo(videoCanvas);
    }

    public static void setupLocalVideo(SurfaceView surfaceView){
        VideoCanvas videoCanvas = new VideoCanvas(surfaceView);
        boolean f = (rtcEngine.setupLocalVideo(videoCanvas)) == 0;
        String log = null;
        if(f){
            log = "setupLocalVideo 调用成功";
        }else{
            log = "setupLocalVideo 调用失败";
        }
        printLog(log);
    }

    /**
     * 根据角色设置视频
     */
    public static void initVideoByRole(){
        // enableVideo always runs first. Role 4 becomes an audience client with local video off.
        // Role 1 becomes a broadcaster with the camera enabled but its stream muted, so nothing is
        // sent until muteLocalVideoStream(false). Any other role gets only enableVideo.
        int role = UserInfoHelper.getUserInfo().getRole();
        MediaController.enableVideo();
        if (role == 4) { //观众角色
            MediaController.setClientRole(2, null);
            MediaController.enableLocalVideo(false);
        }
        if (role == 1) { //主播角色
            MediaController.setClientRole(1, null);
            MediaController.enableLocalVideo(true);
            MediaController.muteLocalVideoStream(true);
        }
    }

    public static void joinChannel(){
        String log = "执行媒体频道加入:" + TeachingConstant.CHANNEL_NAME;
        // The uid is narrowed to int by the cast, and the optional info is empty. The SDK's return
        // value is not inspected, so the log line and report follow whatever the result is.
        MediaController.getRtcEngine().joinChannel(MediaController.channelKey, TeachingConstant.CHANNEL_NAME, "",
                (int) UserInfoHelper.getUserInfo().getAgoraUId());
        printLog(log);
        ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900015, log);
    }

    /**
     * 设置用户角色：2 为观众，1 为主播
     * @param role
     * @param permissionKey
     */
    public static void setClientRole(int role, String permissionKey){
        // Values other than 1 and 2 leave roleName empty, but the role is still passed to the SDK
        // unchanged.
        String roleName = "";
        if(role == 2){
            roleName = "观众角色";
        }else if(role == 1){
            roleName = "主播角色";
        }
        // permissionKey goes straight to the SDK; initVideoByRole always passes null.
        boolean flag = (rtcEngine.setClientRole(role, permissionKey)) == 0;
        String log;
        if(flag){
            log = "setClientRole 调用成功 clientRole:"+role+" roleName:"+roleName;
        }else{
            log = "setClientRole 调用失败 clientRole:"+role+" roleName:"+roleName;
        }
        printLog(log);
    }

    /**
     * 启用或禁用本地视频功能
     */
    public static void enableLocalVideo(boolean enabled){
        // The message records both the requested state and whether the SDK returned 0. No course
        // event is reported.
        boolean flag = (rtcEngine.enableLocalVideo(enabled)) == 0;
        String log;
        if(flag){
            if (enabled) {
                log = "启用本地视频功能成功:"+enabled;
            }else{
                log = "禁用本地视频功能成功:"+enabled;
            }
        }else{
            if (enabled) {
                log = "启用本地视频功能失败:"+enabled;
            }else{
                log = "禁用本地视频功能失败:"+enabled;
            }
        }
        printLog(log);
    }

    /**
     * All wrapper logs pass through here with the "[Agora]" tag so they can be filtered together.
     */
    private static void printLog(String log) {
        DebugUtils.d("[Agora]", log);
    }
}
