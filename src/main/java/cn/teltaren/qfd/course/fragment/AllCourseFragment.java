/*
 * Shows a paged course list laid out four courses to a row, filtered by section, grade, subject,
 * class time and sort order, and optionally limited to one topic. onCreate reads the launch
 * extras, builds the views and three copies of the filter grids (list header, pinned overlay and
 * empty view) that share five adapters, then initData loads the filter options and the first page.
 * Each filter or sort change writes shared fields such as sectionId, gradeId, subjectId,
 * schoolTime and sortBy, sets loadMode to 1 and calls requestCourseList, which sends those fields
 * to the schedule API and fills courseRows. After each page, submitCourseDync fetches live status
 * for the new courses and patches them in place. Local broadcasts queue more status requests,
 * which are sent at once while the fragment is resumed or otherwise on the next onResume.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBeanForSearch;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.OTMScheduleReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeList;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SubjectList;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.impl.SectionDataManager;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.CourseSectionAdapter;
import cn.teltaren.qfd.course.adapter.CourseConditionAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Implements OnClickListener for the sort buttons, the back view and the grade/subject bar.
 * CommonInitMethod supplies initView, setAdapter, setListener and initData, which onCreate calls
 * in that order after reading the intent extras.
 */
public class AllCourseFragment extends BaseFragment implements OnClickListener,
        BaseFragment.CommonInitMethod {
    private static String className = AllCourseFragment.class.getName();

    public AllCourseFragment() {
        super();
    }

    /**
     * Order grid tap: the item id becomes sortBy and goes through applySort, so the sort buttons,
     * the order grid and the request all agree. previousClickedId is reset to 0 so that the next
     * tap on a sort button in onClick is not ignored as a repeat of an earlier button tap.
     */
    OnItemClickListener orderClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CourseConditionItemBean item = (CourseConditionItemBean) orderAdapter.getItem(position);
            if (item != null) {
                sortBy = (int) item.getId();
                AllCourseFragment.this.applySort(sortBy);
                previousClickedId = 0;
            }
        }
    };

    /**
     * Time grid tap: stores the item id as schoolTime and its name for the filter label, marks it
     * in the adapter shared by all three time grids, and reloads from page 1.
     */
    OnItemClickListener timeClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CourseConditionItemBean item = (CourseConditionItemBean) timeAdapter.getItem(position);
            if (item != null) {
                schoolTime = (int) item.getId();

                timeName = item.getName();
                timeAdapter.selectById(item.getId());
                updateFilterLabel();
                showProgessDialog(R.string.common_note,
                        R.string.common_loading);
                loadMode = 1;
                requestCourseList();
            }
        }
    };

    /**
     * Section grid tap: swaps in the grade and subject options of the chosen section, then reads
     * back whichever grade and subject those adapters now mark as selected, so the ids sent with
     * the request match what the grids show.
     */
    OnItemClickListener sectionClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CourseConditionItemBean item = (CourseConditionItemBean) sectionAdapter.getItem(position);
            if (item != null) {
                sectionId = item.getId();

                sectionAdapter.selectById(item.getId());
                sectionName = item.getName();

                // This must run before the getSelected calls below; it replaces the grade and
                // subject lists and reselects a subject by name, so reading the selection first
                // would return the previous section's grade and subject.
                filterGradeSubjectBySection(item.getId());

                CourseConditionItemBean gradeItem = gradeAdapter.getSelected();
                if (gradeItem != null) {
                    gradeId = gradeItem.getId();
                    gradeName = gradeItem.getName();
                }

                CourseConditionItemBean subjectItem = subjectAdapter.getSelected();
                if (subjectItem != null) {
                    subjectId = subjectItem.getId();
                    subjectName = subjectItem.getName();
                }

                updateFilterLabel();
                showProgessDialog(R.string.common_note,
                        R.string.common_loading);
                loadMode = 1;
                requestCourseList();
            }
        }
    };

    /**
     * Grade grid tap: stores the grade id and name, marks it in the shared adapter and reloads
     * page 1. A grade id of 0 is the "全部" option, which makes updateFilterLabel show the section
     * name instead.
     */
    OnItemClickListener gradeClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CourseConditionItemBean item = (CourseConditionItemBean) gradeAdapter.getItem(position);
            if (item != null) {
                gradeId = item.getId();
                gradeName = item.getName();
                gradeAdapter.selectById(item.getId());
                updateFilterLabel();
                showProgessDialog(R.string.common_note,
                        R.string.common_loading);
                loadMode = 1;
                requestCourseList();
            }
        }
    };

    /**
     * Subject grid tap: besides storing the id and name, it records the name in
     * initialSubjectName, so when the section changes later filterGradeSubjectBySection reselects
     * a subject with the same name in the new section's list.
     */
    OnItemClickListener subjectClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CourseConditionItemBean item = (CourseConditionItemBean) subjectAdapter.getItem(position);
            if (item != null) {
                initialSubjectName = item.getName();

                subjectId = (int) item.getId();
                subjectName = item.getName();
                subjectAdapter.selectById(item.getId());
                updateFilterLabel();
                showProgessDialog(R.string.common_note,
                        R.string.common_loading);
                loadMode = 1;
                requestCourseList();
            }
        }
    };

    private View backView;
    private FrameLayout searchFrame;
    private PullToRefreshListView courseListView;
    private View emptyLayout;
    private TextView searchText;
    /**
     * Adapter for courseRows; each list item it shows is one row of up to four courses.
     */
    private CourseSectionAdapter courseAdapter;
    private CourseConditionAdapter orderAdapter;

    /**
     * Message codes for uiHandler: MSG_LOAD_CONDITIONS runs onConditionsLoaded, MSG_APPEND_PAGE
     * groups a course list from msg.obj into rows and appends them, MSG_REFRESH_COMPLETE ends the
     * pull-to-refresh animation.
     */
    private static final int MSG_LOAD_CONDITIONS = 1;
    private static final int MSG_APPEND_PAGE = 2;
    private static final int MSG_REFRESH_COMPLETE = 3;

    // 排序按钮点击状态记录
    private TextView instantClassText;
    private TextView personNumText;
    private LinearLayout priceLayout;
    private TextView priceText;
    private ImageView priceIcon;
    private TextView goodRateText;
    private LinearLayout gradeSubjectLayout;
    private TextView gradeSubjectText;
    /**
     * Id of the last view handled by onClick. The instant-class, person-count and good-rate
     * buttons do nothing when tapped again while this equals their own id, so a repeated tap does
     * not reload the same sort.
     */
    private int previousClickedId;

    /**
     * Number of the last page loaded. A full reload resets it to 1 and a load-more bumps it only
     * after a non-empty page, so a failed or empty load-more asks for the same page again next
     * time.
     */
    private int pageIndex = 1;
    /**
     * 1 means replace the list starting from page 1, 2 means append the next page; -1 is the value
     * before any request. Response handlers read this field, so it must be set before
     * requestCourseList is called.
     */
    private int loadMode = -1;
    private boolean isFirstLoad = true;
    /**
     * Sent unchanged as the course type of every list request.
     */
    private int courseType = 1;

    /**
     * Backing list of courseAdapter, passed by reference; it is changed in place with clear and
     * addAll and then the adapter is notified. Each inner list is one row of at most four courses
     * built by groupIntoRows.
     */
    private List<List<SketchBean>> courseRows = new ArrayList<List<SketchBean>>();
    private SectionDataManager conditionProvider;
    /**
     * Forwards a successful condition load to uiHandler, so onConditionsLoaded runs on the
     * handler's thread. On failure nothing is updated and the section, grade and subject grids
     * keep whatever they held.
     */
    private UpdateCallback loadCallback = new UpdateCallback() {
        @Override
        public void onSuccess() {
            uiHandler.sendEmptyMessage(MSG_LOAD_CONDITIONS);
        }

        @Override
        public void onFail() {
        }
    };

    private Context activityContext;
    /**
     * One entry per section, holding that section's grade and subject option lists; filled in
     * onConditionsLoaded and searched by section id in filterGradeSubjectBySection.
     */
    private List<SectionBeanForSearch> sectionSearches = new ArrayList<SectionBeanForSearch>();

    /**
     * Backing lists of the five condition adapters. Code replaces their contents with clear and
     * addAll, never the list objects, because each adapter holds its list instance.
     */
    private List<CourseConditionItemBean> sectionConditions = new ArrayList<CourseConditionItemBean>();
    private List<CourseConditionItemBean> gradeConditions = new ArrayList<CourseConditionItemBean>();
    private List<CourseConditionItemBean> subjectConditions = new ArrayList<CourseConditionItemBean>();
    private List<CourseConditionItemBean> timeConditions = new ArrayList<CourseConditionItemBean>();
    private List<CourseConditionItemBean> orderConditions = new ArrayList<CourseConditionItemBean>();

    private CourseConditionAdapter sectionAdapter;
    private CourseConditionAdapter gradeAdapter;
    private CourseConditionAdapter subjectAdapter;
    private CourseConditionAdapter timeAdapter;

    private boolean isTopic = false;
    /**
     * Section id sent with requests. The default of 1 can be replaced by the launch extra, and
     * onConditionsLoaded falls back to the first loaded section when the id is not among the
     * loaded sections.
     */
    private long sectionId = 1;
    /**
     * Grade and subject 0 match the id of the "全部" option from createAllOption; schoolTime and
     * sortBy 0 select the matching time and order items in loadConditionData.
     */
    private long gradeId = 0;
    private long subjectId = 0;
    private int schoolTime = 0;
    private int sortBy = 0;
    private int topicId = 0;
    private String topicName;
    /**
     * Display names used only to build the filter label; "全部" is compared literally in
     * updateFilterLabel to leave a part out.
     */
    private String sectionName = "全部";
    private String gradeName = "全部";
    private String subjectName = "全部";
    private String timeName = "全部";

    /**
     * Keys of the launch intent extras read by readIntentExtras.
     */
    private final String extraSectionId = "sectionId";
    private final String extraSubjectId = "SubjectID";
    private final String extraSubjectName = "subject_name";
    private final String extraTopicId = "topic_id";
    private final String extraTopicName = "topic_name";
    private final String extraIsTopic = "is_topic";

    /**
     * Subject name to preselect when a section's subjects are loaded; starts from the launch
     * intent and is updated by every subject tap.
     */
    private String initialSubjectName = "";
    // 头部其他配置项
    private View pinnedFilterView;
    private NoScrollGridView pinnedSectionGrid;
    private NoScrollGridView pinnedGradeGrid;
    private NoScrollGridView pinnedSubjectGrid;
    private NoScrollGridView pinnedTimeGrid;
    private NoScrollGridView pinnedOrderGrid;

    /**
     * Bar with the sort buttons and the filter label; suspendContainer shows it once the list
     * scrolls past the header.
     */
    private View stickyTopView;
    /**
     * Overlay above the list that holds either stickyTopView or pinnedFilterView, never both,
     * because every swap removes its children first.
     */
    private LinearLayout suspendContainer;

    /**
     * List header copy of the filter grids; it is only added when no topic is set.
     */
    private View headerView;
    private NoScrollGridView headerSectionGrid;
    private NoScrollGridView headerGradeGrid;
    private NoScrollGridView headerSubjectGrid;
    private NoScrollGridView headerTimeGrid;
    private NoScrollGridView headerOrderGrid;

    /**
     * Grids inside the empty view, so the filters stay reachable when the current filter matches
     * no course.
     */
    private NoScrollGridView emptySectionGrid;
    private NoScrollGridView emptyGradeGrid;
    private NoScrollGridView emptySubjectGrid;
    private NoScrollGridView emptyTimeGrid;
    private NoScrollGridView emptyOrderGrid;

    private HomePageModel homePageModel;
    private List<GradeList> gradeList;
    private List<SubjectList> subjectList;
    /**
     * Time accounting for the topic report: onPause adds the span since the last onResume to
     * totalDuration, and onBackPressed adds the still-open span.
     */
    private long resumeTime = 0;
    private long totalDuration = 0;

    /**
     * Returns the view already built in onCreate, which the fragment lifecycle runs first, so the
     * view is built only once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return rootView;
    }

    private View rootView, unusedIcon;
    private TextView actionBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();
        // The root view is inflated here because everything below needs it. readIntentExtras must
        // come first since initView and setListener branch on topicId, and setAdapter must come
        // after initView has found the grids.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.all_course_fragment, null, false);
        initView(rootView);
        setAdapter();
        setListener();
        registerCourseReceiver();
        initData();

        // Used only in onBackPressed to report time spent on a topic.
        homePageModel = new HomePageModel(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerCourseReceiver in onCreate, so the receiver listens for the whole
        // fragment lifetime, including while paused; paused broadcasts are queued, not sent.
        unregisterCourseReceiver();
    }

    private boolean hasPendingRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // Flushes status requests queued by courseReceiver while the fragment was not resumed; the
        // queue is passed as is and is emptied only when the response succeeds.
        if (hasPendingRefresh) {
            submitCourseDync(pendingCourseReqs);
            hasPendingRefresh = false;
        }

        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();

        totalDuration += System.currentTimeMillis() - resumeTime;
    }

    /**
     * Copies launch settings into fields. A section id extra only applies when present (not -1).
     * Missing extras leave subjectId and topicId at 0 and the two names null.
     */
    public void readIntentExtras() {
        activityContext = getActivity();
        isTopic = getActivity().getIntent().getBooleanExtra(extraIsTopic, false);

        long tempSectionId = getActivity().getIntent().getLongExtra(extraSectionId, -1);
        if (tempSectionId > -1 && sectionId != tempSectionId) {
            sectionId = tempSectionId;
        }

        subjectId = getActivity().getIntent().getLongExtra(extraSubjectId, 0);
        // May be null; filterGradeSubjectBySection checks for null before comparing.
        initialSubjectName = getActivity().getIntent().getStringExtra(extraSubjectName);
        topicId = getActivity().getIntent().getIntExtra(extraTopicId, 0);
        topicName = getActivity().getIntent().getStringExtra(extraTopicName);
    }

    /**
     * Finds and inflates all views, creates the adapters and sets visibility for topic or normal
     * mode. Only the grids are bound here; adapters are attached in setAdapter.
     */
    @Override
    public void initView(View view) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        emptyLayout = rootView.findViewById(R.id.all_course_empty_layout);
        emptySectionGrid = (NoScrollGridView) emptyLayout.findViewById(R.id.section_condition_gridview);
        emptyGradeGrid = (NoScrollGridView) emptyLayout.findViewById(R.id.grade_condition_gridview);
        emptySubjectGrid = (NoScrollGridView) emptyLayout.findViewById(R.id.subject_condition_gridview);
        emptyTimeGrid = (NoScrollGridView) emptyLayout.findViewById(R.id.time_condition_gridview);
        emptyOrderGrid = (NoScrollGridView) emptyLayout.findViewById(R.id.order_condition_gridview);

        searchText = (TextView) (rootView.findViewById(R.id.txt_search));
        courseListView = (PullToRefreshListView) rootView.findViewById(R.id.home_page_list_view);
        // PullToRefreshListView shows emptyLayout whenever the course adapter has no rows, which
        // is why the empty view carries its own filter grids.
        courseListView.setEmptyView(emptyLayout);

        backView = rootView.findViewById(R.id.backView);
        backView.setOnClickListener(this);

        suspendContainer = (LinearLayout) rootView.findViewById(R.id.view_suspend);
        stickyTopView = layoutInflater.inflate(R.layout.all_course_top1, null, false);
        pinnedFilterView = layoutInflater.inflate(R.layout.all_course_top2, null, false);

        gradeSubjectLayout = (LinearLayout) stickyTopView.findViewById(R.id.linear_grade_subject);
        gradeSubjectLayout.setOnClickListener(this);

        bindViews(stickyTopView);
        // removeAllViewsInLayout clears the container before adding, so it holds exactly one bar.
        suspendContainer.removeAllViewsInLayout();
        suspendContainer.addView(stickyTopView);

        pinnedSectionGrid = (NoScrollGridView) pinnedFilterView.findViewById(R.id.section_condition_gridview);
        pinnedGradeGrid = (NoScrollGridView) pinnedFilterView.findViewById(R.id.grade_condition_gridview);
        pinnedSubjectGrid = (NoScrollGridView) pinnedFilterView.findViewById(R.id.subject_condition_gridview);
        pinnedTimeGrid = (NoScrollGridView) pinnedFilterView.findViewById(R.id.time_condition_gridview);
        pinnedOrderGrid = (NoScrollGridView) pinnedFilterView.findViewById(R.id.order_condition_gridview);

        // Inflated a second time because an Android view can have only one parent; the list header
        // and the pinned panel each need their own grids, wired to the same adapters.
        headerView = layoutInflater.inflate(R.layout.all_course_top2, null, false);
        headerSectionGrid = (NoScrollGridView) headerView.findViewById(R.id.section_condition_gridview);
        headerGradeGrid = (NoScrollGridView) headerView.findViewById(R.id.grade_condition_gridview);
        headerSubjectGrid = (NoScrollGridView) headerView.findViewById(R.id.subject_condition_gridview);
        headerTimeGrid = (NoScrollGridView) headerView.findViewById(R.id.time_condition_gridview);
        headerOrderGrid = (NoScrollGridView) headerView.findViewById(R.id.order_condition_gridview);

        // context comes from BaseFragment. Each adapter is shared by three grids, so a selection
        // made in one grid shows in all three after notify.
        sectionAdapter = new CourseConditionAdapter(context, sectionConditions);
        gradeAdapter = new CourseConditionAdapter(context, gradeConditions);
        subjectAdapter = new CourseConditionAdapter(context, subjectConditions);
        timeAdapter = new CourseConditionAdapter(context, timeConditions);
        orderAdapter = new CourseConditionAdapter(context, orderConditions);

        // In topic mode the list has no filter header and the filter views are hidden below,
        // leaving only the course list.
        if (topicId == 0) {
            courseListView.getRefreshableView().addHeaderView(headerView);
        }
        courseListView.setMode(PullToRefreshBase.Mode.BOTH);

        courseAdapter = new CourseSectionAdapter(this, activityContext, courseRows);

        searchFrame = (FrameLayout) rootView.findViewById(R.id.frame_search);
        // Must follow the creation of courseAdapter because the offline branch calls
        // notifyDataSetChanged on it; online, it sets the empty view text and filter visibility.
        showEmptyStateIfNeeded();

        if(topicId != 0){
            emptyLayout.findViewById(R.id.all_course_empty_condition_layout).setVisibility(View.GONE);
            suspendContainer.setVisibility(View.GONE);
            stickyTopView.setVisibility(View.GONE);
            pinnedFilterView.setVisibility(View.GONE);
            searchFrame.setVisibility(View.GONE);
        }else{
            pinnedFilterView.setVisibility(View.VISIBLE);
            searchFrame.setVisibility(View.VISIBLE);
        }
        actionBarTitle = (TextView)rootView.findViewById(R.id.actionbar_title);
        // A topic name from the intent replaces the default title.
        if(!TextUtils.isEmpty(topicName)){
            actionBarTitle.setText(topicName);
        }else{
            actionBarTitle.setText("全部课程");
        }


    }

    /**
     * Returns true when the network is unavailable, which makes callers skip loading. Offline, it
     * ends any refresh and the progress dialog, hides the filters, shows the no-network message
     * and makes a tap on the empty view retry initData (ignoring fast double taps). Online, it
     * restores the no-results message, removes that retry click and shows the filters unless a
     * topic is set.
     */
    private boolean showEmptyStateIfNeeded() {
        boolean isInterrupted = false;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            isInterrupted = true;
            // Rows are cleared only for a full reload, so a failed load-more keeps the courses
            // already shown.
            if (loadMode == 1) {
                courseRows.clear();
            }
            courseListView.onRefreshComplete();
            courseAdapter.notifyDataSetChanged();
            hidenProgessDialog();

            emptyLayout.findViewById(R.id.all_course_empty_condition_layout).setVisibility(View.GONE);
            suspendContainer.setVisibility(View.GONE);
            pinnedFilterView.setVisibility(View.GONE);

            // show network error
            ((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        initData();
                    }
                }
            });
        } else {
            ((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText("暂时没有满足条件的课程");
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_search);
            emptyLayout.setOnClickListener(null);

            if(topicId != 0){
                suspendContainer.setVisibility(View.GONE);
                emptyLayout.findViewById(R.id.all_course_empty_condition_layout).setVisibility(View.GONE);
                pinnedFilterView.setVisibility(View.GONE);
            }else{
                emptyLayout.findViewById(R.id.all_course_empty_condition_layout).setVisibility(View.VISIBLE);
                pinnedFilterView.setVisibility(View.VISIBLE);
            }

        }
        return isInterrupted;
    }

    @Override
    public void initData() {
        if (!showEmptyStateIfNeeded()) {
            loadConditionData();

            showProgessDialog(R.string.common_note,
                    R.string.common_loading);

            loadMode = 1;
            requestCourseList();
        }
    }

    @Override
    public void setAdapter() {
        headerSectionGrid.setAdapter(sectionAdapter);
        headerGradeGrid.setAdapter(gradeAdapter);
        headerSubjectGrid.setAdapter(subjectAdapter);
        headerTimeGrid.setAdapter(timeAdapter);
        headerOrderGrid.setAdapter(orderAdapter);

        pinnedSectionGrid.setAdapter(sectionAdapter);
        pinnedGradeGrid.setAdapter(gradeAdapter);
        pinnedSubjectGrid.setAdapter(subjectAdapter);
        pinnedTimeGrid.setAdapter(timeAdapter);
        pinnedOrderGrid.setAdapter(orderAdapter);

        emptySectionGrid.setAdapter(sectionAdapter);
        emptyGradeGrid.setAdapter(gradeAdapter);
        emptySubjectGrid.setAdapter(subjectAdapter);
        emptyTimeGrid.setAdapter(timeAdapter);
        emptyOrderGrid.setAdapter(orderAdapter);

        courseListView.setAdapter(courseAdapter);
    }

    @Override
    public void setListener() {
        if (topicId == 0) {
            courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // From the third list position on, the sort bar is put into the overlay;
                    // re-adding it here also replaces an open filter panel once the user scrolls.
                    if (firstVisibleItem >= 2) {
                        suspendContainer.removeAllViewsInLayout();
                        suspendContainer.addView(stickyTopView);
                        suspendContainer.setVisibility(View.VISIBLE);
                    } else {
                        suspendContainer.setVisibility(View.GONE);
                    }
                }
            });
        }

        courseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from page 1 with the current filters and sort.
                loadMode = 1;
                requestCourseList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With the no-more-data flag set, no request is made; the refresh is ended through
                // uiHandler so the pull-up spinner stops.
                if (courseListView.getNoMoreDataMode()) {
                    uiHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
                } else {
                    loadMode = 2;
                    requestCourseList();
                }
            }
        });
        // Filter and search listeners are attached only outside topic mode, matching the hidden
        // filter views.
        if (topicId == 0) {
            bindFilterListeners();
        }
    }

    /**
     * Handles the sticky bar and the back view; fast double taps are dropped. previousClickedId is
     * updated for every handled view, so the back or grade-bar taps also reset the repeat check.
     */
    @Override
    public void onClick(View view) {
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }

        int id = view.getId();
        // Replaces the sort bar in the overlay with the full filter panel; the scroll listener
        // brings the sort bar back.
        if (id == R.id.linear_grade_subject) {
            suspendContainer.setVisibility(View.VISIBLE);
            suspendContainer.removeAllViewsInLayout();
            suspendContainer.addView(pinnedFilterView);

        } else if (id == R.id.backView) {
            getActivity().onBackPressed();
        } else if (id == R.id.txt_instant_class) {
            // Example: sortBy is 0 and the last click was the person-count button; tapping instant
            // class sets sortBy 0 and reloads, while a second tap in a row does nothing.
            if (id != previousClickedId) {
                sortBy = 0;
                applySort(sortBy);
            }

        } else if (id == R.id.txt_person_num) {
            if (id != previousClickedId) {
                sortBy = 1;
                applySort(sortBy);
            }

        } else if (id == R.id.txt_class_price_layout) {
            // 价格排序在升序(2)与降序(3)之间切换
            if (sortBy != 2) {
                sortBy = 2;
            } else {
                sortBy = 3;
            }
            applySort(sortBy);

        } else if (id == R.id.txt_good_rate) {
            if (id != previousClickedId) {
                sortBy = 4;
                applySort(sortBy);
            }

        }
        previousClickedId = id;
    }

    /**
     * Common path for the sort buttons and the order grid: updates button highlights, marks the
     * matching order item, then reloads page 1 with the new sortBy.
     */
    private void applySort(int sortMode) {
        updateSortButtons(sortMode);
        orderAdapter.selectById(sortMode);
        showProgessDialog(R.string.common_note,
                R.string.common_loading);
        loadMode = 1;
        requestCourseList();
    }

    /**
     * Finds the sort buttons and the filter label in the sticky bar and routes their clicks to
     * onClick.
     */
    private void bindViews(View stickyTopView) {
        instantClassText = (TextView) stickyTopView
                .findViewById(R.id.txt_instant_class);
        personNumText = (TextView) stickyTopView
                .findViewById(R.id.txt_person_num);
        priceLayout = (LinearLayout) stickyTopView
                .findViewById(R.id.txt_class_price_layout);
        priceText = (TextView) stickyTopView
                .findViewById(R.id.txt_class_price);
        priceIcon = (ImageView) stickyTopView
                .findViewById(R.id.course_price_icon);
        goodRateText = (TextView) stickyTopView
                .findViewById(R.id.txt_good_rate);
        gradeSubjectText = (TextView) stickyTopView
                .findViewById(R.id.txt_grade_subject);

        instantClassText.setOnClickListener(this);
        personNumText.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        goodRateText.setOnClickListener(this);
    }

    // 更新排序按钮选中状态
    private void updateSortButtons(int sortMode) {
        if (sortMode == 0) {
            instantClassText.setTextColor(getResources().getColor(R.color.app_theme_color));
            instantClassText.setBackgroundResource(R.drawable.all_course_btn_orange);
        } else {
            instantClassText.setTextColor(getResources().getColor(R.color.black));
            instantClassText.setBackgroundResource(R.drawable.all_course_btn_white);
        }

        if (sortMode == 1) {
            personNumText.setTextColor(getResources().getColor(R.color.app_theme_color));
            personNumText.setBackgroundResource(R.drawable.all_course_btn_orange);
        } else {
            personNumText.setTextColor(getResources().getColor(R.color.black));
            personNumText.setBackgroundResource(R.drawable.all_course_btn_white);
        }

        if (sortMode == 2) {
            priceText.setTextColor(getResources().getColor(R.color.app_theme_color));
            priceLayout.setBackgroundResource(R.drawable.all_course_btn_orange);
            priceIcon.setImageResource(R.drawable.course_price_low_to_high);
        } else if (sortMode == 3) {
            priceText.setTextColor(getResources().getColor(R.color.app_theme_color));
            priceLayout.setBackgroundResource(R.drawable.all_course_btn_orange);
            priceIcon.setImageResource(R.drawable.course_price_high_to_low);
        } else {
            priceText.setTextColor(getResources().getColor(R.color.black));
            priceLayout.setBackgroundResource(R.drawable.all_course_btn_white);
            priceIcon.setImageResource(R.drawable.course_price_unselected);
        }

        if (sortMode == 4) {
            goodRateText.setTextColor(getResources().getColor(R.color.app_theme_color));
            goodRateText.setBackgroundResource(R.drawable.all_course_btn_orange);
        } else {
            goodRateText.setTextColor(getResources().getColor(R.color.black));
            goodRateText.setBackgroundResource(R.drawable.all_course_btn_white);
        }
    }

    /**
     * Builds the sticky bar label. Example: gradeId 0, sectionName "S", subjectName "M", timeName
     * "全部" gives "S,M"; after choosing grade "G" it becomes "G,M".
     */
    private void updateFilterLabel() {
        String filterLabel = (gradeId == 0 ? sectionName : gradeName);
        if (!subjectName.equals("全部")) {
            filterLabel += (","+subjectName);
        }

        if (!timeName.equals("全部")) {
            filterLabel += (","+timeName);
        }

        gradeSubjectText.setText(filterLabel);
    }

    private void bindFilterListeners() {
        // Fires on the keyboard search action or an Enter key event. A blank keyword returns false
        // so the editor keeps its default handling; otherwise the search activity is started by
        // its action string with the keyword, the field is cleared and the event is consumed.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isActionDown = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String keyword = searchText.getText().toString().trim();
                    if (keyword != null && keyword.length() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", keyword);
                        Intent intent = new Intent("cn.teltaren.qfd.course.activity.SearchKeywordCourseActivity");
                        intent.putExtras(bundle);
                        startActivity(intent);

                        searchText.setText("");
                        isActionDown = true;
                    }
                }
                return isActionDown;
            }
        });

        // All three copies of each grid use one listener per filter, so a tap anywhere updates the
        // same fields.
        headerSectionGrid.setOnItemClickListener(sectionClickListener);
        pinnedSectionGrid.setOnItemClickListener(sectionClickListener);
        emptySectionGrid.setOnItemClickListener(sectionClickListener);

        headerGradeGrid.setOnItemClickListener(gradeClickListener);
        pinnedGradeGrid.setOnItemClickListener(gradeClickListener);
        emptyGradeGrid.setOnItemClickListener(gradeClickListener);

        headerSubjectGrid.setOnItemClickListener(subjectClickListener);
        pinnedSubjectGrid.setOnItemClickListener(subjectClickListener);
        emptySubjectGrid.setOnItemClickListener(subjectClickListener);

        pinnedTimeGrid.setOnItemClickListener(timeClickListener);
        headerTimeGrid.setOnItemClickListener(timeClickListener);
        emptyTimeGrid.setOnItemClickListener(timeClickListener);

        headerOrderGrid.setOnItemClickListener(orderClickListener);
        pinnedOrderGrid.setOnItemClickListener(orderClickListener);
        emptyOrderGrid.setOnItemClickListener(orderClickListener);
    }

    /**
     * Builds the "全部" item with id 0, selected by default; it is placed first in every grade and
     * subject list, and its id matches the default gradeId and subjectId of 0.
     */
    private CourseConditionItemBean createAllOption() {
        CourseConditionItemBean conditionItemBean = new CourseConditionItemBean();
        conditionItemBean.setId(0);
        conditionItemBean.setName("全部");
        conditionItemBean.setIsSelected(true);
        return conditionItemBean;
    }

    // 课程列表获取
    private void requestCourseList() {
        if (showEmptyStateIfNeeded()) {
            return;
        }
        int pageNum = 1;
        if (loadMode == 1) {
            pageIndex = 1;
        } else {
            pageNum = pageIndex + 1;
        }

        OTMScheduleReq req = new OTMScheduleReq();
        req.setPageNo(pageNum);
        req.setPageSize(20);
        req.setIsDync(2);
        // The long ids are narrowed to int because the request fields take int.
        req.setSectionId((int) sectionId);
        req.setGradeId((int) gradeId);
        req.setSubjectId((int) subjectId);
        req.setSchoolTime(schoolTime);
        req.setSortBy(sortBy);
        // Sent as text; 0 when no topic was given.
        req.setTopicId("" + topicId);
        req.setCourseType(courseType);

        BaseRequestT<OTMScheduleReq> baseRequestT = new BaseRequestT<OTMScheduleReq>(
                ProjectConfig.REQUEST_STYLE, req);

        Call<ResponseT<SketchListResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .getOTMStuList(UserInfoHelper.getToken(), baseRequestT);

        call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(
                this, call) {
            @Override
            public void onSucceed(ResponseT<SketchListResp> response, Retrofit retrofitt) {
                super.onSucceed(response, retrofitt);
                // The refresh and dialog are ended before the body is checked, so a bad response
                // still stops both.
                courseListView.onRefreshComplete();
                AllCourseFragment.this.hidenProgessDialog();
                SketchListResp sketchListInfo = response.getBizData();
                // A missing body or item list shows a parse-failure toast and leaves the current
                // rows as they are.
                if (sketchListInfo == null || sketchListInfo.getItems() == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    // A full reload clears the old rows only after a valid response, so a failed
                    // reload keeps showing the previous results.
                    if (loadMode == 1) {
                        courseRows.clear();
                    }
                    List<SketchBean> courseBeans = sketchListInfo.getItems();

                    // if we need, warn user that no more data here.
                    if (courseBeans.size() < 20) {
                        courseListView.setNoMoreDataMode(true);
                    } else {
                        courseListView.setNoMoreDataMode(false);
                    }
                    // Only load-more advances the page counter; a full reload already set it to 1
                    // before the request.
                    if (loadMode == 2) {
                        if (courseBeans != null && courseBeans.size() > 0) {
                            pageIndex++;
                        }
                    }
                    List<List<SketchBean>> rows = groupIntoRows(courseBeans);

                    if (rows != null && rows.size() > 0) {
                        courseRows.addAll(rows);
                    }
                    courseAdapter.notifyDataSetChanged();
                    // Builds one status request per course in this page. Teacher ids are joined
                    // with a trailing comma, e.g. teachers 7 and 9 give "7,9,".
                    if (!courseBeans.isEmpty()) {
                        List<CourseDyncReq> reqs = new ArrayList<CourseDyncReq>();
                        for (SketchBean bean : courseBeans) {
                            CourseDyncReq req = new CourseDyncReq();
                            req.setSketchId(bean.getSketchId());

                            String teaId = "";
                            for (CourseTeacherInfoBean teacher : bean.getTeachers()) {
                                teaId += (teacher.getTeaId()+",");
                            }
                            req.setTeaId(teaId);
                            reqs.add(req);
                        }
                        submitCourseDync(reqs);
                    }
                }
            }

            // On an error code the spinners stop and the list stays unchanged.
            @Override
            public void onCodeError(String errCode, String message) {
                super.onCodeError(errCode, message);
                AllCourseFragment.this.hidenProgessDialog();
                courseListView.onRefreshComplete();
            }
        });
    }

    /**
     * Sends sketch and teacher ids to the course-dynamic endpoint; the returned items carry
     * current pay count, order status, status and teachers, which updateSketchStatus copies onto
     * the shown courses.
     */
    private void submitCourseDync(final List<CourseDyncReq> reqs){
        CourseDyncListReq req = new CourseDyncListReq();
        req.setItems(reqs);

        BaseRequestT<CourseDyncListReq> baseRequestT = new BaseRequestT<CourseDyncListReq>(
                ProjectConfig.REQUEST_STYLE, req);

        Call<ResponseT<SketchListResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class).getCourseDyncList(
                        UserInfoHelper.getToken(), baseRequestT);

        call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(AllCourseFragment.this, call) {
            @Override
            public void onSucceed(ResponseT<SketchListResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);

                SketchListResp bizData = response.getBizData();
                if (bizData == null || bizData.getItems() == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    List<SketchBean> submitSkethchs = bizData.getItems();

                    AllCourseFragment.this.updateSketchStatus(submitSkethchs);

                    // A successful response removes the sent requests from the pending queue.
                    // On an error the queue is left as it is.
                    pendingCourseReqs.removeAll(reqs);
                }
            }

            @Override
            public void onCodeError(String errCode, String message) {
                super.onCodeError(errCode, message);
            }
        });
    }

    /**
     * For each returned course, every shown course with the same sketch id gets its pay count,
     * order status, status and teachers replaced; courses without a sketch id are skipped. The
     * loops cost returned items times shown courses, and the adapter is notified once at the end.
     */
    private void updateSketchStatus(List<SketchBean> submitSkethchs){
        for (SketchBean submitSketch : submitSkethchs) {
            for (List<SketchBean> beans : courseRows) {
                for (SketchBean bean : beans) {
                    if(bean.getSketchId() == null)
                        continue;
                    if(bean.getSketchId().equals(submitSketch.getSketchId())){
                        bean.setPayCount(submitSketch.getPayCount());
                        bean.setOrderStatus(submitSketch.getOrderStatus());
                        bean.setStatus(submitSketch.getStatus());
                        bean.setTeachers(submitSketch.getTeachers());
                    }
                }
            }
        }
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the time and order options from CourseUtil with the current schoolTime and sortBy
     * preselected, then starts the asynchronous section, grade and subject load, whose success
     * arrives through loadCallback. A new SectionDataManager is created on every call, including
     * retries.
     */
    private void loadConditionData() {
        List<CourseConditionItemBean> timeItems = CourseUtil.getCourseTimeCondition();
        for (CourseConditionItemBean c : timeItems) {
            if (c.getId() == schoolTime) {
                c.setIsSelected(true);
                // timeName follows the preselected time item so the filter label matches it.
                timeName = c.getName();
            }
        }

        // Contents are swapped in place so that timeAdapter, which holds this list, sees the new
        // items.
        timeConditions.clear();
        timeConditions.addAll(timeItems);

        List<CourseConditionItemBean> sortItems = CourseUtil.getCourseOrderCondition();
        for (CourseConditionItemBean c : sortItems) {
            if (c.getId() == sortBy) {
                c.setIsSelected(true);
            }
        }
        orderConditions.clear();
        orderConditions.addAll(sortItems);

        timeAdapter.notifyDataSetChanged();
        orderAdapter.notifyDataSetChanged();
        updateSortButtons(sortBy);

        conditionProvider = new SectionDataManager(getBaseActivity(), this, loadCallback);
        conditionProvider.loadAllData(0);
    }

    /**
     * Runs after the condition load. It rebuilds the section options, adds one search unit per
     * section, and keeps sectionId only if some section has that id, otherwise switching to the
     * first section. Grade and subject options are attached to the unit with the same section id,
     * each list starting with "全部". Selection and labels are refreshed only when both grade and
     * subject lists arrived.
     */
    private void onConditionsLoaded() {
        List<SectionBean> sections = conditionProvider.getSections();
        boolean isFilterValid = false;
        sectionConditions.clear();
        for (SectionBean section : sections) {
            CourseConditionItemBean condition = new CourseConditionItemBean();
            condition.setId(section.getId());
            condition.setName(section.getName());
            sectionConditions.add(condition);

            SectionBeanForSearch searchUnit = new SectionBeanForSearch();
            searchUnit.setSectionId(section.getId());
            sectionSearches.add(searchUnit);

            if (section.getId() == sectionId) {
                isFilterValid = true;
            }
        }

        if (!isFilterValid) {
            sectionId = sections.get(0).getId();
        }

        gradeList = conditionProvider.getGradeLists();
        subjectList = conditionProvider.getSubjectLists();
        if (gradeList != null && subjectList != null) {
            for (GradeList gradeWrap : gradeList) {
                if (gradeWrap == null) {
                    continue;
                }
                List<CourseConditionItemBean> grades = new ArrayList<CourseConditionItemBean>();
                grades.add(this.createAllOption());

                List<GradeBean> gradeBeans = gradeWrap.getGradeList();
                if (gradeBeans != null) {
                    for (GradeBean grade : gradeBeans) {
                        CourseConditionItemBean condition = new CourseConditionItemBean();
                        try {
                            // The grade id is parsed only when StringUtils.isDigital accepts it;
                            // any exception is swallowed and the item is still added.
                            if (StringUtils.isDigital(grade.getId())) {
                                condition.setId(Integer.parseInt(grade.getId()));
                                condition.setName(grade.getName());
                            }
                        } catch (Exception e) {
                        }
                        grades.add(condition);
                    }
                }
                for (SectionBeanForSearch searchUnit : sectionSearches) {
                    if (searchUnit.getSectionId() == gradeWrap.getSectionId()) {
                        searchUnit.setGradeList(grades);
                    }
                }
            }

            for (SubjectList subjectWrap : subjectList) {
                if (subjectWrap == null) {
                    continue;
                }
                List<CourseConditionItemBean> subjects = new ArrayList<CourseConditionItemBean>();
                subjects.add(this.createAllOption());
                List<SubjectBean> subjectBeans = subjectWrap.getSubjectList();
                if (subjectBeans != null) {
                    for (SubjectBean subject : subjectBeans) {
                        CourseConditionItemBean condition = new CourseConditionItemBean();
                        condition.setId(subject.getId());
                        condition.setName(subject.getName());
                        subjects.add(condition);
                    }
                }

                for (SectionBeanForSearch searchUnit : sectionSearches) {
                    if (searchUnit.getSectionId() == subjectWrap.getSectionId()) {
                        searchUnit.setSubjectList(subjects);
                    }
                }
            }

            // With every section's lists built, the grids are filled for the current section and
            // the current ids are reselected, so names for the label come from the loaded data.
            filterGradeSubjectBySection(sectionId);

            sectionAdapter.selectById(sectionId);
            sectionName = sectionAdapter.getSelected().getName();

            gradeAdapter.selectById(gradeId);
            gradeName = gradeAdapter.getSelected().getName();

            subjectAdapter.selectById(subjectId);
            subjectName = subjectAdapter.getSelected().getName();

            updateFilterLabel();
        }
    }

    /**
     * Copies the chosen section's grade and subject lists into the shared backing lists; if no
     * unit has that section id, the lists stay as they were. Subjects are scanned from last to
     * first for initialSubjectName. Example: subjects ["全部", A, B] with initial name A: B is
     * deselected, then A is selected and the scan stops. With a name not in the list, all are
     * deselected and at index 0 the "全部" item is selected.
     */
    private void filterGradeSubjectBySection(long sectionId) {
        for (SectionBeanForSearch searchUnit : sectionSearches) {
            if (searchUnit.getSectionId() == sectionId) {
                gradeConditions.clear();
                gradeConditions.addAll(searchUnit.getGradeList());

                subjectConditions.clear();
                List<CourseConditionItemBean> targetSubjects = searchUnit.getSubjectList();
                subjectConditions.addAll(targetSubjects);

                if (subjectAdapter != null) {
                    for (int i = subjectConditions.size() - 1; i >= 0; i--) {
                        CourseConditionItemBean subject = subjectConditions.get(i);
                        if (initialSubjectName != null && initialSubjectName.equals(subject.getName())) {
                            subjectAdapter.selectById(subject.getId());
                            subject.setIsSelected(true);
                            break;
                        } else {
                            subject.setIsSelected(false);
                        }
                        if (i == 0) {
                            subjectAdapter.selectById(subject.getId());
                        }
                    }
                }
            }
        }

        // Each adapter is checked for null because this method can run before or after the
        // adapters exist.
        if (sectionAdapter != null)
            sectionAdapter.notifyDataSetChanged();
        if (subjectAdapter != null)
            subjectAdapter.notifyDataSetChanged();
        if (gradeAdapter != null)
            gradeAdapter.notifyDataSetChanged();
    }

    /**
     * 将课程列表按4个一组分组，例如A,B,C,D,E,F,G,H 分组为(A,B,C,D),(E,F,G,H)
     */
    private List<List<SketchBean>> groupIntoRows(List<SketchBean> recData) {
        if (recData == null || recData.size() == 0) {
            return null;
        }

        for (SketchBean bean : recData) {
            bean.setOrderStatus(-1);
        }

        List<List<SketchBean>> rows = new ArrayList<List<SketchBean>>();
        List<SketchBean> row = null;
        for (int i = 0; i < recData.size(); i++) {
            SketchBean item = recData.get(i);
            if (i % 4 == 0) {
                if (i != 0) {
                    if (row != null && row.size() > 0)
                        rows.add(row);
                }

                row = new ArrayList<SketchBean>();
            }
            row.add(item);
        }

        if (row != null && row.size() > 0) {
            rows.add(row);
        }

        return rows;
    }

    /**
     * In topic mode, reports the topic id, name and total visible time: paused spans in
     * totalDuration plus the span since the last onResume. Example: 30 s visible, paused, then 10
     * s visible gives 40000 ms.
     */
    @Override
    public boolean onBackPressed() {
        if(topicId != 0){
            homePageModel.reportTopicEntry(topicId, topicName, System.currentTimeMillis() - resumeTime +totalDuration);
        }
        return super.onBackPressed();

    }

    /**
     * Created with the default constructor, so it posts to the looper of the thread that built the
     * fragment. Callbacks such as loadCallback use it to reach UI code.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_CONDITIONS:
                    onConditionsLoaded();
                    break;
                case MSG_APPEND_PAGE:
                    // The list in msg.obj is grouped and appended without clearing existing rows.
                    List<SketchBean> dataRows = (List<SketchBean>) msg.obj;

                    List<List<SketchBean>> rows = groupIntoRows(dataRows);
                    if (rows != null && rows.size() > 0) {
                        courseRows.addAll(rows);
                    }

                    courseAdapter.notifyDataSetChanged();
                    break;
                case MSG_REFRESH_COMPLETE:
                    courseListView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Status requests from broadcasts waiting to be sent; entries leave only when a
     * submitCourseDync response succeeds.
     */
    private List<CourseDyncReq> pendingCourseReqs = new ArrayList<CourseDyncReq>();
    /**
     * Listens for REFRESH_STU_COURSE_LIST broadcasts. A CourseDyncReq in the "courseDyncReq" extra
     * is queued; when isOnResume from BaseFragment is true the whole queue is sent now, otherwise
     * hasPendingRefresh makes onResume send it. A broadcast without that extra changes nothing.
     */
    private BroadcastReceiver courseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_STU_COURSE_LIST.equals(action)) {
                CourseDyncReq courseDyncReq = intent.getParcelableExtra("courseDyncReq");
                ArrayList<CourseDyncReq> reqs = null;
                if (reqs != null || courseDyncReq != null) {
                    if (reqs != null && reqs.size() > 0) {
                        for (CourseDyncReq req : reqs) {
                            pendingCourseReqs.add(req);
                        }
                    }

                    if (courseDyncReq != null) {
                        pendingCourseReqs.add(courseDyncReq);
                    }

                    if (isOnResume) {
                        submitCourseDync(pendingCourseReqs);
                    } else {
                        hasPendingRefresh = true;
                    }
                }
            }
        }
    };

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent within this app process reach
     * courseReceiver.
     */
    private void registerCourseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_STU_COURSE_LIST);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(courseReceiver, filter);
    }

    private void unregisterCourseReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(courseReceiver);
    }
}
