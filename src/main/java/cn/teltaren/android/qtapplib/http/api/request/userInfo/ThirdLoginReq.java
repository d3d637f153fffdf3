/*
 * Describes a sign-in through a third-party platform: the platform's user id, the profile nickname
 * and avatar address, and which platform it is. The constructor takes all four values at once, so
 * the request is complete when built. The setters can still replace single fields afterwards.
 */
package cn.teltaren.android.qtapplib.http.api.request.userInfo;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;

/**
 * 第三方登录请求
 */
public class ThirdLoginReq extends BaseReq {
    private String openId;
    private String nickname;
    /** 头像地址 */
    private String icon;
    /** 第三方平台类型 */
    private int type;

    public ThirdLoginReq(String openId, String nickname, String icon, int type) {
        this.openId = openId;
        this.nickname = nickname;
        this.icon = icon;
        this.type = type;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
