/*
 * Queues classroom chat, command, mute and notice messages and processes them on one background
 * thread, saving chat to the local database and pushing pages of saved messages to weakly held
 * listeners. Incoming signaling messages arrive through receiveMessage, and sends queue their own
 * payload again with isSender true, so local handlers apply it the same way. The parse thread
 * picks the text, mute or notice handler by each item's channel tag. The mute handlers keep a
 * per-course mute status in AccountPreferences and mirror member changes into the conference
 * facade and the per-user mute store. setConfImpl must be called before mute messages are handled,
 * and release stops the thread and the receiver.
 */
package cn.teltaren.android.qtapplib.model.conference.facade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.teltaren.android.qtapplib.agora.bean.AgoraMessage;
import cn.teltaren.android.qtapplib.agora.controller.SignalingController;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraConfDelegate;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraDoodleDelegate;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.TeachingData.MessageData;
import cn.teltaren.android.qtapplib.bean.TeachingData.MsgData;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.bean.schedule.MuteList;
import cn.teltaren.android.qtapplib.bean.schedule.MuteListBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.model.ConfCallbacks.MessageListener;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 课堂消息管理类
 */
public class ConfMessageManager implements SignalingController.MessageController{

    /**
     * Channel tags stored in each QueuedMessage; the parse thread compares them with equals to
     * pick a handler, so an item with any other tag is taken off the queue and dropped.
     */
    public static final String TEXT_MSG = "text_msg";
    public static final String MUTE_MSG = "mute_msg";
    public static final String NOTICE_MSG = "notice_msg";
    /**
     * Counts messages saved by notifyUpdateUi since the last listener refresh; it is reset to 0 on
     * each refresh.
     */
    private int updateCounter = 0;
    private ConferenceFacade confImpl;
    /**
     * Listeners are held weakly, so a collected listener is skipped during notification, but its
     * empty reference stays in the list.
     */
    private List<WeakReference<MessageListener>> listeners;
    /**
     * Used both as the number of messages loaded per refresh and as the count of saved messages
     * that forces a refresh while the queue is still busy.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Unbounded queue between the producers (receiveMessage, the send methods and other
     * enqueueMessage callers) and the single parse thread, so items are handled in arrival order.
     */
    private LinkedBlockingQueue<QueuedMessage> messageQueue;
    private Thread parseThread;
    /**
     * Checked by the parse thread before each take; release also interrupts the thread, because a
     * thread blocked in take would not see this flag alone.
     */
    private boolean running = false;

    /**
     * Static, so the duplicate check in handleTextMessage compares against the last chat message
     * handled by any instance in the process.
     */
    private static String lastMsgDt = "";
    /**
     * Key of the string extra that textReceiver logs.
     */
    private static String EXTRA_INFO_KEY = "extra_info";
    /**
     * Queue entry: raw message text, whether it is the local echo of something this client sent,
     * and the channel tag that picks its handler.
     */
    public class QueuedMessage {
        private String content;
        private boolean isSender;
        private String channel;

        public QueuedMessage(){

        }

        public QueuedMessage(String content, boolean isSender, String channel) {
            this.content = content;
            this.isSender = isSender;
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isSender() {
            return isSender;
        }

        public void setSender(boolean sender) {
            isSender = sender;
        }
    }
    /**
     * Course that the stored mute status and the saved mute members belong to.
     */
    private String courseId = "";
    /**
     * Receive time of the newest message in the last loaded page; passed to loadMessages as the
     * time argument for the next page.
     */
    private long lastRecTime = 0;
    /**
     * Course type from DataRepoBean; type 4 skips mute and notice handling and limits non-forced
     * refreshes to chat messages.
     */
    private int courseType;

    /**
     * Registration and thread start happen here, so messages can be queued before setConfImpl is
     * called; the mute handlers read confImpl and need it set by the time such a message is taken.
     */
    public ConfMessageManager(Context context,DataRepoBean mDataRepo) {
        this.listeners = new ArrayList<>();
        this.messageQueue = new LinkedBlockingQueue<>();
        courseId = mDataRepo.getCourseId();
        courseType = mDataRepo.getType();
        registerTextReceiver(context);
        startParseThread();
        SignalingController.setMessageController(this);
    }


    public void setLastRecTime(long time) {
        this.lastRecTime = time;
    }

