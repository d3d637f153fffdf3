/*
 * Switches the logged-in account to another role from a saved user list by chaining asynchronous
 * requests. start() registers this object as the session listener and fetches the server time.
 * loginAnonymous then sends the selected user's uid, token, role and that time, stores the
 * returned access token, persists the user list and index, may start a head-image upload, and
 * requests the user detail. Success of the upload or of the detail leads to onLoginComplete, which
 * finishes the switch once: it marks the login complete, resets the SessionFacade session,
 * notifies the caller and opens the next screen.
 */
package cn.teltaren.android.qtapplib.impl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoAnonymousReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 登录切换角色类，切换另一个角色的实现
 */
public class SwitchRoleImpl implements CallContract.CallPresenter {
    private Context context;
    private BaseContextInterface baseContext;

    private UpdateCallback callback; /* 用户调用者注册的，切换完成后的通知 */
    /**
     * Index of the chosen role in userInfoResp's items; saved to preferences once the anonymous
     * login returns a token.
     */
    private int selectedIndex;
    /**
     * Filled by requestServerTime and read by loginAnonymous, so the two must run in that order,
     * as start() does.
     */
    private String serverTime;
    private UserInfoResp userInfoResp;
    private UserInfoBean userInfo;
    /**
     * Set by the first onLoginComplete; every later call returns at once.
     */
    private boolean loginCompleted;

    public SwitchRoleImpl(Context context, BaseContextInterface baseContext,
        UpdateCallback callback, UserInfoResp userInfoResp, int selectedIndex) {
        DebugUtils.d("[app]", "==SwitchRoleImpl===context=" +context);
        this.context = context;
        this.baseContext = baseContext;
        this.callback = callback;
        this.userInfoResp = userInfoResp;
        this.selectedIndex = selectedIndex;
        // userInfoResp must be non-null and selectedIndex a valid index into its items, or
        // construction fails here.
        this.userInfo = userInfoResp.getItems().get(selectedIndex);
    }

    /**
     * Nothing is requested until this is called; registering the listener first lets the session
     * events started later in onLoginComplete reach this object.
     */
    public void start() {
        SessionFacade.setUiListener(this);
        requestServerTime();
    }

