/*
 * Tracks the peak private dirty memory of this process and uses it as a budget for killing other
 * apps' background processes. startMemoryMonitor runs a loop on the thread pool that samples every
 * five seconds and stores any new peak in AppPreferences. The loop ends when stopMemoryMonitor
 * clears the shared flag. killOtherProcesses reads that stored peak and kills the largest other
 * processes first, until their summed usage covers it.
 */
package cn.teltaren.android.qtapplib.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ProcessMemoryManager {
    /**
     * Volatile so the worker thread sees a stop request. One flag serves every monitor loop, so a
     * second start call adds a loop that the same stop also ends.
     */
    public static volatile boolean monitoring;

    /**
     * 清理其他进程，为本进程占用的内存腾一点待分配的内存
     * 
     * @param context
     */
    public static void killOtherProcesses(final Context context) {
        ThreadPoolManager.postLongTask(new ThreadPoolTask<Void>("kill_other_process") {
            @Override
            public void doTask(Void arg) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // The budget is in kilobytes, the unit of getTotalPrivateDirty. E.g. with a peak
                // of 50000 and others using 30000, 25000 and 10000, the first two are killed
                // (50000 to 20000 to -5000) and the third is spared.
                int max = AppPreferences.getInstance().getMainProcessMaxMemory();
                List<ProcessInfo> otherProcesses = getOtherProcesses(context);
                for (ProcessInfo pi : otherProcesses) {
                    am.killBackgroundProcesses(pi.packageName);
                    max -= pi.memoryUsage;
                    // The test comes after the kill, so a non-empty list always loses at least one
                    // process, even when the stored peak is zero or below.
                    if (max <= 0) {
                        break;
                    }
                }
            }
        });
    }

    /**
     * 获取其他进程所占用的内存信息，并降序排列返回
     * 
     * @param context
     * @return
     */
    private static List<ProcessInfo> getOtherProcesses(Context context) {
        // A failure below is caught and logged, and the entries gathered so far are returned,
        // possibly unsorted.
        List<ProcessInfo> pis = new LinkedList<>();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String currProcessName = context.getPackageName();

            // 查询出系统所有在运行的进程
            List<ActivityManager.RunningAppProcessInfo> allProcesses = am.getRunningAppProcesses();
            if (allProcesses != null && allProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo p : allProcesses) {
                    if (p.pkgList != null && p.pkgList.length > 0) {
                        ProcessInfo pi = new ProcessInfo();
                        // Each process is named by its first package. Processes with no packages,
                        // or whose first package is this app's, are left out.
                        pi.packageName = p.pkgList[0];
                        if (!pi.packageName.equals(currProcessName)) {
                            int pid = p.pid;
                            int[] myMempid = new int[] { pid };
                            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);

                            pi.memoryUsage = memoryInfo[0].getTotalPrivateDirty();
                            pis.add(pi);
                        }
                    }
                }
            }

            Collections.sort(pis, new Comparator<ProcessInfo>() {
                @Override
                public int compare(ProcessInfo p1, ProcessInfo p2) {
                    // Sorts by usage in descending order, so the kill loop reaches the biggest
                    // processes first.
                    return p2.memoryUsage - p1.memoryUsage;
                }
            });
        } catch (Throwable e) {
            DebugUtils.printLogE("Kill other processes error. ", e.toString());
        }
        return pis;
    }

    /**
     * 本进程的内存使用情况的监控
     * 
     * @param context
     */
    public static void startMemoryMonitor(Context context) {
        int[] myMempid = new int[] { android.os.Process.myPid() };
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Set before posting, so a stop call made right after start is not undone by the task.
        monitoring = true;

        ThreadPoolManager.postLongTask(new ThreadPoolTask<Void>("monitor_my_process_max_memory") {
            @Override
            public void doTask(Void arg) {
                while (monitoring) {
                    // The first sample comes after five seconds, and a stop takes effect only once
                    // the current sleep ends.
                    ThreadPoolManager.sleep(5000); // 每5秒采样一次

                    Debug.MemoryInfo[] myMemoryInfo = am.getProcessMemoryInfo(myMempid);
                    if (myMemoryInfo.length > 0) {
                        int memory = myMemoryInfo[0].getTotalPrivateDirty();
                        int max = AppPreferences.getInstance().getMainProcessMaxMemory();
                        // Only a higher sample is written, so the stored value is a running
                        // maximum.
                        if (memory > max) {
                            AppPreferences.getInstance().setMainProcessMaxMemory(memory);
                        }
                    }
                }
            }
        });
    }

    public static void stopMemoryMonitor() {
        monitoring = false;
    }

    // 进程的包名及其私有脏内存占用
    private static class ProcessInfo {
        String packageName;
        int memoryUsage;
    }
}
