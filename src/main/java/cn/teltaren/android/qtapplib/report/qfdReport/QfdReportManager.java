/*
 * Queues JSON report entries in two caches and posts them from one background send thread.
 * enqueueReport writes an entry on a pool thread, into reportCache when realtime is true and
 * otherwise into logCache, then calls notifySender. notifySender starts the send thread or wakes
 * it from lock.wait(), and connectivity broadcasts from NetworkStateReceiver call it too.
 * reportCache is flushed on any network, logCache only while isWifiAvailable holds. Sending needs
 * a GUID, fetched by requestGuid and written into each entry by attachGuid just before posting,
 * and an entry leaves its cache only after a reply with status "200".
 */
package cn.teltaren.android.qtapplib.report.qfdReport;

import android.net.ConnectivityManager;

import cn.teltaren.android.qtapplib.broadcast.BroadcastManager;
import cn.teltaren.android.qtapplib.report.qfdReport.cache.DelayReportCache;
import cn.teltaren.android.qtapplib.report.qfdReport.cache.ReportCache;
import cn.teltaren.android.qtapplib.report.qfdReport.cache.UrgentReportCache;
import cn.teltaren.android.qtapplib.report.qfdReport.protocol.QfdReportGuid;
import cn.teltaren.android.qtapplib.report.qfdReport.protocol.ReportGetGuidProtocol;
import cn.teltaren.android.qtapplib.report.qfdReport.protocol.ReportPointProtocol;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * With a single constant, the constructor runs once, when instance is first touched, and every
 * static method works on that one object.
 */
public enum QfdReportManager
{
    instance;

    public static final int TYPE_REALTIME = 1;
    public static final int TYPE_BATCH = 2;

    private static final String LOG_TAG = "QfdReport";
    /**
     * The server base comes from the qfd.server system property when it is set, and both endpoint
     * URLs are fixed when the class loads.
     */
    private static final String BASE_URL = System.getProperty("qfd.server", "https://report.example/");
    private static final String INIT_URL = BASE_URL + "rest/report/init";
    private static final String PUSH_URL = BASE_URL + "rest/report/push";
    private boolean running;
    private Thread sendThread;
    protected NetworkStateReceiver networkReceiver;
    /**
     * Holds entries enqueued with realtime true; they are sent on any available network.
     */
    private ReportCache reportCache = new UrgentReportCache();
    /**
     * Holds entries enqueued with realtime false; they are sent only while isWifiAvailable returns
     * true.
     */
    private ReportCache logCache = new DelayReportCache();
    private final byte[] lock = new byte[0];
    private static long lastKey;

