/*
 * Carries a single sketch id for course operations keyed by that id, set through its only setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 以教案id操作课程的请求
 */
public class SketchIdReq extends BaseReq {
    private String sketchId;

    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }
}