    /**
     * Null is ignored; adding the same listener twice makes it get each callback twice.
     */
    public void addListener(MessageListener l) {
        if (l != null) {
            if (this.listeners == null) {
                this.listeners = new ArrayList(0);
            }

            this.listeners.add(new WeakReference(l));
        }

    }

    private void registerTextReceiver(Context context) {
        // The receiver only logs the extra; queued work comes from receiveMessage and the send
        // methods.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.textReceiver, new IntentFilter("MtcConfTextReceivedNotification"));
    }

    private void unregisterTextReceiver(Context context) {
        if (this.textReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this.textReceiver);
        }

    }

    /**
     * Incoming signaling text and local chat echoes both enter the queue here under TEXT_MSG; null
     * content is dropped.
     */
    private void parseRecMsg(String content, boolean isSender) {
        if (null != content) {
            DebugUtils.printLogE("dev", "parseRecMsg");
            enqueueMessage(content, isSender, TEXT_MSG);
        }
    }

    /**
     * Public entry into the queue; add on this unbounded queue does not block, and any failure is
     * printed instead of thrown to the caller.
     */
    public void enqueueMessage(String content, boolean isSender, String channel) {
        try {
            QueuedMessage queuedMessage = new QueuedMessage(content, isSender, channel);
            messageQueue.add(queuedMessage);
            DebugUtils.printLogE("dev", "list size = " + messageQueue.size());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void startParseThread() {
        this.running = true;
        this.parseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until running is false or take is interrupted; any other exception from a
                // handler is printed and the loop goes on with the next item, so one bad message
                // does not stop processing.
                while (true) {
                    if (!running) {
                        return;
                    }
                    try {
                        // Blocks until an item is available.
                        QueuedMessage qm = messageQueue.take();
                        String content = qm.getContent();
                        DebugUtils.printLogE("dev", "handle msg in while, take content " + content);
                        boolean isSender = qm.isSender();
                        String channel = qm.getChannel();
                        // Text items are handled for every course type.
                        if (channel.equals(ConfMessageManager.TEXT_MSG)) {
                            handleTextMessage(content, isSender, channel);
                        } else if (channel.equals(ConfMessageManager.MUTE_MSG)) {
                            // For course type 4, mute and notice items are taken off the queue and
                            // discarded.
                            if(4 != courseType){
                                handleMuteMessage(content, isSender);
                            }
                        } else if (channel.equals(ConfMessageManager.NOTICE_MSG)) {
                            if(4 != courseType){
                                handleNoticeMessage(content, isSender, channel);
                            }
                        }

                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

        }, "parseMsg");
        this.parseThread.start();
    }

    /**
     * 处理禁言和解禁消息
     */
    private void handleMuteMessage(String content, boolean isSender) {
        // Applies a mute (type "5") or unmute (type "6") command whose content is MuteList JSON.
        // isAll commands change the whole-course status in AccountPreferences; user lists update
        // each member's mute flag, the facade's mute records for admins and role 1, and this
        // client's stored status. Any exception is printed and the rest of the message is skipped.
        try {
            if (null != content) {
                MessageBean messageBean = new MessageBean(content);
                // The send time is replaced by local time, so the saved record carries the time
                // this client handled it.
                messageBean.setDt(String.valueOf(System.currentTimeMillis()));
                messageBean.setRecDt(String.valueOf(System.currentTimeMillis()));
                if (messageBean.getMsgtype().equals("5")) {
                    MuteList muteList = new Gson().fromJson(messageBean.getContent(), MuteList.class);
                    if (null != muteList) {
                        if (muteList.isAll()) {
                            // For an all-mute, listeners are told on every such message, before
                            // the once-per-course guard below.
                            for(WeakReference<MessageListener> l : listeners){
                                if(l != null){
                                    MessageListener listener = l.get();
                                    if (listener != null) {
                                        listener.onCommandReceived("isAll", "5");
                                    }
                                }
                            }
                            // While the stored status is "3", this block is skipped, so the mute
                            // list clear and UI update happen once per course. Clearing the mute
                            // flag still happens every time.
                            if(!AccountPreferences.getInstance().getMuteStatus(courseId).equals("3")){
                                notifyUpdateUi(messageBean);
                                confImpl.clearMuteList();
                                AccountPreferences.getInstance().setMuteStatus(courseId, 3);
                            }
                            confImpl.setMuted(false);
                        } else {
                            if (muteList.getUsers() != null) {
                                // The local echo of our own command (isSender true) does not clear
                                // the mute list on the sending side.
                                if(confImpl.isMuted() && !isSender){
                                    confImpl.clearMuteList();
                                }
                                confImpl.setMuted(false);
                                List<MuteListBean> user = muteList.getUsers();
                                for (MuteListBean muteListBean : user) {
                                    // A null user id ends the loop, so entries after it are not
                                    // applied, though listeners still get the whole list below.
                                    if (null == muteListBean.getUserid()) {
                                        break;
                                    }
                                    // Own id in the same uid_role form the list uses, for example
                                    // uid 1001 with role 2 gives "1001_2".
                                    String userid = UserInfoHelper.getUserInfo().getUid()+"_"+UserInfoHelper.getUserInfo().getRole();
                                    if (muteListBean.getUserid().equals(userid)) {
                                        // Status "2" marks this client as muted individually;
                                        // sendTextMessage then keeps its chat local unless it is
                                        // an admin or role 1.
                                        AccountPreferences.getInstance().setMuteStatus(courseId, 2);
                                    }
                                    if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1) {
                                        // The member is saved when the per-user store has no entry
                                        // for it or the facade does not already list it as muted,
                                        // so a repeated list does not save known members again.
                                        if (AgoraConfDelegate.getUserUriBean(muteListBean.getUserid()) == null
                                                || !confImpl.isMuteMember(courseId, muteListBean.getUserid())) {
                                            confImpl.saveMuteMember(muteListBean.getUserid(), muteListBean.getRole(), courseId);
                                        }
                                    }
                                    // Read after the own-id write. Example: stored status "4" and
                                    // this entry is the client itself, so the status becomes "2"
                                    // and stays "2"; for another user's entry, "4" becomes "1".
                                    String status = AccountPreferences.getInstance().getMuteStatus(courseId);
                                    if (null == status || status.equals("4")) {
                                        AccountPreferences.getInstance().setMuteStatus(courseId, 1);
                                    }
                                    // Marks the member muted (1) in the per-user store; the unmute
                                    // path sets 0.
                                    AgoraConfDelegate.setUserMuteStatus(muteListBean.getUserid(), 1);
                                }
                                // Listeners receive the list's toString and the command type.
                                for(WeakReference<MessageListener> l : listeners){
                                    if(l != null){
                                        MessageListener listener = l.get();
                                        if (listener != null) {
                                            listener.onCommandReceived(user.toString(), "5");
                                         }
                                    }
                                }
                            }
                        }
                    }
                } else if (messageBean.getMsgtype().equals("6")) {
                    // The mute flag is cleared for every type "6" message before its content is
                    // parsed.
                    confImpl.setMuted(false);
                    MuteList muteList = new Gson().fromJson(messageBean.getContent(), MuteList.class);
                    if (null != muteList) {
                        // Unlike all-mute, listeners hear of an all-unmute only inside the guard,
                        // so a repeat while the status is "4" produces no callback.
                        if (muteList.isAll()) {
                            // This runs once while the stored status is "4". The order is: save
                            // and refresh, reload the mute list, clear it, apply mute status 0,
                            // notify, and store "4" last.
                            if (!AccountPreferences.getInstance().getMuteStatus(courseId).equals("4")) {
                                notifyUpdateUi(messageBean);
                                confImpl.reloadMuteList(courseId);
                                confImpl.clearMuteList();
                                confImpl.applyMuteStatus(0);
                                for(WeakReference<MessageListener> l : listeners){
                                    if(l != null){
                                        MessageListener listener = l.get();
                                        if (listener != null) {
                                            listener.onCommandReceived("isAll", "6");
                                        }
                                    }
                                }
                                AccountPreferences.getInstance().setMuteStatus(courseId, 4);
                            }
                        } else {
                            if (muteList.getUsers() != null) {
                                List<MuteListBean> user = muteList.getUsers();

                                // Read once before the loop, so writes inside the loop do not
                                // change the check for later entries. Example: snapshot "3" with
                                // two other users listed sets "1"; snapshot "2" with only other
                                // users leaves "2".
                                String status = AccountPreferences.getInstance().getMuteStatus(courseId);
                                for (MuteListBean muteListBean : user) {
                                    if (null == muteListBean.getUserid()) {
                                        break;
                                    }
                                    String userid = UserInfoHelper.getUserInfo().getUid()+"_"+UserInfoHelper.getUserInfo().getRole();
                                    // The client's own entry in an unmute list sets it back to
                                    // "1", which sendTextMessage treats as allowed to send.
                                    if (muteListBean.getUserid().equals(userid)) {
                                        AccountPreferences.getInstance().setMuteStatus(courseId, 1);
                                    } else if (null == status || status.equals("") || status.equals("3") || status.equals("4")) {
                                        AccountPreferences.getInstance().setMuteStatus(courseId, 1);
                                    }
                                    // Admins and role 1 drop the member from the facade's mute
                                    // records.
                                    if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1) {
                                        confImpl.removeMuteMember(muteListBean.getUserid(), courseId);
                                    }
                                    AgoraConfDelegate.setUserMuteStatus(muteListBean.getUserid(), 0);
                                }
                                for(WeakReference<MessageListener> l : listeners){
                                    if(l != null){
                                        MessageListener listener = l.get();
                                        if (listener != null) {
                                            listener.onCommandReceived(user.toString(), "6");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理收到的文本消息
     */
    private void handleTextMessage(String content, boolean isSender, String channel) {
        // Handles chat (type "1") and command (type "3") messages; other types are ignored. A chat
        // message whose dt equals the previous chat's dt is treated as a repeat: it still sets
        // lastMsgDt but is neither recorded nor saved.
        MessageBean messageBean;
        boolean doubleMsg = false;
        if (null != content) {
            messageBean = new MessageBean(content);
            messageBean.setRecDt(String.valueOf(System.currentTimeMillis()));
            DebugUtils.printLogE("dev", "service rec msg: " + content + " isSender = " + isSender);
            if (messageBean.getDt() != null) {
                // Only the single most recent chat dt is compared, so a repeat that arrives after
                // a different chat message passes.
                if (lastMsgDt.equals(messageBean.getDt()) && !lastMsgDt.equals("")) {
                    doubleMsg = true;
                    DebugUtils.printLogE("dev", "rec double msg, doublMsgDt: " + lastMsgDt + " messageBean.getDt() = " + messageBean.getDt());
                }
            }
            if (messageBean.getMsgtype() != null) {
                if (messageBean.getMsgtype().equals("1")) {
                    // Only chat messages set lastMsgDt, so commands in between do not reset
                    // duplicate detection.
                    lastMsgDt = messageBean.getDt();
                    DebugUtils.printLogE("dev", "set doublMsgDt: " + lastMsgDt + " this content = " + messageBean.getContent());
                    if (!doubleMsg) {
                        recordChat(content);
                        notifyUpdateUi(messageBean);
                    } else {
                        DebugUtils.printLogE("dev", "do not add double msg");
                    }
                } else if (messageBean.getMsgtype().equals("3")) {
                    // Commands are not saved; listeners get the raw content and the type string.
                    for(WeakReference<MessageListener> l : listeners){
                        if(l != null){
                            MessageListener listener = l.get();
                            if (listener != null) {
                                listener.onCommandReceived(messageBean.getContent(), messageBean.getMsgtype());
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Only logs the intent's extra; it does not queue or parse anything.
     */
    BroadcastReceiver textReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugUtils.printLogE("msgRec", "mTextReceiver service rec msg: " + intent.getStringExtra(EXTRA_INFO_KEY));
        }
    };


    /**
     * 处理通知消息
     */
    private void handleNoticeMessage(String content, boolean isSender, String channel) {
        // Notice content is a JSON object; for received notices the real message is the
        // decompressed value of MtcConfTextKey, while local echoes are parsed as given. Only type
        // "3" reaches listeners, and the duplicate check here only logs. A JSONException is
        // printed here; other failures reach the parse thread's catch.
        MessageBean messageBean;
        if (null != content) {
            try {
                JSONObject textContent = (JSONObject) new JSONTokener(content).nextValue();
                if(!isSender){
                    content = ChatMuteManager.decompressString(textContent.optString("MtcConfTextKey"));
                }
                messageBean = new MessageBean(content);
                messageBean.setRecDt(String.valueOf(System.currentTimeMillis()));
                DebugUtils.printLogE("dev", "service rec msg: " + content + " isSender = " + isSender);
                if (messageBean.getDt() != null) {
                    if (lastMsgDt.equals(messageBean.getDt()) && !lastMsgDt.equals("")) {
                        DebugUtils.printLogE("dev", "rec double msg, doublMsgDt: " + lastMsgDt + " messageBean.getDt() = " + messageBean.getDt());
                    }
                }
                if (messageBean.getMsgtype().equals("3")) {
                    for(WeakReference<MessageListener> l : listeners){
                        if(l != null){
                            MessageListener listener = l.get();
                            if (listener != null) {
                                listener.onCommandReceived(messageBean.getContent(), messageBean.getMsgtype());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves every message passed in, but refreshes listeners only when the queue has drained, when
     * the message is a mute or unmute, or when PAGE_SIZE saves have piled up. Example: 20 chat
     * messages queued at once, so the first 14 are saved without refresh, the 15th forces one and
     * resets the counter, and the 20th refreshes again once the queue is empty.
     */
    private void notifyUpdateUi(MessageBean messageBean) {
        saveMessage(messageBean);
        updateCounter++;
        if (updateCounter < PAGE_SIZE) {
            // 队列中仍有待处理消息时暂不刷新，禁言/解禁消息除外
            if (!messageQueue.isEmpty() && !messageBean.getMsgtype().equals("5") && !messageBean.getMsgtype().equals("6")) {
                return;
            }
            // 课程类型为4时只为文本消息刷新
            if (4 == courseType &&!messageBean.getMsgtype().equals("1")) {
                // Returning here leaves updateCounter raised, so these messages still count toward
                // the forced refresh.
                return;
            }
            updateCounter = 0;
            DebugUtils.printLogE("dev", "list isEmpty notifyUpdateUi ");
            // The page is loaded from lastRecTime, which then moves to the recDt of the last
            // message returned; an unparsable recDt keeps the previous value.
            List<MessageBean> messages = loadMessages(lastRecTime, PAGE_SIZE);
            if (messages.size() > 0) {
                try {
                    lastRecTime = Long.parseLong(messages.get(messages.size() - 1).getRecDt());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                this.setLastRecTime(lastRecTime);
            }
            for(WeakReference<MessageListener> l : listeners){
                if(l != null){
                    MessageListener listener = l.get();
                    if (listener != null) {
                        listener.onMessagesLoaded(messages, lastRecTime);
                    }
                }

            }

        } else {
            // Forced refresh once PAGE_SIZE messages have been saved; it ignores both the busy
            // queue and the course type 4 check.
            updateCounter = 0;
            DebugUtils.printLogE("dev", "list > 15 notifyUpdateUi ");
            List<MessageBean> messages = loadMessages(lastRecTime,PAGE_SIZE);
            if (messages.size() > 0) {
                try {
                    lastRecTime = Long.parseLong(messages.get(messages.size() - 1).getRecDt());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                this.setLastRecTime(lastRecTime);
            }

            for(WeakReference<MessageListener> l : listeners){
                if(l != null){
                    MessageListener listener = l.get();
                    if (listener != null) {
                        listener.onMessagesLoaded(messages, lastRecTime);
                    }
                }
            }
        }
    }

    /**
     * Builds and sends a command (type "3"), mute ("5") or unmute ("6"), then queues the same
     * payload locally with isSender true so the local handlers apply it. For mute and unmute,
     * content is "isAll", "sync" (mute only) or a target in uid_role or uid_role_suffix form.
     * Returns false for a target whose role is not a positive number, for a per-user command while
     * the status is "3", or when a command send fails; other types send nothing and return true.
     */
    public boolean sendMessage(String content, String type) {
        String json = "";
        MessageData messageData = new MessageData();
        if(type.equals("5")){
            JSONObject jsonObject = new JSONObject();
            if(content.equals("isAll")){
                try {
                    jsonObject.put("isAll", true);
                    json = MessageBean.getMessageJson(jsonObject.toString(), type);
                    messageData.getData().setData(jsonObject.toString(),type);
                } catch (JSONException e) {
                }
            }else{
                try {
                    // An unset status is stored as "1" first. Status "3" is stored after an
                    // all-mute, so per-user mute commands are refused while it holds.
                    String status = AccountPreferences.getInstance().getMuteStatus(courseId);
                    if(null == status || status.equals("")){
                        status = "1";
                        AccountPreferences.getInstance().setMuteStatus(courseId, 1);
                    }
                    if(status.equals("3")){
                        return false;
                    }
                    // reloadMuteList runs before the content is parsed, including for "sync".
                    confImpl.reloadMuteList(courseId);
                    if(!content.equals("sync")){
                        MuteListBean muteListBean = new MuteListBean();
                        // Example: "1001_2" has two parts, giving userId "1001" and role "2";
                        // "1001_2_x" takes the role between the first and last underscore, which
                        // is also "2".
                        String[] tmp = content.split("_");
                        if(null != tmp){
                            String userId;
                            String role;
                            if(tmp.length <= 2){
                                int li = content.indexOf("_");
                                userId = content.substring(0,li);
                                role = content.substring(li+1,content.length());
                            }else{
                                int li = content.indexOf("_");
                                int ei = content.lastIndexOf("_");
                                userId = content.substring(0,li);
                                role = content.substring(li+1,ei);
                            }
                            int r = 0;
                            try{
                                r = Integer.parseInt(role);
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }
                            // A role that is zero, negative or not a number rejects the command
                            // before anything is sent.
                            if(r > 0){
                                muteListBean.setCourseId(courseId);
                                muteListBean.setUserid(StringUtils.getUidRole(userId,r));
                                muteListBean.setUid(userId);
                                muteListBean.setRole(r);
                                // The target joins the facade's mute list, which is then sent
                                // whole under users.
                                confImpl.addMuteBean(muteListBean);
                            }else{
                                return false;
                            }
                        }
                        jsonObject.put("isAll", false);
                        // A type "5" command carries the full mute list from confImpl, not just
                        // the new entry.
                        jsonObject.put("users", confImpl.getMuteListJson());
                        json = MessageBean.getMessageJson(jsonObject.toString(),type);
                        messageData.getData().setData(jsonObject.toString(),type);
                        DebugUtils.printLogE("dev", "send mute cmd, after compress = " + json);
                    }
                } catch (JSONException e) {
                }
            }
        }else if(type.equals("6")){
            if(content.equals("isAll")){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("isAll", true);
                    json = MessageBean.getMessageJson(jsonObject.toString(),type);
                    messageData = new MessageData();
                    messageData.getData().setData(jsonObject.toString(),type);
                } catch (JSONException e) {
                }
            }else{
                JSONObject jsonObject;
                JSONArray jsonArray;
                try {
                    String status = AccountPreferences.getInstance().getMuteStatus(courseId);
                    if(null == status || status.equals("")){
                        status = "1";
                        AccountPreferences.getInstance().setMuteStatus(courseId, 1);
                    }
                    if(status.equals("3")){
                        return false;
                    }
                    jsonObject = new JSONObject();
                    jsonArray = new JSONArray();
                    // Parsed the same way as a mute target; the unmute payload lists only this one
                    // user, under the key userId.
                    String[] tmp = content.split("_");
                    if(null != tmp){
                        String userId;
                        String role;
                        if(tmp.length <= 2){
                            int li = content.indexOf("_");
                            userId = content.substring(0,li);
                            role = content.substring(li+1,content.length());
                        }else{
                            int li = content.indexOf("_");
                            int ei = content.lastIndexOf("_");
                            userId = content.substring(0,li);
                            role = content.substring(li+1,ei);
                        }
                        int r = 0;
                        try{
                            r = Integer.parseInt(role);
                        }catch(NumberFormatException e){
                        }
                        if(r > 0){
                            JSONObject jsObject = new JSONObject();
                            jsObject.put("userId", StringUtils.getUidRole(userId,r));
                            jsonArray.put(jsObject);
                        }else{
                            return false;
                        }
                        jsonObject.put("users", jsonArray);
                        json = MessageBean.getMessageJson(jsonObject.toString(), type);
                        messageData.getData().setData(jsonObject.toString(),type);
                    }
                } catch (JSONException e) {
                }
            }
        }else if(type.equals("3")){
            json = MessageBean.getMessageJson(content,type);
        }
        // A command goes out as a signaling message and is queued as TEXT_MSG only if the send
        // succeeded.
        if(type.equals("3")){
            if (!sendSignalingMessage(-1, null, json)) return false;
            enqueueMessage(json, true, TEXT_MSG);
        }else if(type.equals("6") || type.equals("5")){
            // Mute and unmute go through the doodle delegate, with the flag false only for isAll,
            // then are echoed under MUTE_MSG; as a local echo, a mute list does not clear the
            // sender's own facade mute list.
            AgoraDoodleDelegate.sendMuteMessage(messageData,!content.equals("isAll"));
            enqueueMessage(json,true, MUTE_MSG);
        }
        return true;
    }

    /**
     * Sends a chat message of type "1" after masking the sensitive text that StringUtils reports
     * with "***"; replaceAll treats that text as a regular expression. Status "1" or "4", role 1
     * and admins may send; for anyone else the message is shown locally only. Returns true when
     * the message is shown, false when the JSON is empty or the send fails.
     */
    public boolean sendTextMessage(String content) {
        boolean result = false;
        String json = MessageBean.getMessageJson(content,"1");
        // A null or empty JSON returns false without sending or echoing.
        if (json != null && !json.equals("")) {
            String sensitive = StringUtils.isContainSensitive(json);
            if (!sensitive.equals("")) {
                json = json.replaceAll(sensitive, "***");
            }
            String status = AccountPreferences.getInstance().getMuteStatus(courseId);
            if(null == status || status.equals("")){
                status = "1";
                AccountPreferences.getInstance().setMuteStatus(courseId, 1);
            }
            boolean canSend = true;
            // Example: status "2" for a user who is neither role 1 nor admin gives canSend false,
            // so nothing is sent, but the echo is queued and true is returned.
            if (status.equals("1") || status.equals("4") || 1 == UserInfoHelper.getUserInfo().getRole() || UserInfoHelper.isAdmin()) {
                canSend = true;
            } else {
                canSend = false;
            }
            // 被禁言时消息只在本地显示，不发送
            if (!canSend || sendSignalingMessage(-1, null, json)) {
                parseRecMsg(json, true);
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns false only when confImpl is null or content is empty. A missing script recorder still
     * returns true.
     */
    private boolean recordChat(String content) {
        boolean result = true;
        if (confImpl != null && content != null && !content.equals("")) {
            // The text passed to the recorder is masked the same way as outgoing chat.
            String sensitive = StringUtils.isContainSensitive(content);
            if(!sensitive.equals("")){
                content = content.replaceAll(sensitive, "***");
            }
            if (confImpl.getScriptRecorder() != null) {
                confImpl.getScriptRecorder().recordChat(content);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 发送信令消息的私有方法
     *
     * @param sessionId    暂未使用
     */
    private boolean sendSignalingMessage(int conferenceId, String sessionId, String text) {
        // Messages go out only when PLAN_ID is 1; otherwise nothing is sent and false is returned.
        // conferenceId and sessionId are not read.
        if (TeachingConstant.PLAN_ID == 1) {
            DebugUtils.d("[Agora]", " 发送消息: " + text);
            MsgData msgData = new MsgData();
            // The JSON text becomes a MsgData.Data and is wrapped with the action type key of a
            // new MsgData before it is sent.
            MsgData.Data data = msgData.getData().fromJson(text);
            AgoraMessage msg = new AgoraMessage();
            msg.setActionTypeKey(msgData.getActionTypeKey());
            msg.setData(data);
            SignalingController.messageChannelSend(msg.toJson());
        } else {
            return false;
        }
        return true;
    }

    /**
     * The interrupt wakes a parse thread blocked in take so that it exits; items still in the
     * queue are not processed.
     */
    public void release(Context context) {
        unregisterTextReceiver(context);
        running = false;
        if (parseThread != null) {
            parseThread.interrupt();
        }
    }

    public void setConfImpl(ConferenceFacade confImpl) {
        this.confImpl = confImpl;
    }

    /**
     * A new helper is created per call; each message passed to notifyUpdateUi is inserted here.
     */
    private void saveMessage(MessageBean messageBean){
        BundleDbHelper bundleDbHelper = new BundleDbHelper();
        bundleDbHelper.insertData(MessageBean.class,messageBean);
    }

    /**
     * Returns up to limit chat messages for the given time from the message database.
     */
    private List<MessageBean> loadMessages(long lastTime,int limit){
        MsgDbHelper msgDbHelper = new MsgDbHelper();
        return msgDbHelper.getChatMsg(lastTime,limit);
    }

    /**
     * Callback from SignalingController: every incoming message is queued as received text with
     * isSender false; channel, account and uid are not used.
     */
    @Override
    public void receiveMessage(String channelID, String account, int uid, String msg) {
        DebugUtils.printLogI("agoralt", "message收到消息" + msg);
        parseRecMsg(msg, false);
    }
}