    private Runnable sendTask = new Runnable()
    {

        @Override public void run()
        {
            while(running) {
                synchronized (lock) {
                    // The thread waits when offline, when off wifi with no realtime entries, or
                    // when on wifi with both caches empty. Example: on mobile data with 0 realtime
                    // and 5 batch entries the thread waits, because batch entries go out only over
                    // wifi.
                    if(!networkReceiver.isNetworkAvailable() || (!networkReceiver.isWifiAvailable()  && reportCache.size() <= 0)
                    || (networkReceiver.isWifiAvailable()
                    && reportCache.size() <= 0 && logCache.size() <= 0)) {
                        try {
                            lock.wait();
                        } catch(InterruptedException e) {
                            return;
                        }
                        if(sendThread == null || instance.sendThread.getState() == Thread.State.TERMINATED) {
                            return;
                        }
                    }
                }


                if(networkReceiver.isNetworkAvailable() && reportCache.size() > 0) {
                    // A false result means there is no GUID yet, a non-200 status, or one entry got
                    // three null or unreadable responses. The thread then parks until the next notifySender (a new report
                    // or a connectivity change) instead of spinning.
                    if(!sendCachedReports(reportCache)) {
                        synchronized (lock)
                        {
                            try
                            {
                                lock.wait();
                            }
                           catch (InterruptedException e)
                            {
                                return;
                            }
                        }
                        continue;
                    }
                }
                // Batch entries follow the realtime pass in the same round, and only over wifi.
                if(networkReceiver.isWifiAvailable() && logCache.size() > 0) {
                    // After a failed batch pass the thread waits, then the loop re-tests
                    // everything from the top.
                    if(!sendCachedReports(logCache)) {
                        synchronized (lock) {
                            try {
                                lock.wait();
                            } catch(InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    QfdReportManager()
    {
        networkReceiver = new NetworkStateReceiver("qfd_report_broadcast", true, this);
        BroadcastManager.regBroadcast(networkReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Fetches the GUID on a long pool task: up to three posts to the init endpoint, 3 seconds
     * apart, stopping once one is stored. After three failures it ends with no GUID.
     */
    public static void requestGuid()
    {
        new ThreadPoolTask("QfdReport_requestGuid")
        {

            @Override public void doTask(Object arg)
            {
                requestGuidBody((Void) arg);
            }

            public void requestGuidBody(Void arg)
            {
                String guid = null;
                byte[] result = null;
                String json;
                int sendTimes = 3;
                // The loop also ends before an attempt if getGuidOnly already returns a GUID.
                while (sendTimes > 0 && QfdReportGuid.getGuidOnly() == null) {
                    ReportGetGuidProtocol reportGetGuidProtocol = new ReportGetGuidProtocol();
                    json = new Gson().toJson(reportGetGuidProtocol);
                    result = HttpPoster.post(INIT_URL, json);

                    if (result != null) {
                        // parseGuid gives null unless the reply has status "200". An empty GUID
                        // string is also rejected and counts as a failed attempt.
                        guid = parseGuid(new String(result));
                        if (guid != null && guid.length() > 0) {
                            QfdReportGuid.setGuid(guid);
                            DebugUtils.d(LOG_TAG, "GUID from network: " + guid);
                            return;
                        }

                    }

                    --sendTimes;
                    ThreadPoolManager.sleep(3000);
                }
            }
        }.postLongTask();
    }

    public static void enqueueReport(final ReportPointProtocol reportPointProtocol, final boolean realtime)
    {
        QfdReportGuid.getGuid();
        // The cache write happens on a short pool task, not on the caller's thread.
        new ThreadPoolTask("QfdReport_saveCacheAndSend()")
        {

            @Override public void doTask(Object arg)
            {
                saveAndSend((Void) arg);
            }

            public void saveAndSend(Void arg)
            {
                String data = new Gson().toJson(reportPointProtocol);
                // The key is the current time in milliseconds, moved past the last key handed out
                // so that two reports written in the same millisecond get distinct keys.
                String key = nextKey();
                DebugUtils.d(LOG_TAG, "write, key=" + key + ", buf=" + data);
                // realtime picks the cache, and with it the network rule: reportCache on any
                // network, logCache on wifi only.
                if(realtime) {
                    instance.reportCache.put(key, data);
                } else {
                    instance.logCache.put(key, data);
                }
                // Called after the put, so a freshly started or woken send thread sees the new
                // entry in the cache size.
                instance.notifySender();

            }
        }.postShortTask();

    }

    /**
     * Clears running before interrupting. A thread in lock.wait returns from run. One sleeping in
     * sendCachedReports returns false with the interrupt restored, so its next wait throws at once
     * and run returns.
     */
    public static void stop()
    {
        instance.running = false;
        instance.sendThread.interrupt();
    }

    /**
     * Synchronized on the manager so two callers cannot both start a thread. With a live thread it
     * only wakes it, and notify is enough because the send loop is the only code that waits on
     * lock.
     */
    public synchronized void notifySender()
    {
        if(sendThread == null || sendThread.getState() == Thread.State.TERMINATED) {
            sendThread = new Thread(sendTask, "send_report_thread");
            running = true;
            sendThread.start();
        } else {
            synchronized (lock)
            {
                lock.notify();
            }
        }
    }


    /**
     * Returns false with no GUID, on a parsed non-200 reply, when an entry fails three times, or
     * when interrupted. Returns true once every entry has been handled. An entry is removed only
     * on status "200". A parsed non-200 reply leaves the entry cached for the next pass.
     */
    private boolean sendCachedReports(ReportCache cache)
    {
        if(QfdReportGuid.getGuid() == null) {
            return false;
        } else {
            nextEntry:
            for (Map.Entry entry : cache.entries().entrySet()) {
                String reportPointProtocolString = attachGuid(entry.getValue().toString());
                // An entry that attachGuid cannot parse ends the pass with true and stays cached.
                if(reportPointProtocolString == null) {
                    return true;
                }
                // Each entry gets three attempts. A null reply costs one attempt and a 3 second
                // sleep, while a JSONException costs one with no sleep. Example: three null
                // replies fail after two sleeps, about 6 seconds.
                int sendTimes = 3;
                while(true) {
                    try {
                        byte[] result = HttpPoster.post(PUSH_URL, reportPointProtocolString);
                        if(result != null) {
                            String jsonString = new String(result);
                            JSONObject jsonObject = new JSONObject(jsonString);
                            if(jsonObject.getString("status").equals("200")) {
                                cache.remove((String) entry.getKey());
                                DebugUtils.d(LOG_TAG, "sent, key=" + (String) entry.getKey());
                                continue nextEntry;
                            }

                            DebugUtils.d(LOG_TAG, "sent but server error, status=" + jsonObject.optString("status", "") + ", key=" + (String) entry.getKey());
                            return false;
                        }

                        --sendTimes;
                        if(sendTimes <= 0) {
                            return false;
                        }

                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        // keep the interrupt so the caller's wait returns at once
                        Thread.currentThread().interrupt();
                        return false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(--sendTimes <= 0) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

    }

    /**
     * Parses the stored JSON and writes the current GUID into the first element of the reports and
     * logs arrays, when each is present and non-empty. It returns the new text, or null if parsing
     * fails.
     */
    private String attachGuid(String reportPointProtocol)
    {
        String reportPointProtocolString = null;

        try {
            JSONObject reportPointProtocolJsonObject = new JSONObject(reportPointProtocol);
            JSONArray reportsPointProtocolJsonArray = reportPointProtocolJsonObject.optJSONArray("reports");
            if(reportsPointProtocolJsonArray != null && reportsPointProtocolJsonArray.length() > 0) {
                reportsPointProtocolJsonArray.getJSONObject(0).put("guid", QfdReportGuid.getGuidOnly());
            }

            JSONArray logJsonArray = reportPointProtocolJsonObject.optJSONArray("logs");
            if(logJsonArray != null && logJsonArray.length() > 0) {
                logJsonArray.getJSONObject(0).put("guid", QfdReportGuid.getGuidOnly());
            }

            reportPointProtocolString = reportPointProtocolJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reportPointProtocolString;
    }

   /**
    * Returns the guid field only for status "200"; bad JSON or a missing field gives null.
    */
   private static String parseGuid(String buf) {
        String guid = null;

        try {
            JSONObject jsonObject = new JSONObject(buf);
            if(jsonObject.getString("status").equals("200")) {
                guid = jsonObject.getString("guid");
            }
        } catch (JSONException e) {
            ;
        }

        return guid;
    }

    /**
     * Example: with lastKey 1000 and the clock at 1000 the key is 1001, and another call at 1000
     * gives 1002. Once the clock reads 1005 the key is 1005 again.
     */
    private static synchronized String nextKey()
    {
        long now = System.currentTimeMillis();
        lastKey = now > lastKey ? now : lastKey + 1;
        return String.valueOf(lastKey);
    }

    /**
     * True only when rtnCode equals "0000000"; unparsable text or a missing rtnCode gives false.
     */
    private boolean isSuccessResponse(String buf) {
        boolean result = false;

        try {
            result = new JSONObject(buf).getString("rtnCode").equals("0000000");
        } catch (JSONException e) {
            ;
        }

        return result;
    }

    // 测试函数
    public static void sendTestReport()
    {
        ReportPointProtocol reportPointProtocol = new ReportPointProtocol(1);
        reportPointProtocol.setReportId(1000000);
        reportPointProtocol.putData("AAA", "aaa");
        reportPointProtocol.putData("bbb", 123);
        reportPointProtocol.putData("cccc", 12345678);
        reportPointProtocol.prepare();
        QfdReportManager.enqueueReport(reportPointProtocol, true);
    }
}
