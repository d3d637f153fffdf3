/*
 * Lets the user enter a recharge amount, pick WeChat or QQ payment, and pay by scanning a QR code.
 * A recharge click converts the amount to hundredths and creates an order through PayApi. The
 * returned Base64 QR image is decoded into a temp file and shown in a dialog. Tapping the dialog's
 * success view starts pollHandler, which queries the order status at most three times per run,
 * re-posting one second after each unfinished response. resultHandler receives the outcome:
 * message 1 closes the fragment and message 0 re-enables the button. The fields finished,
 * pollCount and pollStartTime are shared between both handlers and the network callbacks.
 */
package cn.teltaren.qfd.setting.fragment.balance;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.ChargeOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.pay.OrderStatusReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.PayOrderResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.CustomeProgressDialog;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.FileOutputStream;

import retrofit.Call;
import retrofit.Retrofit;

public class SettingRechargeFragment extends BaseFragment implements OnClickListener {
	private View rootView;
	private static String TAG = SettingRechargeFragment.class.getName();
	private LinearLayout backLayout;
	private TextView backTitle;
	private TextView actionBarTitle;									// ActionBar标题
	private EditText amountEdit;									// 金额输入框
	private ImageView clearImage;									// 清空输入的金额
	private TextView rechargeButton;									// 充值按钮
	private RelativeLayout wechatPayLayout;							// 微信支付
	private RelativeLayout qqPayLayout;								// QQ支付
	private CheckBox weixinCheckBox;									// 微信支付按钮
	private CheckBox qqCheckBox;										// QQ支付按钮
	private AlertDialog qrCodeDialog;									// 二维码支付对话框
	private AlertDialog exitDialog;
	private TextView qrCodeTitle;
	private TextView payWayText;
	/**
	 * Set to null whenever it is dismissed, so queryOrderStatus builds and shows a fresh dialog on
	 * the first query of the next polling run.
	 */
	private CustomeProgressDialog progressDialog;
	
	/**
	 * Assigned only when createOrder succeeds, and sent by every queryOrderStatus call, so a
	 * status query made before any order would carry null.
	 */
	private String orderId;
	
	/**
	 * While true, pollHandler sends no new queries. It is set by the back button, the exit
	 * dialog's confirm, results 12 and 13, and resultHandler message 1; createOrder resets it to
	 * false.
	 */
	private boolean finished = false;
	
	/**
	 * Number of status queries sent in the current polling run. pollHandler stops issuing queries
	 * once it reaches 3.
	 */
	private int pollCount = 0;
	/**
	 * Message.getWhen() of the first query in the run. Zero means no run has started, which is why
	 * the five-second check is skipped when it is 0.
	 */
	private long pollStartTime = 0;
	
