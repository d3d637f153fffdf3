// Stand-in for the ShareSDK WeChat moments platform: no client or service is reachable; see Platform for how it reports.
package cn.sharesdk.wechat.moments;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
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
