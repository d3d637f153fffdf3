/*
 * Coordinates a signaling login that first needs keys fetched from the course API, and passes
 * login and logout events to one listener. login() requests the keys for a course, stores them in
 * static fields of SignalingController, MediaController and RecordController, then either reports
 * success at once or starts SignalingController.login(). init() must run first, since it registers
 * the singleton whose agoraLoginOk/agoraLoginFail/logoutOk/logouted methods turn events into
 * handler messages. The handler passes each message to the weakly held listener. A static
 * isInterrupt flag lets only the first of key success, key error or the 10 s rejoin timeout act on
 * a login attempt.
 */
package cn.teltaren.android.qtapplib.agora.delegate;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.agora.controller.RecordController;
import cn.teltaren.android.qtapplib.agora.controller.SignalingController;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.response.schedule.DynamicKeyResp;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.thinkjoy.common.protocol.ResponseT;

import java.lang.ref.WeakReference;

import retrofit.Retrofit;

public class AgoraLoginDelegate {
    /**
     * Message codes for the handler; each of the four values is distinct so the switch can tell
     * events apart.
     */
    private final int LOGIN_OK = 0;
    private final int LOGIN_FAIL = 1;
    private final int LOGOUT_OK = 2;
    private final int LOGOUTED = 3;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * first calls getInstance, and every listener call in handleMessage runs on that thread.
     */
    private Handler handler;
    
    /**
     * Lazily created singleton; destoryAgoraLoginDelegate sets it to null, so the next getInstance
     * builds a new instance with a new handler.
     */
    private static AgoraLoginDelegate agoraLoginDelegate = null;

    /**
     * Held weakly, so this class does not keep the listener alive; once it is collected,
     * getCallback returns null and events are dropped.
     */
    private static WeakReference<ConfCallbacks.ConfStateListener> sCallback;
    /**
     * Set while a key request is pending and cleared in both key callbacks; while it is set, a
     * second login() call only logs and returns false.
     */
    private static       boolean  isLogining           = false;
    /**
     * Reset at the start of each login; whichever of key success, key error or timeout sets it
     * first does its work, and the others then do nothing.
     */
    private static       boolean  isInterrupt          = false;
    /**
     * Start times used only to log the elapsed milliseconds in the login and logout event methods.
     */
    private static       long     loginTimestamp       = 0;
    private static       long     logoutTimestamp      = 0;
    
    public static AgoraLoginDelegate getInstance(){
        if (null == agoraLoginDelegate){
            agoraLoginDelegate = new AgoraLoginDelegate();
        }
        return agoraLoginDelegate;
    }

