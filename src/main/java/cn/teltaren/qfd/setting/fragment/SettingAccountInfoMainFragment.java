/*
 * Hosts the account-info settings screen: when created it shows a loading dialog, fetches the
 * user's detail, stores it, and swaps a role-specific child fragment into its content area. Role 1
 * gets the teacher page and roles 2 and 4 get the account page. The exception is a role 2 or 4
 * user with no school code when no account page exists yet: that user gets the profile-completion
 * page, which holds the handler and can post MSG_SWITCH_ROLE_FRAGMENT to swap in the account page.
 * No network, or an error code from the server, shows the empty view, and tapping it retries.
 * Activity results are passed to one existing child.
 */
package cn.teltaren.qfd.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.person.PerfectInformationFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

public class SettingAccountInfoMainFragment extends BaseFragment implements View.OnClickListener{

    /**
     * The value the handler matches against msg.what; other message codes are ignored.
     */
    public static int MSG_SWITCH_ROLE_FRAGMENT=0x3e9;
    private View rootView;
    private View emptyView;

    private SettingLeftFragment leftFragment;
    private SettingAccountInfoRighFragment rightFragment;
    private SettingAccountInfoRighTeacherFragment teacherFragment;

    private PerfectInformationFragment perfectInformationFragment;

    /**
     * Reads the role again when the message arrives. Role 1 gets the teacher page; roles 2 and 4
     * get the account page with no school-code check. Any other role leaves the screen unchanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_SWITCH_ROLE_FRAGMENT){
                if (UserInfoHelper.getUserInfo().getRole() == 1){
                    if (teacherFragment==null){
                        teacherFragment=new SettingAccountInfoRighTeacherFragment();
                    }
                    teacherFragment.setLeftFragment(leftFragment);
                    teacherFragment.setSplitFragment(getSplitFragment());
                    showFragment(teacherFragment);
                }else if(UserInfoHelper.getUserInfo().getRole() == 4||UserInfoHelper.getUserInfo().getRole() == 2){
                    if (rightFragment==null){
                        rightFragment=new SettingAccountInfoRighFragment();
                    }
                    rightFragment.setLeftFragment(leftFragment);
                    rightFragment.setSplitFragment(getSplitFragment());
                    showFragment(rightFragment);
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once in onCreate, so this only returns that instance.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView= this.getLayoutInflater(savedInstanceState).inflate(R.layout.setting_account_info_main_fragment,null,false);
        emptyView=rootView.findViewById(R.id.data_empty_layout);
        emptyView.setOnClickListener(this);
        // loadUserDetail shows the dialog again when the network is available, and showNoNetwork
        // hides it when not.
        showProgessDialog(R.string.common_note,R.string.common_loading);
        loadUserDetail();

    }

    @Override
    public void onClick(View v) {
        // The empty view doubles as the retry button for a failed load.
        if(v.getId()==R.id.data_empty_layout){
            showProgessDialog(R.string.common_note,R.string.common_loading);
            loadUserDetail();
        }
    }

    /**
     * Always returns false; the caller ignores the result.
     */
    private boolean showNoNetwork(){

        hidenProgessDialog();
        emptyView.setVisibility(View.VISIBLE);
        ((TextView)emptyView.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
        ((ImageView)emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);

        return false;
    }

    private void loadUserDetail() {
        // Without a network no request is built or sent; only the empty view is shown.
        if(!cn.teltaren.android.qtapplib.BaseApplication.getInstance().isNetworkAvailable()){
            showNoNetwork();
            return;
        }

        cn.teltaren.android.qtapplib.http.api.request.BaseReq req=new cn.teltaren.android.qtapplib.http.api.request.BaseReq();
        BaseRequestT<cn.teltaren.android.qtapplib.http.api.request.BaseReq> rqt=new BaseRequestT<>(ProjectConfig.REQUEST_STYLE,req);

        // The request carries the stored user token and the configured request style.
        Call<ResponseT<cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp>> userDetail= cn.teltaren.android.qtapplib.http.BaseApiService.getService().getApiImp(UserInfoApi.class).userDetail(UserInfoHelper.getToken(),rqt);


        showProgessDialog(R.string.common_note,R.string.common_loading);
        userDetail.enqueue(new BaseCallBackContext<cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp,ResponseT<cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp>>(this,userDetail) {
            @Override
            public void onSucceed(ResponseT<cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp> object, Retrofit retrofit) {
                super.onSucceed(object, retrofit);
                hidenProgessDialog();
                cn.teltaren.android.qtapplib.http.api.response.userInfo.UserDetailResp bean = object.getBizData();

                // A response without biz data only shows a parse-failure toast and leaves the
                // current child or empty view as it was.
                if(bean==null){
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }else{
                    // Order matters: store the detail, save the resulting user info to
                    // preferences, then broadcast, so receivers read the new data.
                    UserInfoHelper.setUserInfoDetail(bean);
                    AppPreferences.getInstance().setUserInfoOnce(UserInfoHelper.getUserInfo());
                    BroadCastUtil.sendRereshSettingAccountInfoBroadCast();

                    if (UserInfoHelper.getUserInfo().getRole() == 1){
                        if (teacherFragment==null){
                            teacherFragment=new SettingAccountInfoRighTeacherFragment();
                        }
                        teacherFragment.setLeftFragment(leftFragment);
                        teacherFragment.setSplitFragment(getSplitFragment());
                        showFragment(teacherFragment);
                    }else if((UserInfoHelper.getUserInfo().getRole() == 4||UserInfoHelper.getUserInfo().getRole() == 2)
                            && rightFragment==null && TextUtils.isEmpty(UserInfoHelper.getUserInfo().getSchoolCode())){
                        // A student without a school (a new third-party account) completes the
                        // profile first; its save switches to the profile page through the handler.
                        perfectInformationFragment=new PerfectInformationFragment();
                        perfectInformationFragment.setLeftFragment(leftFragment);
                        // The handler lets the profile page switch this container to the account
                        // page once the profile is saved.
                        perfectInformationFragment.setHandler(handler);
                        perfectInformationFragment.setSplitFragment(getSplitFragment());
                        showFragment(perfectInformationFragment);
                    }else if(UserInfoHelper.getUserInfo().getRole() == 4||UserInfoHelper.getUserInfo().getRole() == 2){
                        // The instance is reused across loads; its left and split fragments are
                        // set again each time.
                        if (rightFragment==null){
                            rightFragment=new SettingAccountInfoRighFragment();
                        }
                        rightFragment.setLeftFragment(leftFragment);
                        rightFragment.setSplitFragment(getSplitFragment());
                        showFragment(rightFragment);
                    }
                }
            }


            @Override
            public void onCodeError(String code, String msg) {
                // Any error code is shown as the no-network state, so the user can retry from the
                // empty view.
                super.onCodeError(code, msg);
                hidenProgessDialog();
                showNoNetwork();
            }
        });
    }

    private void showFragment(BaseFragment fragment){
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // replace removes whichever child currently fills the container.
        transaction.replace(R.id.setting_account_info_main_content_fragment,fragment);

        // Allows the commit after the host's state has been saved, since the network callback can
        // arrive late; the swap may then be lost on restore.
        transaction.commitAllowingStateLoss();

        emptyView.setVisibility(View.GONE);
    }


    /**
     * Children receive whatever value is held when a load or handler switch runs, so set this
     * before loading finishes.
     */
    public void setLeftFragment(SettingLeftFragment leftFragment) {
        this.leftFragment = leftFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only one child gets the result: the account page first, then the teacher page, then the
        // profile page. A student who completed the profile has both the profile and account
        // pages, and results go to the account page.
        if (rightFragment!=null){
            rightFragment.onActivityResult(requestCode,resultCode,data);
        }else if(teacherFragment!=null){
            teacherFragment.onActivityResult(requestCode,resultCode,data);
        }else if(perfectInformationFragment!=null){
            perfectInformationFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
