package cn.teltaren.android.qtapplib.download;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download tasks of the process, by url, so a screen opened again finds the tasks it started.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    public synchronized void addTask(String url, DownloadTask task) {
        tasks.put(url, task);
    }

    public synchronized void removeTask(String url) {
        tasks.remove(url);
    }

    /**
     * The screen is gone: tasks that are not downloading are dropped; running ones stay to be found again.
     */
    public synchronized void onDestroy() {
        for (Iterator<DownloadTask> i = tasks.values().iterator(); i.hasNext(); ) {
            if (i.next().getState() != DownloadTask.STATE_DOWNLOADING) {
                i.remove();
            }
        }
    }
}
