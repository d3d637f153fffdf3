/*
 * Declares the Retrofit endpoints for the account and payment services. Each method maps to one
 * POST path, sends its request wrapper as the body, and returns a Call that does nothing until the
 * caller executes or enqueues it. BaseDataApilImpl.getLevel is one such caller: it obtains the
 * implementation through BaseApiService and enqueues the call. Calls that act on a signed-in user
 * take the token as the access_token query parameter. getTime, login, loginAnonymous,
 * getVerifyCode, verifyLogin, thirdLogin, isExist, studentRegist and resetPassword take no token.
 * Every path here sits under rest/user except getTime (rest/system) and recharge (rest/pay).
 */
package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.bean.userInfo.PhoneBean;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.balance.GoldLogsReq;
import cn.teltaren.android.qtapplib.http.api.request.balance.PayLogsReq;
import cn.teltaren.android.qtapplib.http.api.request.balance.ReChargeReq;
import cn.teltaren.android.qtapplib.http.api.request.balance.ReChargeStatusReq;
import cn.teltaren.android.qtapplib.http.api.request.focusTea.FocusTeaReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ChangePwdReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.CompleteUserInfoReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.LevelReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.PhoneReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ResetPwdReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.StudentRegistReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.SuggestReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ThirdBindPhoneReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ThirdLoginReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoAnonymousReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.VerifyCodeReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.GoldLogsResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.MyBalanceResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.PayLogsResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeStatusResp;
import cn.teltaren.android.qtapplib.http.api.response.focusTea.FocusTeaResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.FuntionIntroResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.LevelResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.SysServiceResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.ThirdBindPhoneResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Every annotated path lacks a leading slash, so Retrofit resolves it against the base URL's path.
 * USER_INFO starts with a slash and, as an interface field, is an implicit public static final
 * constant; none of the annotations here reference it. getTime and isExist declare BaseRequestT
 * bodies, while the others declare RequestT, so callers must build the matching wrapper type.
 * Reply payloads arrive inside ResponseT, and callers read them through getBizData.
 */
public interface UserInfoApi {
    /*用户信息服务url*/
    String USER_INFO = "/uic/account";
    /**
     * 获取服务器时间
     * @param mRequestT
     * @return
     */
    @POST("rest/system/time")
    Call<ResponseT<ServerTime>> getTime(@Body BaseRequestT <BaseReq> mRequestT);

    /**
     * 登陆接口
     * @param mRequestT
     * @return
     */
    @POST("rest/user/login")
    Call<ResponseT<UserInfoResp>>login(@Body RequestT<UserInfoReq> mRequestT);


    /**
     * 匿名登陆
     * @param mRequestT
     * @return
     */
    @POST("rest/user/loginByUid")
    Call<ResponseT<BaseResp>>loginAnonymous(@Body RequestT<UserInfoAnonymousReq> mRequestT);

    /**
     * 获取验证码
     * @param mRequestT
     * @return
     */
    @POST("rest/user/getVerifyCode")
    Call<ResponseT<BaseResp>> getVerifyCode(@Body RequestT<VerifyCodeReq> mRequestT);

    /**
     * 验证码登录
     * @param mRequestT
     * @return
     */
    @POST("rest/user/verifyLogin")
    Call<ResponseT<UserInfoResp>> verifyLogin(@Body RequestT<UserInfoReq> mRequestT);

    /**
     * 第三方登陆
     * @param mRequestT
     * @return
     */
    @POST("rest/user/3rdLogin")
    Call<ResponseT<UserInfoResp>>thirdLogin(@Body RequestT<ThirdLoginReq> mRequestT);

    /**
     * 绑定手机号
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/bindPhone")
    Call<ResponseT<ThirdBindPhoneResp>>bindPhone(@Query("access_token") String access_token, @Body RequestT<ThirdBindPhoneReq> mRequestT);

    /**
     * 根据手机号查询账号
     * @param mRequestT
     * @return
     */
    @POST("rest/user/getAccountByPhone")
    Call<ResponseT<PhoneBean>>isExist(@Body BaseRequestT<PhoneReq> mRequestT);

