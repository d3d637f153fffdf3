package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.http.api.request.upDownload.UploadVideoInfoReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.http.Url;

/**
 * Retrofit service for file transfer, used through UpDownLoadRetrofit. Its network interceptor
 * re-posts every request with a progress-reporting body, so all methods are POSTs.
 */
public interface UpDownLoadApi {

    /**
     * 下载文件；响应体以流的形式返回，不读入内存
     * @param fileUrl 文件的完整地址
     * @return
     */
    @Streaming
    @POST
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * 上传文件（multipart）；文件部分的key形如 file"; filename="name，其余为文本参数
     * @param params
     * @return
     */
    @Multipart
    @POST("rest/file/upload")
    Call<ResponseT<UploadFileResp>> uploadVideo(@PartMap Map<String, RequestBody> params);

    /**
     * 上传视频信息：视频上传完成后告知服务器（经BaseApiService调用）
     * @param access_token
     * @param request
     * @return
     */
    @POST("rest/file/uploadVideoInfo")
    Call<ResponseT<BaseResp>> uploadVideoInfo(@Query("access_token") String access_token, @Body RequestT<UploadVideoInfoReq> request);
}
