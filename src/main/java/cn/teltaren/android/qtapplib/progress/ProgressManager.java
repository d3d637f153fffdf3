/*
 * Keeps a single process-wide registry that maps a URL key to a ProgressObserver and, in a
 * separate map, to a ProgressBar. Code that knows only the URL can then look up what was
 * registered for it. Adding under an existing URL replaces the earlier entry, and lookups of
 * unknown URLs return null.
 */
package cn.teltaren.android.qtapplib.progress;

import android.widget.ProgressBar;

import java.util.HashMap;

public class ProgressManager {

    /**
     * This is volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ProgressManager instance;

    private HashMap<String, ProgressObserver> callbacks = new HashMap<>();
    private HashMap<String, ProgressBar> progressBars = new HashMap<>();

    public static ProgressManager getInstance() {
        if(instance == null) {
            synchronized (ProgressManager.class) {
                if (instance == null) {
                    instance = new ProgressManager();
                }
            }
        }
        return instance;
    }

    public void addCallback(String url,ProgressObserver callback) {
        callbacks.put(url,callback);
    }

    public ProgressObserver getCallback(String url) {
        return callbacks.get(url);
    }

    public void removeCallback(String url) {
        callbacks.remove(url);
    }

    public void addProgressBar(String url, ProgressBar progressBar) {
        progressBars.put(url,progressBar);
    }

    public ProgressBar getProgressBar(String url) {
        return progressBars.get(url);
    }

    public void removeProgressBar(String url) {
        progressBars.remove(url);
    }

    public void clearProgressBars() {
        progressBars.clear();
    }
}
