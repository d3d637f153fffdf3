/*
 * Carries three keys for a classroom session: one for signaling, one for the media channel and one
 * for recording. Each is an opaque String passed on as received. A key left out of the reply stays
 * null, so callers check each key before using it.
 */
package cn.teltaren.android.qtapplib.http.api.response.schedule;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 声网动态密钥
 */
public class DynamicKeyResp extends BaseResp {
    /** 信令密钥 */
    private String signalingKey;
    /** 媒体频道密钥 */
    private String channelKey;
    /** 录制密钥 */
    private String recordingKey;

    public String getSignalingKey() {
        return signalingKey;
    }

    public void setSignalingKey(String signalingKey) {
        this.signalingKey = signalingKey;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getRecordingKey() {
        return recordingKey;
    }

    public void setRecordingKey(String recordingKey) {
        this.recordingKey = recordingKey;
    }
}
