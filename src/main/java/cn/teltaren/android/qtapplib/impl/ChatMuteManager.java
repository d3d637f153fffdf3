/*
 * Keeps a course's chat mute list and mute status, and sends chat notices and mute lists to the
 * meeting service. initCourse loads the course's list from the message database through
 * loadMuteList and reads the per-course mute status from AccountPreferences. It then marks each
 * listed user through ConfPresenter.saveConfState, and later calls reuse the cached muteList and
 * courseId it sets. Single-member saves and deletes run as long tasks on ThreadPoolManager, while
 * notices and mute lists go out as enqueued Retrofit calls, with notice results passed to the
 * notice and chat listeners. User changes pass through an Android Handler, which re-marks listed
 * users and then hands the change to weakly held UserUriListeners.
 */
package cn.teltaren.android.qtapplib.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.schedule.MuteListBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.api.MeettingApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.meetting.ChatNoticeReq;
import cn.teltaren.android.qtapplib.http.api.request.meetting.SendChatNoticeReq;
import cn.teltaren.android.qtapplib.http.api.request.meetting.UploadChatMuteReq;
import cn.teltaren.android.qtapplib.http.api.response.meetting.ChatNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.meetting.SendChatNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.meetting.UploadChatMuteResp;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.thinkjoy.common.protocol.ResponseT;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Retrofit;

public class ChatMuteManager {
    private static final String TAG = "ChatMsgImpl";
    private static volatile ChatMuteManager instance = null;
    // 禁言类型
    public static final int MUTE_TYPE_NONE = 0;
    public static final int MUTE_TYPE_ALL = 1;
    public static final int MUTE_TYPE_PART = 2;

