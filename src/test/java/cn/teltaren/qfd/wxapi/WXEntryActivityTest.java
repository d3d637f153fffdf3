/*
 * Opens the WeChat entry screen the way WeChat would, by its component name, then calls its two
 * request hooks directly. A message that carries app info must show as a toast, and a request for
 * a message must start the welcome screen.
 */
package cn.teltaren.qfd.wxapi;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.welcome.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat opens the entry by its component name; an app message shows its info, a request reopens the app. */
    @Test
    public void wechatRequestsShowInfoAndOpenTheApp() throws Exception {
        // The class is given as a name string, as an outside app would address it, rather than as
        // a class literal.
        Intent fromWechat = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "cn.teltaren.qfd.wxapi.WXEntryActivity"));
        WXEntryActivity entry = (WXEntryActivity) Start.launch(fromWechat);

        // No WeChat client sends requests here, so the test builds the message itself. The extInfo
        // text is expected back unchanged as the toast.
        WXAppExtendObject obj = new WXAppExtendObject();
        obj.extInfo = "course=2001";
        entry.onShowMessageFromWXReq(new WXMediaMessage(obj));
        assertEquals("course=2001", ShadowToast.getTextOfLatestToast());

        entry.onGetMessageFromWXReq(new WXMediaMessage());
        assertEquals(WelcomeActivity.class, Start.launch(shadowOf(entry).getNextStartedActivity()).getClass());
    }
}
