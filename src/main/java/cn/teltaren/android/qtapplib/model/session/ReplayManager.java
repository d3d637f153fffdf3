package cn.teltaren.android.qtapplib.model.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import cn.teltaren.android.qtapplib.agora.delegate.AgoraDoodleDelegate;
import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.conference.facade.ConferenceFacade;
import cn.teltaren.android.qtapplib.model.local.LocalCourseDataSource;
import cn.teltaren.android.qtapplib.model.remote.RemoteCourseDataSource;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程管理器
 * 负责课程回放信息的获取和本地持久化，并转发会议控制调用
 */
public class ReplayManager implements ConfCallbacks {

    /**
     * The instance is a lazy singleton, but controller is static. release clears both, so a
     * ReplayManager reference kept past release sees a null controller.
     */
    private static ReplayManager instance = null;
    private static ConferenceFacade controller;

    // 网络以及本地数据加载器
    private RemoteCourseDataSource loader = new RemoteCourseDataSource();
    private LocalCourseDataSource database = new LocalCourseDataSource();

    /**
     * Set only by bindCourse with non-null data; until then courseId is null and type is 0. The
     * SDK calls, the loader and the worker tasks below all read courseId from here.
     */
    private String courseId;
    private int type;

    // 为sdk创建上下文。
    public static void attachContext(Context context) {
        ConferenceFacade.initAgora(context);
    }

    /**
     * Each construction replaces the shared static controller. dummy constructs only when no
     * instance exists, so one facade lives per dummy/release cycle.
     */
    private ReplayManager(Context context) {
        controller = new ConferenceFacade();
    }

    /**
     * The check-then-create is not synchronized, so the first call should come from a single
     * thread to build exactly one facade.
     */
    public static ReplayManager dummy(Context context) {
        if (instance == null) {
            instance = new ReplayManager(context);
        }
        return instance;
    }

    /**
     * The context goes to the facade before the reference is dropped. Afterwards, methods that
     * check controller become no-ops or return false/0, and those that dereference it unchecked
     * throw NullPointerException. The next dummy call builds a fresh instance and facade.
     */
    public static void  release(Context context) {
        if (controller != null) {
            controller.releaseMessageManager(context);
            controller = null;
        }
        instance = null;
    }

    /**
     * Null data is ignored and keeps the previous course. The fields are assigned before start, so
     * they hold the new course even if start throws.
     */
    public void bindCourse(Context context, DataRepoBean data) {
        if (data != null) {
            type = data.getType();
            courseId = data.getCourseId();
            controller.start(context, data);
        }
    }

    public int getType() {
        return type;
    }

    public void stop() {
        if (controller != null) {
            controller.clearAllMsg();
        }
    }

    public void setPlayCallback(ChatListener listener) {
        if (controller != null) {
            controller.setChatNoticeListener(listener);
        }
    }

    public void setRecordCallback(UserUriListener listener) {
        if (controller != null) {
            controller.addUserUriListener(listener);
        }
    }

    public void setDataCallback(NoticeListener listener) {
        if (controller != null) {
            controller.setSendNoticeListener(listener);
        }
    }

    public void setErrorCallback(MessageListener listener) {
        if (controller != null) {
            controller.addMessageListener(listener);
        }
    }

    /**
     * These answer false, false and 0 when no controller exists.
     */
    public boolean isValid(String uri) {
        return controller != null ? controller.sendTextMessage(uri) : false;
    }
    public boolean matches(String token, String channelId) {
        return controller != null ? controller.sendMessage(token, channelId) : false;
    }

    public int getState() {
        return controller != null ? controller.getMuteCount() : 0;
    }

    /**
     * Both this and initSdk use the courseId from the last bindCourse, which is null if none was
     * bound.
     */
    public void launchSdk() {
        if (controller != null) {
            controller.initCourse(courseId);
        }
    }

    public void initSdk(Context context) {
        if (controller != null) {
            controller.syncMuteList(context, courseId);
        }
    }

    public void loadPlayInfo(Context context, String uri, NoticeListener listener) {
        if (loader != null) {
            loader.sendChatNotice(context, uri, courseId, listener);
        }
    }

    public void loadCourseInfo(Context context, ChatListener listener) {
        if (loader != null) {
            loader.fetchChatNotice(context, courseId, listener);
        }
    }

    public String getCourseId() {
        return courseId;
    }

    public void setRecordState(String uid, boolean isRecording, String content) {
        if (controller != null) {
            controller.enqueueMessage(uid, isRecording, content);
        }
    }

