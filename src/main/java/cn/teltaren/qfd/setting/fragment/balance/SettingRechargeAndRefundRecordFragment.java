/*
 * Shows a paged list of payment log records in a pull-to-refresh list that can be pulled from both
 * ends. onCreate builds the whole view tree and starts the first load, and onCreateView only hands
 * that tree back. Pulling down resets to page 1 and replaces the list, while pulling up asks for
 * the next page and appends it. Each request's response lands in payLogs, is merged into
 * allPayLogs (the list behind the adapter) according to refreshMode, and the async callbacks read
 * refreshMode and pageNo as they stand when the response arrives.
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
import cn.teltaren.android.qtapplib.bean.userInfo.PayLogsBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.balance.PayLogsReq;
import cn.teltaren.android.qtapplib.http.api.response.balance.PayLogsResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.adapter.RechargeRecordAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 充值和退款记录Fragment
 */
public class SettingRechargeAndRefundRecordFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {

    private static String TAG = SettingRechargeAndRefundRecordFragment.class.getName();

    private static Context appContext;

    private View rootView;
    private LinearLayout backView;
    private TextView backTitleView;
    private TextView actionBarTitleView;
    private PullToRefreshListView recordListView;
    private View emptyView;
    private ListView listView;
    private RechargeRecordAdapter adapter;

