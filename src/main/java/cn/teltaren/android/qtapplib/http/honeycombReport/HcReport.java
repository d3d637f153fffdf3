package cn.teltaren.android.qtapplib.http.honeycombReport;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.report.qfdReport.HttpPoster;
import cn.teltaren.android.qtapplib.report.qfdReport.cache.ReportCache;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Honeycomb event reporting. Events are first written to a persistent cache, then sent in batches:
 * at once when the caller asks for it, otherwise as soon as BATCH_SIZE events are waiting. Unsent
 * events stay cached and go out with the next batch, also after a restart.
 */
public class HcReport {

    private static final String TAG = "HcReport";
    private static final String REPORT_URL = BaseApiService.BASE_URL_REPORT + "rest/event/batch";
    private static final String SP_NAME = "hc_report_cache_sp";
    /** Events per request, and the count that triggers a send without sendNow. */
    private static final int BATCH_SIZE = 20;

    private static final ReportCache cache = new ReportCache(SP_NAME);
    /** One worker, so cache writes and sends never overlap and keep their order. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * Caches the event and sends the cache when sendNow is set or a full batch is waiting. Returns
     * at once; the work runs on the report thread.
     */
    public static void saveCacheAndSend(final HcReportRequest request, final boolean sendNow) {
        if (request == null) {
            return;
        }
        // The key sorts by time, and the sequence keeps two events of one millisecond apart.
        final String key = System.currentTimeMillis() + "_" + sequence.incrementAndGet();
        final String json = new Gson().toJson(request);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                cache.put(key, json);
                if (sendNow || cache.size() >= BATCH_SIZE) {
                    sendCache();
                }
            }
        });
    }

    /**
     * Sends everything cached, BATCH_SIZE events per request. Stops at the first failed request;
     * its events and the rest remain for the next send.
     */
    private static void sendCache() {
        BaseApplication app = BaseApplication.getInstance();
        if (app == null || !app.isNetworkAvailable()) {
            return;
        }
        List<String> keys = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : cache.entries().entrySet()) {
            keys.add(entry.getKey());
            body.append(body.length() == 0 ? "[" : ",").append(entry.getValue());
            if (keys.size() >= BATCH_SIZE) {
                if (!post(keys, body.append("]").toString())) {
                    return;
                }
                keys.clear();
                body.setLength(0);
            }
        }
        if (keys.size() > 0) {
            post(keys, body.append("]").toString());
        }
    }

    /**
     * Posts one JSON array of events; on a 2xx reply the sent events leave the cache.
     */
    private static boolean post(List<String> keys, String json) {
        byte[] result = HttpPoster.post(REPORT_URL, json);
        if (result == null) {
            DebugUtils.d(TAG, "send failed, " + keys.size() + " events kept");
            return false;
        }
        for (String key : keys) {
            cache.remove(key);
        }
        DebugUtils.d(TAG, "sent " + keys.size() + " events");
        return true;
    }
}
