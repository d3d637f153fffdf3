/*
 * Write-only holder for the user info given to web pages: six fields, each filled by its own
 * setter, with no getters, so the values are read straight from the fields. A String left unset
 * stays null and role stays 0.
 */
package cn.teltaren.android.qtapplib.bean.userInfo;

/**
 * The user info handed to web pages through the JS bridge, as JSON.
 */
public class UserInfoBeanForWebView {

    private String uid;
    private int role;
    private String displayName;
    private String schoolCode;
    private String userPic;
    private String access_token;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
