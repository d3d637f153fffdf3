/*
 * Checks free space on external storage on a thread-pool task and, through one static Handler,
 * shows cleanup prompts or a toast on the Handler's thread. checkCacheAfterLogin and checkCacheTip
 * turn the KB value from availExternalStorageSize into MB and post a message whose obj is the
 * caller's Context. The Handler picks a dialog by msg.what, and some dialog buttons call
 * clearCache. clearCache deletes the app's cache directories off the Handler's thread, optionally
 * re-checks space, and then posts the "cache cleared" message.
 */
package cn.teltaren.android.qtapplib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.io.File;

public class CacheUtil {


    /**
     * Message codes read by the Handler: 101 is the two-button prompt for 200 to 400 MB free, 102
     * the one-button prompt for 200 MB or less, 103 an info-only low-space dialog, and 100 the
     * "cleared" toast.
     */
    private static final int SHOWDIALOG1 = 101;
    private static final int SHOWDIALOG2 = 102;
    private static final int SHOWDIALOG3 = 103;
    private static int CLOSEDIALOG = 100;


    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes CacheUtil.
     * That thread must have a Looper, and every dialog and toast runs on it.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // All four senders in this class store the Context in obj, so this cast holds for
            // them.
            final Context context = (Context) msg.obj;
            if (msg.what == SHOWDIALOG1) {
                AlertDialogUtil.showAlertDialog(context, context.getString(R.string.cache_title), context.getString(R.string.cache_content1), "取消", "清理", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes false, so after cleaning no second space check runs and only the
                        // toast follows.
                        clearCache(false, context);
                    }
                });
            } else if (msg.what == SHOWDIALOG2) {
                AlertDialogUtil.showAlertDialog(context, context.getString(R.string.cache_title), context.getString(R.string.cache_content1), "立即清理", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passes true, so the info-only dialog follows if space is still 200 MB or
                        // less after deleting.
                        clearCache(true, context);
                    }
                });
            } else if (msg.what == SHOWDIALOG3) {
                AlertDialogUtil.showDialogForOneButton(context, "当前存储空间不足200M，请检查后清理", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else if (msg.what == CLOSEDIALOG) {
                ToastUtils.showShortToast(context, "缓存已清理！");
            }

        }


    };

    public static void checkCacheAfterLogin(final Context context) {

        ThreadPoolManager.postShortTask(new ThreadPoolTask("checkCache1") {
            @Override
            public void doTask(Object arg) {

                // Integer division truncates, so 200.9 MB counts as 200 and falls into the lowest
                // band.
                long availSize = CacheUtil.availExternalStorageSize() / 1024;
                // The two bands do not overlap, so at most one message is sent. Above 400 MB
                // nothing is shown.
                if (availSize > 200 && availSize <= 400) {
                    Message message = new Message();
                    message.what = SHOWDIALOG1;
                    message.obj = context;
                    handler.sendMessage(message);
                }

                // Unmounted storage yields 0 here, so it also triggers the "clean now" prompt.
                if (availSize <= 200) {
                    Message message = new Message();
                    message.what = SHOWDIALOG2;
                    message.obj = context;
                    handler.sendMessage(message);
                }


            }
        });


    }

    public static void checkCacheTip(final Context context) {

        ThreadPoolManager.postShortTask(new ThreadPoolTask("checkCache2") {
            @Override
            public void doTask(Object arg) {

                long availSize = CacheUtil.availExternalStorageSize() / 1024;
                if (availSize <= 200) {
                    Message message = new Message();
                    message.what = SHOWDIALOG3;
                    message.obj = context;
                    handler.sendMessage(message);
                }

            }
        });


    }


    public static long availExternalStorageSize() {
        //返回值 KB
        long availSize = 0;
        // When storage is not mounted, availSize stays 0 and 0 is returned.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());

            // Each value is stored in a long, so the products below are computed in long
            // arithmetic.
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();


            Log.d("CacheUtil", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + (blockSize * blockCount / 1024) + "KB");
            Log.d("CacheUtil", "可用的block数目：:" + availCount + ",剩余空间:" + availCount * blockSize / 1024 / 1024 + "MB");
            // Example: 76800 free blocks of 4096 bytes is 314572800 bytes, 307200 KB here, and 300
            // MB in the callers, which falls in the 200 to 400 MB band.
            availSize = availCount * blockSize / 1024;
        }


        return availSize;
    }


    public static void clearCache(final boolean isShowTip, final Context context) {

        ThreadPoolManager.postShortTask(new ThreadPoolTask("clear") {
            @Override
            public void doTask(Object arg) {

                // The deletions run one after another on the pool thread, and nothing is posted
                // until all eight return.
                FileUtil.deleteDir(FileUtil.getAccountCacheCompleteMediaDir());
                FileUtil.deleteDir(FileUtil.getCacheImageDir());
                FileUtil.deleteDir(FileUtil.getAccountCacheImageDir());
                FileUtil.deleteDir(FileUtil.getAppTempDir());
                FileUtil.deleteDir(FileUtil.getAppCrashLogDir());
                FileUtil.deleteDir(FileUtil.getAppDownloadDir());
                FileUtil.deleteDir(FileUtil.getAppImageSaveDir());
                FileUtil.deleteDir(FileUtil.getAccountCacheAudioDir());
                if (isShowTip) {
                    long availSize = CacheUtil.availExternalStorageSize() / 1024;

                    if (availSize <= 200) {
                        Message message = new Message();
                        message.what = SHOWDIALOG3;
                        message.obj = context;
                        handler.sendMessage(message);
                    }
                }


                // Sent in every case, after SHOWDIALOG3 when that was sent, so the Handler shows
                // the dialog first and then the toast.
                Message message = new Message();
                message.what = CacheUtil.CLOSEDIALOG;
                message.obj = context;
                handler.sendMessage(message);


            }
        });

    }


}
