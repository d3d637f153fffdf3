/*
 * Starts WeChat and QQ wallet payments through a single shared instance, and reports the outcome
 * through one PayCallback. The WeChat API is created and registered in the constructor.
 * payWithWechat and payWithQq check that the app is installed, copy the fields of a WxPayBean into
 * the SDK request and keep the bean. A payment that starts does not report success itself. The
 * caller later sets payStatus to 0 and calls queryPayStatus, which asks the server for the order
 * status and maps it to onPaySuccess or onPayFailure.
 */
package cn.teltaren.android.qtapplib.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.schedule.WxPayBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.OrderStatusReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit.Call;
import retrofit.Retrofit;

public class PayImpl {
	/**
	 * payStatus starts at -2, the same value as RESULT_NONE; queryPayStatus goes on only when it
	 * is 0, RESULT_SUCCESS.
	 */
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_FAILED = -1;
	public final static int RESULT_NONE = -2;

	private WxPayBean wxPayBean;

	/**
	 * Order status codes compared with the result string that the status query returns.
	 */
	public static final String STATUS_UNPAID = "10";
	public static final String STATUS_PAYING = "11";// 正在付款
	public static final String STATUS_PAID = "12";// 已付款
	public static final String STATUS_PAY_FAILED = "13";// 付款失败

	private volatile static PayImpl instance = null; // 声明成 volatile
	// 微信支付API
	private IWXAPI wxApi;

	private PayCallback callback;

	private int payStatus = -2;

	public PayImpl(Context context) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID");
		// 将该app注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * The context is used only when the instance is first created; later calls return that
	 * instance whatever context they pass.
	 */
	public static PayImpl getInstance(Context context) {
		if (instance == null) {
			synchronized (PayImpl.class) {
				// 双重检查机制
				if (instance == null) {
					instance = new PayImpl(context);
				}
			}
		}
		return instance;
	}

	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public interface PayCallback {
		void onPaySuccess();

		void onPayFailure();
	}

	/**
	 * A null bean fails at once. If sendReq returns true, no callback is made here.
	 */
	public void payWithWechat(Context context, WxPayBean wxPayBean) {
		if (wxPayBean == null) {
			notifyFailure();
			return;
		}

		this.wxPayBean = wxPayBean;
		try {
			if (isWechatInstalled(context)) {
				PayReq request = new PayReq();
				request.appId = wxPayBean.getAppid();
				request.partnerId = wxPayBean.getPartnerid();
				request.prepayId = wxPayBean.getPrepayid();
				request.nonceStr = wxPayBean.getNoncestr();
				request.timeStamp = wxPayBean.getTimestamp();
				request.packageValue = wxPayBean.getPackageValue();
				request.sign = wxPayBean.getSign();
				request.extData = "app data";

				// 发起调用微信支付请求
				if (!wxApi.sendReq(request)) {
					Toast.makeText(context, "微信支付失败", Toast.LENGTH_SHORT).show();
					notifyFailure();
				}
			} else {
				Toast.makeText(context, "未安装微信，请安装后支付", Toast.LENGTH_SHORT)
						.show();
				notifyFailure();
			}
		} catch (Exception e) {
			DebugUtils.printLogE("PAY_GET", "异常：" + e.getMessage());
			notifyFailure();
		}
	}

	/**
	 * Fails early when QQ is missing or does not support the "pay" API. Any exception, for example
	 * a timestamp that is not numeric, is turned into a failure.
	 */
	public void payWithQq(Context context, WxPayBean payBean,
			String callBackUrlScheme) {
		if (payBean == null) {
			notifyFailure();
			return;
		}
		this.wxPayBean = payBean;
		try {
			IOpenApi mOpenApi = OpenApiFactory.getInstance(context,
					payBean.getAppid());
			// NOTE: 是否已安装qq
			if (!mOpenApi.isMobileQQInstalled()) {
				ToastUtils.showShortToast(context, "未安装qq!");
				notifyFailure();
				return;
			}
			// NOTE:安装手q是否支持qq钱包支付
			if (!mOpenApi.isMobileQQSupportApi("pay")) {
				ToastUtils.showShortToast(context, "手机安装的版本不支持qq钱包支付！");
				notifyFailure();
				return;
			}
			// NOTE:创建请求对象

			PayApi mApi = new PayApi();
			// 应用的appId
			mApi.appId = payBean.getAppid();
			// 请求序号
			int serial = 1;
			mApi.serialNumber = "" + serial;
			// 支付成功之后的回跳链接
			mApi.callbackScheme = callBackUrlScheme;
			mApi.tokenId = payBean.getOrderId();
			mApi.pubAcc = "";
			mApi.pubAccHint = "";
			// 随机数
			mApi.nonce = payBean.getNoncestr();
			// 时间戳
			mApi.timeStamp = Long
					.parseLong(StringUtils.isEmpty(payBean.getTimestamp()) ? ""
							+ System.currentTimeMillis() / 1000
							: payBean.getTimestamp());
			// 商户号
			mApi.bargainorId = payBean.getPartnerid();
			// 签名
			mApi.sig = payBean.getSign();
			// 签名类型
			mApi.sigType = "HMAC-SHA1";

			// NOTE:调起支付
			if (mApi.checkParams())
				mOpenApi.execApi(mApi);
			else {
				ToastUtils.showShortToast(context, "参数异常！");
				notifyFailure();
			}
		} catch (Exception e) {
			DebugUtils.printLogE("PAY_GET", "异常：" + e.getMessage());
			notifyFailure();
		}
	}

