// Stand-in for the KS3 SDK's upload manager (obfuscated name kept): PUTs the task's file to the backend stand-in (qfd.server, else the KS3 host) at ks3/KEY on a thread of its own.
package com.ksyun.ks3.services;

import app.upload.UploadError;
import app.upload.UploadRecord;
import app.upload.config.UploadConfig;
import app.upload.task.UploadTask;

import com.ksyun.ks3.services.a.b_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each upload runs on a thread of its own as a plain, unsigned HTTP PUT of the whole file to base
 * + "ks3/" + key, where base is the qfd.server system property or else UploadConfig.host. The KS3
 * SDK itself sends authenticated requests to the KS3 service. Cancelling a task id disconnects its
 * connection, and no callbacks reach the listener after that.
 */
public class c_2 {

    private static final int CHUNK = 64 * 1024;

    private final Map<String, HttpURLConnection> running = new ConcurrentHashMap<>();
    private final Map<String, Boolean> cancelled = new ConcurrentHashMap<>();

    /** Starts the upload of the task's file; the listener hears progress, then success or an error. */
    public void a(final UploadTask task, final b_2 listener) {
        final String id = task.getTaskId();
        new Thread("ks3-upload-" + id) {
            @Override
            public void run() {
                String base = System.getProperty("qfd.server", "http://" + UploadConfig.host + "/");
                String url = base + "ks3/" + task.getKey();
                long total = task.getFile().length();
                try (InputStream in = new FileInputStream(task.getFile())) {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    running.put(id, c);
                    c.setRequestMethod("PUT");
                    c.setRequestProperty("User-Agent", UploadConfig.userAgent);
                    c.setDoOutput(true);
                    c.setFixedLengthStreamingMode(total);
                    UploadRecord record = task.getRecord();
                    record.setTotal(total);
                    try (OutputStream out = c.getOutputStream()) {
                        byte[] buf = new byte[CHUNK];
                        long deal = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            if (cancelled.containsKey(id)) {
                                return;
                            }
                            out.write(buf, 0, n);
                            deal += n;
                            record.setDeal(deal);
                            listener.a(record);
                        }
                    }
                    int code = c.getResponseCode();
                    if (cancelled.containsKey(id)) {
                        return;
                    }
                    if (code / 100 == 2) {
                        listener.a(url);
                    } else {
                        listener.a(UploadError.KS_INTERNAL_ERROR);
                    }
                } catch (UnknownHostException e) {
                    done(id, listener, UploadError.NETWORK_CAN_NOT_BE_REACHED);
                } catch (IOException e) {
                    done(id, listener, UploadError.NETWORK_DISCONNECTED);
                } finally {
                    running.remove(id);
                }
            }
        }.start();
    }

    private void done(String id, b_2 listener, UploadError error) {
        if (!cancelled.containsKey(id)) {
            listener.a(error);
        }
    }

    /** Cancels the task: it stops sending and reports nothing more. */
    public void b(String taskId) {
        cancelled.put(taskId, Boolean.TRUE);
        HttpURLConnection c = running.remove(taskId);
        if (c != null) {
            c.disconnect();
        }
    }
}
