/*
 * Runs a 7-second watchdog thread that reports the join timeout through ReportHelper unless
 * stopTimeout interrupts it first. Each startTimeout interrupts the previous thread, so only the
 * latest one can report.
 */
package cn.teltaren.android.qtapplib.task;

import android.content.Context;

import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

/**
 * 查询会议信息加入会议超时
 */
public class QueryJoinConfTimeoutTask {

    private boolean enabled = true;

    private static Thread thread;

    public static void startTimeout(final Context context){
        stopTimeout();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DebugUtils.d("devlog", "QueryToJoinConfOTask start");
                    // An interrupt during this sleep throws InterruptedException, which skips both
                    // reports and goes to the log in the catch.
                    Thread.sleep(7000);
                    ReportHelper.ignoreThrowable(new Exception("query conf to join conf time out, over 7000ms"), ReportHelper.getReportIdH());
                    ReportHelper.placeholderContext(context, "query conf to join conf time out, over 7000ms");
                    DebugUtils.d("devlog", "QueryToJoinConfOTask finish");
                }catch (Exception e){
                    DebugUtils.d("devlog", "QueryToJoinConfOTask exception:" + e);
                }
            }
        });
        thread.setName("QueryToJoinConfOTask");
        thread.start();
    }

    public static void stopTimeout() {
        try{
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }catch (Exception e){
        }

    }
}
