/*
 * Singleton that handles the Agora RTC engine callbacks and the signaling events for one
 * conference, keeps the member list, and relays events to one ConfControlListener. init hands the
 * instance to SignalingController, resets the has-joined flag and sets up the phone-call listener
 * and the two member maps; it must run before the other static methods. joinConf starts the
 * signaling join, onJoinSignalingOk then starts the media join, and onJoinChannelSuccess, onError
 * or onJoinSignalingFail report the result as either a first join or a reconnect, chosen by
 * TeachingConstant's has-joined flag. onMemberJoin and onMemberLeave keep both ConcurrentHashMaps
 * in step and notify the ConferenceFacade data source. Most events reach the listener through a
 * static Handler, and the listener is held weakly, so events with no live listener are dropped.
 */
package cn.teltaren.android.qtapplib.agora.delegate;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;

import cn.teltaren.android.qtapplib.agora.bean.AgoraUserInfo;
import cn.teltaren.android.qtapplib.agora.constant.AgoraConstant;
import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.agora.controller.SignalingController;
import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.MuteAudioBean;
import cn.teltaren.android.qtapplib.bean.MuteVideoBean;
import cn.teltaren.android.qtapplib.bean.VolumnBean;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.justalk.delegate.MtcHeadsetPlugReceiver;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.conference.facade.ConferenceFacade;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * agora会议代理：处理信令与媒体频道回调
 */
public class AgoraConfDelegate extends IRtcEngineEventHandler {
    /**
     * Created lazily on the first getInstance call and then reused. init and the engine setup rely
     * on this being the same object, so that engine and signaling callbacks land in one place.
     */
    private static AgoraConfDelegate agoraConfDelegate;

    private AgoraConfDelegate() {
    }

    public static AgoraConfDelegate getInstance() {
        if (agoraConfDelegate == null) {
            agoraConfDelegate = new AgoraConfDelegate();
        }
        return agoraConfDelegate;
    }

    /**
     * Set by init and cleared by destoryAgoraConfDelegate; configMediaDevice and the headset
     * receiver read it, so they need init to have run first.
     */
    private static Context mContext;
    private static boolean isAudioOpen = false;
    /**
     * Public instance list. Nothing in this class reads or writes it; the member state is kept in
     * the static maps.
     */
    public List<AgoraUserInfo> agoraUserInfos = new ArrayList<>();

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        mContext = context;
        // Hands the singleton to SignalingController, so signaling results can come back to this
        // delegate.
        SignalingController.setAgoraConfDelegate(AgoraConfDelegate.getInstance());
        // The phone-state listener is created before the maps. It mutes and unmutes audio through
        // MediaController as soon as a call state arrives.
        sCallListener = new CallListener();
        sTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        sTelephonyManager.listen(sCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        // New empty maps on every init, so members from an earlier conference are dropped even if
        // destoryAgoraConfDelegate was never called.
        mParticipantConcurrentHashMap = new ConcurrentHashMap<>();
        mConfUserUriConcurrentHashMap = new ConcurrentHashMap<>();
        // Resets the flag that separates a first join from a reconnect. Without this reset, the
        // next successful join would be reported as onReconnectSucceeded instead of onConfJoined.
        TeachingConstant.setHasJoinOk(false);
    }

    /**
     * 媒体频道查询
     *
     * @param roomname
     */
    public static void queryConf(String roomname) {
        printLog("媒体频道查询 onQueryConf:" + roomname);
        // Runs at once on the caller's thread, not through the Handler, and does nothing if no
        // listener is set.
        ConfCallbacks.ConfControlListener confControlListener = getCallback();
        if (confControlListener != null) {
            // The room query result is delivered through onConfQueried.
            confControlListener.onConfQueried(roomname);
        }
    }

    /**
     * 加入信令频道
     *
     * @param channelName
     */
    public static void joinConf(String channelName) {
        SignalingController.channelJoin(channelName);
    }

    /**
     * 离开频道
     */
    public static void leaveConf() {
        // Leaves the signaling channel first and then the media channel. Membership stops updating
        // before the media engine disconnects.
        SignalingController.channelLeave();
        MediaController.leaveChannel();
    }

    /**
     * 降低信令回调的内存泄露
     */
    private static WeakReference<ConfCallbacks.ConfControlListener> sCallback;

    /**
     * set listener
     *
     * @param cb
     */
    public static void setCallback(ConfCallbacks.ConfControlListener cb) {
        // Only a WeakReference is kept. If the caller holds no strong reference to the listener,
        // it can be collected and later events are silently dropped.
        sCallback = cb == null ? null : new WeakReference<ConfCallbacks.ConfControlListener>(cb);
    }

    public static ConfCallbacks.ConfControlListener getCallback() {
        // Returns null when no listener was set, when it was cleared, or when it has been
        // garbage-collected. Every dispatch site checks for null.
        return sCallback == null ? null : sCallback.get();
    }

    /**
     * 是否为视频会议
     */
    private static boolean isVideoConf;
    /**
     * 会议的uri
     */
    private static String confUri;
    /**
     * 会议的title
     */
    private static String confTitle;
    /**
     * 记录所有的agora的参与者信息
     */
    private static ConcurrentHashMap<String, ParticipantModel> mParticipantConcurrentHashMap;

