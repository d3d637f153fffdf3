/*
 * Shows a password-change screen for a signed-in account. onCreate inflates the layout, wires the
 * back button, shows the action bar's right text button as save and reads the account id from
 * AppPreferences. Tapping save checks that the new and confirmation passwords are both at least 6
 * characters long and equal, then changePassword sends the account id, old password and new
 * password with the current token. On success the activity is passed to
 * AlertDialogUtil.clearLoginInfoAndStartLogin; on an error code the progress dialog is hidden.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ChangePwdReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.ClearEditText;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

public class SettingUpdatePwdFragment extends BaseFragment implements View.OnClickListener{

	private static String className = SettingUpdatePwdFragment.class.getName();
	
	private LinearLayout backLayout;
	
	private TextView titleView;
	
	private SplitFragment splitFragment;
	
	private View rootView;
	
	private TextView saveButton;
	
	private ClearEditText oldPasswordEdit;
	
	private ClearEditText newPasswordEdit;
	
	private ClearEditText confirmPasswordEdit;

	/**
	 * Read once in onCreate and sent as the phone field of the change request.
	 */
	private String accountId;
	
	private Context context;
	
	private Handler handler = null;
	
	private String phone;

	/**
	 * Returns the view already inflated in onCreate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_update_pwd_fragment, null, false);
		context = getContext();
		backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is closed before finishing so it does not stay open over the
				// previous screen.
				KeyboardUtil.closeKeyboard(getActivity());
				getSplitFragment().getmBaseFragmentManager().finishFragment();
			}
		});
		saveButton = (TextView) rootView.findViewById(R.id.actionbar_right_textButton);
		// The shared action bar's right text button is made visible here; it is the only view
		// whose id onClick handles.
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
		titleView.setText("修改密码");
		oldPasswordEdit = (ClearEditText) rootView.findViewById(R.id.setting_update_pwd_old_passward_id);
		newPasswordEdit = (ClearEditText) rootView.findViewById(R.id.setting_update_pwd_passward_id);
		confirmPasswordEdit = (ClearEditText) rootView.findViewById(R.id.setting_update_pwd_confirm_passward_id);
		accountId = AppPreferences.getInstance().getAccountId();
	}

	private void changePassword()
	{
		ChangePwdReq req = new ChangePwdReq();
		req.setPhone(accountId);
		// The old password is sent as typed; onClick checks only the new and confirmation fields.
		req.setOldPassword(oldPasswordEdit.getEditableText().toString());
		req.setPassword(newPasswordEdit.getEditableText().toString());
		BaseRequestT<ChangePwdReq> request = new BaseRequestT<ChangePwdReq>(ProjectConfig.REQUEST_STYLE, req);
		Call call = BaseApiService.getService().getApiImp(UserInfoApi.class).changePwd(UserInfoHelper.getToken(), request);
		showProgessDialog(R.string.common_note, R.string.common_loading);
		call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
			@Override
			public void onSucceed(ResponseT<BaseResp> response, Retrofit retrofit) {
				// The progress dialog is not hidden here; control passes straight to the
				// login-reset call.
				super.onSucceed(response, retrofit);
				AlertDialogUtil.clearLoginInfoAndStartLogin(getActivity());//成功修改密码后重新跳转登录界面
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				hidenProgessDialog();
			}
		});
	}

	@Override
	public void onClick(View view) {

		if(view.getId() == R.id.actionbar_right_textButton){
			String passworld = newPasswordEdit.getEditableText().toString();
			String confirmPassworld = confirmPasswordEdit.getEditableText().toString();
			// There is only a minimum length, no upper limit or character rule; e.g. "12345" shows
			// the length toast, and "123456" against "123457" shows the mismatch toast.
			if(passworld.length() >= 6 && confirmPassworld.length() >= 6){
				if(passworld.equals(confirmPassworld)){
					changePassword();
				}else{
					ToastUtils.toast(getContext(), "输入的新密码跟确认密码不一致", 1);
				}
			}else{
				ToastUtils.toast(getContext(), "密码长度应该大于6位", 1);
			}
		}

	}
}
