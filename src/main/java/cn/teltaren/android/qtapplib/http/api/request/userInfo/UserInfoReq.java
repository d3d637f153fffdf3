/*
 * Carries a login by account with either a password or a verification code in the same field, plus
 * the server time. The constructor sets all three. Nothing here tells the two kinds of secret
 * apart, so the caller decides which one goes into password.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 账号密码或验证码登录请求
 */
public class UserInfoReq extends BaseReq {
    private String account;
    /** 密码或验证码 */
    private String password;
    /** 服务器时间 */
    private String time;

    public UserInfoReq(String account, String password, String time) {
        this.account = account;
        this.password = password;
        this.time = time;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