    /**
     * 获取与会人员列表
     *
     * @return
     */
    public static List<ParticipantModel> getConfUserArrayList() {
        // Builds a new list on each call, with every participant whose roleid is 1 moved to the
        // front. For example, if iteration yields A(4), B(1), C(3), the result is [B, A, C]. With
        // two roleid-1 entries, the one iterated later ends up first. Map iteration order is not
        // defined, so the order of the other entries can change between calls.
        List<ParticipantModel> participantModelList = new ArrayList<>(0);
        if (mParticipantConcurrentHashMap != null) {
            for (String key : mParticipantConcurrentHashMap.keySet()) {
                ParticipantModel participantModel = mParticipantConcurrentHashMap.get(key);
                if (participantModel.getUserUri().roleid == 1) {
                    participantModelList.add(0, participantModel);
                } else {
                    participantModelList.add(participantModel);
                }
            }
        }
        return participantModelList;
    }

    /**
     * 记录所有的会议的存活ConfUserUri的信息(Member)
     */
    private static ConcurrentHashMap<String, ConfUserUri> mConfUserUriConcurrentHashMap;

    /**
     * Scans the member map for the first entry whose agoraUId equals the argument and returns its
     * roleid, or -1 if none matches. When several entries share an agoraUId, the result depends on
     * map iteration order.
     */
    public static int getRoleFromAgoraUid(int agorauid) {
        if (mParticipantConcurrentHashMap != null) {
            for (String key : mConfUserUriConcurrentHashMap.keySet()) {
                ConfUserUri confUserUri = mConfUserUriConcurrentHashMap.get(key);
                if (confUserUri.agoraUId == agorauid) {
                    return confUserUri.roleid;
                }
            }
        }
        return -1;
    }

    /**
     * Same linear scan as getRoleFromAgoraUid, but returns the whole ConfUserUri, or null when no
     * member has that agoraUId.
     */
    public static ConfUserUri getConfUserUriFromAgoraUid(int agorauid) {
        if (mParticipantConcurrentHashMap != null) {
            for (String key : mConfUserUriConcurrentHashMap.keySet()) {
                ConfUserUri confUserUri = mConfUserUriConcurrentHashMap.get(key);
                if (confUserUri.agoraUId == agorauid) {
                    return confUserUri;
                }
            }
        }
        return null;
    }

    /**
     * Reverse lookup: returns the agoraUId of the first member found with the given roleid,
     * narrowed to int, or -1. With several members in one role (for example two with roleid 4),
     * which one is returned depends on iteration order.
     */
    public static int getUidFromRole(int role) {
        if (mParticipantConcurrentHashMap != null) {
            for (String key : mConfUserUriConcurrentHashMap.keySet()) {
                ConfUserUri confUserUri = mConfUserUriConcurrentHashMap.get(key);
                if (confUserUri.roleid == role) {
                    return (int) confUserUri.agoraUId;
                }
            }
        }
        return -1;
    }

    /**
     * Like getUidFromRole, but returns the string uid. When no member has the role, it returns an
     * empty string rather than null, so callers should test for emptiness.
     */
    public static String getUserIdFromRole(int role) {
        if (mParticipantConcurrentHashMap != null) {
            for (String key : mConfUserUriConcurrentHashMap.keySet()) {
                ConfUserUri confUserUri = mConfUserUriConcurrentHashMap.get(key);
                if (confUserUri.roleid == role) {
                    return confUserUri.uid;
                }
            }
        }
        return "";
    }

    /**
     * 根据uid获取ConfUserUri
     *
     * @param uid 用户uid
     * @return
     */
    public static ConfUserUri getUserUriBean(String uid) {
        // Returns null for a null uid, before init, or after destroy, instead of throwing. The key
        // must be in the combined uid-role form used by onMemberJoin, not a bare uid.
        return uid != null && mConfUserUriConcurrentHashMap != null && mConfUserUriConcurrentHashMap.containsKey(uid) ?
                mConfUserUriConcurrentHashMap.get(uid) : null;
    }

    /**
     * 根据uid 设置Mute的值
     *
     * @param uid        用户uid
     * @param muteStatus 静音状态
     */
    public static void setUserMuteStatus(String uid, int muteStatus) {
        // The lookup returns the stored object itself, so the assignment already changes it in the
        // map. replace only puts back the same reference, and does nothing if the entry was
        // removed in the meantime. Unknown uids and an empty map are ignored.
        if (uid != null && mConfUserUriConcurrentHashMap != null && mConfUserUriConcurrentHashMap.size() > 0) {
            ConfUserUri confUserUri = mConfUserUriConcurrentHashMap.get(uid);
            if (confUserUri != null) {
                confUserUri.muteStatus = muteStatus;
                mConfUserUriConcurrentHashMap.replace(uid, confUserUri);
            }
        }
    }

    /**
     * 判断一个用户是否存在
     *
     * @param uid
     * @return
     */
    public static boolean isMemberExist(String uid) {
        // Reads the map directly, so it needs init to have run. Like the other lookups, it expects
        // the uid-role key.
        return mConfUserUriConcurrentHashMap.get(uid) == null ? false : true;
    }

    /**
     * 会议列表的大小
     *
     * @return int
     */
    public static int getMemberListSize() {
        // Returns 0 before init or after destroy, instead of failing.
        return mConfUserUriConcurrentHashMap != null ? mConfUserUriConcurrentHashMap.size() : 0;
    }

