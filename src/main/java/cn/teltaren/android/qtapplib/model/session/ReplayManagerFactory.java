/*
 * Static pass-throughs to ReplayManager: getInstance, create and get all call
 * ReplayManager.getInstance with the context, and release calls ReplayManager.release, so the
 * three getters behave identically.
 */
package cn.teltaren.android.qtapplib.model.session;

import android.content.Context;

/**
 * 课堂页面取得课程管理器的入口：同一时刻只有一个 ReplayManager，release 之后再取得的是新的实例
 */
public class ReplayManagerFactory {

    /**
     * Private, so the class is never instantiated.
     */
    private ReplayManagerFactory() {
    }

    public static ReplayManager getInstance(Context context) {
        return ReplayManager.getInstance(context);
    }

    public static ReplayManager create(Context context) {
        return ReplayManager.getInstance(context);
    }

    public static ReplayManager get(Context context) {
        return ReplayManager.getInstance(context);
    }

    public static void release(Context context) {
        ReplayManager.release(context);
    }
}
