/*
 * Packs the values for a token-based re-login: user id, a token still accepted, the role as an int
 * and the server time as a String. All four come in through the constructor. Declaring it removes
 * the default no-argument constructor, so the object always holds whatever the caller passed,
 * nulls included.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 以uid和有效token重新登录（token失效时使用）
 */
public class UserInfoAnonymousReq extends BaseReq {
    private String uid;
    private String validToken;
    private int role;
    /** 服务器时间 */
    private String time;

    public UserInfoAnonymousReq(String uid, String validToken, int role, String time) {
        this.uid = uid;
        this.validToken = validToken;
        this.role = role;
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getValidToken() {
        return validToken;
    }

    public void setValidToken(String validToken) {
        this.validToken = validToken;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