	/**
	 * Single exit point for a payment attempt. It first closes all three dialogs, then either
	 * resets the screen and finishes the fragment (what == 1) or restores a clickable orange
	 * button (what == 0).
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
				qrCodeDialog.dismiss();
			}
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Nulled so that queryOrderStatus creates a new progress dialog next time instead
				// of reusing this one.
				progressDialog = null;
			}
			if (msg.what == 1) {
				amountEdit.setText(null);
				clearImage.setVisibility(View.GONE);
				rechargeButton.setBackgroundResource(R.drawable.setting_gray_color_button);
				rechargeButton.setText(R.string.ensure_recharge_text);
				// Removing the listener is what disables the button; the grey background is only
				// visual.
				rechargeButton.setOnClickListener(null);
				finished = true;
				getSplitFragment().getmBaseFragmentManager().finishFragment();
			} else if(msg.what == 0){
				rechargeButton.setBackgroundResource(R.drawable.setting_orange_color_button);
				rechargeButton.setText(R.string.ensure_recharge_text);
				rechargeButton.setOnClickListener(SettingRechargeFragment.this);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once in onCreate, so every call here returns that same instance.
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated in onCreate rather than onCreateView, so all view fields exist before any
		// listener or handler touches them.
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_recharge_fragment, null, false);
		backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
		backLayout.setOnClickListener(this);
		
		backTitle = (TextView) rootView.findViewById(R.id.back_title);
		backTitle.setText(R.string.my_balance_text);
		
		actionBarTitle = (TextView) rootView.findViewById(R.id.actionbar_title);
		actionBarTitle.setText(R.string.recharge_text);
		
		amountEdit = (EditText) rootView.findViewById(R.id.recharge_edittext);
		clearImage = (ImageView) rootView.findViewById(R.id.recharge_clear_image);
		clearImage.setOnClickListener(this);
		
		rechargeButton = (TextView) rootView.findViewById(R.id.recharge_button);
		
		wechatPayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wechat_pay);
		qqPayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qq_pay);
		
		weixinCheckBox = (CheckBox) rootView.findViewById(R.id.method_weixin_checkbox);
		qqCheckBox = (CheckBox) rootView.findViewById(R.id.method_qq_checkbox);
		
		// The two rows act as a radio pair: selecting one unchecks the other. Neither box is
		// checked by this code at start.
		wechatPayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinCheckBox.setChecked(true);
				qqCheckBox.setChecked(false);
			}
		});
		
		qqPayLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinCheckBox.setChecked(false);
				qqCheckBox.setChecked(true);
			}
		});

		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Non-numeric text such as "." makes this throw, and the empty catch then
					// skips the cap check.
					int amount = (int)Double.valueOf(amountEdit.getText().toString()).doubleValue();
					if (amount > 99999) {
						String temps = null;
						// Removes the character just typed at start. Example: typing 9 after
						// "99999" gives "999999" with start 5; 5+1 is not below 6, so the last
						// character is dropped and "99999" returns.
						if (start == 0) {
							temps = s.subSequence(1, s.length()).toString();
						}
						else if (start + 1 < s.length()) {
							temps = s.subSequence(0, start).toString() + s.subSequence(start + 1, s.length()).toString();
						}
						else {
							temps = s.subSequence(0, s.length() - 1).toString();
						}
						
						amountEdit.setText(temps);
						amountEdit.setSelection(start);
					}
					
				} catch (Exception e) {
				}
				
				// Keeps at most two decimals. Example: "1.234" has 3 characters after the dot at
				// index 1 (5-1-1), so it is cut to "1.23".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						amountEdit.setText(s);
						amountEdit.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the dot.
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					amountEdit.setText(s);
					amountEdit.setSelection(2);
				}
				// A leading zero may only be followed by a dot. Example: "05" collapses to "0",
				// while "0.5" is left alone.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
					amountEdit.setText(s.subSequence(0, 1));
					amountEdit.setSelection(1);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This is the only place, besides resultHandler message 0, that makes the recharge
				// button clickable again after a click.
				if (amountEdit.getText().toString().length() > 0) {
					clearImage.setVisibility(View.VISIBLE);
					rechargeButton.setBackgroundResource(R.drawable.setting_orange_color_button);
					rechargeButton.setOnClickListener(SettingRechargeFragment.this);
				} else {
					clearImage.setVisibility(View.GONE);
					rechargeButton.setBackgroundResource(R.drawable.setting_gray_color_button);
					rechargeButton.setText(R.string.ensure_recharge_text);
					rechargeButton.setOnClickListener(null);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backView) {
			finished = true;
			amountEdit.setText(null);
			getSplitFragment().onBackPressed();
		} else if (id == R.id.recharge_button) {
			// The button is disabled before the request starts, so a double tap cannot create two
			// orders; resultHandler later restores it.
			KeyboardUtil.closeKeyboard(context);
			rechargeButton.setText(R.string.recharging_text);
			rechargeButton.setBackgroundResource(R.drawable.setting_gray_color_button);
			rechargeButton.setOnClickListener(null);
			
			String payPrice = amountEdit.getText().toString();
			if (payPrice == null || payPrice.length() == 0) {
				ToastUtils.showShortToast(context, "请输入充值金额");
			} else {
				int amount = 0;
				try {
					// Converts to hundredths with rounding. Example: "12.5" gives 1250 and "0.01"
					// gives 1. If parsing fails, amount stays 0 and "0" is sent.
					amount = (int) Math.round(Double.parseDouble(payPrice) * 100);
				} catch (NumberFormatException e) {
					
				}
				createOrder("" + amount);
			}
		} else if (id == R.id.recharge_clear_image) {
			amountEdit.setText(null);
		}
	}

	private void showQrCodeDialog(String path) {
		qrCodeDialog = new AlertDialog.Builder(context).create();
		// Not cancelable, so the dialog can only be left through the back icon (which opens the
		// exit dialog) or through a payment result.
		qrCodeDialog.setCancelable(false);
		qrCodeDialog.setCanceledOnTouchOutside(false);
		qrCodeDialog.show();
		Window window = qrCodeDialog.getWindow();
		window.setContentView(R.layout.qrcode_pay_fragment);
		window.setGravity(Gravity.CENTER);

		ImageView backButton = (ImageView) window.findViewById(R.id.course_qrcode_pay_back);
		TextView successView = (TextView) window.findViewById(R.id.course_qrcode_pay_sucess);
		qrCodeTitle = (TextView) window.findViewById(R.id.course_qrcode_pay_title);
		payWayText = (TextView) window.findViewById(R.id.pay_way_tv);
		ImageView qrCodeImage = (ImageView) window.findViewById(R.id.qr_code_image);

		ImageLoaderTools.displayImageNoCache(ImageUtil.getImageUrl(path, 3), qrCodeImage, R.drawable.default_small_image);

		successView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts a polling run. With pollCount 0, the handler records the start time and
				// sends the first query.
				pollHandler.sendEmptyMessage(1);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showExitDialog();
			}
		});
	}
	
	private void createOrder(String payPrice) {
		finished = false;
		ChargeOrderReq pojo = new ChargeOrderReq();
		pojo.setPayPrice(payPrice);
		
		// Defaults to "2". Because the WeChat check runs last, it wins if both boxes are checked,
		// and "2" is also used if neither is checked.
		pojo.setPayWay("2");
		if (qqCheckBox.isChecked()) {
			pojo.setPayWay("4");// 类型 2：微信 4：QQ
		}
		
		if (weixinCheckBox.isChecked()) {
			pojo.setPayWay("2");// 类型 2：微信 4：QQ
		}
		
		pojo.setPayPhone(AppPreferences.getInstance().getAccountId());// 待充值的账号
		BaseRequestT<ChargeOrderReq> request = new BaseRequestT<ChargeOrderReq>(ProjectConfig.REQUEST_STYLE,pojo);
		Call<ResponseT<PayOrderResp>> call = BaseApiService.getService().getApiImp(PayApi.class).chargeOrder(UserInfoHelper.getToken(),request);
		// The progress dialog stays up until one of the three callbacks below hides it.
		showProgessDialog(R.string.common_note, R.string.common_loading);
		call.enqueue(new BaseCallBackContext<PayOrderResp, ResponseT<PayOrderResp>>(this, call) {
			@Override
			public void onSucceed(ResponseT<PayOrderResp> response, Retrofit retrofit) {
				super.onSucceed(response, retrofit);
				DebugUtils.printLogD("[app]", "请求成功了");
				hidenProgessDialog();
				PayOrderResp resp = response.getBizData();
				if (resp == null) {
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					resultHandler.sendEmptyMessage(0);
				} else if (resp.getOrderId() == null || resp.getOrderId().length() == 0 || resp.getQrcode() == null || resp.getQrcode().length() == 0) {
					Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
					resultHandler.sendEmptyMessage(0);
				} else {
					try {
						orderId = resp.getOrderId();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
						resultHandler.sendEmptyMessage(0);
						return;
					}
					
					// Every order writes to the same pay.png in the app temp dir, overwriting the
					// previous code.
					String path = FileUtil.getAppTempDir();
					if (!FileUtil.checkAndMakeDir(path)) {
						ToastUtils.toastShort(context, "创建文件夹：" + path + "失败！");
						resultHandler.sendEmptyMessage(0);
						return;
					}
					
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(path + "pay.png");
						byte[] buffer = Base64.decode(resp.getQrcode(), Base64.DEFAULT);
						
						for (int i = 0; i < buffer.length; i++) {
				            if (buffer[i] < 0) {
				            	buffer[i] += 256;
				            }
				        }
						
						fos.write(buffer);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
						resultHandler.sendEmptyMessage(0);
						return;
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
							}
						}
					}
					// Wraps the local path in the image loader's file scheme so it can be
					// displayed like a URL.
					path = ImageDownloader.Scheme.FILE.wrap(path + "pay.png");
					showQrCodeDialog(path);
					
					// These lines must run after showQrCodeDialog, because qrCodeTitle and
					// payWayText are only looked up inside it. The title follows the server's way
					// value, not the checkbox.
					if("2".equals(resp.getComleteWay())){// 2：微信 4：QQ
						qrCodeTitle.setText("微信支付");
						payWayText.setText("请使用微信扫描");
					}
					
					if("4".equals(resp.getComleteWay())){
						qrCodeTitle.setText("QQ钱包支付");
						payWayText.setText("请使用QQ扫描");
					}
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				hidenProgessDialog();
				// On either failure path, message 0 restores the clickable recharge button.
				resultHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				hidenProgessDialog();
				resultHandler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * 定时查询订单状态,超过5秒没有得到返回值则跳回不查询
	 */
	final Handler pollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A new query goes out only when all of these hold: what is 1, polling is not
			// finished, fewer than 3 queries have run, and no more than 5000 ms have passed since
			// the first one. Example: after the third query, pollCount is 3, so the next re-post
			// from the response falls to the else branch.
			if (msg.what == 1 && !finished && pollCount < 3 && (pollStartTime == 0 || msg.getWhen() - pollStartTime <= 5000)) {
				if (pollCount == 0) {
					pollStartTime = msg.getWhen();
				}
				pollCount++;
				queryOrderStatus();
			} else {
				// A timeout is reported only if the run hit the count or time limit. A stop caused
				// only by finished resets the counters without a dialog.
				if (pollCount >= 3 || (pollStartTime != 0 && msg.getWhen() - pollStartTime >= 5000)) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (qrCodeDialog != null) {
						qrCodeDialog.dismiss();
						qrCodeDialog = null;
					}
					if (SettingRechargeFragment.this != null && SettingRechargeFragment.this.getActivity() != null) {
						if (resultHandler != null) {
							resultHandler.sendEmptyMessage(0);
						}
						AlertDialogUtil.showDialogForOneButton(getActivity(), "获取支付状态超时，请稍后在“我的”-“我的订单”中查询。", "确定", null);
					}
				}
				// Each stop resets the run, so a later tap on the success view starts counting
				// from zero again.
				pollCount = 0;
				pollStartTime = 0;
			}
			super.handleMessage(msg);
		}

	};
	
	private void queryOrderStatus() {
		// Reuses the dialog across the queries of one run, so it is shown only once per run.
		if (progressDialog == null) {
			progressDialog = new CustomeProgressDialog(getActivity());
			progressDialog.setMessage("正在确认支付");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
		}
		OrderStatusReq pojo = new OrderStatusReq();
		pojo.setOrderId(orderId);
		BaseRequestT<OrderStatusReq> request = new BaseRequestT<OrderStatusReq>(ProjectConfig.REQUEST_STYLE,pojo);
		Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(PayApi.class).orderStatus(UserInfoHelper.getToken(),request);
		call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
			@Override
			public void onSucceed(ResponseT<BaseResp> response, Retrofit retrofit) {
				super.onSucceed(response, retrofit);
				BaseResp resp = response.getBizData();
				if (resp == null) {
					// An unparsable response still counts as a pending result and schedules the
					// next poll.
					pollHandler.sendEmptyMessageDelayed(1, 1000);
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
				} else if ("12".equals(resp.getResult())) {
					finished = true;
					resultHandler.sendEmptyMessage(1);
				} else if ("13".equals(resp.getResult())) {
					Toast.makeText(context, "充值失败", Toast.LENGTH_SHORT).show();
					finished = true;
					// Clearing the counters here keeps the next polling run from starting already
					// past its limits.
					pollCount = 0;
					pollStartTime = 0;
					resultHandler.sendEmptyMessage(0);
				} else {
					// Any other result schedules another query after 1000 ms; pollHandler decides
					// whether it is actually sent.
					pollHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				// Network and server-code errors retry the same way, still within the three-query
				// limit.
				pollHandler.sendEmptyMessageDelayed(1, 1000);
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				pollHandler.sendEmptyMessageDelayed(1, 1000);
			}
		});
	}
	
	private void showExitDialog(){
		// The dialog is built once and then only re-shown, so its listeners keep referring to the
		// current qrCodeDialog field.
		if (exitDialog == null) {
			exitDialog = new AlertDialog.Builder(getActivity()).create();
			exitDialog.show();
			Window window = exitDialog.getWindow();
			View dialogView = View.inflate(getActivity(), R.layout.public_dialog, null);
			window.setContentView(dialogView);
			dialogView.setBackgroundColor(Color.TRANSPARENT);
			// 设置 点击取消按钮的相关事件
			TextView cancel_tv = (TextView) dialogView.findViewById(R.id.login_btn_cancel);
			cancel_tv.setText("取消");
			cancel_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});

			// 设置 点击确定按钮的相关事件
			TextView ok_tv = (TextView) dialogView.findViewById(R.id.login_btn_confirmation);
			ok_tv.setText("确定");
			ok_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					// Confirming abandons the payment: finished blocks pending polls, and message
					// 0 lets the user start a new order.
					qrCodeDialog.dismiss();
					finished = true;
					resultHandler.sendEmptyMessage(0);
				}
			});

			TextView title = (TextView) dialogView.findViewById(R.id.msg);
			title.setText("支付未完成，确认关闭？");
		} else {
			exitDialog.show();
		}
	}

}
