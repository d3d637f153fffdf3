package cn.teltaren.android.qtapplib.http;

import cn.teltaren.android.qtapplib.http.api.request.report.ReportPushReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.report.qfdReport.protocol.ReportGetGuidProtocol;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 报表接口（BaseApiService.getApiImpReport）
 */
public interface ReportApi {

    /**
     * 报表初始化：上报设备信息，取得设备的guid
     */
    @POST("rest/report/init")
    Call<ResponseT<BaseResp>> reportInit(@Body RequestT<ReportGetGuidProtocol> mRequestT);

    /**
     * 上报报表数据
     */
    @POST("rest/report/push")
    Call<ResponseT<BaseResp>> reportPush(@Body RequestT<ReportPushReq> mRequestT);
}
