// Stand-in for the ShareSDK WechatHandlerActivity: the screen WeChat opens to pass requests to the app; no WeChat client exists here.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * With no WeChat client, no request ever arrives, so the screen closes as soon as it opens and
 * the two request hooks are never called by this class.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /**
     * WeChat asks the app for a message to send back.
     */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /**
     * WeChat hands the app a message to show.
     */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
