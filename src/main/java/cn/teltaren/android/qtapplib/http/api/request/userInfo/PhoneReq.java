/*
 * Looks up an account by phone number and verification code, both given at construction.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 根据手机号查询账号请求
 */
public class PhoneReq extends BaseReq {
    private String phone;
    private String verifyCode;

    /**
     * The only constructor takes both values, so no empty instance can be built; the setters can
     * still replace them later.
     */
    public PhoneReq(String phone, String verifyCode) {
        this.phone = phone;
        this.verifyCode = verifyCode;
    }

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
}
