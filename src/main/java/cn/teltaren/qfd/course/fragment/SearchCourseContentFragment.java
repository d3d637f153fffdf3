/*
 * Shows keyword search results for courses and course series in a pull-to-refresh grid, 20 items
 * per page, and keeps their pay counts, statuses and teachers current. The view is built once in
 * onCreate. initData or setKeyword load page 1, pull-up loads the next page, and each successful
 * page triggers a dynamic-info request whose response is merged into the shared sketchList by
 * sketch id. Local broadcasts add more dynamic-info requests to pendingRequests, which are sent at
 * once while resumed or on the next onResume otherwise. pageNo and loadMode together decide
 * whether a page response replaces or extends the list.
 */
package cn.teltaren.qfd.course.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.OTMScheduleReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshGridView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.SketchAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 搜索课程列表（或系列课）
 */
public class SearchCourseContentFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {

    /**
     * Message that ends the pull-to-refresh animation; handler runs it from its message queue
     * instead of inside the caller.
     */
    private static final int MSG_REFRESH_COMPLETE = 0x03;

    private Context baseContext;
    private View contentView;
    private PullToRefreshGridView gridView;
    private View emptyLayout;
    /**
     * Rows shown by adapter. A page-1 response replaces this reference and builds a new adapter
     * around it, so code must read it through the field rather than keep an older reference.
     */
    private List<SketchBean> sketchList = new ArrayList<>();
    private SketchAdapter adapter;

    private String keyword;
    private SplitFragment splitFragment;

    /**
     * Dynamic-info requests collected from broadcasts. Requests leave the list only after a
     * successful dynamic-info response to a request that carried them.
     */
    private List<CourseDyncReq> pendingRequests = new ArrayList<>();
    /**
     * Set when a broadcast arrives while the fragment is not resumed; onResume then sends
     * pendingRequests once and clears the flag.
     */
    private boolean pendingRefresh = false;

    // 1：刷新第一页，2：加载下一页
    private int loadMode = -1;
    /**
     * Last page merged into sketchList. initData resets it to 1, and it rises only after a
     * non-empty next-page response, so an empty page leaves it unchanged and the next pull-up asks
     * for the same page again.
     */
    private int pageNo = 1;

    /**
     * Returns the view built in onCreate, so every view creation reuses the same hierarchy and the
     * setup steps do not run again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read first so keyword is set before initData issues the first search.
        readArguments();

        contentView = getLayoutInflater(savedInstanceState).inflate(R.layout.course_search_content_fragment, null, false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        // gridView must be found before initView, which attaches the empty view to it.
        gridView = (PullToRefreshGridView) contentView.findViewById(R.id.search_course_scroll_view);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        initView(contentView);
        // setAdapter must run before initData, which calls adapter.notifyDataSetChanged.
        setAdapter();
        setListener();
        initData();

        // Registered here and removed in onDestroy, so broadcasts also arrive while the fragment
        // is paused; pendingRefresh covers that case.
        registerRefreshReceiver();
    }

    /**
     * The keyword is stored under the key that readArguments reads back in onCreate.
     */
    public static SearchCourseContentFragment newInstance(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        SearchCourseContentFragment fragment = new SearchCourseContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends every queued request, including ones queued before the broadcasts that arrived
        // while paused.
        if(pendingRefresh) {
            requestCourseDync(pendingRequests);
            pendingRefresh = false;
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            keyword = arguments.getString("keyword");
        }
    }

    @Override
    public void initView(View view) {
        baseContext = getActivity().getBaseContext();

        emptyLayout = view.findViewById(R.id.data_empty_layout);
        // Runs before setEmptyView so the empty layout already shows the network or search text
        // when it is attached.
        updateEmptyState();
        gridView.setEmptyView(emptyLayout);
    }

