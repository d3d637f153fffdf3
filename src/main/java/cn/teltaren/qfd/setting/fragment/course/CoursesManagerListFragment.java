/*
 * Shows a paged list of courses of one type, fetched from the schedule API into a pull-to-refresh
 * list. Pull-down, initData, a local refresh broadcast and a deferred refresh in onResume all
 * reload from page 1, while pull-up asks for the next page; each response goes through addCourses,
 * which replaces or appends depending on loadMode. updateEmptyState gates every request on network
 * availability and sets the empty view's text, image and retry tap. Tapping a row marks it
 * selected and opens its introduction in the split fragment. courseType is read by the first
 * request made in onCreate, so it needs to be set before then.
 */
package cn.teltaren.qfd.setting.fragment.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseManagerListReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.fragment.CoursesIntroduceFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.adapter.CourseManageAdapter;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Des:  课程管理列表
 */
public class CoursesManagerListFragment extends BaseFragment implements BaseFragment.CommonInitMethod {

    private static String TAG = CoursesManagerListFragment.class.getName();

    /**
     * Sent as the request type; 1 also gives listType 1, any other value listType 2.
     */
    private int courseType;
    private int listType;
    private View rootView;
    private PullToRefreshListView listView;
    private CourseManageAdapter adapter;
    private List<OTMScheduleDto> courseList = new ArrayList<>();
    private View emptyView;
    /**
     * 1 means reload from page 1 and replace the list, 2 means fetch the next page and append;
     * shared by requestData and addCourses, and read again when the response arrives.
     */
    private int loadMode = 1;
    private boolean selectedFlag = false;
    /**
     * Index into courseList of the row last tapped, or -1 before any tap; used to clear that row's
     * selected flag when another row is tapped.
     */
    private int selectedPosition = -1;
    private static final int MSG_SET_DATA = 1;
    private static final int MSG_REFRESH_COMPLETE = 2;
    /**
     * Page last requested, starting at 1.
     */
    private int pageNo = 1;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rapid repeat taps are ignored so the introduction is not opened twice.
            if (BtnClickUtils.isFastDoubleClick()) {
                return;
            }

            // the list has a pull-to-refresh header, so data indices are shifted by one
            final int courseIndex = position - 1;
            courseList.get(courseIndex).setSelected(true);

            // Example: after tapping data index 3, a tap on list position 6 gives courseIndex 5,
            // so item 5 is marked and item 3 cleared. The size check covers a list that shrank
            // after a page-1 reload.
            if (selectedPosition >= 0 && selectedPosition != courseIndex && selectedPosition < courseList.size()) {
                courseList.get(selectedPosition).setSelected(false);
            }
            adapter.notifyDataSetChanged();
            CoursesIntroduceFragment.startIntroduceFragment(getSplitFragment(), courseList.get(courseIndex).getSketchId(), 1).setParentfragment(CoursesManagerListFragment.this);

