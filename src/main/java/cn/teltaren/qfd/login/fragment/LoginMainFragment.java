/*
 * Drives the login screen, where a user signs in with a phone number plus either a password or an
 * SMS code, or through ShareSDK with WeChat, QQ or Sina Weibo. Clicks go through one onClick that
 * checks input and calls UserAccountService. Each successful path ends in a ChooseRoleAlertDialog,
 * after the account is either saved to AppPreferences or wiped from it. Third-party callbacks
 * become Handler messages, and the same handler runs the verify-code countdown through messages 1
 * and 2. The visibility of smsLoginLayout is the only record of which mode is active, and
 * countdownSeconds equal to 60 means no countdown is running.
 */
package cn.teltaren.qfd.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ThirdLoginReq;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.impl.UserAccountService;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.ChooseRoleAlertDialog;
import cn.teltaren.android.qtapplib.view.CircleImageViewB;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginFindPassworldActivity;
import cn.teltaren.qfd.login.activity.LoginRegisterStepOneActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 登录主界面
 */
public class LoginMainFragment extends LoginBaseFragment implements PlatformActionListener {

    /**
     * Platform handles fetched from ShareSDK in authorizePlatform; each one is replaced on every
     * new authorization attempt for its platform.
     */
    private Platform qqPlatform;
    private Platform wechatPlatform;
    private Platform sinaPlatform;
    /**
     * Set in authorizePlatform and read later in onComplete and thirdLogin, so the asynchronous
     * callbacks know which platform they belong to. Only the most recent choice is kept, so a
     * second attempt before the first returns changes how the first result is read.
     */
    private int platformType;
    /**
     * Handler message codes for third-party results. They are kept apart from 1 and 2, which the
     * same handler uses for the verify-code countdown, because handleMessage checks both sets on
     * every message.
     */
    private static final int MSG_THIRD_LOGIN = 12;
    private static final int MSG_AUTH_CANCEL = 13;
    private static final int MSG_AUTH_ERROR = 14;
    private static final int MSG_AUTH_SUCCESS = 15;


    // UI references.
    private RelativeLayout smsLoginLayout;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private TextView loginButton;
    private TextView accountsToSmsButton;
    private TextView smsToAccountsButton;
    private TextView findPasswordButton;
    private TextView registerButton;
    private TextView getCodeButton;
    private ImageView clearPhoneIcon;
    private ImageView clearPasswordIcon;
    private ImageView clearCodeIcon;

    private UserAccountService loginPresenter;
    /**
     * Accepts 6 to 18 characters drawn from letters, digits and the listed punctuation; spaces are
     * not in the set. For example "abc12" fails on length (5) and "abc123" passes.
     */
    private Pattern passwordPattern = Pattern.compile("^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\-\\[\\]\\{\\}\\|\\?\\.\\<\\>]{6,18}$");

    /**
     * Also acts as the idle marker: the get-code click, the phone watcher and toggleLoginMode only
     * touch the get-code button when this equals 60. During a countdown it holds the seconds left.
     */
    private int countdownSeconds = 60; // 验证码重新获取时间

    private ImageView debugIcon;// 点击打开调试模式

    private CircleImageViewB qqShareButton;
    private CircleImageViewB sinaShareButton;
    private CircleImageViewB wechatShareButton;

