/*
 * Shows a paged list of courses that the user filters by section, grade, subject, time and sort
 * order. onCreate builds the views, then initData checks the network, fills the time and order
 * options, and starts a SectionDataManager load. Its callback posts message 1 to messageHandler,
 * and onSectionsLoaded then builds the per-section grade and subject options and reconciles the
 * stored selections. It posts queryTask, whose message 2 triggers requestCourseList. Each page is
 * split into rows of four and appended to mElements, then requestCourseDyncList fetches status and
 * teachers and merges them into the rows already shown. setCourseType and setFilterBean must be
 * called before onCreate, because both are read while the views are built.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.SortAndFilterBean;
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
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.CourseConditionAdapter;
import cn.teltaren.qfd.course.adapter.CourseSectionAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 全部课程列表页面,支持按学段、年级、科目、时间筛选和排序
 */
public class AllCourseFragmentNew extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {

	/**
	 * 课程加载模式
	 */
	private static final int MODE_REFRESH = 1;
	/**
	 * A refresh asks for page 1 and clears mElements when the response arrives; a load-more asks
	 * for pageIndex + 1 and appends the returned rows.
	 */
	private static final int MODE_LOAD_MORE = 2;
	private static final int MODE_NONE = 3;

	private static String TAG = AllCourseFragmentNew.class.getName();

	private Context activityContext;
	/**
	 * rootView is inflated once in onCreate and returned by onCreateView. Only one of topBarView
	 * and topBarAltView is inflated, chosen by courseType.
	 */
	private View rootView, pinnedHeaderView, emptyLayout, topBarView,
			topBarAltView, headerView;
	/**
	 * Each filter category has three grids: one in the list header (pinned), one in the panel that
	 * can be placed in suspendLayout (header), and one inside the empty view. setAdapter gives all
	 * three the same adapter, so a selection appears in every copy.
	 */
	private NoScrollGridView pinnedSectionGrid, pinnedGradeGrid,
			pinnedSubjectGrid, pinnedTimeGrid, pinnedOrderGrid,
			headerSectionGrid, headerGradeGrid, headerSubjectGrid,
			headerTimeGrid, headerOrderGrid, emptySectionGrid, emptyGradeGrid,
			emptySubjectGrid, emptyTimeGrid, emptyOrderGrid;
	private TextView gradeSubjectText, instantClassTextAlt, personNumTextAlt;
	private LinearLayout suspendLayout, gradeSubjectLayout,
			headerTimeConditionLayout, pinnedTimeConditionLayout,
			emptyTimeConditionLayout;
	/**
	 * 加载方式: 1为刷新第一页, 2为加载下一页
	 */
	private int loadMode = -1;
	private boolean needsInit = true;
	/**
	 * 列表适配器
	 */
	private CourseSectionAdapter listAdapter;
	/**
	 * 每组课程的小列表
	 */
	private List<List<SketchBean>> mElements = new ArrayList<List<SketchBean>>();
	/**
	 * 用于搜索的学段,课程,年级数据
	 */
	private List<SectionBeanForSearch> searchSections = new ArrayList<SectionBeanForSearch>();
	/**
	 * 学段数据
	 */
	private List<CourseConditionItemBean> sectionConditions = new ArrayList<CourseConditionItemBean>();
	/**
	 * 年级数据
	 */
	private List<CourseConditionItemBean> gradeConditions = new ArrayList<CourseConditionItemBean>();
	/**
	 * 课程数据
	 */
	private List<CourseConditionItemBean> subjectConditions = new ArrayList<CourseConditionItemBean>();
	/**
	 * 时间条件
	 */
	private List<CourseConditionItemBean> timeConditions = new ArrayList<CourseConditionItemBean>();
	/**
	 * 排序条件
	 */
	private List<CourseConditionItemBean> orderConditions = new ArrayList<CourseConditionItemBean>();
	/**
	 * 选中的筛选条件,默认
	 */
	private long selectedSectionId = 2;
	/**
	 * Grade and subject id 0 match the "全部" item that createAllItem puts first in every grade and
	 * subject list.
	 */
	private long selectedGradeId = 0;
	private long selectedSubjectId = 0;
	private int selectedTimeId = 0;
	/**
	 * For courseType 1 the sort ids are 0 instant, 1 person count, 2 and 3 price in either
	 * direction, and 4 good rate. For courseType 2 they are -1 instant and 1 person count.
	 */
	private int selectedOrderId = 0;
	/**
	 * A non-zero topic id hides every filter and sort control and leaves the grid click listeners
	 * unbound; it is still sent with each list request.
	 */
	private int topicId = 0;// 专题id
	private String topicName;
	/**
	 * 学段,年级,课程和时间的名字
	 */
	private String sectionName = "全部";
	private String gradeName = "全部";
	private String subjectName = "全部";
	private String timeName = "全部";
	/**
	 * 筛选参数的键名
	 */
	private final String sectionIdKey = "sectionId";
	private final String subjectIdKey = "SubjectID";
	private final String topicIdKey = "topic_id";
	private final String topicNameKey = "topic_name";
	private final String subjectNameKey = "subject_name";

	/**
	 * Subjects are matched by this name rather than by id, so a chosen subject carries over when
	 * the section changes and the new section's list has a subject with the same name.
	 */
	private String lastSubjectName = "";
	/**
	 * 年级和课程数据
	 */
	private List<GradeList> gradeLists;
	private List<SubjectList> subjectLists;
	/**
	 * 列表控件
	 */
	private PullToRefreshListView listView;
	/**
	 * 排序条件按钮
	 */
	private TextView instantClassText, personNumText;
	/**
	 * 排序的价格条件,需要自定义
	 */
	private LinearLayout priceLayout;
	/**
	 * These and instantClassText, personNumText and priceLayout are bound only when courseType is
	 * 1. The *Alt text views are bound for any other type.
	 */
	private TextView priceText, goodRateText;
	private ImageView priceIcon;

	/**
	 * Read at once by loadFilterArguments in onCreate, so it must be set before the fragment is
	 * created; a null value there throws.
	 */
	private SortAndFilterBean filterBean;
	/**
	 * Expected to be 1 or 2. It picks the top bar layout, the sort ids, whether the time row
	 * appears, and which order condition list is loaded.
	 */
	private int courseType;
	private SectionDataManager dataLoader;
	private HomePageModel homePageModel;
	/**
	 * When true, onSectionsLoaded keeps the section list given by setSectionConditions and reads
	 * the selection from its isSelected flags instead of rebuilding from dataLoader.
	 */
	private boolean sectionsProvided = false;
	/**
	 * Forces one course query after the first onSectionsLoaded even when no selection had to
	 * change.
	 */
	private boolean firstLoadPending = false;
	/**
	 * resumeTime marks the latest onResume. accumulatedTime sums earlier resumed spans, so visible
	 * time equals now - resumeTime + accumulatedTime.
	 */
	private long resumeTime = 0;
	private long accumulatedTime = 0;

