/*
 * Carries the VIP level as an int, which reads 0 when the field was never set.
 */
package cn.teltaren.android.qtapplib.http.api.response.userInfo;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * VIP等级
 */
public class LevelResp extends BaseResp {
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
