/*
 * Base Retrofit callback that sends each outcome either to onSucceed, for a body whose rtnCode is
 * the success value, or to onCodeError with a code and a message. Network failures are classified
 * into local codes, and onCodeError decides which of them reach the user as a Toast. A token-error
 * code starts a two-step recovery: fetch the server time, then log in anonymously with the stored
 * user's uid and token. On success it saves the new access token; on failure it shows a
 * token-invalid dialog. A static flag lets only one recovery run at a time across all callbacks.
 */
package cn.teltaren.android.qtapplib.http;

import android.app.Service;
import android.content.Context;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoAnonymousReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.common.utils.RtnCodeEnum;

import com.google.gson.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public abstract class BaseCallBack<T extends ResponseT> implements Callback<T> {

	/**
	 * The server code for a rejected token; it starts recovery and is left out of ReportHelper
	 * reports.
	 */
	public static final String CODE_ERROR_TOKEN = "0000008";
	public static final String NATIVE_ERROR_NETFAIL = "6800001";
	public static final String NATIVE_ERROR_TIMEOUT = "6800002";
	public static final String NATIVE_ERROR_UNKNOW = "6900001";

	/**
	 * Local codes for cancelled or closed requests, which onCodeError drops without a Toast.
	 */
	public static final String NATIVE_ERROR_CANCEL = "ERROR_CANCEL";

	public static final String NATIVE_ERROR_CLOSED = "ERROR_CLOSED";

	public static final String NATIVE_ERROR_JSON = "ERROR_JSON";
	public static final String NATIVE_ERROR_ILLEGALARGUMENT = "ERROR_ILLEGALARGUMENT";

	/**
	 * Shared by all callbacks: true while a recovery chain is running, and cleared on every path
	 * where the chain ends.
	 */
	private static boolean isLoginAnonymous = false;

	/**
	 * The server time from recovery step one, read by loginAnonymous on the same instance.
	 */
	private String mSystemCurrTime = "";

	public Context context;
	public Service mService;

	public BaseCallBack(Context context) {
		this.context = context;
	}

	/**
	 * This constructor leaves context null. Then onResponse skips reporting, onFailure skips
	 * classification and onCodeError shows no Toast.
	 */
	public BaseCallBack(Service service) {
		super();
		this.mService = service;
	}

	@Override
	public void onResponse(Response<T> response, Retrofit retrofit) {
		// A callback built from a Service has no context, so a missing body or non-success status
		// is not reported there, but still reaches onCodeError.
		if (response.body() == null || !response.isSuccess()) {
			if(context != null){
				String msg = context.getString(R.string.http_status_code_error, response.code());
				ReportHelper.reportCaughtException(new Exception("Response body null or " + msg), ReportHelper.getReportIdD());
				onCodeError(NATIVE_ERROR_UNKNOW, "Response body null or " + msg);
			} else {
				onCodeError(NATIVE_ERROR_UNKNOW, "Response body null or HTTP status " + response.code());
			}
		} else if (RtnCodeEnum.SUCCESS.getValue().equals(response.body().getRtnCode())) {
			onSucceed(response.body(), retrofit);
		} else {
			// A successful HTTP response whose rtnCode is not success is a business error. Every
			// such code except the token code is reported, and the server's code and message go to
			// onCodeError.
			if(!CODE_ERROR_TOKEN.equals(response.body().getRtnCode())){
				ReportHelper.reportCaughtException(new Exception("rtnCode:" + response.body().getRtnCode() + " " + response.body().getMsg()),
						ReportHelper.getReportIdI());
			}
			onCodeError(response.body().getRtnCode(), response.body().getMsg());
		}
	}

	public abstract void onSucceed(T t, Retrofit retrofit);

	/**
	 * code must not be null, because switching on a null String throws NullPointerException.
	 * Overrides that call super keep the recovery and Toast rules.
	 */
	public void onCodeError(String code, String msg) {
		switch (code) {
			case CODE_ERROR_TOKEN:
				// A token error while recovery is pending does nothing, so parallel failing calls
				// start only one chain.
				if (!isLoginAnonymous) {
					isLoginAnonymous = true;
					getServerTime();
				}
				break;
			default:
				if(NATIVE_ERROR_CANCEL.equals(code) || NATIVE_ERROR_CLOSED.equals(code)) {
		        	return;
		        }
		        // JSON and illegal-argument errors reach the Toast only when
		        // ProjectConfig.DEBUG_MODE is on.
		        if(!ProjectConfig.DEBUG_MODE && (NATIVE_ERROR_JSON.equals(code) || NATIVE_ERROR_ILLEGALARGUMENT.equals(code))){
		        	return;
		        }
				if(context != null){
					ToastUtils.toastLong(context, msg);
				}
				break;
		}
	}

	@Override
	public void onFailure(Throwable t) {
		// Without a context, failures are neither logged nor classified, but still reach onCodeError.
		if (context != null) {
			DebugUtils.printLogE("BaseCallBack", t.toString() + "\n" + t.getCause());
			// Order matters: SocketTimeoutException is an IOException, so it is tested before the
			// cancel check. A closed-socket SocketException reaches its branch only if the cancel
			// test, with its EOFException cause check, has not already taken it.
			if (t instanceof SocketTimeoutException) {
				onCodeError(NATIVE_ERROR_TIMEOUT, context.getString(R.string.network_timeout_connected));
			} else if (t instanceof IOException && ((t.getMessage() != null && t.getMessage().equalsIgnoreCase("Canceled"))
					|| (t.getCause() != null && t.getCause() instanceof EOFException))) {
				// 请求被取消
				onCodeError(NATIVE_ERROR_CANCEL, t.getMessage());
			} else if (t instanceof SocketException && (t.getMessage() != null && t.getMessage().equalsIgnoreCase("Socket closed"))) {
				// 连接被关闭
				onCodeError(NATIVE_ERROR_CLOSED, t.getMessage());
			} else if (t instanceof JsonSyntaxException) {
				ReportHelper.reportCaughtException(t, ReportHelper.getReportIdD());
				onCodeError(NATIVE_ERROR_JSON, t.getMessage());
			} else if (t instanceof IllegalArgumentException) {
				ReportHelper.reportCaughtException(t, ReportHelper.getReportIdD());
				onCodeError(NATIVE_ERROR_ILLEGALARGUMENT, t.getMessage());
			}else {
				// Unmatched failures are reported, and the user sees the not-connected string
				// instead of the exception's message.
				ReportHelper.reportCaughtException(t, ReportHelper.getReportIdD());
				onCodeError(NATIVE_ERROR_NETFAIL, context.getString(R.string.network_not_connected));
			}
		} else {
			onCodeError(NATIVE_ERROR_NETFAIL, t.toString());
		}
	}

	/**
	 * Recovery step one. Its callback reuses this callback's context. A missing bizData or any
	 * error clears the flag, so a later token error can retry.
	 */
	private void getServerTime() {
		BaseReq baseReq = new BaseReq();
		BaseRequestT<BaseReq> requestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, baseReq);
		BaseApiService.getService().getApiImp(UserInfoApi.class).getTime(requestT).enqueue(new BaseCallBack<ResponseT<ServerTime>>(context) {
			@Override
			public void onSucceed(ResponseT<ServerTime> serverTimes, Retrofit retrofit) {

				ServerTime serverTime = serverTimes.getBizData();
				if (serverTime == null) {
					if(context != null){
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					}
					isLoginAnonymous = false;
					return;
				}
				// Stored in the outer callback's field, since private fields are not inherited by
				// the anonymous subclass.
				mSystemCurrTime = serverTime.getSystemCurrTime();

				loginAnonymous();
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				isLoginAnonymous = false;
			}
		});
	}

	/**
	 * Recovery step two takes the user at the stored selected index in the saved list; with no
	 * saved list it only clears the flag.
	 */
	private void loginAnonymous() {
		UserInfoResp mUserInfoItems = AppPreferences.getInstance().getUserInfoItems();
		if (mUserInfoItems != null) {
			final UserInfoBean userInfoBean = mUserInfoItems.getItems().get(AppPreferences.getInstance().getSelectedUserIndex());
			UserInfoAnonymousReq userInfoAnonymousReq = new UserInfoAnonymousReq(userInfoBean.getUid(), userInfoBean.getValidToken() + "",
					userInfoBean.getRole(), mSystemCurrTime);
			BaseRequestT<UserInfoAnonymousReq> requestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, userInfoAnonymousReq);
			BaseApiService.getService().getApiImp(UserInfoApi.class).loginAnonymous(requestT).enqueue(new BaseCallBack<ResponseT<BaseResp>>(context) {
				@Override
				public void onSucceed(ResponseT<BaseResp> baseResp, Retrofit retrofit) {
					isLoginAnonymous = false;

					BaseResp userInfoResp = baseResp.getBizData();
					if (userInfoResp == null) {
						if(context != null){
							Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
						}
						return;
					}
					String token = userInfoResp.getResult();
					// userInfoBean is an element of mUserInfoItems, so saving the list also stores
					// the new token.
					userInfoBean.setAccess_token(token);
					AppPreferences.getInstance().setUserInfoItems(mUserInfoItems);
					UserInfoHelper.setUserInfo(userInfoBean);
				}

				@Override
				public void onCodeError(String code, String msg) {
					super.onCodeError(code, msg);
					// Clears the flag after the base handling, then picks the dialog text from the
					// server message. That exact account/password error text gets the
					// password-changed hint, and any other message gets the token-invalid hint. No
					// dialog appears without a current activity.
					isLoginAnonymous = false;
					BaseActivity currentActivity = BaseActivity.getCurrentActivity();
					if(currentActivity != null){
						if (msg != null &&  msg.equals("账号/密码错误")) {
							AlertDialogUtil.showTokenInvalidDialog(currentActivity, R.string.password_change_hint);
						} else {
							AlertDialogUtil.showTokenInvalidDialog(currentActivity, R.string.token_invalid_hint);
						}
					}
				}
			});
		} else {
			isLoginAnonymous = false;
		}
	}

}