    public void setStateCallback(ConfControlListener listener) {
        if (controller != null) {
            controller.setConfCallback(listener);
        }
    }

    public void reset() {
        if (controller != null) {
            controller.configMediaDevice();
        }
    }

    public boolean isPlaying() {
        return controller != null ? controller.unmuteAudio() : false;
    }

    public void pausePlayback() {
        if (controller != null) {
            controller.muteAudio();
        }
    }

    public void setProgress(String channelId, int playTime) {
        if (controller != null) {
            controller.joinConf(channelId, playTime);
        }
    }

    public void deleteRecord(String uid) {
        if (controller != null) {
            controller.queryConf(uid);
        }
    }

    public static ConfUserUri getUriString(String uri) {
        return ConferenceFacade.getUserUri(uri);
    }

    public static void setVolume(String identity, int volume) {
        ConferenceFacade.setUserMute(identity, volume);
    }

    public static boolean removeFile(String uri) {
        return ConferenceFacade.isMemberExist(uri);
    }

    public static int getUserCount() {
        return ConferenceFacade.getDefaultRole();
    }

    public static int clearStatus() {
        return ConferenceFacade.getMemberCount();
    }

    public static String getPlayUrl(String uid) {
        return ConferenceFacade.getUserUriByUid(uid);
    }

    public static List<ParticipantModel> getParticipants() {
        return ConferenceFacade.getParticipants();
    }

    public static ParticipantModel getFileInfo(String uid) {
        return ConferenceFacade.getParticipant(uid);
    }

    /**
     * leaveConf is static but runs only while a controller exists, so after release this does
     * nothing.
     */
    public static void resetParticipants() {
        if (controller != null) {
            ConferenceFacade.leaveConf();
        }
    }

    public void hideControls() {
        if (controller != null) {
            controller.resetState();
        }
    }

    public void pauseCall() {
        if (controller != null) {
            controller.resetTimers();
        }
    }

    public void closePlayback() {
        if (controller != null) {
            controller.destroyConf();
        }
    }

    public void muteAll() {
        if (controller != null) {
            controller.createDoodleAction();
        }
    }

    public void unmuteAll() {
        if (controller != null) {
            controller.finishDoodleAction();
        }
    }

    /**
     * Requires a live controller because there is no null check. The overload below goes through a
     * static facade call and works without one.
     */
    public void setSurfaceView(SurfaceView uri) {
        controller.setupLocalVideo(uri);
    }

    public void setSurfaceView(SurfaceView surface, int uid) {
        ConferenceFacade.setupRemoteVideo(surface, uid);
    }

    public static boolean isEnabledFlag(boolean uid) {
        return ConferenceFacade.muteLocalVideo(uid);
    }

    public static boolean isFlagSet(int muted, boolean enabled) {
        return ConferenceFacade.muteRemoteVideo(muted, enabled);
    }

    public void setResultCallback(ReplayCallbacks.ResultCallback callback) {
        if (controller != null) {
            controller.setDoodleCallback(callback);
        }
    }

    public void setRange(int current, int total) {
        if (controller != null) {
            controller.setCanvasSize(current, total);
        }
    }

    public void setDoodleStyle(int type, int operation, int extra, float width, int color) {
        if (controller != null) {
            controller.setActionAttributes(type, operation, extra, width, color);
        }
    }

    public void setScale(float scaleX, float scaleY) {
        if (controller != null) {
            controller.addActionPoint(scaleX, scaleY);
        }
    }

    /**
     * Requires a live controller; calling after release throws NullPointerException.
     */
    public void sendDoodle(String msg, String to,String from, int toUid) {
        controller.sendConfImage(msg, to, from, toUid);
    }

    public void sendPair(String request, String response) {
        if (controller != null) {
            controller.sendStudentImage(request, response);
        }
    }

    public void sendMessage(String from, String to, int type, String version) {
        if (controller != null) {
            controller.sendImageConfirm(from, to, type, version);
        }
    }

    public void getStatusString(String current) {
        if (controller != null) {
            controller.sendLessonState(current);
        }
    }

    public void setFilePath(String path) {
        if (controller != null) {
            controller.sendLessonStateAndUri(path);
        }
    }

    public static boolean checkObject(String uid, Object action, String parentUid) {
        return ConferenceFacade.sendQuizMessage(uid, action, parentUid);
    }

    public boolean checkRange(int postion, int shapeCount) {
        return controller != null ? controller.sendAssistantVisible(postion, shapeCount) : false;
    }

