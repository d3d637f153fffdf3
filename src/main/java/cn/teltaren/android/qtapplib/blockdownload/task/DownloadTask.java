/*
 * Downloads one file over HTTP by splitting it into byte ranges, each fetched by its own pooled
 * worker that writes into the shared local file at its own offset. Block records and the file
 * record are kept in the database through BundleDbHelper, so a later start() resumes each block
 * from its saved finished size. Workers add to totalFinishedSize and downloadSpeed under the
 * task's monitor and call onThreadFinished when their range ends; once every worker is done, the
 * file is recorded as succeeded. The paused, failed and cancelled flags are set from outside and
 * read by workers after each buffer write, so a stop takes effect on the next chunk.
 */
package cn.teltaren.android.qtapplib.blockdownload.task;

import android.util.Log;

import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.download.DownloadThreadInfoBean;
import cn.teltaren.android.qtapplib.blockdownload.task.http.HttpClientHolder;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTask {

    private static final String TAG = "DownloadTask";
    private DownloadFileInfoBean fileInfo;

    /**
     * Bytes written across all blocks, seeded in start() from the saved file record and then grown
     * by workers under synchronized(this); the manager reads it on each poll.
     */
    public long totalFinishedSize = 0;
    /**
     * Bytes written since the manager last read and zeroed it, so with the one-second poll it is
     * bytes per poll interval.
     */
    public long downloadSpeed = 0;

    private boolean paused = false;
    private boolean failed = false;
    private boolean cancelled = false;
    private boolean finished = false;
    /**
     * The default of 5 is always replaced by the constructor argument.
     */
    private int threadCount = 5;
    //threadIndex---current finishedSize
    private Map<Integer, Long> threadFinishedSizes;
    /**
     * Null until start(); onThreadFinished walks this list, so it must not be called before
     * start().
     */
    private List<BlockDownloadThread> workers = null;

    /**
     * In-memory lifecycle code that the manager branches on; it is kept in step with the persisted
     * file_status by separate persistStatus calls.
     */
    public int status;

    public DownloadTask(DownloadFileInfoBean fileInfo, int threadCount, int status) {
        this.fileInfo = fileInfo;
        this.threadCount = threadCount;
        this.status = status;
    }

    /**
     * Each call resets the three stop flags, builds a fresh worker list and posts one worker per
     * block record, so a resume or a restart from stopTask re-requests every block from its saved
     * progress.
     */
    public void start() {
        cancelled = false;
        paused = false;
        failed = false;
        List<DownloadThreadInfoBean> threads = queryThreads();
        // Captured before the split loop, because the loop fills threads and its size is no longer
        // zero afterwards.
        boolean freshSplit = threads.size() == 0;
        if (threads.size() == 0) {
            // no thread records yet: split the file into blocks
            long block = fileInfo.getFile_length() / threadCount;
            String url = fileInfo.getFile_url();
            for (int i = 0; i < threadCount; i++) {
                DownloadThreadInfoBean info = new DownloadThreadInfoBean(i, url, i * block,
                        (i + 1) * block - 1, 0);
                if (i == threadCount - 1) {
                    info.setEnd_position(fileInfo.getFile_length());
                }
                threads.add(info);
                //insert the thread into database;
                insertThread(info);
            }
        }
        workers = new ArrayList<>();
        threadFinishedSizes = new ConcurrentHashMap<>();
        for (DownloadThreadInfoBean info : threads) {
            // Seeds each block's saved progress so saveProgress can write every block even if a
            // worker never receives data.
            threadFinishedSizes.put(info.getThread_id(), info.getFinished_size());
        }
        // On resume the total comes from the file record, not from summing the thread records; a
        // fresh split starts from zero.
        long finishedSize = freshSplit ? 0 : queryFinishedSize(fileInfo.getId_string());
        fileInfo.setFinished_size(finishedSize);
        // saveFileInfo replaces the whole file record, so the finished size set just above is what
        // is stored.
        saveFileInfo(fileInfo);
        //开始下载
        totalFinishedSize = finishedSize;
        for (DownloadThreadInfoBean info : threads) {
            BlockDownloadThread worker = new BlockDownloadThread(info);
            // The pool task only issues the request; the body is read later on the HTTP client's
            // callback thread.
            worker.postLongTask();
            workers.add(worker);
        }

    }

    /**
     * Called by each worker when its range ends; the task counts as finished only when every
     * worker's flag is set. Then the block records are deleted, so a later start() splits the file
     * afresh, and the total, status 6 and completion time are written to the file record.
     */
    public synchronized void onThreadFinished() {
        finished = true;
        for (BlockDownloadThread worker : workers) {
            if (worker.finished == false) {
                finished = false;
                break;
            }
        }
        if (finished == true) {
            deleteThreads();
            persistFinishedSize(totalFinishedSize);
            // 6: download succeeded
            persistStatus(6);
            persistDownloadDate(new Date().getTime());
            Log.i(TAG, "course resources item name " + fileInfo.getFile_name() + " download finish");
        }
    }

    /**
     * Unlike persistStatus, which updates one column by url, this rewrites the whole record keyed
     * by id_string.
     */
    public void markQueued() {
        // 4: waiting in the queue
        fileInfo.setFile_status(4);
        saveFileInfo(fileInfo);
    }

    public String getFileId() {
        return fileInfo.getFile_id();
    }

    public int getStatus(){
        return status;
    }

    public void setStatus(int status){
        this.status = status;
    }

    /**
     * Before start() the per-block map is null, so only the file total is written.
     */
    public void saveProgress() {
        if (threadFinishedSizes != null) {
            for (Map.Entry<Integer, Long> entry : threadFinishedSizes.entrySet()) {
                persistThreadProgress(fileInfo.getFile_url(), entry.getKey(), entry.getValue());
            }
        }
        persistFinishedSize(totalFinishedSize);
    }

    private void deleteThreads() {
        BundleDbHelper helper = new BundleDbHelper();
        // Removes every block record of this url, which is what makes the next start() treat the
        // file as unsplit.
        helper.deleteDataNoRole(DownloadThreadInfoBean.class, "url", fileInfo.getFile_url());
    }

    private void persistFinishedSize(long finishedSize) {
        BundleDbHelper helper = new BundleDbHelper();
        HashMap<String, Object> whereConditions = new HashMap<>();
        whereConditions.put("file_url", fileInfo.getFile_url());
        HashMap<String, Object> updateConditions = new HashMap<>();
        updateConditions.put("finished_size", finishedSize);
        helper.updateDataNoRole(DownloadFileInfoBean.class, whereConditions, updateConditions);
    }

    public void persistStatus(int status) {
        BundleDbHelper helper = new BundleDbHelper();
        HashMap<String, Object> whereConditions = new HashMap<>();
        whereConditions.put("file_url", fileInfo.getFile_url());
        HashMap<String, Object> updateConditions = new HashMap<>();
        updateConditions.put("file_status", status);
        helper.updateDataNoRole(DownloadFileInfoBean.class, whereConditions, updateConditions);
    }

    private void insertThread(DownloadThreadInfoBean info) {
        BundleDbHelper helper = new BundleDbHelper();
        helper.insertDataNoRole(DownloadThreadInfoBean.class, info);
    }

    /**
     * A replace done as delete then insert by id_string; the watched flag is copied from the
     * existing row first so the rewrite does not reset it.
     */
    private void saveFileInfo(DownloadFileInfoBean fileInfo) {
        BundleDbHelper helper = new BundleDbHelper();
        List<DownloadFileInfoBean> fileInfoBeans = helper.queryDataNoRole(DownloadFileInfoBean.class,
                "id_string", fileInfo.getId_string());
        if (fileInfoBeans != null && fileInfoBeans.size() > 0) {
            fileInfo.setIswatched(fileInfoBeans.get(0).iswatched());
        }
        helper.deleteDataNoRole(DownloadFileInfoBean.class, "id_string", fileInfo.getId_string());
        helper.insertDataNoRole(DownloadFileInfoBean.class, fileInfo);
    }

    private void persistThreadProgress(String url, int threadID, long finishedSize) {
        BundleDbHelper helper = new BundleDbHelper();
        HashMap<String, Object> whereConditions = new HashMap<>();
        whereConditions.put("url", url);
        whereConditions.put("thread_id", threadID);
        HashMap<String, Object> updateConditions = new HashMap<>();
        updateConditions.put("finished_size", finishedSize);
        helper.updateDataNoRole(DownloadThreadInfoBean.class, whereConditions, updateConditions);
    }

    private void persistDownloadDate(long downloadTime) {
        BundleDbHelper helper = new BundleDbHelper();
        HashMap<String, Object> whereConditions = new HashMap<>();
        whereConditions.put("file_url", fileInfo.getFile_url());
        HashMap<String, Object> updateConditions = new HashMap<>();
        updateConditions.put("download_date", downloadTime);
        helper.updateDataNoRole(DownloadFileInfoBean.class, whereConditions, updateConditions);
    }

    /**
     * A null result becomes a new mutable list because start() adds the newly split blocks to it.
     */
    private List<DownloadThreadInfoBean> queryThreads() {
        BundleDbHelper helper = new BundleDbHelper();
        List<DownloadThreadInfoBean> tmp = helper.queryDataNoRole(DownloadThreadInfoBean.class,
                "url", fileInfo.getFile_url());
        if (tmp == null) {
            return new ArrayList<>();
        } else {
            return tmp;
        }
    }

    /**
     * Returns 0 when no record exists for this id_string.
     */
    private long queryFinishedSize(String idString) {

        long finishedSize = 0;
        BundleDbHelper helper = new BundleDbHelper();

        List<DownloadFileInfoBean> fileInfoBeans = helper.queryDataNoRole(DownloadFileInfoBean.class,
                "id_string", idString);

        if (fileInfoBeans != null && fileInfoBeans.size() > 0) {
            finishedSize = fileInfoBeans.get(0).getFinished_size();
        }

        return finishedSize;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }


    /**
     * Fetches one block with retries; retryCount is shared by the failure and response paths and
     * is reset after each chunk, so the limit of 10 counts consecutive attempts without progress.
     */
    class BlockDownloadThread extends ThreadPoolTask {

        private DownloadThreadInfoBean threadInfo = null;
        OkHttpClient httpClient = null;
        RandomAccessFile file = null;
        InputStream stream = null;
        private int retryCount = 0;
        public boolean finished = false;
        HttpClientHolder clientHolder = HttpClientHolder.getInstance();
        /**
         * Absolute byte where the current request begins, recomputed on every attempt.
         */
        long rangeOffset;

        public BlockDownloadThread(DownloadThreadInfoBean info) {
            super("download thread");
            threadInfo = info;
            httpClient = clientHolder.getClient();
        }

        @Override
        public void doTask(Object object) {
            startRequest();
        }

        @SuppressWarnings("resource")
        void startRequest() {
            // Example: start 333 with 100 bytes already finished requests bytes=433-665. Because
            // the finished size grows as chunks are written, a retry resumes after the last
            // written byte.
            rangeOffset = threadInfo.getStart_position() + threadInfo.getFinished_size();
            Request request = new Request.Builder().url(threadInfo.getUrl()).
                    addHeader("Range", "bytes=" + rangeOffset + "-" + threadInfo.getEnd_position())
                    .build();
            // Asynchronous; startRequest returns at once and a retry from inside a callback
            // schedules a new call instead of recursing deeply.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // After 10 retries the total and status 5 are saved and the failed flag is
                    // set, which also makes the task's other workers save status 5 and stop at
                    // their next chunk.
                    if (retryCount < 10) {
                        retryCount++;
                        startRequest();
                        DebugUtils.d("Sam", "task connectTimes=" + retryCount);
                    } else {
                        persistFinishedSize(totalFinishedSize);
                        // 5: download failed
                        persistStatus(5);
                        setStatus(5);
                        setFailed(true);
                    }
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        // The stream is taken before the range check so the finally block closes
                        // it on the early return too.
                        stream = response.body().byteStream();
                        // Example: a last block ending at 1000 in a 1000-byte file resumes at
                        // offset 1000, which passes the first test but is caught by the second.
                        if (rangeOffset > threadInfo.getEnd_position()
                                || rangeOffset >= fileInfo.getFile_length()) {
                            // this range was already fully written before an earlier stop
                            finished = true;
                            onThreadFinished();
                            return;
                        }
                        // A 200 is accepted only at offset 0, where the whole body starts at byte
                        // 0; at a nonzero offset only 206 is taken. The thrown exception goes to
                        // the retry path below.
                        if (!response.isSuccessful() || (response.code() != 206 && rangeOffset > 0)) {
                            throw new IOException("unexpected response code " + response.code());
                        }
                        File mFile = new File(fileInfo.getLocal_url());
                        // Each worker opens its own handle to the same file; "rwd" writes content
                        // through to storage on every write, and the seek places this block's
                        // bytes.
                        file = new RandomAccessFile(mFile, "rwd");
                        file.seek(rangeOffset);

                        byte[] buf = new byte[1024 * 4];
                        int len = 0;
                        while ((len = stream.read(buf)) != -1) {


                            // Any chunk read counts as progress, so the retry limit restarts.
                            retryCount = 0;

                            file.write(buf, 0, len);
                            threadInfo.setFinished_size(threadInfo.getFinished_size() + len);

                            // ConcurrentHashMap because saveProgress on the manager thread reads
                            // it while workers write.
                            threadFinishedSizes.put(threadInfo.getThread_id(), threadInfo.getFinished_size());

                            // Same monitor as onThreadFinished, so concurrent workers do not lose
                            // additions to the shared counters.
                            synchronized (DownloadTask.this) {
                                totalFinishedSize += len;
                                downloadSpeed += len;
                            }

                            // stopping early leaves this block unfinished
                            if (isPaused()) {
                                // Returning leaves finished false, so onThreadFinished is not
                                // called and the task cannot be marked succeeded.
                                persistFinishedSize(totalFinishedSize);
                                // 3: paused
                                setStatus(3);
                                persistStatus(3);
                                return;

                            } else if (isFailed()) {
                                persistFinishedSize(totalFinishedSize);
                                setStatus(5);
                                persistStatus(5);
                                return;

                            } else if (isCancelled()) {
                                // Nothing is persisted here; the canceller has already set and
                                // saved the task's status.
                                return;
                            }
                        }
                        // Reached only when the stream reports end of data.
                        finished = true;
                        onThreadFinished();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // Any error, including a rejected response code or a failure opening the
                        // file, retries like onFailure and fails the task after 10 attempts.
                        if (retryCount < 10) {
                            retryCount++;
                            startRequest();
                            DebugUtils.d("Sam", "exception task connectTimes=" + retryCount);
                        } else {
                            persistFinishedSize(totalFinishedSize);
                            persistStatus(5);
                            setStatus(5);
                            setFailed(true);
                            t.printStackTrace();
                        }
                    } finally {
                        // Runs on every path, including early returns and after a retry has been
                        // scheduled.
                        try {
                            if (stream != null) {
                                stream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (file != null) {
                                file.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });


        }

    }


}
