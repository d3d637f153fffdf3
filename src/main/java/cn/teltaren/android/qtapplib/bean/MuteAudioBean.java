package cn.teltaren.android.qtapplib.bean;

/**
 * Tells the classroom UI that a media member muted or unmuted its audio.
 */
public class MuteAudioBean {

    private int uid;
    private boolean muted;

    /**
     * The member's uid in the media channel.
     */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
