package cn.teltaren.android.qtapplib.http.api.request.schedule;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 回播观看时长上报请求
 */
public class VideoReplayCountReq extends BaseReq {
    private int type;
    private String videoId;
    private long playStart;
    private long playEnd;
    private long playTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getPlayStart() {
        return playStart;
    }

    public void setPlayStart(long playStart) {
        this.playStart = playStart;
    }

    public long getPlayEnd() {
        return playEnd;
    }

    public void setPlayEnd(long playEnd) {
        this.playEnd = playEnd;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}
