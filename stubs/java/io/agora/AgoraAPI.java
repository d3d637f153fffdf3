// Stand-in for the Agora signalling AgoraAPI class: hands out the process's signalling client.
package io.agora;

import android.content.Context;

public abstract class AgoraAPI extends AgoraAPIOnlySignal {
    private static NativeAgoraAPI instance;

    /**
     * The same client on every call; appId is not checked, as no server is reached.
     */
    public static synchronized AgoraAPI getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new NativeAgoraAPI();
        }
        return instance;
    }
}
