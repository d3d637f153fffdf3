package cn.teltaren.android.qtapplib.http;

import android.content.Context;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * A BaseCallBack bound to the screen that made the call: the call is registered with the screen
 * (so the screen cancels it when destroyed) and unregistered once it has an answer.
 */
public abstract class BaseCallBackContext<D, R extends ResponseT> extends BaseCallBack<R> {

    protected BaseContextInterface baseContext;
    protected Call call;

    public BaseCallBackContext(Context context, BaseContextInterface baseContext, Call call) {
        super(context);
        this.baseContext = baseContext;
        setCall(call);
    }

    public BaseCallBackContext(BaseFragment fragment, Call call) {
        this(fragment.getBaseActivity(), fragment, call);
    }

    public BaseCallBackContext(BaseFragment fragment) {
        this(fragment, null);
    }

    public BaseCallBackContext(BaseActivity activity, Call call) {
        this(activity, activity, call);
    }

    public BaseCallBackContext(BaseActivity activity) {
        this(activity, null);
    }

    public void setCall(Call call) {
        this.call = call;
        if (baseContext != null && call != null) {
            baseContext.addCall(call);
        }
    }

    @Override
    public void onResponse(Response<R> response, Retrofit retrofit) {
        release();
        super.onResponse(response, retrofit);
    }

    @Override
    public void onFailure(Throwable t) {
        release();
        super.onFailure(t);
    }

    @Override
    public void onSucceed(R r, Retrofit retrofit) {
        onSuccess(r, (D) r.getBizData(), call);
    }

    /** The answer with its payload, for the callbacks that take them so. */
    public void onSuccess(R response, D body, Call call) {
    }

    private void release() {
        if (baseContext != null && call != null) {
            baseContext.removeCall(call);
        }
    }
}
