/*
 * Builds a Retrofit client for file transfer whose OkHttp network interceptor reports upload and
 * download progress to two ProgressListener fields. The constructor stores both listeners, builds
 * the client and creates the UpDownLoadApi proxy. Each call through that proxy passes the
 * interceptor, which wraps the request body with the upload listener. It then either wraps the
 * response body with the download listener or, when that listener is null, buffers and logs the
 * whole response. Listeners are read at call time, so the setters affect later requests.
 */
package cn.teltaren.android.qtapplib.http.upDownLoad;

import cn.teltaren.android.qtapplib.http.api.UpDownLoadApi;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 *上传下载添加上传和下载的监听的封装
 */

public class UpDownLoadRetrofit {
    private ProgressListener downLoadProgressListener;
    private ProgressListener upLoadProgressListener;
    /**
     * The server root comes from the qfd.server system property, falling back to the fixed default
     * when the property is unset.
     */
    public static final String BASE_URL = System.getProperty("qfd.server", "http://files.example");
    public Retrofit retrofit=null;
    public UpDownLoadApi retrofitApi =null;
public UpDownLoadRetrofit( ProgressListener downLoadProgressListener, ProgressListener upLoadProgressListener){
    this.downLoadProgressListener=downLoadProgressListener;
    this.upLoadProgressListener=upLoadProgressListener;
    retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).client(buildOkHttpClient()).build();
    retrofitApi=retrofit.create(UpDownLoadApi.class);
}
    public void setUpLoadProgressListener(ProgressListener upLoadProgressListener){
        this.upLoadProgressListener=upLoadProgressListener;
    }
public void setDownLoadProgressListener(ProgressListener downLoadProgressListener){
    this.downLoadProgressListener=downLoadProgressListener;
}
     /**
      * Runs asynchronously, and the callback receives the raw response body.
      */
     public void downLoadFlie(Callback<ResponseBody> callback, String fileUrl){
         retrofitApi.downloadFile(fileUrl).enqueue(callback);
     }

    /**
     * 构建okhttpclient
     *
     * @return OkHttpClient
     */
    private OkHttpClient buildOkHttpClient() {
        OkHttpClient mClient = new OkHttpClient();
        mClient.setReadTimeout(ProjectConfig.timeoutFile, TimeUnit.SECONDS);
        mClient.setConnectTimeout(ProjectConfig.timeoutFile, TimeUnit.SECONDS);
        mClient.setRetryOnConnectionFailure(true);
        // Every request is re-sent as a POST carrying the progress-wrapped body, whatever its
        // original method was.
        mClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                ProgressRequestBody newBody=new ProgressRequestBody(request.body(),upLoadProgressListener);
                DebugUtils.printLogD("TAG", "requesturl\n" + request.urlString());
                Response response=chain.proceed(request.newBuilder()
                        .post(newBody)
                        .build());
                Response newResponse;
                // With no download listener the body is read fully into memory for logging, so a
                // new body is built from the same bytes because the original stream can be read
                // only once.
                if(downLoadProgressListener==null) {
                    byte[] bodyBytes = response.body().bytes();
                    DebugUtils.printLogD("TAG", "bodyString" + new String(bodyBytes));
                    newResponse = response.newBuilder().body(ResponseBody.create(response.body().contentType(), bodyBytes)).build();
                }else{
                    newResponse = response.newBuilder().body(new ProgressResponseBody(response.body(),downLoadProgressListener)).build();
                }

                return newResponse;
            }
        });
        return mClient;
    }
    public UpDownLoadApi getRetrofitApi(){
        return retrofitApi;
    }
}
