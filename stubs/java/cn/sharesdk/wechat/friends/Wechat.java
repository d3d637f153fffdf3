// Stand-in for the ShareSDK WeChat friends platform: no client or service is reachable; see Platform for how it reports.
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * WeChat's user info names the avatar "headimgurl".
     */
    @Override
    protected HashMap<String, Object> buildUserInfo(String userId, String nickname, String icon, String unionid) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", userId);
        res.put("unionid", unionid);
        res.put("nickname", nickname);
        res.put("headimgurl", icon);
        return res;
    }
}
