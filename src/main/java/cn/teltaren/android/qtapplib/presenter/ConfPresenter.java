/*
 * Bridges a ReplayManager to a ConfContract.ConfView. The constructor registers this presenter as
 * the manager's conference callback, and each incoming event is routed to one of the view-facing
 * methods, which call the view only while it is non-null. Outgoing calls such as joining,
 * querying, muting and attaching video surfaces go straight to the held manager. A group of static
 * helpers reads conference data through ReplayManager's static methods. detachView destroys the
 * conference and drops the view, after which every forwarded event is silently ignored.
 */
package cn.teltaren.android.qtapplib.presenter;

import android.content.Context;
import android.view.SurfaceView;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.MuteAudioBean;
import cn.teltaren.android.qtapplib.bean.MuteVideoBean;
import cn.teltaren.android.qtapplib.bean.VolumnBean;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;

import java.util.List;

/**
 * 加载会议的展示层
 */

public class ConfPresenter implements ConfContract.ConfListener, ConfCallbacks.ConfControlListener {
    /**
     * Injected manager that receives every outgoing call. It is final, so it is fixed for the
     * presenter's lifetime.
     */
    private final ReplayManager confModel;
    /**
     * Nullable target of all forwarded events. detachView sets it to null, and every forwarding
     * method checks it first.
     */
    private ConfContract.ConfView view;

    public ConfPresenter(Context context, ReplayManager model, ConfContract.ConfView view) {
        confModel = model;
        // Registration happens before view is assigned, so an event delivered between these two
        // statements finds view null and is dropped.
        confModel.setConfCallback(this);
        this.view = view;
    }

    /**
     * This override and the ones after it, up to onRecordStop, do no work of their own. Each calls
     * one of the view-facing methods further down, where the null check on view is written once
     * per event.
     */
    @Override
    public void onRoomChanged(String errorInfo) {
        // The room-change text is shown through the same path as an ordinary message.
        onMessageReceived(errorInfo);
    }

    @Override
    public void onConfMute() {
        hideLoading();
    }

    @Override
    public void onConfJoined() {
        onJoinSucceeded();
    }

    @Override
    public void onConfJoinFailed() {
        onJoinFailed();
    }

    @Override
    public void onConfQueried(String confUri) {
        onQueryConfSucceeded(confUri);
    }

    @Override
    public void onConfLeft() {
        showConfLeft();
    }

    @Override
    public void onCameraOn() {
        onSpeakingStop();
    }

    @Override
    public void onParticipantJoin(ParticipantModel p) {
        onParticipantJoined(p);
    }

    @Override
    public void onCameraOff() {
        onVideoStart();
    }

    @Override
    public void onMicOn() {
        onVideoStop();
    }

    @Override
    public void onMicOff() {
        onAudioStart();
    }

    @Override
    public void onShareStart() {
        onAudioStop();
    }

    @Override
    public void onConfOffline() {
        showConfOffline();
    }

    @Override
    public void onParticipantLeave(ParticipantModel p) {
        onParticipantLeft(p);
    }

    @Override
    public void onVolumeChanged(VolumnBean volume) {
        onVolumeUpdated(volume);
    }

    @Override
    public void onRecordStart() {
        onMainViewShow();
    }

    @Override
    public void onRecordStop() {
        onMainViewHide();
    }

    /**
     * From here on, each method calls the view directly, under the same null guard.
     */
    @Override
    public void onMuteVideo(MuteVideoBean videoBean) {
        if (view != null)
            view.onMuteVideo(videoBean);
    }

    @Override
    public void onReconnectFailed() {
        if (view != null)
            view.onReconnectFailed();
    }

    @Override
    public void onReconnectSucceeded() {
        if (view != null)
            view.onReconnectSucceeded();
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid) {
        if (view != null)
            view.onFirstRemoteVideoFrame(uid);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid) {
        if (view != null)
            view.onFirstRemoteVideoDecoded(uid);
    }

    @Override
    public void onMuteAudio(MuteAudioBean audioBean) {
        if (view != null)
            view.onMuteAudio(audioBean);
    }

    @Override
    public void onRemoteUserJoined(int uid) {
        if (view != null)
            view.onRemoteUserJoined(uid);
    }

    @Override
    public void onMessageReceived(String errorInfo) {
        if (view != null)
            view.onMessageReceived(errorInfo);
    }

    @Override
    public void hideLoading() {
        if (view != null)
            view.hideLoading();
    }

    @Override
    public void onJoinSucceeded() {
        // 加载会议回调 join
        if (view != null) {
            view.onJoinSucceeded();
            // The debug line is written only when a view was present to receive the event; the
            // same holds for the query log below.
            DebugUtils.d("dev", "conf joinConfOk");
        }
    }

    @Override
    public void onJoinFailed() {
        if (view != null)
            view.onJoinFailed();
    }

    @Override
    public void onQueryConfSucceeded(String confInfo) {
        if (view != null) {
            view.onQueryConfSucceeded(confInfo);
            DebugUtils.d("dev", "conf queryConfOk");
        }
    }

    @Override
    public void showConfLeft() {
        if (view != null)
            view.showConfLeft();
    }

    @Override
    public void onSpeakingStop() {
        if (view != null)
            view.onSpeakingStop();
    }

    @Override
    public void onParticipantJoined(ParticipantModel p) {
        if (view != null)
            view.onParticipantJoined(p);
    }

    @Override
    public void onVideoStart() {
        if (view != null)
            view.onVideoStart();
    }

    @Override
    public void onVideoStop() {
        if (view != null)
            view.onVideoStart();
    }