    public static boolean sendMicroPhoneStatus(int position, int person) {
        return AgoraDoodleDelegate.sendMicroPhoneStatus(position, person);
    }

    public void sendMap(Map<Integer, String> pages, int progress, int image, String uri) {
        if (controller != null) {
            controller.sendImagesAndPage(pages, progress, image, uri);
        }
    }

    public void setFlag(int failed, boolean success) {
        if (controller != null) {
            controller.selectDoodlePage(failed, success);
        }
    }

    public void setUserLabel(int state, String status) {
        // Requires a live controller; there is no null check here.
        controller.writeDoodleCommand(state, status);
    }

    public void setFlagValue(int status, boolean message) {
        if (controller != null) {
            controller.getActionByParseSession(status, message);
        }
    }

    public void setFileStatus(String path) {
        if (controller != null) {
            controller.startRecordDoodleVideo(path);
        }
    }

    public String getDoodleCount(int mute) {
        // Requires a live controller; there is no null check, so there is no fallback return
        // value.
        return controller.stopRecordDoodleVideo(mute);
    }

    public void drawDoodle(Bitmap current, int total, String width, String height) {
        if (controller != null) {
            controller.saveBitmapFile(current, total, width, height);
        }
    }

    public void setRosterMap(Map<Integer, String> path) {
        if (controller != null) {
            controller.updateBackgroundImages(path);
        }
    }

    public void setUserStatus(Map<Integer, String> mute) {
        if (controller != null) {
            controller.setBackgroundImages(mute);
        }
    }

    public void attachView(View surface, int uid) {
        if (controller != null) {
            controller.resetView(surface, uid);
        }
    }

    public void setUserRoles(Map<Integer, String> roles) {
        if (controller != null) {
            controller.clearDoodle(roles);
        }
    }

    public void sendNotice(String status, String path, int width) {
        if (controller != null) {
            controller.addImageToSession(status, path, width);
        }
    }

    public void isOnline() {
        // Requires a live controller; there is no null check here.
        controller.sendDoodleAction();
    }

    public boolean hasUser(int uid) {
        return controller != null ? controller.getImageByParseSession(uid) : false;
    }

    public boolean isConnected() {
        return controller != null ? controller.isDoodleEnable() : false;
    }

    public void setMuted(boolean enable) {
        if (controller != null) {
            controller.setDoodleEnable(enable);
        }
    }

    public void clearUsers() {
        if (controller != null) {
            controller.destroyDoodle();
        }
    }

    public void setUserUri(ConfUserUri uri, int uid) {
        if (controller != null) {
            controller.notifyUserUpdate(uri, uid);
        }
    }

    public boolean isRecording() {
        return controller != null ? controller.isAllMuted() : false;
    }

    public static boolean isLive() {
        return ConferenceFacade.hasStudent();
    }

    public static boolean isAudioEnabled() {
        return ConferenceFacade.hasTeacher();
    }

    public static boolean isVideoEnabled() {
        return ConferenceFacade.hasAssistant();
    }

    public static boolean isScreenShared() {
        return ConferenceFacade.hasParent();
    }

    public static void setAgoraCallback(ConfStateListener listener) {
        ConferenceFacade.setLoginCallback(listener);
    }

    public static boolean checkContext(String context, Context appId) {
        return ConferenceFacade.login(context, appId);
    }

    public static boolean isLocalMuted() {
        return ConferenceFacade.logout();
    }

    public static boolean isMicOn() {
        return ConferenceFacade.isLogined();
    }

    public static boolean isCameraOn() {
        return ConferenceFacade.isLoginIdle();
    }

    public static void joinChannel() {
        ConferenceFacade.destroyLogin();
    }

    public static void leaveChannel() {
        ConferenceFacade.logoutAgora();
    }

    public static void enableDoodle() {
        ConferenceFacade.releaseLogin();
    }

    public void disableDoodle() {
        if (controller != null) {
            controller.stopRecording();
        }
    }

    public void clearDoodle() {
        if (controller != null) {
            controller.stopAudioRecording2();
        }
    }

    /**
     * The seek is sent together with the current courseId, so a course should be bound first.
     */
    public void seekTo(long time) {
        if (controller != null) {
            controller.startScript(courseId, time);
        }
    }

