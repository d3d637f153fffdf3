/*
 * Uploads a local file in blocks of up to 256 KB over OkHttp, on a new thread for each request.
 * UploadTask reads the file block by block and posts each block to rest/file/block with a random
 * key, the file name, the total size and the block's offset, then parses the gson envelope of the
 * answer. Progress, success and error callbacks reach the main thread through one gate, which
 * drops them once cancel() has set the shared volatile state. The first answer that carries a
 * stored file ends the upload.
 */
package cn.thinkjoy.startup.blockupload.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.startup.blockupload.upload.api.response.JinShanYunUploadResponse;
import cn.thinkjoy.startup.blockupload.upload.moudle.UploadData;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Uploads files in blocks to the cloud storage host (the system property qfd.server when set).
 * Each block is posted to rest/file/block with the upload's key, the file's name and size and the
 * block's offset; the answer to the last block holds the stored file. Every upload runs on a
 * thread of its own; its callbacks come on the main thread.
 */
public class UploadManager {

    /**
     * The block path is appended directly, so a value set through the qfd.server property must end
     * with a slash.
     */
    static final String HOST = System.getProperty("qfd.server", "https://ks3.service.example/");
    static final int BLOCK_SIZE = 256 * 1024;

    public static final int STATE_UPLOADING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_FAILED = 4;

    public static UploadManager newInstance() {
        return new UploadManager();
    }

    public IUploadHander requestUploadFile(Context context, UploadData data) {
        UploadTask task = new UploadTask(data);
        // Returns at once, and the task itself is the caller's handle; the thread name carries the
        // file name.
        new Thread(task, "BlockUpload-" + data.getFileName()).start();
        return task;
    }

    private static class UploadTask implements Runnable, IUploadHander {

        private final UploadData data;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Read by the upload thread and the main thread, and written by cancel() from any thread,
         * hence volatile.
         */
        private volatile int state = STATE_UPLOADING;

        UploadTask(UploadData data) {
            this.data = data;
        }

        @Override
        public void cancel() {
            state = STATE_CANCELLED;
        }

        @Override
        public int getUploadTaskState() {
            return state;
        }

        @Override
        public void run() {
            File file = new File(data.getFilePath());
            // A missing path or a directory fails before any request; even this error arrives
            // through the main thread.
            if (!file.isFile()) {
                finish(STATE_FAILED, null, UploadErrorType.FILE_ERROR);
                return;
            }
            String key = UUID.randomUUID().toString();
            long size = file.length();
            long offset = 0;
            long start = System.currentTimeMillis();
            OkHttpClient client = new OkHttpClient();
            byte[] block = new byte[BLOCK_SIZE];
            try (InputStream in = new FileInputStream(file)) {
                do {
                    int length = 0;
                    // Fills the block until it is full or read hits end of file, since one read
                    // may return fewer bytes. A 614400-byte file gives blocks of 262144, 262144
                    // and 90112 bytes.
                    for (int n; length < BLOCK_SIZE && (n = in.read(block, length, BLOCK_SIZE - length)) > 0; ) {
                        length += n;
                    }
                    HttpUrl url = HttpUrl.parse(HOST + "rest/file/block").newBuilder()
                            .addQueryParameter("key", key)
                            .addQueryParameter("fileName", data.getFileName())
                            .addQueryParameter("size", String.valueOf(size))
                            .addQueryParameter("offset", String.valueOf(offset)).build();
                    Request request = new Request.Builder().url(url)
                            .post(RequestBody.create(MediaType.parse("application/octet-stream"), block, 0, length)).build();
                    Response response = client.newCall(request).execute();
                    ResponseT<JinShanYunUploadResponse> answer = new Gson().fromJson(response.body().string(),
                            new TypeToken<ResponseT<JinShanYunUploadResponse>>() { }.getType());
                    // Success needs the code 0000000, the value of RtnCodeEnum.SUCCESS, and a
                    // non-null payload; anything else ends the upload with SERVER_ERROR.
                    if (answer == null || !"0000000".equals(answer.getRtnCode()) || answer.getBizData() == null) {
                        finish(STATE_FAILED, null, UploadErrorType.SERVER_ERROR);
                        return;
                    }
                    offset += length;
                    // Cancel is checked only between blocks, so a block already sent still
                    // completes, and no later callback is posted.
                    if (state == STATE_CANCELLED) {
                        return;
                    }
                    // KB per second since the upload began
                    final double speed = offset / 1024.0 * 1000 / Math.max(1, System.currentTimeMillis() - start);
                    // An empty file reports 100. Otherwise, after the first block of a 614400-byte
                    // file, 262144 * 100.0 / 614400 gives about 42.7.
                    final double progress = size == 0 ? 100 : offset * 100.0 / size;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            data.getCallBack().onProgress(progress, speed);
                        }
                    });
                    // The first answer carrying a stored file ends the upload with success, even
                    // if offset has not yet reached size.
                    if (answer.getBizData().getFile() != null) {
                        finish(STATE_FINISHED, answer.getBizData().getFile(), null);
                        return;
                    }
                } while (offset < size);
                // Every byte was sent but no answer held a file; an empty file lands here after
                // its one empty block.
                finish(STATE_FAILED, null, UploadErrorType.SERVER_ERROR);
            } catch (IOException e) {
                // Failed reads, calls or response bodies all count as NETWORK_ERROR.
                finish(STATE_FAILED, null, UploadErrorType.NETWORK_ERROR);
            } catch (JsonParseException e) {
                finish(STATE_FAILED, null, UploadErrorType.SERVER_ERROR);
            }
        }

        /**
         * Runs exactly one of onSuccee or onError, picked by whether file is null, and runs it
         * only if the upload is not cancelled.
         */
        private void finish(final int endState, final JinShanYunUploadResponse.FileEntity file, final UploadErrorType error) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The end state appears only when this runs on the main thread; until then
                    // getUploadTaskState still returns STATE_UPLOADING.
                    state = endState;
                    if (file != null) {
                        data.getCallBack().onSuccee(file);
                    } else {
                        data.getCallBack().onError(error);
                    }
                }
            });
        }

        /** Runs the callback on the main thread unless the upload was cancelled first. */
        private void post(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The check is made at delivery time, so a cancel() made after posting still
                    // drops the callback.
                    if (state != STATE_CANCELLED) {
                        callback.run();
                    }
                }
            });
        }
    }
}