    /**
     * Returns true when the network is unavailable; it then also hides the progress dialog, ends
     * the refresh animation and makes a tap on the empty layout retry initData. With a network it
     * restores the not-found text and removes that tap handler. requestPage uses the result to
     * skip the call while offline.
     */
    private boolean updateEmptyState() {
        boolean noData = false;
        if(!BaseApplication.getInstance().isNetworkAvailable()) {
            //没有网络  更换图片和文字
            hidenProgessDialog();
            handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
            ((TextView)emptyLayout.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView)emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            contentView.setBackgroundResource(R.color.course_manage_common_bg);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            noData = true;
        } else {
            //恢复图片和文字
            ((TextView)emptyLayout.findViewById(R.id.data_empty_text)).setText(getString(R.string.course_not_search));
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_search);
            contentView.setBackgroundResource(R.color.course_manage_common_bg);
            emptyLayout.setOnClickListener(null);
        }
        return noData;
    }

    @Override
    public void onClick(View v) {
        // Closes the hosting activity for the back view; other view ids are ignored.
        int id = v.getId();
        if (id == R.id.backView) {
            getActivity().finish();
        }
    }

    @Override
    public void initData() {

        // Resets paging so the response replaces sketchList: loadMode 1 clears it, and requesting
        // page 1 rebuilds the adapter.
        pageNo = 1;
        loadMode = 1;

        adapter.notifyDataSetChanged();
        requestPage(pageNo);
    }

    private void requestPage(final int pageNo) {
        // No request is made without a keyword or while offline; in the offline case
        // updateEmptyState has already ended the refresh animation.
        if(StringUtils.isEmpty(keyword) || updateEmptyState()) {
            return;
        }
        showProgessDialog(R.string.common_note, R.string.common_loading);
        OTMScheduleReq request = new OTMScheduleReq();
        request.setPageNo(pageNo);
        // The same size 20 is the end-of-list test in the response: a list shorter than 20,
        // counted after CourseUtil.discardFirstRequest, turns on no-more-data mode, and later
        // pull-ups then stop without a request.
        request.setPageSize(20);
        request.setIsDync(2);
        request.setKeyword(keyword);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        BaseRequestT requestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, request);
        Call call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getOTMStuList(UserInfoHelper.getToken(), requestT);
        call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<SketchListResp> bean, retrofit.Retrofit retrofit) {
                super.onSucceed(bean, retrofit);
                gridView.onRefreshComplete();
                hidenProgessDialog();
                // This local sketchList is the response wrapper and shadows the field, which is
                // reached through SearchCourseContentFragment.this.
                final SketchListResp sketchList = bean.getBizData();
                List<SketchBean> list = sketchList != null ? sketchList.getItems() : null;
                if(sketchList != null && sketchList.getItems() != null) {
                    if (list != null && list.size() > 0) {
                        list = CourseUtil.discardFirstRequest(list);
                    }
                    if (list.size() < 20) {
                        gridView.setNoMoreDataMode(true);
                    } else {
                        gridView.setNoMoreDataMode(false);
                    }
                    if(loadMode == 1) {
                        SearchCourseContentFragment.this.sketchList.clear();
                    }
                    // Example: field pageNo is 2, pull-up requests page 3 with loadMode 2; a
                    // non-empty response raises the field to 3, an empty one leaves it at 2.
                    if(loadMode == 2 && sketchList.getItems() != null && sketchList.getItems().size() > 0) {
                        SearchCourseContentFragment.this.pageNo++;
                    }
                    if(sketchList.getItems().size() == 0){
                        contentView.setBackgroundResource(R.color.course_manage_common_bg);
                    }else{
                        contentView.setBackgroundResource(R.color.white);
                    }
                    // This pageNo is the page passed to requestPage, not the field. Page 1 makes
                    // the response list the new backing list with a fresh adapter; later pages are
                    // appended and the current adapter is notified.
                    if(pageNo == 1) {
                        SearchCourseContentFragment.this.sketchList = sketchList.getItems();
                        adapter = new SketchAdapter(getActivity(), SearchCourseContentFragment.this.sketchList);
                        gridView.setAdapter(adapter);
                    } else {
                        SearchCourseContentFragment.this.sketchList.addAll(sketchList.getItems());
                        adapter.notifyDataSetChanged();
                    }
                    // One CourseDyncReq per item, built from its sketch id and teacher ids,
                    // fetches current dynamic info for this page only; this list is not added to
                    // pendingRequests.
                    if(!sketchList.getItems().isEmpty()) {
                        List<CourseDyncReq> requests = new ArrayList<>();
                        for(SketchBean sketchBean : sketchList.getItems()) {
                            CourseDyncReq request = new CourseDyncReq();
                            request.setSketchId(sketchBean.getSketchId());
                            request.setTeaId(sketchBean.getAllTeachersId());
                            requests.add(request);
                        }
                        requestCourseDync(requests);
                    }
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            // On a server error code only the dialog, the refresh animation and the background are
            // reset; sketchList and pageNo keep their values.
            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                hidenProgessDialog();
                gridView.onRefreshComplete();
                contentView.setBackgroundResource(R.color.course_manage_common_bg);
            }
        });
    }

    /**
     * 请求动态数据
     */
    private void requestCourseDync(final List<CourseDyncReq> requestList) {
        CourseDyncListReq request = new CourseDyncListReq();
        request.setItems(requestList);
        BaseRequestT requestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, request);
        Call call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getCourseDyncList(UserInfoHelper.getToken(), requestT);
        // The response carries SketchBeans whose dynamic fields updateSketches copies onto
        // matching rows.
        call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<SketchListResp> bean, retrofit.Retrofit retrofit) {
                super.onSucceed(bean, retrofit);
                final SketchListResp sketchList = bean.getBizData();
                if(sketchList != null && sketchList.getItems() != null) {
                    updateSketches(sketchList.getItems());
                    // Sent requests leave the queue only on success, so failed requests are sent
                    // again with the next broadcast.
                    pendingRequests.removeAll(requestList);
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            // A failed request built from a search page is not queued anywhere, so its rows keep
            // the values from the search response until a later reload.
            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
            }
        });
    }

    /**
     * 更新课程或系列课动态信息
     * @param updateSketches
     */
    private void updateSketches(List<SketchBean> updateSketches) {
        // Every row with the same sketch id receives the update and rows with a null id are
        // skipped. Example: an update with id "7" and payCount 12 sets payCount 12 on each row
        // whose id is "7"; an update with no matching row changes nothing. Each update scans the
        // whole list, so the work is updates times rows.
        for(SketchBean update : updateSketches) {
            for(SketchBean sketchBean : sketchList) {
                if (sketchBean.getSketchId() == null || !sketchBean.getSketchId().equals(update.getSketchId())) {
                    continue;
                }
                sketchBean.setPayCount(update.getPayCount());
                sketchBean.setOrderStatus(update.getOrderStatus());
                sketchBean.setStatus(update.getStatus());
                sketchBean.setSaleStatus(update.getSaleStatus());
                sketchBean.setTeachers(update.getTeachers());
            }
        }
        // Notifies even when no row matched.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter() {
        // Built around the current sketchList, which is empty on first setup; page-1 responses
        // later replace this adapter.
        adapter = new SketchAdapter(getContext(), sketchList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that BtnClickUtils treats as a fast double click are dropped, so one tap
                // opens one screen.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    KeyboardUtil.closeKeyboard(getActivity());
                    final SketchBean sketchBean = (SketchBean) adapter.getItem(position);
                    if (sketchBean != null) {
                        // Type 1 opens the course introduction and type 2 the series introduction;
                        // any other type does nothing.
                        if(sketchBean.getType() == 1) {
                            QFDIntentUtil.startCourseIntroduceActivity(SearchCourseContentFragment.this.context, sketchBean.getSketchId(), sketchBean.getType());
                        } else if(sketchBean.getType() == 2) {
                            QFDIntentUtil.startCourseIntroduceSeriesActivity(SearchCourseContentFragment.this.context, sketchBean.getSketchId(), sketchBean.getType());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setListener() {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新
                if (!StringUtils.isEmpty("")) {
                    setKeyword("");
                } else {
                    // With a keyword, pull-down reloads page 1; without one there is nothing to
                    // search, so only the refresh animation is ended.
                    if (!StringUtils.isEmpty(keyword)) {
                        SearchCourseContentFragment.this.initData();
                    } else {
                        handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉加载
                if (!StringUtils.isEmpty("")) {
                    if ("".equals(keyword)) {
                        if (gridView.getNoMoreDataMode()) {
                            handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
                        } else {
                            SearchCourseContentFragment.this.loadMode = 2;
                            SearchCourseContentFragment.this.requestPage(pageNo + 1);
                        }
                    } else {
                        setKeyword("");
                    }
                } else {
                    if (!StringUtils.isEmpty(keyword)) {
                        // In no-more-data mode a pull-up only ends the animation; otherwise it
                        // marks next-page mode and requests pageNo + 1, and the field advances
                        // only if that page has items.
                        if (gridView.getNoMoreDataMode()) {
                            handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
                        } else {
                            loadMode = 2;
                            requestPage(pageNo + 1);
                        }
                    } else {
                        // No keyword means nothing to load, so only the animation is ended.
                        handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
                    }
                }

            }

        });
    }

    /**
     * 设置搜索关键词
     * @param keyword
     */
    public void setKeyword(String keyword) {
        // Must be called after onCreate, since initView and initData use contentView, gridView and
        // adapter. initView refreshes the empty-state text for the new search before page 1 is
        // requested.
        this.keyword = keyword;
        initView(contentView);
        initData();
    }

    @Override
    public SplitFragment getSplitFragment() {
        return splitFragment;
    }

    @Override
    public void setSplitFragment(SplitFragment splitFragment) {
        this.splitFragment = splitFragment;
    }

    /**
     * Created on the thread that constructs the fragment, so onRefreshComplete runs from that
     * thread's queue after the current callback returns.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_REFRESH_COMPLETE:
                    gridView.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 课程或系列课动态信息刷新广播
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_STU_COURSE_LIST.equals(action)) {
                // The request arrives as a Parcelable extra; a broadcast without it is ignored.
                CourseDyncReq request = intent.getParcelableExtra("courseDyncReq");
                if(request != null) {
                    pendingRequests.add(request);
                    // isOnResume comes from BaseFragment. While resumed, the whole pending list is
                    // sent at once, including entries left over from earlier sends that failed.
                    if(isOnResume) {
                        requestCourseDync(pendingRequests);
                    } else {
                        pendingRefresh = true;
                    }
                }
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCastUtil.REFRESH_STU_COURSE_LIST);
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }
}
