/*
 * Records each activity pushed to it, so that exitApp can finish every one still alive and then
 * end the process.
 */
package cn.teltaren.android.qtapplib;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities the app has opened, so that the whole app can be closed at once.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Weak references let a finished activity be collected. Entries are removed only by exitApp.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void push(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void exitApp() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Skips activities already collected or already finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        // Ends the process after the finish requests, so nothing after exitApp runs.
        System.exit(0);
    }
}
