/*
 * Holds one process-wide instance that queues incoming MessageBean items and keeps Listener
 * objects for key/value and message-batch changes. enqueue adds a message to an unbounded blocking
 * queue, signals handler with empty message 0 when one is set, and records the time; clear empties
 * the queue. saveMessage stores one message through BundleDbHelper.
 */
package cn.teltaren.qfd.teaching.messaging;

import android.os.Handler;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MemberStatusNotifier {

    private final static int INTERVAL_MS = 500;
    private final static int BATCH_LIMIT = 15;
    private static final int MODE_NONE = 0;
    private static final int MODE_SEND = 1;
    private static final int MODE_RECEIVE = 2;

    private static MemberStatusNotifier instance = new MemberStatusNotifier();
    private static int timeoutMs = 10000;
    private long delayMs = 0;

    private int mode = MODE_NONE;
    private int count = 0;
    /**
     * the last enqueue time
     */
    private long lastEnqueueTime = 0;
    private Handler handler;
    private LinkedBlockingQueue<MessageBean> queue =
            new LinkedBlockingQueue<MessageBean>();
    private List<Listener> listeners;
    private LinkedList<MessageBean> history = new LinkedList<MessageBean>();

    public static MemberStatusNotifier getInstance() {
        return instance;
    }


    private MemberStatusNotifier() {
    }


    public void setDelay(long delay) {
        this.delayMs = delay;
    }


    public void enqueue(MessageBean message) {
        if (message != null) {
            try {
                // put on this unbounded queue never waits for space, but it throws if the thread
                // is already interrupted. The message is then dropped, while the handler is still
                // signalled and the time still recorded.
                queue.put(message);
            } catch (InterruptedException e) {
            }//ignored
            if (handler != null) {
                DebugUtils.printLogE("dbg", "threadHandler");
                handler.sendEmptyMessage(0);
            }
            lastEnqueueTime = System.currentTimeMillis();
        }
    }

    public void clear() {
        queue.clear();
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            // Created on first add. The same listener can be added twice, and removeListener then
            // removes one occurrence.
            if (listeners == null) {
                listeners = new ArrayList<Listener>(0);
            }
            listeners.add(listener);
        }
    }


    public boolean removeListener(Listener listener) {
        // False for null, before any listener was added, or when the listener was never
        // registered.
        return listener != null && listeners != null && listeners.remove(listener);
    }

    private void saveMessage(MessageBean messageBean) {
        BundleDbHelper bundleDbHelper=new BundleDbHelper();
        bundleDbHelper.insertData(MessageBean.class,messageBean);
    }

    public interface Listener {

        void onPairChanged(String key, String value);

        void onMessagesChanged(List<MessageBean> seqMsgs, long seq);
    }
}
