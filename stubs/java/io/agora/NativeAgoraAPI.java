// Stand-in for the Agora signalling NativeAgoraAPI class: a working in-process signalling service shared by every client in the process.
package io.agora;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Clients that are logged in are members of one process-wide registry, by account. Channel
 * messages go to every member of the channel, the sender included; instant messages go to the
 * named account. Logging in with an account that another client holds logs that client out
 * (ecode 103, kicked).
 * <p>
 * Every call is queued and carried out on one background thread, which also runs all
 * callbacks, in call order. A callback that calls this API again therefore sees its call
 * carried out after the current one. Other clients in the process, such as peers in a test,
 * are made with the public constructor.
 */
public class NativeAgoraAPI extends AgoraAPI {
    private static final int LOGOUT_E_USER = 101;
    private static final int LOGOUT_E_KICKED = 103;
    private static final int LOGIN_E_ALREADY_LOGIN = 208;
    private static final int LOGIN_E_INVALID_USER = 209;
    private static final int JOINCHANNEL_E_OTHER = 300;
    private static final int SENDMESSAGE_E_OTHER = 400;
    private static final int LEAVECHANNEL_E_BYUSER = 602;

    private static final Object LOCK = new Object();
    private static final ExecutorService DISPATCHER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AgoraSignal-callbacks");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Queued calls not yet finished, guarded by LOCK. */
    private static int pending;

    // Registry state below is touched only on the dispatcher thread.
    private static final Map<String, NativeAgoraAPI> ONLINE = new HashMap<String, NativeAgoraAPI>();
    /** Members of each channel, in join order. */
    private static final Map<String, List<NativeAgoraAPI>> CHANNELS = new HashMap<String, List<NativeAgoraAPI>>();
    private static int nextUid = 1;
    private static int nextFd = 1;
    private static int nextMessageId = 1;

    private volatile CallBack callback;
    private volatile boolean online;
    private String account;
    private int uid;
    private final Set<String> joinedChannels = new LinkedHashSet<String>();
    private final Map<String, String> attrs = new LinkedHashMap<String, String>();

    public NativeAgoraAPI() {
    }

