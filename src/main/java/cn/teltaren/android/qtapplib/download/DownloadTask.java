package cn.teltaren.android.qtapplib.download;

import android.net.Uri;
import android.os.Environment;

import cn.teltaren.android.qtapplib.download.DownloadRecordManager.Block;
import cn.teltaren.android.qtapplib.download.DownloadRecordManager.DownloadRecord;
import cn.teltaren.android.qtapplib.progress.ProgressObserver;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Downloads one url into getSaveDir()/getFileName(), split into threadCount byte ranges when the
 * server supports range requests. Progress is stored through DownloadRecordManager, so start()
 * after a failure or a restart continues where it stopped.
 *
 * Everything is reported to the handler, keyed by the url: what 1 carries the bytes written since
 * the previous message (only while the file size is known), what 2 an error text, and what 3 the
 * file path when the whole file is already there at start or its size was unknown. The task never
 * adds to getDownloadedSize() itself after start: the receiver of the progress messages does.
 */
public class DownloadTask implements ProgressObserver {

    private static final String TAG = "DownloadTask";

    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_FINISHED = 4;

    /** Ranges actually fetched at the same time; more ranges wait their turn. */
    private static final int MAX_PARALLEL = 3;
    /** Progress is batched to at most one message (and one record save) per interval. */
    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final int BUFFER_SIZE = 8 * 1024;

    private static OkHttpClient client;

    private final String url;
    private final String fileName;
    private final String saveDir;
    private int threadCount;
    private volatile HttpHandler handler;

    private volatile int state = STATE_IDLE;
    private volatile long fileSize;
    private volatile long downloadedSize;

    private DownloadRecord record;
    private long pendingBytes;
    private long lastFlushTime;

    /**
     * @param fileName    name of the saved file; null takes the last path segment of the url
     * @param url         what to download
     * @param threadCount number of ranges the file is split into (at least 1)
     * @param handler     receives the messages described above; may be null
     */
    public DownloadTask(String fileName, String url, int threadCount, HttpHandler handler) {
        this.url = url;
        this.fileName = (fileName == null || fileName.length() == 0) ? nameFromUrl(url) : fileName;
        this.threadCount = Math.max(1, threadCount);
        this.handler = handler;
        this.saveDir = Environment.getExternalStorageDirectory().getPath() + "/TeltarenPad/download";
    }

