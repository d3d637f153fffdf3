/*
 * Relays unread push-message counts through the local broadcast manager. On creation it registers
 * a receiver for "REC_PUSH_MSG_STAT" and subscribes to MessagePushManager, and onDestroy undoes
 * both. The "cmd" extra of a received intent decides the reply. Start, stop and sync send the
 * current unread count, query asks MessagePushManager to load messages, and report sends a fixed
 * count of 1. Replies go out as "SEND_PUSH_MSG_STAT" broadcasts with "cmd" set to CMD_RESET and
 * the count in "size".
 */
package cn.teltaren.android.qtapplib.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.teltaren.android.qtapplib.bean.PushMessageBean;
import cn.teltaren.android.qtapplib.impl.MessagePushManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.List;

/**
 *
 * 处理推送消息service
 *
 */
public class PushMessageHandleService extends Service implements MessagePushManager.MsgUpdateListener{

    private Intent lastIntent;

    /**
     * Command codes exchanged through the "cmd" extra. The default of -1, used when the extra is
     * missing, matches none of them and is ignored.
     */
    public static final int CMD_RESET = 0;
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_QUERY = 3;
    public static final int CMD_SYNC = 4;
    public static final int CMD_REPORT = 5;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugUtils.printLogD("onCreate");
        registerStatReceiver();
        // Registers this service so that list updates call onMessagesUpdated. onDestroy removes it
        // again, so the manager does not keep calling a destroyed service.
        MessagePushManager.getInstance().addUpdateListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.lastIntent = intent;
        if(intent != null){
            handleIntent(intent);

        }
        return START_STICKY;
    }

    private void handleIntent(Intent intent) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statReceiver);
        MessagePushManager.getInstance().removeUpdateListener(this);
    }

    private void unregisterListener(){
        // Asks MessagePushManager to load push messages, passing this service. This is the action
        // taken for CMD_QUERY.
        MessagePushManager.getInstance().loadPushMessages(this);
    }

    @Override
    public void onMessagesUpdated(List<PushMessageBean> messages){
        // Posts to the main thread through postMainThread. sendPushStatus then moves the count
        // lookup onto the long-task pool.
        ThreadPoolManager.postMainThread(new ThreadPoolTask("sendPushStatus") {

            @Override
            public void doTask(Object paramenter) {
                try {
                    sendPushStatus(CMD_RESET);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onMessagesUpdated() {

    }

    public void handlePushMessages(List<PushMessageBean> messages) {
    }

    BroadcastReceiver statReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int cmd = intent.getIntExtra("cmd", -1);

            if( CMD_START == cmd || CMD_STOP == cmd){
                sendPushStatus(CMD_RESET);
            }else if(CMD_QUERY == cmd){
                unregisterListener();
            }else if(CMD_SYNC == cmd){
                sendPushStatus(CMD_RESET);
            }else if(CMD_REPORT == cmd){
                sendDefaultStatus();
            }
        }
    };

    /**
     * 发送未读消息统计通知
     */
    private void sendPushStatus(int cmd) {

        // The unread count is read and broadcast on a pool thread. Exceptions from the lookup or
        // the broadcast are printed and do not reach the caller.
        new ThreadPoolTask("sendPushStatus") {

            @Override
            public void doTask(Object paramenter) {
                try {
                    Intent intent = new Intent();
                    // The anonymous task captures cmd, which Java allows because the parameter is
                    // never reassigned.
                    intent.putExtra("cmd", cmd);
                    intent.putExtra("size", MessagePushManager.getInstance().getUnreadPushCount());
                    intent.setAction("SEND_PUSH_MSG_STAT");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.postLongTask();

    }

    /**
     * 发送默认消息统计通知
     */
    private void sendDefaultStatus(){
        Intent intent = new Intent();
        intent.putExtra("cmd", CMD_RESET);
        // Sends a count of 1 without asking MessagePushManager, in the same intent shape that
        // sendPushStatus uses.
        intent.putExtra("size", 1);
        intent.setAction("SEND_PUSH_MSG_STAT");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 注册广播接受者
     */
    private void registerStatReceiver(){
        // statReceiver only gets intents with the action "REC_PUSH_MSG_STAT" that are sent through
        // the local broadcast manager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(statReceiver, new IntentFilter("REC_PUSH_MSG_STAT"));

    }
}
