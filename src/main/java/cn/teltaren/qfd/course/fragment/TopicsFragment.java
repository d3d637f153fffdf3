/*
 * Shows a pull-to-refresh grid of course sketches for one topic, whose id and name come from the
 * host activity's intent. onCreate builds the view and starts the first page load; pull-down
 * reloads page one and pull-up appends the next page of 20. Each loaded page triggers a second
 * request for live course details, which are merged into the shared sketches list by sketch id.
 * Local broadcasts queue more detail requests, which are sent at once while resumed or else on the
 * next onResume, and visible time summed over resume/pause cycles is reported on back press.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.OTMScheduleReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshGridView;
import cn.teltaren.qfd.course.adapter.SketchAdapter;
import cn.teltaren.qfd.course.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 专题运营课程
 */
public class TopicsFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {
    private static String TAG = TopicsFragment.class.getName();
    //就否追加
    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;
    private static final int MODE_NONE = 3;

    //模式
    private int loadMode = -1;
    /**
     * Set from getActivity() in readTopicExtras, which must run before initView because the
     * adapter is built with it.
     */
    private Context activity;
    private View rootView;
    /**
     * Backing list shared with the adapter: a refresh clears it, a load-more appends to it, and
     * mergeSketches edits its entries in place, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<SketchBean> sketches = new ArrayList<>();
    private SketchAdapter adapter;
    private PullToRefreshGridView gridView;
    private View emptyView;

    //专题id
    private int topicId = 0;
    //开始时间
    private long startTime = 0l;
    //总共时长
    private long totalDuration =0;
    //标题
    private String topicName;
    private View backView;
    private TextView titleView;
    //当前页码
    private int pageNo = 1;
    //模块
    private HomePageModel homePageModel;
    //刷新列表
    private List<CourseDyncReq> pendingCourseDyncReqs = new ArrayList<>();
    /**
     * True when a broadcast arrived while the fragment was not resumed; onResume then sends the
     * queue and clears the flag.
     */
    private boolean pendingRefresh = false;

    /**
     * Registered from onCreate to onDestroy, so broadcasts also arrive while paused. Each one
     * carrying a non-null courseDyncReq is appended to the queue; intents without it are ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BroadCastUtil.REFRESH_STU_COURSE_LIST.equals(action)) {
                CourseDyncReq courseDyncReq = intent.getParcelableExtra("courseDyncReq");
                if (courseDyncReq != null) {
                    pendingCourseDyncReqs.add(courseDyncReq);
                    if(isOnResume){
                        // Sends the whole queue, not just the new request, so requests left over
                        // from an earlier unsuccessful send go out again.
                        submitCourseDynamics(pendingCourseDyncReqs);
                        pendingRefresh = false;
                    }else{
                        pendingRefresh = true;
                    }
                }
            }
        }
    };

    /**
     * Message 2 appends the list in obj to sketches (a null or empty list adds nothing) and
     * refreshes the grid; message 3 only ends the pull animation, and is sent when pull-up finds
     * no more data.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    List items = (List) msg.obj;
                    if (items != null && items.size() > 0) {
                        sketches.addAll(items);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 3:
                    gridView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once in onCreate, so this returns the same instance on every call
        // rather than inflating.
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: extras first (initView uses activity and topicName), then views and the
        // adapter (setAdapter and updateEmptyView need both), and initData last since it touches
        // gridView and emptyView.
        readTopicExtras();
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.topics_fragment, null, false);
        initView(rootView);
        setAdapter();
        setListener();
        registerRefreshReceiver();
        initData();
        // Created after initData but used only in onBackPressed, so the first load does not depend
        // on it.
        homePageModel = new HomePageModel(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pendingRefresh){
            // Sends detail requests queued by broadcasts that arrived while paused.
            submitCourseDynamics(pendingCourseDyncReqs);
            pendingRefresh = false;
        }
        // Restarts the visible-interval clock on every resume; onPause adds the finished interval
        // to totalDuration.
        startTime =  System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        totalDuration+=System.currentTimeMillis()-startTime;
    }

    /**
     * 读取intent
     */
    public void readTopicExtras(){
        activity = getActivity();
        // Falls back to 0 when the extra is absent, and onBackPressed skips reporting for 0.
        topicId =  getActivity().getIntent().getIntExtra("topic_id",0);
        topicName = getActivity().getIntent().getStringExtra("topic_name");
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView(final View rootView) {
        LayoutInflater.from(getContext());
        emptyView =rootView.findViewById(R.id.data_empty_layout);
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.topics_course_grid_view);
        gridView.setEmptyView(emptyView);
        backView = rootView.findViewById(R.id.backView);
        backView.setOnClickListener(this);
        // BOTH enables pull-down (reload page one) and pull-up (next page), handled by the
        // listener set in setListener.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new SketchAdapter(activity, sketches);
        // Must come after the adapter exists, because the offline branch calls
        // notifyDataSetChanged on it.
        updateEmptyView();
        titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
        if(!TextUtils.isEmpty(topicName)){
            titleView.setText(topicName);
        }
    }

