// Stand-in for the ShareSDK Sina Weibo platform: no client or service is reachable; see Platform for how it reports.
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Weibo's user info names the nickname "screen_name" and the avatar "avatar_large".
     */
    @Override
    protected HashMap<String, Object> buildUserInfo(String userId, String nickname, String icon, String unionid) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", userId);
        res.put("screen_name", nickname);
        res.put("avatar_large", icon);
        return res;
    }
}