    private AgoraLoginDelegate(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The listener is looked up when the message is handled, not when it is posted, so
                // a listener swapped in between receives the event.
                ConfCallbacks.ConfStateListener callback = getActiveCallback();
                switch (msg.what){
                    case LOGIN_OK:
                        if (null != callback){
                            callback.onLoginSucceeded();
                        }
                        break;

                    case LOGIN_FAIL:
                        if(callback != null){
                            callback.onLoginFailed();
                        }
                        break;
                    case LOGOUT_OK:
                        if(callback != null){
                            callback.onLoggedOut();
                        }
                        break;
                    
                    // Leaves the replay conference first, then acts only if a current activity
                    // exists and its trimmed name differs from "AppLoginMainActivity". A
                    // foreground app shows the token-invalid dialog; a backgrounded one only sets
                    // the flag on the activity. onKickedOut fires only inside that branch.
                    case LOGOUTED:
                        ReplayManager.leaveConf();
                        BaseActivity activity = BaseActivity.getCurrentActivity();
                        if(null != activity && !activity.getActivityName().trim().equals("AppLoginMainActivity")){
                            if(!(BaseActivity.isAppOnBackGround())){
                                activity.showTokenInvalidDialog();
                            }else{
                                activity.setIsTokenInvalid(true);
                            }
                            if(callback != null){
                                callback.onKickedOut();
                            }
                        }
                        break;
                    
                }
            }
        };
    }
    
    /**
     * Empty body; calling it has no effect.
     */
    public static void setAgoraUserInfo() {

        
    }


    /**
     * Sets up the signaling API and RTC engine with the given context and registers the singleton
     * with SignalingController; it must precede login.
     */
    public static void init(Context bContext){
        SignalingController.setAgoraAPI(bContext);
        MediaController.setRtcEngine(bContext);
        SignalingController.setAgoraLoginDelegate(getInstance());
    }
    
    /**
     * Returns true when a key request was started and false when one is still pending. The login
     * outcome arrives later through the listener or AgoraConfDelegate.
     */
    public static boolean login(String courseid, final Context context){

        if (isLogining){
            printLog("信令登录进行中，请稍后再试");
        }else{
            isLogining = true;
            isInterrupt = false;
            loginTimestamp = System.currentTimeMillis();
            CourseApiImpl.getInstance().getDynamickey(courseid,new BaseCallBack<ResponseT<DynamicKeyResp>>(context) {
                @Override
                public void onSucceed(ResponseT<DynamicKeyResp> responseData, Retrofit response) {
                    isLogining = false;
                    // A null response or null biz data is only reported: isInterrupt stays false
                    // and the listener is not told, so during a rejoin the 10 s timeout can still
                    // fire.
                    if (responseData == null || responseData.getBizData() == null){
                        ReportHelper.logDebug(ReportEventIds.EVENT_9910004,CourseApiImpl.GET_DYNAMICKEY_FAILED + " reason:null == responseData");
                        ReportHelper.ignoreThrowableAlt(new Throwable(CourseApiImpl.GET_DYNAMICKEY_FAILED + " reason:null == responseData"),ReportHelper.getReportIdE());
                    }else{
                        ReportHelper.logDebug(ReportEventIds.EVENT_9900009,CourseApiImpl.GET_DYNAMICKEY_SUCCESSED);
                        // Skipped if an error callback or the timeout already resolved this
                        // attempt.
                        if (!isInterrupt) {
                            isInterrupt = true;
                            // The three keys from one response go into static fields of three
                            // controllers, replacing any earlier values.
                            SignalingController.signalingKey = responseData.getBizData().getSignalingKey();
                            DebugUtils.printLogI("dyn_key","signalingKey:  "+SignalingController.signalingKey);
                            MediaController.channelKey = responseData.getBizData().getChannelKey();
                            DebugUtils.printLogI("dyn_key","channelKey:  "+MediaController.channelKey);
                            RecordController.recordingKey = responseData.getBizData().getRecordingKey();


                            // Example: courseid "42" gives "<external
                            // storage>/TeltarenPad/script/42/". The directory is created only for a
                            // non-null courseid.
                            String recordPath = Environment.getExternalStorageDirectory().getPath() + "/TeltarenPad/script/" + courseid+"/" ;
                            if(courseid!=null){
                                FileUtil.checkAndMakeDir(recordPath);
                            }
                            RecordController.recordsavepath = recordPath;
                            DebugUtils.printLogI("dyn_key","recordingKey:  "+RecordController.recordingKey);
                            // If signaling is already online, success is reported directly and no
                            // second signaling login is started. isLoginIdle negates the same
                            // isOnline check.
                            if (isLogined()){
                                ConfCallbacks.ConfStateListener callback = getActiveCallback();
                                if (null != callback){
                                    callback.onLoginSucceeded();
                                }
                            }else{
                                if (isLoginIdle()){
                                    SignalingController.login();
                                }
                            }
                        }
                    }

                }

                @Override
                public void onCodeError(String errorCode, String msg) {
                    super.onCodeError(errorCode, msg);
                    ReportHelper.logDebug(ReportEventIds.EVENT_9910004,CourseApiImpl.GET_DYNAMICKEY_FAILED);
                    ReportHelper.ignoreThrowableAlt(new Throwable(CourseApiImpl.GET_DYNAMICKEY_FAILED + " errorCode:"+errorCode +" msg:"+msg),ReportHelper.getReportIdE());
                    isLogining = false;
                    if (!isInterrupt) {
                        isInterrupt = true;
                        ConfCallbacks.ConfStateListener callback = getCallback();
                        if (null != callback){
                            if(TeachingConstant.isHasJoinOk()){
                                AgoraConfDelegate.confReconnectFailed();
                            }else{
                                callback.onLoginFailed();
                            }
                        }
                    }
                }
            });

            // while reconnecting, give up if the dynamic key has not arrived within 10 seconds
            if(TeachingConstant.isHasJoinOk()){
                // The handler posts to the main looper. The delay is 10*1000 ms = 10 s.
                Handler timeoutHandler = new Handler(context.getMainLooper());
                // Posted only when isHasJoinOk is true. It runs on the main looper 10 s later and
                // reports a failed reconnect unless a key callback has already set isInterrupt.
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInterrupt) {
                            isInterrupt = true;
                            AgoraConfDelegate.confReconnectFailed();
                        }
                    }
                }, 10*1000);
            }

            return true;
        }
        return false;
    }
    
    /**
     * Records the logout time even when it returns false. It returns true whenever signaling is
     * online, including when getAgoraAPI() is null and no logout call is made; confirmation
     * arrives later through logoutOk.
     */
    public static boolean logout(){
        logoutTimestamp = System.currentTimeMillis();
        if (isLogined()){
            if (null != SignalingController.getAgoraAPI()){
                SignalingController.getAgoraAPI().logout();
                
            }
            printLog("执行登出动作成功");
            return true;
        }else{
            printLog("执行登出动作失败");
        }
        return false;
    }


    /**
     * Logs milliseconds since login() started, then posts LOGIN_OK so the listener runs on the
     * handler's thread.
     */
    public void agoraLoginOk(){
        DebugUtils.d("agora","mLoginOkReceiver:times:" + (System.currentTimeMillis()-loginTimestamp));
        handler.sendEmptyMessage(LOGIN_OK);
    }

    /**
     * During a rejoin, the failure goes straight to AgoraConfDelegate.confReconnectFailed without
     * the handler; otherwise LOGIN_FAIL is posted.
     */
    public void agoraLoginFail(){
        DebugUtils.d("agora","mLoginDidFailedReceiver:times:" + (System.currentTimeMillis()-loginTimestamp));
        if(TeachingConstant.isHasJoinOk()){
            AgoraConfDelegate.confReconnectFailed();
        }else{
            handler.sendEmptyMessage(LOGIN_FAIL);
        }
    }

    /**
     * Logs milliseconds since logout() was called and posts LOGOUT_OK.
     */
    public void logoutOk(){
        DebugUtils.d("agora","mDidLogoutReceiver:times:" + (System.currentTimeMillis()-logoutTimestamp));
        handler.sendEmptyMessage(LOGOUT_OK);
    }

    /**
     * Posts LOGOUTED, which leaves the replay conference and may show the token-invalid dialog.
     */
    public void logouted(){
        handler.sendEmptyMessage(LOGOUTED);
    }

    public static boolean isLogined(){
        return SignalingController.isOnline();
    }
    
    /**
     * Always the inverse of isLogined, since both read SignalingController.isOnline().
     */
    public static boolean isLoginIdle(){
        return SignalingController.isOnline() ? false : true;
    }
    
    /**
     * A null argument clears the listener; otherwise it is wrapped in a new WeakReference.
     */
    public static void setCallback(ConfCallbacks.ConfStateListener callback){
        sCallback = null == callback ? null : new WeakReference<ConfCallbacks.ConfStateListener>(callback);
    }

    public static ConfCallbacks.ConfStateListener getCallback(){
        return null == sCallback ? null : sCallback.get();
    }

    /**
     * Currently returns the same listener as getCallback.
     */
    public static ConfCallbacks.ConfStateListener getActiveCallback(){
        return getCallback();
    }

    private static void printLog(String log){
        DebugUtils.d("[Agora]", log);
    }
    
    /**
     * Clears the singleton, listener and login timestamp, then tears down signaling and media.
     * isLogining, isInterrupt and logoutTimestamp keep their values.
     */
    public static void destoryAgoraLoginDelegate(){
        agoraLoginDelegate = null;
        sCallback = null;
        loginTimestamp = 0;

        SignalingController.destoryAgoraAPI();
        MediaController.destoryMediaController();
        
    }
}
