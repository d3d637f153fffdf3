/*
 * Parses a push message's JSON into a UmengMessageBean, reports progress to the caller's Handler
 * and keeps class-open messages in a local database. handlePushMessage parses and dispatches, then
 * posts a system notification when the app is in the background. Dispatch sends a refresh
 * broadcast for message type 1 and runs the save task (subtype 1) or the delete-and-requery task
 * (subtype 2) on the short-task pool. Each parsed message also sends MSG_NOTIFY_DONE. Database
 * tasks answer with MSG_SAVE_DONE, where arg1 is 1 if stored messages remain and 0 if none do.
 */
package cn.teltaren.android.qtapplib.impl;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.UmengMessageBean;
import cn.teltaren.android.qtapplib.datamanager.UmengMessageDbHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import com.google.gson.Gson;

import java.util.List;

public class UmengMessageHandler {
    /**
     * what codes sent to the caller's Handler: MSG_SAVE_DONE after a database task,
     * MSG_NOTIFY_DONE after any parsed push.
     */
    public static final int MSG_SAVE_DONE = 1;
    public static final int MSG_NOTIFY_DONE = 3;

    private static final int NOTIFICATION_ID = 0x123;
    private static final int PLACEHOLDER_FLAG = 1;//用于message的arg1，主要标识数据库有无数据，可以为0或1

    private NotificationManager notificationManager;
    private Handler handler;
    private Context context;
    /**
     * One helper shared by the save and update tasks, which can run at once on pool threads.
     */
    private UmengMessageDbHelper dbHelper = new UmengMessageDbHelper();

    public UmengMessageHandler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void handlePushMessage(String message) {
        UmengMessageBean messageBean = null;
        // Any parse failure is swallowed and leaves messageBean null, so that push sends no
        // message and shows no notification.
        try {
            Gson gson = new Gson();
            messageBean = gson.fromJson(message, UmengMessageBean.class);
        } catch (Exception e) {

        }
        dispatchMessage(messageBean);
        // A notification appears only in the background; in the foreground the Handler messages
        // from dispatchMessage are the only signal.
        if (messageBean != null && BaseActivity.isAppOnBackGround()) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setTicker("全辅导")
                    .setSmallIcon(R.drawable.default_sys_msg_avatar)
                    .setContentTitle("全辅导通知")
                    .setContentText(messageBean.getMessage());
            Notification notify = builder.getNotification();
            Intent intentBackHome = null;
            // The launch action string depends on whether this is the pad build.
            if (ProjectConfig.IS_PAD_PROJECT) {
                intentBackHome = new Intent("cn.teltaren.qfd.MainActivity");
            } else {
                intentBackHome = new Intent("cn.teltaren.qfdapp.MainActivity");
            }
            // SINGLE_TOP with NEW_TASK lets tapping reuse a main activity already on top instead
            // of stacking a new one.
            intentBackHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, updated in place.
            notify.contentIntent = PendingIntent.getActivity(context, 0, intentBackHome, PendingIntent.FLAG_UPDATE_CURRENT);
            if (notificationManager != null) {
                // NOTIFICATION_ID is fixed, so a new push replaces the shown notification instead
                // of adding another.
                notificationManager.notify(NOTIFICATION_ID, notify);
            }
        }
    }

    private void dispatchMessage(UmengMessageBean messageBean) {
        if (messageBean != null) {
            DebugUtils.printLogD("GetuiSdkDemo", "getMessageType = " + messageBean.getMessageType());
            DebugUtils.printLogD("GetuiSdkDemo", "getSubMessageType = " + messageBean.getSubMessageType());
            if (messageBean.getMessageType() == 1) {
                BroadCastUtil.sendRereshMyCourseListBroadCast();
                // A final copy is needed for the anonymous tasks below to capture.
                final UmengMessageBean bean = messageBean;
                if (messageBean.getSubMessageType() == 1) {
                    ThreadPoolManager.postShortTask(new ThreadPoolTask("saveOpenClassMessageTask") {
                        @Override
                        public void doTask(Object parameter) {
                            // The bean is handed over as the doTask argument, so the shared
                            // saveOpenClassTask object gets no parameter.
                            saveOpenClassTask.doTask(bean);
                        }
                    });
                } else if (messageBean.getSubMessageType() == 2) {
                    ThreadPoolManager.postShortTask(new ThreadPoolTask("updateOpenClassMessageTask") {
                        @Override
                        public void doTask(Object parameter) {
                            updateOpenClassTask.doTask(bean);
                        }
                    });
                }
            }

            // Sent on the calling thread right after the task is posted, so MSG_NOTIFY_DONE can
            // reach the Handler before the related MSG_SAVE_DONE.
            Message msg = handler.obtainMessage(MSG_NOTIFY_DONE);
            msg.arg1 = PLACEHOLDER_FLAG;
            handler.sendMessage(msg);
        }
    }

    ThreadPoolTask saveOpenClassTask = new ThreadPoolTask("saveOpenClassMessageTask") {
        @Override

        public void doTask(Object parameter) {
            // The save task always reports arg1 = 1, since a row was just inserted.
            dbHelper.getDbHelper().insertData(UmengMessageBean.class, (UmengMessageBean) parameter);
            Message msg = handler.obtainMessage(MSG_SAVE_DONE);
            msg.arg1 = PLACEHOLDER_FLAG;
            handler.sendMessage(msg);
        }
    };

    ThreadPoolTask updateOpenClassTask = new ThreadPoolTask("updateOpenClassMessageTask") {
        @Override
        public void doTask(Object parameter) {
            // A null parameter, as from refreshOpenClassMessages, skips the delete and only
            // re-queries.
            if (parameter != null) {
                dbHelper.deleteClassOpenMessage(((UmengMessageBean) parameter).getJid());
            }
            List<UmengMessageBean> msgList = dbHelper.queryClassOpenmessage();
            Message msg = handler.obtainMessage(MSG_SAVE_DONE);
            // arg1 tells the receiver whether any class-open messages remain: 1 for a non-empty
            // list, 0 for null or empty.
            if (msgList != null && !msgList.isEmpty()) {
                msg.arg1 = PLACEHOLDER_FLAG;
            } else {
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        }
    };

    /**
     * 更新开班动态列表
     */
    public void refreshOpenClassMessages() {
        // Clearing the parameter makes the pool run take the query-only path rather than deleting
        // an earlier message's jid.
        updateOpenClassTask.setParameter(null);
        ThreadPoolManager.postShortTask(updateOpenClassTask);
    }

    //判断应用进程是否存在
    public boolean isAppAlive(Context context, String packageName) {
        // Process names must equal packageName exactly, so a process named with a suffix such as
        // ":push" doesn't count.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            if (processInfos.get(i).processName.equals(packageName)) {
                DebugUtils.printLogD("NotificationLaunch",
                        String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        DebugUtils.printLogD("NotificationLaunch",
                String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }
}
