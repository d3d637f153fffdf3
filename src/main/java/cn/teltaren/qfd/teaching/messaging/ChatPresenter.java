/*
 * Connects chat to ReplayManager in both directions. Text and key/value commands go out through
 * sendMessage and sendCommand, and message batches, commands and message ids come back through the
 * ConfCallbacks and CommandListener methods. Each incoming callback is posted to the main thread,
 * then forwarded unchanged to the ViewCallback; any exception it throws there is printed and
 * dropped.
 */
package cn.teltaren.qfd.teaching.messaging;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;

import java.util.List;

/**
 * 将收到的消息切换到主线程后转交给回调
 */
public class ChatPresenter implements ConfCallbacks.MessageListener, MuteCallbacks.CommandListener {
    private final ReplayManager replayManager;
    private final MuteCallbacks.ViewCallback callback;


    public ChatPresenter(ReplayManager manager, MuteCallbacks.ViewCallback listener) {
        this.replayManager = manager;
        this.callback = listener;
        // Registration means callbacks may arrive as soon as the constructor returns; a null
        // manager throws here.
        this.replayManager.addMessageListener(this);
    }

    public void sendMessage(String message) {
        this.replayManager.sendTextMessage(message);
    }

    public void sendCommand(String key, String value) {
        this.replayManager.sendMessage(key, value);
    }
    
    /**
     * Calls the callback on the current thread; onMessageId is the path that moves it to the main
     * thread first.
     */
    public void dispatchMessageId(String messageId) {
        callback.onMessageId(messageId);
    }

    @Override
    public void onMessagesLoaded(final List<MessageBean> messages, final long seq) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onMsgRec") {
            @Override
            public void doTask(Object obj) {
                try {
                    onMessagesReceived(messages, seq);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onCommandReceived(final String key, final String v) {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onCmdRec") {
            @Override
            public void doTask(Object obj) {
                try {
                    onPairReceived(key, v);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onMessageId(final String messageId) {
        // Uses the same "onCmdRec" task name as onCommandReceived.
        ThreadPoolManager.postMainThread(new ThreadPoolTask("onCmdRec") {
            @Override
            public void doTask(Object obj) {
                try {
                    dispatchMessageId(messageId);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
    }


    @Override
    public void onMessagesReceived(List<MessageBean> messages, long seq) {
        // No thread switch here. The call is on the main thread when it comes from
        // onMessagesLoaded, and the same holds for onPairReceived via onCommandReceived.
        callback.onMessagesReceived(messages,seq);
    }

    @Override
    public void onPairReceived(String key, String v) {
        callback.onPairReceived(key, v);

    }
}
