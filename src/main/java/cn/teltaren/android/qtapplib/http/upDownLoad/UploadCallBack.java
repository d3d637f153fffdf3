/*
 * Base Retrofit callback that sorts every outcome into one of two abstract hooks: onSucceed for an
 * HTTP success whose body carries the SUCCESS return code, and onCodeError for everything else.
 * Server errors pass on the server's code and message, and a missing body or HTTP failure maps to
 * NATIVE_ERROR_UNKNOW. Transport failures map to the timeout or network codes, with messages
 * loaded from string resources through the context captured at construction.
 */
package cn.teltaren.android.qtapplib.http.upDownLoad;

import android.content.Context;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.common.utils.RtnCodeEnum;

import java.net.SocketTimeoutException;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class UploadCallBack<T extends ResponseT> implements Callback<T> {
    /**
     * 网络出错
     */
    public static final String NATIVE_ERROR_NETFAIL = "6800001";

    /**
     * 网络连接超时
     */
    public static final String NATIVE_ERROR_TIMEOUT = "6800002";

    /**
     * 未知错误
     */
    public static final String NATIVE_ERROR_UNKNOW = "6900001";
    public Context context;
    /**
     * The context is taken from ProjectConfig when the callback is created, so it reflects
     * whatever was set there at that moment.
     */
    public UploadCallBack(){
        context= ProjectConfig.context;
    }
    @Override
    public void onResponse(Response<T> response, Retrofit retrofit) {
        if (response.body() != null && response.isSuccess()) {
            if (RtnCodeEnum.SUCCESS.getValue().equals(response.body().getRtnCode())) {
                onSucceed(response.body(), retrofit);
            } else {
                onCodeError(response.body().getRtnCode(), response.body().getMsg());
            }
        } else {
            String output;
            output = "Response body null or " + context.getString(R.string.http_status_code_error, response.code());
            onCodeError(NATIVE_ERROR_UNKNOW, output);

        }
    }

    @Override
    public void onFailure(Throwable throwable) {

        // Without a context neither hook runs, so the failure goes unreported.
        if (context != null) {
            if (throwable instanceof SocketTimeoutException) {//判断超时异常
                onCodeError(NATIVE_ERROR_TIMEOUT, context.getString(R.string.network_timeout_connected));
            } else {
                onCodeError(NATIVE_ERROR_NETFAIL, context.getString(R.string.network_not_connected));
            }
        }
    }

    public abstract void onCodeError(String code, String msg);


    public abstract void onSucceed(T result,Retrofit retrofit);
}