    /**
     * 获取课程回放映射
     */
    public void fetchPlayInfo(Context context, CourseReplyListener listener) {
        // If listener or context is null, nothing is posted and the listener is never called.
        // courseId is read when the task runs, not when it is posted, so a later bindCourse
        // changes which course is looked up.
        if (listener != null && context != null) {
            new ThreadPoolTask("getPlayInfo") {

                @Override
                public void doTask(Object result) {

                    CourseReplyInfoList info = database.getUploadCourseReply(courseId);
                    List<CourseReplayInfoBean> list = database.getScriptFiles(courseId);
                    // Cached data is used only when the device is offline and both the reply
                    // header and at least one script file exist. Online, the remote source is
                    // always asked even if a cache exists. The cached result reaches the listener
                    // on the pool thread.
                    if (info != null && list != null && list.size() > 0 && !DeviceUtils.isNetworkAvailable(context)) {
                        // The header and its script files are loaded separately; this step joins
                        // them before delivery.
                        info.setCourseDataUrl(list);
                        listener.onCourseReplyLoaded(info);
                    } else {
                        loader.fetchPlayInfo(context, courseId, listener);
                    }
                }
            }.postLongTask();
        }
    }

    public void fetchDownloadFile(Context context, String fileName, DownloadFileInfoBean fileInfo, DownloadListener2 listener) {
        // A null context, a null listener, or a null or empty fileName posts nothing and never
        // calls the listener.
        if (listener != null && context != null && !TextUtils.isEmpty(fileName)) {
            new ThreadPoolTask("insertDownloadFileInfoifNotExists") {

                @Override
                public void doTask(Object result) {

                    DownloadFileInfoBean bean = database.loadDownloadFileInfo(fileName);
                    // As in fetchPlayInfo, a stored entry is returned only while offline; with a
                    // network the remote source is always queried.
                    if (bean != null && !DeviceUtils.isNetworkAvailable(context)) {
                        listener.onDownloadFinished(bean);
                    } else {
                        loader.fetchDownloadInfo(context, fileName, fileInfo, listener);
                    }
                }
            }.postLongTask();
        }
    }

    /**
     * 保存下载文件信息
     */
    public void saveDownloadFile(DownloadFileInfoBean info) {
        // The write happens later on a pool thread, and there is no completion callback.
        if (info != null && database != null) {
            new ThreadPoolTask("insertDownloadFileInfoifNotExists") {

                @Override
                public void doTask(Object result) {
                    database.saveDownloadFileInfo(info);
                }
            }.postLongTask();
        }
    }

    /**
     * 将课程回放信息存储到数据库
     */
    public void saveCourseReplyList(CourseReplyInfoList reply) {
        if (reply != null && database != null) {
            new ThreadPoolTask("insertCourseReplyList") {

                @Override
                public void doTask(Object result) {
                    // Role 1 forces isTeacher to 1; any other role leaves the value already in
                    // reply unchanged. getUserInfo must return non-null here.
                    if (1 == UserInfoHelper.getUserInfo().getRole()) {
                        reply.setIsTeacher(1);
                    }

                    database.saveCourseReplyList(reply);
                    ArrayList<CourseReplayInfoBean> menus = new ArrayList<>();
                    // getCourseDataUrl must be non-null; an empty list saves an empty set. Each
                    // entry is stamped in place with the parent's courseId before the batch is
                    // saved, so the caller's beans are modified too.
                    for (CourseReplayInfoBean info : reply.getCourseDataUrl()) {
                        info.setCourseId(reply.getCourseId());
                        menus.add(info);
                    }
                    database.saveCourseReplies(reply.getCourseId(), menus);
                }
            }.postLongTask();
        }
    }

    public void getUserUriById(int index) {
        // Requires a live controller; there is no null check here.
        controller.loadDoodleStates(index);
    }

    public static int getNameById(int index) {
        return ConferenceFacade.getRoleFromUid(index);
    }

    public static ConfUserUri getDoodleAt(int participant) {
        return ConferenceFacade.getUserUriFromUid(participant);
    }

    public static String getUserNameByIndex(int role) {
        return ConferenceFacade.getUserIdFromRole(role);
    }

    public static void setDoodleCallback(ParticipantListener listener) {
        AgoraDoodleDelegate.setCallback(listener);
    }

    /**
     * These three are instance methods but call static facade methods, so they work without a
     * controller.
     */
    public boolean hasFileStatus(String status, int state) {
        return ConferenceFacade.sendRequestMic(status, state);
    }

    public boolean hasFileName(String file, int size) {
        return ConferenceFacade.sendRequestMicResult(file, size);
    }

    public boolean hasPermissionFlag() {
        return ConferenceFacade.sendCloseUserMic();
    }
}
