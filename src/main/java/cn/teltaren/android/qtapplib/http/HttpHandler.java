package cn.teltaren.android.qtapplib.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;

/**
 * Hands upload and download progress to the main thread: what 1 is progress (length), 2 an error
 * (msg) and 3 completion (resultObj); obj is always a HandlerPara keyed by the task's label.
 */
public class HttpHandler extends Handler {
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_ERROR = 2;
    public static final int MSG_COMPLETE = 3;

    private WeakReference<BaseFragment> fragment;

    public HttpHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Hands each message to handlerMessage with the fragment, while the fragment is still there.
     */
    public HttpHandler(BaseFragment fragment) {
        this();
        this.fragment = new WeakReference<BaseFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseFragment f = fragment == null ? null : fragment.get();
        if (f != null) {
            handlerMessage(f, msg);
        }
    }

    public void handlerMessage(BaseFragment baseFragment, Message msg) {
    }

    public void sendUpProgressMsg(String key, long length) {
        HandlerPara para = new HandlerPara(key);
        para.length = length;
        obtainMessage(MSG_PROGRESS, para).sendToTarget();
    }

    public void sendErrMsg(String key, String msg) {
        HandlerPara para = new HandlerPara(key);
        para.msg = msg;
        obtainMessage(MSG_ERROR, para).sendToTarget();
    }

    public void sendCompleteMsg(String key, Object resultObj) {
        HandlerPara para = new HandlerPara(key);
        para.resultObj = resultObj;
        obtainMessage(MSG_COMPLETE, para).sendToTarget();
    }

    public static class HandlerPara {
        private final String key;
        private String msg;
        private long length;
        private Object resultObj;

        public HandlerPara(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }

        public long getLength() {
            return length;
        }

        public Object getResultObj() {
            return resultObj;
        }
    }
}
