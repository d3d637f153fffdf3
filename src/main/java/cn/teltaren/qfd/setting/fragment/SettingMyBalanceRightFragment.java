/*
 * Shows the account page with the money balance and coin count, reloaded by an asynchronous
 * request on every resume. The view is inflated once in onCreate and returned by onCreateView.
 * Three rows each push a new recharge, record or gold fragment into the split container. The
 * remaining lifecycle overrides only log.
 */
package cn.teltaren.qfd.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.balance.MyBalanceResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.balance.SettingGoldFragment;
import cn.teltaren.qfd.setting.fragment.balance.SettingRechargeAndRefundRecordFragment;
import cn.teltaren.qfd.setting.fragment.balance.SettingRechargeFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

public class SettingMyBalanceRightFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private RelativeLayout rechargeLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout goldLayout;
    private RelativeLayout balanceLayout;
    private SettingRechargeFragment rechargeFragment;
    private SettingRechargeAndRefundRecordFragment rechargeRecordFragment;
    private SettingGoldFragment goldFragment;
    private TextView goldCountText;
    private TextView balanceValue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugUtils.printLogD("[app]", "执行onCreate函数了");
        // Inflated once with no parent, so onCreateView returns the same view every time the
        // fragment's view is rebuilt.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_my_balance_fragment, null, false);
        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the balance is refreshed after returning from the recharge
        // or record pages.
        loadMyBalance();
        DebugUtils.printLogD("[app]", "执行onResume函数");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    private void initViews() {
        View view = rootView.findViewById(R.id.backView);
        // Hides the action bar's back control on this page.
        view.setVisibility(View.GONE);
        TextView titleText = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleText.setText("我的账户");
        goldLayout=(RelativeLayout)rootView.findViewById(R.id.gold_layout);
        balanceLayout=(RelativeLayout)rootView.findViewById(R.id.ll_balance);
        rechargeLayout = (RelativeLayout) rootView.findViewById(R.id.ll_recharge);
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.ll_record);
        goldCountText=(TextView)rootView.findViewById(R.id.gold_count_text);
        balanceValue=(TextView)rootView.findViewById(R.id.balance_value);
            goldLayout.setOnClickListener(this);
            rechargeLayout.setOnClickListener(this);
            recordLayout.setOnClickListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        DebugUtils.printLogD("[app]", "执行onPause方法");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugUtils.printLogD("[app]", "执行onStop方法");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugUtils.printLogD("[app]", "执行onDestroyView方法");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugUtils.printLogD("[app]", "执行保存的方法了");
    }


    @Override
    public void onClick(View v) {
        // Each click builds a new fragment and replaces the stored one, so no page state is reused
        // between visits.
        if (v.getId() == R.id.ll_recharge) {
            rechargeFragment = new SettingRechargeFragment();
            rechargeFragment.ShowSubfragment(getSplitFragment(), rechargeFragment, false);

        } else if (v.getId() == R.id.ll_record) {
            rechargeRecordFragment = new SettingRechargeAndRefundRecordFragment();
            rechargeRecordFragment.ShowSubfragment(getSplitFragment(), rechargeRecordFragment, false);
        }else if(v.getId()== R.id.gold_layout){
            goldFragment=new SettingGoldFragment();
            goldFragment.ShowSubfragment(getSplitFragment(),goldFragment,false);
        }
    }

    /**
     * Wraps an empty BaseReq in a BaseRequestT of the project's request style and sends it with
     * the current user token. The call is queued asynchronously, and the callback updates the two
     * texts when a reply arrives.
     */
    private void loadMyBalance() {
        BaseReq baseReq = new BaseReq();
        BaseRequestT baseRequest = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, baseReq);
        Call<ResponseT<MyBalanceResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class)
                .getMyBalance(UserInfoHelper.getToken(), baseRequest);
        call.enqueue(new BaseCallBackContext<MyBalanceResp,ResponseT<MyBalanceResp>>(this,call) {

            @Override
            public void onSucceed(ResponseT<MyBalanceResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                MyBalanceResp balanceResp=response.getBizData();
                // With no business data, a parse-failure toast is shown and the previous texts
                // stay as they were.
                if(balanceResp==null){
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

              String balance=balanceResp.getBalance();

                // A null or empty balance becomes "0.00元". Any value without the 元 unit then gets
                // it appended, so "12.5" becomes "12.5元" and "3元" stays as it is.
                if (null == balance || balance.length() ==0) {
                    balance = "0.00元";
                }
                if (balance.indexOf("元") <= -1) {
                    balance += "元";
                }
                balanceValue.setText(balance);
                // Concatenating with an empty string turns the coin value into text. If the value
                // is an int, passing it bare would call TextView.setText(int), which reads it as a
                // string resource id.
                goldCountText.setText(""+balanceResp.getCoins());

            }
            @Override
            public void onCodeError(String code,String describe){
                super.onCodeError(code,describe);

            }
        });

    }
}
