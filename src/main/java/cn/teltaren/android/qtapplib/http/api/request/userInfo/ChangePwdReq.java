/*
 * Carries the phone number, the current password and the new password for a password change, each
 * with a getter and setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 修改密码请求
 */
public class ChangePwdReq extends BaseReq {
    /** 账号手机号 */
    private String phone;
    /**
     * Holds the current password; the new one goes in password.
     */
    private String oldPassword;
    /** 新密码 */
    private String password;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stored exactly as given; no length or match check is made here.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