	/**
	 * Signs the request in place. It joins appId, bargainorId, nonce, an always empty pubAcc and
	 * tokenId, in that order, as key=value pairs separated by "&". It then computes HMAC-SHA1 over
	 * the UTF-8 bytes, using the app key plus a trailing "&" as the key, and stores the result as
	 * Base64 without line breaks in sig. Crypto or encoding errors propagate to the caller.
	 */
	public void signQqParams(PayApi api) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append("appId=");
		builder.append(api.appId);
		builder.append("&bargainorId=");
		builder.append(api.bargainorId);
		builder.append("&nonce=");
		builder.append(api.nonce);
		builder.append("&pubAcc=");
		builder.append("");
		builder.append("&tokenId=");
		builder.append(api.tokenId);
		// generate HmacSHA1 signature
		String secret = "YOUR_QQ_PAY_APP_KEY" + "&";
		byte[] byteKey = secret.getBytes("UTF-8");
		SecretKeySpec secretKey = new SecretKeySpec(byteKey, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(secretKey);
		byte[] shaHmac = mac.doFinal(builder.toString().getBytes("UTF-8"));
		String sig = Base64.encodeToString(shaHmac, Base64.NO_WRAP);
		api.sig = sig;
		api.sigType = "HMAC-SHA1";
	}

	/**
	 * 是否安装了微信
	 */
	public static boolean isWechatInstalled(Context context) {
		boolean result = false;
		if (context != null) {
			List<PackageInfo> packages = context.getPackageManager()
					.getInstalledPackages(0);
			if (packages != null) {
				for (int i = 0; i < packages.size(); i++) {
					if (packages.get(i).packageName
							.equals("com.tencent.mm")) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 付款状态查询
	 */
	public void queryPayStatus(BaseActivity activity, final String orderNo) {
		// A payment must have been started first, so that a bean is kept.
		if (this.wxPayBean == null) {
			notifyFailure();
			return;
		}

		if (payStatus == 0) {
			requestOrderStatus(activity, orderNo);
		} else {
			notifyFailure();
		}
	}

	private void requestOrderStatus(BaseActivity activity, final String orderId) {
		OrderStatusReq deleteDynamicReq = new OrderStatusReq();
		deleteDynamicReq.setOrderId(orderId);
		BaseRequestT<OrderStatusReq> request = new BaseRequestT<OrderStatusReq>(
				ProjectConfig.REQUEST_STYLE, deleteDynamicReq);
		Call<ResponseT<BaseResp>> orderStatus = BaseApiService.getService()
				.getApiImp(cn.teltaren.android.qtapplib.http.api.PayApi.class)
				.orderStatus(UserInfoHelper.getToken(), request);
		orderStatus
				.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(
						activity, orderStatus) {
					@Override
					public void onSucceed(ResponseT<BaseResp> t,
							Retrofit retrofit) {
						try {
							// A result of "12" is success. A result of "13", "11", any other value
							// or missing data is a failure, each with its own toast.
							BaseResp baseResp = t.getBizData();
							if (null == baseResp) {
								notifyFailure();
								Toast.makeText(context,
										R.string.xml_parser_failed,
										Toast.LENGTH_SHORT).show();
							} else if (STATUS_PAID.equals(baseResp.getResult())) {
								notifySuccess();
							} else if (STATUS_PAY_FAILED.equals(baseResp
									.getResult())) {
								notifyFailure();
								Toast.makeText(context, "付款失败",
										Toast.LENGTH_SHORT).show();
							} else if (STATUS_PAYING.equals(baseResp
									.getResult())) {
								notifyFailure();
								Toast.makeText(context, "正在付款中,请稍后查询",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "付款失败",
										Toast.LENGTH_SHORT).show();
								notifyFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Server error codes are reported as failure after the base handling.
					public void onCodeError(String code, String msg) {
						super.onCodeError(code, msg);
						notifyFailure();
					}

				});
	}

	private void notifySuccess() {
		if (callback != null) {
			callback.onPaySuccess();
		}
	}

	private void notifyFailure() {
		if (callback != null) {
			callback.onPayFailure();
		}
	}
}
