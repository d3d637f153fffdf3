/*
 * Manages push messaging for the signed-in user: it turns the push SDK on and off, binds the
 * user's alias and topic tags, and keeps a message list cached from the local database. A load
 * starts on a pool thread. It rereads the database, asks the server for messages newer than the
 * first cached entry, saves what comes back, rereads the cache and notifies update listeners on a
 * pool thread. The cached list, the listener list and the detail listener live in one shared
 * instance that background tasks and callers use concurrently. Read and unread state, detail
 * queries and statistics broadcasts are separate entry points.
 */
package cn.teltaren.android.qtapplib.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.api.MessageApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.message.MessageListReq;
import cn.teltaren.android.qtapplib.http.api.response.message.MessageListResp;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.Retrofit;

public class MessagePushManager {
    private static final String TAG = "MsgImpl";
    /**
     * Topic name without the debug or production prefix: bindUser sets it by role and logout
     * resets it to the all-users topic.
     */
    private String topic = "TOPIC_ALL";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile MessagePushManager instance = null;
    /**
     * Created lazily and guarded by synchronized(this). Weak references let listeners be collected
     * even if they are never removed, so entries may hold cleared references.
     */
    private List<WeakReference<MsgUpdateListener>> updateListeners;
    private MsgDetailListener detailListener;
    /**
     * Replaced as a whole by reloadPushMessages, which may run on pool threads, so readers can see
     * either the old list or the new one.
     */
    private List<PushMessageBean> pushMessages = new ArrayList<PushMessageBean>(0);

    /**
     * One shared task. loadPushMessages overwrites its parameter on each call, so a run uses the
     * Context from the latest call, and that parameter must be a Context.
     */
    private ThreadPoolTask pushDataTask = new ThreadPoolTask("getPushMsgData") {
        @Override
        public void doTask(Object parameter) {
            try {
                Context context = (Context) parameter;
                //加载数据
                reloadPushMessages();
                // The helper's result is checked for null as well as empty. In either case the
                // request sends 0 as the timestamp.
                if (pushMessages == null || pushMessages.size() <= 0) {
                    //没有消息，加载最新的
                    requestMessageList(context,0,1);
                } else {
                    //拉取比最新数据还要新的消息
                    requestMessageList(context, pushMessages.get(0).getTs(), 1);

                }
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }
    };


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MessagePushManager getInstance() {
        if (instance == null) {
            synchronized (MessagePushManager.class) {
                if (instance == null)
                    instance = new MessagePushManager();
            }
        }
        return instance;
    }

    public void release(){
    }

    /**
     * 初始化push
     *
     * @param context
     */
    public void initPush(Context context) {
        // Passes the application context so the SDK does not keep a reference to a short-lived
        // activity.
        PushManager.getInstance().initialize(context.getApplicationContext());
    }

    /**
     * 开启push
     *
     * @param context
     */
    public void enablePush(Context context) {
        // Checks the current state first, so repeated calls do nothing once push is on.
        if (!PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOnPush(context);
        }
    }

    /**
     * 关闭push
     *
     * @param context
     */
    public void disablePush(Context context) {
        if (PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOffPush(context);
        }
    }

    /**
     * 设置 标签
     *
     * @param context
     * @param tagParam
     */
    private int setPushTags(Context context, Tag[] tagParam) {
        // Returned unchanged when the context or tags are null; the switch below gives this code
        // its unknown-failure message.
        int i = 20005;
        if (null != context && tagParam != null) {
            for (int index = 0; index < tagParam.length; ++index) {
                DebugUtils.printLogE("GetuiSdkDemo", "tagParam[" + index + "] = " + tagParam[index].getName());
            }
            // The current time in milliseconds serves as the serial number for this tag call.
            String sn = String.valueOf(System.currentTimeMillis());
            i = PushManager.getInstance().setTag(context, tagParam, sn);
            String resultTip = "ERROR";
            // The switch only picks a debug log text; the caller still gets the raw SDK code, and
            // codes not listed log "ERROR".
            switch (i) {
                case 0:
                    resultTip = "设置标签成功";
                    break;
                case 20001:
                    resultTip = "设置标签失败, tag数量过大, 最大不能超过200个";
                    break;
                case 20002:
                    resultTip = "设置标签失败, 频率过快, 两次间隔应大于1s";
                    break;
                case 20003:
                    resultTip = "设置标签失败, 标签重复";
                    break;
                case 20004:
                    resultTip = "设置标签失败, 服务未初始化成功";
                    break;
                case 20005:
                    resultTip = "设置标签失败, 未知异常";
                    break;
                case 20006:
                    resultTip = "设置标签失败, tag 为空";
                    break;
                case 20008:
                    resultTip = "还未登陆成功";
                    break;
                case 20009:
                    resultTip = "该应用已经在黑名单中,请联系售后支持!";
                    break;
                case 20010:
                    resultTip = "已存 tag 超过限制";
                    break;
                default:
                    break;
            }
            DebugUtils.printLogD("GetuiSdkDemo", "local " + resultTip);
        }
        return i;
    }

    /**
     * 绑定组合标签
     *
     * @param context
     * @param alias   别名，用户id
     */
    private boolean bindPushAlias(Context context, String alias) {
        boolean result = false;
        try {
            // The prefix keeps debug and production aliases apart; for example, alias "42_1"
            // becomes "test_42_1" in debug mode and "pro_42_1" otherwise. Any exception yields
            // false.
            String userId = ProjectConfig.DEBUG_MODE? "test_":"pro_";
            userId+=alias;
            Log.d("GetuiSdkDemo", "uid = " + userId);
            result = PushManager.getInstance().bindAlias(context, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the first line of /proc/self/cmdline, where trim also drops the trailing NUL
     * characters because they sort below space. If the file is missing, empty or unreadable, it
     * falls back to the application's declared process name.
     */
    public String getProcessName() {
        File cmdline = new File("/proc/self/cmdline");
        if (cmdline.exists() && !cmdline.isDirectory()) {
            BufferedReader reader = null;

            String processName;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline)));
                String line = reader.readLine();
                if (!TextUtils.isEmpty(line)) {
                    return line.trim();
                }
            } catch (Exception readError) {
                DebugUtils.printLogE("MsgImpl", readError.getMessage());
                // The finally block still runs before this return, so the reader is closed on the
                // error path too.
                return BaseApplication.getInstance().getBaseContext().getApplicationInfo().processName;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception closeError) {
                        DebugUtils.printLogE("MsgImpl", closeError.getMessage());
                    }
                }

            }