            selectedPosition = courseIndex;
        }
    };

    /**
     * Set when a refresh broadcast arrives while this fragment is not resumed; onResume then
     * reloads page 1 and clears it.
     */
    private boolean pendingRefresh = false;
    /**
     * Messages are handled later on the thread that created the fragment, so MSG_REFRESH_COMPLETE
     * defers ending the refresh animation; MSG_SET_DATA passes a course list through addCourses.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_DATA:
                    List<OTMScheduleDto> list = (List<OTMScheduleDto>) msg.obj;
                    addCourses(list);

                    break;

                case MSG_REFRESH_COMPLETE:
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once here, and onCreateView returns this same view each time together with its
        // list and data.
        rootView = View.inflate(getBaseActivity(), R.layout.courses_manager_list_fragment, null);

        // Order matters: initView creates the adapter that setAdapter attaches, and the listeners
        // and receiver are in place before initData starts the first request.
        initView(rootView);
        setAdapter();
        setListener();
        registerRefreshReceiver();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a refresh deferred by the broadcast receiver; SettingCourseManagerRightFragment
        // also calls onResume directly when it shows this list again.
        if (pendingRefresh) {
            showProgessDialog(R.string.common_note, R.string.common_loading);
            loadMode = 1;
            requestData();
            pendingRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterRefreshReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void initView(View view) {
        emptyView = view.findViewById(R.id.data_empty_layout);
        // With no network, the MSG_REFRESH_COMPLETE posted here is handled only after onCreate
        // returns, by which point listView has been assigned.
        updateEmptyState();

        listView = (PullToRefreshListView) view.findViewById(R.id.courses_listview);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The list shows emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        // The adapter is given courseList itself, so changes to it appear after
        // notifyDataSetChanged.
        adapter = new CourseManageAdapter(getBaseActivity(), courseList);
    }

    /**
     * Updates the empty view; returns true when there is no network.
     */
    private boolean updateEmptyState() {
        boolean netWorkAvali = true;
        // Without a network the loading dialog and refresh animation are ended, and tapping the
        // empty view retries through initData.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            hidenProgessDialog();
            handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
            netWorkAvali = true;
            TextView tv = ((TextView) emptyView.findViewById(R.id.data_empty_text));
            tv.setText(R.string.data_empty_txt_no_network);
            ((ImageView) emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initData();
                }
            });
        } else {
            // With a network the empty view shows the no-courses text and is not clickable, and
            // returning false lets requestData go on.
            netWorkAvali = false;
            ((ImageView) emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_search);
            if (courseType == 1) {
                ((TextView) emptyView.findViewById(R.id.data_empty_text)).setText(R.string.course_no);
            } else {
                ((TextView) emptyView.findViewById(R.id.data_empty_text)).setText(R.string.course_no);
            }
            emptyView.setOnClickListener(null);
        }
        return netWorkAvali;
    }

    @Override
    public void setAdapter() {
        listView.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(onItemClickListener);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadMode = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // When the last page came back short, pull-up only ends the animation and sends no
                // request.
                if (listView.getNoMoreDataMode()) {
                    handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
                } else {
                    loadMode = 2;
                    requestData();
                }
            }
        });
    }

    @Override
    public void initData() {

        // Used for the first load and the no-network retry: shows the loading dialog and reloads
        // page 1.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        loadMode = 1;
        requestData();

    }

    private void requestData() {
        // No request is sent offline; updateEmptyState has already ended the dialog and the
        // refresh animation.
        if (updateEmptyState()) {
            return;
        }
        CourseManagerListReq courseManagerListReq = new CourseManagerListReq();
        // Example: with pageNo at 2 a pull-up asks for 3, and any page-1 reload resets it to 1.
        if (loadMode == 1) {
            pageNo = 1;
        } else {
            pageNo += 1;
        }
        courseManagerListReq.setPageNo(pageNo);
        // Captured so the error handler can tell whether pageNo has moved since this request was
        // sent.
        final int requestedPageNo = pageNo;
        // The same 20 is the threshold onSucceed uses to detect the last page.
        courseManagerListReq.setPageSize(20);
        courseManagerListReq.setType(courseType);

        BaseRequestT<CourseManagerListReq> requestParams = new BaseRequestT<CourseManagerListReq>(ProjectConfig.REQUEST_STYLE,
                courseManagerListReq);
        Call<ResponseT<OTMScheduleResp>> courseListCall = BaseApiService.getService().getApiImp(ScheduleApi.class).getOTMTeaList(UserInfoHelper.getToken(), requestParams);
        courseListCall.enqueue(new BaseCallBackContext<OTMScheduleResp, ResponseT<OTMScheduleResp>>(CoursesManagerListFragment.this, courseListCall) {

            @Override
            public void onSucceed(ResponseT<OTMScheduleResp> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                CoursesManagerListFragment.this.hidenProgessDialog();
                listView.onRefreshComplete();
                OTMScheduleResp otmScheduleResp = result.getBizData();
                if (null != otmScheduleResp && null != otmScheduleResp.getItems()) {
                    // Example: 13 items come back, so no-more-data mode is set and the next
                    // pull-up sends nothing; exactly 20 leaves paging on.
                    if (otmScheduleResp.getItems().size() < 20) {
                        listView.setNoMoreDataMode(true);
                    } else {
                        listView.setNoMoreDataMode(false);
                    }

                    addCourses(otmScheduleResp.getItems());
                } else {
                    // A response without bizData or items leaves the list unchanged and shows a
                    // parse-failure toast.
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCodeError(String code, String resultDesc) {
                super.onCodeError(code, resultDesc);
                // A failed pull-up leaves the page number where it was, so the same page is asked for again.
                if (requestedPageNo > 1 && pageNo == requestedPageNo) {
                    pageNo = requestedPageNo - 1;
                }
                CoursesManagerListFragment.this.hidenProgessDialog();
                listView.onRefreshComplete();
            }

        });
    }

    /**
     * A null list is ignored. In mode 1 the old items are dropped first, so page 1 replaces the
     * list; otherwise the page is appended.
     */
    private void addCourses(List<OTMScheduleDto> courses) {
        if (null != courses) {
            if (loadMode == 1) {
                courseList.clear();
            }
            courseList.addAll(courses);
            adapter.notifyDataSetChanged();
        }
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
        if (courseType == 1) {
            listType = 1;
        } else {
            listType = 2;
        }
    }

    public boolean getSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_MANAGER_COURSE_LIST);
        // The receiver lives from onCreate to onDestroy, so refresh broadcasts reach this list
        // even while it is hidden.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BroadCastUtil.REFRESH_MANAGER_COURSE_LIST.equals(action)) {
                // When the fragment is not resumed, the reload waits for onResume through
                // pendingRefresh.
                if (isOnResume) {
                    showProgessDialog(R.string.common_note, R.string.common_loading);
                    loadMode = 1;
                    requestData();
                } else {
                    pendingRefresh = true;
                }
            }

        }
    };

}
