/*
 * Shows the signed-in user's followed teachers in a pull-to-refresh list, fetched from the server
 * 20 at a time. Pull-down, a tap on the offline empty view and the focus broadcast all set
 * loadMode to 1 and reload from page 1. Pull-up sets loadMode to 2 and appends the next page. Each
 * request keeps the mode and page it was sent with, so its callback can apply the reply and undo a
 * failed page advance. Views are built once in onCreate, where the first load also starts, and
 * onCreateView returns them; tapping a row reports the view and opens that teacher's home page.
 */
package cn.teltaren.qfd.setting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.FocusTeacherBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.focusTea.FocusTeaReq;
import cn.teltaren.android.qtapplib.http.api.response.focusTea.FocusTeaResp;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.adapter.FocusTeacherAdapter;
import cn.teltaren.qfd.setting.fragment.teacherhomepage.TeacherHomePageFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 我关注的老师
 */

public class SettingFocusTeaRightFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once in onCreate and returned unchanged by every onCreateView call.
     */
    private View contentView;
    private View emptyView;

    /**
     * Holds only the most recently opened teacher page.
     */
    private TeacherHomePageFragment teacherHomePageFragment;

    private ListView listView;
    private PullToRefreshListView pullListView;
    private FocusTeacherAdapter adapter;
    private LayoutInflater inflater;
    private HomePageModel homePageModel;

    /**
     * Used both as the request size and as the threshold: a reply with fewer items than this marks
     * the end of the data.
     */
    private int pageSize = 20;
    /**
     * Last page requested: reset to 1 by a reload, incremented by each pull-up, and stepped back
     * when that pull-up fails.
     */
    private long pageNo = 1;
    /**
     * 1 means replace the list starting from page 1, 2 means append the next page;
     * loadFocusTeachers reads it when it runs.
     */
    private int loadMode = 1;
    private TextView titleView;
    /**
     * newItems is a scratch buffer refilled on each successful reply; teacherList is the list
     * handed to the adapter, so appending to it and calling notifyDataSetChanged shows the new
     * rows.
     */
    private List<FocusTeacherBean> newItems = new ArrayList<>();
    private List<FocusTeacherBean> teacherList = new ArrayList<>();
    /**
     * Shown below the last row once the server returns a short page.
     */
    private View footerView;

    private static final int REFRESH_COMPLETE = 50;

    /**
     * Set by registerFocusReceiver and cleared in onDestroyView so that registration happens at
     * most once per view.
     */
    private boolean focusReceiverRegistered = false;

    private BroadcastReceiver focusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads the whole list from page 1.
            if (intent.getAction().equals(AppConstants.ACTION_FOCUS_TEA)) {
                loadMode = 1;
                loadFocusTeachers();
            }
        }
    };

    /**
     * 注册广播接收者
     */
    public void registerFocusReceiver() {
        // Repeated onResume calls therefore register only once.
        if (focusReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_FOCUS_TEA);

        getActivity().registerReceiver(focusReceiver, filter);
        focusReceiverRegistered = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept here because onCreate inflates the layout before onCreateView supplies its own
        // inflater.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(R.layout.setting_my_focus_teacher, null, false);
        homePageModel = new HomePageModel(getActivity());

        initViews(contentView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return contentView;
    }

    private void initViews(View rootView) {

        titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleView.setText("我关注的老师");

        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.setting_lv_my_focus_teacher);
        adapter = new FocusTeacherAdapter(this,teacherList, homePageModel);

        // BOTH enables pull-down reload and pull-up paging.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // “pull down” 下拉刷新
                loadMode = 1;
                loadFocusTeachers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // “pull up” 上拉加载更多
                if (pullListView.getNoMoreDataMode()) {
                    // In no-more-data mode a pull-up sends no request and only stops the
                    // indicator.
                    handler.sendEmptyMessage(REFRESH_COMPLETE);
                } else {
                    loadMode = 2;
                    loadFocusTeachers();
                }
            }
        });

        listView = pullListView.getRefreshableView();

        // Inflated once; the reply callback adds it or removes it.
        footerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.setting_focus_teacher_footer, null, false);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row n maps to teacherList index n - 1. Position 0, and a footer row at position
                // size + 1, fall outside these bounds and are ignored.
                if (teacherList!= null && position - 1 >= 0 && position - 1 < teacherList.size()
                        && teacherList.get(position-1) != null) {

                    // A new page on every tap: one already added takes no new arguments.
                    teacherHomePageFragment = new TeacherHomePageFragment();

                    // The view is reported before the page is shown.
                    homePageModel.reportTeacherView(teacherList.get(position - 1).getTeaId(), teacherList.get(position - 1).getTeaName());

                    Bundle data = new Bundle();
                    data.putString("teacherId", teacherList.get(position - 1).getTeaId());
                    teacherHomePageFragment.setArguments(data);
                    teacherHomePageFragment.ShowSubfragment(getSplitFragment(), teacherHomePageFragment, false);
                }
            }
        });

        emptyView = rootView.findViewById(R.id.data_empty_layout);
        listView.setEmptyView(emptyView);  //设置空试图
        // Hidden until the first reply or offline check, so the empty picture does not flash
        // during the first load.
        listView.getEmptyView().setVisibility(View.GONE);
        //记载关注老师列表数据
        showEmptyStateIfOffline();
        loadFocusTeachers();
    }

    /**
     * 请求老师列表数据
     */
    private void loadFocusTeachers() {
        // When offline, no request is sent; the empty view has already been switched to the
        // no-network retry state.
        if (showEmptyStateIfOffline()) {
            return;
        }

        // Example: after pages 1 and 2 have loaded, pageNo is 2; a pull-up requests page 3, and a
        // pull-down requests page 1 again.
        if (loadMode == 1) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        // Copied because another load can change loadMode and pageNo before this reply arrives.
        final int reqMode = loadMode;
        final long reqPage = pageNo;

        FocusTeaReq focusTeaReq = new FocusTeaReq();
        focusTeaReq.setPageNo(pageNo);
        focusTeaReq.setPageSize(pageSize);
        BaseRequestT<FocusTeaReq> reqBody = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, focusTeaReq);
        Call<ResponseT<FocusTeaResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).teafollow(UserInfoHelper.getToken(), reqBody);

        showProgessDialog(R.string.common_note, R.string.common_loading);

        call.enqueue(new BaseCallBackContext<FocusTeaResp,ResponseT<FocusTeaResp>>(this,call) {
            @Override
            public void onSucceed(ResponseT<FocusTeaResp> bean, Retrofit retrofit) {
                super.onSucceed(bean, retrofit);
                listView.getEmptyView().setVisibility(View.VISIBLE);
                hidenProgessDialog();

                handler.sendEmptyMessage(REFRESH_COMPLETE);

                FocusTeaResp teaResp = bean.getBizData();
                // A reply with no business data counts as a parse failure. The list and the
                // footer are left as they were, and a pull-up's page advance is undone.
                if (teaResp == null) {
                    // The page is rolled back only if pageNo still equals this request's page.
                    // Example: a pull-up for page 3 gets no data, pageNo returns to 2, and the
                    // next pull-up asks for page 3 again.
                    if (reqMode == 2 && pageNo == reqPage) pageNo--;
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    newItems.clear();
                    if (teaResp.getItems() != null && teaResp.getItems().size() > 0) {
                        newItems.addAll(teaResp.getItems());
                    }

                    // A reload empties the adapter, refills teacherList with the first page and
                    // drops the footer, which the check below can add back.
                    if (reqMode == 1) {
                        adapter.clear();

                        teacherList.addAll(newItems);

                        if (footerView != null && listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }

                    } else if(reqMode == 2){
                        teacherList.addAll(newItems);
                    }
                    adapter.notifyDataSetChanged();
                    // Example with pageSize 20: a reply of 7 items turns on no-more-data mode and
                    // adds the footer; a reply of 20 turns it off and removes the footer. A null
                    // items list takes the else branch.
                    if(teaResp.getItems() != null && teaResp.getItems().size() < pageSize){
                        pullListView.setNoMoreDataMode(true);
                        if (footerView != null) {
                            listView.addFooterView(footerView);
                        }
                    }else{
                        pullListView.setNoMoreDataMode(false);

                        if (footerView != null && listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                // For a server error code the list is kept as it was; the empty view is shown only
                // when the list has no rows.
                if (reqMode == 2 && pageNo == reqPage) pageNo--;
                if(adapter.isEmpty()){
                    listView.getEmptyView().setVisibility(View.VISIBLE);
                }else{
                    listView.getEmptyView().setVisibility(View.GONE);
                }
                hidenProgessDialog();
                handler.sendEmptyMessage(REFRESH_COMPLETE);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // A transport failure is handled like a server error code: any pull-up page
                // advance is undone and the rows are kept.
                if (reqMode == 2 && pageNo == reqPage) pageNo--;
                if(adapter.isEmpty()){
                    listView.getEmptyView().setVisibility(View.VISIBLE);
                }else{
                    listView.getEmptyView().setVisibility(View.GONE);
                }
                hidenProgessDialog();
                handler.sendEmptyMessage(REFRESH_COMPLETE);
            }
        });


    }

    private View spareView = null;

    /**
     * Returns true when offline. In that case it ends any pull indicator and shows the no-network
     * text and picture, with a tap that reloads page 1. When online it restores the normal empty
     * text and picture and removes the tap handler.
     */
    private boolean showEmptyStateIfOffline() {
        boolean connected = true;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            connected = false;
            listView.getEmptyView().setVisibility(View.VISIBLE);

            hidenProgessDialog();
            // No request will follow, so the running pull indicator has to be stopped here.
            handler.sendEmptyMessage(REFRESH_COMPLETE);

            TextView emptyTextView = (TextView) emptyView.findViewById(R.id.data_empty_text);
            emptyTextView.setText(R.string.data_empty_txt_no_network);
            ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.data_empty_image);
            emptyImageView.setImageResource(R.drawable.data_empty_icon_no_network);
            // The handler is set again on every offline check; it reloads from page 1 and runs
            // this check again first.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMode = 1;
                    loadFocusTeachers();
                }
            });

        } else {
            TextView emptyTextView = (TextView) emptyView.findViewById(R.id.data_empty_text);
            emptyTextView.setText("你还没有关注的老师哦~");
            ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.data_empty_image);
            emptyImageView.setImageResource(R.drawable.data_empty_icon);
            emptyView.setOnClickListener(null);

        }
        return !connected;
    }

    /**
     * Network callbacks stop the pull indicator by posting REFRESH_COMPLETE to this handler
     * instead of calling the list directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    pullListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on resume unless already registered, and unregistered in onDestroyView.
        registerFocusReceiver();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onResume. Clearing the flag lets the next onResume
        // register again.
        getActivity().unregisterReceiver(focusReceiver);
        focusReceiverRegistered = false;
    }
}
