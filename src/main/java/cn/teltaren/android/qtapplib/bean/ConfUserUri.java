package cn.teltaren.android.qtapplib.bean;

/**
 * A member of the running classroom, as kept by the conference delegate. The fields are set
 * directly when the member joins; muteStatus is updated in place (1 muted, 0 not muted).
 */
public class ConfUserUri {

    public String uid;
    public int roleid;
    public String username;
    public String avatarUrl;
    public String schoolcode;
    public long agoraUId;
    public int level;
    public int muteStatus;
}
