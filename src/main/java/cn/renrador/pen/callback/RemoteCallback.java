package cn.renrador.pen.callback;

import android.content.Context;

import cn.renrador.pen.IRemoteRobotServiceCallback;

/**
 * The callback a screen hands to the pen service. The service calls it on the main thread.
 */
public abstract class RemoteCallback extends IRemoteRobotServiceCallback.Stub {

    public RemoteCallback(Context context) {
    }
}
