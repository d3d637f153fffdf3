/*
 * Builds the "about" settings screen and handles its taps. The view is inflated and wired once in
 * onCreate, and onCreateView only returns it. The back row pops this screen through the split
 * fragment's manager. The function-intro row sends an authenticated request, shows a progress
 * dialog while it runs, and opens a web page activity with the returned URL. The package-log row
 * zips the app's logs.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.FuntionIntroResp;
import cn.teltaren.android.qtapplib.task.ZipLogTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * @description: 关于全辅导页面的显示类
 */
public class SettingAboutQFDFragment extends BaseFragment implements View.OnClickListener{
    private static String tag = SettingAboutQFDFragment.class.getName();
    private View rootView;
    private RelativeLayout feedbackLayout;           //意见反馈
    private RelativeLayout functionIntroLayout;      //功能介绍
    private TextView versionView;                    //APP版本
    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout packageLogLayout;          //打包日志
    private ImageView debugModeIcon;               //开启调试模式

    /**
     * Returns the view built in onCreate, so the layout is inflated once per fragment instance and
     * the container argument is never used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // Inflated with no parent, so the root's layout_* attributes are not resolved here; they
        // only take effect once the framework attaches the returned view.
        rootView = inflater.inflate(R.layout.setting_about_qfd_fragment, null, false);
        backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top fragment from the split fragment's manager, which closes this
                // screen.
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleView.setText("关于全辅导");
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.rl_feedback);
        feedbackLayout.setOnClickListener(this);
        functionIntroLayout = (RelativeLayout) rootView.findViewById(R.id.rl_function_intro);
        versionView = (TextView) rootView.findViewById(R.id.app_version_pad);
        packageLogLayout = (LinearLayout) rootView.findViewById(R.id.llPackageJuslog);
        packageLogLayout.setOnClickListener(this);
        functionIntroLayout.setOnClickListener(this);
        debugModeIcon = (ImageView) rootView.findViewById(R.id.ivOpenDebugMode);
        debugModeIcon.setOnClickListener(this);

        // Prefixes the version name with "V"; for example, a version name of 2.1.0 is shown as
        // "V2.1.0".
        String version="V"+DeviceUtils.getVersionName(context);
        versionView.setText(version);
    }

    @Override
    public void onClick(View view) {
        // This one listener serves the feedback, function-intro, debug-icon and package-log views,
        // so it dispatches on the id of the clicked view.
        int viewId = view.getId();
        if(viewId == R.id.rl_feedback) {

        }else if(viewId == R.id.rl_function_intro) {
            showFunctionIntro();
        }else if(viewId == R.id.ivOpenDebugMode) {
        }else if(viewId == R.id.llPackageJuslog){
            ZipLogTask.zipLogs(getContext());
        }
    }

    /**
     * 查看功能介绍
     */
    private void showFunctionIntro() {
        // The request body is an empty BaseReq wrapped with ProjectConfig.REQUEST_STYLE, and the
        // user's token is passed as a separate argument.
        String token = UserInfoHelper.getToken();
        BaseReq data = new BaseReq();
        BaseRequestT<BaseReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, data);
        Call<ResponseT<FuntionIntroResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).intro(token, request);

        // The dialog is shown before the call is enqueued, so every callback branch below must
        // hide it or it stays on screen.
        showProgessDialog(R.string.common_note, R.string.common_loading);

        call.enqueue(new BaseCallBackContext<FuntionIntroResp, ResponseT<FuntionIntroResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<FuntionIntroResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                FuntionIntroResp introResp = responseT.getBizData();
                // With no business data, the callback only hides the dialog: it shows no message
                // and opens no page.
                if (introResp == null) {
                    hidenProgessDialog();
                    return;
                }
                final String url = introResp.getUrl();
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                Bundle bundle=new Bundle();
                // The web activity receives the page address and its title under the keys "url"
                // and "title".
                bundle.putString("url",url);
                bundle.putString("title","功能介绍");
                intent.putExtras(bundle);
                startActivity(intent);
                // When data is returned, the dialog is closed only after the web page activity has been started.
                hidenProgessDialog();
            }

            @Override
            public void onCodeError(String error, String msg) {
                // After the base class handles the error code, the dialog is hidden so the screen
                // becomes usable again.
                super.onCodeError(error, msg);
                hidenProgessDialog();
            }
        });
    }
}
