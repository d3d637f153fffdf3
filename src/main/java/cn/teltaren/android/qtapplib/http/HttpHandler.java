package cn.teltaren.android.qtapplib.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.common.utils.RtnCodeEnum;
import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Hands upload and download progress to the main thread: what 1 is progress (length), 2 an error
 * (msg), 3 completion (resultObj) and 4 the start of an upload (fileLength); obj is always a
 * HandlerPara keyed by the task's label. Each message also goes to the upload hooks (startUpload,
 * uploading, finishUpload, errorUpload).
 * Built with a fragment and a call, it is also the call's callback: it hides the fragment's
 * progress dialog, hands a successful payload to onHandleSuccess and shows any other answer's
 * message as a toast.
 */
public class HttpHandler<T> extends Handler implements Callback<ResponseT<T>> {
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_ERROR = 2;
    public static final int MSG_COMPLETE = 3;
    public static final int MSG_START = 4;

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

    public HttpHandler(BaseFragment fragment, Call<ResponseT<T>> call) {
        this(fragment);
    }

    @Override
    public void onResponse(Response<ResponseT<T>> response, Retrofit retrofit) {
        BaseFragment f = fragment == null ? null : fragment.get();
        if (f == null || f.getActivity() == null) {
            return;
        }
        f.hidenProgessDialog();
        ResponseT<T> body = response.body();
        if (response.isSuccess() && body != null && RtnCodeEnum.SUCCESS.getValue().equals(body.getRtnCode())) {
            onHandleSuccess(body.getBizData());
        } else {
            ToastUtils.toastLong(f.getActivity(), body == null ? response.message() : body.getMsg());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        BaseFragment f = fragment == null ? null : fragment.get();
        if (f == null || f.getActivity() == null) {
            return;
        }
        f.hidenProgessDialog();
        ToastUtils.toastLong(f.getActivity(), String.valueOf(t.getMessage()));
    }

    protected void onHandleSuccess(T data) {
    }

    public void startUpload(long length) {
    }

    public void uploading(long nprogress, long fileLength) {
    }

    public void finishUpload() {
    }

    public void errorUpload() {
    }

    /** Uploader has no pause, so no message leads here. */
    public void pauseUpload() {
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof HandlerPara) {
            HandlerPara para = (HandlerPara) msg.obj;
            switch (msg.what) {
                case MSG_START:
                    startUpload(para.fileLength);
                    break;
                case MSG_PROGRESS:
                    uploading(para.length, para.fileLength);
                    break;
                case MSG_ERROR:
                    errorUpload();
                    break;
                case MSG_COMPLETE:
                    finishUpload();
                    break;
            }
        }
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

    public void sendUpProgressMsg(String key, long length, long fileLength) {
        HandlerPara para = new HandlerPara(key);
        para.length = length;
        para.fileLength = fileLength;
        obtainMessage(MSG_PROGRESS, para).sendToTarget();
    }

    public void sendStartMsg(String key, long fileLength) {
        HandlerPara para = new HandlerPara(key);
        para.fileLength = fileLength;
        obtainMessage(MSG_START, para).sendToTarget();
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
        private long fileLength;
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
