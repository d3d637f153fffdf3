// Stand-in for the ShareSDK QQ platform: no client or service is reachable; see Platform for how it reports.
package cn.sharesdk.tencent.qq;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * QQ's user info carries no id; the avatar is "figureurl_qq_2".
     */
    @Override
    protected HashMap<String, Object> buildUserInfo(String userId, String nickname, String icon, String unionid) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", nickname);
        res.put("figureurl_qq_2", icon);
        return res;
    }
}
