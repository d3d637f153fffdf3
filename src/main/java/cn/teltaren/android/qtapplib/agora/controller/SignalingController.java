/*
 * Wraps one shared Agora signaling client in static state and turns its callbacks into calls on
 * the login, conference and doodle delegates and on the chat message controller. The usual order
 * is setAgoraAPI, which builds the client once and installs the listener, then the delegate and
 * controller setters, login, and channelJoin. Incoming channel messages are filtered, decompressed
 * and routed by their ActionTypeKey. Member lists and joins trigger attribute requests whose
 * results become AgoraUserInfo objects for onMemberJoin. destoryAgoraAPI clears every static
 * reference and the reconnect counter, so the cycle can start again.
 */
package cn.teltaren.android.qtapplib.agora.controller;

import android.content.Context;

import cn.teltaren.android.qtapplib.agora.bean.AgoraUserInfo;
import cn.teltaren.android.qtapplib.agora.constant.AgoraConstant;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraConfDelegate;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraDoodleDelegate;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraLoginDelegate;
import cn.teltaren.android.qtapplib.agora.utils.TokenUtils;
import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;

import io.agora.AgoraAPI;
import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信令控制器
 */
public class SignalingController {
    /**
     * Null until setAgoraAPI runs and again after destoryAgoraAPI. The two send methods use it
     * without a null check, so setAgoraAPI must run before either of them.
     */
    private static AgoraAPIOnlySignal agoraAPI;
    /**
     * Receives only the "data" part of chat messages. Unlike the delegates, setMessageController
     * replaces it on every call.
     */
    public static MessageController messageController;
    /**
     * The three delegates are first-set-wins: each setter ignores new values while a delegate is
     * stored, until destoryAgoraAPI clears them.
     */
    private static AgoraLoginDelegate agoraLoginDelegate;
    private static AgoraConfDelegate agoraConfDelegate;
    private static AgoraDoodleDelegate agoraDoodleDelegate;
    /** 信令密钥 */
    public static String signalingKey;
    /** 重连次数 */
    public static int retryTime = 0;

    /**
     * 设置信令控制器AgoraAPI
     *
     * @param context 上下文
     */
    public static void setAgoraAPI(Context context) {
        // Repeated calls keep the first instance and the first context. This means the listener is
        // installed once per instance, not once per call.
        if (agoraAPI == null) {
            agoraAPI = AgoraAPI.getInstance(context, AgoraConstant.appId);
            // Must come after the assignment, because initSignalingListener calls callbackSet on
            // agoraAPI.
            initSignalingListener();
        }
    }

    /**
     * 获取AgoraAPI
     *
     * @return AgoraAPI
     */
    public static AgoraAPIOnlySignal getAgoraAPI() {
        // Returns null before setup or after destroy. The listener uses it to request member
        // attributes.
        return agoraAPI;
    }

