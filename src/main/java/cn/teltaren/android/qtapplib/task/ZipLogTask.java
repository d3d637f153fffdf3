/*
 * Zips the log folder under the app's external cache directory into a timestamped archive in a
 * juslog folder on external storage, then shows a toast. zipLogs builds a task only while the
 * static running flag is true.
 */
package cn.teltaren.android.qtapplib.task;

import android.content.Context;
import android.os.Environment;

import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.XZip;

import java.io.File;
import java.text.SimpleDateFormat;

public class ZipLogTask extends ThreadPoolTask{

    /**
     * Static and false while zipping; zipLogs ignores calls until the current run resets it.
     */
    private static boolean running = true;

    private Context context;

    /**
     * Private; instances come only from zipLogs().
     */
    private ZipLogTask(Context context) {
        super("ZipFolderThreadPoolTask");
        this.context = context;
    }

    @Override
    public void doTask(Object o) {
        DebugUtils.d("devlog", "ZipFolderThreadPoolTask start");
        running = false;
        try {
            // The target folder is created if missing, so the archive has a folder to be written
            // into.
            String logPath = Environment.getExternalStorageDirectory().getPath() + "/juslog/";
            File logFolder = new File(logPath);
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            }

            // The stamp has minute resolution, so two zips started within the same minute get the
            // same archive name.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
            XZip.ZipFolder(context.getExternalCacheDir().toString()
                    + "/mtc/log/", logPath + "juslog_"
                    + df.format(System.currentTimeMillis()) + ".zip");
            ToastUtils.toastLong(context, "zip finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset after the catch, so a failed zip does not block later calls.
        running = true;
        DebugUtils.d("devlog", "ZipFolderThreadPoolTask end");
    }

    public static void zipLogs(Context context){
        if(running){
            new ZipLogTask(context).run();
        }
    }

}
