package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.thinkjoy.common.protocol.ResponseT;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Streaming;
import retrofit.http.Url;

/**
 * Retrofit service for file transfer, used through UpDownLoadRetrofit. Its network interceptor
 * re-posts every request with a progress-reporting body, so both methods are POSTs.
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
}