    /**
     * 获取ParticipantModel
     *
     * @param uid 用户uid
     * @return
     */
    public static ParticipantModel getUserParticipantModel(String uid) {
        // Returns the stored model or null. Like isMemberExist, it needs the map to exist.
        ParticipantModel participantModel = mParticipantConcurrentHashMap.get(uid);
        return participantModel == null ? null : participantModel;
    }

    /**
     * 获取UserUriFromUid
     *
     * @param uid
     * @return
     */
    public static String getUserUriFromUid(String uid) {
        // Returns the participant's name, which onMemberJoin sets to the uid-role-agoraUid account
        // string. A missing participant, or a name that is null or only spaces, gives an empty
        // string.
        ParticipantModel participantModel;
        String uri = "";
        participantModel = mParticipantConcurrentHashMap.get(uid);
        if (participantModel == null) {
            uri = "";
        } else {
            uri = participantModel.getName();
            if (uri == null || uri.trim().length() <= 0) {
                uri = "";
            }
        }
        return uri;
    }

    /**
     * Its parameter is not used: the media join takes its channel and role from MediaController's
     * own state.
     */
    public void onJoinSignalingOk(String channelID) {
        // Media join starts only after the signaling join succeeds, in the client role of the
        // user's role; onJoinChannelSuccess then reports the outcome.
        MediaController.initVideoByRole();
        MediaController.joinChannel();
    }

    /**
     * Posts CONF_DID_OFFLINE. The Handler then tears down the session before it tells the
     * listener.
     */
    public void onConfDidOffline() {
        printLog("信令因掉线而退出登录，此处定义为频道掉线");
        handler.sendEmptyMessage(CONF_DID_OFFLINE);
    }