    @Override
    public void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ShareSDK start here is paired with ShareSDK.stopSDK in onDestroy. rootView is
        // inflated here, before onCreateView runs.
        loginPresenter = new UserAccountService();
        ShareSDK.initSDK(getActivity());
        rootView = View.inflate(getBaseActivity(), R.layout.login_fragment_login, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Picks one of two ways to fill the form. Right after a finished registration it logs in at
     * once with the new credentials. Otherwise it pre-fills the account last saved by
     * saveAccountAndShowRoles.
     */
    public void onResume() {
        super.onResume();
        // 注册完成后，用注册的账号密码立即登录
        String phoneNumber = UserRegisterInfo.getInstance().getRegisterPhone();
        String passworld = UserRegisterInfo.getInstance().getRegisterPassworld();
        // All three conditions must hold. A registration that is marked complete but lacks a phone
        // or password falls through to the saved-account branch.
        if (UserRegisterInfo.getInstance().isRegisterComplete() && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(passworld)) {
            phoneEdit.setText(phoneNumber);
            passwordEdit.setText(passworld);

            // 同步登录逻辑
            loginPresenter.loginWithTime(this, getPhone(), getPassword(), new UserAccountService.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    // On success the registered credentials are saved and the registration info is
                    // cleared, so this immediate login does not run again on the next resume.
                    saveAccountAndShowRoles((UserInfoResp) data);
                }

                @Override
                public void onFailure(Object data) {
                }
            });
        } else {
            // 获取AppPreferences最后保存的登录账号和密码
            String lastLoginPhone = AppPreferences.getInstance().getAccountId();
            // showRolesWithoutAccount stores empty strings here, so after a third-party login this
            // branch finds nothing and leaves the fields as they are.
            String lastLoginPassword = AppPreferences.getInstance().getPassWorld();
            if (!TextUtils.isEmpty(lastLoginPhone) && !TextUtils.isEmpty(lastLoginPassword)) {
                phoneEdit.setText(lastLoginPhone);
                // setText fires the text watchers added in setListener. The explicit enable check
                // that follows sets the login button state from the filled values directly.
                passwordEdit.setText(lastLoginPassword);

                // 填入保存的账号密码后，处理登录按钮点亮问题
                if (getPhone().length() > 0 && getPassword().length() > 0)
                    loginButton.setEnabled(true);
                else
                    loginButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any progress dialog still showing from third-party authorization or a login
        // request when the screen leaves the foreground.
        hidenProgessDialog();
    }

    /**
     * Binds every view field. It must run before setListener and onResume, which use these fields
     * without null checks. The debug icon and the three third-party buttons get their click
     * listeners here; the form controls get theirs in setListener.
     */
    public void initView(View rootView) {
        // Set up the login form.
        smsLoginLayout = (RelativeLayout) rootView.findViewById(R.id.login_sms_login);
        phoneEdit = (EditText) rootView.findViewById(R.id.login_ed_phone);
        passwordEdit = (EditText) rootView.findViewById(R.id.login_ed_passworld);
        codeEdit = (EditText) rootView.findViewById(R.id.login_ed_code);
        loginButton = (TextView) rootView.findViewById(R.id.login_btn_login);
        accountsToSmsButton = (TextView) rootView.findViewById(R.id.login_accounts2sms);
        smsToAccountsButton = (TextView) rootView.findViewById(R.id.login_sms2accounts);
        findPasswordButton = (TextView) rootView.findViewById(R.id.login_find_passworld);
        registerButton = (TextView) rootView.findViewById(R.id.login_btn_register);
        getCodeButton = (TextView) rootView.findViewById(R.id.login_btn_getcode);
        clearPhoneIcon = (ImageView) rootView.findViewById(R.id.login_clear_phone);
        clearPasswordIcon = (ImageView) rootView.findViewById(R.id.login_clear_passworld);
        clearCodeIcon = (ImageView) rootView.findViewById(R.id.login_clear_code);

        debugIcon = (ImageView) rootView.findViewById(R.id.login_iv_name);
        debugIcon.setOnClickListener(this);

        // 第三方登录按钮
        qqShareButton = (CircleImageViewB) rootView.findViewById(R.id.login_share_qq_btn);
        qqShareButton.setOnClickListener(this);
        sinaShareButton = (CircleImageViewB) rootView.findViewById(R.id.login_share_sina_btn);
        sinaShareButton.setOnClickListener(this);
        wechatShareButton = (CircleImageViewB) rootView.findViewById(R.id.login_share_wechat_btn);
        wechatShareButton.setOnClickListener(this);
        super.initView(rootView);
    }

    @Override
    public void setAdapter() {

    }

    /**
     * The three clear icons are handled first and leave the keyboard open. Every other id closes
     * the keyboard, then passes a fast-double-click guard before acting.
     */
    public void onClick(View v) {

        int i = v.getId();
        if (R.id.login_clear_phone == i) {
            clearPhoneIcon.setVisibility(View.INVISIBLE);
            // Clearing the phone also empties both the code and the password fields. The phone
            // watcher would clear them too once the phone becomes empty.
            phoneEdit.setText("");
            codeEdit.setText("");
            passwordEdit.setText("");
        } else if (R.id.login_clear_passworld == i) {
            clearPasswordIcon.setVisibility(View.INVISIBLE);
            passwordEdit.setText("");
        } else if (R.id.login_clear_code == i) {
            clearCodeIcon.setVisibility(View.INVISIBLE);
            codeEdit.setText("");
        } else {
            // 点击其他控件都需要关闭键盘
            KeyboardUtil.closeKeyboard(getBaseActivity());
            // Login and the debug icon share this guard. The other buttons run their own check
            // inside their branches, and the third-party buttons use isFastDoubleClick3 instead.
            if ((R.id.login_btn_login == i || R.id.login_iv_name == i) && BtnClickUtils.isFastDoubleClick()) return;

            if (R.id.login_btn_login == i) {
                // 手机号码判断
                if (getPhone().length() != 11) {
                    Toast.makeText(getBaseActivity(), R.string.number_format_error, Toast.LENGTH_SHORT).show();
                } else {
                    // 验证码或密码格式判断
                    if (isSmsMode()) {
                        // SMS mode needs exactly 6 characters after trimming; password mode needs
                        // passwordPattern to match the untrimmed text. Which check runs depends on
                        // isSmsMode, that is, on the layout's visibility.
                        if (getSmsCode().length() != 6) {
                            Toast.makeText(getBaseActivity(), R.string.verifycode_format_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (!passwordPattern.matcher(getPassword()).matches()) {
                            Toast.makeText(getBaseActivity(), R.string.passworld_illustrate, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // 验证码模式还是密码模式
                    if (isSmsMode()) {
                        if (TextUtils.isEmpty(getSmsCode())) {
                            Toast.makeText(getBaseActivity(), R.string.verifycode_null_error, Toast.LENGTH_SHORT).show();
                        } else {
                            // 同步登录方式登录
                            loginPresenter.verifyLoginWithTime(this, getPhone(), getSmsCode(), new UserAccountService.ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    saveAccountAndShowRoles((UserInfoResp) data);
                                }

                                @Override
                                public void onFailure(Object data) {
                                }
                            });
                        }
                    } else {
                        if (TextUtils.isEmpty(getPassword())) {
                            Toast.makeText(getBaseActivity(), R.string.passworld_null_error, Toast.LENGTH_SHORT).show();
                        } else {
                            // Password login uses the same success path as SMS login:
                            // saveAccountAndShowRoles stores the phone and password for later
                            // pre-fill.
                            loginPresenter.loginWithTime(this, getPhone(), getPassword(), new UserAccountService.ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    saveAccountAndShowRoles((UserInfoResp) data);
                                }

                                @Override
                                public void onFailure(Object data) {
                                }
                            });
                            KeyboardUtil.closeKeyboard(getActivity());
                        }

                    }
                }

            } else if (R.id.login_find_passworld == i) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    getBaseActivity().startActivity(new Intent(getBaseActivity(), LoginFindPassworldActivity.class));
                }
            } else if (R.id.login_btn_register == i) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    // 清除以前可能存在的注册信息
                    UserRegisterInfo.getInstance().cleanUserRegisterInfo();
                    // 设置默认是注册
                    UserRegisterInfo.getInstance().setState(0);
                    // The request is started on the activity, so its result goes to the activity's
                    // onActivityResult. This fragment picks up the outcome through
                    // UserRegisterInfo in onResume.
                    getBaseActivity().startActivityForResult(new Intent(getBaseActivity(), LoginRegisterStepOneActivity.class), 0);
                }

            } else if (R.id.login_sms2accounts == i) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    // Both toggle buttons call the same method; the direction comes from the
                    // current layout visibility, not from which button was tapped.
                    toggleLoginMode();
                }

            } else if (R.id.login_accounts2sms == i) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    toggleLoginMode();
                }
            } else if (R.id.login_btn_getcode == i) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    // 手机号码判断
                    if (getPhone().length() != 11) {
                        Toast.makeText(getBaseActivity(), getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // A code is requested only while no countdown is running. The button is
                        // disabled first, and the handler passed in is the one that receives the
                        // countdown messages 1 and 2.
                        if (60 == countdownSeconds) {
                            getCodeButton.setEnabled(false);
                            loginPresenter.requestVerifyCode(this, getPhone(), handler, true, null);
                        }
                    }
                }
            } else if (R.id.login_share_qq_btn == i) {
                // Each third-party button only picks a platform type; the real work is in
                // authorizePlatform.
                if (!BtnClickUtils.isFastDoubleClick3()) {
                    authorizeQq();
                }
            } else if (R.id.login_share_sina_btn == i) {
                if (!BtnClickUtils.isFastDoubleClick3()) {
                    authorizeSina();
                }
            } else if (R.id.login_share_wechat_btn == i) {
                if (!BtnClickUtils.isFastDoubleClick3()) {
                    authorizeWechat();
                }
            } else if (R.id.login_iv_name == i) {
                // The app icon on the login screen doubles as the entry to debug mode, behind the
                // same double-click guard as login.
                DebugUtils.openDebugMode(getContext());
            }
        }
    }

    private void authorizeQq() {
        authorizePlatform(AppConstants.PLATFORM_TYPE_QQ);
    }

    private void authorizeSina() {
        authorizePlatform(AppConstants.PLATFORM_TYPE_Sina);
    }

    private void authorizeWechat() {
        authorizePlatform(AppConstants.PLATFORM_TYPE_WX);
    }

    /**
     * 第三方登录
     *
     * @param type 平台类型
     */
    public void authorizePlatform(int type) {
        // Stored before the installed check, so a refused attempt still changes platformType.
        platformType = type;
        if (type == AppConstants.PLATFORM_TYPE_WX) {
            // Stops with a toast when the matching client app is not found by the package scan,
            // and no ShareSDK platform is fetched in that case.
            if (!isWechatInstalled(getActivity())) {
                ToastUtils.toastShort(getActivity(), getResources().getString(R.string.share_app_available_msg));
                return;
            }
            wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
            handlePlatformAuth(wechatPlatform);
        } else if (type == AppConstants.PLATFORM_TYPE_QQ) {
            if (!isQqInstalled(getActivity())) {
                ToastUtils.toastShort(getActivity(), getResources().getString(R.string.share_app_available_msg));
                return;
            }
            qqPlatform = ShareSDK.getPlatform(QZone.NAME);
            handlePlatformAuth(qqPlatform);
        } else if (type == AppConstants.PLATFORM_TYPE_Sina) {
            if (!isSinaInstalled(getActivity())) {
                ToastUtils.toastShort(getActivity(), getResources().getString(R.string.share_app_available_msg));
                return;
            }
            sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
            handlePlatformAuth(sinaPlatform);
        }
    }

    /**
     * Starts a fresh authorization on the given platform. A null platform does nothing, so no
     * dialog is shown.
     */
    private void handlePlatformAuth(Platform platform) {
        if (platform != null) {
            // An existing valid authorization is removed first, so every tap goes through
            // authorization again instead of reusing the stored account.
            if (platform.isAuthValid()) {
                ShareSDK.removeCookieOnAuthorize(true);
                platform.removeAccount(true);
            }
            // The dialog stays up until a handler message or the login callback hides or replaces
            // it, or onPause hides it.
            showProgessDialog("提示", "正在跳转到授权页面...");
            platform.SSOSetting(false);  //设置false表示使用SSO授权方式
            // Routes onComplete, onError and onCancel back to this fragment.
            platform.setPlatformActionListener(this);
            // Requests the user's profile, which runs the authorization as part of the call. The
            // resulting action is ACTION_USER_INFOR, which onError and onCancel filter on.
            platform.showUser(null);//获取用户信息。
        }
    }

    //授权成功
    public void onComplete(Platform platform, int arg1, HashMap<String, Object> res) {
        // Work is sent through the handler rather than done here, so the UI steps run on the
        // handler's thread. The success message is queued before the login message, so the dialog
        // text changes before the request is sent.
        handler.sendEmptyMessage(MSG_AUTH_SUCCESS);
        // 第三方获取的头像、昵称、用户在第三方平台对应的id
        HashMap<String, Object> userData = new HashMap<String, Object>();
        // The nickname always comes from the platform database. The icon and openid sources
        // differ: QQ and Sina take the icon from the result map and use userID; WeChat takes both
        // from the database and uses unionid.
        userData.put("nickname", platform.getDb().get("nickname"));
        if (platformType == AppConstants.PLATFORM_TYPE_QQ) {
            userData.put("icon", res.get("figureurl_qq_2"));
            userData.put("openid", platform.getDb().get("userID"));
        } else if (platformType == AppConstants.PLATFORM_TYPE_WX) {
            userData.put("icon", platform.getDb().get("icon"));
            userData.put("openid", platform.getDb().get("unionid"));
        } else if (platformType == AppConstants.PLATFORM_TYPE_Sina) {
            userData.put("icon", res.get("avatar_large"));
            userData.put("openid", platform.getDb().get("userID"));
        }
        // For a platformType that matches none of the three branches, the map has only a nickname.
        sendLoginMessage(userData);
    }

    /**
     * Wraps the collected profile in a MSG_THIRD_LOGIN message; handleMessage casts msg.obj back
     * to the map and passes it to thirdLogin.
     */
    private void sendLoginMessage(HashMap<String, Object> userData) {
        Message msg = new Message();
        msg.what = MSG_THIRD_LOGIN;
        msg.obj = userData;
        handler.sendMessage(msg);
    }

    public void onError(Platform arg0, int action, Throwable arg2) {
        // Only failures of the user-info action are shown to the user; other actions only print
        // the stack trace.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        arg2.printStackTrace();
    }

    public void onCancel(Platform arg0, int action) {
        // Same filter as onError: only a cancelled user-info action produces the toast message.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    private void thirdLogin(HashMap<String, Object> userData) {
        // Reads openid, nickname and icon with toString, so each must be present in the map built
        // by onComplete.
        String openid = userData.get("openid").toString();
        // The platform type and openid are stored in preferences before the request is sent, so
        // they are saved even if the server call then fails.
        AppPreferences.getInstance().setPlatFormType(platformType);
        AppPreferences.getInstance().setOpenId(openid);
        ThirdLoginReq thirdLoginReq = new ThirdLoginReq(openid, userData.get("nickname").toString(), userData.get("icon").toString(), platformType);
        // The request is wrapped with ProjectConfig.REQUEST_STYLE, and the Retrofit call is run
        // asynchronously with enqueue.
        BaseRequestT requestT = new BaseRequestT<ThirdLoginReq>(ProjectConfig.REQUEST_STYLE, thirdLoginReq);
        Call<ResponseT<UserInfoResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).thirdLogin(requestT);
        call.enqueue(//
                new BaseCallBackContext<UserInfoResp, ResponseT<UserInfoResp>>(LoginMainFragment.this, call) {

                    @Override
                    public void onSucceed(ResponseT<UserInfoResp> u, Retrofit r) {
                        super.onSucceed(u, r);
                        LoginMainFragment.this.hidenProgessDialog();
                        // Three outcomes show the parse-failure toast: no response, no bizData, or
                        // bizData with a null or empty items list. Only a non-empty items list
                        // goes on to the role dialog.
                        if (null == u)
                            Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                        else if (null == u.getBizData()) {
                            Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                            LoginMainFragment.this.hidenProgessDialog();
                        } else {
                            if (null != u.getBizData().items && u.getBizData().items.size() > 0) {
                                // Third-party login saves no phone or password, so the role dialog
                                // opens through the path that clears stored credentials.
                                showRolesWithoutAccount(u.getBizData());
                            } else {
                                Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                                LoginMainFragment.this.hidenProgessDialog();
                            }
                        }
                    }

                    @Override
                    public void onCodeError(String code, String msg) {
                        // Server error codes only close the progress dialog; any further handling
                        // is left to the base callback.
                        super.onCodeError(code, msg);
                        LoginMainFragment.this.hidenProgessDialog();
                    }
                }
        );
    }

    /**
     * Scans the full installed-package list and stops at the first match. Two package names count
     * as Sina Weibo. A null list returns false.
     */
    private static boolean isSinaInstalled(Context context) {
        PackageInfo packageInfo;
        boolean isSinaInstalled = false;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageInfo = packageInfos.get(i);
                String packName = packageInfo.packageName;
                if (packName.equals("com.sina.weibo") || packName.equals("com.sina.weibotab")) {
                    isSinaInstalled = true;
                    break;
                }
            }
        }
        return isSinaInstalled;
    }

    /**
     * Same scan as the Sina check with a single package name, returning as soon as it is found.
     */
    private static boolean isWechatInstalled(Context context){
        PackageInfo packageInfo;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageInfo = packageInfos.get(i);
                String packName = packageInfo.packageName;
                if (packName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as the Sina check; any of three package names counts as QQ.
     */
    private static boolean isQqInstalled(Context context){
        PackageInfo packageInfo;
        boolean isQzoneInstalled = false;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageInfo = packageInfos.get(i);
                String packName = packageInfo.packageName;
                if (packName.equals("com.tencent.mobileqq") || packName.equals("com.tencent.hd.qq") || packName.equals("com.tencent.minihd.qq")) {
                    isQzoneInstalled = true;
                    break;
                }
            }
        }
        return isQzoneInstalled;
    }

    /**
     * Stores the current field values for onResume's pre-fill. The password is stored as typed,
     * untrimmed.
     */
    public void saveAccountAndShowRoles(UserInfoResp response) {
        AppPreferences.getInstance().setAccountId(getPhone());
        AppPreferences.getInstance().setPassWorld(getPassword());
        // Clears registration info so onResume's immediate-login branch cannot run again with
        // these credentials.
        UserRegisterInfo.getInstance().cleanUserRegisterInfo();
        new ChooseRoleAlertDialog(LoginMainFragment.this, response).showDialog();
    }

    // 不保存密码
    public void showRolesWithoutAccount(UserInfoResp response) {
        // Empty strings make onResume's TextUtils.isEmpty check fail, so no account is pre-filled
        // after a third-party login.
        AppPreferences.getInstance().setAccountId("");
        AppPreferences.getInstance().setPassWorld("");
        UserRegisterInfo.getInstance().cleanUserRegisterInfo();
        new ChooseRoleAlertDialog(LoginMainFragment.this, response).showDialog();
    }

    /**
     * Attaches click handling and the three text watchers. Each watcher keeps its clear icon and
     * the login button in step with the text.
     */
    public void setListener() {
        loginButton.setOnClickListener(this);
        accountsToSmsButton.setOnClickListener(this);
        smsToAccountsButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        clearPasswordIcon.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the phone (after trimming spaces) also empties both other fields. Those
                // setText calls fire their own watchers, which hide their clear icons and disable
                // login.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    passwordEdit.setText("");
                    codeEdit.setText("");
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                } else
                    clearPhoneIcon.setVisibility(View.VISIBLE);

                if (isSmsMode()) {
                    // The get-code button is only re-enabled from here when idle, so typing during
                    // a countdown cannot re-enable it early.
                    if (countdownSeconds == 60)
                        getCodeButton.setEnabled(s.length() > 0);
                    // Unlike getPhone, these checks use the raw length, so a phone of only spaces
                    // counts as non-empty for the buttons while the clear icon stays hidden.
                    loginButton.setEnabled(s.length() > 0 && getSmsCode().length() > 0);
                } else
                    loginButton.setEnabled(s.length() > 0 && getPassword().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon and the login check read the password untrimmed, so a single space
                // counts as input.
                if (TextUtils.isEmpty(getPassword()))
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                else
                    clearPasswordIcon.setVisibility(View.VISIBLE);

                // This watcher does not check the mode; it fires only on password edits, and
                // toggleLoginMode resets the button after each switch.
                loginButton.setEnabled(getPassword().length() > 0 && getPhone().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(getSmsCode()))
                    clearCodeIcon.setVisibility(View.INVISIBLE);
                else
                    clearCodeIcon.setVisibility(View.VISIBLE);

                // The code is trimmed here, so spaces alone leave the login button disabled.
                loginButton.setEnabled(getSmsCode().length() > 0 && getPhone().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Switches between password and SMS mode. Both input fields are cleared first; those setText
     * calls fire the watchers, and the button state is then set again for the new mode.
     */
    private void toggleLoginMode() {
        if (null == smsLoginLayout || null == accountsToSmsButton || null == passwordEdit || null == smsToAccountsButton) return;
        passwordEdit.setText("");
        codeEdit.setText("");
        // The get-code button is only touched when no countdown is running, and is enabled when a
        // phone number is present.
        if (countdownSeconds == 60)
            getCodeButton.setEnabled(getPhone().length() > 0);

        // isSmsMode is read before the layout changes, so this branch shows the SMS form when
        // leaving password mode.
        if (!isSmsMode()) {
            smsLoginLayout.setVisibility(View.VISIBLE);
            accountsToSmsButton.setVisibility(View.INVISIBLE);
            passwordEdit.setVisibility(View.INVISIBLE);
            smsToAccountsButton.setVisibility(View.VISIBLE);

            // Both fields were just emptied, so this and the matching line in the other branch
            // always leave the login button disabled right after a switch.
            loginButton.setEnabled(getPhone().length() > 0 && getSmsCode().length() > 0);
        } else {
            smsLoginLayout.setVisibility(View.INVISIBLE);
            accountsToSmsButton.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.VISIBLE);
            smsToAccountsButton.setVisibility(View.INVISIBLE);

            loginButton.setEnabled(getPhone().length() > 0 && getPassword().length() > 0);
        }
    }

    /**
     * Sets only visibility. Unlike toggleLoginMode it keeps the field contents and leaves the
     * login and get-code buttons as they are.
     */
    public void showSmsLogin() {
        if (null == smsLoginLayout || null == accountsToSmsButton || null == passwordEdit || null == smsToAccountsButton)
            return;
        smsLoginLayout.setVisibility(View.VISIBLE);
        accountsToSmsButton.setVisibility(View.INVISIBLE);
        passwordEdit.setVisibility(View.INVISIBLE);
        smsToAccountsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showSmsLogin, with the same null guard and no button or field updates.
     */
    public void showAccountLogin() {
        if (null == smsLoginLayout || null == accountsToSmsButton || null == passwordEdit || null == smsToAccountsButton)
            return;
        smsLoginLayout.setVisibility(View.INVISIBLE);
        accountsToSmsButton.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.VISIBLE);
        smsToAccountsButton.setVisibility(View.INVISIBLE);
    }

    public void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(getActivity());
        // Removes every pending handler message, including the delayed countdown ticks and any
        // queued third-party results, so none of them reaches the views after destroy.
        cancelCountdown();
    }

    /**
     * One handler serves two purposes: the switch turns third-party callbacks into UI work, and
     * the if chain after it runs the countdown. Both are checked for every message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_THIRD_LOGIN:
                    thirdLogin((HashMap<String, Object>) msg.obj);
                    break;
                case MSG_AUTH_CANCEL:
                    // The getActivity checks skip the toasts and the dialog when the fragment is
                    // no longer attached. MSG_THIRD_LOGIN has no such check.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "授权操作已取消", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_AUTH_ERROR:
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "授权操作遇到错误", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_AUTH_SUCCESS:
                    if (getActivity() != null)
                        showProgessDialog("提示", "授权成功，正在跳转登录操作…");
                    break;
            }

            // Each tick shows the seconds left and posts the next tick one second later. Starting
            // at 60, the labels run from 60 down to 1. The 61st tick finds 0, resets to 60 and
            // re-enables the button.
            if (msg.what == 1) { //验证码倒计时
                if (countdownSeconds > 0) {
                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(getString(R.string.login_again_getcode, countdownSeconds));
                        // The next tick is only posted when the button exists. With a null button
                        // the count drops once and the countdown stops, leaving countdownSeconds
                        // below 60.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    countdownSeconds--;
                } else {
                    countdownSeconds = 60;
                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.login_getcode);
                    }
                }
            } else if (msg.what == 2) {// 发送失败时恢复按钮
                // A failed send resets the counter to 60 at once, so the click handler and
                // watchers treat the button as idle again.
                countdownSeconds = 60;
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.login_getcode);
                }
            }
        }
    };

    /**
     * A null token makes removeCallbacksAndMessages drop every pending callback and message on
     * this handler, not only the countdown ticks.
     */
    public void cancelCountdown() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The phone and the SMS code are trimmed, but the password is not, so leading or trailing
     * spaces stay in it and make passwordPattern fail.
     */
    private String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    private String getSmsCode() {
        return codeEdit.getText().toString().trim();
    }

    private String getPassword() {
        return passwordEdit.getText().toString();
    }

    private boolean isSmsMode() {
        // INVISIBLE is 4 and GONE is 8. VISIBLE (0) gives 0 & 4 = 0, so this is SMS mode;
        // INVISIBLE gives 4, so password mode; GONE gives 8 & 4 = 0, so it also counts as SMS
        // mode.
        return View.INVISIBLE != (smsLoginLayout.getVisibility() & View.INVISIBLE);
    }
}
