/*
 * Starts the Agora layer by passing the given Context to ReplayManager.initAgora.
 */
package cn.teltaren.android.qtapplib.presenter;

import android.content.Context;

import cn.teltaren.android.qtapplib.model.session.ReplayManager;

public class SessionInitializer {
    public static void init(Context context) {
        ReplayManager.initAgora(context);
    }
}
