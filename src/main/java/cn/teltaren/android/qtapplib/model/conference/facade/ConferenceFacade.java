/*
 * Puts conference, whiteboard, login, chat mute and script recording behind one object that the
 * class screens call. Most methods check TeachingConstant.PLAN_ID. Under 1 they forward to the
 * static Agora delegate classes. Under 0 or any other value they do nothing and return false,
 * null, 0 or -1. Some methods call the delegates whatever the plan. start must succeed before any
 * method that uses messageManager or muteManager, because start is what creates them.
 * scriptRecorder exists only between startScript and stopRecording, and pageStates holds the
 * per-page selection built from the recorded doodle files.
 */
package cn.teltaren.android.qtapplib.model.conference.facade;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.agora.controller.RecordController;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraConfDelegate;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraDoodleDelegate;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraLoginDelegate;
import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.bean.schedule.MuteListBean;
import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.scriptplayer.recorder.ScriptRecorder;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ConfCallbacks so that start can pass this instance to the Agora delegates as their
 * data source and to the message manager as its conference implementation.
 */
public class ConferenceFacade implements ConfCallbacks {
    /**
     * Created by the first successful start and kept after that; releaseMessageManager does not
     * null it.
     */
    private ConfMessageManager messageManager;
    /**
     * start replaces this with a new ChatMuteManager each time it succeeds, so listeners and mute
     * entries added to the previous instance are not carried over.
     */
    private ChatMuteManager muteManager;
    /**
     * Null means no recording is running; startScript and stopRecording use that to decide whether
     * to create or stop one.
     */
    private ScriptRecorder scriptRecorder;
    /**
     * Set by start; stopRecording and loadDoodleStates dereference it, so calling them before a
     * successful start throws NullPointerException.
     */
    private DataRepoBean dataRepo;
    /**
     * Maps a page number to 1 for selected or 0 for unselected. It stays empty until
     * loadDoodleStates finds doodle files, and the page checks below treat an empty map as "no
     * state known".
     */
    private SparseIntArray pageStates = new SparseIntArray();

    /**
     * Static and independent of start, so login setup can run before any facade instance exists.
     */
    public static void initAgora(Context context) {
        AgoraLoginDelegate.init(context);
    }

    public DataRepoBean getDataRepo() {
        return dataRepo;
    }

