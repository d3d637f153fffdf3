/*
 * Shows a screen where a user signed in through a third-party platform sets a password while
 * binding a phone number. onCreate inflates the layout, reads the phone from the fragment
 * arguments and the open id and platform type from AppPreferences, and wires the click listeners
 * and text watchers. The watchers keep the submit button enabled, and orange, only while both
 * password fields hold text. On submit, onClick checks the password against a pattern and the
 * confirmation field, then bindThirdPhone either finishes locally or sends a bind request. On
 * success it updates the cached user info, notifies the account manager fragment and finishes this
 * fragment.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ThirdBindPhoneReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.ThirdBindPhoneResp;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

public class SettingThirdSetPwdFragment extends BaseFragment implements View.OnClickListener {

    private static String className = SettingThirdSetPwdFragment.class.getName();

    private LinearLayout backLayout;

    private TextView titleView;

    private SplitFragment splitFragment;

    private View rootView;

    private TextView submitButton;

    private EditText passwordEdit;

    private EditText confirmPasswordEdit;

    private Context mContext;

    private Handler handler = null;

    /**
     * openId and platformType come from AppPreferences and phone from the arguments;
     * bindThirdPhone puts all three into the bind request.
     */
    private String openId;
    private String phone;
    private int platformType;

    /**
     * When true, bindThirdPhone sends no request and runs finishBindLocally; it starts false.
     */
    private boolean phoneBound = false;

    /**
     * The view is built in onCreate, so this only hands back that already inflated rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and attachToRoot false; the container attaches it once
        // onCreateView returns it.
        rootView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.setting_third_set_pwd_fragment, null, false);
        mContext = getContext();
        Bundle arguments = getArguments();
        if(null != arguments){
            phone = arguments.getString("phone");
        }
        // A missing or empty phone argument makes the fragment call finishFragment; the rest of
        // this method still runs after that call.
        if (StringUtils.isEmpty(phone)) {
            getSplitFragment().getmBaseFragmentManager().finishFragment();
        }
        // openId and platformType are read only when a non-empty open id is stored; otherwise
        // openId stays null and the next check calls finishFragment.
        if(!StringUtils.isEmpty(AppPreferences.getInstance().getOpenId())){
            openId = AppPreferences.getInstance().getOpenId();
            platformType = AppPreferences.getInstance().getPlatFormType();
        }
        if (StringUtils.isEmpty(openId)) {
            getSplitFragment().getmBaseFragmentManager().finishFragment();
        }
        backLayout = (LinearLayout) rootView
                .findViewById(R.id.backView);
        titleView = (TextView) rootView
                .findViewById(R.id.actionbar_title);
        titleView.setText("设置密码");
        passwordEdit = (EditText) rootView
                .findViewById(R.id.bindphone_ed_psw);
        confirmPasswordEdit = (EditText) rootView
                .findViewById(R.id.bindphone_ed_psw_again);
        submitButton = (TextView) rootView
                .findViewById(R.id.bindphone_btn);
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each watcher combines the other field's current text with the changed text s, so the
        // button is enabled only when both are non-empty; e.g. password "abc" with an empty
        // confirmation gives false and a gray button.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                submitButton.setEnabled(confirmPasswordEdit.getText().toString().length() > 0 && s.length() > 0);
                updateButtonBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                submitButton.setEnabled(passwordEdit.getText().toString().length() > 0 && s.length() > 0);
                updateButtonBackground();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 更新按钮背景颜色
    private void updateButtonBackground() {
        // Reads the enabled state the watchers set just before: orange when enabled, gray
        // otherwise.
        if (submitButton.isEnabled()) {
            submitButton.setBackgroundResource(R.drawable.setting_orange_color_button);
        } else {
            submitButton.setBackgroundResource(R.drawable.setting_gray_color_button);
        }
    }

    @Override
    public void onClick(View view) {

        // Back closes the soft keyboard before finishing, so it is not left open over the previous
        // screen.
        if (view.getId() == R.id.backView) {
            KeyboardUtil.closeKeyboard(getActivity());
            getSplitFragment().getmBaseFragmentManager().finishFragment();
        } else if (view.getId() == R.id.bindphone_btn) {
            String tempOldPwd = passwordEdit.getEditableText().toString();
            String confirmPwd = confirmPasswordEdit.getEditableText()
                    .toString();
            // 密码由字母、数字及部分符号组成，长度在6到18
            String pswRegex = "^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\-\\[\\]\\{\\}\\|\\?\\.\\<\\>]{6,18}$";
            // The pattern accepts 6 to 18 characters drawn from letters, digits and the listed
            // symbols; e.g. "abc12" (5 characters) shows the rule toast, while "abc123" goes on to
            // the equality check.
            if (!tempOldPwd.matches(pswRegex) || !tempOldPwd.matches(pswRegex)) {
                //必须为6-18位
                Toast.makeText(mContext, R.string.passworld_illustrate,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Exact, case-sensitive comparison; only a match reaches bindThirdPhone, otherwise
                // a mismatch toast is shown.
                if (tempOldPwd.equals(confirmPwd)) {
                    bindThirdPhone();
                } else {
                    ToastUtils.toast(mContext, "输入的新密码跟确认密码不一致", 1);
                }
            }
        }
    }

    private void bindThirdPhone(){
        if(phoneBound){
            finishBindLocally();
        }else{
            ThirdBindPhoneReq req = new ThirdBindPhoneReq();
            req.setOpenId(openId);
            req.setType(platformType);
            req.setPhone(phone);
            req.setPassword(passwordEdit.getEditableText().toString());
            // The request is wrapped with ProjectConfig.REQUEST_STYLE and sent with the token
            // currently held by UserInfoHelper.
            BaseRequestT<ThirdBindPhoneReq> request = new BaseRequestT<ThirdBindPhoneReq>(ProjectConfig.REQUEST_STYLE, req);
            Call call = BaseApiService.getService().getApiImp(UserInfoApi.class).bindPhone(UserInfoHelper.getToken(), request);
            // The progress dialog is shown before enqueue; onSucceed and onCodeError both hide it.
            showProgessDialog(R.string.common_note, R.string.common_loading);
            call.enqueue(new BaseCallBackContext<ThirdBindPhoneResp, ResponseT<ThirdBindPhoneResp>>(this, call) {
                @Override
                public void onSucceed(ResponseT<ThirdBindPhoneResp> response, Retrofit retrofit) {
                    super.onSucceed(response, retrofit);
                    hidenProgessDialog();
                    // A null bizData only shows the parse-failure toast; user info is not changed
                    // and the fragment stays open.
                    ThirdBindPhoneResp bizData = response.getBizData();
                    if (bizData == null) {
                        hidenProgessDialog();
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-empty server alert replaces the generic success or failure text;
                        // e.g. success 1 with alert "x" shows "x" and still applies the update
                        // below.
                        String alert = bizData.getAlert();
                        if (alert != null && !alert.isEmpty()) {
                            ToastUtils.showShortToast(context,alert);
                        } else {
                            ToastUtils.showImageShortToast(context, 0,
                                    bizData.getSuccess() == 1 ? "绑定成功" : "绑定失败");
                        }
                        // Only success == 1 changes stored data: mobile is filled only if empty,
                        // phone is always overwritten, and access_token and validToken are
                        // replaced from the response before saving to UserInfoHelper and
                        // AppPreferences.
                        if (bizData.getSuccess() == 1) {
                            UserInfoBean newUserInfoBean = UserInfoHelper.getUserInfo();
                            if (StringUtils.isEmpty(newUserInfoBean.getMobile())) {
                                newUserInfoBean.setMobile(phone);
                            }
                            newUserInfoBean.setPhone(phone);
                            newUserInfoBean.setAccess_token(bizData.getAccess_token());
                            newUserInfoBean.setValidToken(bizData.getValidToken());
                            UserInfoHelper.setUserInfo(newUserInfoBean);
                            AppPreferences.getInstance().setUserInfoOnce(newUserInfoBean);
                            BroadCastUtil.sendRereshSettingAccountInfoBroadCast();
                            KeyboardUtil.closeKeyboard(getActivity());
                            // The account manager fragment is looked up by class name; when
                            // present it is told to show its subfragment before this fragment
                            // finishes.
                            SettingAcountManagerFragment accountManagerFragment = (SettingAcountManagerFragment) getSplitFragment().getmBaseFragmentManager().getFragment(SettingAcountManagerFragment.class.getName());
                            if (accountManagerFragment != null) {
                                accountManagerFragment.ShowSubfragment(getSplitFragment(), true);
                            }
                            getSplitFragment().getmBaseFragmentManager().finishFragment();
                        }
                    }
                }

                @Override
                public void onCodeError(String code, String msg) {
                    // The base class handles the error code first; the dialog is then hidden and
                    // the entered fields stay as they are.
                    super.onCodeError(code, msg);
                    hidenProgessDialog();
                }
            });
        }
    }

    /**
     * 修改个人资料--电话
     */
    private void changeProfilePhone(String newPhone) {
        // Sends a profile change with the given number; on success both mobile and phone in the
        // cached user info are set from the phone field, then the same refresh, keyboard and
        // navigation steps as a successful bind follow.
        ProfileReq req = new ProfileReq();
        req.setType(5);
        req.setPhone(newPhone);
        String token = UserInfoHelper.getToken();
        BaseRequestT<ProfileReq> request = new BaseRequestT<ProfileReq>(ProjectConfig.REQUEST_STYLE, req);
        Call call = BaseApiService.getService().getApiImp(UserInfoApi.class).changeProfile(token, request);
        // The hosting activity is cast to BaseActivity, so a host of any other type throws
        // ClassCastException here.
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>((BaseActivity) getActivity(), call) {
            @Override
            public void onSucceed(ResponseT<BaseResp> response, Retrofit retrofit) {
                hidenProgessDialog();

                // 重新缓存userInfo
                UserInfoBean newUserInfoBean = UserInfoHelper.getUserInfo();
                newUserInfoBean.setMobile(phone);
                newUserInfoBean.setPhone(phone);
                UserInfoHelper.setUserInfo(newUserInfoBean);
                AppPreferences.getInstance().setUserInfoOnce(newUserInfoBean);
                BroadCastUtil.sendRereshSettingAccountInfoBroadCast();
                KeyboardUtil.closeKeyboard(getActivity());

                SettingAcountManagerFragment accountManagerFragment = (SettingAcountManagerFragment) getSplitFragment().getmBaseFragmentManager().getFragment(SettingAcountManagerFragment.class.getName());
                if (accountManagerFragment != null) {
                    accountManagerFragment.ShowSubfragment(getSplitFragment(), true);
                }
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }

    /**
     * Makes no network call: only phone is written to the cached user info, while mobile and the
     * tokens are left as they were and no refresh broadcast is sent.
     */
    private void finishBindLocally() {
        ToastUtils.showImageShortToast(context, 0,
                "绑定成功");
        UserInfoBean userInfoBean = UserInfoHelper.getUserInfo();
        userInfoBean.setPhone(phone);
        UserInfoHelper.setUserInfo(userInfoBean);
        AppPreferences.getInstance().setUserInfoOnce(userInfoBean);
        KeyboardUtil.closeKeyboard(getActivity());
        SettingAcountManagerFragment accountManagerFragment = (SettingAcountManagerFragment) getSplitFragment().getmBaseFragmentManager().getFragment(SettingAcountManagerFragment.class.getName());
        if (accountManagerFragment != null) {
            accountManagerFragment.ShowSubfragment(getSplitFragment(), true);
        }
        getSplitFragment().getmBaseFragmentManager().finishFragment();
    }
}
