/*
 * Wraps a conference facade behind a process-wide singleton and adds course replay lookups backed
 * by a local store and a remote source. getInstance creates the manager together with a fresh
 * static facade, bindCourse records the course id and type and starts the facade, and later calls
 * forward either to that facade object or to the facade's static methods. Most instance forwarders
 * check for a released facade and then do nothing or return false or 0. Replay and download
 * lookups run on a background task that prefers stored rows only while the device is offline.
 */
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
     * Both fields are static: instance is the singleton and controller is the facade its
     * constructor created; release clears both, and the static leaveConf reads controller as a
     * gate.
     */
    private static ReplayManager instance = null;
    private static ConferenceFacade controller;

    // 网络以及本地数据加载器
    private RemoteCourseDataSource loader = new RemoteCourseDataSource();
    /**
     * Offline store read by fetchPlayInfo and fetchDownloadFile and written by saveDownloadFile
     * and saveCourseReplyList, each time from inside a ThreadPoolTask.
     */
    private LocalCourseDataSource database = new LocalCourseDataSource();

    /**
     * Assigned only by bindCourse and null until then; read by initCourse, syncMuteList, the chat
     * notice calls, startScript and fetchPlayInfo.
     */
    private String courseId;
    /**
     * Course type from the bound DataRepoBean; reads as 0 until bindCourse runs with non-null
     * data.
     */
    private int type;

    // 为sdk创建上下文。
    public static void initAgora(Context context) {
        // Static and independent of getInstance, so it can run before any manager exists.
        ConferenceFacade.initAgora(context);
    }

    /**
     * Each construction replaces the shared static controller. getInstance constructs only when no
     * instance exists, so one facade lives per getInstance/release cycle.
     */
    private ReplayManager(Context context) {
        controller = new ConferenceFacade();
    }

    /**
     * Once an instance exists the context argument is ignored and the same manager is returned
     * until release clears it.
     */
    public static ReplayManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReplayManager(context);
        }
        return instance;
    }

    /**
     * The context goes to the facade before the reference is dropped. Afterwards, methods that
     * check controller become no-ops or return false/0, and those that dereference it unchecked
     * throw NullPointerException. The next getInstance call builds a fresh instance and facade.
     */
    public static void  release(Context context) {
        // The guard means a second release, or one before any getInstance, leaves the facade alone
        // but still clears instance.
        if (controller != null) {
            controller.releaseMessageManager(context);
            controller = null;
        }
        instance = null;
    }

    /**
     * Null data leaves the previous courseId and type in place. The facade is called without a
     * null check, so this must run between getInstance and release.
     */
    public void bindCourse(Context context, DataRepoBean data) {
        if (data != null) {
            type = data.getType();
            courseId = data.getCourseId();
            // The fields are assigned before the facade starts, so getCourseId and getType already
            // return the new course while start runs.
            controller.start(context, data);
        }
    }

    public int getType() {
        return type;
    }

    public void clearAllMsg() {
        if (controller != null) {
            controller.clearAllMsg();
        }
    }

    /**
     * Listeners are registered on the current facade object only; after release and a new
     * getInstance they have to be registered again on the new facade.
     */
    public void setChatNoticeListener(ChatListener listener) {
        if (controller != null) {
            controller.setChatNoticeListener(listener);
        }
    }

    public void addUserUriListener(UserUriListener listener) {
        if (controller != null) {
            controller.addUserUriListener(listener);
        }
    }

    public void setSendNoticeListener(NoticeListener listener) {
        if (controller != null) {
            controller.setSendNoticeListener(listener);
        }
    }

    public void addMessageListener(MessageListener listener) {
        if (controller != null) {
            controller.addMessageListener(listener);
        }
    }

    public boolean sendTextMessage(String content) {
        // Returns false without sending when no facade exists, the same value as a failed send.
        return controller != null ? controller.sendTextMessage(content) : false;
    }
    public boolean sendMessage(String content, String type) {
        return controller != null ? controller.sendMessage(content, type) : false;
    }

    public int getMuteCount() {
        // Returns 0 once the facade is released, which reads the same as a real count of 0.
        return controller != null ? controller.getMuteCount() : 0;
    }

    /**
     * Both this and syncMuteList use the courseId from the last bindCourse, which is null if none
     * was bound.
     */
    public void initCourse() {
        if (controller != null) {
            controller.initCourse(courseId);
        }
    }

    public void syncMuteList(Context context) {
        if (controller != null) {
            controller.syncMuteList(context, courseId);
        }
    }

    public void sendChatNotice(Context context, String content, NoticeListener listener) {
        // Goes through the remote loader, not the facade, so it still runs after release while
        // this instance is held; courseId is null if no course was bound.
        if (loader != null) {
            loader.sendChatNotice(context, content, courseId, listener);
        }
    }

    public void fetchChatNotice(Context context, ChatListener listener) {
        if (loader != null) {
            loader.fetchChatNotice(context, courseId, listener);
        }
    }

    public String getCourseId() {
        return courseId;
    }

    public void enqueueMessage(String content, boolean isSender, String channel) {
        if (controller != null) {
            controller.enqueueMessage(content, isSender, channel);
        }
    }

    public void setConfCallback(ConfControlListener listener) {
        if (controller != null) {
            controller.setConfCallback(listener);
        }
    }

    public void configMediaDevice() {
        if (controller != null) {
            controller.configMediaDevice();
        }
    }

    public boolean unmuteAudio() {
        return controller != null ? controller.unmuteAudio() : false;
    }

    public void muteAudio() {
        if (controller != null) {
            controller.muteAudio();
        }
    }

    public void joinConf(String channelName, int timestamp) {
        if (controller != null) {
            controller.joinConf(channelName, timestamp);
        }
    }

    public void queryConf(String roomName) {
        if (controller != null) {
            controller.queryConf(roomName);
        }
    }

    /**
     * Static delegates like this one call the facade class directly and depend on neither
     * getInstance nor release.
     */
    public static ConfUserUri getUserUri(String userId) {
        return ConferenceFacade.getUserUri(userId);
    }

    public static void setUserMute(String userId, int muteStatus) {
        ConferenceFacade.setUserMute(userId, muteStatus);
    }

    public static boolean isMemberExist(String userId) {
        return ConferenceFacade.isMemberExist(userId);
    }

    public static int getDefaultRole() {
        return ConferenceFacade.getDefaultRole();
    }

    public static int getMemberCount() {
        return ConferenceFacade.getMemberCount();
    }

    public static String getUserUriByUid(String uid) {
        return ConferenceFacade.getUserUriByUid(uid);
    }

    public static List<ParticipantModel> getParticipants() {
        return ConferenceFacade.getParticipants();
    }

    public static ParticipantModel getParticipant(String userId) {
        return ConferenceFacade.getParticipant(userId);
    }

    /**
     * controller is only a gate here: the leave itself is a static facade call, so after release
     * this does nothing.
     */
    public static void leaveConf() {
        if (controller != null) {
            ConferenceFacade.leaveConf();
        }
    }

    public void resetState() {
        if (controller != null) {
            controller.resetState();
        }
    }

    public void resetTimers() {
        if (controller != null) {
            controller.resetTimers();
        }
    }

    public void destroyConf() {
        if (controller != null) {
            controller.destroyConf();
        }
    }

    public void createDoodleAction() {
        if (controller != null) {
            controller.createDoodleAction();
        }
    }

    public void finishDoodleAction() {
        if (controller != null) {
            controller.finishDoodleAction();
        }
    }

    /**
     * Requires a live controller because there is no null check. setupRemoteVideo below goes
     * through a static facade call and works without one.
     */
    public void setupLocalVideo(SurfaceView surfaceView) {
        controller.setupLocalVideo(surfaceView);
    }

    public void setupRemoteVideo(SurfaceView surfaceView, int uid) {
        ConferenceFacade.setupRemoteVideo(surfaceView, uid);
    }

    public static boolean muteLocalVideo(boolean muted) {
        return ConferenceFacade.muteLocalVideo(muted);
    }

    public static boolean muteRemoteVideo(int uid, boolean muted) {
        return ConferenceFacade.muteRemoteVideo(uid, muted);
    }

    /**
     * Dropped without notice when no facade exists; a facade created by a later getInstance starts
     * without this callback, so set it again.
     */
    public void setResultCallback(ReplayCallbacks.ResultCallback callback) {
        if (controller != null) {
            controller.setDoodleCallback(callback);
        }
    }

    public void setCanvasSize(int width, int height) {
        if (controller != null) {
            controller.setCanvasSize(width, height);
        }
    }

    public void setActionAttributes(int actionType, int page, int pageId, float width, int brushType) {
        if (controller != null) {
            controller.setActionAttributes(actionType, page, pageId, width, brushType);
        }
    }

    public void addActionPoint(float x, float y) {
        if (controller != null) {
            controller.addActionPoint(x, y);
        }
    }

    public void sendConfImage(String filePath, String tid,String bid, int id) {
        // Calls the facade with no controller guard, unlike sendStudentImage below, so it needs a
        // live facade.
        controller.sendConfImage(filePath, tid, bid, id);
    }

    public void sendStudentImage(String tid, String bid) {
        if (controller != null) {
            controller.sendStudentImage(tid, bid);
        }
    }

    public void sendImageConfirm(String toId, String msgId, int type, String to) {
        if (controller != null) {
            controller.sendImageConfirm(toId, msgId, type, to);
        }
    }

    public void sendLessonState(String ids) {
        if (controller != null) {
            controller.sendLessonState(ids);
        }
    }

    public void sendLessonStateAndUri(String uri) {
        if (controller != null) {
            controller.sendLessonStateAndUri(uri);
        }
    }

    public static boolean sendQuizMessage(String to, Object info, String tid) {
        return ConferenceFacade.sendQuizMessage(to, info, tid);
    }

    public boolean sendAssistantVisible(int status, int model) {
        return controller != null ? controller.sendAssistantVisible(status, model) : false;
    }

    public static boolean sendMicroPhoneStatus(int status, int roleType) {
        // Goes straight to the doodle delegate's static sender, bypassing the facade, and returns
        // its result unchanged.
        return AgoraDoodleDelegate.sendMicroPhoneStatus(status, roleType);
    }

    public void sendImagesAndPage(Map<Integer, String> pathMap, int currentIndex, int totalPages, String tid) {
        if (controller != null) {
            controller.sendImagesAndPage(pathMap, currentIndex, totalPages, tid);
        }
    }

    public void selectDoodlePage(int index, boolean isLocalCall) {
        if (controller != null) {
            controller.selectDoodlePage(index, isLocalCall);
        }
    }

    public void writeDoodleCommand(int conferenceId, String docType) {
        // No controller guard, so this needs a live facade just like setupLocalVideo.
        controller.writeDoodleCommand(conferenceId, docType);
    }

    public void getActionByParseSession(int pageNo, boolean isTeacher) {
        if (controller != null) {
            controller.getActionByParseSession(pageNo, isTeacher);
        }
    }

    public void startRecordDoodleVideo(String filepath) {
        if (controller != null) {
            controller.startRecordDoodleVideo(filepath);
        }
    }

    public String stopRecordDoodleVideo(int endId) {
        // Returns the facade's string as is; with no facade there is no fallback value.
        return controller.stopRecordDoodleVideo(endId);
    }

    /**
     * Uses the courseId passed in, not the one recorded by bindCourse.
     */
    public void saveBitmapFile(Bitmap bitmap, int currentPage, String path, String courseId) {
        if (controller != null) {
            controller.saveBitmapFile(bitmap, currentPage, path, courseId);
        }
    }

    public void updateBackgroundImages(Map<Integer, String> backgroundImagesMap) {
        if (controller != null) {
            controller.updateBackgroundImages(backgroundImagesMap);
        }
    }

    public void setBackgroundImages(Map<Integer, String> backgroundImagesMap) {
        if (controller != null) {
            controller.setBackgroundImages(backgroundImagesMap);
        }
    }

    public void resetView(View gridLayout, int currentPage) {
        if (controller != null) {
            controller.resetView(gridLayout, currentPage);
        }
    }

    public void clearDoodle(Map<Integer, String> pathMap) {
        if (controller != null) {
            controller.clearDoodle(pathMap);
        }
    }

    public void addImageToSession(String filePath, String from, int currentIndex) {
        if (controller != null) {
            controller.addImageToSession(filePath, from, currentIndex);
        }
    }

    public void sendDoodleAction() {
        controller.sendDoodleAction();
    }

    public boolean getImageByParseSession(int pageNo) {
        return controller != null ? controller.getImageByParseSession(pageNo) : false;
    }

    /**
     * Reads false when no facade exists, so a released manager always reports doodling as
     * disabled.
     */
    public boolean isDoodleEnable() {
        return controller != null ? controller.isDoodleEnable() : false;
    }

    public void setDoodleEnable(boolean enable) {
        if (controller != null) {
            controller.setDoodleEnable(enable);
        }
    }

    public void destroyDoodle() {
        if (controller != null) {
            controller.destroyDoodle();
        }
    }

    public void notifyUserUpdate(ConfUserUri user, int update) {
        if (controller != null) {
            controller.notifyUserUpdate(user, update);
        }
    }

    public boolean isAllMuted() {
        return controller != null ? controller.isAllMuted() : false;
    }

    public static boolean hasStudent() {
        return ConferenceFacade.hasStudent();
    }

    public static boolean hasTeacher() {
        return ConferenceFacade.hasTeacher();
    }

    public static boolean hasAssistant() {
        return ConferenceFacade.hasAssistant();
    }

    public static boolean hasParent() {
        return ConferenceFacade.hasParent();
    }

    public static void setLoginCallback(ConfStateListener listener) {
        ConferenceFacade.setLoginCallback(listener);
    }

    /**
     * Login calls are static and need no manager instance; the courseId passed here is separate
     * from the bound one.
     */
    public static boolean login(String courseId, Context context) {
        return ConferenceFacade.login(courseId, context);
    }

    public static boolean logout() {
        return ConferenceFacade.logout();
    }

    public static boolean isLogined() {
        return ConferenceFacade.isLogined();
    }

    public static boolean isLoginIdle() {
        return ConferenceFacade.isLoginIdle();
    }

    public static void destroyLogin() {
        ConferenceFacade.destroyLogin();
    }

    public static void logoutAgora() {
        ConferenceFacade.logoutAgora();
    }

    public static void releaseLogin() {
        ConferenceFacade.releaseLogin();
    }

    public void stopRecording() {
        if (controller != null) {
            controller.stopRecording();
        }
    }

    public void stopAudioRecording() {
        if (controller != null) {
            controller.stopAudioRecording2();
        }
    }

    /**
     * The script recorder is started with the current courseId, so a course should be bound first.
     */
    public void startScript(long timestamp) {
        if (controller != null) {
            controller.startScript(courseId, timestamp);
        }
    }

    /**
     * 获取课程回放映射
     */
    public void fetchPlayInfo(Context context, CourseReplyListener listener) {
        // A null listener or context skips the lookup entirely, and the listener is never called.
        if (listener != null && context != null) {
            // The lookup runs on a long-task worker, so a cached result reaches the listener on
            // that worker thread, not on the caller's.
            new ThreadPoolTask("getPlayInfo") {

                @Override
                public void doTask(Object result) {

                    // courseId is read when the task runs, not when it is posted, so a bindCourse
                    // in between changes which course is looked up.
                    CourseReplyInfoList info = database.getUploadCourseReply(courseId);
                    List<CourseReplayInfoBean> list = database.getScriptFiles(courseId);
                    // The cache wins only when offline. A cached reply with 3 script files goes
                    // straight to the listener with the network down; with the network up, with 0
                    // script files or with no cached reply, the remote loader is asked instead.
                    if (info != null && list != null && list.size() > 0 && !DeviceUtils.isNetworkAvailable(context)) {
                        // The cached reply is delivered with its data URLs replaced by the
                        // separately stored script file list.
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
        // A null or empty fileName, or a null context or listener, skips the lookup without any
        // callback.
        if (listener != null && context != null && !TextUtils.isEmpty(fileName)) {
            new ThreadPoolTask("insertDownloadFileInfoifNotExists") {

                @Override
                public void doTask(Object result) {

                    DownloadFileInfoBean bean = database.loadDownloadFileInfo(fileName);
                    // Same offline-first rule as fetchPlayInfo: the stored row is used only
                    // without network, and fileInfo is passed only to the remote loader.
                    if (bean != null && !DeviceUtils.isNetworkAvailable(context)) {
                        listener.onDownloadInfoLoaded(bean);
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
        // The write happens later on a worker, and no callback reports when or whether the row was
        // stored.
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
                    // When the current user's role is 1 the reply is flagged with isTeacher 1; for
                    // other roles the flag keeps whatever value the reply already carries.
                    if (1 == UserInfoHelper.getUserInfo().getRole()) {
                        reply.setIsTeacher(1);
                    }

                    // The reply row is written before its entries. Each entry is then stamped with
                    // the reply's own courseId, not the bound one, so all entries are saved under
                    // the same id as the reply.
                    database.saveCourseReplyList(reply);
                    ArrayList<CourseReplayInfoBean> menus = new ArrayList<>();
                    for (CourseReplayInfoBean info : reply.getCourseDataUrl()) {
                        info.setCourseId(reply.getCourseId());
                        menus.add(info);
                    }
                    database.saveCourseReplies(reply.getCourseId(), menus);
                }
            }.postLongTask();
        }
    }

    public void loadDoodleStates(int pageNo) {
        // No controller guard, so a live facade is needed.
        controller.loadDoodleStates(pageNo);
    }

    public static int getRoleFromUid(int uid) {
        return ConferenceFacade.getRoleFromUid(uid);
    }

    public static ConfUserUri getUserUriFromUid(int uid) {
        return ConferenceFacade.getUserUriFromUid(uid);
    }

    public static String getUserIdFromRole(int role) {
        return ConferenceFacade.getUserIdFromRole(role);
    }

    public static void setParticipantListener(ParticipantListener listener) {
        // Registers on the doodle delegate's static callback rather than on the facade object, so
        // it does not depend on which facade is current.
        AgoraDoodleDelegate.setCallback(listener);
    }

    public boolean sendRequestMic(String teacherId, int userRole) {
        // An instance method over a static facade call, so it works whether or not a facade is
        // currently held.
        return ConferenceFacade.sendRequestMic(teacherId, userRole);
    }

    public boolean sendRequestMicResult(String studentId, int studentRole) {
        return ConferenceFacade.sendRequestMicResult(studentId, studentRole);
    }

    public boolean sendCloseUserMic() {
        return ConferenceFacade.sendCloseUserMic();
    }
}
