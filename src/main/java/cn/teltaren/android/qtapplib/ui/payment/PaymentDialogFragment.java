/*
 * Drives a course-order payment dialog. It loads the order's price breakdown and remaining pay
 * time, then the user's balance and coins, and lets the user combine coins, balance and a WeChat
 * or QQ wallet QR code to pay. onCreate reads the order from the arguments, and onCreateView wires
 * the views and, unless the order is free, calls getCoursePayData. Its success leads to
 * setCourseDetailData and getBalanceData, which fill coursePrice, userGold, userBalance and
 * coinExchange; changeOrderMethod reads these to build the comma-joined method code. Pressing pay
 * calls pay(), or buildOrder() then pay() when the method changed since the last attempt, and a
 * returned QR code switches to the QR panel, where message 1 on the shared handler polls the order
 * status. The same handler also runs the payment countdown (3), the verification-code countdown
 * (998) and keyboard closing (999).
 */
package cn.teltaren.android.qtapplib.ui.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.adapter.PadCourseListEnsureOrderCourseAdapter;
import cn.teltaren.android.qtapplib.bean.baseData.QqunBean;
import cn.teltaren.android.qtapplib.bean.schedule.CoursePayDetailCourseBean;
import cn.teltaren.android.qtapplib.bean.userInfo.PhoneBean;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBack;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.QqunReq;
import cn.teltaren.android.qtapplib.http.api.request.pay.BuildOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.pay.OrderStatusReq;
import cn.teltaren.android.qtapplib.http.api.request.pay.PayOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourserOrderDetailReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.PhoneReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ThirdBindPhoneReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.VerifyCodeReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.MyBalanceResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.QqunResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.BuildOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.pay.CancelOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CoursePayDetailResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleDetailDto;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.ThirdBindPhoneResp;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.CustomeProgressDialog;
import cn.teltaren.android.qtapplib.view.WrapContentListView;
import cn.thinkjoy.common.protocol.ResponseT;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * One inflated layout holds the payment form, the QR panel, the success panel and, for users
 * without a bound phone, the bind-phone and set-password panels; the code moves between them by
 * toggling their visibility.
 */