    /**
     * Test hook: waits until every queued call, and any call queued by the callbacks, has been
     * carried out. False if that did not happen within timeoutMillis.
     */
    public static boolean waitForCallbacks(long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (LOCK) {
            while (pending > 0) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                LOCK.wait(left);
            }
            return true;
        }
    }

    @Override
    public void callbackSet(CallBack callback) {
        this.callback = callback;
    }

    @Override
    public int isOnline() {
        return online ? 1 : 0;
    }

    @Override
    public void login(String appId, final String account, String token, final int uid, String deviceID) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                doLogin(account, uid);
            }
        });
    }

    @Override
    public void logout() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    goOffline();
                    callback().onLogout(LOGOUT_E_USER);
                }
            }
        });
    }

    @Override
    public void channelJoin(final String channelID) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                doChannelJoin(channelID);
            }
        });
    }

    @Override
    public void channelLeave(final String channelID) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (online && joinedChannels.contains(channelID)) {
                    removeFromChannel(channelID);
                    callback().onChannelLeaved(channelID, LEAVECHANNEL_E_BYUSER);
                }
            }
        });
    }

    @Override
    public void messageChannelSend(final String channelID, final String msg, final String msgID) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                String id = messageId(msgID);
                if (!online || !joinedChannels.contains(channelID)) {
                    callback().onMessageSendError(id, SENDMESSAGE_E_OTHER);
                    return;
                }
                for (NativeAgoraAPI member : new ArrayList<NativeAgoraAPI>(CHANNELS.get(channelID))) {
                    member.callback().onMessageChannelReceive(channelID, account, uid, msg);
                }
                callback().onMessageSendSuccess(id);
            }
        });
    }

    /**
     * The peer is found by account; peerUid is not needed for that.
     */
    @Override
    public void messageInstantSend(final String peerAccount, int peerUid, final String msg, final String msgID) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                String id = messageId(msgID);
                NativeAgoraAPI peer = ONLINE.get(peerAccount);
                if (!online || peer == null) {
                    callback().onMessageSendError(id, SENDMESSAGE_E_OTHER);
                    return;
                }
                peer.callback().onMessageInstantReceive(account, uid, msg);
                callback().onMessageSendSuccess(id);
            }
        });
    }

    /**
     * Ignored while logged out; the attributes last until logout.
     */
    @Override
    public void setAttr(final String name, final String value) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (!online || name == null) {
                    return;
                }
                if (value == null) {
                    attrs.remove(name);
                } else {
                    attrs.put(name, value);
                }
            }
        });
    }

    /**
     * An account that is not logged in has no attributes, so "{}" is reported.
     */
    @Override
    public void getUserAttrAll(final String peerAccount) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    return;
                }
                NativeAgoraAPI peer = ONLINE.get(peerAccount);
                JSONObject json = new JSONObject(peer == null ? new HashMap<String, String>() : peer.attrs);
                callback().onUserAttrAllResult(peerAccount, json.toString());
            }
        });
    }

    private void doLogin(String newAccount, int requestedUid) {
        if (online) {
            callback().onLoginFailed(LOGIN_E_ALREADY_LOGIN);
            return;
        }
        if (newAccount == null || newAccount.trim().length() == 0) {
            callback().onLoginFailed(LOGIN_E_INVALID_USER);
            return;
        }
        NativeAgoraAPI holder = ONLINE.get(newAccount);
        if (holder != null) {
            holder.goOffline();
            holder.callback().onLogout(LOGOUT_E_KICKED);
        }
        account = newAccount;
        uid = requestedUid != 0 ? requestedUid : nextUid++;
        online = true;
        ONLINE.put(newAccount, this);
        callback().onLoginSuccess(uid, nextFd++);
    }

    private void doChannelJoin(String channelID) {
        if (!online || channelID == null || channelID.length() == 0) {
            callback().onChannelJoinFailed(channelID, JOINCHANNEL_E_OTHER);
            return;
        }
        List<NativeAgoraAPI> members = CHANNELS.get(channelID);
        if (members == null) {
            members = new ArrayList<NativeAgoraAPI>();
            CHANNELS.put(channelID, members);
        }
        if (!joinedChannels.contains(channelID)) {
            for (NativeAgoraAPI member : new ArrayList<NativeAgoraAPI>(members)) {
                member.callback().onChannelUserJoined(account, uid);
            }
            members.add(this);
            joinedChannels.add(channelID);
        }
        callback().onChannelJoined(channelID);
        // The list includes this client itself.
        String[] accounts = new String[members.size()];
        int[] uids = new int[members.size()];
        for (int i = 0; i < members.size(); i++) {
            accounts[i] = members.get(i).account;
            uids[i] = members.get(i).uid;
        }
        callback().onChannelUserList(accounts, uids);
    }

    /**
     * Leaves every channel, telling the other members, and drops the login and attributes.
     */
    private void goOffline() {
        for (String channelID : new ArrayList<String>(joinedChannels)) {
            removeFromChannel(channelID);
        }
        ONLINE.remove(account);
        attrs.clear();
        online = false;
    }

    private void removeFromChannel(String channelID) {
        joinedChannels.remove(channelID);
        List<NativeAgoraAPI> members = CHANNELS.get(channelID);
        if (members == null) {
            return;
        }
        members.remove(this);
        if (members.isEmpty()) {
            CHANNELS.remove(channelID);
        }
        for (NativeAgoraAPI member : new ArrayList<NativeAgoraAPI>(members)) {
            member.callback().onChannelUserLeaved(account, uid);
        }
    }

    private static String messageId(String msgID) {
        return msgID != null ? msgID : "msg_" + (nextMessageId++);
    }

    /**
     * The callback set now, or one that ignores everything.
     */
    private CallBack callback() {
        CallBack current = callback;
        return current != null ? current : IGNORE;
    }

    private static final CallBack IGNORE = new CallBack();

    private static void enqueue(final Runnable call) {
        synchronized (LOCK) {
            pending++;
        }
        DISPATCHER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (RuntimeException e) {
                    // An exception from the app's callback must not stop later deliveries.
                    e.printStackTrace();
                } finally {
                    synchronized (LOCK) {
                        pending--;
                        LOCK.notifyAll();
                    }
                }
            }
        });
    }

    /**
     * The signalling callbacks; each does nothing until overridden.
     */
    public static class CallBack {

        public void onLog(String txt) {
        }

        public void onReconnecting(int nretry) {
        }

        public void onReconnected(int fd) {
        }

        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        public void onChannelLeaved(String channelID, int ecode) {
        }

        public void onChannelUserJoined(String account, int uid) {
        }

        public void onChannelUserLeaved(String account, int uid) {
        }

        public void onChannelUserList(String[] accounts, int[] uids) {
        }

        public void onUserAttrResult(String account, String name, String value) {
        }

        public void onUserAttrAllResult(String account, String value) {
        }

        public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        }

        public void onInviteEndByMyself(String channelID, String account, int uid) {
        }

        public void onMessageSendSuccess(String messageID) {
        }

        public void onMessageSendError(String messageID, int ecode) {
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        }
    }
}