	@Override
	public View onCreateView(LayoutInflater container, ViewGroup arg1,
			Bundle savedInstanceState) {
		// The view is built in onCreate rather than here, so the inflater argument is not used.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. Filter arguments are read first because topicId and courseType shape
		// initView. initView creates the adapters that setAdapter attaches. initData only starts
		// asynchronous loading, so homePageModel is ready before any click or back press can use
		// it.
		rootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.all_course_fragment_new, null, false);
		this.firstLoadPending = true;
		loadFilterArguments();
		initView(rootView);
		setAdapter();
		setListener();
		registerCourseReceiver();
		// Resets the flag so the first onSectionsLoaded rebuilds sections from dataLoader. This
		// also discards a flag set by an earlier setSectionConditions call.
		sectionsProvided = false;
		initData();
		homePageModel = new HomePageModel(getActivity());
	}

	@Override
	public void onDestroy() {
		// Saves the chosen section in account preferences before the fragment is torn down.
		AccountPreferences.getInstance().setSlectSectionId(selectedSectionId);
		super.onDestroy();
		// Removes the local broadcast receiver registered in onCreate, so queued dynamic requests
		// stop arriving after destruction.
		unregisterCourseReceiver();
	}

	/**
	 * 加载筛选需要的参数
	 */
	public void loadFilterArguments() {

		activityContext = getActivity();

		lastSubjectName = filterBean.getLastSubjectName();
		// A section id of 0 or below keeps the default of 2. Every other filter value is copied as
		// given, including 0.
		if (filterBean.getSectionId() > 0) {
			selectedSectionId = filterBean.getSectionId();
		}
		selectedGradeId = filterBean.getGradeId();
		selectedSubjectId = filterBean.getSubjectId();
		topicId = filterBean.getTopicId();
		topicName = filterBean.getTopicName();
		selectedTimeId = filterBean.getSchoolTime();
		selectedOrderId = filterBean.getSortBy();
		// Type 2 tabs use -1 for the instant tab, so that becomes the starting sort whatever
		// filterBean holds.
		if (courseType == 2) {
			selectedOrderId = -1;
		}
	}

	@Override
	public void initView(View rootView) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Views are looked up through this.rootView, which onCreate passes in as the same object.
		emptyLayout = this.rootView
				.findViewById(R.id.all_course_empty_layout);
		emptySectionGrid = (NoScrollGridView) emptyLayout
				.findViewById(R.id.section_condition_gridview);
		emptyGradeGrid = (NoScrollGridView) emptyLayout
				.findViewById(R.id.grade_condition_gridview);
		emptySubjectGrid = (NoScrollGridView) emptyLayout
				.findViewById(R.id.subject_condition_gridview);
		emptyTimeGrid = (NoScrollGridView) emptyLayout
				.findViewById(R.id.time_condition_gridview);
		emptyOrderGrid = (NoScrollGridView) emptyLayout
				.findViewById(R.id.order_condition_gridview);
		emptyTimeConditionLayout = (LinearLayout) emptyLayout
				.findViewById(R.id.all_course_time_condition_lin_id);

		listView = (PullToRefreshListView) this.rootView
				.findViewById(R.id.home_page_list_view);
		listView.setEmptyView(emptyLayout);

		suspendLayout = (LinearLayout) this.rootView
				.findViewById(R.id.view_suspend);
		// Type 1 gets a top bar with instant, person count, price and good rate tabs. Any other
		// type gets the two-tab bar. Either one is placed in suspendLayout straight away.
		if (this.courseType == 1) {
			topBarView = inflater.inflate(
					R.layout.all_course_top1, null, false);
			gradeSubjectLayout = (LinearLayout) topBarView
					.findViewById(R.id.linear_grade_subject);
			gradeSubjectLayout.setOnClickListener(this);
			bindTopBarViews(topBarView);
			suspendLayout.removeAllViewsInLayout();
			suspendLayout.addView(topBarView);
		} else {
			topBarAltView = inflater.inflate(
					R.layout.all_course_top3, null, false);
			gradeSubjectLayout = (LinearLayout) topBarAltView
					.findViewById(R.id.linear_grade_subject);
			gradeSubjectLayout.setOnClickListener(this);
			bindTopBarViews(topBarAltView);
			suspendLayout.removeAllViewsInLayout();
			suspendLayout.addView(topBarAltView);
		}
		// headerView and pinnedHeaderView come from the same layout but are separate instances.
		// One can sit in suspendLayout while the other stays attached as a list header.
		headerView = inflater.inflate(
				R.layout.all_course_top2, null, false);
		headerSectionGrid = (NoScrollGridView) headerView
				.findViewById(R.id.section_condition_gridview);
		headerGradeGrid = (NoScrollGridView) headerView
				.findViewById(R.id.grade_condition_gridview);
		headerSubjectGrid = (NoScrollGridView) headerView
				.findViewById(R.id.subject_condition_gridview);
		headerTimeGrid = (NoScrollGridView) headerView
				.findViewById(R.id.time_condition_gridview);
		headerOrderGrid = (NoScrollGridView) headerView
				.findViewById(R.id.order_condition_gridview);
		headerTimeConditionLayout = (LinearLayout) headerView
				.findViewById(R.id.all_course_time_condition_lin_id);

		pinnedHeaderView = inflater.inflate(
				R.layout.all_course_top2, null, false);

		pinnedSectionGrid = (NoScrollGridView) pinnedHeaderView
				.findViewById(R.id.section_condition_gridview);
		pinnedGradeGrid = (NoScrollGridView) pinnedHeaderView
				.findViewById(R.id.grade_condition_gridview);
		pinnedSubjectGrid = (NoScrollGridView) pinnedHeaderView
				.findViewById(R.id.subject_condition_gridview);
		pinnedTimeGrid = (NoScrollGridView) pinnedHeaderView
				.findViewById(R.id.time_condition_gridview);
		pinnedOrderGrid = (NoScrollGridView) pinnedHeaderView
				.findViewById(R.id.order_condition_gridview);

		pinnedTimeConditionLayout = (LinearLayout) pinnedHeaderView
				.findViewById(R.id.all_course_time_condition_lin_id);

		// The adapters must exist before setAdapter runs. Each wraps the condition list object
		// that is later cleared and refilled in place.
		sectionAdapter = new CourseConditionAdapter(context, sectionConditions);
		gradeAdapter = new CourseConditionAdapter(context, gradeConditions);
		subjectAdapter = new CourseConditionAdapter(context, subjectConditions);
		timeAdapter = new CourseConditionAdapter(context, timeConditions);
		orderAdapter = new CourseConditionAdapter(context, orderConditions);

		// 如果是专题筛选，就不需要添加筛选/排序条件的headerView
		if (topicId == 0) {
			listView.getRefreshableView().addHeaderView(pinnedHeaderView);
		}
		// BOTH allows pull-down to reload page 1 and pull-up to fetch the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listAdapter = new CourseSectionAdapter(this, activityContext,
				mElements, courseType);

		// listAdapter must exist before this call, because the offline branch calls
		// notifyDataSetChanged on it.
		updateEmptyState();
		if (topicId != 0) {
			emptyLayout.findViewById(
					R.id.all_course_empty_condition_layout)
					.setVisibility(View.GONE);
			suspendLayout.setVisibility(View.GONE);
			headerView.setVisibility(View.GONE);
			if (this.courseType == 1) {
				topBarView.setVisibility(View.GONE);
			} else if (courseType == 2) {
				topBarAltView.setVisibility(View.GONE);
			}
		} else {
			headerView.setVisibility(View.VISIBLE);
		}

		// The time row is shown only for courseType 1, which matches loadConditionData filling
		// timeConditions only for that type.
		if (courseType == 1) {
			emptyTimeConditionLayout.setVisibility(View.VISIBLE);
			headerTimeConditionLayout.setVisibility(View.VISIBLE);
			pinnedTimeConditionLayout.setVisibility(View.VISIBLE);
		} else if (courseType == 2) {
			emptyTimeConditionLayout.setVisibility(View.GONE);
			headerTimeConditionLayout.setVisibility(View.GONE);
			pinnedTimeConditionLayout.setVisibility(View.GONE);
		}

	}

	private CourseConditionAdapter sectionAdapter, gradeAdapter,
			subjectAdapter, timeAdapter, orderAdapter;

	/**
	 * 如果没有网络,显示空布局
	 */
	private boolean updateEmptyState() {
		// Returns true when there is no network, and callers then stop. When offline it clears the
		// rows only for a refresh, ends the pull animation, shows the no-network message, and
		// makes a tap on the empty layout retry initData. When online it restores the no-result
		// message, removes the retry tap, and shows or hides the filter panels according to
		// topicId.
		boolean bln = false;
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			// A load-more that fails for lack of network keeps the rows already shown; only a
			// refresh empties them.
			if (this.loadMode == MODE_REFRESH) {
				mElements.clear();
			}
			listView.onRefreshComplete();
			listAdapter.notifyDataSetChanged();
			hidenProgessDialog();
			emptyLayout.findViewById(
					R.id.all_course_empty_condition_layout)
					.setVisibility(View.GONE);
			suspendLayout.setVisibility(View.GONE);
			headerView.setVisibility(View.GONE);
			((TextView) emptyLayout
					.findViewById(R.id.data_empty_text))
					.setText(R.string.data_empty_txt_no_network);
			((ImageView) emptyLayout
					.findViewById(R.id.data_empty_image))
					.setImageResource(R.drawable.data_empty_icon_no_network);
			emptyLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					initData();
				}
			});
			bln = true;
		} else {
			((TextView) emptyLayout
					.findViewById(R.id.data_empty_text))
					.setText("暂时没有满足条件的课程");
			((ImageView) emptyLayout
					.findViewById(R.id.data_empty_image))
					.setImageResource(R.drawable.data_empty_icon_search);
			// Removing the listener stops a tap on an empty result from re-running initData once
			// the network is back.
			emptyLayout.setOnClickListener(null);
			if (topicId != 0) {
				suspendLayout.setVisibility(View.GONE);
				emptyLayout
						.findViewById(
								R.id.all_course_empty_condition_layout)
						.setVisibility(View.GONE);// 如果是专题，就不显示顶部条件，空布局也不显示条件
				headerView.setVisibility(View.GONE);
			} else {
				emptyLayout
						.findViewById(
								R.id.all_course_empty_condition_layout)
						.setVisibility(View.VISIBLE);
				headerView.setVisibility(View.VISIBLE);
			}
			bln = false;
		}
		return bln;
	}

	@Override
	public void initData() {
		// When offline, loading the conditions is skipped; the retry tap set in updateEmptyState
		// calls this again.
		boolean flag = updateEmptyState();
		if (flag) {
			return;
		}
		loadConditionData();
	}

	@Override
	public void setAdapter() {
		// One adapter per category is shared by the pinned, header and empty grids, so a
		// selectById or notifyDataSetChanged updates all three copies at once.
		pinnedSectionGrid.setAdapter(sectionAdapter);
		pinnedGradeGrid.setAdapter(gradeAdapter);
		pinnedSubjectGrid.setAdapter(subjectAdapter);
		pinnedTimeGrid.setAdapter(timeAdapter);
		pinnedOrderGrid.setAdapter(orderAdapter);

		headerSectionGrid.setAdapter(sectionAdapter);
		headerGradeGrid.setAdapter(gradeAdapter);
		headerSubjectGrid.setAdapter(subjectAdapter);
		headerTimeGrid.setAdapter(timeAdapter);
		headerOrderGrid.setAdapter(orderAdapter);

		emptySectionGrid.setAdapter(sectionAdapter);
		emptyGradeGrid.setAdapter(gradeAdapter);
		emptySubjectGrid.setAdapter(subjectAdapter);
		emptyTimeGrid.setAdapter(timeAdapter);
		emptyOrderGrid.setAdapter(orderAdapter);
		listView.setAdapter(listAdapter);
	}

	@Override
	public void setListener() {

		if (topicId == 0) {
			// Only unfiltered lists get the floating bar, since topic lists hide all filter
			// controls.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// From the third visible position on, the top bar is put back into
					// suspendLayout and shown. Above that, suspendLayout is hidden. This also
					// replaces a headerView panel that onClick may have placed there.
					if (firstVisibleItem >= 2) {
						suspendLayout.removeAllViewsInLayout();
						if (courseType == 1) {
							suspendLayout.addView(topBarView);
						} else if (courseType == 2) {
							suspendLayout.addView(topBarAltView);
						}
						suspendLayout.setVisibility(View.VISIBLE);
					} else {
						suspendLayout.setVisibility(View.GONE);
					}
				}
			});
		}

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMode = MODE_REFRESH;
				requestCourseList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Once a short page has set the no-more-data mode, a pull-up sends no request;
				// message 3 only ends the pull animation.
				if (listView.getNoMoreDataMode()) {
					messageHandler.sendEmptyMessage(3);
				} else {
					loadMode = MODE_LOAD_MORE;
					requestCourseList();
				}
			}
		});

		/**
		 * 课程筛选网格事件
		 */
		if (topicId == 0) {
			bindGridClickListeners();
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// 年级,课程筛选布局

		if (id == R.id.linear_grade_subject) {
			// Tapping the grade and subject summary places the full filter panel into
			// suspendLayout. The next scroll past position 2 swaps the top bar back in.
			suspendLayout.setVisibility(View.VISIBLE);
			suspendLayout.removeAllViewsInLayout();
			suspendLayout.addView(headerView);
		}

		// 返回键
		else if (id == R.id.backView) {
			// Reports the selected subject with the total time the fragment was resumed: the
			// current span plus the spans summed in onPause.
			homePageModel.reportSubjectEntry(selectedSubjectId,
					filterBean.getLastSubjectName(), System
							.currentTimeMillis()
							- resumeTime + accumulatedTime);
			getActivity().onBackPressed();
		}
		// 即时课程
		else if (id == R.id.txt_instant_class && id != lastClickId) {
			if (this.courseType == 1) {
				this.selectedOrderId = 0;
			} else if (this.courseType == 2) {
				this.selectedOrderId = -1;
			}
			reloadWithOrder(this.selectedOrderId);
		} else if (id == R.id.txt_person_num && id != lastClickId) {
			if (this.courseType == 1) {
				this.selectedOrderId = 1;
			} else if (this.courseType == 2) {
				this.selectedOrderId = 1;
			}
			reloadWithOrder(this.selectedOrderId);
		}
		// 排序条件
		else if (id == R.id.txt_class_price_layout) {
			// 切换排序升序降序
			if (this.selectedOrderId != 2) {
				this.selectedOrderId = 2;
			} else {
				this.selectedOrderId = 3;
			}
			reloadWithOrder(this.selectedOrderId);
		}
		// 好评率
		else if (id == R.id.txt_good_rate && id != lastClickId) {
			this.selectedOrderId = 4;
			reloadWithOrder(this.selectedOrderId);
		}
		// Updated for every click, including the summary and back views, so after tapping the
		// summary the same sort tab can be tapped again.
		lastClickId = id;
	}

	private int lastClickId;

	/**
	 * 重新根据排序条件加载数据
	 */
	private void reloadWithOrder(int orderId) {
		// Updates both the top bar tabs and the order grid, then reloads from page 1 with a
		// spinner shown until the response arrives.
		highlightSortTab(orderId);
		orderAdapter.selectById(orderId);
		showProgessDialog(R.string.common_note,
				R.string.common_loading);
		loadMode = MODE_REFRESH;
		requestCourseList();
	}

	/**
	 * 在置顶排序筛选的checkBox上添加事件
	 */
	private void bindTopBarViews(View view) {

		// Binds whichever top bar was inflated. Type 1 wires all four sort tabs; any other type
		// wires only the instant and person count tabs, both with this fragment as the click
		// listener.
		if (this.courseType == 1) {
			instantClassText = (TextView) view
					.findViewById(R.id.txt_instant_class);
			personNumText = (TextView) view
					.findViewById(R.id.txt_person_num);
			priceLayout = (LinearLayout) view
					.findViewById(R.id.txt_class_price_layout);
			priceText = (TextView) view
					.findViewById(R.id.txt_class_price);
			priceIcon = (ImageView) view
					.findViewById(R.id.course_price_icon);
			goodRateText = (TextView) view
					.findViewById(R.id.txt_good_rate);
			gradeSubjectText = (TextView) view
					.findViewById(R.id.txt_grade_subject);
			instantClassText.setOnClickListener(this);
			personNumText.setOnClickListener(this);
			priceLayout.setOnClickListener(this);
			goodRateText.setOnClickListener(this);

		} else {
			gradeSubjectText = (TextView) view
					.findViewById(R.id.txt_grade_subject);
			instantClassTextAlt = (TextView) view
					.findViewById(R.id.txt_instant_class);
			personNumTextAlt = (TextView) view
					.findViewById(R.id.txt_person_num);
			instantClassTextAlt.setOnClickListener(this);
			personNumTextAlt.setOnClickListener(this);
		}
	}

	/**
	 * 根据orderID来确定那个tab选中
	 * 
	 * @param orderId
	 */
	private void highlightSortTab(int orderId) {
		// Picks the tab set for the current course type; other course types leave every tab
		// unchanged.
		if (this.courseType == 1) {
			highlightTop1Tabs(orderId);
		} else if (this.courseType == 2) {
			highlightAltTabs(orderId);
		}
	}

	/**
	 * 当选择了一个排序后,改变tab背景和字体颜色
	 */
	private void highlightTop1Tabs(int orderId) {
		// Each recognised id paints its own tab orange with the theme text color and resets the
		// other three to gray and black. Any other id leaves every tab as it was.
		if (orderId == 0) {
			instantClassText.setTextColor(getResources().getColor(
					R.color.app_theme_color));
			instantClassText
					.setBackgroundResource(R.drawable.all_course_btn_orange);
			personNumText.setTextColor(getResources().getColor(
					R.color.black));
			personNumText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			priceText.setTextColor(getResources().getColor(
					R.color.black));
			priceLayout
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			priceIcon
					.setImageResource(R.drawable.course_price_unselected);
			goodRateText.setTextColor(getResources().getColor(
					R.color.black));
			goodRateText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
		}
		if (orderId == 1) {
			instantClassText.setTextColor(getResources().getColor(
					R.color.black));
			instantClassText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			personNumText.setTextColor(getResources().getColor(
					R.color.app_theme_color));
			personNumText
					.setBackgroundResource(R.drawable.all_course_btn_orange);
			priceText.setTextColor(getResources().getColor(
					R.color.black));
			priceLayout
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			priceIcon
					.setImageResource(R.drawable.course_price_unselected);
			goodRateText.setTextColor(getResources().getColor(
					R.color.black));
			goodRateText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
		}
		// The price icon shows the direction: 2 uses the low-to-high image and 3 the high-to-low
		// image.
		if (orderId == 2) {
			priceText.setTextColor(getResources().getColor(
					R.color.app_theme_color));
			priceLayout
					.setBackgroundResource(R.drawable.all_course_btn_orange);
			priceIcon
					.setImageResource(R.drawable.course_price_low_to_high);
			instantClassText.setTextColor(getResources().getColor(
					R.color.black));
			instantClassText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			personNumText.setTextColor(getResources().getColor(
					R.color.black));
			personNumText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			goodRateText.setTextColor(getResources().getColor(
					R.color.black));
			goodRateText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
		} else if (orderId == 3) {
			priceText.setTextColor(getResources().getColor(
					R.color.app_theme_color));
			priceLayout
					.setBackgroundResource(R.drawable.all_course_btn_orange);
			priceIcon
					.setImageResource(R.drawable.course_price_high_to_low);
			instantClassText.setTextColor(getResources().getColor(
					R.color.black));
			instantClassText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			personNumText.setTextColor(getResources().getColor(
					R.color.black));
			personNumText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			goodRateText.setTextColor(getResources().getColor(
					R.color.black));
			goodRateText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
		}
		if (orderId == 4) {
			goodRateText.setTextColor(getResources().getColor(
					R.color.app_theme_color));
			goodRateText
					.setBackgroundResource(R.drawable.all_course_btn_orange);
			personNumText.setTextColor(getResources().getColor(
					R.color.black));
			personNumText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			instantClassText.setTextColor(getResources().getColor(
					R.color.black));
			instantClassText
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			priceText.setTextColor(getResources().getColor(
					R.color.black));
			priceLayout
					.setBackgroundResource(R.drawable.all_course_btn_gray);
			priceIcon
					.setImageResource(R.drawable.course_price_unselected);
		}
	}

	private void highlightAltTabs(int orderId) {
		// Only -1 and 1 change the two tabs; any other sort id leaves both as they are.
		if (orderId == -1) {
			instantClassTextAlt.setTextColor(getResources().getColor(
					R.color.app_theme_color));
			instantClassTextAlt
					.setBackgroundResource(R.drawable.all_course_btn_orange);
			personNumTextAlt.setTextColor(getResources().getColor(
					R.color.black));
			personNumTextAlt
					.setBackgroundResource(R.drawable.all_course_btn_gray);
		}
		if (orderId == 1) {
			personNumTextAlt.setTextColor(getResources().getColor(
					R.color.app_theme_color));
			personNumTextAlt
					.setBackgroundResource(R.drawable.all_course_btn_orange);
			instantClassTextAlt.setTextColor(getResources().getColor(
					R.color.black));
			instantClassTextAlt
					.setBackgroundResource(R.drawable.all_course_btn_gray);
		}
	}

	/**
	 * 设置选择年级,科目之后的文字显示
	 */
	private void updateGradeSubjectText() {
		// The summary uses the grade name when a grade is chosen, otherwise the section name, then
		// appends subject and time when they are not "全部". Example: grade 0, section "初中", subject
		// "数学", time "全部" gives "初中,数学".
		String schoolStr = "";

		// 选择了年级时显示年级,否则显示学段
		if (selectedGradeId != 0) {
			schoolStr = gradeName;
		} else {
			schoolStr = sectionName;
		}

		// 如果选择了课程
		if (!subjectName.equals("全部")) {
			schoolStr += "," + subjectName;
		}
		// 如果选中了时间
		if (!timeName.equals("全部")) {
			schoolStr += "," + timeName;
		}
		gradeSubjectText.setText(schoolStr);
	}

	/**
	 * 为筛选网格控件绑定点击事件
	 */
	private void bindGridClickListeners() {
		// Each listener is shared by the three grids of its category, so a pick in any copy has
		// the same effect.
		pinnedSectionGrid.setOnItemClickListener(sectionItemListener);
		headerSectionGrid.setOnItemClickListener(sectionItemListener);
		emptySectionGrid.setOnItemClickListener(sectionItemListener);

		pinnedGradeGrid.setOnItemClickListener(gradeItemListener);
		headerGradeGrid.setOnItemClickListener(gradeItemListener);
		emptyGradeGrid.setOnItemClickListener(gradeItemListener);

		pinnedSubjectGrid.setOnItemClickListener(subjectItemListener);
		headerSubjectGrid.setOnItemClickListener(subjectItemListener);
		emptySubjectGrid.setOnItemClickListener(subjectItemListener);

		pinnedTimeGrid.setOnItemClickListener(timeItemListener);
		headerTimeGrid.setOnItemClickListener(timeItemListener);
		emptyTimeGrid.setOnItemClickListener(timeItemListener);

		pinnedOrderGrid.setOnItemClickListener(orderItemListener);
		headerOrderGrid.setOnItemClickListener(orderItemListener);
		emptyOrderGrid.setOnItemClickListener(orderItemListener);
	}

	@SuppressWarnings("unused")
	private void applyDefaultSelections() {
		if (subjectConditions != null && subjectConditions.size() > 0) {
			this.lastSubjectName = subjectConditions.get(0).getName();
			this.selectedSubjectId = (int) subjectConditions.get(0).getId();
			this.subjectName = subjectConditions.get(0).getName();
			subjectAdapter.selectById(subjectConditions.get(0).getId());
			updateGradeSubjectText();
		}
		if (gradeConditions != null && gradeConditions.size() > 0) {
			this.selectedGradeId = gradeConditions.get(0).getId();
			this.gradeName = gradeConditions.get(0).getName();
			gradeAdapter.selectById(this.selectedGradeId);
			updateGradeSubjectText();
		}
		if (subjectConditions != null && subjectConditions.size() > 0) {
			this.selectedSectionId = subjectConditions.get(0).getId();
			sectionAdapter.selectById(sectionConditions.get(0).getId());
			this.sectionName = sectionConditions.get(0).getName();

			applyGradeSubjectForSection(sectionConditions.get(0).getId());
		}

		if (timeConditions != null && timeConditions.size() > 0) {
			this.selectedTimeId = (int) timeConditions.get(0).getId();
			this.timeName = timeConditions.get(0).getName();
			timeAdapter.selectById(timeConditions.get(0).getId());
			updateGradeSubjectText();
		}
		if (orderConditions != null && orderConditions.size() > 0) {
			this.selectedOrderId = (int) orderConditions.get(0).getId();
			highlightSortTab(selectedOrderId);
			orderAdapter.selectById(this.selectedOrderId);
		}
	}

	/**
	 * 生成全部条目
	 * 
	 * @return
	 */
	private CourseConditionItemBean createAllItem() {

		// Builds the "全部" option with id 0, marked selected. It is put first in every grade and
		// subject list, so id 0 sends no grade or subject filter.
		CourseConditionItemBean itemBean = new CourseConditionItemBean();
		itemBean.setId(0);
		itemBean.setName("全部");
		itemBean.setIsSelected(true);
		return itemBean;
	}

	/**
	 * Only for courseType 2, appends 30 identical sample sketches, each with five sample teachers,
	 * to the given list. For other types the list is not changed.
	 */
	private void addSampleSketches(List<SketchBean> list) {
		if (list == null) {
			list = new ArrayList<SketchBean>();
		}
		if (this.courseType == 2) {
			for (int j = 0; j < 30; j++) {
				SketchBean b = new SketchBean();
				b.setApplyCount(10);
				b.setCourseId("3918");
				b.setCoverUrl("http://images.example/20160607163439.EdJG2CJovl.jpg");
				b.setEndTime(14665788000000L);
				b.setOrderStatus(0);
				b.setPrice("5");
				b.setSortGradeName("小学");
				b.setSortSubjectName("数");
				b.setStartTime(14665761000000L);
				b.setStatus(2);
				b.setTitle("高帅勉要钱的课要钱的课");
				b.setType(1);
				b.setSubjectId("19");
				b.setSubjectName("数学");
				b.setSysRecommend(0);
				b.setSketchId("3905");
				List<CourseTeacherInfoBean> teachers = new ArrayList<CourseTeacherInfoBean>();
				for (int i = 0; i < 5; i++) {
					CourseTeacherInfoBean teacher = new CourseTeacherInfoBean();
					teacher.setTeaName("示例教师");
					teacher.setTeaHeadImg("");
					teachers.add(teacher);
				}
				b.setTeachers(teachers);
				list.add(b);
			}
		}
	}

	/**
	 * 课程列表当前页码
	 */
	private int pageIndex = 1;
	/**
	 * Each list request takes the next number, and a success handler returns early unless its
	 * number is still the latest. Example: requests 3 and 4 are sent, and a response for 3 that
	 * arrives after 4 was sent is discarded.
	 */
	private int courseListSeq = 0;

	/**
	 * Page 1 is requested when loadMode is MODE_REFRESH; otherwise the page after pageIndex. pageIndex
	 * only advances when a MODE_LOAD_MORE response has items, so a failed or empty next-page request
	 * asks for the same page again. Example: after pages 1 and 2 load, pageIndex is 2 and the next
	 * pull-up asks for page 3.
	 */
	private void requestCourseList() {
		// When offline this ends the refresh and shows the no-network view instead of sending a
		// request.
		if (updateEmptyState()) {
			return;
		}
		int position;
		if (this.loadMode == MODE_REFRESH) {
			position = 1;
			pageIndex = 1;
		} else {
			position = pageIndex + 1;
		}
		// Captured at send time, so the response is handled with the mode it was requested with
		// even if loadMode changes before it returns.
		final int requestMode = this.loadMode;
		final int requestSeq = ++courseListSeq;
		OTMScheduleReq req = new OTMScheduleReq();
		req.setPageNo(position);
		// Page size 20 must match the size check on the response that decides whether more pages
		// exist.
		req.setPageSize(20);

		req.setIsDync(2);
		// The long ids are narrowed to int for the request.
		req.setSectionId((int) selectedSectionId);
		req.setGradeId((int) selectedGradeId);
		req.setSubjectId((int) selectedSubjectId);
		req.setSchoolTime(selectedTimeId);
		req.setSortBy(selectedOrderId);
		// The topic id is sent as a string, so no topic is sent as "0".
		req.setTopicId(topicId + "");
		req.setCourseType(courseType);
		BaseRequestT<OTMScheduleReq> btq = new BaseRequestT<OTMScheduleReq>(
				ProjectConfig.REQUEST_STYLE, req);
		Call<ResponseT<SketchListResp>> call = BaseApiService.getService()
				.getApiImp(ScheduleApi.class)
				.getOTMStuList(UserInfoHelper.getToken(), btq);
		call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(
				this, call) {
			@Override
			public void onSucceed(ResponseT<SketchListResp> t,
					Retrofit retrofit) {
				super.onSucceed(t, retrofit);
				// Dropping a stale response keeps an older filter or page from overwriting the
				// rows of a newer request.
				if (requestSeq != courseListSeq) {
					return;
				}
				listView.onRefreshComplete();
				hidenProgessDialog();
				SketchListResp pageBean = t.getBizData();
				// A missing payload shows a parse-failure toast and leaves the current rows
				// unchanged. The spinner and pull animation have already been stopped.
				if (pageBean == null || pageBean.getItems() == null) {
					Toast.makeText(context,
							R.string.xml_parser_failed,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 如果是第一页
				if (requestMode == MODE_REFRESH) {
					mElements.clear();
				}
				List<SketchBean> infos = pageBean.getItems();

				// A page of fewer than 20 items ends paging. Example: 45 matching courses arrive
				// as 20, 20 and 5, and the third page turns on the no-more-data mode.
				if (infos.size() < 20) {

					listView.setNoMoreDataMode(true);
				} else {
					listView.setNoMoreDataMode(false);
				}
				// Teachers are cleared here; mergeSketchStatus fills them in again from the
				// dynamic info response.
				if (infos != null && infos.size() > 0) {
					for (SketchBean info : infos) {
						info.setTeachers(null);
					}
				}
				// The page counter moves only when a next page actually returned items, so an
				// empty next page is asked for again on the next pull-up.
				if (requestMode == MODE_LOAD_MORE) {
					if (infos != null && infos.size() > 0) {
						pageIndex++;
					}
				}

				// groupIntoRows also resets each order status to -1 until the dynamic info merge
				// supplies the real value.
				List<List<SketchBean>> datas = groupIntoRows(infos);
				if (datas != null && datas.size() > 0) {
					mElements.addAll(datas);
				}
				listAdapter.notifyDataSetChanged();

				// 发出请求查询教师信息
				if (!infos.isEmpty()) {
					List<CourseDyncReq> dyncReqList = new ArrayList<CourseDyncReq>();
					for (SketchBean info : infos) {
						CourseDyncReq dyncReq = new CourseDyncReq();
						dyncReq.setSketchId(info.getSketchId());
						dyncReq.setTeaId(info.getAllTeachersId());
						dyncReqList.add(dyncReq);
					}
					requestCourseDyncList(dyncReqList);
				} else {
					// An empty page still posts saveTask, with a null parameter.
					saveTask.setParameter(null);
					ThreadPoolManager.getInstance().postShortTask(saveTask);
				}
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
				// On a server error code the spinner and pull animation are stopped and the rows
				// stay as they were.
				hidenProgessDialog();
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * 查询课程动态信息并合并到列表
	 */
	private void requestCourseDyncList(List<CourseDyncReq> courseDyncReqs) {
		CourseDyncListReq req = new CourseDyncListReq();
		req.setItems(courseDyncReqs);
		// This is an identity comparison: it is true only when the queue object itself was sent,
		// from the broadcast receiver or onResume. Only then is that queue cleared after success.
		final boolean sentPending = courseDyncReqs == pendingDyncReqs;
		BaseRequestT<CourseDyncListReq> btq = new BaseRequestT<CourseDyncListReq>(
				ProjectConfig.REQUEST_STYLE, req);
		Call<ResponseT<SketchListResp>> call = BaseApiService.getService()
				.getApiImp(ScheduleApi.class)
				.getCourseDyncList(UserInfoHelper.getToken(), btq);
		call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(
				this, call) {
			@Override
			public void onSucceed(ResponseT<SketchListResp> t,
					Retrofit retrofit) {
				super.onSucceed(t, retrofit);
				SketchListResp pageBean = t.getBizData();
				if (pageBean == null || pageBean.getItems() == null) {
					Toast.makeText(context,
							R.string.xml_parser_failed,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Queued broadcast requests are dropped once a response to that queue arrives.
				mergeSketchStatus(pageBean.getItems());
				if (sentPending) {
					pendingDyncReqs.clear();
				}

				// 保存历史数据
				List<SketchBean> infs = new ArrayList<SketchBean>();
				for (List<SketchBean> l : mElements) {
					infs.addAll(l);
				}
				saveTask.setParameter(infs);
				ThreadPoolManager.getInstance().postShortTask(saveTask);
			}

			@Override
			public void onCodeError(String code, String msg) {
				super.onCodeError(code, msg);
			}
		});
	}

	/**
	 * 将信息合并
	 * 
	 * @param courseDyncInfos
	 */
	private void mergeSketchStatus(List<SketchBean> courseDyncInfos) {
		// Each returned course is matched by sketch id against every row, so duplicates in the
		// list are all updated. Rows with a null sketch id are skipped. Pay count, order status,
		// status and teachers are copied across.
		for (SketchBean info : courseDyncInfos) {
			for (List<SketchBean> l : mElements) {
				for (SketchBean b : l) {
					if (b.getSketchId() != null
							&& b.getSketchId().equals(info.getSketchId())) {
						b.setPayCount(info.getPayCount());
						b.setOrderStatus(info.getOrderStatus());
						b.setStatus(info.getStatus());
						b.setTeachers(info.getTeachers());
					}
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化筛选条件
	 */
	private void loadConditionData() {
		// 时间条件
		if (this.courseType == 1) {
			// Only type 1 has time filters. The option whose id equals selectedTimeId is marked
			// selected, and its name is taken for the summary text.
			List<CourseConditionItemBean> newTimeCondition = CourseUtil
					.getCourseTimeCondition();
			for (CourseConditionItemBean b : newTimeCondition) {
				if (b.getId() == selectedTimeId) {
					b.setIsSelected(true);
					timeName = b.getName();
				}
			}
			timeConditions.clear();
			timeConditions.addAll(newTimeCondition);
			timeAdapter.notifyDataSetChanged();
		}
		List<CourseConditionItemBean> newOderCondition = null;
		// courseType must be 1 or 2 here. Otherwise the list stays null and the loop below throws.
		if (this.courseType == 1) {
			newOderCondition = CourseUtil.getCourseOrderCondition();
		} else if (this.courseType == 2) {
			newOderCondition = CourseUtil.getCourseOrderCondition2();
		}
		for (CourseConditionItemBean b : newOderCondition) {
			if (b.getId() == selectedOrderId) {
				b.setIsSelected(true);
			}
		}
		orderConditions.clear();
		orderConditions.addAll(newOderCondition);
		orderAdapter.notifyDataSetChanged();

		highlightSortTab(selectedOrderId);
		// A new loader is built on every call, so a retry from the empty view replaces the
		// previous one. Its success callback leads to onSectionsLoaded through message 1.
		dataLoader = new SectionDataManager(getBaseActivity(), this,
				this.loadCallback);
		dataLoader.loadAllData(0L);
	}

	/**
	 * The callback only posts a message, so onSectionsLoaded runs on messageHandler's thread
	 * whichever thread the loader reports on.
	 */
	private UpdateCallback loadCallback = new UpdateCallback() {

		@Override
		public void onSuccess() {
			messageHandler.sendEmptyMessage(1);
		}

		@Override
		public void onFail() {
		}
	};

	/**
	 * 当学段加载完毕咯哟
	 */
	private void onSectionsLoaded() {
		// Set whenever a stored selection had to change, so the list is queried again with the
		// corrected filters.
		boolean needsRequest = false;
		// With a supplied list, the item flagged selected wins. If its id differs from the current
		// section, a new query is needed, and the choice is written back to filterBean.
		if (sectionsProvided) {
			searchSections.clear();
			for (CourseConditionItemBean item : sectionConditions) {
				SectionBeanForSearch b = new SectionBeanForSearch();
				b.setSectionId(item.getId());
				searchSections.add(b);
				if (item.isSelected()) {
					if (item.getId() != selectedSectionId) {
						needsRequest = true;
						selectedSectionId = item.getId();
					}
					sectionName = item.getName();
					if (filterBean != null) {
						filterBean.setSectionId(selectedSectionId);
					}
				}
			}
		} else {
			// Rebuilds the section options from the loader and marks the one matching
			// selectedSectionId. When none matches, the first is chosen, which requires a
			// non-empty section list.
			Boolean hasSelected = false;
			List<SectionBean> sections = dataLoader.getSections();
			sectionConditions.clear();
			searchSections.clear();
			for (SectionBean item : sections) {
				CourseConditionItemBean bean = new CourseConditionItemBean();
				bean.setId(item.getId());
				bean.setName(item.getName());
				if (item.getId() == selectedSectionId) {
					bean.setIsSelected(true);
					hasSelected = true;
				}
				sectionConditions.add(bean);
				SectionBeanForSearch b = new SectionBeanForSearch();
				b.setSectionId(item.getId());
				searchSections.add(b);
			}
			if (!hasSelected) {
				this.selectedSectionId = sectionConditions.get(0).getId();
				sectionName = sectionConditions.get(0).getName();
				sectionConditions.get(0).setIsSelected(true);
			}
		}

		if (dataLoader != null) {
			gradeLists = dataLoader.getGradeLists();
			subjectLists = dataLoader.getSubjectLists();
			if (gradeLists != null && subjectLists != null) {

				// For each section, the grade options are "全部" followed by that section's grades,
				// stored on the matching searchSections entry.
				for (GradeList item : gradeLists) {
					if (item == null) {
						continue;
					}
					List<CourseConditionItemBean> gradeCons = new ArrayList<CourseConditionItemBean>();
					gradeCons.add(createAllItem());
					List<GradeBean> grades = item.getGradeList();
					if (grades != null) {
						for (GradeBean g : grades) {
							CourseConditionItemBean bean = new CourseConditionItemBean();
							try {
								// Only numeric grade ids are parsed. A grade with a non-numeric id
								// is still added, but with the bean's unset id and name.
								if (StringUtils.isDigital(g.getId())) {
									bean.setId(Integer.parseInt(g.getId()));
									bean.setName(g.getName());
								}
							} catch (Exception e) {
							}
							gradeCons.add(bean);
						}
					}
					for (SectionBeanForSearch sb : searchSections) {
						if (sb.getSectionId() == item.getSectionId()) {
							sb.setGradeList(gradeCons);
						}
					}
				}
				// Subject options are built the same way: "全部" first, then the section's subjects
				// by id and name.
				for (SubjectList s : subjectLists) {
					if (s == null) {
						continue;
					}
					List<CourseConditionItemBean> subjectCons = new ArrayList<CourseConditionItemBean>();
					subjectCons.add(createAllItem());
					List<SubjectBean> subjects = s.getSubjectList();
					if (subjects != null) {
						for (SubjectBean g : subjects) {
							CourseConditionItemBean subjectcon = new CourseConditionItemBean();
							subjectcon.setId(g.getId());
							subjectcon.setName(g.getName());
							subjectCons.add(subjectcon);
						}

					}
					for (SectionBeanForSearch sb : searchSections) {
						if (sb.getSectionId() == s.getSectionId()) {
							sb.setSubjectList(subjectCons);
						}
					}
				}

				// Loads the grade and subject options for the chosen section before the stored
				// grade and subject ids are checked against them.
				applyGradeSubjectForSection(selectedSectionId);
				sectionAdapter.selectById(selectedSectionId);
				// A section id missing from the options falls back to the first section and forces
				// a new query. The fallback is written back to filterBean.
				if (sectionAdapter.getSelected() == null
						&& sectionConditions != null
						&& sectionConditions.get(0) != null) {
					this.selectedSectionId = sectionConditions.get(0)
							.getId();
					this.sectionName = sectionConditions.get(0).getName();
					sectionAdapter.selectById(selectedSectionId);
					filterBean.setSectionId(selectedSectionId);
					needsRequest = true;
				} else {
					this.sectionName = sectionAdapter.getSelected().getName();
				}
				// A grade id missing for this section falls back to the first grade option, which
				// is "全部", and forces a query.
				gradeAdapter.selectById(selectedGradeId);
				if (gradeAdapter.getSelected() == null
						&& gradeConditions != null
						&& gradeConditions.get(0) != null) {
					this.selectedGradeId = gradeConditions.get(0).getId();
					this.gradeName = gradeConditions.get(0).getName();
					gradeAdapter.selectById(selectedGradeId);
					filterBean.setGradeId(selectedGradeId);
					needsRequest = true;
				} else {
					this.gradeName = gradeAdapter.getSelected().getName();
				}
				// A subject id missing for this section is first looked up by lastSubjectName; if
				// no name matches, the first subject option ("全部") is used. Either way a query
				// follows.
				subjectAdapter.selectById(selectedSubjectId);
				if (subjectAdapter.getSelected() == null
						&& subjectConditions != null) {
					boolean found = false;
					for (CourseConditionItemBean subjectConditionItemBean : subjectConditions) {
						if (subjectConditionItemBean != null
								&& subjectConditionItemBean.getName() != null
								&& lastSubjectName != null
								&& subjectConditionItemBean.getName()
										.equals(lastSubjectName)) {
							this.selectedSubjectId = subjectConditionItemBean
									.getId();
							this.subjectName = subjectConditionItemBean
									.getName();
							found = true;
							break;
						}
					}
					if (!found && subjectConditions.get(0) != null) {
						this.selectedSubjectId = subjectConditions.get(0)
								.getId();
						this.subjectName = subjectConditions.get(0)
								.getName();
					}
					subjectAdapter.selectById(selectedSubjectId);
					needsRequest = true;
				} else {
					this.subjectName = subjectAdapter.getSelected().getName();
				}
				updateGradeSubjectText();
				// The query is posted through queryTask and message 2, so the first page is
				// requested from the handler.
				if (needsRequest || firstLoadPending) {
					this.firstLoadPending = false;
					showProgessDialog(R.string.common_note,
							R.string.common_loading);
					ThreadPoolManager.getInstance().postShortTask(queryTask);
				}
			}
		}

	}

	/**
	 * Copies the chosen section's grade and subject options into the lists the adapters already
	 * hold, using clear and addAll rather than reassignment. Subjects are scanned from the end:
	 * the last one named lastSubjectName is selected; otherwise index 0, the "全部" item, is.
	 * Example: with subjects [全部, 语文, 数学] and lastSubjectName "语文", index 1 is selected. An
	 * unknown section id leaves the lists unchanged.
	 */
	private void applyGradeSubjectForSection(long sectionId) {
		for (SectionBeanForSearch b : searchSections) {
			if (b.getSectionId() == sectionId) {
				gradeConditions.clear();
				gradeConditions.addAll(b.getGradeList());
				subjectConditions.clear();
				List<CourseConditionItemBean> subjects = b.getSubjectList();
				subjectConditions.addAll(subjects);

				if (subjectAdapter != null) {
					for (int i = subjectConditions.size() - 1; i >= 0; i--) {
						CourseConditionItemBean itemBean = subjectConditions
								.get(i);
						if (lastSubjectName != null
								&& lastSubjectName.equals(itemBean.getName())) {
							subjectAdapter.selectById(itemBean.getId());
							itemBean.setIsSelected(true);
							break;
						} else {
							itemBean.setIsSelected(false);
							if (i == 0) {
								subjectAdapter.selectById(itemBean.getId());
								break;
							}
						}
					}
				}
			}
		}
		if (sectionAdapter != null) {
			sectionAdapter.notifyDataSetChanged();
		}
		if (subjectAdapter != null) {
			subjectAdapter.notifyDataSetChanged();
		}
		if (gradeAdapter != null) {
			gradeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 将源数据以四个为单位切割成多个列表,并重置订单状态
	 * 
	 * @param source
	 * @return
	 */
	private List<List<SketchBean>> groupIntoRows(List<SketchBean> source) {
		// Returns null for a null or empty source; otherwise rows of four in the original order.
		// Example: 10 items give rows of 4, 4 and 2. Every item's order status is first set to -1.
		List<List<SketchBean>> result = null;
		if (source != null && source.size() != 0) {
			for (SketchBean b : source)
				b.setOrderStatus(-1);
			result = new ArrayList<List<SketchBean>>();
			List<SketchBean> current = null;
			for (int i = 0; i < source.size(); i++) {
				SketchBean b = source.get(i);

				// Each index divisible by 4 closes the previous row and starts a new one. The last
				// partial row is added after the loop.
				if (i % 4 == 0) {
					if (i != 0) {
						if (current != null && current.size() > 0) {
							result.add(current);
						}
					}
					current = new ArrayList<SketchBean>();
				}

				current.add(b);
			}
			if (current != null && current.size() > 0) {
				result.add(current);
			}
		}
		return result;
	}

	ThreadPoolTask saveTask = new ThreadPoolTask("saveCourseListTask") {

		@Override
		public void doTask(Object param) {
		}
	};

	/**
	 * 查询课程的后台任务
	 */
	ThreadPoolTask queryTask = new ThreadPoolTask("queryCourseListTask") {

		@Override
		public void doTask(Object param) {

			// The message carries no data, so handler case 2 adds no rows and only triggers the
			// first page request.
			Message msg = messageHandler.obtainMessage(2);

			msg.obj = null;
			messageHandler.sendMessage(msg);
			shouldQueryFirstPage = true;
		}
	};

	/**
	 * 为true时在处理完缓存数据后请求第一页数据
	 */
	private boolean shouldQueryFirstPage = true;
	// 待查询动态信息的请求参数
	private ArrayList<CourseDyncReq> pendingDyncReqs = new ArrayList<CourseDyncReq>();

	/**
	 * Set when a broadcast arrives while the fragment is not resumed. onResume then sends the
	 * queued requests once.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Each REFRESH_STU_COURSE_LIST broadcast queues the request parcelled under "courseDyncReq"
	 * onto pendingDyncReqs. While resumed, the whole queue is sent at once. Otherwise sending
	 * waits for onResume.
	 */
	private BroadcastReceiver courseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadCastUtil.REFRESH_STU_COURSE_LIST.equals(action)) {
				CourseDyncReq topRequestForm = (CourseDyncReq) intent
						.getParcelableExtra("courseDyncReq");
				ArrayList<CourseDyncReq> pendingRequestForms = null;
				if (pendingRequestForms != null
						|| topRequestForm != null) {
					if (pendingRequestForms != null
							&& pendingRequestForms.size() > 0) {
						for (CourseDyncReq form : pendingRequestForms) {
							pendingDyncReqs.add(form);
						}
					}
					if (topRequestForm != null) {
						pendingDyncReqs.add(topRequestForm);
					}

					// 当在前台时，发出请求，当在后台时，存入队列，等待前台时再请求
					if (isOnResume) {
						requestCourseDyncList(pendingDyncReqs);
					} else {
						pendingRefresh = true;
					}
				}
			}
		}
	};

	/**
	 * The receiver is registered through LocalBroadcastManager, so it gets only this app's local
	 * broadcasts.
	 */
	private void registerCourseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadCastUtil.REFRESH_STU_COURSE_LIST);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				courseReceiver, filter);
	}

	private void unregisterCourseReceiver() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				courseReceiver);
	}

	/**
	 * Message 1 means section data is loaded, 2 appends any rows in msg.obj and may start the
	 * first page request, and 3 ends a pull-up that has no more data. The Handler has no explicit
	 * Looper, so it uses the Looper of the thread that creates the fragment.
	 */
	Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// 学段等筛选数据加载完毕
			case 1: {
				onSectionsLoaded();
			}
				break;
			// 加载数据
			case 2:

				List<SketchBean> data = (List<SketchBean>) msg.obj;

				if (data != null) {

					List<List<SketchBean>> datas = groupIntoRows(data);
					if (datas != null && datas.size() > 0) {
						mElements.addAll(datas);
					}
				}
				listAdapter.notifyDataSetChanged();

				// 加载
				if (shouldQueryFirstPage) {
					loadMode = MODE_REFRESH;
					requestCourseList();
					shouldQueryFirstPage = false;
				}
				break;
			case 3:
				listView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	public int getCourseType() {
		return courseType;
	}

	/**
	 * Must be called before onCreate, because initView and loadFilterArguments branch on this
	 * value.
	 */
	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Sends the dynamic requests queued while the fragment was in the background, then clears
		// the flag so they are not sent twice.
		if (pendingRefresh) {
			requestCourseDyncList(pendingDyncReqs);
			pendingRefresh = false;
		}
		resumeTime = System.currentTimeMillis();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Example: resumed at t = 10 000 ms and paused at t = 40 000 ms adds 30 000 ms to the
		// total reported on back.
		accumulatedTime = accumulatedTime
				+ (System.currentTimeMillis() - resumeTime);
	}

	@Override
	public boolean onBackPressed() {
		// Reports the same time total as the back view in onClick before the default back handling
		// runs.
		homePageModel.reportSubjectEntry(selectedSubjectId,
				filterBean.getLastSubjectName(), System.currentTimeMillis()
						- resumeTime + accumulatedTime);
		return super.onBackPressed();
	}

	AdapterView.OnItemClickListener orderItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
			// Picking a sort in the grid reloads through the same path as the top bar tabs.
			CourseConditionItemBean bean = (CourseConditionItemBean) orderAdapter
					.getItem(position);
			if (bean != null) {
				selectedOrderId = (int) bean.getId();
				// Clearing lastClickId lets the next tap on any top bar tab reload, even the tab
				// that was tapped last.
				lastClickId = View.NO_ID;
				reloadWithOrder(selectedOrderId);
			}
		}
	};

	AdapterView.OnItemClickListener timeItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
			CourseConditionItemBean bean = (CourseConditionItemBean) timeAdapter
					.getItem(position);
			if (bean != null) {
				// Updates the summary text and reloads from page 1 with a spinner.
				selectedTimeId = (int) bean.getId();
				timeName = bean.getName();
				timeAdapter.selectById(bean.getId());
				updateGradeSubjectText();
				showProgessDialog(R.string.common_note,
						R.string.common_loading);
				loadMode = MODE_REFRESH;
				requestCourseList();
			}
		}
	};

	AdapterView.OnItemClickListener sectionItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
			CourseConditionItemBean bean = (CourseConditionItemBean) sectionAdapter
					.getItem(position);
			if (bean != null) {
				// Choosing a section replaces the grade and subject options. The grade and subject
				// then come from whatever the adapters now have selected; when an adapter has no
				// selection, the old id and name are kept.
				selectedSectionId = bean.getId();
				sectionAdapter.selectById(selectedSectionId);
				sectionName = bean.getName();
				applyGradeSubjectForSection(bean.getId());
				CourseConditionItemBean gradeBean = gradeAdapter.getSelected();
				if (gradeBean != null) {
					selectedGradeId = gradeBean.getId();
					gradeName = gradeBean.getName();
				}
				CourseConditionItemBean subjectBean = subjectAdapter
						.getSelected();
				if (subjectBean != null) {
					selectedSubjectId = subjectBean.getId();
					subjectName = subjectBean.getName();
				}
				updateGradeSubjectText();
				showProgessDialog(R.string.common_note,
						R.string.common_loading);
				loadMode = MODE_REFRESH;
				requestCourseList();
			}
		}
	};

	AdapterView.OnItemClickListener gradeItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {

			CourseConditionItemBean bean = (CourseConditionItemBean) gradeAdapter
					.getItem(position);
			if (bean != null) {
				// Only the grade changes; section and subject stay, and the list reloads from page
				// 1.
				selectedGradeId = bean.getId();
				gradeName = bean.getName();
				gradeAdapter.selectById(bean.getId());
				updateGradeSubjectText();
				showProgessDialog(R.string.common_note,
						R.string.common_loading);
				loadMode = MODE_REFRESH;
				requestCourseList();
			}
		}
	};

	AdapterView.OnItemClickListener subjectItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {

			CourseConditionItemBean bean = (CourseConditionItemBean) subjectAdapter
					.getItem(position);
			if (bean != null) {
				// Remembering the name lets a later section change reselect the same subject by
				// name.
				lastSubjectName = bean.getName();
				selectedSubjectId = (int) bean.getId();
				subjectName = bean.getName();
				subjectAdapter.selectById(bean.getId());
				updateGradeSubjectText();
				showProgessDialog(R.string.common_note,
						R.string.common_loading);
				loadMode = MODE_REFRESH;
				requestCourseList();
			}
		}
	};

	public SortAndFilterBean getFilterBean() {
		return filterBean;
	}

	/**
	 * Must be called before onCreate, which reads this bean at once; onSectionsLoaded also writes
	 * corrected section and grade ids back into it.
	 */
	public void setFilterBean(SortAndFilterBean filterBean) {
		this.filterBean = filterBean;
	}

	public List<CourseConditionItemBean> getSectionConditions() {
		return sectionConditions;
	}

	/**
	 * A null list becomes an empty one. After onCreate, a new section adapter is built and
	 * attached to all three section grids. Before onCreate, only the list is stored. The sections
	 * are then reconciled at once through onSectionsLoaded.
	 */
	public void setSectionConditions(
			List<CourseConditionItemBean> sectionConditions) {
		this.sectionConditions = sectionConditions;
		if (this.sectionConditions == null) {
			this.sectionConditions = new ArrayList<CourseConditionItemBean>();
		}
		if (sectionAdapter != null) {
			sectionAdapter = new CourseConditionAdapter(context, this.sectionConditions);
			pinnedSectionGrid.setAdapter(sectionAdapter);
			headerSectionGrid.setAdapter(sectionAdapter);
			emptySectionGrid.setAdapter(sectionAdapter);
		}
		this.sectionsProvided = true;
		onSectionsLoaded();
	}
}