    /**
     * Turns one AgoraUserInfo into a ConfUserUri wrapped in a ParticipantModel, then stores both
     * under the uid-role key and notifies the data source. With needBroadCast false, the maps and
     * data source are still updated, but no onParticipantJoin event is sent. Any exception is
     * printed and swallowed, so the caller gets no signal, and whatever was stored before the
     * failure stays in the maps.
     */
    public void onMemberJoin(final AgoraUserInfo userInfo, boolean needBroadCast) {
        try {
            ConfUserUri newConfUserUri = new ConfUserUri();
            newConfUserUri.agoraUId = userInfo.getAgoraUId();
            newConfUserUri.username = userInfo.getName();
            newConfUserUri.avatarUrl = userInfo.getHeadimg();
            newConfUserUri.roleid = userInfo.getRole();
            newConfUserUri.schoolcode = userInfo.getSchoolCode();
            newConfUserUri.uid = userInfo.getUid();
            newConfUserUri.level = userInfo.getLevel();
            ParticipantModel participantModel = new ParticipantModel();
            // name (the signalling account) uses this combined form, which onMemberLeave compares
            // against, while the maps are keyed by getUidRole. A second join with the same uid and
            // role replaces the earlier entry.
            String account = StringUtils.getUidRoleAgoraUId(newConfUserUri.uid, newConfUserUri.roleid, userInfo.getAgoraUId());
            participantModel.setName(account);
            participantModel.setUserUri(newConfUserUri);
            // Fixed starting stream settings for every participant: 512 bitrate, 15 frames per
            // second, a key frame every 30 frames, and state 0.
            participantModel.setBitrate(512);
            participantModel.setFrameRate(15);
            participantModel.setKeyFrameInterval(30);
            participantModel.setState(0);
            // Only a roleid-1 member is kept in the static participantModel; onUserOffline clears
            // it when the uid equals AgoraConstant.TeacherUid.
            if (userInfo.getRole() == 1) {
                AgoraConfDelegate.participantModel = participantModel;
            }
            if (mParticipantConcurrentHashMap != null) {
                mParticipantConcurrentHashMap.put(StringUtils.getUidRole(newConfUserUri.uid, newConfUserUri.roleid), participantModel);
            }
            if (mConfUserUriConcurrentHashMap != null) {
                mConfUserUriConcurrentHashMap.put(StringUtils.getUidRole(newConfUserUri.uid, newConfUserUri.roleid), participantModel.getUserUri());
                // notifyUserUpdate is called with 1 here and with 2 in onMemberLeave.
                mDataSource.notifyUserUpdate(participantModel.getUserUri(), 1);
            }
            // The model object is sent as the message payload, so the listener gets the same
            // instance that is stored in the map.
            if (needBroadCast) {
                Message message = handler.obtainMessage();
                message.what = MEMBER_JOIN_SIGNAL;
                message.obj = participantModel;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a media join has already succeeded once in this session, a signaling failure counts as a
     * failed reconnect; otherwise it is a failed first join.
     */
    public void onJoinSignalingFail() {
        if (TeachingConstant.isHasJoinOk()){
            confReconnectFailed();
        }else {
            handler.sendEmptyMessage(JOIN_CONF_FAIL);
        }
    }

    /**
     * Matches on name, which onMemberJoin sets to the getUidRoleAgoraUId(uid, role,
     * agoraUid) form, so account must come in that same form. Removing while iterating the keySet is
     * allowed for ConcurrentHashMap and throws no ConcurrentModificationException.
     */
    public void onMemberLeave(String account) {
        //删除map里面的信息
        if (mParticipantConcurrentHashMap != null && mParticipantConcurrentHashMap.size() > 0) {
            for (String key : mParticipantConcurrentHashMap.keySet()) {
                ParticipantModel participantModel = mParticipantConcurrentHashMap.get(key);
                if (participantModel.getName().equals(account)) {
                    mParticipantConcurrentHashMap.remove(key);
                    if (mConfUserUriConcurrentHashMap != null) {
                        mConfUserUriConcurrentHashMap.remove(key);
                        mDataSource.notifyUserUpdate(participantModel.getUserUri(), 2);
                    }
                    // The leave is not broadcast when account equals StringUtils.getUidRoleAgoraUId();
                    // in that case the loop goes on over the remaining keys.
                    if (!StringUtils.getUidRoleAgoraUId().equals(account)) {
                        Message message = handler.obtainMessage();
                        message.what = MEMBER_LEAVE_CONF;
                        message.obj = participantModel;
                        handler.sendMessage(message);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 释放会议delegate的相关资源
     */
    public static void destoryAgoraConfDelegate() {
        // Stops call-state updates before dropping the references, so the system no longer calls a
        // listener that refers to the cleared state.
        if (sTelephonyManager != null && sCallListener != null) {
            sTelephonyManager.listen(sCallListener, PhoneStateListener.LISTEN_NONE);
            sCallListener = null;
            sTelephonyManager = null;
        }

        // Unregisters with the same context it registered with, which is why this runs before
        // mContext is nulled.
        if (mHeadsetPlugReceiver != null) {
            mHeadsetPlugReceiver.unregister(mContext);
            mHeadsetPlugReceiver = null;
        }
        mContext = null;
        sCallback = null;
        // The maps are cleared and nulled with no null check, so this must follow init. A second
        // call without a new init would throw here.
        mParticipantConcurrentHashMap.clear();
        mParticipantConcurrentHashMap = null;
        mConfUserUriConcurrentHashMap.clear();
        mConfUserUriConcurrentHashMap = null;
        // Runs with the references already cleared. Unless a phone call is in progress, it also
        // sets isMute to true, so a later call-end restore keeps the microphone muted.
        muteLocalAudioStream(true);
    }

    /**
     * The current roleid-1 participant. onMemberJoin sets it and onUserOffline clears it; nothing
     * else in this class reads it.
     */
    private static ParticipantModel participantModel;
    /**
     * Must be set before members join, because onMemberJoin and onMemberLeave call
     * notifyUserUpdate on it directly.
     */
    private static ConferenceFacade mDataSource;

    /**
     * 设置第三方数据源
     *
     * @param facade
     */
    public static void setThirdPartDataSource(ConferenceFacade facade) {
        mDataSource = facade;
    }

    private static MtcHeadsetPlugReceiver mHeadsetPlugReceiver;
    private static AudioManager audioManager;

    /**
     * 配置音频设备
     */
    public static void configMediaDevice() {
        // Needs init to have run. The headset receiver is created and registered only once, and
        // later calls only repeat the speaker check.
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mHeadsetPlugReceiver == null) {
            mHeadsetPlugReceiver = new MtcHeadsetPlugReceiver();
            mHeadsetPlugReceiver.register(mContext);
            mHeadsetPlugReceiver.setAudioManager(audioManager);
        }
        //判断当前接入的设备, 耳机插入, 则不开启扬声器, 如果耳机没插入, 则开启扬声器
        if (((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn()) {
            //设置是否开启扬声器
            audioManager.setSpeakerphoneOn(false);
        } else {
            //设置是否开启扬声器
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * True between a ringing or off-hook state and the next idle state. It keeps
     * muteLocalAudioStream from overwriting the user's mute choice during a call.
     */
    private static boolean sIsInPhoneCall = false;


    /**
     * Records the user's mute choice in isMute only when no phone call is in progress. For
     * example, with isMute false, an incoming call mutes the engine but leaves isMute false, and
     * when the call ends the Listener restores false, so the microphone is live again.
     */
    public static boolean muteLocalAudioStream(boolean muted) {
        if (!sIsInPhoneCall) {
            isMute = muted;
        }
        return MediaController.muteLocalAudioStream(muted);
    }

    /**
     * Calls the engine directly and maps its status code to a boolean: 0 becomes true, and any
     * other code becomes false.
     */
    public static boolean muteAllRemoteAudioStreams(boolean muted) {
        int ret = MediaController.getRtcEngine().muteAllRemoteAudioStreams(muted);
        return (ret == 0);
    }

    /**
     * Same status mapping as muteAllRemoteAudioStreams, for the one remote user with the given
     * engine uid.
     */
    public static boolean muteRemoteAudioStream(int uid, boolean muted) {
        int ret = MediaController.getRtcEngine().muteRemoteAudioStream(uid, muted);
        return (ret == 0);
    }

    /**
     * Thin pass-throughs to MediaController. They keep no state here, so any mute flags live only
     * in MediaController or the engine.
     */
    public static boolean muteLocalVideoStream(boolean muted) {
        return MediaController.muteLocalVideoStream(muted);
    }

    public static boolean muteRemoteVideoStream(int uid, boolean muted) {
        return MediaController.muteRemoteVideoStream(uid, muted);
    }

    /**
     * The surface views are handed straight to MediaController; this class keeps no reference to
     * them.
     */
    public static void setupLocalVideo(SurfaceView localSurfaceView) {
        MediaController.setupLocalVideo(localSurfaceView);
    }

    public static void setupRemoteVideo(SurfaceView remoteSurfaceView, int uid) {
        MediaController.setupRemoteVideo(remoteSurfaceView, uid);
    }

    /**
     * 加入频道成功回调
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // The first success after init sends JOIN_CONF_OK; any later one, after a drop and rejoin,
        // sends REJOIN_CONF_OK. The flag is set only after the check, so the very first success is
        // never treated as a reconnect.
        super.onJoinChannelSuccess(channel, uid, elapsed);
        String log = "媒体频道加入成功 channel:" + channel + " uid:" + uid + " elapsed:" + elapsed;
        printLog(log);
        ReportHelper.logDebug(ReportEventIds.EVENT_9900017, log);
        if (TeachingConstant.isHasJoinOk()) {
            confReconnectOk();
        } else {
            handler.sendEmptyMessage(JOIN_CONF_OK);
        }
        TeachingConstant.setHasJoinOk(true);
    }

    /**
     * 重新加入频道成功回调
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        // Only logs and reports. The listener hears about reconnects through onJoinChannelSuccess
        // or confReconnectOk, not through this callback.
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        printLog("媒体频道重连成功");
        ReportHelper.logDebug(ReportEventIds.EVENT_9900035, "媒体频道重连成功");
    }

    /**
     * 离开频道成功回调
     *
     * @param stats     状态
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        // Only logs the session's total duration; the listener is not told.
        String log = "媒体频道离开成功 onLeaveChannel: totalDuration:" + stats.totalDuration;
        printLog(log);
        ReportHelper.logDebug(ReportEventIds.EVENT_9900025, log);
    }

    /**
     * 媒体频道错误回调
     *
     * @param err
     */
    @Override
    public void onError(int err) {
        // Only code 17 changes control flow: it fails the first join, or the reconnect if a join
        // already succeeded. The other known codes only get a message, and unknown codes are
        // logged with an empty message.
        String msg = "";
        if (err == 101) {
            msg = "无效的appid";
        } else if (err == 102) {
            msg = "无效的频道名";
        } else if (err == 17) {
            msg = "加入频道失败，意味着服务器主动拒绝了请求";
            if (TeachingConstant.isHasJoinOk()) {
                confReconnectFailed();
            } else {
                handler.sendEmptyMessage(JOIN_CONF_FAIL);
            }
        } else if (err == 1001) {
            msg = "加载媒体引擎失败";
        } else if (err == 1002) {
            msg = "打开本地音视频设备、启动通话失败";
        } else if (err == 1003) {
            msg = "打开本地摄像头失败";
        }
        String log = "媒体频道错误 err:" + err + " msg:" + msg;
        printLog(log);
        // Reporting runs for every error code, and any exception thrown while reporting is
        // ignored, so a reporting failure cannot end the engine callback.
        try {
            ReportHelper.logDebug(ReportEventIds.EVENT_9910008, log);
            ReportHelper.ignoreThrowableAlt(new Throwable("媒体频道异常 errorCode:" + err + " msg:" + log), ReportHelper.getReportIdE());
        } catch (Exception ignored) {
        }

    }

    /**
     * 用户加入回调
     *
     * @param uid
     * @param elapsed
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        printLog("媒体频道用户 uid:" + uid + "加入");
        try {
            // The engine uid is boxed into msg.obj and unboxed by the Handler's int cast before it
            // goes to onRemoteUserJoined.
            Message message = handler.obtainMessage();
            message.what = MEMBER_JOIN_MEDIA;
            message.obj = uid;
            handler.sendMessage(message);
        } catch (Exception ignored) {

        }
    }

    /**
     * 用户离开频道回调
     *
     * @param uid    唯一id
     * @param reason 离开理由
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        // Leaving the media channel does not touch the member maps; only the stored roleid-1 model
        // is cleared when the uid matches AgoraConstant.TeacherUid. Reason codes 0, 1 and 2 get a
        // message, and any other code logs with an empty one.
        if (uid == AgoraConstant.TeacherUid) {
            participantModel = null;
        }
        String strReason = "";
        if (reason == 0) {
            strReason = "用户离开媒体频道 主动离开";
        } else if (reason == 1) {
            strReason = "用户离开媒体频道 掉线";
        } else if (reason == 2) {
            strReason = "用户离开媒体频道 成为观众";
        }

        printLog(strReason + " uid:" + uid);
    }

    /**
     * 频道状态回调
     *
     * @param stats
     */
    @Override
    public void onRtcStats(RtcStats stats) {

    }

    /**
     * 用户mute视频回调
     *
     * @param uid
     * @param muted
     */
    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        String log = "";
        log = "媒体频道用户:" + uid;
        if (!muted) {
            log = log + " 恢复了视频发送";
        } else {
            log = log + " 暂停了视频发送";
        }
        printLog(log);
        // The engine uid and mute flag are packed into a MuteVideoBean, which the Handler delivers
        // to onMuteVideo.
        MuteVideoBean muteVideoBean = new MuteVideoBean();
        muteVideoBean.setUid(uid);
        muteVideoBean.setMuted(muted);
        Message msg = handler.obtainMessage();
        msg.what = CONF_USER_MUTE_VIDEO;
        msg.obj = muteVideoBean;
        handler.sendMessage(msg);
    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {
        // Builds and prints the log line; enabling or disabling video sends no listener event.
        super.onUserEnableVideo(uid, enabled);
        String log = "媒体频道用户:" + uid;
        if (enabled) {
            log = log + " 打开视频功能";
        } else {
            log = log + " 关闭视频功能";
        }
        List<ParticipantModel> participantModelList = getConfUserArrayList();
        for (ParticipantModel participantModel1 : participantModelList) {
            if (participantModel1.getUserUri().roleid != 1) {
                if (participantModel1.getUserUri().roleid == 4) {

                }
            }
        }
        printLog(log);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        printLog("媒体频道接收用户uid:" + uid + " 第一帧数据");
        // The uid of the first remote frame received is posted to the listener as
        // onFirstRemoteVideoFrame.
        Message msg = handler.obtainMessage();
        msg.what = CONF_FIRST_REMOTE_VIDEO_FRAME;
        msg.obj = uid;
        handler.sendMessage(msg);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        printLog("媒体频道接收用户uid:" + uid + " 解码第一帧数据");
        // Same pattern for the first decoded frame, delivered as onFirstRemoteVideoDecoded.
        Message msg = handler.obtainMessage();
        msg.what = CONF_FIRST_REMOTE_VIDEO_DECODED;
        msg.obj = uid;
        handler.sendMessage(msg);
    }

    @Override
    public void onCameraReady() {
        printLog("成功打开摄像头");
        super.onCameraReady();
    }

    @Override
    public void onVideoStopped() {
        super.onVideoStopped();
    }

    @Override
    public void onConnectionInterrupted() {
        // Interrupted and lost connections are only logged and reported here; the listener hears
        // of reconnect results through onJoinChannelSuccess or onError.
        super.onConnectionInterrupted();
        printLog("媒体频道连接中断");
        ReportHelper.logDebug(ReportEventIds.EVENT_9910013, "媒体频道连接中断");
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        printLog("媒体频道连接丢失，重连失败");
        ReportHelper.logDebug(ReportEventIds.EVENT_9910014, "媒体频道连接丢失，重连失败");
    }

    @Override
    public void onAudioQuality(final int uid, final int quality, final short delay, final short lost) {
        super.onAudioQuality(uid, quality, delay, lost);
        // Quality values 1 to 6 are logged under the tag agoraAudio with the names shown; any
        // other value logs nothing.
        switch (quality) {
            case 1:
                DebugUtils.printLogI("agoraAudio", "uid:" + uid + ",quality:EXCELLENT" + ",delay" + delay + ",lost" + lost);
                break;
            case 2:
                DebugUtils.printLogI("agoraAudio", "uid:" + uid + ",quality:GOOD" + ",delay" + delay + ",lost" + lost);
                break;
            case 3:
                DebugUtils.printLogI("agoraAudio", "uid:" + uid + ",quality:POOR" + ",delay" + delay + ",lost" + lost);
                break;
            case 4:
                DebugUtils.printLogI("agoraAudio", "uid:" + uid + ",quality:BAD" + ",delay" + delay + ",lost" + lost);
                break;
            case 5:
                DebugUtils.printLogI("agoraAudio", "uid:" + uid + ",quality:VBAD" + ",delay" + delay + ",lost" + lost);
                break;
            case 6:
                DebugUtils.printLogI("agoraAudio", "uid:" + uid + ",quality:QUALITY_DOWN" + ",delay" + delay + ",lost" + lost);
                break;
        }
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
        // Only the listed warning codes are logged, with the descriptions shown; all other codes
        // are ignored.
        switch (warn) {
            case 20:
                printLog("请求处于待定状态。一般是由于某个模块还没准 备好，请求被延迟处理");
                break;
            case 103:
                printLog(" ANNEL103 没有可用的频道资源。可能是因为服务端没法分 配频道资源。");
                break;
            case 104:
                printLog(" TIMEOUT104 查找频道超时。在加入频道时 SDK先要查找指定 的频道，出现该警告一般是因为网络太差，连接 不到服务器。");
                break;
            case 105:
                printLog(" TIMEOUT REJECTED105 查找频道请求被服务器拒绝。服务器可能没有办 法处理这个请求或请求是非法的。");
                break;
            case 106:
                printLog("106  MEOUT106 打开频道超时。查找到指定频道后，SDK接着打 开该频道，超时一般是因为网络太差，连接不到 服务器");
                break;
            case 107:
                printLog("107 打开频道请求被服务器拒绝。服务器可能没有办 法处理该请求或该请求是非法的。");
                break;
            case 1014:
                printLog("1014 运行时播放设备出现警告");
                break;
            case 1016:
                printLog(" ORDING_WARNING1016 音频设备模块:运行时录音设备出现警告");
                break;
            case 1019:
                printLog("  O_SILENCE1019 音频设备模块:没有采集到有效的声音数据");
                break;
            case 1020:
                printLog("  1020 音频设备模块：播放设备出现故障。");
                break;
            case 1021:
                printLog(" 1021 音频设备模块:录制设备出现故障。 ");
                break;
            case 1051:
                printLog(" 1051 音频处理模块:检测到啸叫");
                break;
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        super.onUserMuteAudio(uid, muted);
        if (muted) {
            printLog("用户 uid:" + uid + " 将音频静音");
        } else {
            printLog("用户 uid:" + uid + " 取消了音频静音");
        }

        // Works like onUserMuteVideo, but with a MuteAudioBean, which the Handler delivers to
        // onMuteAudio.
        MuteAudioBean muteAudioBean = new MuteAudioBean();
        muteAudioBean.setUid(uid);
        muteAudioBean.setMuted(muted);
        Message msg = handler.obtainMessage();
        msg.what = CONF_USER_MUTE_AUDIO;
        msg.obj = muteAudioBean;
        handler.sendMessage(msg);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        // Each speaker's volume is stored under its uid as a string. For example, uid 123 at
        // volume 80 becomes "123" → 80. A repeated uid keeps only the last volume, and an empty
        // speakers array sends only the total.
        VolumnBean volumnBean = new VolumnBean();
        volumnBean.setTotalVolume(totalVolume);
        for (io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo : speakers) {
            volumnBean.getVolumnMaps().put(audioVolumeInfo.uid + "", audioVolumeInfo.volume);
        }
        Message msg = handler.obtainMessage();
        msg.what = CONF_VOLUMN;
        msg.obj = volumnBean;
        handler.sendMessage(msg);
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        // Local and remote video stats are logged only; no event goes to the listener.
        super.onLocalVideoStats(stats);
        printLog("本地视频统计： 发送的码率:" + stats.sentBitrate + " 发送的帧率:" + stats.sentFrameRate);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        super.onRemoteVideoStats(stats);
        printLog("远端视频统计： 接收的码率:" + stats.receivedBitrate + " 接收的帧率:" + stats.receivedFrameRate + " delay：" + stats.delay + " width:" + stats.width + " high:" + stats.height);
    }


    @Override
    public void onLastmileQuality(int quality) {
        super.onLastmileQuality(quality);
        // Same 1 to 6 mapping and tag as onAudioQuality, without uid, delay or loss.
        switch (quality) {
            case 1:
                DebugUtils.printLogI("agoraAudio", "quality:EXCELLENT");
                break;
            case 2:
                DebugUtils.printLogI("agoraAudio", "quality:GOOD");
                break;
            case 3:
                DebugUtils.printLogI("agoraAudio", "quality:POOR");
                break;
            case 4:
                DebugUtils.printLogI("agoraAudio", "quality:BAD");
                break;
            case 5:
                DebugUtils.printLogI("agoraAudio", "quality:VBAD");
                break;
            case 6:
                DebugUtils.printLogI("agoraAudio", "quality:QUALITY_DOWN");
                break;
        }
    }

    /**
     * Every log line from this class goes through this method under the tag [Agora].
     */
    private static void printLog(String message) {
        DebugUtils.d("[Agora]", message);
    }

    /**
     * Each loop step calls getConfUserArrayList again, so each call builds a new list from the
     * map. It returns true as soon as any member has roleid 4.
     */
    public static boolean haveStudent() {
        boolean r = false;
        for (int i = 0; i < getConfUserArrayList().size(); i++) {
            if (getConfUserArrayList().get(i).getUserUri().roleid == 4) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * Same scan as haveStudent, looking for roleid 1.
     */
    public static boolean haveTeacher() {
        boolean r = false;
        for (int i = 0; i < getConfUserArrayList().size(); i++) {
            if (getConfUserArrayList().get(i).getUserUri().roleid == 1) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * Same scan as haveStudent, looking for roleid 3.
     */
    public static boolean haveAssistant() {
        boolean r = false;
        for (int i = 0; i < getConfUserArrayList().size(); i++) {
            if (getConfUserArrayList().get(i).getUserUri().roleid == 3) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * Same scan as haveStudent, looking for roleid 2.
     */
    public static boolean haveParent() {
        boolean r = false;
        for (int i = 0; i < getConfUserArrayList().size(); i++) {
            if (getConfUserArrayList().get(i).getUserUri().roleid == 2) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * Message codes for the static Handler. The values must stay distinct because handleMessage
     * switches on them.
     */
    private static final int JOIN_CONF_OK = 0;
    private static final int JOIN_CONF_FAIL = 1;
    private static final int MEMBER_LEAVE_CONF = 2;
    private static final int MEMBER_JOIN_SIGNAL = 3;
    private static final int CONF_DID_OFFLINE = 4;
    private static final int CONF_VOLUMN = 5;
    private static final int CONF_USER_MUTE_VIDEO = 6;
    private static final int CONF_FIRST_REMOTE_VIDEO_FRAME = 7;
    private static final int CONF_FIRST_REMOTE_VIDEO_DECODED = 8;
    private static final int REJOIN_CONF_OK = 9;
    private static final int REJOIN_CONF_FAILED = 10;
    private static final int CONF_USER_MUTE_AUDIO = 11;
    private static final int MEMBER_JOIN_MEDIA=12;

    /**
     * Created during class initialization with the no-argument constructor, so it posts to the
     * Looper of whichever thread first loads this class. Engine and signaling callbacks sent
     * through it therefore reach the listener on that thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The listener is read once per message, when the message is handled, so a listener
            // set after a message was posted still receives it.
            ConfCallbacks.ConfControlListener listener = getCallback();
            // Each code delivers through one listener method: JOIN_CONF_OK calls onConfJoined,
            // JOIN_CONF_FAIL onConfJoinFailed, CONF_DID_OFFLINE onConfOffline,
            // CONF_FIRST_REMOTE_VIDEO_FRAME onFirstRemoteVideoFrame,
            // CONF_FIRST_REMOTE_VIDEO_DECODED onFirstRemoteVideoDecoded, REJOIN_CONF_OK
            // onReconnectSucceeded, REJOIN_CONF_FAILED onReconnectFailed and MEMBER_JOIN_MEDIA
            // onRemoteUserJoined.
            switch (msg.what) {
                case JOIN_CONF_OK:
                    if (listener != null) {
                        listener.onConfJoined();
                    }
                    break;
                case JOIN_CONF_FAIL:
                    if (listener != null) {
                        listener.onConfJoinFailed();
                    }
                    break;
                case MEMBER_LEAVE_CONF:
                    if (listener != null) {
                        // The payload is the model already removed from the maps, so listener
                        // lookups by uid will no longer find it.
                        listener.onParticipantLeave((ParticipantModel) msg.obj);
                    }
                    break;
                case MEMBER_JOIN_SIGNAL:
                    if (listener != null) {
                        listener.onParticipantJoin((ParticipantModel) msg.obj);
                    }
                    break;
                case CONF_DID_OFFLINE:
                    if (listener != null) {
                        // Participant reset and the signaling logout run only when a listener
                        // exists.
                        ReplayManager.leaveConf();
                        SessionFacade.logoutAgora();
                        listener.onConfOffline();
                    }
                    break;
                case CONF_VOLUMN:
                    if (listener != null) {
                        VolumnBean volumnBean = (VolumnBean) msg.obj;
                        listener.onVolumeChanged(volumnBean);
                    }
                    break;
                case CONF_USER_MUTE_VIDEO:
                    if (listener != null) {
                        listener.onMuteVideo((MuteVideoBean) msg.obj);
                    }
                    break;
                case CONF_FIRST_REMOTE_VIDEO_FRAME:
                    if (listener != null) {
                        listener.onFirstRemoteVideoFrame((int) msg.obj);
                    }
                    break;
                case CONF_FIRST_REMOTE_VIDEO_DECODED:
                    if (listener != null) {
                        listener.onFirstRemoteVideoDecoded((int) msg.obj);
                    }
                    break;
                case REJOIN_CONF_OK:
                    if (listener != null) {
                        listener.onReconnectSucceeded();
                    }
                    break;
                case REJOIN_CONF_FAILED:
                    if (listener != null) {
                        listener.onReconnectFailed();
                    }
                    break;
                case CONF_USER_MUTE_AUDIO:
                    if (listener != null) {
                        listener.onMuteAudio((MuteAudioBean) msg.obj);
                    }
                    break;
                case MEMBER_JOIN_MEDIA:
                    if (listener != null) {
                        listener.onRemoteUserJoined((int) msg.obj);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * The user's last mute choice made outside a phone call. CallListener restores it when a call
     * ends.
     */
    private static boolean isMute = false;
    private static CallListener sCallListener;
    private static TelephonyManager sTelephonyManager;

    /**
     * Package-visible counter that nothing in this class reads or writes.
     */
    static long timeSpend = 0;

    /**
     * Listens to system call states to pause conference audio during phone calls. It works through
     * the static mute methods and therefore through MediaController's engine.
     */
    private static class CallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            //摘机或响铃说明在打电话
            if (TelephonyManager.CALL_STATE_OFFHOOK == state || TelephonyManager.CALL_STATE_RINGING == state) {
                sIsInPhoneCall = true;
                muteLocalAudioStream(true);
                muteAllRemoteAudioStreams(true);
                DebugUtils.printLogD("devuser", "打电话");
            }
            //电话结束
            if (TelephonyManager.CALL_STATE_IDLE == state) {
                // The restore runs only after a call state this listener saw. An idle state at
                // registration, with no call before it, changes nothing. configMediaDevice is then
                // run again to re-apply the headset and speakerphone choice.
                if (sIsInPhoneCall) {
                    sIsInPhoneCall = false;
                    muteLocalAudioStream(isMute);
                    muteAllRemoteAudioStreams(false);
                    DebugUtils.printLogD("devuser", "挂断");
                    configMediaDevice();
                }
            }
        }
    }

    /**
     * 重连失败
     */
    public static void confReconnectFailed() {
        // Uses the same Handler queue as the other events, so the reconnect result reaches the
        // listener in order after anything posted earlier.
        if (handler != null) {
            handler.sendEmptyMessage(REJOIN_CONF_FAILED);
            printLog("课堂重连失败");
        }
    }

    /**
     * 重连成功
     */
    public static void confReconnectOk() {
        // Called from onJoinChannelSuccess once the has-joined flag is already set; it leads to
        // onReconnectSucceeded on the listener.
        if (handler != null) {
            handler.sendEmptyMessage(REJOIN_CONF_OK);
            printLog("课堂重连成功");
        }
    }
}