    @Override
    public void onAudioStart() {
        if (view != null)
            view.onAudioStart();
    }

    @Override
    public void onAudioStop() {
        if (view != null)
            view.onAudioStop();
    }

    @Override
    public void showConfOffline() {
        if (view != null)
            view.showConfOffline();
    }

    @Override
    public void onParticipantLeft(ParticipantModel p) {
        if (view != null)
            view.onParticipantLeft(p);
    }

    @Override
    public void onVolumeUpdated(VolumnBean volume) {
        // JUSTALK 回调显示音量
        if (view != null)
            view.onVolumeUpdated(volume);
    }

    @Override
    public void onMainViewShow() {
        if (view != null)
            view.onMainViewShow();
    }

    @Override
    public void onMainViewHide() {
        if (view != null)
            view.onMainViewHide();
    }


    public void startModel() {
        confModel.configMediaDevice();
    }

    /**
     * The boolean returned is whatever unmuteAudio reports; nothing else is checked here.
     */
    public boolean isModelReady() {
        return confModel.unmuteAudio();
    }

    public void stopModel() {
        confModel.muteAudio();
    }

    /**
     * true calls startModel (configMediaDevice) and false calls stopModel (muteAudio). Nothing
     * here tracks the current state, so every call reaches the manager again.
     */
    public void setModelActive(boolean activeStatus) {
        if (activeStatus)
            startModel();
        else
            stopModel();
    }

    public void joinModel(String key, int timeStampMs) {
        confModel.joinConf(key, timeStampMs);
    }

    /**
     * The room id goes to queryConf. onConfQueried is the method through which a query result
     * enters this presenter.
     */
    public void sendMessage(String roomId) {
        confModel.queryConf(roomId);
    }

    /**
     * The static helpers need no instance and hold no state. Each returns ReplayManager's answer
     * unchanged.
     */
    public static ConfUserUri parseConfUser(String user) {
        return ReplayManager.getUserUri(user);
    }

    public static void saveConfState(String key, int roomId) {
        ReplayManager.setUserMute(key, roomId);
    }

    public static boolean isConfUser(String key) {
        return ReplayManager.isMemberExist(key);
    }

    public static int getConfState() {
        return ReplayManager.getDefaultRole();
    }

    public static int getConfMode() {
        return ReplayManager.getMemberCount();
    }

    public static List<ParticipantModel> getParticipants() {
        return ReplayManager.getParticipants();
    }

    public static void clearConfState() {
        ReplayManager.leaveConf();
    }

    /**
     * pauseModel maps to resetState and resumeModel maps to resetTimers.
     */
    public void pauseModel() {
        confModel.resetState();
    }

    public void resumeModel() {
        confModel.resetTimers();
    }

    public void detachView() {
        // destroyConf runs before the view is cleared, so an event the manager raises while it is
        // being destroyed can still reach the view.
        confModel.destroyConf();
        view = null;
    }

    public static boolean isAudioEnabled() {
        return ReplayManager.hasStudent();
    }

    public static boolean isVideoEnabled() {
        return ReplayManager.hasTeacher();
    }

    public static boolean isScreenSharing() {
        return ReplayManager.hasAssistant();
    }

    public static boolean isHost() {
        return ReplayManager.hasParent();
    }

    public boolean isTwoPersonConf() {
        // Needs both isHost and a participant list of exactly two entries. For example, three
        // participants give false even for the host. getParticipants must not return null here.
        return isHost() && getParticipants().size() == 2;
    }

    public boolean setVideoEnabled(boolean enable) {
        return confModel.muteLocalVideo(enable);
    }

    public boolean setMuteState(int flag, boolean enable) {
        // flag is passed through as the first argument of muteRemoteVideo, and the returned
        // boolean is the manager's.
        return confModel.muteRemoteVideo(flag, enable);
    }

    public void setLocalView(SurfaceView videoView) {
        confModel.setupLocalVideo(videoView);
    }

    public void setRemoteView(SurfaceView videoView, int flag) {
        // flag is passed through to setupRemoteVideo alongside the surface.
        confModel.setupRemoteVideo(videoView, flag);
    }

    public static int getUidOf(int position) {
        return ReplayManager.getRoleFromUid(position);
    }

    public static ConfUserUri getUserByIndex(int position) {
        return ReplayManager.getUserUriFromUid(position);
    }

    public static String getNameOf(int position) {
        return ReplayManager.getUserIdFromRole(position);
    }

    public static String getRoleOf(String roleId) {
        return ReplayManager.getUserUriByUid(roleId);
    }

    public static String getRoleByIndex(int index) {
        // Chains three lookups. The index goes to getUidOf, the resulting id goes to getNameOf,
        // then StringUtils.getUidRole combines that string with the id, and the result is resolved
        // through getRoleOf.
        int uid = ConfPresenter.getUidOf(index);
        String url = ConfPresenter.getNameOf(uid);
        return getRoleOf(StringUtils.getUidRole(url, uid));
    }

    public static String getRoleByUid(int uid) {
        int uidOf = getUidOf(uid);
        // When getUserByIndex finds no user, the string "0" is used. Otherwise the lookup runs a
        // second time to read its uid field.
        String url = ConfPresenter.getUserByIndex(uid) != null ? ConfPresenter.getUserByIndex(uid).uid : "0";
        // Unlike getRoleByIndex, the raw uid keys the user lookup, while the translated uidOf is
        // what goes into getUidRole.
        return getRoleOf(StringUtils.getUidRole(url, uidOf));
    }
}