    /**
     * 注册账号
     * @param mRequestT
     * @return
     */
    @POST("rest/user/register")
    Call<ResponseT<BaseResp>>studentRegist(@Body RequestT<StudentRegistReq> mRequestT);

    /**
     * 完善用户资料
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/completeUserInfo")
    Call<ResponseT<BaseResp>>completeUserInfo(@Query("access_token") String access_token, @Body RequestT<CompleteUserInfoReq> mRequestT);

    /**
     * 重置密码
     * @param mRequestT
     * @return
     */
    @POST("rest/user/findPwd")
    Call<ResponseT<BaseResp>>resetPassword(@Body RequestT<ResetPwdReq> mRequestT);

    /**
     * 关注老师/取消关注老师接口
     * @param access_token  用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/teafollow")
    Call<ResponseT<FocusTeaResp>>teafollow(@Query("access_token") String access_token, @Body RequestT<FocusTeaReq> mRequestT);

    /**
     * 退出登陆
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/safeout?")
    Call<ResponseT<BaseResp>>logout(@Query("access_token") String access_token, @Body RequestT<BaseReq> mRequestT);

    /**
     * 用户详情
     * @param access_token  用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/detail")
    Call<ResponseT<UserDetailResp>>userDetail(@Query("access_token") String access_token, @Body RequestT<BaseReq> mRequestT);

    /**
     * 修改密码
     * @param access_token  用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/changePwd")
    Call<ResponseT<BaseResp>>changePwd(@Query("access_token") String access_token, @Body RequestT<ChangePwdReq> mRequestT);

    /**
     * 获取支付记录
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/payLogs")
    Call<ResponseT<PayLogsResp>>getPayLogs(@Query("access_token") String access_token, @Body RequestT<PayLogsReq> mRequestT);

    /**
     * 获取金币明细
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/coinsPayLogs")
    Call<ResponseT<GoldLogsResp>>coinsPayLogs(@Query("access_token") String access_token, @Body RequestT<GoldLogsReq> mRequestT);

    /**
     * 获取账户余额
     * @param access_token  用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/balance")
    Call<ResponseT<MyBalanceResp>>getMyBalance(@Query("access_token") String access_token, @Body RequestT<BaseReq> mRequestT);

    /**
     * 修改用户信息
     * @param access_token  用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/changeProfile")
    Call<ResponseT<BaseResp>>changeProfile(@Query("access_token") String access_token, @Body RequestT<ProfileReq> mRequestT);

    /**
     * 充值
     * @param access_token  用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/pay/recharge")
    Call<ResponseT<ReChargeResp>>recharge(@Query("access_token") String access_token, @Body RequestT<ReChargeReq> mRequestT);


    /**
     * 充值状态
     * @param access_token  用户token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/payStatus")
    Call<ResponseT<ReChargeStatusResp>>getReChargeStatus(@Query("access_token") String access_token, @Body RequestT<ReChargeStatusReq> mRequestT);


    /**
     * 获取功能介绍链接
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/intro")
    Call<ResponseT<FuntionIntroResp>>intro(@Query("access_token") String access_token, @Body RequestT<BaseReq> mRequestT);

    /**
     * 意见反馈
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/suggest")
    Call<ResponseT<BaseResp>>suggest(@Query("access_token") String access_token, @Body RequestT<SuggestReq> mRequestT);

    /**
     * 获取客服信息
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/sysService?")
    Call<ResponseT<SysServiceResp>>sysService(@Query("access_token") String access_token, @Body RequestT<BaseReq> mRequestT);

    /**
     * 获取VIP等级信息
     * @param access_token
     * @param mRequestT
     * @return
     */
    @POST("rest/user/getLevel")
    Call<ResponseT<LevelResp>>getLevel(@Query("access_token") String access_token, @Body RequestT<LevelReq> mRequestT);
}
