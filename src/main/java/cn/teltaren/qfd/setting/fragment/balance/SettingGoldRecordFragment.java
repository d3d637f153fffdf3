/*
 * Shows the user's gold coin log as a paged pull-to-refresh list. onCreate runs initView,
 * setAdapter, setListener and initData in that order, and initData sends the first request for
 * page 1. Pulling down sets refreshMode 1 and resets pageNo to 1; pulling up sets refreshMode 2
 * and advances pageNo. requestGoldLogs then fetches that page, and its callback either replaces or
 * extends goldLogs, the list the adapter shows. pageNo, refreshMode, pageData and goldLogs are
 * shared state between the listeners, the request and its callbacks. Without network,
 * updateEmptyView swaps the empty view to a tap-to-retry state.
 */
package cn.teltaren.qfd.setting.fragment.balance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.userInfo.GoldLogsBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.balance.GoldLogsReq;
import cn.teltaren.android.qtapplib.http.api.response.balance.GoldLogsResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.adapter.GoldLogAdapter;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class SettingGoldRecordFragment extends BaseFragment implements BaseFragment.CommonInitMethod, View.OnClickListener {
    private Context appContext;
    private static String TAG = SettingGoldRecordFragment.class.getName();

    private View rootView;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private View emptyView;
    private LinearLayout backLayout;
    private TextView titleView;
    private GoldLogAdapter adapter;

    /**
     * Holds only the most recent page; the pull-up listener reads it to decide whether another
     * page is worth asking for.
     */
    private List<GoldLogsBean> pageData = new ArrayList<>();
    /**
     * This is the list passed to GoldLogAdapter, so adding to it and calling notifyDataSetChanged
     * updates the rows.
     */
    private List<GoldLogsBean> goldLogs = new ArrayList<>();
    private int refreshMode = 1;        // 1下拉刷新  2上拉加载
    private int pageSize = 20;
    /**
     * Starts at 1; pull-down resets it, pull-up increments it, and a failed or offline pull-up
     * decrements it again.
     */
    private long pageNo = 1;

    /**
     * When true, requestGoldLogs skips the network and appends twenty generated entries on each
     * call.
     */
    private boolean useMockData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return rootView;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        appContext = getContext();
        rootView = getLayoutInflater(state).inflate(R.layout.setting_gold_record_fragment, null, false);
        // initView must come first because setAdapter and setListener use refreshListView and
        // backLayout. initData comes last so the first response finds the adapter in place.
        initView(rootView);
        setAdapter();
        setListener();
        initData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backView) {
            // Back closes this fragment through the split fragment's fragment manager rather than
            // a back press.
            getSplitFragment().getmBaseFragmentManager().finishFragment();
        }
    }

    @Override
    public void initView(View root) {
        backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleView.setText(R.string.gold_record_text);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.record_listview);
        // BOTH enables pull-down and pull-up, which drive the two refresh modes.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshListView.getRefreshableView();
        emptyView = LayoutInflater.from(context).inflate(R.layout.data_empty_layout, null, false);
        updateEmptyView();
        listView.setEmptyView(emptyView);
        // Hidden until the first request ends so no empty state flashes during loading; the
        // callbacks and the offline branch make it visible again.
        listView.getEmptyView().setVisibility(View.GONE);
    }

    /**
     * Returns true when no network is available. In that case it also ends the progress dialog and
     * the refresh animation, shows the no-network text and image, and makes a tap on the empty
     * view retry. With network it restores the plain empty text and image and drops the retry
     * listener.
     */
    private boolean updateEmptyView() {
        boolean result = false;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            hidenProgessDialog();
            refreshListView.onRefreshComplete();
            ((TextView) emptyView.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView) emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry reuses the current refreshMode and pageNo.
                    initData();
                }
            });
            result = true;
        } else {
            ((TextView) emptyView.findViewById(R.id.data_empty_text)).setText("暂无记录");
            ((ImageView) emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon);
            emptyView.setOnClickListener(null);
        }
        return result;
    }

    @Override
    public void initData() {
        requestGoldLogs();
    }

    @Override
    public void setAdapter() {
        adapter = new GoldLogAdapter(getContext(), goldLogs);
        refreshListView.setAdapter(adapter);

    }

    @Override
    public void setListener() {
        backLayout.setOnClickListener(this);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshMode = 1;
                pageNo = 1;
                requestGoldLogs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                refreshMode = 2;
                // If the last response held no items, pull-up ends the refresh without moving
                // pageNo, so the list stops growing until a pull-down.
                if (pageData == null || pageData.size() == 0) {
                    refreshListView.onRefreshComplete();
                    return;
                }
                pageNo++;
                requestGoldLogs();
            }
        });
    }

    /**
     * Checks the network first, then enqueues a coinsPayLogs call for pageNo with 20 rows per
     * page. A progress dialog is shown and is hidden again on either callback.
     */
    private void requestGoldLogs() {
        if(useMockData){
            pageData = createMockLogs();
            goldLogs.addAll(pageData);
            adapter.notifyDataSetChanged();
            refreshListView.onRefreshComplete();
            return;
        }

        boolean result = updateEmptyView();
        if (result) {
            listView.getEmptyView().setVisibility(View.VISIBLE);
            // Undoes the pull-up's increment: a pull-up from page 2 moved pageNo to 3, and going
            // back to 2 makes the next pull-up ask for page 3 again.
            if (refreshMode == 2) {
                pageNo--;
            }
            return;
        }
        GoldLogsReq req = new GoldLogsReq();
        req.setPageNo(pageNo);
        req.setPageSize(pageSize);
        BaseRequestT<GoldLogsReq> requestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);

        BaseApiService apiService = BaseApiService.getService();
        Call<ResponseT<GoldLogsResp>> call = apiService.getApiImp(UserInfoApi.class).coinsPayLogs(UserInfoHelper.getToken(), requestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<GoldLogsResp, ResponseT<GoldLogsResp>>(SettingGoldRecordFragment.this, call) {
            @Override
            public void onSucceed(ResponseT<GoldLogsResp> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                listView.getEmptyView().setVisibility(View.VISIBLE);
                hidenProgessDialog();
                refreshListView.onRefreshComplete();
                GoldLogsResp resp = result.getBizData();
                if (resp == null) {
                    Toast.makeText(context,
                            R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    refreshListView.onRefreshComplete();
                } else {
                    // pageData is rebuilt from this response; null or empty items leave it empty,
                    // which blocks further pull-ups.
                    pageData.clear();
                    if (resp.getItems() != null && resp.getItems().size() > 0) {
                        pageData.addAll(resp.getItems());
                    }
                    // A pull-down clears the adapter before adding the page; a pull-up appends the
                    // page after the rows already shown.
                    if (refreshMode == 1) {
                        adapter.clear();
                        goldLogs.addAll(pageData);
                    } else if (refreshMode == 2) {
                        goldLogs.addAll(pageData);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                // Same rollback as the offline case, so the failed page is requested again on the
                // next pull-up.
                if (refreshMode == 2) {
                    pageNo--;
                }
                listView.getEmptyView().setVisibility(View.VISIBLE);
                hidenProgessDialog();
                refreshListView.onRefreshComplete();
            }
        });
    }



    /**
     * Builds twenty entries where i % 4 picks one of four names. Indexes 0 and 1 get payType 1,
     * and indexes 2 and 3 get payType 2. For example, i = 6 gives index 2, payType 2, payId "7"
     * and coins "46"; across all entries payId runs "1" to "20" and coins "40" to "59".
     */
    private List<GoldLogsBean> createMockLogs(){
        List<GoldLogsBean> list = new ArrayList<>();
        for(int i=0; i<20; i++){
            int idx = i%4;
            String name = "";
            int payType = 1;
            if(idx == 0){
                name = "报名课程返金币";
                payType = 1;
            }else if(idx == 1){
                name = "活动赠送";
                payType = 1;
            }else if(idx == 2){
                name = "使用金币抵现";
                payType = 2;
            }else if(idx == 3){
                name = "兑换Q币";
                payType = 2;
            }
            GoldLogsBean logs = new GoldLogsBean();
            logs.setPayId(""+(i+1));
            logs.setPayTime(System.currentTimeMillis());
            logs.setPayType(payType);
            logs.setCoins(""+(40+i));
            logs.setPayInfo(""+name);
            list.add(logs);
        }
        return list;
    }

}
