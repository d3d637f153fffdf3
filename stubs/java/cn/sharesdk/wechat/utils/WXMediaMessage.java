// Stand-in for the WeChat WXMediaMessage class: a message passed between WeChat and the app.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    /** The payload; its type tells what kind of message this is. */
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The payload types a message can carry.
     */
    public interface IMediaObject {
    }
}
