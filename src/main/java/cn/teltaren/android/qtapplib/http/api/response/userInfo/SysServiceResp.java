/*
 * Carries customer service contacts as two channels, QQ and telephone, each with its number and
 * its service hours as text.
 */
package cn.teltaren.android.qtapplib.http.api.response.userInfo;

import cn.teltaren.android.qtapplib.http.api.response.BaseResp;

/**
 * 客服信息
 */
public class SysServiceResp extends BaseResp {
    private String qq;
    /**
     * Service hours are free text, not parsed times, so they can be shown but not compared.
     */
    private String qqServiceTime;
    /**
     * The number is kept as a string, so leading zeros and separators survive.
     */
    private String tel;
    private String telServiceTime;

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQqServiceTime() {
        return qqServiceTime;
    }

    public void setQqServiceTime(String qqServiceTime) {
        this.qqServiceTime = qqServiceTime;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTelServiceTime() {
        return telServiceTime;
    }

    public void setTelServiceTime(String telServiceTime) {
        this.telServiceTime = telServiceTime;
    }
}