    /**
     * 频道发送消息
     *
     * @param content
     * @return
     */
    public static boolean messageChannelSend(String content) {
        printLog("信令发送消息 content:" + content + " channelName:" + TeachingConstant.CHANNEL_NAME);
        boolean result = true;
        // The SDK reports online as the int 1. When offline, nothing is sent and false is
        // returned. True only means the message was handed to the SDK; the real outcome arrives
        // later in onMessageSendSuccess or onMessageSendError.
        if (agoraAPI.isOnline() == 1) {
            //如果在线
            agoraAPI.messageChannelSend(TeachingConstant.CHANNEL_NAME, content, null);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 点对点发送消息
     *
     * @param account
     * @param uid
     * @param content
     * @return
     */
    public static boolean messageInstantSend(String account, int uid, String content) {
        printLog("信令发送点对点消息 account: " + account+" content:"+content+" channelName:"+TeachingConstant.CHANNEL_NAME);
        boolean result = true;
        // Same online rule as messageChannelSend, but the message goes to one account and uid
        // instead of the channel.
        if (agoraAPI.isOnline() == 1) {
            //如果在线
            agoraAPI.messageInstantSend(account, uid, content, null);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 设置 AgoraLoginDelegate
     *
     * @param agoraLoginCallBack
     */
    public static void setAgoraLoginDelegate(AgoraLoginDelegate agoraLoginCallBack) {
        // A second delegate passed while one is already stored is silently ignored.
        if (agoraLoginDelegate == null) {
            agoraLoginDelegate = agoraLoginCallBack;
        }
    }

    /**
     * 设置AgoraDoodleDelegate
     *
     * @param agoraDoodleDelegate
     */
    public static void setAgoraDoodleDelegate(AgoraDoodleDelegate agoraDoodleDelegate) {
        if (SignalingController.agoraDoodleDelegate == null) {
            SignalingController.agoraDoodleDelegate = agoraDoodleDelegate;
        }
    }

    /**
     * 设置AgoraConfDelegate
     *
     * @param agoraConfDelegate
     */
    public static void setAgoraConfDelegate(AgoraConfDelegate agoraConfDelegate) {
        if (SignalingController.agoraConfDelegate == null) {
            SignalingController.agoraConfDelegate = agoraConfDelegate;
        }
    }


    /**
     * 初始化信令监听
     */
    public static void initSignalingListener() {
        // A single anonymous callback handles every SDK event. mAccounts lives inside it, so a new
        // list exists only when initSignalingListener runs again.
        agoraAPI.callbackSet(new NativeAgoraAPI.CallBack() {
            // Holds accounts reported by onChannelUserList, so their attribute results can be
            // marked as already present rather than newly joined. Each entry is removed once it
            // has been used.
            private List<String> mAccounts = new ArrayList<>();
            @Override
            public void onLog(String log) {
            }

            @Override
            public void onReconnecting(int nretry) {
                super.onReconnecting(nretry);
                // The count runs across retries and is reset only by onReconnected or destroy. On
                // the fourth attempt the offline notification fires; later attempts (5, 6, …) do
                // not match, so it fires once per reconnect cycle.
                retryTime++;
                String msg = "执行信令重连" + retryTime + "次";
                if (retryTime == 4) {
                    //信令重连4次回调
                    if (agoraConfDelegate != null) {
                        agoraConfDelegate.onConfDidOffline();
                    }
                }
                printLog(msg);
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900031, msg);
            }

            @Override
            public void onReconnected(int fd) {
                super.onReconnected(fd);
                // Resetting lets the next disconnection count from 1 again and reach the offline
                // threshold anew.
                retryTime = 0;
                String msg = "信令重连成功 fd:" + fd;
                printLog(msg);
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900032, msg);
            }

            @Override
            public void onLoginSuccess(int uid, int fd) {
                String msg = "信令登录成功 uid:" + uid+" fd:"+fd;
                printLog(msg);
                //信令登录回调
                if (agoraLoginDelegate != null) {
                    agoraLoginDelegate.agoraLoginOk();
                }
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900033, msg);
            }

            @Override
            public void onLoginFailed(int ecode) {
                String msg = "信令登录失败 ecode:" + ecode;
                printLog(msg);
                //信令登录失败回调
                if (agoraLoginDelegate != null) {
                    agoraLoginDelegate.agoraLoginFail();
                }
                // Keeps any exception thrown while reporting from leaving the SDK callback.
                try {
                    ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9910012, msg);
                    ReportHelper.ignoreThrowableAlt(new Throwable(msg), ReportHelper.getReportIdJ());
                }catch (Exception e){

                }
            }

            @Override
            public void onLogout(int ecode) {
                // With no login delegate, the method returns before logging or reporting, so the
                // logout leaves no trace at all.
                if (agoraLoginDelegate == null) {
                    //如果信令登录CallBack为空 不处理
                    return;
                }
                String reason = "";
                // Code 101 calls logoutOk, 102 tells the conference delegate it is offline, and
                // 103 calls logouted. Code 100 only sets the reason, and any other code leaves the
                // reason empty.
                if (ecode == 100) {
                    //被挤下线或其他原因
                    reason = "被挤下线或其他原因";
                    if (agoraLoginDelegate != null) {
                    }

                } else if (ecode == 101) {
                    //主动退出
                    reason = "主动退出";
                    if (agoraLoginDelegate != null) {
                        //信令退出登录回调
                        agoraLoginDelegate.logoutOk();
                    }

                } else if (ecode == 102) {
                    //网络断开
                    reason = "网络断开";
                    if (agoraConfDelegate != null) {
                        agoraConfDelegate.onConfDidOffline();
                    }
                } else if (ecode == 103) {
                    //被T下线
                    reason = "被T下线";
                    if (agoraLoginDelegate != null) {
                        //信令退出登录回调
                        agoraLoginDelegate.logouted();
                    }

                }
                String msg = "信令退出登录成功 " + " reason:" + reason + " ecode:" + ecode;
                printLog(msg);
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900034, msg);
            }

            @Override
            public void onChannelJoined(String channelID) {
                String msg = "信令频道加入成功 chatID:" + channelID;
                // The join is forwarded only while CHANNEL_NAME is non-empty; the delegate
                // receives the channel id the SDK reported.
                if (agoraConfDelegate != null && !StringUtils.isEmpty(TeachingConstant.CHANNEL_NAME)) {
                    //信令加入频道成功回调

                    agoraConfDelegate.onJoinSignalingOk(channelID);
                }
                printLog(msg);
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900016, msg);
            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                String msg = "信令频道加入失败 chatID:" + channelID + " ecode:" + ecode;
                // Reporting below is wrapped the same way as in onLoginFailed, so report errors
                // stay inside the callback.
                if (agoraConfDelegate != null) {
                    //信令加入频道失败回调
                    agoraConfDelegate.onJoinSignalingFail();
                }
                printLog(msg);
                try {
                    ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9910007, msg);
                    ReportHelper.ignoreThrowableAlt(new Throwable(msg), ReportHelper.getReportIdJ());
                } catch (Exception e) {

                }
            }

