/*
 * Reports one replay viewing: which kind of replay and which video, the start and end positions
 * and the watched duration, all set through setters.
 */
package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 上报回播观看时长请求
 */
public class VideoReplayCountReq extends BaseReq {
    /** 1 点播回放，2 课程直播回放 */
    private int type;
    private String videoId;
    /** 开始播放的位置，毫秒 */
    private long playStart;
    /** 结束播放的位置，毫秒 */
    private long playEnd;
    /** 观看时长，毫秒 */
    private long playTime;

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setPlayStart(long playStart) {
        this.playStart = playStart;
    }

    public void setPlayEnd(long playEnd) {
        this.playEnd = playEnd;
    }

    /**
     * Stored on its own and not derived from the two positions; start 1000 and end 5000 do not set
     * it to 4000.
     */
    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}
