/*
 * Shows the account management screen. It lists the accounts stored in preferences, switches to a
 * tapped account, and shows which third-party platform the user is bound to. It also sends the
 * user to the password-change or phone-binding sub-screens. The view is built once in onCreate. If
 * no third-party binding info is cached, onCreate also starts a request for user details, and that
 * request fills in the platform label and saves the result. On every resume, the screen re-reads
 * the phone binding and the stored account list. selectedIndex and pendingIndex together track
 * which account is active and which one is being switched to.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.impl.SwitchRoleImpl;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.NoScrollListView;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.adapter.UserAccountAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 概述：账户管理Ui布局
 */
public class SettingAcountManagerFragment extends BaseFragment implements View.OnClickListener {
    private static String tag = SettingAcountManagerFragment.class.getName();
    private View rootView;
    private LinearLayout backLayout;
    private SettingUpdatePwdFragment updatePwdFragment;
    private SettingThirdBindPhoneFragment thirdBindPhoneFragment;
    private RelativeLayout updatePwdEntry;
    private TextView titleView;
    private TextView accountText;
    private NoScrollListView accountListView;
    private UserAccountAdapter accountAdapter;
    private UserInfoResp userInfoResp;
    /**
     * Index of the active account in the list, read from preferences in onCreate; -1 until then.
     */
    private int selectedIndex = -1;
    /**
     * Index of the account a switch is in progress for; it only becomes selectedIndex when the
     * switch succeeds.
     */
    private int pendingIndex = -1;
    private LinearLayout pwdLayout;//密码布局，第三方mp账号隐藏
    private LinearLayout thirdFormLayout;//第三方form布局
    private TextView platformNameView;//平台名称显示
    private RelativeLayout accountLayout;//账号布局

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the stored selection first lets the item click handler ignore taps on the
        // account that is already active.
        selectedIndex = AppPreferences.getInstance().getSelectedUserIndex();
        if(UserInfoHelper.getUserInfo().getBind3rdInfo()==null){
            // The call is enqueued, so its callback runs after onCreate has assigned
            // thirdFormLayout and platformNameView, which the callback updates.
            loadUserDetail();
        }
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        rootView = inflater.inflate(R.layout.setting_account_manager_fragment, null, false);
        backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            }
        });
        updatePwdEntry = (RelativeLayout) rootView.findViewById(R.id.rl_update_pwd);
        updatePwdEntry.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleView.setText("账号管理");
        accountText = (TextView) rootView.findViewById(R.id.account_manager_account_text);
        // This initial text is the mobile field; refreshPhoneBinding in onResume replaces it with
        // the phone value or a bind-phone prompt.
        accountText.setText(UserInfoHelper.getUserInfo().getMobile());
        accountListView = (NoScrollListView) rootView.findViewById(R.id.lv_account);
        userInfoResp = AppPreferences.getInstance().getUserInfoItems();
        // When nothing is stored, the adapter gets null instead of a list.
        accountAdapter = new UserAccountAdapter(getContext(), userInfoResp != null ? userInfoResp.items : null);
        accountListView.setAdapter(accountAdapter);
        accountLayout = (RelativeLayout)rootView.findViewById(R.id.account_manager_account_layout);
        pwdLayout = (LinearLayout) rootView.findViewById(R.id.setting_update_pwd_layout);
        thirdFormLayout = (LinearLayout) rootView.findViewById(R.id.linear_thirdform);
        platformNameView = (TextView)rootView.findViewById(R.id.txt_platform_name);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips rows with no user and the row already selected; for example, with
                // selectedIndex 0, tapping position 0 does nothing, while tapping position 1
                // starts a switch.
                if (accountAdapter.getUser(position) != null && selectedIndex != position) {
                    switchAccount(position);
                }
            }
        });
        if(UserInfoHelper.getUserInfo().getBind3rdInfo()!=null){
            int type = UserInfoHelper.getUserInfo().getBind3rdInfo().getType();
            // Type 1, 2 and 3 each reveal the third-party section with their own platform label;
            // any other type leaves the section's visibility as the layout sets it.
            if (type == 1) {
                thirdFormLayout.setVisibility(View.VISIBLE);
                platformNameView.setText("微信");
            } else if (type == 2) {
                thirdFormLayout.setVisibility(View.VISIBLE);
                platformNameView.setText("QQ");
            } else if (type == 3) {
                thirdFormLayout.setVisibility(View.VISIBLE);
                platformNameView.setText("微博");
            }
        }
    }

    /**
     * Updates the account row from the current phone value. With no phone, it hides the password
     * section and turns the row into a gray "bind phone" prompt with an arrow that opens the
     * binding screen. With a phone, it shows the number in black and removes the row's click
     * listener.
     */
    private void refreshPhoneBinding(){
        if (pwdLayout!=null){
            if(StringUtils.isEmpty(UserInfoHelper.getUserInfo().getPhone())){//用户第三方未绑定手机号
                pwdLayout.setVisibility(View.GONE);
                Drawable right = this.getResources().getDrawable(R.drawable.right_arrow_gray);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first.
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                accountText.setTextColor(this.getResources().getColor(R.color.border_color));
                accountText.setText("绑定手机号");
                accountText.setCompoundDrawables(null, null, right, null);
                accountLayout.setOnClickListener(this);
            }else{
                pwdLayout.setVisibility(View.VISIBLE);
                accountText.setText(UserInfoHelper.getUserInfo().getPhone());
                accountText.setTextColor(this.getResources().getColor(R.color.color_black_text));
                accountText.setCompoundDrawables(null, null, null, null);
                // Removing the listener means taps on the row do nothing once a phone is bound.
                accountLayout.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPhoneBinding();
        if(accountListView!=null) {
            // Re-reads the stored accounts and builds a fresh adapter on each resume, so changes
            // made while this screen was hidden are shown.
            userInfoResp = AppPreferences.getInstance().getUserInfoItems();
            accountAdapter = new UserAccountAdapter(getContext(), userInfoResp != null ? userInfoResp.items : null);
            accountListView.setAdapter(accountAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void switchAccount(int index) {
        // Records the target index only; selectedIndex stays unchanged until onSuccess, so a
        // failed switch keeps the previous selection.
        pendingIndex = index;
        showProgessDialog(0, R.string.logining);
        new SwitchRoleImpl(getBaseActivity(), this, switchListener, userInfoResp, index).start();
    }

    /**
     * Both outcomes hide the progress dialog shown in switchAccount; only onSuccess commits
     * pendingIndex.
     */
    private UpdateCallback switchListener = new UpdateCallback() {
        @Override
        public void onSuccess() {
            hidenProgessDialog();
            selectedIndex = pendingIndex;
        }

        @Override
        public void onFail() {
            hidenProgessDialog();
        }
    };

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped, so a double tap cannot open two sub-screens.
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.rl_update_pwd) {
            // A new fragment is created on every tap and shown as a sub-fragment of the split
            // fragment.
            updatePwdFragment = new SettingUpdatePwdFragment();
            updatePwdFragment.ShowSubfragment(getSplitFragment(),updatePwdFragment,false);
        }else if(viewId == R.id.account_manager_account_layout){
            // The phone-binding screen opens only when a third-party openId is stored; otherwise
            // the tap does nothing.
            if(StringUtils.isEmpty(AppPreferences.getInstance().getOpenId())){
              return;
            }else {
                thirdBindPhoneFragment = new SettingThirdBindPhoneFragment();
                thirdBindPhoneFragment.ShowSubfragment(getSplitFragment(), thirdBindPhoneFragment, false);
            }
        }
    }

    /**
     * 加载用户的详细信息
     */
    private void loadUserDetail() {
        // Same request form as elsewhere: an empty BaseReq wrapped with
        // ProjectConfig.REQUEST_STYLE, plus the user's token.
        String token = UserInfoHelper.getToken();
        BaseReq data = new BaseReq();
        BaseRequestT<BaseReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, data);
        Call<ResponseT<UserDetailResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).userDetail(token, request);

        showProgessDialog(R.string.common_note, R.string.common_loading);

        call.enqueue(new BaseCallBackContext<UserDetailResp, ResponseT<UserDetailResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<UserDetailResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                // The dialog is hidden before the result is examined, so it closes on both the
                // null and non-null paths.
                hidenProgessDialog();
                UserDetailResp resp = responseT.getBizData();

                if (resp == null) {
                    // A null payload is reported to the user as a parse failure.
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    if(resp!=null&&resp.getBind3rdInfo()!=null) {
                        int type = resp.getBind3rdInfo().getType();
                        if (type == 1) {
                            thirdFormLayout.setVisibility(View.VISIBLE);
                            platformNameView.setText("微信");
                        } else if (type == 2) {
                            thirdFormLayout.setVisibility(View.VISIBLE);
                            platformNameView.setText("QQ");
                        } else if (type == 3) {
                            thirdFormLayout.setVisibility(View.VISIBLE);
                            platformNameView.setText("微博");
                        }
                        // The cached user info is updated from the response and the whole bean is
                        // saved to preferences, but only when the response contains binding info.
                        UserInfoHelper.setUserInfoDetail(resp);
                        UserInfoBean bean = UserInfoHelper.getUserInfo();
                        AppPreferences.getInstance().setUserInfoOnce(bean);
                    }
                }
            }

            @Override
            public void onCodeError(String error, String msg) {
                super.onCodeError(error, msg);
                // A server error code only closes the dialog here, after the base class has
                // handled the error.
                hidenProgessDialog();
            }
        });
    }
}
