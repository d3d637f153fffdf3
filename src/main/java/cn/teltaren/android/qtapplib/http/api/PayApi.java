package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.http.api.request.pay.BuildOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.pay.CancelOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.pay.ChargeOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.pay.OrderStatusReq;
import cn.teltaren.android.qtapplib.http.api.request.pay.PayOrderReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.BuildOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.CancelOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.PayOrderResp;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit service for orders and payment. Every method takes the user token as the access_token
 * query parameter beside the body.
 */
public interface PayApi {

    /**
     * 课程、专题下单（免费课直接报名）
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/pay/buildOrder")
    Call<ResponseT<BuildOrderResp>> buildOrder(@Query("access_token") String access_token, @Body RequestT<BuildOrderReq> mRequestT);

    /**
     * 支付订单
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/pay/payOrder")
    Call<ResponseT<ReChargeResp>> payOrder(@Query("access_token") String access_token, @Body RequestT<PayOrderReq> mRequestT);

    /**
     * 查询订单支付状态（result："10" 待支付，"12" 已支付，"13" 支付失败）
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/pay/orderStatus")
    Call<ResponseT<BaseResp>> orderStatus(@Query("access_token") String access_token, @Body RequestT<OrderStatusReq> mRequestT);

    /**
     * 以课程取消未支付的订单
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/pay/cancelOrder")
    Call<ResponseT<CancelOrderResp>> cancelOrder(@Query("access_token") String access_token, @Body RequestT<CancelOrderReq> mRequestT);

    /**
     * 账户充值下单，返回充值订单号与支付二维码
     * @param access_token 用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/pay/chargeOrder")
    Call<ResponseT<PayOrderResp>> chargeOrder(@Query("access_token") String access_token, @Body RequestT<ChargeOrderReq> mRequestT);
}
