/*
 * Shows the user's gold coin balance with an action bar that has a back button and a button
 * opening the coin record screen. onCreate inflates the layout once and wires both buttons to
 * onClick. onResume calls loadBalance, which sends a balance request with the user's token through
 * BaseApiService. On success it fills the count and description texts, or shows a parse-failure
 * toast when the response has no business data.
 */
package cn.teltaren.qfd.setting.fragment.balance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.balance.MyBalanceResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

public class SettingGoldFragment extends BaseFragment implements View.OnClickListener{
    private static String TAG = SettingGoldFragment.class.getName();


    private View contentView;
    private LinearLayout backLayout;
    private TextView titleView;

    private TextView countText;
    private TextView descText;

    /**
     * Replaced by a new instance on every tap of the right action bar button.
     */
    private SettingGoldRecordFragment recordFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return contentView;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The view is built here, not in onCreateView, which only returns this same contentView.
        contentView = getLayoutInflater(state).inflate(R.layout.setting_gold_fragment, null, false);
        backLayout = (LinearLayout)contentView.findViewById(R.id.backView);
        backLayout.setOnClickListener(this);

        titleView = (TextView)contentView.findViewById(R.id.actionbar_title);
        titleView.setText(R.string.gold_text);

        TextView rightTextButton = (TextView)contentView.findViewById(R.id.actionbar_right_textButton);
        // The right action bar text button becomes the entry to the record screen: it is made
        // visible, labelled, and given this fragment as its listener.
        rightTextButton.setTextColor(getResources().getColor(R.color.color_blacker_text));
        rightTextButton.setText(R.string.gold_record_text);
        rightTextButton.setVisibility(View.VISIBLE);
        rightTextButton.setOnClickListener(this);

        countText = (TextView)contentView.findViewById(R.id.gold_count_text);
        descText = (TextView)contentView.findViewById(R.id.gold_desc_text);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Requesting on every resume means the balance is fetched again when the user comes back
        // from the record screen or another screen.
        loadBalance();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.backView){
            // Back is passed to the split fragment's onBackPressed.
            getSplitFragment().onBackPressed();
        }else if(id == R.id.actionbar_right_textButton){
            // Each tap builds a fresh record fragment and shows it through the split fragment.
            recordFragment = new SettingGoldRecordFragment();
            recordFragment.ShowSubfragment(getSplitFragment(), recordFragment, false);
        }
    }


    /**
     * Wraps an empty BaseReq in a BaseRequestT with ProjectConfig.REQUEST_STYLE, calls
     * getMyBalance with the stored token, and enqueues the call. The callback context is given
     * this fragment and the call.
     */
    private void loadBalance() {
        BaseReq baseReq = new BaseReq();
        BaseRequestT<BaseReq> requestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, baseReq);

        BaseApiService apiService = BaseApiService.getService();
        Call<ResponseT<MyBalanceResp>> call = apiService.getApiImp(UserInfoApi.class).getMyBalance(UserInfoHelper.getToken(), requestT);
        call.enqueue(new BaseCallBackContext<MyBalanceResp, ResponseT<MyBalanceResp>>(this, call){
            @Override
            public void onSucceed(ResponseT<MyBalanceResp> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                MyBalanceResp resp = result.getBizData();
                // A null business body leaves the previous texts in place and only shows the
                // parse-failure toast.
                if(resp == null){
                    Toast.makeText(context,
                            R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                }else{
                    // String concatenation turns the coin count into text before it is set on the
                    // view.
                    countText.setText(""+resp.getCoins());
                    descText.setText(resp.getDesc());
                }
            }

            @Override
            public void onCodeError(String code, String message) {
                // Only delegates to the base callback; the displayed values stay as they were.
                super.onCodeError(code, message);
            }

        });
    }


}
