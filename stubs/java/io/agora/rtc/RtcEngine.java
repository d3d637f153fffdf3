// Stand-in for the Agora RtcEngine class: no audio or video flows; channel and mute calls keep simple state and the join/leave callbacks are delivered, a broadcaster's to the other engines of this process in its channel.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Methods return 0 on success or a negative error code, as the SDK does. Callbacks run on one
 * background thread, in call order, never on the caller's thread. The engines of this process in
 * one channel are its users: each hears the others' broadcasters join (onUserJoined) and leave or
 * turn audience (onUserOffline, reason 0 or 2).
 */
public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = 2;
    private static final int ERR_JOIN_CHANNEL_REJECTED = 17;
    private static final int ERR_INVALID_CHANNEL_NAME = 102;

    private static final int CLIENT_ROLE_BROADCASTER = 1;
    private static final int CLIENT_ROLE_AUDIENCE = 2;

    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RtcEngine-callbacks");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Uids handed out when joinChannel is given 0. */
    private static final AtomicInteger NEXT_UID = new AtomicInteger(10000);
    /** The engines in each channel, by channel name. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<String, List<RtcEngine>>();

    private final IRtcEngineEventHandler handler;

    private String channel;
    private int uid;
    private long joinTime;
    private int clientRole = CLIENT_ROLE_BROADCASTER;
    private boolean videoEnabled;
    private boolean localVideoEnabled = true;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean allRemoteVideoMuted;
    private boolean allRemoteAudioMuted;
    private VideoCanvas localCanvas;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /**
     * The view a video is drawn in. Nothing is ever drawn into it here.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setLocalRenderMode(int mode) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    /**
     * There is no audio, so no volume indication is ever reported.
     */
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    /**
     * Joins at once and reports onJoinChannelSuccess, or onError(102) for an empty channel
     * name. While already in a channel the call is refused with -17 and nothing is reported.
     * A uid of 0 gets one assigned.
     */
    public synchronized int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.trim().length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onError(ERR_INVALID_CHANNEL_NAME);
                }
            });
            return -ERR_INVALID_CHANNEL_NAME;
        }
        if (channel != null) {
            return -ERR_JOIN_CHANNEL_REJECTED;
        }
        final long start = System.currentTimeMillis();
        final String joined = channelName;
        final int joinedUid = optionalUid != 0 ? optionalUid : NEXT_UID.getAndIncrement();
        channel = joined;
        uid = joinedUid;
        joinTime = start;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(joined, joinedUid, (int) (System.currentTimeMillis() - start));
            }
        });
        synchronized (CHANNELS) {
            if (!CHANNELS.containsKey(joined)) {
                CHANNELS.put(joined, new ArrayList<RtcEngine>());
            }
            for (RtcEngine other : CHANNELS.get(joined)) {
                if (other.clientRole == CLIENT_ROLE_BROADCASTER) {
                    tell(this, other.uid, true, 0);
                }
            }
            CHANNELS.get(joined).add(this);
        }
        if (clientRole == CLIENT_ROLE_BROADCASTER) {
            announce(true, 0);
        }
        return 0;
    }

    /**
     * Reports onLeaveChannel with the time spent in the channel. Outside a channel it does
     * nothing.
     */
    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        if (clientRole == CLIENT_ROLE_BROADCASTER) {
            announce(false, 0);
        }
        synchronized (CHANNELS) {
            CHANNELS.get(channel).remove(this);
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinTime) / 1000);
        channel = null;
        uid = 0;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public synchronized int setClientRole(int role, String permissionKey) {
        if (role != CLIENT_ROLE_BROADCASTER && role != CLIENT_ROLE_AUDIENCE) {
            return -ERR_INVALID_ARGUMENT;
        }
        if (channel != null && role != clientRole) {
            announce(role == CLIENT_ROLE_BROADCASTER, 2);
        }
        clientRole = role;
        return 0;
    }

    /**
     * Test hook: the client role last set, 1 broadcaster (the default) or 2 audience.
     */
    public synchronized int getClientRole() {
        return clientRole;
    }

    public synchronized int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public synchronized int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public synchronized int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public synchronized int muteAllRemoteVideoStreams(boolean muted) {
        allRemoteVideoMuted = muted;
        return 0;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return 0;
    }

    /**
     * No video flows, so there is no stream to mute; the call is accepted.
     */
    public int muteRemoteVideoStream(int uid, boolean muted) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return -ERR_INVALID_ARGUMENT;
        }
        localCanvas = canvas;
        return 0;
    }

    /**
     * No remote video ever arrives to be shown in the canvas.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas == null ? -ERR_INVALID_ARGUMENT : 0;
    }

    /**
     * Nothing is ever recorded, so there is nothing to stop.
     */
    public int stopAudioRecording() {
        return 0;
    }

    public int stopRecordingService(String recordingKey) {
        return 0;
    }

    /** Tells the other engines in this engine's channel that its broadcast begins or ends for the reason. */
    private void announce(boolean broadcasting, int reason) {
        synchronized (CHANNELS) {
            for (RtcEngine other : CHANNELS.get(channel)) {
                if (other != this) {
                    tell(other, uid, broadcasting, reason);
                }
            }
        }
    }

    private static void tell(final RtcEngine engine, final int user, final boolean joined, final int reason) {
        engine.post(new Runnable() {
            @Override
            public void run() {
                if (joined) {
                    engine.handler.onUserJoined(user, 0);
                } else {
                    engine.handler.onUserOffline(user, reason);
                }
            }
        });
    }

    private void post(final Runnable callback) {
        if (handler == null) {
            return;
        }
        CALLBACKS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