    private static String nameFromUrl(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "download_" + Integer.toHexString(String.valueOf(url).hashCode());
        }
        return name;
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    /**
     * Starts or resumes the download on a thread of its own. Does nothing while already
     * downloading. The ranges count only applies to a download without a saved record.
     */
    public synchronized void start() {
        if (state == STATE_DOWNLOADING) {
            return;
        }
        state = STATE_DOWNLOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "DownloadTask-" + fileName).start();
    }

    private void download() {
        File dir = new File(saveDir);
        if (!dir.exists() && !dir.mkdirs()) {
            fail("cannot create " + saveDir);
            return;
        }
        File file = new File(dir, fileName);
        DownloadRecordManager records = DownloadRecordManager.getInstance();
        try {
            DownloadRecord saved = records.getRecord(url);
            // A record without its file is useless: the bytes it counts are gone.
            if (saved != null && !file.exists()) {
                records.deleteRecord(url);
                saved = null;
            }
            if (saved == null) {
                saved = createRecord(file);
                records.saveRecord(saved);
            } else if (!saved.resumable && !saved.isFinished()) {
                // Without range support the only way on is from the first byte.
                for (Block block : saved.blocks) {
                    block.finished = 0;
                    block.complete = false;
                }
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    raf.setLength(saved.fileSize > 0 ? saved.fileSize : 0);
                } finally {
                    raf.close();
                }
            }
            record = saved;
            fileSize = Math.max(0, record.fileSize);
            downloadedSize = record.getFinishedSize();

            if (record.isFinished()) {
                state = STATE_FINISHED;
                sendComplete(file);
                return;
            }

            String error = fetchBlocks(file);
            if (error != null) {
                fail(error);
                return;
            }
            if (record.fileSize < 0) {
                // The size is known only now; report the whole file at once.
                record.fileSize = file.length();
                fileSize = record.fileSize;
                records.saveRecord(record);
                state = STATE_FINISHED;
                sendComplete(file);
            } else {
                state = STATE_FINISHED;
            }
        } catch (IOException e) {
            fail(e.getMessage());
        } catch (RuntimeException e) {
            // e.g. a malformed url
            fail(e.toString());
        }
    }

    /**
     * Asks for the file size with a range request. A 206 answer means ranges work; anything else
     * gives a single range from the first byte. The file is created at its final length.
     */
    private DownloadRecord createRecord(File file) throws IOException {
        Request request = new Request.Builder().url(url).header("Range", "bytes=0-").build();
        Response response = getClient().newCall(request).execute();
        long length = -1;
        boolean resumable = false;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            if (response.code() == 206) {
                // Content-Range: bytes 0-1233/1234
                String range = response.header("Content-Range");
                int slash = range == null ? -1 : range.lastIndexOf('/');
                if (slash >= 0) {
                    try {
                        length = Long.parseLong(range.substring(slash + 1).trim());
                    } catch (NumberFormatException e) {
                        length = -1;
                    }
                }
                resumable = length > 0;
            }
            if (length < 0) {
                length = response.body().contentLength();
            }
        } finally {
            response.body().close();
        }

        DownloadRecord created = new DownloadRecord(url, length, resumable);
        if (resumable) {
            int count = (int) Math.min(threadCount, length);
            long blockSize = length / count;
            for (int i = 0; i < count; i++) {
                long start = i * blockSize;
                // The last range also takes the remainder of the division.
                long end = (i == count - 1) ? length - 1 : start + blockSize - 1;
                created.blocks.add(new Block(start, end));
            }
        } else {
            created.blocks.add(new Block(0, length > 0 ? length - 1 : -1));
        }

        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.setLength(length > 0 ? length : 0);
        } finally {
            raf.close();
        }
        return created;
    }

    /**
     * Fetches every unfinished range and waits for all of them. Returns null on success, otherwise
     * the first error.
     */
    private String fetchBlocks(final File file) {
        List<Block> open = new ArrayList<>();
        for (Block block : record.blocks) {
            if (!block.isFinished()) {
                open.add(block);
            }
        }
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(MAX_PARALLEL, open.size())));
        List<Future<String>> results = new ArrayList<>();
        for (final Block block : open) {
            results.add(pool.submit(new Callable<String>() {
                @Override
                public String call() {
                    try {
                        fetchBlock(file, block);
                        return null;
                    } catch (IOException e) {
                        return e.getMessage() == null ? e.toString() : e.getMessage();
                    }
                }
            }));
        }
        pool.shutdown();
        String error = null;
        for (Future<String> result : results) {
            try {
                String blockError = result.get();
                if (error == null) {
                    error = blockError;
                }
            } catch (Exception e) {
                if (error == null) {
                    error = e.toString();
                }
            }
        }
        // Whatever is still pending goes out before the final state is set.
        flushProgress(true);
        return error;
    }

    private void fetchBlock(File file, Block block) throws IOException {
        long from = block.start + block.finished;
        Request.Builder builder = new Request.Builder().url(url);
        if (record.resumable) {
            builder.header("Range", "bytes=" + from + "-" + block.end);
        }
        Response response = getClient().newCall(builder.build()).execute();
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            if (!response.isSuccessful() || (record.resumable && response.code() != 206)) {
                throw new IOException("HTTP " + response.code());
            }
            in = response.body().byteStream();
            raf = new RandomAccessFile(file, "rw");
            raf.seek(from);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Never writes past the range, even if the server sends more.
                if (block.end >= 0) {
                    long left = block.end - (block.start + block.finished) + 1;
                    if (left <= 0) {
                        break;
                    }
                    read = (int) Math.min(read, left);
                }
                raf.write(buffer, 0, read);
                addProgress(block, read);
            }
            if (block.end < 0) {
                block.complete = true;
            } else if (!block.isFinished()) {
                throw new IOException("connection closed at " + (block.start + block.finished));
            }
        } finally {
            if (raf != null) {
                raf.close();
            }
            if (in != null) {
                in.close();
            }
            response.body().close();
        }
    }

    private synchronized void addProgress(Block block, int bytes) {
        block.finished += bytes;
        pendingBytes += bytes;
        flushProgress(false);
    }

    /**
     * Saves the record and sends the bytes gathered since the last message, at most once per
     * PROGRESS_INTERVAL_MS unless forced.
     */
    private synchronized void flushProgress(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastFlushTime < PROGRESS_INTERVAL_MS) {
            return;
        }
        lastFlushTime = now;
        DownloadRecordManager.getInstance().saveRecord(record);
        HttpHandler h = handler;
        // With an unknown size a receiver cannot tell the end, so only the final message is sent.
        if (pendingBytes > 0 && record.fileSize > 0 && h != null) {
            h.sendUpProgressMsg(url, pendingBytes);
        }
        pendingBytes = 0;
    }

    private void sendComplete(File file) {
        HttpHandler h = handler;
        if (h != null) {
            h.sendCompleteMsg(url, file.getPath());
        }
    }

    private void fail(String msg) {
        state = STATE_FAILED;
        DebugUtils.printLogE(TAG, "download failed: " + url + " " + msg);
        HttpHandler h = handler;
        if (h != null) {
            h.sendErrMsg(url, msg);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = Math.max(1, threadCount);
    }

    /**
     * Replaces the receiver of the messages; null silences the task without stopping it.
     */
    public void setHandler(HttpHandler handler) {
        this.handler = handler;
    }

    @Override
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Notification id of this download, the same for the same url.
     */
    public int getNotifyId() {
        return url == null ? 0 : url.hashCode();
    }
}
