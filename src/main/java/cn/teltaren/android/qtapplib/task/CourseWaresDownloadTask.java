/*
 * Downloads a set of courseware files on one background thread at a time. startDownload interrupts
 * any earlier thread and starts a new one. The new thread waits 1.5 seconds, takes a shared lock,
 * then fetches each http or https URL into the courseware folder under a temporary name, copying
 * it to its final name on success. stopDownload only sends an interrupt; the running thread checks
 * for it between files.
 */
package cn.teltaren.android.qtapplib.task;

import android.content.Context;

import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载课件资源
 */
public class CourseWaresDownloadTask {

    /**
     * The most recently started download thread, or null after stopDownload; it is used only to
     * interrupt that thread.
     */
    private static Thread thread;

    /**
     * Held by a download thread while it writes files, so that two threads never download at once.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    public static void startDownload(Context context, final Map<Integer, String> urls) {
        // The interrupt ends the old thread during its initial sleep, or before its next file in
        // the download loop. The new thread waits for the old one to release the lock.
        stopDownload();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DebugUtils.d("devlog", "DownLoadCourseWaresTask start");
                    Thread.sleep(1500);
                    LOCK.lockInterruptibly();
                    long start = System.currentTimeMillis();
                    if (urls != null) {
                        // Map keys are read as positions 0 to size-1, so the download order
                        // follows the keys; for example, {0: a, 1: b} fetches a and then b.
                        String[] urlArray = new String[urls.size()];
                        for (int i = 0; i < urls.size(); i++) {
                            urlArray[i] = urls.get(i);
                        }
                        for (int i = 0; i < urlArray.length; i++) {
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            String url = urlArray[i];
                            if (!(url.contains("http://") || url.contains("https://"))) {
                                DebugUtils.d("devlog","DownLoadCourseWaresTask skip url :" + url);
                                continue;
                            }
                            String fileName = FileUtil.getHttpFileName(url);
                            // Every ".jpg" in the name is removed. For example, page1.jpg is saved
                            // as page1_temp and then copied to page1.
                            if (fileName.contains(".jpg")) {
                                fileName = fileName.replace(".jpg", "");
                            }
                            String tempFileName = fileName + "_temp";
                            boolean result = FileUtil.downloadFile(urlArray[i], TeachingConstant.COURSE_WARES_DIR, tempFileName);
                            // The final name is written only after downloadFile reports success,
                            // so a failed download leaves just the temp file.
                            if (result) {
                                FileUtil.copy(TeachingConstant.COURSE_WARES_DIR + tempFileName, TeachingConstant.COURSE_WARES_DIR + fileName);
                            }
                        }
                        DebugUtils.d("devlog", "DownLoadCourseWaresTask download finish :" + (System.currentTimeMillis() - start));
                    }
                } catch (Exception e) {
                    DebugUtils.d("devlog", "DownLoadCourseWaresTask exception:" + e);
                } finally {
                    // If the interrupt came during the sleep or lockInterruptibly, the lock was
                    // never taken. This check avoids an unlock that would throw
                    // IllegalMonitorStateException.
                    if (LOCK.isHeldByCurrentThread()) {
                        LOCK.unlock();
                    }
                }
            }
        });
        thread.setName("DownLoadCourseWaresTask");
        thread.start();
    }

    public static void stopDownload() {
        try {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        } catch (Exception e) {
            DebugUtils.d("devlog", "DownLoadCourseWaresTask Exception:" + e.toString());
        }

    }
}
