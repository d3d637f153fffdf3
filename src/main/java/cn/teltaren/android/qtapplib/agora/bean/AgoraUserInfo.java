package cn.teltaren.android.qtapplib.agora.bean;

/**
 * A member of the signaling channel. uid, role and agoraUId come from the member's account
 * (uid_role_agoraUId); the rest from the attributes the member published.
 */
public class AgoraUserInfo {

    private String uid;
    private int role;
    private long agoraUId;
    private String name;
    private String schoolCode;
    private String headimg;
    private int level;

    /**
     * Fills the published attributes with empty values, for a member whose attributes are missing
     * or unreadable. uid, role and agoraUId are left as they are.
     */
    public void setDefaultUserinfo() {
        name = "";
        schoolCode = "";
        headimg = "";
        level = 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getAgoraUId() {
        return agoraUId;
    }

    public void setAgoraUId(long agoraUId) {
        this.agoraUId = agoraUId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
