// Stand-in for the WeChat WXAppExtendObject class: an app-message payload with the app's own extra info.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    /** Free-form info the app put into the message. */
    public String extInfo;

    public WXAppExtendObject() {
    }
}