    private void requestServerTime() {
        BaseRequestT<BaseReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        Call<ResponseT<ServerTime>> call = BaseApiService.getService().getApiImp(UserInfoApi.class)
            .getTime(request);

        call.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(context,
            baseContext, call) {
            @Override
            public void onSucceed(ResponseT<ServerTime> data, Retrofit retrofit) {
                super.onSucceed(data, retrofit);
                ServerTime output = data.getBizData();
                // Missing business data only shows a toast; the caller's callback is not told, so
                // neither onSuccess nor onFail arrives for this switch.
                if (output == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT)
                        .show();
                    return;
                }

                /* 记录服务器时间，用于匿名登录 */
                SwitchRoleImpl.this.serverTime = output.getSystemCurrTime();
                loginAnonymous();
            }

            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                notifyLoginFailure();
            }
        });
    }

    private void loginAnonymous() {
        // Concatenation turns the valid token into a String; serverTime must already hold the
        // value from requestServerTime.
        UserInfoAnonymousReq req = new UserInfoAnonymousReq(userInfo.getUid(), "" + userInfo.getValidToken(),
            userInfo.getRole(), serverTime);
        BaseRequestT<UserInfoAnonymousReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<BaseResp>> call =
            BaseApiService.getService().getApiImp(UserInfoApi.class).loginAnonymous(request);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(context, baseContext,
            call) {
            @Override
            public void onSucceed(ResponseT<BaseResp> data, Retrofit retrofit) {
                super.onSucceed(data, retrofit);
                BaseResp out = data.getBizData();
                if (out == null) {
                    notifyLoginFailure();
                    return;
                }


                // The token goes onto the selected user before the list and index are saved and
                // before UserInfoHelper.setUserInfo, and fetchUserDetail runs after all three,
                // reading its token through UserInfoHelper.getToken().
                String token = out.getResult();
                userInfo.setAccess_token(token);
                AppPreferences.getInstance().setUserInfoItems(userInfoResp);
                AppPreferences.getInstance().setSelectedUserIndex(selectedIndex);
                UserInfoHelper.setUserInfo(userInfo);

                /* 检查头像，需要时上传新头像 */
                if (!StringUtils.isEmpty(userInfo.getHeadImg())) {

                    // fetchUserDetail is called below whether or not an upload was started here;
                    // the uploader checks that the address exists on its own thread.
                    // 不是我们自己的地址，才上传头像
                    if (!StringUtils.isKsyunAddress(userInfo.getHeadImg())) {
                        //上传新头像
                        HeadImageUploader headImageUploader =
                            new HeadImageUploader(context, baseContext, internalCallback, userInfo);
                        headImageUploader.startHeadImageUpload();
                    }
                }

                fetchUserDetail();
            }

            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                notifyLoginFailure();
            }
        });
    }

    /**
     * Receives the head-image upload result. A field initializer runs before the constructor body,
     * so this is set before start() can lead to an upload. On success it reloads the user list and
     * current user from preferences and UserInfoHelper and completes the login; on failure nothing
     * happens here and completion is left to fetchUserDetail.
     */
    private UpdateCallback internalCallback = new UpdateCallback() {
        @Override
        public void onSuccess() {
            SwitchRoleImpl.this.userInfoResp = AppPreferences.getInstance().getUserInfoItems();
            SwitchRoleImpl.this.userInfo = UserInfoHelper.getUserInfo();
            onLoginComplete(SwitchRoleImpl.this.context);
        }

        @Override
        public void onFail() {}
    };

    private void onLoginComplete(Context context) {
        // The upload and the user detail both end here: only the first completes the login
        if (loginCompleted) {
            return;
        }
        loginCompleted = true;
        // 记录是完成登陆的
        AppPreferences.getInstance().setIsLoginComplete(true);
        // login is called here only when logout() sent nothing (not online), and its result is
        // not used.
        if (!SessionFacade.logout()) {
            login();
        }
        notifyLoginSuccess();
        // A popup value of 1 sends the user to the bind screen instead of the main screen;
        // notifyLoginSuccess has already run either way.
        boolean isPopup = (1 == userInfo.getPopup());
        if (isPopup) {
            startLoginBindActivity();
        } else {
            startMainActivity();
        }
    }

    public boolean login() {
        return SessionFacade.login(null, context);
    }

    @Override
    public void onLoginSucceeded() {
        DebugUtils.printLogE("菊风登录成功！");
        // Listeners are cleared on the first login success or failure, so this instance receives
        // no later session events.
        SessionFacade.clearListeners();
    }

    @Override
    public void onLoginFailed() {
        DebugUtils.printLogE("菊风登录失败！");
        SessionFacade.clearListeners();
    }

    @Override
    public void onLoggedOut() {
        // Logs in again once the session reports a logout, which follows up the logout() call in
        // onLoginComplete when that call did send one.
        login();
    }

    @Override
    public void onKickedOut() {

    }

    @Override
    public void onEvent(String event, String data) {

    }

    /**
     * Replaces the caller's callback; a null callback silences both success and failure notices.
     */
    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    // 回调通知监听者，成功啦
    private void notifyLoginSuccess() {
        if (null != callback) {
            callback.onSuccess();
        }
    }

    // 回调通知监听者，失败啦
    private void notifyLoginFailure() {
        if (null != callback) {
            callback.onFail();
        }
    }

    // 启动主页面
    private void startMainActivity() {
        Intent intent;
        // The screen is resolved by an action string that differs between the pad and phone
        // builds.
        if (ProjectConfig.IS_PAD_PROJECT) {
            intent = new Intent("cn.teltaren.qfd.MainActivity");
        } else {
            intent = new Intent("cn.teltaren.qfdapp.MainActivity");
        }
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as the
        // application fallback below; FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so the
        // screens left behind by the switch are not on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (null != context) {
            context.startActivity(intent);
        } else {
            // Without a context the application's base context starts the activity.
            BaseApplication.getInstance().getBaseContext().startActivity(intent);
        }
    }

    // 启动 LoginBind页面
    private void startLoginBindActivity() {
        Intent intent;
        if (ProjectConfig.IS_PAD_PROJECT) {
            intent = new Intent("cn.teltaren.qfd.login.activity.LoginBindSectionDataActivity");
        } else {
            intent = new Intent("cn.teltaren.qfdapp.login.activity.AppLoginBindSectionDataActivity");
        }
        // Same flags and context fallback as startMainActivity; only the action differs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (null != context) {
            context.startActivity(intent);
        } else {
            BaseApplication.getInstance().getBaseContext().startActivity(intent);
        }
    }

    private void fetchUserDetail() {
        BaseReq req = new BaseReq();

        BaseRequestT<BaseReq> requestParam = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);

        // The request is authorized with UserInfoHelper.getToken(), read after loginAnonymous has
        // stored the new user.
        Call<ResponseT<UserDetailResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class)
            .userDetail(UserInfoHelper.getToken(), requestParam);

        call.enqueue(new BaseCallBackContext<UserDetailResp, ResponseT<UserDetailResp>>(
            context, baseContext, call) {
            @Override
            public void onSucceed(ResponseT<UserDetailResp> data, Retrofit retrofit) {
                super.onSucceed(data, retrofit);
                // The detail is merged and saved even when the upload has already completed the
                // login; onLoginComplete then returns at once.
                UserInfoHelper.setUserInfoDetail(data.getBizData());
                UserInfoBean userInfo = UserInfoHelper.getUserInfo();
                // 保存补充了详细信息的用户数据
                AppPreferences.getInstance().setUserInfoOnce(userInfo);

                onLoginComplete(context);
            }

            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                // A detail error notifies failure regardless of loginCompleted, so a caller may
                // get onFail after the upload has already reported onSuccess.
                notifyLoginFailure();
            }
        });
    }
}