            @Override
            public void onChannelLeaved(String channelID, int ecode) {
                super.onChannelLeaved(channelID, ecode);
                String msg = "信令频道离开成功 chatID:" + channelID + " ecode:" + ecode;
                printLog(msg);
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900024, msg);
            }

            @Override
            public void onChannelUserJoined(String account, int uid) {
                String msg = "信令频道有用户加入 account:" + account + " uid:" + uid;
                // Attributes are requested only when a conference delegate exists, because their
                // only use is onMemberJoin. The result arrives asynchronously in
                // onUserAttrAllResult.
                if (agoraConfDelegate != null) {
                    //获取频道成员属性，全部重刷，放在加入回调
                    SignalingController.getAgoraAPI().getUserAttrAll(account);
                }
                printLog(msg);
            }

            @Override
            public void onUserAttrAllResult(String account, String value) {
                AgoraUserInfo userInfo = new AgoraUserInfo();
                try {
                    // If value is not a JSON object, the outer catch logs it and no member join is
                    // reported.
                    JSONObject json = new JSONObject(value);
                    //第一个为uid 最后一个为agorauid
                    int uidIndex = account.indexOf("_");
                    String uid = account.substring(0, uidIndex);
                    int roleIndex = account.lastIndexOf("_");
                    String role = account.substring(uidIndex + 1, roleIndex);
                    long agorauid = Long.parseLong(account.substring(roleIndex + 1, account.length()));
                    DebugUtils.printLogD("AgoraMember",uid);
                    userInfo.setUid(uid);
                    userInfo.setRole(Integer.parseInt(role));
                    userInfo.setAgoraUId(agorauid);
                    JSONObject ob = null;
                    try {
                        String userInfoString = json.optString("userInfo");
                        // optString returns an empty string for a missing key, so a missing
                        // userInfo also leads to the default values.
                        if (userInfoString == null || userInfoString.trim().length() <= 0) {
                            //如果为空的话加默认值
                            userInfo.setDefaultUserinfo();
                        } else {
                            ob = new JSONObject(userInfoString);
                            userInfo.setName(ob.optString("name"));
                            userInfo.setSchoolCode(ob.optString("schoolCode"));
                            userInfo.setHeadimg(ob.optString("headImg"));
                            userInfo.setLevel(ob.optInt("level"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //如果取失败了也加默认值
                        userInfo.setDefaultUserinfo();
                        printLog("获取信令成员属性失败 value：" + value + " " + e.getMessage());
                    }
                    if (agoraConfDelegate != null) {
                        // True means the account joined after we did. False means it came from the
                        // initial user list; removing it here makes a later rejoin of the same
                        // account count as new.
                        boolean isOnLline = true;
                        if (mAccounts.contains(account)) {
                            isOnLline = false;
                            mAccounts.remove(account);
                        }
                        //信令成员加入回调
                        agoraConfDelegate.onMemberJoin(userInfo, isOnLline);
                        printLog("获取信令成员属性成功 value：" + value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    printLog("获取信令成员属性失败 value：" + value + " " + e.getMessage());
                }
                // The superclass call runs whether parsing succeeded or failed.
                super.onUserAttrAllResult(account, value);
            }


            @Override
            public void onChannelUserLeaved(String account, int uid) {
                printLog("信令频道有用户离开 account:" + account + " uid:" + uid);
                if (agoraConfDelegate != null) {
                    //信令成员离开回调
                    agoraConfDelegate.onMemberLeave(account);
                }
            }

            @Override
            public void onUserAttrResult(String account, String name, String value) {
                super.onUserAttrResult(account, name, value);
            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uid) {
                // Accounts are stored before the attribute requests go out, so every result that
                // comes back finds its account in mAccounts.
                for (String account : accounts) {
                    mAccounts.add(account);
                    printLog("信令频道现有用户 account:" + account);
                }
                    // One asynchronous request per account. Each result comes back separately
                    // through onUserAttrAllResult.
                    for (int i = 0; i < accounts.length; i++) {
                        //频道现有用户列表 查询用户信息回调
                        SignalingController.getAgoraAPI().getUserAttrAll(accounts[i]);
                    }
            }

            @Override
            public void onInviteReceivedByPeer(String channelID, String account, int uid) {
            }

            @Override
            public void onInviteEndByMyself(String channelID, String account, int uid) {
            }

            @Override
            public void onMessageSendError(String messageID, int ecode) {
                super.onMessageSendError(messageID, ecode);
                String msg = "信令发送消息试失败 messageID:" + messageID + " ecode:" + ecode;
                printLog(msg);
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9910003, msg);
            }

            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                super.onMessageInstantReceive(account, uid, msg);
                printLog("信令频道 单播 收到消息 msg:" + msg + " account:" + account + " uid:" + uid + " 当前账号:" + StringUtils.getUidRoleAgoraUId()+" 发送方:"+account + " 从userinfo:"+ UserInfoHelper.getUserInfo().getUid());
                try {
                    // A teacher_camera_status message is dropped here, and every other action goes
                    // to the doodle delegate with the sender account. A message that is not JSON,
                    // or has no ActionTypeKey, throws and is caught, so it is also dropped.
                    if(new JSONObject(msg).get("ActionTypeKey").equals("teacher_camera_status")){
                        if(UserInfoHelper.getUserInfo().getRole()==1) {
                        }
                    }else {
                        agoraDoodleDelegate.AgoraConfDataReceived(msg, account);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                try {
                        // Channel messages come back to their sender too. A message is skipped
                        // when its account equals the local account, which is built the same way
                        // as the login account.
                        if(StringUtils.getUidRoleAgoraUId().equals(account)){//发送人是自己，忽略
                            DebugUtils.d("agora","发送人是自己，忽略");
                            return;
                        }
                        printLog("信令频道 收到消息 msg:" + msg + " account:" + account + " uid:" + uid + " 当前账号:" + StringUtils.getUidRoleAgoraUId()+" 发送方:"+account + " 从userinfo:"+ UserInfoHelper.getUserInfo().getUid());
                        //============信令消息压缩处理============
                        if(msg.startsWith("gzip|", 0)&&msg.length()>("gzip|".length())){
                            msg = ChatMuteManager.decompressString(msg);
                        }
                        // Routing: chat passes its "data" field as a string to messageController,
                        // teacher_camera_status is ignored, and everything else goes whole (after
                        // decompression) to the doodle delegate. Any exception here is printed and
                        // the message is dropped.
                        if(new JSONObject(msg).get("ActionTypeKey").equals("chat")) {
                            messageController.receiveMessage(channelID, account, uid,new JSONObject(msg).get("data").toString());
                        }else if(new JSONObject(msg).get("ActionTypeKey").equals("teacher_camera_status")){
                        }else {
                            agoraDoodleDelegate.AgoraConfDataReceived(msg, account);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessageSendSuccess(String messageID) {
                printLog("信令发送消息试成功 messageID:" + messageID);
                super.onMessageSendSuccess(messageID);
            }
        });
    }


    /**
     * 信令销毁登录
     */
    public static void destoryAgoraAPI() {
        // After this, login returns false and channelJoin, channelLeave and setAttr no longer
        // reach the SDK until setAgoraAPI runs again. Cleared delegates can be set again.
        agoraAPI = null;
        agoraConfDelegate = null;
        agoraDoodleDelegate = null;
        agoraLoginDelegate = null;
        messageController = null;
        retryTime = 0;
        //移除缓存的ChannelKey
        TokenUtils.destoryChannelKey();
    }

    /**
     * 设置控制器
     *
     * @param controller 控制器Impl
     */
    public static void setMessageController(MessageController controller) {
        // Replaces any existing controller; this setter is not first-set-wins.
        messageController = controller;
    }

    /**
     * 打印日志
     *
     * @param log 日志
     */
    private static void printLog(String log) {
        DebugUtils.d("[Agora]", log);
    }

    /**
     * 信令登录
     */
    public static boolean login() {
        // Needs the client and should be preceded by setting signalingKey. Returning true only
        // means the login request was issued; the result arrives in onLoginSuccess or
        // onLoginFailed.
        if (agoraAPI != null) {
            String account = StringUtils.getUidRoleAgoraUId();
            agoraAPI.login(AgoraConstant.appId, account, signalingKey, 0, "");
            String msg = "执行信令登录" + " account:" + account;
            printLog(msg);
            ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900005, msg);
            return true;
        } else {
            return false;
        }
    }


    /**
     * 检测是否在线
     */
    public static boolean isOnline() {
        boolean isOnline = false;
        if (agoraAPI != null) {
            // Every call reports an online or offline event, so polling produces one report per
            // call. A missing client is reported under the offline event id.
            isOnline = agoraAPI.isOnline() == 1;
            String msg = "";
            if (isOnline) {
                //信令在线
                msg = "信令在线";
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900007, msg);
            } else {
                //信令离线
                msg = "信令离线";
                ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900008, msg);
            }
            printLog(msg);
        } else {
            String msg = "信令未初始化";
            printLog("信令未初始化");
            ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900008, msg);
        }
        return isOnline;
    }

    /**
     * 信令加入
     */
    public static void channelJoin(String channelID) {
        String msg = "执行信令频道加入:" + channelID;
        if (agoraAPI != null) {
            // The log entry and the report are written even when there is no client and nothing is
            // joined.
            agoraAPI.channelJoin(channelID);
        }

        printLog(msg);
        ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900014, msg);
    }

    /**
     * 信令离开
     */
    public static void channelLeave() {
        String msg = "执行信令频道退出:" + TeachingConstant.CHANNEL_NAME;
        if (agoraAPI != null) {
            // Leaves TeachingConstant.CHANNEL_NAME, which is not necessarily the id that was
            // passed to channelJoin.
            agoraAPI.channelLeave(TeachingConstant.CHANNEL_NAME);
        }

        printLog(msg);
        ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900021, msg);
    }

    /**
     * 设置自己成员属性
     */
    public static void setAttr(String name, String attr) {
        String msg = "设置成员属性 key:" + name + " value:" + attr;
        if (agoraAPI != null) {
            // Both the attribute change and the log happen only when a client exists.
            agoraAPI.setAttr(name, attr);
            printLog(msg);
        }

    }

    /**
     * 信令控制器接口
     */
    public interface MessageController {
        /**
         * 收到信令消息
         *
         * @param channelID 频道id
         * @param account   账号
         * @param uid       用户id
         * @param msg       消息
         */
        void receiveMessage(String channelID, String account, int uid, String msg);
    }

}