    /**
     * Returns true when the network is unavailable; initData and requestSketchList then skip their
     * request. Offline, it ends any pull animation, hides the dialog, clears the list only in
     * refresh mode so loaded pages stay during a load-more, and turns the empty view into a
     * tap-to-retry button. Online, it restores the no-matching-courses message and removes that
     * click handler.
     */
    private boolean updateEmptyView(){
        boolean  hasError = false;
        if (!(BaseApplication.getInstance().isNetworkAvailable())) {
            if(loadMode == MODE_REFRESH) sketches.clear();
            gridView.onRefreshComplete();
            adapter.notifyDataSetChanged();
            hidenProgessDialog();
            ((TextView)emptyView.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView)emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeated taps so a retry tap does not start several reloads.
                    if (!BtnClickUtils.isFastDoubleClick()){
                        initData();
                    }
                }
            });
            hasError = true;
        }else{
            ((TextView)emptyView.findViewById(R.id.data_empty_text)).setText("暂时没有满足条件的课程");
            ((ImageView)emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_search);
            emptyView.setOnClickListener(null);
            hasError = false;
        }
        return hasError;
    }

    @Override
    public void initData() {
        // initData always reloads from page one; when offline it only updates the empty view.
        if(!updateEmptyView()){
            showProgessDialog(R.string.common_note,R.string.common_loading);
            loadMode = MODE_REFRESH;
            requestSketchList();
        }
    }

    @Override
    public void setAdapter() {
        gridView.setAdapter(adapter);
    }


    @Override
    public void setListener() {
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadMode = MODE_REFRESH;
                requestSketchList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The no-more-data flag is set after a page shorter than 20 items; sending message
                // 3 just stops the pull-up animation without a request.
                if(gridView.getNoMoreDataMode()) {
                    handler.sendEmptyMessage(3);
                }else{
                    loadMode = MODE_LOAD_MORE;
                    requestSketchList();
                }

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    // The position indexes straight into sketches, the same list the adapter
                    // shows.
                    SketchBean sketch = sketches.get(i);
                    QFDIntentUtil.startStuCourseIntroduceActivity(activity,sketch.getSketchId(),sketch.getType());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!BtnClickUtils.isFastDoubleClick()) {
            int id = v.getId();
            if (id == R.id.backView) {
                getActivity().onBackPressed();

            }
        }
    }



    /**
     * Computes the page to ask for. A refresh asks for page 1 and resets pageNo; a load-more asks
     * for pageNo + 1, and pageNo advances only after a successful response with items. Example:
     * pageNo is 3, so pull-up asks for page 4; if 20 items arrive, pageNo becomes 4; if the call
     * fails, pageNo stays 3 and the next pull-up asks for 4 again.
     */
    private void requestSketchList() {
        if (!updateEmptyView()) {
            int pageNumber = 1;
            if (loadMode == MODE_REFRESH) {
                pageNo = 1;
            } else {
                pageNumber = pageNo + 1;
            }
            OTMScheduleReq otmScheduleReq = new OTMScheduleReq();
            otmScheduleReq.setPageNo(pageNumber);
            otmScheduleReq.setPageSize(20);
            otmScheduleReq.setIsDync(2);
            otmScheduleReq.setTopicId(""+topicId);
            BaseRequestT<OTMScheduleReq> requestT = new BaseRequestT(ProjectConfig.REQUEST_STYLE, otmScheduleReq);
            Call<ResponseT<SketchListResp>> sketchCall = BaseApiService.getService().getApiImp(ScheduleApi.class).getOTMStuList(UserInfoHelper.getToken(), requestT);
            sketchCall.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(this, sketchCall) {

                @Override
                public void onSucceed(ResponseT<SketchListResp> resp, Retrofit re) {
                    super.onSucceed(resp, re);
                    // The pull animation and the dialog are both closed before parsing, so they
                    // end even when the body is unusable.
                    gridView.onRefreshComplete();
                    hidenProgessDialog();
                    SketchListResp bizData = resp.getBizData();
                    if (bizData != null && bizData.getItems() != null) {
                        if (loadMode == MODE_REFRESH) {
                            sketches.clear();
                        }
                        List<SketchBean> items = bizData.getItems();
                        // A short page marks the end. Exactly 20 items leaves more loading
                        // enabled, so the next pull-up may return zero items, which then sets the
                        // flag.
                        if(items.size() < 20)  gridView.setNoMoreDataMode(true);
                        else gridView.setNoMoreDataMode(false);
                        if (loadMode == MODE_LOAD_MORE && items != null && items.size() > 0) {
                            pageNo++;
                        }
                        sketches.addAll(items);
                        adapter.notifyDataSetChanged();
                        //调用最新数据接口
                        if(!items.isEmpty()){
                            // Detail requests cover only this page's items, one per sketch, not
                            // the whole list.
                            List<CourseDyncReq> courseDyncReqs = new ArrayList<>();
                            for(SketchBean item : items){
                                CourseDyncReq req = new CourseDyncReq();
                                req.setSketchId(item.getSketchId());
                                String teaId = "";
                                // Teacher ids are joined with a trailing comma: teachers 7 and 9
                                // give "7,9,", and no teachers give an empty string.
                                for(CourseTeacherInfoBean teacherInfoBean : item.getTeachers()){
                                    teaId+=teacherInfoBean.getTeaId()+",";
                                }
                                req.setTeaId(teaId);
                                courseDyncReqs.add(req);
                            }
                            submitCourseDynamics(courseDyncReqs);
                        }
                    } else {
                        // A missing body or item list leaves sketches and pageNo unchanged and
                        // only shows a toast.
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCodeError(String fCode, String failMsg) {
                    super.onCodeError(fCode, failMsg);
                    // On error, the list and pageNo stay as they were; only the loading indicators
                    // are closed.
                    hidenProgessDialog();
                    gridView.onRefreshComplete();
                }

            });

        }

    }

    /**
     * 获取课程最新动态
     */
    private void submitCourseDynamics(List<CourseDyncReq> courseDyncReqs) {
        CourseDyncListReq req = new CourseDyncListReq();
        // Snapshot of what is being sent, taken before the call, so requests queued by later
        // broadcasts are not removed when this response succeeds.
        final List<CourseDyncReq> sentReqs = new ArrayList<>(courseDyncReqs);
        req.setItems(courseDyncReqs);
        BaseRequestT baseRequest = new BaseRequestT(ProjectConfig.REQUEST_STYLE, req);
        Call sketchCall = BaseApiService.getService().getApiImp(ScheduleApi.class).getCourseDyncList(UserInfoHelper.getToken(), baseRequest);
        sketchCall.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(this, sketchCall) {

            @Override
            public void onSucceed(ResponseT<SketchListResp> resp, Retrofit re) {
                super.onSucceed(resp, re);
                SketchListResp bizData = resp.getBizData();
                if (bizData != null && bizData.getItems() != null) {
                    mergeSketches(bizData.getItems());
                    // A successful dynamics response removes only the requests it carried from the
                    // broadcast queue. On failure the queue is kept and resent with the next
                    // broadcast.
                    pendingCourseDyncReqs.removeAll(sentReqs);
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String fCode, String failMsg) {
                // The queue is not changed on error, so requests still in pendingCourseDyncReqs go
                // out with the next send from the queue.
                super.onCodeError(fCode, failMsg);
            }

        });
    }


    /**
     * 合并数据
     */
    private void mergeSketches(List<SketchBean> data) {
        // Each returned item updates every entry with an equal non-null sketch id, duplicates
        // included; returned items not in the list are ignored, so the list's size and order never
        // change. Only pay count, order status, status and teachers are copied.
        for (SketchBean newItem : data) {
            for (SketchBean item : sketches) {
                if (item.getSketchId() != null && item.getSketchId().equals(newItem.getSketchId())) {
                    item.setPayCount(newItem.getPayCount());
                    item.setOrderStatus(newItem.getOrderStatus());
                    item.setStatus(newItem.getStatus());
                    item.setTeachers(newItem.getTeachers());
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCastUtil.REFRESH_STU_COURSE_LIST);
        // Tied to the fragment's lifetime rather than its view's, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onBackPressed() {
        if(topicId != 0){
            // The reported time is the current visible interval plus all earlier ones. Example:
            // visible for 10 s, paused, then visible for 5 s before back: totalDuration is 10000
            // ms, plus 5000 ms now, giving 15000 ms.
            homePageModel.reportTopicEntry(topicId,topicName,(System.currentTimeMillis()-startTime+totalDuration));
        }
        return super.onBackPressed();
    }


}
