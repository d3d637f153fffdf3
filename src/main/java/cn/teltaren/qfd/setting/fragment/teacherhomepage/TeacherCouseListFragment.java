/*
 * Lists one teacher's courses in a pull-to-refresh list, loading twenty items per page from the
 * schedule service. onCreate builds the view and starts the first load, and onCreateView only
 * returns that view. Pull-down, the no-network retry and a stale-list broadcast (acted on in
 * onResume) reload page 1, while pull-up asks for the next page. The request and its callback
 * share loadMode and currentPage to decide whether a page replaces sketchList or is appended to
 * it. Each received page is then sent in a second request, whose reply updates status fields of
 * matching entries in place.
 */
package cn.teltaren.qfd.setting.fragment.teacherhomepage;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.adapter.TeacherCourseAdapter;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class TeacherCouseListFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private PullToRefreshListView refreshListView;
    TeacherCourseAdapter adapter;
    private LinearLayout backView;
    private TextView titleView;
    private HomePageModel homePageModel;
    private String teacherId;
    private String teacherName;
    /**
     * 加载模式
     */
    private int loadMode = 1;

    private List<SketchBean> sketchList = new ArrayList<SketchBean>();

    private ListView listView;

    private View emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // rootView is inflated and wired in onCreate, which runs before onCreateView, so the first
        // request can start before the view is attached.
        return rootView;
    }


    /**
     * Set by refreshReceiver and cleared in onResume. Several broadcasts received while the
     * fragment is in the background still cause only one page-1 reload when it resumes.
     */
    private boolean needRefresh = false;

    /**
     * Registered at the end of onCreate and removed in onDestroy, so the receiver listens for the
     * fragment's whole life, not just while it is visible.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW.equals(action)) {
                needRefresh = true;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared as soon as the request is enqueued, not when it completes.
        if (needRefresh) {
            loadMode = 1;
            requestCourseList();
            needRefresh = false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_teacher_couse_list_pad_layout, null, false);
        Bundle b = getArguments();
        // The hosting code must call setArguments before the fragment is created; otherwise
        // getArguments() returns null and this line throws.
        teacherId = b.getString("teacherId");
        teacherName = b.getString("teacherName");

        homePageModel = new HomePageModel(getActivity());
        homePageModel.onPageOpen();
        initViews();
        // The dialog stays up until the first callback or an offline checkNetwork hides it.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        requestCourseList();
        registerRefreshReceiver();
    }

    /**
     * Highest page number already merged into sketchList. loadMode 1 means reload from page 1 and
     * 2 means fetch the next page; a successful mode-1 load resets this to 1.
     */
    int currentPage = 1;


    private void initViews() {
        backView = (LinearLayout) rootView.findViewById(R.id.backView);
        backView.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleView.setText(teacherName+"的课程");
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshlv_couse);
        // BOTH turns on the pull-down and pull-up gestures, which map to onPullDownToRefresh and
        // onPullUpToRefresh below.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshListView.getRefreshableView();
        adapter = new TeacherCourseAdapter(getActivity(), sketchList, homePageModel);
        listView.setAdapter(adapter);
        emptyLayout = rootView.findViewById(R.id.data_empty_layout);
        listView.setEmptyView(emptyLayout);
        // Hidden until a request fails with an empty adapter, or checkNetwork finds no network, so
        // the placeholder does not flash while the first page loads.
        listView.getEmptyView().setVisibility(View.GONE);
        // Sets the empty view's text, image and click handler for the current network state before
        // anything is loaded.
        checkNetwork();

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMode = 1;
                requestCourseList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉到底部判断是否还有更多数据
                if (refreshListView.getNoMoreDataMode()) {
                    // Once a short page has switched on no-more-data mode, pull-up sends no
                    // request and this message only ends the pull animation.
                    handler.sendEmptyMessage(1);
                } else {
                    loadMode = 2;
                    requestCourseList();
                }
            }
        });
    }

    /**
     * 获取课程列表
     */
    private void requestCourseList() {
        // checkNetwork returns true when offline, after it has already shown the no-network empty
        // view, so nothing is sent.
        if (checkNetwork()) {
            return;
        }
        int pageNo = 1;
        // loadMode 1 requests page 1 and resets paging once it succeeds; any other mode requests
        // the page after currentPage. Example: after pages 1 and 2 have loaded, currentPage is 2
        // and a pull-up asks for page 3.
        if (loadMode == 1) {
            pageNo = 1;
        } else {
            pageNo = currentPage + 1;
        }
        OTMScheduleReq otmScheduleReq = new OTMScheduleReq();
        otmScheduleReq.setPageNo(pageNo);
        // The page size 20 is also the threshold in onSucceed: any page with fewer items switches
        // on no-more-data mode.
        otmScheduleReq.setPageSize(20);
        otmScheduleReq.setIsDync(2);
        otmScheduleReq.setSortBy(0);
        otmScheduleReq.setTeacherId(teacherId);
        BaseRequestT<OTMScheduleReq> request = new BaseRequestT<OTMScheduleReq>(ProjectConfig.REQUEST_STYLE, otmScheduleReq);

        Call<ResponseT<SketchListResp>> responseTCall = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .getOTMStuList(UserInfoHelper.getToken(), request);
        responseTCall.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(this, responseTCall) {
                                  @Override
                                  public void onSucceed(ResponseT<SketchListResp> response, Retrofit retrofit) {
                                      super.onSucceed(response, retrofit);
                                      // The refresh animation and dialog are ended before the body
                                      // is checked, so they also close when the toast branch
                                      // returns early.
                                      handler.sendEmptyMessage(1);
                                      hidenProgessDialog();

                                      SketchListResp resp = response.getBizData();
                                      if (resp == null || resp.getItems() == null) {
                                          Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                                          return;
                                      }

                                      if (loadMode == 1) {
                                          // A page-1 result replaces everything shown instead of
                                          // being appended to it.
                                          sketchList.clear();
                                          currentPage = 1;
                                      }
                                      List<SketchBean> items = resp.getItems();

                                      // Example: a page of 20 items keeps pull-up able to fetch
                                      // more, while a page of 7 stops further pull-up requests.
                                      if (items.size() < 20) {
                                          refreshListView.setNoMoreDataMode(true);
                                      } else {
                                          refreshListView.setNoMoreDataMode(false);
                                      }

                                      if (loadMode == 2 && items != null && items.size() > 0) {
                                          // Example: with currentPage 2, a pull-up page of 20
                                          // items makes it 3. An empty page leaves it at 2, so the
                                          // next pull-up asks for page 3 again.
                                          currentPage++;
                                      }

                                      if (items != null && items.size() > 0) {
                                          CourseUtil.discardFirstRequest(items);
                                          sketchList.addAll(items);
                                      }
                                      adapter.notifyDataSetChanged();

                                      if (items != null && items.size() > 0) {
                                          List<CourseDyncReq> courseDyncs = new ArrayList<>();
                                          // Builds one CourseDyncReq per received item, holding
                                          // its sketch id and teacher ids. Only the page just
                                          // received is sent, not the whole list.
                                          for (SketchBean bean : resp.getItems()) {
                                              CourseDyncReq dyncReq = new CourseDyncReq();
                                              dyncReq.setSketchId(bean.getSketchId());
                                              dyncReq.setTeaId(bean.getAllTeachersId());
                                              courseDyncs.add(dyncReq);
                                          }
                                          // 请求动态信息
                                          requestCourseDynamic(courseDyncs);
                                      }

                                  }

                                  @Override
                                  public void onCodeError(String errCode, String errMessage) {
                                      super.onCodeError(errCode, errMessage);
                                      hidenProgessDialog();

                                      // A failed next-page load leaves the courses already loaded
                                      // on screen and shows the empty view only when nothing is
                                      // loaded.
                                      if (adapter.isEmpty()) {
                                          listView.getEmptyView().setVisibility(View.VISIBLE);
                                      } else {
                                          listView.getEmptyView().setVisibility(View.GONE);
                                      }

                                      handler.sendEmptyMessage(1);


                                  }
                              }
        );
    }

    /**
     * Every message, whatever its what value, only ends the list's refresh animation; callers send
     * 1, but the value is never checked.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshListView.onRefreshComplete();
        }

    };

    /**
     * 获取课程动态请求
     *
     * @param courseDynamicReques
     */
    public void requestCourseDynamic(List<CourseDyncReq> courseDynamicReques) {

        CourseDyncListReq request = new CourseDyncListReq();
        request.setItems(courseDynamicReques);

        Call<ResponseT<SketchListResp>> responseTCall = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .getCourseDyncList(UserInfoHelper.getToken(), new BaseRequestT<CourseDyncListReq>(ProjectConfig.REQUEST_STYLE, request));
        responseTCall.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(this, responseTCall) {
                                  @Override
                                  public void onSucceed(ResponseT<SketchListResp> response, Retrofit retrofit) {
                                      super.onSucceed(response, retrofit);
                                      // The reply reuses SketchListResp, and updateCourseStatus
                                      // merges its items into the entries already shown.
                                      SketchListResp resp = response.getBizData();
                                      if (resp == null || resp.getItems() == null) {
                                          Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                                          return;
                                      }
                                      updateCourseStatus(resp.getItems());
                                  }

                                  @Override
                                  public void onCodeError(String errCode, String errMessage) {
                                      // A failed status request leaves the listed entries with the
                                      // values from the list request.
                                      super.onCodeError(errCode, errMessage);
                                  }
                              }

        );

    }

    /**
     * 刷新课程在售状态
     *
     * @param courses
     */
    private void updateCourseStatus(List<SketchBean> courses) {
        // Compares each returned item with each entry in sketchList, so the cost is the product of
        // the two sizes. Every local entry whose sketchId equals a returned one has five fields
        // overwritten, including duplicate entries.
        for (SketchBean model : courses) {
            for (SketchBean couseModel : sketchList) {
                // Local entries without a sketch id can never match and keep their values.
                if (couseModel.getSketchId() == null)
                    continue;
                if (couseModel.getSketchId().equals(model.getSketchId())) {
                    couseModel.setPayCount(model.getPayCount());
                    couseModel.setOrderStatus(model.getOrderStatus());
                    couseModel.setStatus(model.getStatus());
                    couseModel.setSaleStatus(model.getSaleStatus());
                    couseModel.setTeachers(model.getTeachers());
                }
            }

        }
        // A single notify after all merges redraws the list once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when offline, meaning the caller must not send a request; returns false when
     * online.
     */
    private boolean checkNetwork() {
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            // 空页面的方法
            listView.getEmptyView().setVisibility(View.VISIBLE);
            hidenProgessDialog();
            handler.sendEmptyMessage(1);
            ((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            // Tapping the no-network placeholder retries a page-1 load, which runs this check
            // again before anything is sent.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadMode = 1;
                    requestCourseList();
                }
            });
            return true;
        } else {
            ((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText("老师正在努力准备课程...");
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_recommend_icon);
            // When online, the placeholder gets the no-courses text and image, and no tap handler;
            // its visibility is not changed here.
            emptyLayout.setOnClickListener(null);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Reports the event, then closes only this fragment when it sits in a split container, and
        // otherwise finishes the whole activity.
        if (v.getId() == R.id.backView) {
            homePageModel.reportEvent1005201();
            if (getSplitFragment() != null) {
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            } else {
                getActivity().finish();
            }

        }
    }


    @Override
    public boolean onBackPressed() {
        // Reports the same event as the back view, then lets the base class decide whether the
        // back press was handled.
        homePageModel.reportEvent1005201();
        return super.onBackPressed();
    }

}