            // Reached when the first line is null or empty.
            processName = BaseApplication.getInstance().getBaseContext().getApplicationInfo().processName;
            return processName;
        } else {
            String processName = BaseApplication.getInstance().getBaseContext().getApplicationInfo().processName;
            return processName;
        }
    }


    /**
     * 是否是主进程
     */
    private boolean isMainProcess() {
        // True only when a running-process entry has this process's pid and a name equal to the
        // package name. Secondary processes have different names, so they return false.
        ActivityManager am = ((ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = BaseApplication.getInstance().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 退出登录
     *
     * @param context
     */
    public void logout(Context context) {
        String userId = UserInfoHelper.getUserInfo().getUid();
        String type = UserInfoHelper.getUserInfo().getRole() + "";
        // 与 bindPushAlias 绑定时使用相同的前缀
        String alias = (ProjectConfig.DEBUG_MODE? "test_":"pro_") + userId + "_" + type;
        PushManager.getInstance().unBindAlias(context, alias, true);
        topic = "TOPIC_ALL";
        Tag[] tags = new Tag[1];
        Tag tag = new Tag();
        // Tags use the upper-case prefix, unlike the lower-case alias prefix. Replacing the tag
        // set with only the all-users tag drops the role tag that bindUser added.
        tag.setName((ProjectConfig.DEBUG_MODE? "TEST_":"PRO_") + "TOPIC_ALL");
        tags[0] = tag;
        setPushTags(context, tags);
    }

    /**
     * Binds the user's alias, then sets two tags: the all-users topic plus a role topic. Role 1
     * gets the teacher topic and any other role gets the student topic.
     */
    public void bindUser(Context context) {
        String userId = UserInfoHelper.getUserInfo().getUid();
        String type = UserInfoHelper.getUserInfo().getRole() + "";
        boolean result = bindPushAlias(context, userId + "_" + type);
        DebugUtils.printLogD("GetuiSdkDemo", "addGePushAlias ret = " + result);
        String tag = ProjectConfig.DEBUG_MODE? "TEST_":"PRO_";

        Tag tag1 = new Tag();
        tag1.setName(tag + "TOPIC_ALL");
        DebugUtils.printLogD("GetuiSdkDemo", "setName = " + tag + "TOPIC_ALL");
        Tag[] tags = new Tag[2];
        tags[0] = tag1;
        Tag tag2 = new Tag();
        if (1 == UserInfoHelper.getUserInfo().getRole()) {
            tag2.setName(tag + "TOPIC_TEACHER");
            topic = "TOPIC_TEACHER";
            DebugUtils.printLogD("GetuiSdkDemo", "setName = " + tag + "TOPIC_TEACHER");
        } else {
            tag2.setName(tag + "TOPIC_STUDENT");
            topic = "TOPIC_STUDENT";
            DebugUtils.printLogD("GetuiSdkDemo", "setName = " + tag + "TOPIC_STUDENT");
        }
        tags[1] = tag2;
        // The tag result code is ignored here; failures show only in the debug log.
        setPushTags(context, tags);
    }

    /**
     * 用户信息变化
     *
     * @param userInfo
     */
    public void onUserInfoUpdated(UserInfoBean userInfo) {

    }

    /**
     * 恢复界面
     */
    public void onResume() {

    }

    /**
     * 统计收到数
     *
     * @param context
     */
    public void sendReceiveStat(Context context) {
        sendStatBroadcast(context, 3);
    }

    /**
     * 统计展示数
     *
     * @param context
     */
    public void sendDisplayStat(Context context) {
        sendStatBroadcast(context, 4);
    }


    /**
     * 发送统计
     *
     * @param context
     * @param type
     */
    private void sendStatBroadcast(Context context, int type) {
        // Receivers must listen for the "REC_PUSH_MSG_STAT" action and read the int extra "cmd",
        // which carries the type passed by the two public stat methods.
        Intent intent = new Intent();
        intent.putExtra("cmd", type);
        intent.setAction("REC_PUSH_MSG_STAT");
        // Local broadcasts are delivered only inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public int getUnreadPushCount() {
        // Queries the database on the calling thread.
        MsgDbHelper helper = new MsgDbHelper();
        return helper.getAllUnReadPushMsgCount();
    }

    /**
     * 保存信息
     *
     * @param pushMessages
     */
    public void saveMessages(List<PushMessageBean> pushMessages) {
        // Marks each message unread and gives it its input position as unread count, while adding
        // it to the front. For example, input [a, b, c] is stored as [c, b, a], with c holding 2
        // and a holding 0.
        BundleDbHelper bundleDbHelper = new BundleDbHelper();
        LinkedList<PushMessageBean> dbList = new LinkedList<>();
        int count = 0;
        for (PushMessageBean bean : pushMessages) {
            bean.setIsReaded(0);
            bean.setUnReadCount(count);
            dbList.addFirst(bean);
            count++;
        }
        bundleDbHelper.insertData(PushMessageBean.class, dbList);
    }

    /**
     * 读取数据库数据
     *
     * @param context
     */
    public void loadPushMessages(Context context) {
        // Returns at once; the work runs later on a pool thread.
        pushDataTask.setParameter(context);
        pushDataTask.postLongTask();
    }

    /**
     * 添加监听
     *
     * @param listener
     */
    public void addUpdateListener(MsgUpdateListener listener) {
        // Null is ignored. Adding the same listener twice registers it twice, and
        // removeUpdateListener deletes both entries.
        if (listener != null) {
            synchronized (this) {
                if (updateListeners == null) {
                    updateListeners = new ArrayList<WeakReference<MsgUpdateListener>>(0);
                }
                updateListeners.add(new WeakReference<MsgUpdateListener>(listener));
            }
        }
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeUpdateListener(MsgUpdateListener listener) {
        synchronized (this) {
            if (updateListeners != null) {
                // Walks backwards so that removing an entry does not shift indexes still to be
                // visited. Passing null removes entries whose referents were collected.
                for (int i = updateListeners.size() - 1; i >= 0; i--) {
                    if (updateListeners.get(i).get() == listener) {
                        updateListeners.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 添加detail监听
     *
     * @param listener
     */
    public void setDetailListener(MsgDetailListener listener) {
        // Only one detail listener is kept; a new call replaces the old one, and null clears it.
        detailListener = listener;
    }

    /**
     * 加载消息列表
     *
     * @param context
     * @param ts
     * @param type
     */
    private void requestMessageList(final Context context, long ts, int type) {
        // Asks for up to 10 messages for the current user's uid and role, with the user's token
        // sent alongside the request.
        MessageListReq req = new MessageListReq();
        req.setDt(ts);
        req.setPullType(type);
        req.setSize(10);
        req.setRole(UserInfoHelper.getUserInfo().getRole());
        req.setUid(UserInfoHelper.getUserInfo().getUid());
        BaseRequestT<MessageListReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
        BaseApiService.getService().getApiImp(MessageApi.class).getMessageList(UserInfoHelper.getToken(), request)
                .enqueue(new BaseCallBack<ResponseT<MessageListResp>>(context) {

                    @Override
                    public void onSucceed(ResponseT<MessageListResp> responseT, Retrofit retrofit) {
                        // A null envelope or null business data shows the parse-failure toast.
                        // Null items are dropped silently, but an empty list still goes on, so the
                        // cache is reread and listeners are notified.
                        if (responseT == null) {
                            Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            MessageListResp response = responseT.getBizData();
                            if (response == null) {
                                Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                final List<PushMessageBean> messages = response.getItems();
                                if (messages != null) {
                                    handleMessageResult(messages);
                                }
                            }
                        }

                    }

                    @Override
                    public void onCodeError(String code, String msg) {
                        super.onCodeError(code, msg);
                    }
                });

    }

    /**
     * 处理返回之后的持久化
     *
     * @param messages
     */
    private void handleMessageResult(final List<PushMessageBean> messages) {
        // Runs on a pool thread: it saves only a non-empty batch, rereads the cache and then
        // notifies listeners on that same thread.
        ThreadPoolTask task = new ThreadPoolTask("onResultHandle") {
            @Override
            public void doTask(Object parameter) {
                try {
                    if (messages.size() > 0) {
                        saveMessages(messages);
                    }
                    reloadPushMessages();
                    // Copies the listener list under the lock and calls listeners outside it, so a
                    // listener can add or remove listeners without a concurrent modification or
                    // holding the lock.
                    List<WeakReference<MsgUpdateListener>> listeners = null;
                    synchronized (MessagePushManager.this) {
                        if (updateListeners != null) {
                            listeners = new ArrayList<WeakReference<MsgUpdateListener>>(updateListeners);
                        }
                    }
                    if (listeners != null) {
                        int size = listeners.size();
                        for (int i = 0; i < size; i++) {
                            WeakReference<MsgUpdateListener> ref = listeners.get(i);
                            if (ref != null) {
                                MsgUpdateListener listener = ref.get();
                                if (listener != null) {
                                    // Listeners get null rather than the list, so they must call
                                    // getPushMessages to read the refreshed cache.
                                    listener.onMessagesUpdated(null);
                                }
                            }
                        }
                    }
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
            }
        };
        task.postLongTask();
    }

    /**
     * 重新加载数据库数据
     */
    private void reloadPushMessages() {
        // Builds a new helper on each call and swaps in whatever list it returns, which may be
        // null.
        MsgDbHelper helper = new MsgDbHelper();
        pushMessages = helper.getPushMsgList();
    }

    /**
     * 取得最新消息
     */
    public List<PushMessageBean> getPushMessages() {
        // Returns the cached list itself, not a copy, so callers see the same object until the
        // next reload replaces it.
        if (pushMessages == null) {
            return new ArrayList<PushMessageBean>();
        }
        return pushMessages;
    }

    /**
     * 查询全部消息
     */
    public List<PushMessageBean> queryAllMessages() {
        // Runs on the calling thread, unlike the task-based loads.
        BundleDbHelper dbHelper = new BundleDbHelper();
        return dbHelper.queryForAll(PushMessageBean.class);
    }

    /**
     * 加载消息详情
     *
     * @param message
     */
    public void loadMessageDetail(final PushMessageBean message) {
        if (message != null) {
            // Groups the detail query by sender name and sender type. The listener is called on
            // the pool thread and is skipped when the result is null or no listener is set.
            ThreadPoolTask task = new ThreadPoolTask("getPushMsgDetailList") {
                @Override
                public void doTask(Object parameter) {
                    try {
                        MsgDbHelper helper = new MsgDbHelper();
                        List<PushMessageBean> messages = helper.getPushMsgDetailList(message.getSenderName(), message.getSenderType());
                        if (detailListener != null && messages != null) {
                            detailListener.onDetailLoaded(messages);
                        }
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
            };
            task.postLongTask();
        }
    }

    /**
     * 标记为已读
     *
     * @param message
     */
    public void markAsRead(final PushMessageBean message) {
        // A message without a sender name is ignored, because the update is keyed by sender name
        // and type.
        if (message != null && message.getSenderName() != null) {
            ThreadPoolTask task = new ThreadPoolTask("updateUnReadStatus") {
                @Override
                public void doTask(Object parameter) {
                    try {
                        MsgDbHelper helper = new MsgDbHelper();
                        helper.updateUnReadCount(message.getSenderName(), message.getSenderType());
                        // Rereads the cache after the update so getPushMessages reflects the new
                        // read state; no listener is notified here.
                        reloadPushMessages();
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
            };
            task.postLongTask();
        }
    }

    /**
     * 消息数据加载监听
     */
    public interface MsgUpdateListener {
        void onMessagesUpdated(List<PushMessageBean> result);

        void onMessagesUpdated();
    }

    /**
     * 消息详情查询监听
     */
    public interface MsgDetailListener {
        void onDetailLoaded(List<PushMessageBean> result);

        void onDetailLoaded();
    }


}
