package cn.teltaren.android.qtapplib.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * A listener for one system broadcast action, registered through BroadcastManager. The id names
 * the listener: registering another callback with the same id for the same action replaces it.
 */
public abstract class BroadcastCallback {

    private final String id;
    private final boolean isNotify;

    /**
     * @param id       unique name of this listener
     * @param isNotify true to be called once right at registration with the current sticky
     *                 broadcast of the action (e.g. the present connectivity state), if there is one
     */
    public BroadcastCallback(String id, boolean isNotify) {
        this.id = id;
        this.isNotify = isNotify;
    }

    public String getId() {
        return id;
    }

    public boolean isNotify() {
        return isNotify;
    }

    /**
     * Called on the main thread. Override this to read the intent's extras; by default it only
     * forwards to onReceive(Context).
     */
    public void onReceive(Context context, Intent intent) {
        onReceive(context);
    }

    public abstract void onReceive(Context context);
}