    /**
     * Holds only the page from the latest successful response; it is cleared and refilled on each
     * success, and pull-up checks it to decide whether another page is worth requesting.
     */
    private List<PayLogsBean> payLogs = new ArrayList<PayLogsBean>();
    /**
     * The adapter is built over this list, and notifyDataSetChanged is called after pages are
     * appended to it.
     */
    private List<PayLogsBean> allPayLogs = new ArrayList<PayLogsBean>();
    /**
     * 1 means pull-down (replace), 2 means pull-up (append); it is set before loadPayLogs and read
     * later in the async callbacks.
     */
    private int refreshMode = 1;// 用于标记是下拉还是上拉
    private int pageSize = 20;
    /**
     * Pull-up increments this and a failed pull-up decrements it, e.g. page 2, pull up to 3,
     * server error, back to 2.
     */
    private long pageNo = 1;
    /**
     * When true, each load appends ten generated entries and no request is sent.
     */
    private boolean useSampleData = false;// 是否使用测试数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view was built in onCreate, so the same tree is returned and container is not used.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getContext().getApplicationContext();
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // Inflated here rather than in onCreateView so that views, adapter and listeners exist
        // before initData starts the first request.
        rootView = inflater.inflate(R.layout.setting_recharge_and_refund_record_fragment, null, false);
        initView(rootView);
        setAdapter();
        setListener();
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backView) {
            // 后退
            getSplitFragment().getmBaseFragmentManager().finishFragment();
        }
    }

    @Override
    public void initView(View containerView) {
        // Reads from the rootView field rather than containerView, so rootView must be assigned
        // before this runs.
        backView = (LinearLayout)rootView.findViewById(R.id.backView);
        backTitleView = (TextView)rootView.findViewById(R.id.back_title);
        backTitleView.setText(R.string.my_balance_text);
        actionBarTitleView = (TextView)rootView.findViewById(R.id.actionbar_title);
        actionBarTitleView.setText(R.string.recharge_and_refund_text);
        recordListView = (PullToRefreshListView)rootView.findViewById(R.id.record_listview);
        // BOTH makes the list fire both onPullDownToRefresh and onPullUpToRefresh.
        recordListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = recordListView.getRefreshableView();
        // 新建空视图
        emptyView = LayoutInflater.from(context).inflate(R.layout.data_empty_layout, null, false);
        // recordListView is already assigned above, which checkNetworkEmpty needs because it calls
        // onRefreshComplete when offline.
        checkNetworkEmpty();
        listView.setEmptyView(emptyView);
        // Hidden until the first request finishes, so an empty list does not flash the empty
        // message; both callbacks set it visible again.
        listView.getEmptyView().setVisibility(View.GONE);// 在数据刷新到来之前将空数据视图隐藏
    }

    /**
     * 检测网络空数据显示逻辑
     * @return 无网络时返回true
     */
    private boolean checkNetworkEmpty() {
        boolean tag = false;
        // Offline: dismiss the dialog, stop the refresh spinner, show the no-network text and
        // icon, and make the empty view a tap-to-retry button.
        if(!BaseApplication.getInstance().isNetworkAvailable()) {
            hidenProgessDialog();
            recordListView.onRefreshComplete();
            ((TextView)emptyView.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView)emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying goes through loadPayLogs, which checks the network again, so
                    // tapping while still offline only redraws this state.
                    initData();
                }
            });
            tag = true;
        } else {
            ((TextView)emptyView.findViewById(R.id.data_empty_text)).setText("\u6682\u65e0\u8bb0\u5f55");
            ((ImageView)emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon);
            // Online: restore the default empty text and icon and drop any retry listener left
            // from an offline state.
            emptyView.setOnClickListener(null);
            tag = false;
        }
        return tag;
    }

    @Override
    public void initData() {
        loadPayLogs();
    }

    @Override
    public void setAdapter() {
        adapter = new RechargeRecordAdapter(getContext(), allPayLogs);
        recordListView.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        backView.setOnClickListener(this);
        recordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 with mode 1 makes the success callback call adapter.clear() before adding
                // the page.
                refreshMode = 1;
                pageNo = 1;
                loadPayLogs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshMode = 2;
                // Paging stops once a page comes back empty: with zero items the spinner is
                // stopped and pageNo stays put.
                if(payLogs == null || payLogs.size() == 0) {
                    recordListView.onRefreshComplete();
                    return;
                }
                // Offline, pageNo is left unchanged because loadPayLogs then shows the no-network
                // view without sending a request.
                if(BaseApplication.getInstance().isNetworkAvailable()) {
                    pageNo++;
                }
                loadPayLogs();
            }
        });
    }

    public void reset() {

    }

    /**
     * 加载充值和退款记录数据
     */
    private void loadPayLogs() {
        // The sample path ignores refreshMode and pageNo and always appends, so repeated pulls
        // keep growing the list.
        if(useSampleData) {
            payLogs = createSampleData();
            allPayLogs.addAll(payLogs);
            adapter.notifyDataSetChanged();
            recordListView.onRefreshComplete();
        } else {
            // A request is sent only when checkNetworkEmpty reports a network.
            if(!checkNetworkEmpty()) {
                // 设置请求参数
                PayLogsReq info = new PayLogsReq();
                info.setPageNo(pageNo);
                info.setPageSize(pageSize);
                BaseRequestT<PayLogsReq> req = new BaseRequestT(ProjectConfig.REQUEST_STYLE, info);
                Call<ResponseT<PayLogsResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).getPayLogs(UserInfoHelper.getToken(), req);
                // 执行网络请求
                this.showProgessDialog(R.string.common_note,R.string.common_loading);
                call.enqueue(new BaseCallBackContext<PayLogsResp, ResponseT<PayLogsResp>>(this, call) {
                    @Override
                    public void onSucceed(ResponseT<PayLogsResp> infoResponseT, Retrofit retrofit) {
                        super.onSucceed(infoResponseT, retrofit);
                        listView.getEmptyView().setVisibility(View.VISIBLE);
                        hidenProgessDialog();
                        recordListView.onRefreshComplete();
                        PayLogsResp resp = infoResponseT.getBizData();
                        // Missing bizData shows a parse-failure toast and leaves both lists as
                        // they were.
                        if (resp == null) {
                            Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                            recordListView.onRefreshComplete();
                            return;
                        }
                        // 更新界面
                        payLogs.clear();
                        // A null or empty item list leaves payLogs empty, which blocks later
                        // pull-ups.
                        if(resp.getItems() != null && resp.getItems().size() > 0) {
                            payLogs.addAll(resp.getItems());
                        }
                        // adapter.clear() is called before the new page is appended to allPayLogs;
                        // other refreshMode values leave allPayLogs unchanged.
                        if(refreshMode == 1) {
                            // 下拉刷新
                            adapter.clear();
                            allPayLogs.addAll(payLogs);
                        } else if(refreshMode == 2) {
                            // 上拉刷新
                            allPayLogs.addAll(payLogs);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCodeError(String code, String msg) {
                        super.onCodeError(code, msg);
                        // Rolling back the page on a failed pull-up makes the next pull-up ask for
                        // the same page again.
                        if(refreshMode == 2) {
                            pageNo--;
                        }
                        listView.getEmptyView().setVisibility(View.VISIBLE);
                        hidenProgessDialog();
                        recordListView.onRefreshComplete();
                    }
                });
            }
        }
    }

    /**
     * 创建测试数据
     */
    private List<PayLogsBean> createSampleData() {
        List<PayLogsBean> sampleData = new ArrayList<PayLogsBean>();
        // 创建测试数据
        for(int i = 0; i < 10; i++) {
            // Builds ten entries with ids "1" to "10" and prices "40" to "49"; type is 2 when i %
            // 4 == 0 (i = 0, 4, 8, so three entries) and 1 otherwise, all stamped with the current
            // time.
            int type = 1;
            if(i % 4 == 0) {
                type = 2;
            }
            PayLogsBean payLog = new PayLogsBean();
            payLog.setPayId("" + (i + 1));
            payLog.setPayTime(System.currentTimeMillis());
            payLog.setPayType(type);
            payLog.setPrice("" + (i + 40));
            sampleData.add(payLog);
        }
        return sampleData;
    }

}