    public void start(Context context, DataRepoBean dataRepo) {
        // Returns without touching any field. If this is the first call, messageManager and
        // muteManager stay null and every method that delegates to them throws
        // NullPointerException.
        if (context == null || dataRepo == null) {
            return;
        }
        this.dataRepo = dataRepo;
        // plan 1 runs on the Agora delegates
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraConfDelegate.init(context);
            AgoraConfDelegate.setThirdPartDataSource(this);
            AgoraDoodleDelegate.init();
            AgoraDoodleDelegate.setThirdPartDataSource(this);
        }
        // A later start with a different dataRepo keeps the manager built from the first one,
        // while the dataRepo field takes the new value.
        if (messageManager == null) {
            messageManager = new ConfMessageManager(context, dataRepo);
        }
        muteManager = new ChatMuteManager();
        // Called on every successful start, after the null check above guarantees the manager
        // exists.
        messageManager.setConfImpl(this);
    }

    /**
     * Like every method below that forwards to muteManager or messageManager, this throws
     * NullPointerException until start has run with non-null arguments.
     */
    public void addUserUriListener(UserUriListener l) {
        muteManager.addListener(l);
    }

    public void setSendNoticeListener(NoticeListener l) {
        muteManager.setSendNoticeListener(l);
    }

    public void addMessageListener(MessageListener l) {
        messageManager.addListener(l);
    }

    public void setChatNoticeListener(ChatListener l) {
        muteManager.setChatNoticeListener(l);
    }

    public void initCourse(final String courseId) {
        muteManager.initCourse(courseId);
    }

    public void syncMuteList(Context context, String courseId) {
        muteManager.syncMuteList(context, courseId);
    }

    public int getMuteCount() {
        return muteManager.getMuteCount();
    }

    public void clearAllMsg() {
        muteManager.clearAllMsg();
    }

    public boolean sendTextMessage(String content) {
        return messageManager.sendTextMessage(content);
    }

    public boolean sendMessage(String content, String type) {
        return messageManager.sendMessage(content, type);
    }

    /**
     * The field keeps its reference after release. A later start therefore reuses this same
     * instance and only calls setConfImpl on it again.
     */
    public void releaseMessageManager(Context context) {
        messageManager.release(context);
    }

    public void notifyUserUpdate(ConfUserUri user, int update) {
        muteManager.notifyUserUpdate(user, update);
    }

    public final void clearMuteList() {
        muteManager.clearMuteList();
    }

    public final void setMuted(boolean muted) {
        muteManager.setMuted(muted);
    }

    public boolean isMuted() {
        return muteManager.isMuted();
    }

    public final boolean isMuteMember(String courseId, String userId) {
        return muteManager.isMuteMember(courseId, userId);
    }

    public final void saveMuteMember(String userId, int role, String courseId) {
        muteManager.saveMuteMember(userId, role, courseId);
    }

    public void reloadMuteList(final String courseId) {
        muteManager.reloadMuteList(courseId);
    }

    public void applyMuteStatus(int status) {
        muteManager.applyMuteStatus(status);
    }

    public final void removeMuteMember(final String userId, final String courseId) {
        muteManager.removeMuteMember(userId, courseId);
    }

    public void addMuteBean(MuteListBean bean) {
        muteManager.addMuteBean(bean);
    }

    /**
     * Any JSONException from the mute manager's serialisation propagates to the caller unchanged.
     */
    public JSONArray getMuteListJson() throws JSONException {
        return muteManager.toJson();
    }

    public void enqueueMessage(String content, boolean isSender, String channel) {
        messageManager.enqueueMessage(content, isSender, channel);
    }

    public boolean isAllMuted() {
        return muteManager.isAllMuted();
    }

    /**
     * These uid and role lookups call the Agora delegate directly whatever PLAN_ID is.
     */
    public static int getRoleFromUid(int uid) {
        return AgoraConfDelegate.getRoleFromAgoraUid(uid);
    }

    public static ConfUserUri getUserUriFromUid(int uid) {
        return AgoraConfDelegate.getConfUserUriFromAgoraUid(uid);
    }

    public static String getUserIdFromRole(int role) {
        return AgoraConfDelegate.getUserIdFromRole(role);
    }

    public void setConfCallback(ConfControlListener l) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraConfDelegate.setCallback(l);
        }
    }

    public void configMediaDevice() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraConfDelegate.configMediaDevice();
        }
    }

    /**
     * Returns the delegate's result under plan 1 and false otherwise, so false alone does not show
     * whether unmuting failed or was never attempted.
     */
    public boolean unmuteAudio() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraConfDelegate.muteLocalAudioStream(false);
        }
        return false;
    }

    /**
     * Unlike unmuteAudio, the delegate's boolean result is discarded here.
     */
    public void muteAudio() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraConfDelegate.muteLocalAudioStream(true);
        }
    }

    /**
     * timestamp is not passed on; only channelName reaches the delegate.
     */
    public void joinConf(String channelName, int timestamp) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraConfDelegate.joinConf(channelName);
        }
    }

    public void queryConf(String roomName) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraConfDelegate.queryConf(roomName);
        }
    }

    /**
     * Returns null for plan 0 and for any unknown plan, so callers must handle a missing user URI
     * even when the user exists.
     */
    public static ConfUserUri getUserUri(String userId) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraConfDelegate.getUserUriBean(userId);
        }
        return null;
    }

    /**
     * Runs for every PLAN_ID value, unlike the gated methods around it.
     */
    public static void setUserMute(String userId, int isOpen) {
        AgoraConfDelegate.setUserMuteStatus(userId, isOpen);
    }

    /**
     * Both known plans call the same delegate method; only an unrecognised PLAN_ID yields false.
     */
    public static boolean isMemberExist(String userId) {
        if (TeachingConstant.PLAN_ID == 0) {
            return AgoraConfDelegate.isMemberExist(userId);
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraConfDelegate.isMemberExist(userId);
        }
        return false;
    }

    /**
     * Every branch returns -1, so the result does not depend on the plan.
     */
    public static int getDefaultRole() {
        if (TeachingConstant.PLAN_ID == 0) {
            return -1;
        } else if (TeachingConstant.PLAN_ID == 1) {
            return -1;
        }
        return -1;
    }

    /**
     * Outside plan 1 the count is 0 even if members have joined through other means.
     */
    public static int getMemberCount() {
        if (TeachingConstant.PLAN_ID == 0) {
            return 0;
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraConfDelegate.getMemberListSize();
        }
        return 0;
    }

    public static String getUserUriByUid(String uid) {
        return AgoraConfDelegate.getUserUriFromUid(uid);
    }

    /**
     * Outside plan 1 this returns null rather than an empty list, so iterating without a check
     * throws.
     */
    public static List<ParticipantModel> getParticipants() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraConfDelegate.getConfUserArrayList();
        }
        return null;
    }

    public static void leaveConf() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraConfDelegate.leaveConf();
        }
    }

    /**
     * Both branches are empty, so this call has no effect under any PLAN_ID; resetTimers below
     * behaves the same way.
     */
    public void resetState() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
        }
    }

    public void resetTimers() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
        }
    }

    public void destroyConf() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraConfDelegate.destoryAgoraConfDelegate();
        }
    }

    /**
     * These presence checks and the video setup and mute calls below reach the Agora delegate
     * under every PLAN_ID.
     */
    public static boolean hasStudent() {
        return AgoraConfDelegate.haveStudent();
    }

    public static boolean hasTeacher() {
        return AgoraConfDelegate.haveTeacher();
    }

    public static boolean hasAssistant() {
        return AgoraConfDelegate.haveAssistant();
    }

    public static boolean hasParent() {
        return AgoraConfDelegate.haveParent();
    }

    /**
     * An instance method that reads no instance state; it works even if start never ran.
     */
    public void setupLocalVideo(SurfaceView surfaceView) {
        AgoraConfDelegate.setupLocalVideo(surfaceView);
    }

    public static void setupRemoteVideo(SurfaceView surfaceView, int uid) {
        AgoraConfDelegate.setupRemoteVideo(surfaceView, uid);
    }

    public static boolean muteLocalVideo(boolean muted) {
        return AgoraConfDelegate.muteLocalVideoStream(muted);
    }

    public static boolean muteRemoteVideo(int uid, boolean muted) {
        return AgoraConfDelegate.muteRemoteVideoStream(uid, muted);
    }

    /**
     * Shares AgoraDoodleDelegate.setCallback with setDoodleListener, so whichever of the two is
     * called last sets the callback the delegate holds.
     */
    public void setDoodleCallback(ReplayCallbacks.ResultCallback l) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.setCallback(l);
        }
    }

    public void setCanvasSize(int mCanvasWidth, int mCanvasHeigth) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.setCanvas(mCanvasWidth, mCanvasHeigth);
        }
    }

    public void createDoodleAction() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.createAction();
        }
    }

    public void setActionAttributes(int actionType, int page, int pageId, float width, int brushType) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.setActionAttr(actionType, page, pageId, width, brushType);
        }
    }

    /**
     * The other stroke methods are gated on plan 1, but this one calls the delegate under any
     * PLAN_ID.
     */
    public void finishDoodleAction() {
        AgoraDoodleDelegate.finishAction();
    }

    public void addActionPoint(float x, float y) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.addActionPosition(x, y);
        }
    }

    public void sendConfImage(String filePath, String tid, String bid, int id) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.sendConfImage(filePath, tid, bid, id);
        }
    }

    public void sendStudentImage(String tid, String bid) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.sendConfImageStu(tid, bid);
        }
    }

    public void sendImageConfirm(String toId, String msgId, int type, String to) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.sendConfImageConfirm(toId, msgId, type, to);
        }
    }

    public void sendLessonState(String ids) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.sendMtcConfLessonState(ids);
        }
    }

    public void sendLessonStateAndUri(String uri) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.sendMtcConfLessonStateAndUri(uri);
        }
    }

    /**
     * Always returns true, whatever the delegate does, and runs under any PLAN_ID.
     */
    public static boolean sendQuizMessage(String to, Object info, String tid) {
        AgoraDoodleDelegate.sendQuizMessage(to, info, tid);
        return true;
    }

    /**
     * False outside plan 1; under plan 1 the delegate's own result is passed back.
     */
    public boolean sendAssistantVisible(int status, int model) {
        if (TeachingConstant.PLAN_ID == 0) {
            return false;
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraDoodleDelegate.sendAssistantVisible(status, model);
        }
        return false;
    }

    public void sendImagesAndPage(Map<Integer, String> pathMap, int currentIndex, int mTotalPages, String tid) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.sendConfImagesAndPage(pathMap, currentIndex, mTotalPages, tid);
        }
    }

    public void selectDoodlePage(int index, boolean isLocalCall) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.selectPage(index, isLocalCall);
        }
    }

    public void writeDoodleCommand(int conferenceId, String docType) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.writeDoodleCommand(conferenceId, docType);
        }
    }

    public void getActionByParseSession(int pageNo, boolean isTeacher) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.getActionByParseSession(pageNo, isTeacher);
        }
    }

    public void startRecordDoodleVideo(String filepath) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.startRecordDoodleVideo(filepath);
        }
    }

    /**
     * Returns the delegate's result under plan 1 and null otherwise, so callers must check for
     * null before using the value.
     */
    public String stopRecordDoodleVideo(int endId) {
        if (TeachingConstant.PLAN_ID == 0) {
            return null;
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraDoodleDelegate.stopRecordDoodleVideo(endId);
        }
        return null;
    }

    public void saveBitmapFile(Bitmap mbitmap, int currentPage, String path, String courseId) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.saveBitmapFile(mbitmap, currentPage, path, courseId);
        }
    }

    public void updateBackgroundImages(Map<Integer, String> backgroundImagesMap) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.updateBackgroundImages(backgroundImagesMap);
        }
    }

    public void setBackgroundImages(Map<Integer, String> backgroundImagesMap) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.setBackgroundImages(backgroundImagesMap);
        }
    }

    /**
     * Both branches are empty and neither argument is read, so the view and page are left as they
     * were.
     */
    public void resetView(View gridLayout, int currentPage) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
        }
    }

    public void clearDoodle(Map<Integer, String> pathMap) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.clearDoodle(pathMap);
        }
    }

    public void addImageToSession(String filePath, String from, int currentIndex) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.addImageToSession(filePath, from, currentIndex);
        }
    }

    public void sendDoodleAction() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.sendAction();
        }
    }

    public boolean getImageByParseSession(int pageNo) {
        if (TeachingConstant.PLAN_ID == 0) {
            return false;
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraDoodleDelegate.getImageByParseSession(pageNo);
        }
        return false;
    }

    /**
     * The enable flag is static in TeachingConstant, so every facade instance and every other
     * reader shares one value.
     */
    public boolean isDoodleEnable() {
        return TeachingConstant.isDoodleEnable();
    }

    public void setDoodleEnable(boolean enable) {
        TeachingConstant.setIsDoodleEnable(enable);
    }

    public void destroyDoodle() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraDoodleDelegate.destoryDoodleDelegate();
        }
    }

    public static void setLoginCallback(ConfStateListener l) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraLoginDelegate.setCallback(l);
        }
    }

    /**
     * A false result under plan 0 means no login was attempted, not that the attempt failed.
     */
    public static boolean login(String courseId, Context context) {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraLoginDelegate.login(courseId, context);
        }
        return false;
    }

    public static boolean logout() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraLoginDelegate.logout();
        }
        return false;
    }

    public static boolean isLogined() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraLoginDelegate.isLogined();
        }
        return false;
    }

    public static boolean isLoginIdle() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            return AgoraLoginDelegate.isLoginIdle();
        }
        return false;
    }

    /**
     * destroyLogin and releaseLogin forward to the same delegate call under the same condition.
     */
    public static void destroyLogin() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraLoginDelegate.destoryAgoraLoginDelegate();
        }
    }

    /**
     * Same delegate call as logout, but the boolean it returns is dropped.
     */
    public static void logoutAgora() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraLoginDelegate.logout();
        }
    }

    public static void releaseLogin() {
        if (TeachingConstant.PLAN_ID == 0) {
        } else if (TeachingConstant.PLAN_ID == 1) {
            AgoraLoginDelegate.destoryAgoraLoginDelegate();
        }
    }

    /**
     * If a recorder already exists the method returns early, so the courseId and timestamp of a
     * second call are ignored. For example, startScript("A", 100) followed by startScript("B",
     * 200) keeps recording A from 100.
     */
    public void startScript(String courseId, long timestamp) {
        if (scriptRecorder == null) {
            scriptRecorder = new ScriptRecorder(courseId);
        } else {
            return;
        }
        scriptRecorder.start(timestamp);
    }

    /**
     * Calling this again after the recorder has stopped does nothing, because the field is nulled.
     * The report reads dataRepo, so it throws if start never succeeded, and it throws only after
     * the recorder has already been stopped.
     */
    public void stopRecording() {
        if (scriptRecorder != null) {
            scriptRecorder.stopWriting();
            scriptRecorder = null;
            ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920000, dataRepo.getCourseId(), "老师点击下课,停止录制",
                    false);
        }
    }

    /**
     * Acts on the shared RTC engine directly, whatever PLAN_ID is, and leaves scriptRecorder
     * untouched.
     */
    public void stopAudioRecording2() {
        MediaController.getRtcEngine().stopAudioRecording();
        MediaController.getRtcEngine().stopRecordingService(RecordController.recordingKey);
    }

    public ScriptRecorder getScriptRecorder() {
        return scriptRecorder;
    }

    public void loadDoodleStates(final int pageNo) {
        // marks the given page as selected (1) and every other recorded doodle page as unselected (0)
        ArrayList<String> doodleFilePaths = FileUtil.GetFiles(FileUtil.getScriptFilePath(dataRepo.getCourseId()), "doodle_body_", true);
        int s = doodleFilePaths == null ? 0 : doodleFilePaths.size();
        for (int idx = 0; idx < s; ++idx) {
            final String filepath = doodleFilePaths.get(idx);
            // The page number is the text after the last underscore, so "doodle_body_3" gives 3. A
            // path whose suffix is not a plain integer throws NumberFormatException and stops the
            // loop part way through.
            final int pageno = Integer.parseInt(filepath.substring(filepath.lastIndexOf("_") + 1));
            if (pageno == pageNo) {
                // Entries already in the map are overwritten only for pages that have files, and
                // nothing is cleared first. With files for pages 1, 2 and 3 and pageNo 2, the map
                // becomes {1:0, 2:1, 3:0}.
                pageStates.put(pageno, 1);
            } else {
                pageStates.put(pageno, 0);
            }
        }
    }

    public boolean isPageUnselected(int pageNo) {
        // A missing page reads as -1, so only pages explicitly stored as 0 count as unselected.
        // With {1:0, 2:1}, page 1 gives true, while pages 2 and 5 give false.
        return pageStates.size() > 0 && pageStates.get(pageNo, -1) == 0;
    }

    public void markPageSelected(int pageNo) {
        // Adds or updates the entry even for a page with no doodle file, but only once the map
        // holds at least one entry.
        if (pageStates.size() > 0) {
            pageStates.put(pageNo, 1);
        }
    }

    /**
     * Calls the delegate under any PLAN_ID, unlike setDoodleCallback.
     */
    public void setDoodleListener(ParticipantListener listener) {
        AgoraDoodleDelegate.setCallback(listener);
    }

    /**
     * The mic request calls below and getParticipant reach the Agora delegates under any PLAN_ID
     * and return their results unchanged.
     */
    public static boolean sendRequestMic(String teacherId, int userRole) {
        return AgoraDoodleDelegate.sendRequestMic(teacherId, userRole);
    }

    public static boolean sendRequestMicResult(String studentId, int studentRole) {
        return AgoraDoodleDelegate.sendRequestMicResult(studentId, studentRole);
    }

    public static boolean sendCloseUserMic() {
        return AgoraDoodleDelegate.sendCloseUserMic();
    }

    public static ParticipantModel getParticipant(String userId) {
        return AgoraConfDelegate.getUserParticipantModel(userId);
    }
}
