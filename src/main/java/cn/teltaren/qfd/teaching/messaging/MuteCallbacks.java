/*
 * Groups two callback interfaces: CommandListener takes key/value pairs and message batches with a
 * sequence number, and ViewCallback adds message ids. ChatPresenter forwards all three to a
 * ViewCallback.
 */
package cn.teltaren.qfd.teaching.messaging;

import cn.teltaren.android.qtapplib.bean.MessageBean;

import java.util.List;

public class MuteCallbacks {
    public  interface CommandListener {
        
        void onPairReceived(String key, String value);
        
        void onMessagesReceived(List<MessageBean> messages, long seq);
    }


    public  interface ViewCallback {
        void onPairReceived(String key, String value);
        
        void onMessagesReceived(List<MessageBean> messages, long seq);
        void onMessageId(String messageId);
    }
}
