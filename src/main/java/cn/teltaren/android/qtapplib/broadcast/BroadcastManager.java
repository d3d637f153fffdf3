package cn.teltaren.android.qtapplib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares one system receiver per action among any number of BroadcastCallbacks. The receiver is
 * registered on the application context when the first callback of an action arrives and
 * unregistered when the last one leaves, so callers never hold a receiver themselves.
 */
public class BroadcastManager {

    private static final String TAG = "BroadcastManager";

    /** action -> receiver dispatching to that action's callbacks */
    private static final Map<String, ActionReceiver> receivers = new HashMap<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Adds the callback for the action. A callback with the same id already registered for the
     * action is replaced. With isNotify set, the callback is also called once soon after, on the
     * main thread, with the action's current sticky broadcast (when the action has one).
     */
    public static void regBroadcast(final BroadcastCallback callback, String action) {
        if (callback == null || action == null) {
            return;
        }
        final Context context = BaseApplication.getInstance();
        if (context == null) {
            DebugUtils.printLogE(TAG, "application not created, cannot register " + callback.getId());
            return;
        }
        Intent sticky;
        synchronized (receivers) {
            ActionReceiver receiver = receivers.get(action);
            IntentFilter filter = new IntentFilter(action);
            if (receiver == null) {
                receiver = new ActionReceiver();
                receivers.put(action, receiver);
                // The return value is the current sticky intent of the action, or null.
                sticky = register(context, receiver, filter);
            } else {
                sticky = register(context, null, filter);
            }
            receiver.put(callback);
        }
        if (callback.isNotify() && sticky != null) {
            final Intent intent = sticky;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the callback was removed before this ran.
                    if (isRegistered(callback)) {
                        callback.onReceive(context, intent);
                    }
                }
            });
        }
    }

    /**
     * Removes the callback from every action it was registered for. Unknown callbacks are ignored.
     */
    public static void unRegBroadcast(BroadcastCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (receivers) {
            Iterator<Map.Entry<String, ActionReceiver>> it = receivers.entrySet().iterator();
            while (it.hasNext()) {
                ActionReceiver receiver = it.next().getValue();
                if (receiver.remove(callback) && receiver.isEmpty()) {
                    it.remove();
                    try {
                        BaseApplication.getInstance().unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) {
                        DebugUtils.printLogE(TAG, "receiver already unregistered: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * From Android 13 a receiver must say whether other apps may reach it; system broadcasts get
     * through either way, so it is kept private to the app. A null receiver only reads the sticky
     * intent.
     */
    private static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    private static boolean isRegistered(BroadcastCallback callback) {
        synchronized (receivers) {
            for (ActionReceiver receiver : receivers.values()) {
                if (receiver.contains(callback)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The system receiver of one action; it hands every broadcast to the callbacks of the action.
     */
    private static class ActionReceiver extends BroadcastReceiver {

        private final Map<String, BroadcastCallback> callbacks = new LinkedHashMap<>();

        synchronized void put(BroadcastCallback callback) {
            callbacks.put(callback.getId(), callback);
        }

        synchronized boolean remove(BroadcastCallback callback) {
            if (callbacks.get(callback.getId()) == callback) {
                callbacks.remove(callback.getId());
                return true;
            }
            return false;
        }

        synchronized boolean contains(BroadcastCallback callback) {
            return callbacks.get(callback.getId()) == callback;
        }

        synchronized boolean isEmpty() {
            return callbacks.isEmpty();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky replay at registration is handled by regBroadcast per callback, so it is
            // not delivered a second time here.
            if (isInitialStickyBroadcast()) {
                return;
            }
            List<BroadcastCallback> targets;
            synchronized (this) {
                targets = new ArrayList<>(callbacks.values());
            }
            for (BroadcastCallback callback : targets) {
                callback.onReceive(context, intent);
            }
        }
    }
}