    // 压缩字符串的前缀
    public static final String GZIP_PREFIX = "gzip|";
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    /**
     * Reloads muteList from the database on each call, so the count reflects stored rows rather
     * than beans added only through addMuteBean; with courseId still null the list becomes null
     * and the count is 0.
     */
    public int getMuteCount() {
        reloadMuteList(courseId);
        return muteList == null ? 0 : muteList.size();
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * Set to false by initCourse when the course has no stored mute status and to true when it has
     * one, whatever its value; setMuted overrides it.
     */
    private boolean muted = false;
    /**
     * Listeners are held weakly so registering does not keep them alive; cleared references stay
     * in the list and are skipped during dispatch.
     */
    private List<WeakReference<ConfCallbacks.UserUriListener>> listeners = new ArrayList<WeakReference<ConfCallbacks.UserUriListener>>();
    private ConfCallbacks.NoticeListener sendNoticeListener;
    private ConfCallbacks.ChatListener chatNoticeListener;
    private String courseId;
    private Context context;
    /**
     * Cached mute list of the current course; replaced wholesale by initCourse, reloadMuteList and
     * clearMuteList, and appended to by addMuteBean.
     */
    List<MuteListBean> muteList;
    private static final int MSG_WHAT_USER_CHANGED = 100;
    /**
     * The Handler is bound to the looper of the thread that constructs this manager, so that
     * thread needs a Looper, and listeners are called on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_USER_CHANGED) {
                ConfUserUri user = (ConfUserUri) msg.obj;
                // The key uses the same uid_role_schoolcode form as MuteListBean user ids, e.g.
                // uid 12, roleid 3 and schoolcode "A1" give "12_3_A1".
                String userId = user.uid + "_" + user.roleid + "_" + user.schoolcode;
                int action = msg.arg1;
                // Any action other than 2 re-marks a listed user with state 1 before listeners
                // hear of the change; action 2 only notifies listeners.
                if (action != 2 && muteList != null) {
                    for (MuteListBean bean : muteList) {
                        // 若该用户在禁言名单中，则修改其状态
                        if (bean.getUserid().equals(userId)) {
                            ConfPresenter.saveConfState(bean.getUserid(), 1);
                        }
                    }
                }
                if (listeners != null) {
                    for (int j = 0; j < listeners.size(); j++) {
                        ConfCallbacks.UserUriListener listener = listeners.get(j).get();
                        if (listener != null) {
                            listener.onUserUriChanged(user, action);
                        }
                    }
                }
            }
        }
    };

    /**
     * Null listeners are ignored; the same listener added twice is called twice per change.
     */
    public void addListener(ConfCallbacks.UserUriListener uriListener) {
        if (uriListener != null) {
            if (listeners == null) {
                listeners = new ArrayList<WeakReference<ConfCallbacks.UserUriListener>>();
            }
            listeners.add(new WeakReference<ConfCallbacks.UserUriListener>(uriListener));
        }
    }

    // 设置发送公告listener
    public void setSendNoticeListener(ConfCallbacks.NoticeListener sendListener){
        this.sendNoticeListener=sendListener;
    }
    // 设置拉取公告listener
    public void setChatNoticeListener(ConfCallbacks.ChatListener chatListener){
        this.chatNoticeListener=chatListener;
    }

    // 初始化数据
    public void initCourse(String courseId) {
        // Must run first: sendChatNotice and isAllMuted read this field, and getMuteCount reloads
        // with it.
        this.courseId = courseId;
        // 初始化禁言列表
        muteList = loadMuteList(courseId);
        if (muteList == null) {
            muteList = new ArrayList<>();
        }
        // Built as uid_role_schoolcode so it can be compared with MuteListBean.getUserid().
        String myId = UserInfoHelper.getUserInfo().getUid() + "_" +
                UserInfoHelper.getUserInfo().getRole() + "_" +
                UserInfoHelper.getUserInfo().getSchoolCode();

        String muteStatus=AccountPreferences.getInstance(). getMuteStatus(this.courseId);
        // A missing or empty status counts as a first visit: status 1 is stored, and the local
        // copy is set to "1" so the checks in the loop below compare against a non-null value.
        if(muteStatus==null|| muteStatus.equals("")) {
            AccountPreferences.getInstance().setMuteStatus(this.courseId,1);
            muted=false;
            muteStatus="1";
        }else{
            muted=true;
        }
        for (MuteListBean bean : muteList) {
            // 修改禁言名单中人员的状态
            ConfPresenter.saveConfState(bean.getUserid(), 1);
            // 若自己被禁言,则修改自己禁言状态
            if (myId.equals(bean.getUserid())&&(!muteStatus.equals("2"))&&(!muteStatus.equals("3"))){
                AccountPreferences.getInstance().setMuteStatus(this.courseId,MUTE_TYPE_PART);
            }
        }
    }

    // 更新禁言列表
    public void reloadMuteList(String courseId) {
        muteList = loadMuteList(courseId);
    }

    /*
     * status==1 时只修改禁言名单中人员的状态，否则修改所有参会人员的状态
     * */
    public void applyMuteStatus(int status) {
        // 只修改禁言名单中的人员
        if (1 == status) {
            // Needs muteList to be set, as it is after initCourse or addMuteBean.
            for (MuteListBean bean : muteList) {
                // 修改参会人员禁言状态
                ConfPresenter.saveConfState(bean.getUserid(), status);
            }
        }
        // 修改所有参会人员
        else {
            // Participants without a user URI are skipped, since no id can be built for them.
            for (ParticipantModel model : ConfPresenter.getParticipants()) {
                if (model.getUserUri() != null) {
                    // 修改参会人员禁言状态
                    ConfPresenter.saveConfState(model.getUserUri().uid +
                            "_" + model.getUserUri().roleid +
                            "_" + model.getUserUri().schoolcode, status);
                }
            }
        }
    }

    /**
     * Produces one object per cached bean with uid, role, schoolCode and userId; an empty list
     * gives an empty array.
     */
    public JSONArray toJson() throws JSONException {
        JSONArray jsa = new JSONArray();
        for (MuteListBean bean : muteList) {
            JSONObject js = new JSONObject();
            js.put("uid", bean.getUid());
            js.put("role", bean.getRole());
            js.put("schoolCode", bean.getSchoolCode());
            js.put("userId", bean.getUserid());
            jsa.put(js);
        }
        return jsa;
    }

    /**
     * Appends in memory only; duplicates are not checked and nothing is written to the database.
     */
    public void addMuteBean(MuteListBean bean) {
        if (muteList != null) {
            muteList.add(bean);
        } else {
            muteList = new ArrayList<>();
            muteList.add(bean);
        }
    }

    /*
     * 根据课的id，加载该课的禁言名单
     * */
    public final List<MuteListBean> loadMuteList(String courseId) {
        // A null course id returns null, which getMuteCount turns into a count of 0; otherwise the
        // result is never null.
        if (courseId == null) {
            return null;
        } else {
            MsgDbHelper msgDbHelper = new MsgDbHelper();
            List<MuteListBean> list = msgDbHelper.getMuteList(courseId);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /*
     * 判断该用户是否在禁言名单里面
     * */
    public final boolean isMuteMember(String courseId, String userId) {
        // Reads the database directly rather than the cached muteList, so it sees rows saved by
        // saveMuteMember once that task has run.
        if (userId == null || courseId == null) {
            return false;
        }
        MsgDbHelper msgDbHelper = new MsgDbHelper();
        List<MuteListBean> list = msgDbHelper.getMuteMember(courseId, userId);
        return list != null && list.size() > 0;
    }

    /*
     * 把课的id、用户的 userId 和 role 保存到数据库
     * */
    public final void saveMuteMember(final String userId, final int role, final String courseId) {
        if (userId == null || courseId == null) {
            return;
        }
        // The insert runs later on the long-task pool and leaves muteList untouched; a
        // reloadMuteList right after this call may not yet see the new row.
        ThreadPoolTask threadPoolTask = new ThreadPoolTask("saveMuteMember") {
            @Override
            public void doTask(Object param) {
                BundleDbHelper bundleDbHelper = new BundleDbHelper();
                MuteListBean muteListBean = new MuteListBean();
                muteListBean.setCourseId(courseId);
                muteListBean.setRole(role);
                muteListBean.setUserid(userId);
                bundleDbHelper.insertData(MuteListBean.class, muteListBean);
            }
        };
        ThreadPoolManager.postLongTask(threadPoolTask);
    }


    /*
     * 从数据库删除该课中该用户的禁言记录
     * */
    public final void removeMuteMember(final String userId, final String courseId) {
        if (userId == null || courseId == null) {
            return;
        }
        // Deletes rows matching both course id and user id on the long-task pool; the cached
        // muteList keeps the bean until it is reloaded.
        ThreadPoolTask threadPoolTask = new ThreadPoolTask("removeMuteMember") {
            @Override
            public void doTask(Object param) {
                HashMap<String, Object> where = new HashMap<>();
                where.put("courseId", courseId);
                where.put("userId", userId);
                BundleDbHelper bundleDbHelper = new BundleDbHelper();
                bundleDbHelper.deleteData(MuteListBean.class, where);
            }
        };
        ThreadPoolManager.postLongTask(threadPoolTask);
    }

    /**
     * Unlike removeMuteMember, the deletes run synchronously on the calling thread, one per cached
     * bean, each using that bean's own course id; a null list is left null.
     */
    public final void clearMuteList() {
        if (muteList != null) {
            for (MuteListBean bean : muteList) {
                HashMap<String, Object> where = new HashMap<>();
                where.put("courseId", bean.getCourseId());
                where.put("userId", bean.getUserid());
                BundleDbHelper bundleDbHelper = new BundleDbHelper();
                bundleDbHelper.deleteData(MuteListBean.class, where);
            }
            muteList = new ArrayList<>();
        }

    }


    /**
     * Each response leads to exactly one listener call. Non-empty content goes to
     * onChatNoticeLoaded. A null response, null body, empty content or code error goes to
     * onChatNoticeEmpty. The listener is read when the callback fires.
     */
    public void requestChatNotice(Context context, String courseId) {
        // Uses the courseId argument, not the field set by initCourse.
        ChatNoticeReq noticeReq = new ChatNoticeReq();
        noticeReq.setCourseId(courseId);
        noticeReq.setRole(UserInfoHelper.getUserInfo().getRole());
        noticeReq.setUid(UserInfoHelper.getUserInfo().getUid());

        BaseRequestT baseReqT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, noticeReq);
        MeettingApi userMettingApi = BaseApiService.getService().getApiImp(MeettingApi.class);
        userMettingApi.getMeetingNotice(UserInfoHelper.getToken(), baseReqT).enqueue(new BaseCallBack<ResponseT<ChatNoticeResp>>(context) {
            @Override
            public void onSucceed(ResponseT<ChatNoticeResp> response, Retrofit retrofit) {
                if (response == null) {
                    if (chatNoticeListener != null) {
                        chatNoticeListener.onChatNoticeEmpty();
                    }
                } else {
                    ChatNoticeResp chatNoticeResp = response.getBizData();
                    if (chatNoticeResp != null) {
                        if (chatNoticeResp.getContent() != null && chatNoticeResp.getContent().length() > 0) {
                            if (chatNoticeListener != null) {
                                chatNoticeListener.onChatNoticeLoaded(chatNoticeResp.getContent());
                            }
                        } else {
                            if (chatNoticeListener != null) {
                                chatNoticeListener.onChatNoticeEmpty();
                            }
                        }
                    } else {
                        if (chatNoticeListener != null) {
                            chatNoticeListener.onChatNoticeEmpty();
                        }
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                if (chatNoticeListener != null) {
                    chatNoticeListener.onChatNoticeEmpty();
                }
            }
        });
    }

    /*
     * 发送公告
     * */
    private void sendChatNotice(Context context, final String content) {
        SendChatNoticeReq sendNoticeReq = new SendChatNoticeReq();
        // Uses the courseId field, so initCourse must have run for the notice to target a course.
        sendNoticeReq.setCourseId(courseId);
        sendNoticeReq.setRole(UserInfoHelper.getUserInfo().getRole());
        sendNoticeReq.setUid(UserInfoHelper.getUserInfo().getUid());
        sendNoticeReq.setContent(content);

        BaseRequestT baseReqT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, sendNoticeReq);
        MeettingApi userMettingApi = BaseApiService.getService().getApiImp(MeettingApi.class);
        userMettingApi.sendMeetingNotice(UserInfoHelper.getToken(), baseReqT).enqueue(new BaseCallBack<ResponseT<SendChatNoticeResp>>(context) {
            @Override
            public void onSucceed(ResponseT<SendChatNoticeResp> response, Retrofit retrofit) {
                if (response == null) {
                    if (sendNoticeListener != null) {
                        sendNoticeListener.onNoticeSendFailed();
                    }
                } else {
                    SendChatNoticeResp sendChatNoticeResp = response.getBizData();
                    // Only status 1 counts as sent; a missing body, status 0 or any other value
                    // reports failure. The success callback echoes the locally sent content rather
                    // than anything from the response.
                    if (sendChatNoticeResp == null || sendChatNoticeResp.getStatus() == 0) {
                        // 发送公告失败
                        if (sendNoticeListener != null) {
                            sendNoticeListener.onNoticeSendFailed();
                        }
                    } else if (1 == sendChatNoticeResp.getStatus()) {
                        if (sendNoticeListener != null) {
                            sendNoticeListener.onNoticeSent(content);
                        }
                    } else {
                        if (sendNoticeListener != null) {
                            sendNoticeListener.onNoticeSendFailed();
                        }
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                if (sendNoticeListener != null) {
                    sendNoticeListener.onNoticeSendFailed();
                }
            }
        });
    }

    /*
     * 发送禁言名单
     * uid_role_schoolcode,uid_role_schoolcode
     * */
    private void uploadMuteList(Context context, String courseId, String userIds, int muteType) {
        UploadChatMuteReq muteUserReq = new UploadChatMuteReq();
        muteUserReq.setCourseId(courseId);
        muteUserReq.setType(muteType);
        muteUserReq.setRole(UserInfoHelper.getUserInfo().getRole());
        muteUserReq.setUid(UserInfoHelper.getUserInfo().getUid());
        // Only a partial mute sends user ids; any other type sends an empty string, so the "isAll"
        // that syncMuteList passes with MUTE_TYPE_ALL does not reach the server.
        if (MUTE_TYPE_PART == muteType) {
            muteUserReq.setDisableUsers(userIds);
        } else {
            muteUserReq.setDisableUsers("");
        }
        BaseRequestT baseReqT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, muteUserReq);
        MeettingApi userMettingApi = BaseApiService.getService().getApiImp(MeettingApi.class);
        userMettingApi.disableSendMsg(UserInfoHelper.getToken(), baseReqT).enqueue(new BaseCallBack<ResponseT<UploadChatMuteResp>>(context) {
            @Override
            public void onSucceed(ResponseT<UploadChatMuteResp> response, Retrofit retrofit) {
                if (response == null || response.getBizData() == null || response.getBizData().getStatus() != 0) {
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /*
     * 发送禁言名单
     * uid_role_schoolcode,uid_role_schoolcode
     * */
    public void postMuteList(final Context context, final String courseId, final String userIds, final int muteType) {
        // The task only builds and enqueues the request, which itself completes asynchronously.
        ThreadPoolTask threadPoolTask = new ThreadPoolTask("sendMuteList") {
            @Override
            public void doTask(Object param) {
                uploadMuteList(context, courseId, userIds, muteType);
            }
        };
        ThreadPoolManager.postLongTask(threadPoolTask);

    }

    /*
     * 发送公告
     * */
    public void postNotice(final Context context, final String content) {
        // Same pattern as postMuteList: the pool task enqueues sendChatNotice's request and
        // returns.
        ThreadPoolTask threadPoolTask = new ThreadPoolTask("sendNotice") {
            @Override
            public void doTask(Object param) {
                sendChatNotice(context, content);
            }
        };
        ThreadPoolManager.postLongTask(threadPoolTask);
    }

    /*
     * 把本地的禁言名单发送到后台
     * */
    public void syncMuteList(Context context, String courseId) {
        // The database is consulted only when no list is cached; a cached but empty list still
        // goes on to upload a partial mute with an empty id string.
        if (muteList == null) {
            muteList = loadMuteList(courseId);
            if (muteList == null || muteList.size() <= 0) {
                // 本地没有禁言名单，不需要更新
                return;
            }
        }

        String strUserIds = "";
        int muteType = MUTE_TYPE_PART;
        // The status is read for the courseId field, while the upload uses the courseId argument.
        // Status "3" uploads an all-mute, "4" uploads nothing, and anything else, including no
        // status, uploads the cached list as a partial mute.
        String muteStatus = AccountPreferences.getInstance().getMuteStatus(this.courseId);
        if (muteStatus != null && !muteStatus.equals("")) {
            if (muteStatus.equals("3")) {
                muteType = MUTE_TYPE_ALL;
                strUserIds = "isAll";
            } else if (muteStatus.equals("4")) {
                return;
            }
        }
        if (MUTE_TYPE_PART == muteType) {
            int i = 0;
            // Ids are comma-joined with no trailing comma; for example, beans "1_2_a" and "3_2_b"
            // give "1_2_a,3_2_b".
            for (MuteListBean bean : muteList) {
                // 第一次不加逗号 uid_role_schoolCode1
                if (i > 0) {
                    strUserIds = strUserIds + ",";
                }
                strUserIds = strUserIds + bean.getUserid();
                ++i;
            }
        }
        postMuteList(context, courseId, strUserIds, muteType);
    }

    public void clearAllMsg() {
        // Removes every stored MessageBean, with no course filter, on the long-task pool.
        ThreadPoolTask threadPoolTask = new ThreadPoolTask("cleanAllMsg") {
            @Override
            public void doTask(Object param) {
                new BundleDbHelper().deleteAll(MessageBean.class);
            }
        };
        ThreadPoolManager.postLongTask(threadPoolTask);
    }

    /*
     * 是否处于全员禁言状态
     * */
    public boolean isAllMuted() {
        String muteStatus = AccountPreferences.getInstance().getMuteStatus(courseId);
        return muteStatus != null && muteStatus.equals("3");
    }

    /**
     * Null users are dropped here because handleMessage reads the user's fields;
     * dispatchUserUpdate has no such guard, so its callers must pass a non-null user.
     */
    public void notifyUserUpdate(ConfUserUri confUserUri, int update) {
        if (confUserUri == null) {
            return;
        }
        dispatchUserUpdate(confUserUri, update);
    }

    public void dispatchUserUpdate(ConfUserUri confUserUri, int update) {
        // Sending through the handler queues the message, so the mute re-marking and listener
        // calls run on the handler's thread after this method returns.
        Message message = new Message();
        message.what = MSG_WHAT_USER_CHANGED;
        message.arg1 = update;
        message.obj = confUserUri;
        handler.sendMessage(message);
    }

    /**
     * The compressed bytes are hex-encoded and prefixed with GZIP_PREFIX so decompressString can
     * tell them apart from plain text; both the input and the result are logged through
     * ReportHelper.logError.
     */
    public static String compressString(String src) {
        byte[] compressByte = StringUtils.compressToByte(src);
        ReportHelper.logError("compressStr", "compressBtye, compress str = " + src);
        String compressStr = GZIP_PREFIX + StringUtils.bytesToHexString(compressByte);
        ReportHelper.logError("compressStr", "bytesToHexString, compress str = " + compressStr);

        return compressStr;
    }

    public static String decompressString(String src) {
        ReportHelper.logError("unCompressStr", "start, compress str = " + src);
        String unCompressStr = src;
        // Only text that starts with the prefix and has more after it is decoded; anything else,
        // including the bare prefix "gzip|", is returned unchanged. The input must be non-null.
        if (src.startsWith(GZIP_PREFIX, 0) && src.length() > GZIP_PREFIX.length()) {
            src = src.substring(GZIP_PREFIX.length());
            ReportHelper.logError("unCompressStr", "substring,  str = " + src);
            byte[] srcByte = StringUtils.hexStringToBytes(src);
            ReportHelper.logError("unCompressStr", "hexStringToBytes,  str = " + srcByte.toString());
            unCompressStr = StringUtils.uncompressToString(srcByte);
            ReportHelper.logError("unCompressStr", "uncompressToString,  str = " + unCompressStr);

        }
        return unCompressStr;
    }
}
