/*
 * Forwards get to ReplayManager.getInstance, the same call ReplayManagerFactory makes, so both
 * return what that method returns.
 */
package cn.teltaren.android.qtapplib.model.session;

import android.content.Context;

/**
 * 成员面板取得当前课程管理器
 */
public class ReplayManagerProvider {

    private ReplayManagerProvider() {
    }

    public static ReplayManager get(Context context) {
        return ReplayManager.getInstance(context);
    }
}
