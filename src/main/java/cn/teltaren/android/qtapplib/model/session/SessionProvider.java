/*
 * Forwards obtain to ReplayManager.getInstance, as the getters of ReplayManagerFactory and
 * ReplayManagerProvider do; the private constructor blocks instances.
 */
package cn.teltaren.android.qtapplib.model.session;

import android.content.Context;

/**
 * 回放页面取得课程管理器
 */
public class SessionProvider {

    private SessionProvider() {
    }

    public static ReplayManager obtain(Context context) {
        return ReplayManager.getInstance(context);
    }
}