public class PaymentDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Host activity captured in onCreate; later code casts it to Activity for keyboard helpers and
	 * to BaseActivity for the network callbacks.
	 */
	private Context mActivity;
	private TextView timeSurplusText;
	private TextView coursePriceText;
	private TextView groupFavoriteText;
	private TextView coursePaidText;
	private TextView phoneModifyBtn;
	private TextView orderPriceText;
	private TextView course_qrcode_pay_sucess, payConfirmBtn;
	private ImageView course_qrcode_pay_back;
	private TextView course_pay_close, course_detail_btn, course_payment_success_tips;
	private RelativeLayout groupFavoriteLayout, coursePaidLayout;
	private ListView courseListView;
	private PadCourseListEnsureOrderCourseAdapter courseAdapter;
	private LinearLayout backBtn;
	private TextView goldCountText, goldPayTipsText;
	private EditText phoneEditText;
	private ImageView course_qrcode_image;
	/**
	 * Optional schedule detail from the arguments. When present it drives the QQ-group lookup and
	 * the single-course refresh broadcast after payment; otherwise the per-course broadcast is
	 * built from courseList.
	 */
	private OTMScheduleDetailDto bean;
	/**
	 * Sent as sketchType in pay and buildOrder requests and used as the event type in the
	 * HomePageModel reports.
	 */
	private int courseType;
	private CheckBox balanceCheckBox, goldCheckBox;
	private RelativeLayout weixinLayout, qqLayout;
	private RadioButton weixinRadio, qqRadio;
	private TextView methodText;
	private TextView payTitileTv;
	private TextView payWayTv;
	private LinearLayout methodLayout, tips1Layout;
	private TextView tips1NameText;
	private TextView tips1PriceText;
	private HomePageModel mHomePageModel;
	/**
	 * Order being paid. It starts from the arguments and is replaced by buildOrder when the pay
	 * method changes; getCoursePayData, cancelOrder and both status checks return early when it is
	 * empty.
	 */
	private String orderId;
	private CustomeProgressDialog progressDialog;
	private String mSystemCurrTime;
	/**
	 * Seconds left on the verification-code resend countdown; 60 means no countdown is running,
	 * which the get-code click branch and initBindPhoneView test before enabling the button.
	 */
	private int mTime = 60;
	private View course_third_bind_phone_fragment;
	private TextView bindphone_btn_next;
	private TextView bindphone_btn_getcode;
	private EditText bindphone_ed_code;
	private EditText bindphone_ed_number;
	private TextView bindphone_btn;
	private TextView bindphone_finish_btn;
	private EditText bindphone_ed_psw_again;
	private EditText bindphone_ed_psw;
	private ImageView course_third_bind_phone_back;
	private TextView courseTypeText, courseTipsText;
	private WrapContentListView qqunListView;
	private LinearLayout qqunLayout;
	/**
	 * A value of 1 shows the back arrow and the cancel-order text button in the header; any other
	 * value, including the default 0, shows the plain title.
	 */
	private int fromType;
	/**
	 * Set once payment succeeds; the header back button then dismisses without the exit prompt,
	 * and the countdown hides itself on its next tick.
	 */
	private boolean isFinish = false;
	private String sketchId;
	LinearLayout payment;
	private View qrcode_pay_fragment;
	private View course_third_set_pwd_fragment;
	private ImageView course_third_set_psw_back;
	private View course_pay_suc_fragment;
	private int payMathod = 0;
	private boolean isBalance = true;
	private String mobile;
	/**
	 * Remaining payment time in milliseconds, lowered by 1000 on each countdown tick (message 3).
	 */
	private int mPayTime;
	/**
	 * While true, message 1 no longer starts a status poll. showQRCodeDialog clears it; success,
	 * failure and leaving the QR panel set it.
	 */
	private boolean isBreak = false;
	/**
	 * count and firstReqTime track the current polling round: how many polls ran and the scheduled
	 * time of the first one; the handler resets both to 0 when a round ends.
	 */
	private int count = 0;
	private long firstReqTime = 0;
	private CustomeProgressDialog progressDialog2;
	/**
	 * userBalance and userGold come from getBalanceData, and coursePrice is the amount still due
	 * from setCourseDetailData; all three stay 0 until those responses arrive.
	 */
	private float userBalance = 0;
	private float userGold = 0;
	private float coursePrice = 0;
	/**
	 * Method code sent with the last pay() call. It is empty until the first attempt; if the user
	 * then picks a different combination, the next press builds a new order before paying.
	 */
	private String preMethod = "";
	/**
	 * Comma-joined pay-method codes built by changeOrderMethod in the fixed order coins 3, balance
	 * 1, WeChat 2, QQ 4, for example "3,1,2".
	 */
	private String method = "";
	/**
	 * Coins per currency unit from the balance response; while it is 0 the coins are valued
	 * one-to-one.
	 */
	private float coinExchange = 0;
	/**
	 * Argument flag; when true the view opens straight on the success panel and no price or
	 * balance data is loaded.
	 */
	private boolean isFree = false;

	/**
	 * Returns a bare fragment; onCreate reads every input from the arguments Bundle, so those have
	 * to be supplied through setArguments before the fragment is shown.
	 */
	public static PaymentDialogFragment newInstance(String name) {
		PaymentDialogFragment pdf = new PaymentDialogFragment();
		return pdf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears the dialog window's default background so only the inflated layout's own
		// backgrounds show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A key event that BtnClickUtils reports as a fast repeat is passed on unconsumed;
				// because the dialog is non-cancelable, that press then has no effect here.
				if (BtnClickUtils.isFastDoubleClick()) {
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back on the success panel stops all handler work and closes. When the QR
					// panel is INVISIBLE, meaning the payment form is in front, back asks to
					// confirm leaving. When the QR panel is VISIBLE, back stops polling and
					// returns to the form with the pay button re-enabled.
					if (course_pay_suc_fragment.getVisibility() == View.VISIBLE) {
						isBreak = true;
						handler.removeCallbacksAndMessages(null);
						dismiss();
					} else if ((qrcode_pay_fragment.getVisibility() & View.INVISIBLE) == View.INVISIBLE) {
						showExitConfirmDialog();
					} else if (qrcode_pay_fragment.getVisibility() == View.VISIBLE) {
						changeRechargeButton(true);
						isBreak = true;
						qrcode_pay_fragment.setVisibility(View.INVISIBLE);
						payment.setVisibility(View.VISIBLE);
						course_pay_suc_fragment.setVisibility(View.INVISIBLE);
					}
					// Back is always consumed, so the dialog never closes through default key
					// handling.
					return true;
				}
				return false;
			}
		});
		View view = inflater.inflate(R.layout.pad_course_payment_fragment, container, false);
		ImageView backArrow = (ImageView) view.findViewById(R.id.course_payment_back_arrow);
		TextView backTitle = (TextView) view.findViewById(R.id.course_payment_back_title);
		TextView rightTextButton = (TextView) view.findViewById(R.id.course_payment_right_textButton);
		if (fromType == 1) {
			backArrow.setVisibility(View.VISIBLE);
			backTitle.setVisibility(View.GONE);
			rightTextButton.setVisibility(View.VISIBLE);
			rightTextButton.setOnClickListener(this);
		} else {
			backArrow.setVisibility(View.GONE);
			backTitle.setVisibility(View.VISIBLE);
			rightTextButton.setVisibility(View.GONE);
		}
		backBtn = (LinearLayout) view.findViewById(R.id.course_payment_back_layout);
		backBtn.setOnClickListener(this);
		timeSurplusText = (TextView) view.findViewById(R.id.pay_surplus_time);

		phoneEditText = (EditText) view.findViewById(R.id.order_phone_edittext);
		// The contact phone is prefilled with the profile mobile, falling back to the stored
		// account ID when the mobile is null or empty.
		mobile = UserInfoHelper.getUserInfo().getMobile();
		if (mobile == null || mobile.length() == 0) {
			mobile = AppPreferences.getInstance().getAccountId();
		}
		phoneEditText.setText(mobile);
		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// On Done the keyboard closes. A non-empty entry that is not exactly 11 characters shows a
		// format error and returns false. An empty or 11-character entry drops focus, toggles the
		// modify button and consumes the action.
		phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isDone = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					KeyboardUtil.closeKeyboard((Activity) mActivity);
					String content = phoneEditText.getText().toString().trim();
					if (content.length() > 0 && content.length() != 11) {
						Toast.makeText(mActivity, mActivity.getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
					} else {
						if (content.length() > 0) {
							phoneModifyBtn.setVisibility(View.VISIBLE);
						} else {
							phoneModifyBtn.setVisibility(View.GONE);
						}
						phoneEditText.clearFocus();
						isDone = true;
					}
				}
				return isDone;
			}
		});
		phoneModifyBtn = (TextView) view.findViewById(R.id.order_phone_modify_btn);
		phoneModifyBtn.setOnClickListener(this);
		// The modify button shows only when a phone was prefilled; the editor-action listener
		// updates it again after later edits.
		if (phoneEditText.getText().toString().length() > 0) {
			phoneModifyBtn.setVisibility(View.VISIBLE);
		} else {
			phoneModifyBtn.setVisibility(View.GONE);
		}
		courseTypeText = (TextView) view.findViewById(R.id.course_type);
		courseTipsText = (TextView) view.findViewById(R.id.course_tips);
		courseListView = (ListView) view.findViewById(R.id.course_listview);
		// The adapter is handed courseList itself, so setCourseDetailData refills that same list
		// and calls notifyDataSetChanged instead of setting a new adapter.
		courseAdapter = new PadCourseListEnsureOrderCourseAdapter(mActivity, courseList);
		courseListView.setAdapter(courseAdapter);
		coursePriceText = (TextView) view.findViewById(R.id.course_price_text);
		groupFavoriteLayout = (RelativeLayout) view.findViewById(R.id.course_group_favorite_layout);
		groupFavoriteText = (TextView) view.findViewById(R.id.course_group_favorite_price_text);
		coursePaidLayout = (RelativeLayout) view.findViewById(R.id.course_paid_layout);
		coursePaidText = (TextView) view.findViewById(R.id.course_paid_price_text);
		orderPriceText = (TextView) view.findViewById(R.id.course_order_price_text);
		goldPayTipsText = (TextView) view.findViewById(R.id.gold_pay_tips);
		goldCountText = (TextView) view.findViewById(R.id.pay_gold_count_txt);
		goldCheckBox = (CheckBox) view.findViewById(R.id.pay_gold_checkbox);
		balanceValueText = (TextView) view.findViewById(R.id.pay_balance_money_text);
		balancePayPriceText = (TextView) view.findViewById(R.id.pay_balance_need_pay_text);
		balanceCheckBox = (CheckBox) view.findViewById(R.id.pay_balance_checkbox);
		methodText = (TextView) view.findViewById(R.id.pay_method_text);
		methodLayout = (LinearLayout) view.findViewById(R.id.pay_method_layout);
		weixinLayout = (RelativeLayout) view.findViewById(R.id.pay_weixin_layout);
		qqLayout = (RelativeLayout) view.findViewById(R.id.pay_qq_layout);
		weixinRadio = (RadioButton) view.findViewById(R.id.pay_weixin_radio);
		qqRadio = (RadioButton) view.findViewById(R.id.pay_qq_radio);
		payTitileTv = (TextView) view.findViewById(R.id.course_qrcode_pay_title);
		payWayTv = (TextView) view.findViewById(R.id.pay_way_tv);
		// Tapping a row checks its radio and unchecks the other, so one wallet stays selected,
		// then recomputes the method code and the amount left for the wallet.
		weixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weixinRadio.setChecked(true);
				qqRadio.setChecked(false);
				changeOrderMethod();
			}
		});
		qqLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weixinRadio.setChecked(false);
				qqRadio.setChecked(true);
				changeOrderMethod();
			}
		});
		tips1Layout = (LinearLayout) view.findViewById(R.id.course_pay_ensure_tips1_text);
		tips1NameText = (TextView) view.findViewById(R.id.coursse_pay_tips1_text);
		tips1PriceText = (TextView) view.findViewById(R.id.coursse_pay_tips1_price);

		payConfirmBtn = (TextView) view.findViewById(R.id.recharge_button);
		payment = (LinearLayout) view.findViewById(R.id.payment);

		qrcode_pay_fragment = view.findViewById(R.id.qrcode_pay_fragment);
		qrcode_pay_fragment.setVisibility(View.INVISIBLE);
		course_qrcode_pay_back = (ImageView) view.findViewById(R.id.course_qrcode_pay_back);
		course_qrcode_pay_back.setOnClickListener(this);
		course_qrcode_pay_sucess = (TextView) view.findViewById(R.id.course_qrcode_pay_sucess);
		course_qrcode_pay_sucess.setOnClickListener(this);
		course_qrcode_image = (ImageView) view.findViewById(R.id.qr_code_image);
		course_pay_suc_fragment = view.findViewById(R.id.course_pay_suc_fragment);
		course_pay_suc_fragment.setVisibility(View.INVISIBLE);
		course_pay_close = (TextView) view.findViewById(R.id.course_pay_close);
		course_detail_btn = (TextView) view.findViewById(R.id.course_detail_btn);
		course_payment_success_tips = (TextView) view.findViewById(R.id.course_payment_success_tips);
		bindphone_btn = (TextView) view.findViewById(R.id.bindphone_btn);
		qqunListView = (WrapContentListView) view.findViewById(R.id.qqun_listview);
		qqunLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);

		// 复制items
		final String[] items = { "复制" };
		// One builder is reused for every long press; each press replaces its items listener with
		// one that copies that row's group number to the clipboard.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		qqunListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are the HashMaps built in getQqunData. A row without a "qqun" key, or with
				// an empty value, shows no menu, and returning false leaves the long press
				// unconsumed.
				HashMap<String, String> itemMap = (HashMap<String, String>) ((ListView) parent).getItemAtPosition(position);
				final String qqun;
				if (itemMap.containsKey("qqun")) {
					qqun = itemMap.get("qqun");
				} else {
					qqun = null;
				}
				if (!StringUtils.isEmpty(qqun)) {
					builder.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(qqun);
							ToastUtils.showShortToast(mActivity, "复制成功！");
						}
					});
					builder.show();
				}
				return false;
			}
		});

		course_pay_close.setOnClickListener(this);
		course_detail_btn.setOnClickListener(this);
		bindphone_btn.setOnClickListener(this);
		// Only users without a bound phone get the bind button and tip on the success panel, and
		// only then are the bind-phone views looked up; the bind-phone click branches are
		// reachable only through that button.
		if (StringUtils.isEmpty(UserInfoHelper.getUserInfo().getPhone())) {
			bindphone_btn.setVisibility(View.VISIBLE);
			course_payment_success_tips.setVisibility(View.VISIBLE);
			initBindPhoneView(view);
		} else {
			bindphone_btn.setVisibility(View.GONE);
			course_payment_success_tips.setVisibility(View.GONE);
		}
		// Group numbers are requested whether or not the order is free, but getQqunData does
		// nothing when no bean was passed.
		getQqunData();
		// A free order skips pricing entirely: the success panel shows at once and the course
		// introduction view is told to refresh.
		if (isFree) {
			payment.setVisibility(View.INVISIBLE);
			qrcode_pay_fragment.setVisibility(View.INVISIBLE);
			course_pay_suc_fragment.setVisibility(View.VISIBLE);
			BroadCastUtil.sendRereshCourseIntroduceViewBroadCast();
		} else {
			payment.setVisibility(View.VISIBLE);
			// initData greys out the pay button; setCourseDetailData re-enables it once the order
			// detail arrives.
			initData();
			getCoursePayData();
			// The radios are not clickable themselves, so the selection changes only through the
			// row listeners above, which also recompute the method.
			weixinRadio.setClickable(false);
			qqRadio.setClickable(false);
			goldCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// When the coins alone cover the price, balance is unchecked so only coins are
					// used. Example: 1000 coins at a rate of 100 give round(1000*100/100)/100 =
					// 10.00, so a price of 8 unchecks balance and a price of 12 leaves it checked.
					if (isChecked) {
						float goldMoney = userGold;
						if (coinExchange > 0) {
							goldMoney = Math.round((userGold * 100) / coinExchange) / 100f;
						}
						if (coursePrice <= goldMoney) {
							balanceCheckBox.setChecked(false);
						}
					}
					changeOrderMethod();
				}
			});
			balanceCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// With nothing due, balance is forced back on, which matches the pay button
					// sending method "1" when the price is zero; setChecked(true) fires this
					// listener again, and that pass recomputes the method.
					if(!isChecked && coursePrice == 0){
						balanceCheckBox.setChecked(true);
					}
					// Mirrors the coin listener: if the coins already cover the price, choosing
					// balance unchecks the coins.
					if (isChecked) {
						float goldMoney = userGold;
						if (coinExchange > 0) {
							goldMoney = Math.round((userGold * 100) / coinExchange) / 100f;
						}
						if (coursePrice <= goldMoney) {
							goldCheckBox.setChecked(false);
						}
					}
					changeOrderMethod();
				}
			});
			phoneEditText.clearFocus();
			// A prefilled 11-digit number locks the field; the modify button re-enables it and
			// opens the keyboard.
			if (phoneEditText.getText().toString().length() == 11) {
				phoneEditText.setEnabled(false);
			}
		}
		return view;
	}

	/**
	 * Looks up the bind-phone and set-password panels and wires their watchers, so each next or
	 * finish button is enabled only while both of its fields are non-empty and its background
	 * follows that state.
	 */
	private void initBindPhoneView(View view) {
		course_third_bind_phone_fragment = view.findViewById(R.id.course_third_bind_phone_fragment);
		course_third_bind_phone_back = (ImageView) view.findViewById(R.id.course_third_bind_phone_back);
		bindphone_ed_number = (EditText) view.findViewById(R.id.bindphone_ed_phone);
		bindphone_ed_code = (EditText) view.findViewById(R.id.bindphone_ed_code);
		bindphone_btn_getcode = (TextView) view.findViewById(R.id.bindphone_btn_getcode);
		bindphone_btn_next = (TextView) view.findViewById(R.id.bindphone_btn_next);
		// A countdown still running from an earlier code request keeps the get-code button
		// disabled.
		if (mTime != 60) {
			bindphone_btn_getcode.setEnabled(false);
		}
		bindphone_btn_next.setOnClickListener(this);
		bindphone_btn_getcode.setOnClickListener(this);
		course_third_bind_phone_back.setOnClickListener(this);
		bindphone_ed_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the phone also clears the code. The get-code button follows the phone
				// field only while no countdown runs (mTime is 60), so a running countdown is not
				// re-enabled by typing.
				if (TextUtils.isEmpty(s.toString().trim())) {
					bindphone_ed_code.setText("");
				}
				if (mTime == 60) {
					bindphone_btn_getcode.setEnabled(s.length() > 0);
				}
				bindphone_btn_next.setEnabled(bindphone_ed_code.getText().toString().length() > 0 && s.length() > 0);
				changeNextButtonView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		bindphone_ed_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bindphone_btn_next.setEnabled((s.length() > 0) && (bindphone_ed_number.getText().toString().length() > 0));
				changeNextButtonView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		course_third_set_pwd_fragment = view.findViewById(R.id.course_third_set_pwd_fragment);
		course_third_set_psw_back = (ImageView) view.findViewById(R.id.course_third_set_psw_back);
		bindphone_ed_psw = (EditText) view.findViewById(R.id.bindphone_ed_psw);
		bindphone_ed_psw_again = (EditText) view.findViewById(R.id.bindphone_ed_psw_again);
		bindphone_finish_btn = (TextView) view.findViewById(R.id.bindphone_finish_btn);
		course_third_set_psw_back.setOnClickListener(this);
		bindphone_finish_btn.setOnClickListener(this);

		bindphone_ed_psw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bindphone_finish_btn.setEnabled((bindphone_ed_psw_again.getText().toString().length() > 0) && (s.length() > 0));
				changeFinishButtonView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		bindphone_ed_psw_again.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bindphone_finish_btn.setEnabled((bindphone_ed_psw.getText().toString().length() > 0) && (s.length() > 0));
				changeFinishButtonView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Orange when enabled and grey otherwise; callers set the enabled state first and then call
	 * this.
	 */
	private void changeNextButtonView() {
		if (bindphone_btn_next.isEnabled()) {
			bindphone_btn_next.setBackgroundResource(R.drawable.public_orange_background_not_border);
		} else {
			bindphone_btn_next.setBackgroundResource(R.drawable.public_gray_background_not_border);
		}
	}

	private void changeFinishButtonView() {
		if (bindphone_finish_btn.isEnabled()) {
			bindphone_finish_btn.setBackgroundResource(R.drawable.public_orange_background_not_border);
		} else {
			bindphone_finish_btn.setBackgroundResource(R.drawable.public_gray_background_not_border);
		}
	}

	/**
	 * Reads the optional arguments; a missing key leaves the field at its default (orderId null,
	 * fromType 0, isFree false). When there is no activity yet, nothing is read and no style is
	 * set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		if (mActivity != null) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("bean")) {
					bean = bundle.getParcelable("bean");
				}
				if (bundle.containsKey("orderId")) {
					orderId = bundle.getString("orderId");
				}
				if (bundle.containsKey("sketchId")) {
					sketchId = bundle.getString("sketchId");
				}
				if (bundle.containsKey("courseType")) {
					courseType = bundle.getInt("courseType");
				}
				if (bundle.containsKey("fromType")) {
					fromType = bundle.getInt("fromType");
				}
				if (bundle.containsKey("isFree")) {
					isFree = bundle.getBoolean("isFree", false);
				}
			}
			// Non-cancelable, so back and outside taps do not close the dialog by themselves;
			// leaving goes through the key listener and the confirm dialogs.
			setCancelable(false);
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		}
	}

	/**
	 * Greys the pay button and closes the keyboard through message 999 on the handler.
	 */
	private void initData() {
		changeRechargeButton(false);
		handler.sendEmptyMessage(999);
	}

	/**
	 * True gives the theme colour and attaches this fragment as click listener. False greys the
	 * button and detaches the listener, which is how a pay request in flight blocks repeat
	 * presses.
	 */
	private void changeRechargeButton(boolean bool) {
		if (bool) {
			payConfirmBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.app_theme_color));
			payConfirmBtn.setOnClickListener(this);
		} else {
			payConfirmBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.login_button_background_border_color));
			payConfirmBtn.setOnClickListener(null);
		}
	}

	/**
	 * Rebuilds method and the price hints from the checkboxes. Coins are applied first, then
	 * balance, and whatever is still due goes to the selected wallet. It returns early once coins,
	 * or coins plus balance, cover coursePrice, and in that case the wallet code is left out of
	 * method.
	 */
	private void changeOrderMethod() {
		float needPayMoney = 0;
		float goldMoney = 0;
		method = "";
		balancePayPriceText.setVisibility(View.GONE);
		// Coins are converted to money at two decimals. Example: userGold 1000 with coinExchange
		// 100 gives goldMoney 10.00, so for a price of 50 the method becomes "3" and 10 counts
		// toward the total.
		if (goldCheckBox.isChecked()) {
			goldPayTipsText.setVisibility(View.VISIBLE);
			method = "3";
			goldMoney = userGold;
			if(coinExchange > 0){
				goldMoney = Math.round((userGold*100) / coinExchange) / 100f;
			}
			needPayMoney += goldMoney;
			// Coins covering the whole price: balance is unchecked, the wallet chooser hidden and
			// the amount due shown as 0.00.
			if (coursePrice <= goldMoney) {
				balanceCheckBox.setChecked(false);
				balancePayPriceText.setVisibility(View.GONE);
				setWeixinPayMethod(0, false);
				tips1Layout.setVisibility(View.VISIBLE);
				tips1PriceText.setText(mActivity.getResources().getString(R.string.course_price_text, "0.00"));
				return;
			}
		} else {
			goldPayTipsText.setVisibility(View.GONE);
		}

		if (balanceCheckBox.isChecked()) {
			if (method.length() > 0) {
				method += ",1";
			} else {
				method = "1";
			}
			// This point is reached only when coins did not cover the price, so the test holds
			// just when the coins are unchecked (goldMoney 0) and coursePrice is 0 or less.
			if(coursePrice <= goldMoney){
				goldCheckBox.setChecked(false);
				goldMoney = 0;
			}
			needPayMoney += userBalance;
			// Example with price 50 and coins worth 10: a balance of 45 gives 55 ≥ 50, so the
			// balance line shows "支付 40.00元" and the wallet hides. A balance of 30 gives 40 < 50,
			// so the line shows the full 30.00 and the wallet receives the remaining 10.
			if (needPayMoney >= coursePrice) {
				float payMoney = coursePrice;
				if (goldMoney > 0) {
					payMoney -= goldMoney;
				}
				balancePayPriceText.setVisibility(View.VISIBLE);
				balancePayPriceText.setText("支付 " + pariceFormater(payMoney) + "元");

				setWeixinPayMethod(0, false);
				tips1Layout.setVisibility(View.VISIBLE);
				tips1PriceText.setText(mActivity.getResources().getString(R.string.course_price_text, "0.00"));
				return;
			} else {
				balancePayPriceText.setVisibility(View.VISIBLE);
				balancePayPriceText.setText("支付 " + pariceFormater(userBalance) + "元");
			}
		}
		// Wallet codes are appended only when coins and balance together fall short; continuing
		// the example, "3,1" becomes "3,1,2" with WeChat selected.
		if (weixinRadio.isChecked()) {
			if (method.length() > 0) {
				method += ",2";
			} else {
				method = "2";
			}
		}
		if (qqRadio.isChecked()) {
			if (method.length() > 0) {
				method += ",4";
			} else {
				method = "4";
			}
		}
		// Passes the amount left for the wallet, for example 50 - 40 = 10.00.
		setWeixinPayMethod(coursePrice - needPayMoney, true);
	}

	/**
	 * text is the amount left for the wallet. With bool true, the method chooser and the "need to
	 * pay" line show it. With false, only the chooser hides, and callers set the tip to 0.00
	 * themselves.
	 */
	private void setWeixinPayMethod(float text, boolean bool) {
		if (bool) {
			methodText.setVisibility(View.VISIBLE);
			methodLayout.setVisibility(View.VISIBLE);
			tips1Layout.setVisibility(View.VISIBLE);
			tips1NameText.setText(mActivity.getResources().getString(R.string.course_pay_need_text));
			tips1PriceText.setText(mActivity.getResources().getString(R.string.course_price_text, pariceFormater(text)));
		} else {
			methodText.setVisibility(View.GONE);
			methodLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		showInfo("onCancel() is called");
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		showInfo("onDismiss() is called");
		super.onDismiss(dialog);
	}

	/**
	 * Handles every button registered with this fragment. A click that BtnClickUtils reports as a
	 * fast repeat is dropped before any branch runs.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (BtnClickUtils.isFastDoubleClick()) {
			return;
		}
		if (id == R.id.recharge_button) {
			if (mHomePageModel == null) {
				mHomePageModel = new HomePageModel(mActivity);
			}
			// The contact phone must be exactly 11 characters; an empty field and a wrong length
			// show different messages.
			String phone = phoneEditText.getText().toString().trim();
			if (phone.length() == 0) {
				Toast.makeText(mActivity, "联系手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (phone.length() != 11) {
				Toast.makeText(mActivity, getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// The button stays greyed until a callback of pay or buildOrder, or the QR panel's
			// back path, turns it back on.
			changeRechargeButton(false);
			// With nothing due, balance is sent as the only method, whatever the checkboxes show.
			if (coursePrice == 0) {
				method = "1";
			}
			if (progressDialog == null) {
				progressDialog = new CustomeProgressDialog(mActivity);
			}
			progressDialog.setMessage("正在支付，请稍候...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// The current orderId is reused while the method matches the previous attempt, or when
			// there was none yet; a changed method first builds a new order, whose callback then
			// calls pay().
			if (preMethod == null || preMethod.length() <= 0 || preMethod.equals(method)) {
				pay();
			} else {
				buildOrder();
			}
		} else if (id == R.id.order_phone_edittext) {
			phoneEditText.setEnabled(true);
			phoneEditText.setFocusable(true);
			phoneEditText.setFocusableInTouchMode(true);
			phoneEditText.requestFocus();
		} else if (id == R.id.order_phone_modify_btn) {
			phoneEditText.setEnabled(true);
			phoneEditText.setFocusable(true);
			phoneEditText.setFocusableInTouchMode(true);
			phoneEditText.requestFocus();
			KeyboardUtil.showkeyboard(phoneEditText, (Activity) mActivity);
		} else if (id == R.id.course_payment_right_textButton) {
			// Asks for confirmation before cancelOrder runs; the cancel button only closes the
			// prompt.
			AlertDialogUtil.showAlertDialog(mActivity, "确定取消订单？", null, "取消", "确定", null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelOrder();
				}
			});
		} else if (id == R.id.course_payment_back_layout) {
			// Before payment completes, the header back button asks for confirmation; afterwards
			// it closes directly.
			if (!isFinish) {
				showExitConfirmDialog();
			} else {
				handler.removeCallbacksAndMessages(null);
				dismiss();
			}
		} else if (R.id.course_qrcode_pay_back == id) {
			showExitQCodeConfirmDialog();
		} else if (R.id.course_qrcode_pay_sucess == id) {
			// The "paid" button on the QR panel starts a polling round by posting message 1
			// straight away.
			handler.sendEmptyMessage(1);
		} else if (R.id.course_pay_close == id) {
			KeyboardUtil.closeKeyboard((Activity) mActivity);
			handler.removeCallbacksAndMessages(null);
			dismiss();
		} else if (R.id.course_detail_btn == id) {
			// Switches the main screen to tab 1 by broadcast, then starts the activity for that
			// action string with CLEAR_TOP and tabIndex 1, and closes this dialog.
			BroadCastUtil.sendMainActivitySwitchTab(1);
			Intent intent = new Intent("cn.teltaren.qfd.MainActivity");
			intent.putExtra("tabIndex", 1);
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			handler.removeCallbacksAndMessages(null);
			dismiss();
		} else if (R.id.bindphone_btn == id) {
			course_pay_suc_fragment.setVisibility(View.INVISIBLE);
			course_third_bind_phone_fragment.setVisibility(View.VISIBLE);
		} else if (R.id.course_third_bind_phone_back == id) {
			// Message 999 only closes the soft keyboard; it is posted before each panel switch in
			// the bind flow.
			handler.sendEmptyMessage(999);
			course_pay_suc_fragment.setVisibility(View.VISIBLE);
			course_third_bind_phone_fragment.setVisibility(View.INVISIBLE);
		} else if (R.id.bindphone_btn_next == id) {
			// The phone and code must both be non-empty, the phone exactly 11 characters and the
			// code exactly 6, checked in that order.
			if (TextUtils.isEmpty(getPhone()) || TextUtils.isEmpty(getCode())) {
				Toast.makeText(mActivity, getString(R.string.phone_verifycode_error), Toast.LENGTH_SHORT).show();
				return;
			} else if (getPhone().length() != 11) {
				Toast.makeText(mActivity, getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
				return;
			} else if (getCode().length() != 6) {
				Toast.makeText(mActivity, getString(R.string.verifycode_format_error), Toast.LENGTH_SHORT).show();
				return;
			}
			handler.sendEmptyMessage(999);
			getIsPhoneExist();
		} else if (R.id.bindphone_btn_getcode == id) {
			if (getPhone().length() != 11) {
				Toast.makeText(mActivity, getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// A request goes out only when no countdown is running. The button is disabled at
			// once, so repeat taps send nothing while the server time is being fetched.
			if (60 == mTime) {
				bindphone_btn_getcode.setEnabled(false);
				getServerTime();
			}
		} else if (id == R.id.course_third_set_psw_back) {
			handler.sendEmptyMessage(999);
			course_third_bind_phone_fragment.setVisibility(View.VISIBLE);
			course_third_set_pwd_fragment.setVisibility(View.INVISIBLE);
		} else if (id == R.id.bindphone_finish_btn) {
			String psw = bindphone_ed_psw.getEditableText().toString();
			String psw2 = bindphone_ed_psw_again.getEditableText().toString();
			// Both passwords must be at least 6 characters and equal before the bind request is
			// sent.
			if (psw.length() < 6 || psw2.length() < 6) {
				ToastUtils.toast(mActivity, "密码长度不能少于6位", Toast.LENGTH_LONG);
				return;
			}
			if (psw.equals(psw2)) {
				handler.sendEmptyMessage(999);
				modifypassward();
			} else {
				ToastUtils.toast(mActivity, "输入的新密码跟确认密码不一致", Toast.LENGTH_LONG);
				return;
			}
		}
	}

	private void showInfo(String string) {
		DebugUtils.d("PaymentDialogFragment", string);
	}

	/**
	 * Re-attaches the "paid" listener and clears isBreak so message 1 may poll again, then brings
	 * the QR panel to the front.
	 */
	private void showQRCodeDialog() {
		course_qrcode_pay_sucess.setOnClickListener(this);
		isBreak = false;
		qrcode_pay_fragment.setVisibility(View.VISIBLE);
		payment.setVisibility(View.INVISIBLE);
		course_pay_suc_fragment.setVisibility(View.INVISIBLE);
	}

	/**
	 * The prompt is built on the first call and kept in dialog1, with its content set after
	 * show(); later calls just show it again. Confirming stops all handler work, closes both
	 * dialogs and calls the closePayDialog hook.
	 */
	private void showExitConfirmDialog() {
		if (dialog1 == null) {
			dialog1 = new AlertDialog.Builder(mActivity).create();
			dialog1.show();
			Window window = dialog1.getWindow();
			View view = View.inflate(mActivity, R.layout.public_dialog, null);
			window.setContentView(view);
			view.setBackgroundColor(Color.TRANSPARENT);
			TextView btnCancel = (TextView) view.findViewById(R.id.login_btn_cancel);
			btnCancel.setText("取消");
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});

			TextView btnConfirm = (TextView) view.findViewById(R.id.login_btn_confirmation);
			btnConfirm.setText("确定");
			btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.removeCallbacksAndMessages(null);
					dialog1.dismiss();
					getDialog().dismiss();
					closePayDialog();
				}
			});
			TextView msg = (TextView) view.findViewById(R.id.msg);
			msg.setText("支付未完成，确认返回？");
		} else {
			dialog1.show();
		}
	}

	/**
	 * Cached in dialog like the exit prompt. Confirming while the QR panel is visible checks the
	 * order status once through rechargeStatusForBack; otherwise it returns to the payment form at
	 * once.
	 */
	private void showExitQCodeConfirmDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(mActivity).create();
			dialog.show();
			Window window = dialog.getWindow();
			View view = View.inflate(mActivity, R.layout.public_dialog, null);
			window.setContentView(view);
			view.setBackgroundColor(Color.TRANSPARENT);
			TextView btnCancel = (TextView) view.findViewById(R.id.login_btn_cancel);
			btnCancel.setText("取消");
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			TextView btnConfirm = (TextView) view.findViewById(R.id.login_btn_confirmation);
			btnConfirm.setText("确定");
			btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (qrcode_pay_fragment.getVisibility() == View.VISIBLE) {
						rechargeStatusForBack();
					} else {
						closePayDialog();
						changeRechargeButton(true);
						isBreak = true;
						qrcode_pay_fragment.setVisibility(View.INVISIBLE);
						payment.setVisibility(View.VISIBLE);
					}
				}
			});
			TextView msg = (TextView) view.findViewById(R.id.msg);
			msg.setText("支付未完成，确认返回？");
		} else {
			dialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 余额详情
	private TextView balanceValueText, balancePayPriceText;

	/**
	 * Loads balance and coins and decides the initial checkbox state. It reads coursePrice, which
	 * setCourseDetailData sets in the same callback that enqueues this request.
	 */
	private void getBalanceData() {
		BaseReq mReq = new BaseReq();
		BaseRequestT<BaseReq> reqT = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, mReq);
		final Call<ResponseT<MyBalanceResp>> mCall = BaseApiService.getService().getApiImp(UserInfoApi.class).getMyBalance(UserInfoHelper.getToken(), reqT);
		mCall.enqueue(new BaseCallBackContext<MyBalanceResp, ResponseT<MyBalanceResp>>((BaseActivity) mActivity, mCall) {

			@Override
			public void onSucceed(ResponseT<MyBalanceResp> t, Retrofit retrofit) {
				MyBalanceResp bizData = t.getBizData();
				if (bizData == null) {
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				// A missing balance displays as "0.00元"; userBalance itself is parsed separately
				// below.
				String balanca = bizData.getBalance();
				if (balanca == null || balanca.length() == 0) {
					balanca = "0.00元";
				}
				try {
					// A coin rate that is unparsable is ignored, leaving coinExchange at its
					// previous value.
					if (bizData.getCoinExchange() != null && bizData.getCoinExchange().length() > 0) {
						coinExchange = Float.valueOf(bizData.getCoinExchange());
					}
				} catch (Exception e) {
				}
				String balacaStr = balanca;
				// "元" is appended only when absent, so "12.5" becomes "12.5元" and "0.00元" stays
				// unchanged.
				if (balanca.indexOf("元") <= -1) {
					balacaStr = balanca + "元";
				}
				balanceValueText.setText(balacaStr);
				float gold = 0;
				try {
					gold = Float.valueOf(bizData.getCoins());
				} catch (Exception e) {
				}
				// payGoldCash is the unrounded money value, used for the full-coverage test;
				// goldCash is rounded to two decimals for display.
				float payGoldCash = gold;
				float goldCash = gold;
				if(coinExchange > 0){
					payGoldCash = gold / coinExchange;
					goldCash = Math.round((gold* 100) / coinExchange) / 100f;
				}

				// 课程价格可全部用金币抵扣时，只显示需要的金币数和课程价格
				float goldCount = gold;
				// Example: 1000 coins at a rate of 100 are worth 10. A price of 8 is fully
				// covered, so the text shows 8 as the money amount and round(8*100*100)/100 = 800
				// as the coins used.
				if (coursePrice <= payGoldCash) {
					goldCash = coursePrice;
					goldCount = coursePrice;
					if (coinExchange > 0) {
						goldCount = Math.round((coursePrice * coinExchange * 100)) / 100f;
					}
				}
				// With zero coins the coin checkbox cannot be tapped and a fixed text replaces the
				// counts.
				if (gold == 0) {
					goldCheckBox.setClickable(false);
					goldCountText.setText(R.string.course_order_gold_pay_0_count_text);
				} else {
					goldCheckBox.setClickable(true);
					goldCountText.setText(mActivity.getString(R.string.course_order_gold_pay_count_text, gold, goldCount, goldCash));
				}
				userGold = gold;
				try {
					if (bizData.getBalance() != null && bizData.getBalance().length() > 0) {
						// A balance that fails to parse leaves userBalance at its previous value,
						// 0 on the first load.
						userBalance = Float.valueOf(bizData.getBalance());
					}
				} catch (Exception e) {
					DebugUtils.d("[app]", e.toString());
				}
				try {
					// A zero price forces balance on, a zero balance locks it off, and otherwise
					// it starts checked. setChecked fires the listeners, and changeOrderMethod
					// then runs once more with the final state.
					if (coursePrice == 0) {
						balanceCheckBox.setChecked(true);
						balancePayPriceText.setVisibility(View.GONE);
					} else if (userBalance == 0) {
						balanceCheckBox.setClickable(false);
						balanceCheckBox.setChecked(false);
					} else {
						balancePayPriceText.setTextColor(mActivity.getResources().getColor(R.color.app_theme_color));
						balanceCheckBox.setChecked(true);
					}
					changeOrderMethod();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
			}
		});

	}

	/**
	 * Pays orderId with the current method and contact phone. preMethod is recorded before the
	 * request, so the next press compares against this attempt even if the request fails.
	 */
	private void pay() {
		String phone = phoneEditText.getText().toString().trim();
		PayOrderReq mReq = new PayOrderReq();
		mReq.setOrderId(orderId);
		mReq.setSketchId(sketchId);
		mReq.setSketchType(courseType);
		mReq.setPayWay(method);
		mReq.setPayPhone(phone);
		mReq.setPayMode("1");
		preMethod = method;
		BaseRequestT<PayOrderReq> reqT = new BaseRequestT<PayOrderReq>(ProjectConfig.REQUEST_STYLE, mReq);
		final Call<ResponseT<ReChargeResp>> mCall = BaseApiService.getService().getApiImp(PayApi.class).payOrder(UserInfoHelper.getToken(), reqT);
		mCall.enqueue(new BaseCallBackContext<ReChargeResp, ResponseT<ReChargeResp>>((BaseActivity) mActivity, mCall) {

			@Override
			public void onSucceed(ResponseT<ReChargeResp> t, Retrofit retrofit) {
				try {
					ReChargeResp bizData = t.getBizData();
					if (bizData == null) {
						mHomePageModel.reportTypeEventC(courseType + "", sketchId, "扫码支付");
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						changeRechargeButton(true);
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					// The completion way decides the QR panel's title and scan hint: "2" for
					// WeChat, "4" for QQ wallet.
					if ("2".equals(bizData.getComleteWay())) {
						payTitileTv.setText("微信支付");
						payWayTv.setText("请使用微信扫描");
					}
					if ("4".equals(bizData.getComleteWay())) {
						payTitileTv.setText("QQ钱包支付");
						payWayTv.setText("请使用QQ扫描");
					}

					// A contact phone that differs from the profile mobile, or a profile with no
					// mobile, is saved to the profile in a separate request.
					if (StringUtils.isEmpty(UserInfoHelper.getUserInfo().getMobile()) || !phone.equals(UserInfoHelper.getUserInfo().getMobile())) {
						modifyUserInfoForMobile(phone);
					}
					// A non-empty QR code means a wallet payment is still due. The Base64 data is
					// written to pay.png in the app temp directory, shown in the QR panel, and the
					// course lists are told to refresh.
					if (bizData.getQrcode() != null && bizData.getQrcode().length() > 0) {
						String path = FileUtil.getAppTempDir();
						if (!FileUtil.checkAndMakeDir(path)) {
							changeRechargeButton(true);
							ToastUtils.toastShort(mActivity, "创建文件夹：" + path + "失败！");
							return;
						}
						FileOutputStream fs = null;
						try {
							fs = new FileOutputStream(path + "pay.png");
							byte[] b = Base64.decode(bizData.getQrcode(), Base64.DEFAULT);
							// 处理数据
							for (int i = 0; i < b.length; ++i) {
								if (b[i] < 0) {
									b[i] += 256;
								}
							}
							fs.write(b);
							fs.flush();
							fs.close();
						} catch (Exception e) {
							e.printStackTrace();
							changeRechargeButton(true);
							ToastUtils.toastShort(mActivity, "二维码生成失败");
							return;
						} finally {
							if (fs != null) {
								try {
									fs.close();
								} catch (Exception ex) {
								}
							}
						}
						ImageLoaderTools.displayImageNoCache(ImageDownloader.Scheme.FILE.wrap(path + "pay.png"), course_qrcode_image, R.drawable.default_small_image);// 设置图片
						showQRCodeDialog();
						BroadCastUtil.sendRereshMyCourseListBroadCast();
						BroadCastUtil.sendRereshCourseIntroduceViewBroadCast();
						// With bean a single refresh goes out for sketchId; otherwise one entry
						// per course in courseList is sent, and nothing at all when both are
						// absent.
						if (bean != null) {
							BroadCastUtil.sendRereshStuCourseListBroadCast(sketchId, bean.getAllTeachersId());
						} else if (courseList != null && courseList.size() > 0) {
							ArrayList<CourseDyncReq> courseDyncs = new ArrayList<CourseDyncReq>();
							for (CoursePayDetailCourseBean course : courseList) {
								CourseDyncReq courseDync = new CourseDyncReq();
								courseDync.setTeaId(course.getAllTeachersId());
								courseDync.setSketchId(course.getCourseId());
								courseDyncs.add(courseDync);
							}
							BroadCastUtil.sendRereshStuCourseListBroadCast(courseDyncs);
						}
					} else {
						// No QR code means coins and balance settled the order, so the success
						// path runs directly without polling.
						mHomePageModel.reportTypeEventB(courseType + "", sketchId, method);
						isFinish = true;
						successPay(true);
						BroadCastUtil.sendRereshMyCourseListBroadCast();
						BroadCastUtil.sendRereshCourseIntroduceViewBroadCast();
						if (bean != null) {
							BroadCastUtil.sendRereshStuCourseListBroadCast(sketchId, bean.getAllTeachersId());
						} else if (courseList != null && courseList.size() > 0) {
							ArrayList<CourseDyncReq> courseDyncs = new ArrayList<CourseDyncReq>();
							for (CoursePayDetailCourseBean course : courseList) {
								CourseDyncReq courseDync = new CourseDyncReq();
								courseDync.setTeaId(course.getAllTeachersId());
								courseDync.setSketchId(course.getCourseId());
								courseDyncs.add(courseDync);
							}
							BroadCastUtil.sendRereshStuCourseListBroadCast(courseDyncs);
						}
						BroadCastUtil.sendRereshSettingMyOrderBroadCast(orderId, 1);
						payment.setVisibility(View.INVISIBLE);
						qrcode_pay_fragment.setVisibility(View.INVISIBLE);
						course_pay_suc_fragment.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				changeRechargeButton(true);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

		});

	}

	/**
	 * Sends one order-status request. progressDialog2 is created and shown only when none exists,
	 * so repeated polls in a round share one dialog.
	 */
	private void rechargeStatus() {
		if (orderId == null || orderId.length() == 0) {
			return;
		}
		if (progressDialog2 == null) {
			progressDialog2 = new CustomeProgressDialog(mActivity);
			progressDialog2.setMessage("正在确认支付");
			progressDialog2.setCancelable(false);
			progressDialog2.setCanceledOnTouchOutside(false);
			progressDialog2.show();
		}
		OrderStatusReq mReq = new OrderStatusReq();

		mReq.setOrderId(orderId);

		BaseRequestT<OrderStatusReq> reqT = new BaseRequestT<OrderStatusReq>(ProjectConfig.REQUEST_STYLE, mReq);
		final Call<ResponseT<BaseResp>> mCall = BaseApiService.getService().getApiImp(PayApi.class).orderStatus(UserInfoHelper.getToken(), reqT);
		mCall.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>((BaseActivity) mActivity, mCall) {

			@Override
			public void onSucceed(ResponseT<BaseResp> t, Retrofit retrofit) {
				try {
					BaseResp bizData = t.getBizData();
					if (bizData == null) {
						handler.sendEmptyMessageDelayed(1, 1000);
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					// Result "12" means paid and "13" failed; any other result re-posts message 1
					// after one second, and the handler decides whether the round allows another
					// poll.
					if ("12".equals(bizData.getResult())) {// 成功
						if (mHomePageModel == null) {
							mHomePageModel = new HomePageModel(mActivity);
						}
						mHomePageModel.reportTypeEventB(courseType + "", sketchId, method);
						isBreak = true;
						isFinish = true;
						if (progressDialog2 != null && progressDialog2.isShowing()) {
							progressDialog2.dismiss();
							progressDialog2 = null;
						}

						successPay(true);
						payment.setVisibility(View.INVISIBLE);
						qrcode_pay_fragment.setVisibility(View.INVISIBLE);
						course_pay_suc_fragment.setVisibility(View.VISIBLE);
						BroadCastUtil.sendRereshMyCourseListBroadCast();
						BroadCastUtil.sendRereshCourseIntroduceViewBroadCast();
						BroadCastUtil.sendRereshSettingMyOrderBroadCast(orderId, 1);
					} else if ("13".equals(bizData.getResult())) {// 失败
						if (mHomePageModel == null) {
							mHomePageModel = new HomePageModel(mActivity);
						}
						mHomePageModel.reportTypeEventC(courseType + "", sketchId, method);
						Toast.makeText(context, "付款失败", Toast.LENGTH_SHORT).show();
						isBreak = true;
						count = 0;
						firstReqTime = 0;
						if (progressDialog2 != null && progressDialog2.isShowing()) {
							progressDialog2.dismiss();
							progressDialog2 = null;
						}
					} else {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				handler.sendEmptyMessageDelayed(1, 1000);
			}

		});

	}

	/**
	 * Single status check used when leaving the QR panel. A paid result calls the closePayDialog
	 * hook; in every parsed case the form returns to the front with the pay button enabled.
	 */
	private void rechargeStatusForBack() {
		if (orderId == null || orderId.length() == 0) {
			return;
		}
		if (progressDialog2 == null) {
			progressDialog2 = new CustomeProgressDialog(mActivity);
			progressDialog2.setMessage("正在确认支付");
			progressDialog2.setCancelable(false);
			progressDialog2.setCanceledOnTouchOutside(false);
			progressDialog2.show();
		}
		OrderStatusReq mReq = new OrderStatusReq();
		mReq.setOrderId(orderId);
		BaseRequestT<OrderStatusReq> reqT = new BaseRequestT<OrderStatusReq>(ProjectConfig.REQUEST_STYLE, mReq);
		final Call<ResponseT<BaseResp>> mCall = BaseApiService.getService().getApiImp(PayApi.class).orderStatus(UserInfoHelper.getToken(), reqT);
		mCall.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>((BaseActivity) mActivity, mCall) {

			@Override
			public void onSucceed(ResponseT<BaseResp> t, Retrofit retrofit) {
				progressDialog2.dismiss();
				progressDialog2 = null;
				try {
					BaseResp bizData = t.getBizData();
					if (bizData == null) {
						handler.sendEmptyMessageDelayed(1, 1000);
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					if ("12".equals(bizData.getResult())) {// 成功
						closePayDialog();
					}
					// dialog is the QR exit prompt, which is the only caller of this method, so it
					// exists here.
					dialog.dismiss();
					changeRechargeButton(true);
					isBreak = true;
					qrcode_pay_fragment.setVisibility(View.INVISIBLE);
					payment.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				progressDialog2.dismiss();
				progressDialog2 = null;
				dialog.dismiss();
				changeRechargeButton(true);
				isBreak = true;
				qrcode_pay_fragment.setVisibility(View.INVISIBLE);
				payment.setVisibility(View.VISIBLE);
			}

		});
	}

	/**
	 * Formats money with two decimals and a '.' separator whatever the locale: 0 gives "0", 3.5
	 * gives "3.50", and 0.5 gives ".50" from DecimalFormat, which becomes "0.50".
	 */
	private String pariceFormater(float parice) {
		String result = null;
		if (parice == 0) {
			result = "0";
		} else {
			result = new java.text.DecimalFormat(".00", new java.text.DecimalFormatSymbols(java.util.Locale.US)).format(parice);
			if (null != result && result.length() > 0 && result.startsWith(".")) {
				result = "0" + result;
			}
		}
		return result;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment. Every timer and poll in this class goes through it, and
	 * removeCallbacksAndMessages(null) before each dismiss stops them all.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DebugUtils.d("[app]", "=========recharge=status_count=" + count + ",firstReqTime=" + firstReqTime + ",disTime=" + (msg.getWhen() - firstReqTime));
			// Message 1 polls the order status. A round allows at most three polls, all within
			// 5000 ms of the first poll's scheduled time, which is recorded when count is 0.
			// Example: the first poll is at when=T and re-polls come at about T+1000 and T+2000. A
			// fourth message, or one scheduled after T+5000, falls to the final branch instead.
			// isBreak stops polling until the next QR code is shown.
			if (msg.what == 1 && !isBreak && count < 3 && (firstReqTime == 0 || msg.getWhen() - firstReqTime <= 5000)) {
				if (count == 0) {
					firstReqTime = msg.getWhen();
				}
				count++;
				rechargeStatus();
			} else if (msg.what == 3) {
				if (isFinish) {
					timeSurplusText.setVisibility(View.GONE);
				} else if (mPayTime > 0) {
					if (timeSurplusText != null) {
						timeSurplusText.setVisibility(View.VISIBLE);
						timeSurplusText.setText("支付剩余时间：" + DateUtil.convertDate2String(mPayTime, "mm分ss秒"));
						mPayTime -= 1000;
						handler.sendEmptyMessageDelayed(3, 1000);
					}
				} else {
					timeSurplusText.setVisibility(View.GONE);
					ToastUtils.showShortToast(mActivity, "超时未支付，订单已取消");
					BroadCastUtil.sendRereshSettingMyOrderBroadCast(orderId, 3);
					dismiss();
				}
			} else if (msg.what == 999) {
				KeyboardUtil.closeKeyboard((Activity) mActivity);
			} else if (msg.what == 998) {
				// Resend countdown: 60 becomes 59 and shows "重新获取(59)", one step per second, until
				// 0 resets mTime to 60 and restores the button.
				if (mTime > 0) {
					mTime--;
					if (bindphone_btn_getcode != null) {
						bindphone_btn_getcode.setEnabled(false);
						bindphone_btn_getcode.setText("重新获取(" + mTime + ")");
						bindphone_btn_getcode.setTextColor(mActivity.getResources().getColor(R.color.color_black_text));
					}
					handler.sendEmptyMessageDelayed(998, 1000);
				} else {
					mTime = 60;
					if (bindphone_btn_getcode != null) {
						bindphone_btn_getcode.setEnabled(true);
						bindphone_btn_getcode.setText(mActivity.getResources().getText(R.string.login_getcode));
						bindphone_btn_getcode.setTextColor(mActivity.getResources().getColor(R.color.app_theme_color));
					}
				}
			} else {
				// A message 1 refused by the round limits, or any other message code, lands here.
				// Only a round that hit three polls or the 5000 ms window hides the progress
				// dialog and calls showTimeDialog; the counters reset either way.
				if (count >= 3 || msg.getWhen() - firstReqTime >= 5000) {
					if (progressDialog2 != null) {
						progressDialog2.dismiss();
						progressDialog2 = null;
					}
					showTimeDialog();
				}
				firstReqTime = 0;
				count = 0;
			}
			super.handleMessage(msg);
		}
	};

	private String getPrompt() {
		return "";
	}

	/**
	 * Empty body, so calling it does nothing unless a subclass overrides it; the success paths of
	 * pay and rechargeStatus call it with true.
	 */
	public void successPay(boolean isSuccess) {

	}

	/**
	 * Empty body; the handler calls it when a polling round ends without a result.
	 */
	public void showTimeDialog() {

	}

	/**
	 * Empty body; called when the user confirms leaving, after a paid status check, and after a
	 * successful phone bind.
	 */
	public void closePayDialog() {

	}

	/**
	 * Exit prompts built lazily: dialog1 for the payment form, dialog for the QR panel.
	 */
	private AlertDialog dialog1;
	private AlertDialog dialog;

	/**
	 * Requests the group numbers for the bean's section, falling back to the user's section when
	 * the bean has none. Each group becomes a row map with "desc" for display and "qqun" for
	 * copying.
	 */
	private void getQqunData() {
		if (bean != null) {
			QqunReq mQqunReq = new QqunReq();
			String sectionId = bean.getSectionId();
			if (StringUtils.isEmpty(sectionId) && UserInfoHelper.getUserInfo() != null) {
				sectionId = UserInfoHelper.getUserInfo().getSectionId() + "";
			}
			mQqunReq.setSectionId(sectionId);
			BaseRequestT<QqunReq> reqT = new BaseRequestT<QqunReq>(ProjectConfig.REQUEST_STYLE, mQqunReq);
			Call<ResponseT<QqunResp>> mCall = BaseApiService.getService().getApiImp(BaseDataApi.class).getQqun(reqT);
			mCall.enqueue(new BaseCallBack<ResponseT<QqunResp>>(mActivity) {

				@Override
				public void onSucceed(ResponseT<QqunResp> t, Retrofit retrofit) {
					QqunResp bizData = t.getBizData();
					if (bizData == null) {
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					List<QqunBean> items = bizData.getItems();
					if (items != null && items.size() > 0) {
						qqunLayout.setVisibility(View.VISIBLE);
						List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
						for (QqunBean qqun : items) {
							HashMap<String, String> map = new HashMap<String, String>();
							String qunInfo = qqun.getQunInfo();
							// A colon is added only when the info text lacks one, so "家长群" with
							// number 12345 shows "家长群：12345".
							if (!StringUtils.isEmpty(qunInfo) && !qunInfo.endsWith("：") && !qunInfo.endsWith(":")) {
								qunInfo += "：";
							}
							map.put("desc", qunInfo + qqun.getQunNumber());
							map.put("qqun", qqun.getQunNumber());
							dataList.add(map);
						}

						SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity, dataList, R.layout.pad_course_qqun_list_item, new String[] { "desc" }, new int[] { R.id.desc });
						qqunListView.setAdapter(simpleAdapter);
						// 设置listview的高度
						qqunListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// The listener removes itself on the first layout pass, so the
								// size is adjusted once: the height is capped at 200 px and the
								// width set from meathureWidthByChilds.
								qqunListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								int height = qqunListView.getMeasuredHeight();
								DebugUtils.d("[app]", "===listview====real height=" + height + ",width=" + qqunListView.getMeasuredWidth() + ",width2="
										+ qqunListView.meathureWidthByChilds());
								ViewGroup.LayoutParams layoutParams = qqunListView.getLayoutParams();
								if (height > 200) {
									layoutParams.height = 200;
								}
								layoutParams.width = qqunListView.meathureWidthByChilds();
								qqunListView.setLayoutParams(layoutParams);
							}
						});
					} else {
						qqunLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void onCodeError(String code, String msg) {
					super.onCodeError(code, msg);
				}
			});
		}
	}

	/**
	 * Checks whether the entered phone is already registered. isExist 0 moves on to the
	 * set-password panel; any other value keeps the bind panel and shows a one-button notice.
	 */
	private void getIsPhoneExist() {
		PhoneReq req = new PhoneReq(getPhone(), getCode());
		if (progressDialog == null) {
			progressDialog = new CustomeProgressDialog(mActivity);
		}
		progressDialog.setMessage(getString(R.string.common_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		BaseRequestT<PhoneReq> reqT = new BaseRequestT<PhoneReq>(ProjectConfig.REQUEST_STYLE, req);
		BaseApiService.getService().getApiImp(UserInfoApi.class).isExist(reqT).enqueue(new BaseCallBack<ResponseT<PhoneBean>>(mActivity) {

			@Override
			public void onSucceed(ResponseT<PhoneBean> t, Retrofit retrofit) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				if (t == null) {
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
				} else {
					PhoneBean bizData = t.getBizData();
					if (bizData == null) {
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					} else {
						if (bizData.isExist == 0) { // 不存在该手机号,跳转到设置密码界面
							course_third_bind_phone_fragment.setVisibility(View.INVISIBLE);
							course_third_set_pwd_fragment.setVisibility(View.VISIBLE);
						} else { // 存在该手机号,提示用户
							AlertDialogUtil.showDialogForOneButton(mActivity, R.string.setting_third_bind_phone_faile_tips, R.string.sure, null);
						}
					}
				}

			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Binds the phone to the stored third-party account and sets the password. Nothing is sent
	 * when no openId is stored.
	 */
	private void modifypassward() {
		String openId = AppPreferences.getInstance().getOpenId();
		int type = AppPreferences.getInstance().getPlatFormType();
		if (!StringUtils.isEmpty(openId)) {
			if (progressDialog == null) {
				progressDialog = new CustomeProgressDialog(mActivity);
			}
			progressDialog.setMessage(getString(R.string.common_loading));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			final String phone = getPhone();
			ThirdBindPhoneReq req = new ThirdBindPhoneReq();
			req.setOpenId(openId);
			req.setType(type);
			req.setPhone(phone);
			req.setPassword(bindphone_ed_psw.getEditableText().toString());
			BaseRequestT<ThirdBindPhoneReq> reqT = new BaseRequestT<ThirdBindPhoneReq>(ProjectConfig.REQUEST_STYLE, req);
			BaseApiService.getService().getApiImp(UserInfoApi.class).bindPhone(UserInfoHelper.getToken(), reqT).enqueue(new BaseCallBack<ResponseT<ThirdBindPhoneResp>>(mActivity) {

				@Override
				public void onSucceed(ResponseT<ThirdBindPhoneResp> t, Retrofit retrofit) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					ThirdBindPhoneResp bizData = t.getBizData();
					if (bizData == null) {
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					} else {
						String alert = bizData.getAlert();
						if (alert != null && !alert.isEmpty()) {
							ToastUtils.showShortToast(context, alert);
						} else {
							ToastUtils.showImageShortToast(context, 0, bizData.getSuccess() == 1 ? "绑定成功" : "绑定失败");
						}
						// 绑定成功,更新界面
						if (bizData.getSuccess() == 1) {
							UserInfoBean userBean= UserInfoHelper.getUserInfo();
							if(StringUtils.isEmpty(userBean.getMobile())){
								userBean.setMobile(phone);
							}
							userBean.setPhone(phone);
							userBean.setAccess_token(bizData.getAccess_token());
							userBean.setValidToken(bizData.getValidToken());
							UserInfoHelper.setUserInfo(userBean);
							AppPreferences.getInstance().setUserInfoOnce(userBean);
							BroadCastUtil.sendRereshSettingAccountInfoBroadCast();
							handler.removeCallbacksAndMessages(null);
							closePayDialog();
							dismiss();
						}
					}
				}

				@Override
				public void onCodeError(String code, String msg) {
					super.onCodeError(code, msg);
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			});
		}
	}

	private String getPhone() {
		return bindphone_ed_number.getText().toString().trim();
	}

	private String getCode() {
		return bindphone_ed_code.getText().toString().trim();
	}

	/**
	 * Creates a new order for the same course, then pays it. The phone comes from the profile or
	 * account ID, not from the edit field, and the progress dialog from the pay button stays open
	 * until pay() finishes.
	 */
	private void buildOrder() {
		String phone = UserInfoHelper.getUserInfo().getMobile();
		if (StringUtils.isEmpty(phone)) {
			phone = AppPreferences.getInstance().getAccountId();
		}
		BuildOrderReq mReq = new BuildOrderReq();
		mReq.setSketchId(sketchId);
		mReq.setSketchType(courseType);
		mReq.setPayPhone(phone);
		BaseRequestT<BuildOrderReq> reqT = new BaseRequestT<BuildOrderReq>(ProjectConfig.REQUEST_STYLE, mReq);
		final Call<ResponseT<BuildOrderResp>> mCall = BaseApiService.getService().getApiImp(PayApi.class).buildOrder(UserInfoHelper.getToken(), reqT);
		mCall.enqueue(new BaseCallBackContext<BuildOrderResp, ResponseT<BuildOrderResp>>((BaseActivity) mActivity, mCall) {

			@Override
			public void onSucceed(ResponseT<BuildOrderResp> t, Retrofit retrofit) {
				BuildOrderResp bizData = t.getBizData();
				if (bizData == null) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty order ID ends the attempt with only the progress dialog closed; the pay
				// button stays greyed.
				if (bizData.getOrderId() != null && bizData.getOrderId().length() > 0) {
					orderId = bizData.getOrderId();
					pay();
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}

			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * The verification-code request needs the server's current time, so it is fetched first. Every
	 * failure path closes the progress dialog, and a missing time or an error code re-enables the
	 * get-code button.
	 */
	private void getServerTime() {
		if (progressDialog == null) {
			progressDialog = new CustomeProgressDialog(mActivity);
		}
		progressDialog.setMessage(getString(R.string.common_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		BaseRequestT<BaseReq> reqT = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
		BaseApiService.getService().getApiImp(UserInfoApi.class).getTime(reqT).enqueue(new BaseCallBack<ResponseT<ServerTime>>(mActivity) {

			@Override
			public void onSucceed(ResponseT<ServerTime> t, Retrofit retrofit) {
				if (t == null) {
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} else {
					mSystemCurrTime = t.getBizData() == null ? null : t.getBizData().getSystemCurrTime();
					if (mSystemCurrTime == null) {
						bindphone_btn_getcode.setEnabled(true);
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					} else {
						getVerifyCode(getPhone(), mSystemCurrTime);
					}

				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				mTime = 60;
				if (bindphone_btn_getcode != null) {
					bindphone_btn_getcode.setEnabled(true);
					bindphone_btn_getcode.setText(mActivity.getResources().getText(R.string.login_getcode));
					bindphone_btn_getcode.setTextColor(mActivity.getResources().getColor(R.color.app_theme_color));
				}
			}
		});
	}

	/**
	 * Requests a code for phone with the server time. Both outcomes start the 60-second resend
	 * countdown one second later.
	 */
	private void getVerifyCode(String phone, String sysTime) {
		VerifyCodeReq req = new VerifyCodeReq(phone, sysTime, "0");
		BaseRequestT<VerifyCodeReq> reqT = new BaseRequestT<VerifyCodeReq>(ProjectConfig.REQUEST_STYLE, req);
		BaseApiService.getService().getApiImp(UserInfoApi.class).getVerifyCode(reqT).enqueue(new BaseCallBack<ResponseT<BaseResp>>(mActivity) {

			@Override
			public void onSucceed(ResponseT<BaseResp> t, Retrofit retrofit) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (t != null) {
					BaseResp baseResp = t.getBizData();
					if (baseResp != null && !StringUtils.isEmpty(baseResp.getAlert())) {
						ToastUtils.showLongToast(mActivity, baseResp.getAlert());
					}
				}
				handler.sendEmptyMessageDelayed(998, 1000);
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				handler.sendEmptyMessageDelayed(998, 1000);
			}
		});
	}

	/**
	 * Saves the contact phone to the profile as update type 5; the cached user info changes only
	 * after the server accepts it.
	 */
	private void modifyUserInfoForMobile(String phone) {
		final ProfileReq mProfileReq = new ProfileReq();
		mProfileReq.setType(5);
		mProfileReq.setPhone(phone);
		String token = UserInfoHelper.getToken();
		BaseRequestT<ProfileReq> reqT = new BaseRequestT<ProfileReq>(ProjectConfig.REQUEST_STYLE, mProfileReq);
		final Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).changeProfile(token, reqT);
		call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>((BaseActivity) mActivity, call) {

			@Override
			public void onSucceed(ResponseT<BaseResp> t, Retrofit retrofit) {
				UserInfoBean userInfo = UserInfoHelper.getUserInfo();
				userInfo.setMobile(mProfileReq.getPhone());
				UserInfoHelper.setUserInfo(userInfo);
				AppPreferences.getInstance().setUserInfoOnce(userInfo);
				BroadCastUtil.sendRereshSettingAccountInfoBroadCast();
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
			}
		});
	}

	// 课程列表
	private List<CoursePayDetailCourseBean> courseList = new ArrayList<CoursePayDetailCourseBean>();

	/**
	 * Loads the order breakdown. On success, getBalanceData is enqueued and setCourseDetailData
	 * runs; nothing is requested when orderId is empty.
	 */
	private void getCoursePayData() {
		if (StringUtils.isEmpty(orderId)) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new CustomeProgressDialog(mActivity);
		}
		progressDialog.setMessage(getString(R.string.common_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		CourserOrderDetailReq mReq = new CourserOrderDetailReq();
		mReq.setOrderId(orderId);
		BaseRequestT<CourserOrderDetailReq> reqT = new BaseRequestT<CourserOrderDetailReq>(ProjectConfig.REQUEST_STYLE, mReq);
		Call<ResponseT<CoursePayDetailResp>> mCall = BaseApiService.getService().getApiImp(ScheduleApi.class).coursePayDetail(UserInfoHelper.getToken(), reqT);
		mCall.enqueue(new BaseCallBackContext<CoursePayDetailResp, ResponseT<CoursePayDetailResp>>((BaseActivity) mActivity, mCall) {

			@Override
			public void onSucceed(ResponseT<CoursePayDetailResp> t, Retrofit retrofit) {
				super.onSucceed(t, retrofit);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				CoursePayDetailResp bizData = t.getBizData();
				if (bizData == null) {
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
				} else {
					getBalanceData();
					setCourseDetailData(bizData);
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Cancels orderId. Any parsed response broadcasts the order as status 3 and closes the dialog;
	 * the success toast shows only when the server sends no alert.
	 */
	private void cancelOrder() {
		if (StringUtils.isEmpty(orderId)) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new CustomeProgressDialog(mActivity);
		}
		progressDialog.setMessage(getString(R.string.common_loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		CourserOrderDetailReq mReq = new CourserOrderDetailReq();
		mReq.setOrderId(orderId);
		BaseRequestT<CourserOrderDetailReq> reqT = new BaseRequestT<CourserOrderDetailReq>(ProjectConfig.REQUEST_STYLE, mReq);
		Call<ResponseT<CancelOrderResp>> mCall = BaseApiService.getService().getApiImp(ScheduleApi.class).cancelOrder(UserInfoHelper.getToken(), reqT);
		mCall.enqueue(new BaseCallBackContext<CancelOrderResp, ResponseT<CancelOrderResp>>((BaseActivity) mActivity, mCall) {

			@Override
			public void onSucceed(ResponseT<CancelOrderResp> t, Retrofit retrofit) {
				super.onSucceed(t, retrofit);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				CancelOrderResp bizData = t.getBizData();
				if (bizData == null) {
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
				} else {
					if (StringUtils.isEmpty(bizData.getAlert())) {
						if (bizData.getSuccess() == 1) {
							ToastUtils.showShortToast(context, "订单取消成功");
						}
					}
					BroadCastUtil.sendRereshSettingMyOrderBroadCast(orderId, 3);
					handler.removeCallbacksAndMessages(null);
					dismiss();
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Fills the order summary and sets coursePrice. Type 1 (paid) or 3 (cancelled) closes the
	 * dialog right away; any other type re-enables the pay button and starts the countdown.
	 */
	private void setCourseDetailData(CoursePayDetailResp bean) {
		changeRechargeButton(true);
		if (bean != null) {
			if (bean.getType() == 1 || bean.getType() == 3) {
				ToastUtils.showShortToast(mActivity, bean.getType() == 1 ? "订单已支付" : "订单已取消");
				BroadCastUtil.sendRereshSettingMyOrderBroadCast(orderId, bean.getType());
				// 关闭软键盘
				KeyboardUtil.closeKeyboard((Activity) mActivity);
				dismiss();
				return;
			}
			// The remaining time arrives in seconds, so 90 becomes 90000 ms; zero or a missing
			// value falls back to 30 minutes (1800000 ms).
			if (bean.getPaySurplusTime() > 0) {
				mPayTime = bean.getPaySurplusTime() * 1000;
			} else {
				mPayTime = 30 * 60 * 1000;
			}
			if (mPayTime > 0) {
				handler.sendEmptyMessage(3);
			}
			// Types 2 and 3 show the extra course tip, type 1 hides it, and any other type keeps
			// the layout's default label.
			if (bean.getCourseType() == 2) {
				courseTypeText.setText(R.string.course_type_series);
				courseTipsText.setVisibility(View.VISIBLE);
			} else if (bean.getCourseType() == 1) {
				courseTypeText.setText(R.string.course_type_special_subject);
				courseTipsText.setVisibility(View.GONE);
			}else if (bean.getCourseType() == 3) {
				courseTypeText.setText(R.string.course_type_special_group);
				courseTipsText.setVisibility(View.VISIBLE);
			} else {
				courseTipsText.setVisibility(View.GONE);
			}
			// courseList is cleared and refilled in place because the adapter holds this same
			// list.
			courseList.clear();
			if (bean.getCourses() != null && bean.getCourses().size() > 0) {
				courseList.addAll(bean.getCourses());
			}
			courseAdapter.notifyDataSetChanged();
			String payPrice = bean.getPayPrice();// 最初的价格
			String salePrice = bean.getSalePrice();// 优惠价
			String payedPrice = bean.getPayedPrice();// 已缴费
			coursePriceText.setText(mActivity.getString(R.string.course_price_text, StringUtils.parseFormatePrice(payPrice)));
			// The discount and already-paid rows hide when their value is empty or a zero written
			// as "0", "0.0" or "0.00".
			if (StringUtils.isEmpty(salePrice) || "0".equals(salePrice) || "0.0".equals(salePrice) || "0.00".equals(salePrice)) {
				groupFavoriteLayout.setVisibility(View.GONE);
			} else {
				groupFavoriteLayout.setVisibility(View.VISIBLE);
				groupFavoriteText.setText("-" + mActivity.getString(R.string.course_price_text, StringUtils.parseFormatePrice(salePrice)));
			}
			if (StringUtils.isEmpty(payedPrice) || "0".equals(payedPrice) || "0.0".equals(payedPrice) || "0.00".equals(payedPrice)) {
				coursePaidLayout.setVisibility(View.GONE);
			} else {
				coursePaidLayout.setVisibility(View.VISIBLE);
				coursePaidText.setText("-" + mActivity.getString(R.string.course_price_text, StringUtils.parseFormatePrice(payedPrice)));
			}

			// 计算实付金额
			String realPay = "";
			float dOrderPrice = 0;
			try {
				float dPayPrice = 0;
				if (payPrice != null && payPrice.length() > 0) {
					dPayPrice = Float.valueOf(payPrice);
				}
				float dSalePrice = 0;
				if (salePrice != null && salePrice.length() > 0) {
					dSalePrice = Float.valueOf(salePrice);
				}
				float dPayedPrice = 0;
				if (payedPrice != null && payedPrice.length() > 0) {
					dPayedPrice = Float.valueOf(payedPrice);
				}
				// Amount due is the list price minus the discount minus the amount already paid:
				// 100 - 20 - 10 = 70. A list price of 0 means nothing is due whatever the other
				// fields say.
				if (dPayPrice == 0) {
					realPay = "0.00";
					dOrderPrice = 0;
				} else {
					dOrderPrice = dPayPrice - dSalePrice - dPayedPrice;
					if (dOrderPrice == 0) {
						realPay = "0.00";
					} else {
						DecimalFormat dFormat = new java.text.DecimalFormat(".00");
						realPay = dFormat.format(dOrderPrice);
						if (null != realPay && realPay.length() > 0 && realPay.startsWith(".")) {
							realPay = "0" + realPay;
						}
					}
					realPay = dOrderPrice + "";
				}
				// A price that fails to parse skips this assignment, so coursePrice keeps its
				// previous value.
				coursePrice = dOrderPrice;
			} catch (Exception e) {
				DebugUtils.d("[app]", e.toString());
			}

			orderPriceText.setText(mActivity.getString(R.string.course_price_text, StringUtils.parseFormatePrice(realPay)));

		}
	}

}
