/*
 * Links an account from a third-party login, identified by openId and platform type, to a phone
 * number with a password. The object is built empty and filled by setters. type is a primitive
 * int, so a type that is never set reads as 0, not null.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 第三方账号绑定手机号请求
 */
public class ThirdBindPhoneReq extends BaseReq {
    private String openId;
    /** 第三方平台类型 */
    private int type;
    private String phone;
    private String password;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
