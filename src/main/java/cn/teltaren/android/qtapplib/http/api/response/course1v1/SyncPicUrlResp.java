/*
 * Returns a single int count after a picture sync. Because the field is a primitive, it reads 0
 * when the reply omits it.
 */
package cn.teltaren.android.qtapplib.http.api.response.course1v1;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 同步课件图片地址的结果
 */
public class SyncPicUrlResp extends BaseResp {
    /** 同步后课程的图片总数 */
    private int picCount;

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }
}
