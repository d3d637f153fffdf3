package cn.teltaren.android.qtapplib.http.api;

/**
 * Result listener of the static API wrappers: onSuccess gets the response's bizData, onFail is
 * called when the request brought no usable data.
 */
public interface ApiCallBackInterface {
    void onSuccess(Object object);

    void onFail();
}
