// Stand-in for the Getui PushManager class: no push service is reached; the client state (started, on/off, alias, tags) is kept in memory, and a test hook delivers pass-through messages to the app's push receivers.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * setTag answers with the SDK's result codes: 0 on success, 20001 more than 200 tags, 20003 a
 * repeated tag, 20004 not initialised, 20006 no tags or an empty name.
 */
public class PushManager {
    private static final int MAX_TAGS = 200;
    private static final int TAG_OK = 0;
    private static final int TAG_TOO_MANY = 20001;
    private static final int TAG_REPEATED = 20003;
    private static final int TAG_NOT_INITIALIZED = 20004;
    private static final int TAG_EMPTY = 20006;

    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;
    /** Push is on once started, until turnOffPush. */
    private boolean pushOn;
    private String alias;
    private final Set<String> tags = new LinkedHashSet<String>();
    private int messageCount;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the client; later calls change nothing.
     */
    public synchronized void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            pushOn = true;
        }
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return initialized && pushOn;
    }

    public synchronized void turnOnPush(Context context) {
        if (initialized) {
            pushOn = true;
        }
    }

    public synchronized void turnOffPush(Context context) {
        pushOn = false;
    }

    /**
     * Replaces the client's tags with the given ones. sn is the caller's serial number for the
     * request.
     */
    public synchronized int setTag(Context context, Tag[] tagList, String sn) {
        if (!initialized) {
            return TAG_NOT_INITIALIZED;
        }
        if (tagList == null || tagList.length == 0) {
            return TAG_EMPTY;
        }
        if (tagList.length > MAX_TAGS) {
            return TAG_TOO_MANY;
        }
        Set<String> names = new LinkedHashSet<String>();
        for (Tag tag : tagList) {
            if (tag == null || tag.getName() == null || tag.getName().length() == 0) {
                return TAG_EMPTY;
            }
            if (!names.add(tag.getName())) {
                return TAG_REPEATED;
            }
        }
        tags.clear();
        tags.addAll(names);
        return TAG_OK;
    }

    /**
     * Binds this client to the alias, replacing any earlier one. False before initialize or for
     * an empty alias.
     */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (!initialized || alias == null || alias.length() == 0) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    /**
     * Unbinds the alias if it is the bound one. isSelf limits the unbind to this client, which
     * is the only client here.
     */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (!initialized || alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    /**
     * Acknowledges a received message. There is no server to tell, so this only checks that the
     * client is started and the message is named.
     */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return initialized && taskid != null && taskid.length() > 0 && messageid != null && messageid.length() > 0;
    }

    /** Test hook: the alias bound to this client, or null. */
    public synchronized String boundAlias() {
        return alias;
    }

    /** Test hook: the client's tags, in the order set. */
    public synchronized List<String> boundTags() {
        return new ArrayList<String>(tags);
    }

    /**
     * Test hook: delivers a pass-through message as the push service does, a broadcast of
     * "com.igexin.sdk.action." + the manifest's PUSH_APPID meta-data to the app's receivers, with
     * the extras action 10001, payload (UTF-8 bytes), taskid and messageid. Nothing is delivered
     * (false) while push is off.
     */
    public boolean deliverPayload(Context context, String payload) throws PackageManager.NameNotFoundException {
        int n;
        synchronized (this) {
            if (!isPushTurnedOn(context)) {
                return false;
            }
            n = ++messageCount;
        }
        String appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        extras.putByteArray("payload", payload.getBytes(StandardCharsets.UTF_8));
        extras.putString("taskid", "task-" + n);
        extras.putString("messageid", "msg-" + n);
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
        return true;
    }
}
