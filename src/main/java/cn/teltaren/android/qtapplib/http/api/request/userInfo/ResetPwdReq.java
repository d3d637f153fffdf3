/*
 * Resets a forgotten password with the phone number, a verification code and the new password,
 * each with a getter and setter.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 找回（重置）密码请求
 */
public class ResetPwdReq extends BaseReq {
    private String phone;
    /**
     * Unlike ChangePwdReq it carries no old password; the verification code takes its place.
     */
    private String verifyCode;
    /** 新密码 */
    private String password;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
