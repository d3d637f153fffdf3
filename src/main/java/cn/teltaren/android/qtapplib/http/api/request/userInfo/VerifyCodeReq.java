/*
 * Requests a verification code for a phone number, tagging the request with the server time and a
 * role type.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 获取验证码请求
 */
public class VerifyCodeReq extends BaseReq {
    private String phone;
    /** 服务器时间 */
    private String time;
    /** 0学生，1老师 */
    private String type = "0";

    /**
     * This two-argument form keeps the field initializer's type, so the request goes out as a
     * student one.
     */
    public VerifyCodeReq(String phone, String time) {
        this.phone = phone;
        this.time = time;
    }

    /**
     * Overwrites the default type with whatever String is passed, null included.
     */
    public VerifyCodeReq(String phone, String time, String type) {
        this.phone = phone;
        this.time = time;
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
