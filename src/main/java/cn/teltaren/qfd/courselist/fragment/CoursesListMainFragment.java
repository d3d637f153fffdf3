/*
 * Shows one pull-to-refresh list of the user's courses inside a split layout, choosing the teacher
 * or student adapter by role and splitting lists by listType. On creation it shows the cached page
 * for the list's cacheType first, then requests the first page of 20 from the schedule API. Each
 * response updates courseList and is written back to the cache on a pool thread. Selecting a row
 * opens a detail fragment, and an empty result opens an empty fragment. Subject, type and course
 * filters feed the request and reset paging. A local broadcast or onResume triggers reloads when
 * the left fragment's waiting state matches this list's type.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.UmengMessageBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.datamanager.CourseDbHelper;
import cn.teltaren.android.qtapplib.datamanager.UmengMessageDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ApiCallBackInterface;
import cn.teltaren.android.qtapplib.http.api.BaseDataApilImpl;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.MyCourseListReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SubjectList;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleResp;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.impl.SectionDataManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.courselist.R;
import cn.teltaren.qfd.courselist.adapter.ConditionFilterAdapter;
import cn.teltaren.qfd.courselist.adapter.StudentCourseAdapter;
import cn.teltaren.qfd.courselist.adapter.TeacherCourseAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class CoursesListMainFragment extends BaseFragment implements View.OnClickListener,
		BaseFragment.CommonInitMethod {

	private static String TAG = CoursesListMainFragment.class.getName();

	/**
	 * Set in onCreate from the user's role, where role 1 means teacher; it chooses the adapter
	 * and, for non-teachers of list type 2, turns on subject loading.
	 */
	private boolean isTeacher;

	private View emptyLayout;

	private PullToRefreshListView courseListView;

	private BaseAdapter adapter;

	/**
	 * Read by onCreate, so setListType must run before the fragment is created. Type 1 uses the
	 * start time as paging cursor and type 2 the end time. Any value other than 1 takes the type-2
	 * branches.
	 */
	private int listType;

	private View rootView;

	private CoursesListLeftFragment leftFragment;

	private CoursesListDetailFragment detailFragment;

	private CoursesListEmptyFragment emptyFragment;

	// 筛选框
	// ----------------------------
	private View bottomLayout;

	private View topLayout;

	// 下拉筛选弹出框
	private PopupWindow filterPopup;

	// 筛选
	private LinearLayout sortLayout;

	// 科目
	private LinearLayout subjectLayout;

	// 类型
	private LinearLayout typeLayout;

	// 课程
	private LinearLayout courseLayout;

	// 科目
	private TextView subjectText;

	// 类型
	private TextView typeText;

	// 课程
	private TextView courseText;

	private ImageView subjectArrow;

	private ImageView typeArrow;

	private ImageView courseArrow;

	// 课程列表
	private List<OTMScheduleDto> courseList = new ArrayList<OTMScheduleDto>();

	// 课程列表缓存类型
	private int cacheType;

	// 下拉刷新类型（向下刷新 1, 向上刷新 2,默认为1）
	private int pullType = 1;

	// 筛选类型
	private int filterType = 1;

	// 默认全部科目
	private int subjectId = 0;

	// 课程类型筛选，默认为0（全部）
	private int courseTypeId = 0;

	// 课程筛选，默认为0（全部）
	private int visitTypeId = 0;

	// 全部科目标题
	private String allSubjectLabel = "全部科目";

	// 全部类型标题
	private String allTypeLabel = "全部类型";

	// 全部课程标题
	private String allCourseLabel = "全部课程";

	// 科目筛选条件
	private List<CourseConditionItemBean> subjectConditions = new ArrayList<CourseConditionItemBean>();

	// 课程类型筛选条件
	private List<CourseConditionItemBean> typeConditions = new ArrayList<CourseConditionItemBean>();

	// 课程筛选条件
	private List<CourseConditionItemBean> courseConditions = new ArrayList<CourseConditionItemBean>();

	/**
	 * Created anew for each subject load; subjectLoadCallback reads its result back from this
	 * field, so the field must still point at the loader that called back.
	 */
	private SectionDataManager subjectLoader;

	// ----------------------------

	// 科目加载回调
	private UpdateCallback subjectLoadCallback = new UpdateCallback() {
		// Builds subjectConditions from the first SubjectList only, with an "all subjects" entry
		// of id 0 at the head. That id matches the default subjectId of 0. A null or empty result
		// returns early, so the filter bars stay hidden.
		@Override
		public void onSuccess() {
			List<SubjectList> Lists = subjectLoader.getSubjectLists();
			if (Lists == null || Lists.isEmpty()) {
				return;
			}
			List<SubjectBean> subjectList = Lists.get(0).getSubjectList();
			if (subjectList == null || subjectList.isEmpty()) {
				return;
			}
			subjectConditions.clear();
			CourseConditionItemBean allitem = new CourseConditionItemBean();
			allitem.setId(0);
			allitem.setName(allSubjectLabel);
			subjectConditions.add(allitem);
			for (SubjectBean subject : subjectList) {
				CourseConditionItemBean item = new CourseConditionItemBean();
				item.setId(subject.getId());
				item.setName(subject.getName());
				subjectConditions.add(item);
			}

			// The filter bars are shown and labelled through the handler rather than directly in
			// this callback.
			handler.sendEmptyMessage(MSG_SHOW_FILTERS);
		}

		// A failed subject load does nothing, so the filter bars stay hidden until a later load
		// succeeds.
		@Override
		public void onFail() {

		}
	};

	/**
	 * Index into courseList of the highlighted row, or -1 when nothing is selected.
	 */
	private int selectedIndex = -1;

	/**
	 * Course id of the selected row, kept so that a refresh can find the same course at a new
	 * index.
	 */
	private String selectedCourseId = "";

	/**
	 * Handler message codes: cached data ready, stop the refresh animation, and show the filter
	 * bars.
	 */
	private static final int MSG_LOAD_DATA = 1;

	private static final int MSG_REFRESH_DONE = 2;

	private static final int MSG_SHOW_FILTERS = 3;

	/**
	 * Builds the whole view once, here rather than in onCreateView. The order matters: initView
	 * creates the adapter that setAdapter attaches, and setListener needs the list view. The
	 * receiver is registered before initData starts the first load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTeacher = UserInfoHelper.getUserInfo().getRole() == 1;
		rootView = View.inflate(getBaseActivity(), R.layout.courselist_list_layout, null);
		initView(rootView);
		setAdapter();
		setListener();
		registerRefreshReceiver();
		initData();
	}

	/**
	 * Returns the view built in onCreate, so the same view tree is reused each time the view is
	 * requested.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays a reload that a broadcast deferred, but only when the left fragment's waiting
		// state matches this list: type 1 while waiting, or type 2 while not waiting.
		if (null != leftFragment && pendingRefreshFlag
				&& ((listType == 1 && leftFragment.isWaiting()) || (listType == 2 && !leftFragment
						.isWaiting()))) {
			reloadCourseList();
			pendingRefreshFlag = false;
		}
	}

	@Override
	public void initView(View view) {
		WindowManager wm = (WindowManager) this.getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// EMPTY
		emptyLayout = view.findViewById(R.id.data_empty_layout);
		// Offline, this posts MSG_REFRESH_DONE before courseListView is assigned below. The
		// handler only runs it later, once the list view exists.
		updateEmptyState();

		// ListView
		courseListView = (PullToRefreshListView) view.findViewById(R.id.courses_listview);
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page.
		courseListView.setMode(PullToRefreshBase.Mode.BOTH);
		courseListView.setEmptyView(emptyLayout);

		sortLayout = (LinearLayout) view.findViewById(R.id.pad_courselist_sortby_layouts);
		// The sort bar and both filter bars start hidden and are shown only after subjects load
		// (MSG_SHOW_FILTERS).
		sortLayout.setVisibility(View.GONE);

		subjectLayout = (LinearLayout) view.findViewById(R.id.pad_courselist_sortby_subject_layout);
		typeLayout = (LinearLayout) view.findViewById(R.id.pad_courselist_sortby_type_layout);
		courseLayout = (LinearLayout) view.findViewById(R.id.pad_courselist_sortby_course_layout);
		subjectText = (TextView) view.findViewById(R.id.pad_courselist_txt_sortby_subject);
		typeText = (TextView) view.findViewById(R.id.pad_courselist_txt_type_sortby);
		courseText = (TextView) view.findViewById(R.id.pad_courselist_txt_course_sortby);
		subjectArrow = (ImageView) view.findViewById(R.id.pad_courselist_sortby_subject_arrow);
		typeArrow = (ImageView) view.findViewById(R.id.pad_courselist_sortby_type_arrow);
		courseArrow = (ImageView) view.findViewById(R.id.pad_courselist_sortby_course_arrow);
		bottomLayout = view.findViewById(R.id.linear_bottom);
		bottomLayout.setVisibility(View.GONE);
		topLayout = view.findViewById(R.id.linear_top);
		topLayout.setVisibility(View.GONE);
		subjectLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		courseLayout.setOnClickListener(this);

		// Both adapters get the courseList instance itself, so mergeCourseList changes followed by
		// notifyDataSetChanged are what refresh the rows.
		if (isTeacher) {
			adapter = new TeacherCourseAdapter(getBaseActivity(), courseList);
		} else {
			adapter = new StudentCourseAdapter(getBaseActivity(), courseList);
		}
	}

	@Override
	public void onClick(View v) {
		// filterType is recorded before the popup is built because createFilterPopup and the
		// dismiss listener both branch on it.
		if (v
				.getId() == cn.teltaren.qfd.courselist.R.id.pad_courselist_sortby_subject_layout) {
			filterType = AppConstants.COURSElIST_FILTER_SUBJECT;
			showFilterDropDown(v);
		} else if (v.getId() == cn.teltaren.qfd.courselist.R.id.pad_courselist_sortby_type_layout) {
			filterType = AppConstants.COURSElIST_FILTER_TYPE;
			showFilterDropDown(v);
		} else if (v.getId() == cn.teltaren.qfd.courselist.R.id.pad_courselist_sortby_course_layout) {
			filterType = AppConstants.COURSElIST_FILTER_COURSE;
			showFilterDropDown(v);
		}
	}

	/**
	 * Runs after subjects load. It refetches the type and course options, marks the entry whose id
	 * equals each current filter id, and copies that entry's name into the bar label.
	 */
	private void applySelectedLabels() {
		typeConditions = CourseUtil.getCourseListFilterConditionByType();
		courseConditions = CourseUtil.getCourseListFilterConditionByCourse();
		for (CourseConditionItemBean item : subjectConditions) {
			if (item.getId() == subjectId) {
				item.setIsSelected(true);
				subjectText.setText(item.getName());
			}
		}
		for (CourseConditionItemBean item : typeConditions) {
			if (item.getId() == courseTypeId) {
				item.setIsSelected(true);
				typeText.setText(item.getName());
			}
		}
		for (CourseConditionItemBean item : courseConditions) {
			if (item.getId() == visitTypeId) {
				item.setIsSelected(true);
				courseText.setText(item.getName());
			}
		}
	}

	/**
	 * A new popup is built on every click and placed 5 pixels below the tapped bar. Dismissing it
	 * turns the current filter's arrow back to pointing down.
	 */
	private void showFilterDropDown(View v) {
		this.prepareFilterPopup();
		filterPopup.showAsDropDown(v, 0, 5);
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (filterType == AppConstants.COURSElIST_FILTER_SUBJECT) {
					subjectArrow
							.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_down_orange);
				} else if (filterType == AppConstants.COURSElIST_FILTER_TYPE) {
					typeArrow
							.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_down_orange);
				} else if (filterType == AppConstants.COURSElIST_FILTER_COURSE) {
					courseArrow
							.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_down_orange);
				}
				filterPopup.dismiss();
			}
		});
	}

	/**
	 * Delegates to createFilterPopup, which replaces filterPopup each time.
	 */
	private void prepareFilterPopup() {
		createFilterPopup();
	}

	/**
	 * 创建删选框
	 */
	protected void createFilterPopup() {
		// The arrow of the filter being opened points up while its popup is showing.
		if (filterType == AppConstants.COURSElIST_FILTER_SUBJECT) {
			subjectArrow.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_up_orange);
		} else if (filterType == AppConstants.COURSElIST_FILTER_TYPE) {
			typeArrow.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_up_orange);
		} else if (filterType == AppConstants.COURSElIST_FILTER_COURSE) {
			courseArrow.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_up_orange);
		}
		final View contentView = getBaseActivity().getLayoutInflater().inflate(
				cn.teltaren.qfd.courselist.R.layout.courselist_filter_listview, null, false);
		// Every popup is as wide as the subject bar, whichever filter opened it, and is focusable.
		filterPopup = new PopupWindow(contentView, subjectLayout.getWidth(),
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		ListView filterlistView = (ListView) contentView
				.findViewById(cn.teltaren.qfd.courselist.R.id.app_courselist_filter_listView);
		// Each branch binds a ConditionFilterAdapter to one condition list. Picking an entry
		// stores its id in the matching filter field and shows its name in that bar.
		if (filterType == AppConstants.COURSElIST_FILTER_SUBJECT) {
			final ConditionFilterAdapter adapter = new ConditionFilterAdapter(getBaseActivity(),
					subjectConditions);
			filterlistView.setAdapter(adapter);
			filterlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CourseConditionItemBean item = (CourseConditionItemBean) adapter
							.getItem(position);
					if (item != null) {
						// Ids are narrowed from long to int for the request fields.
						subjectId = (int) item.getId();
						subjectText.setText(item.getName());
						adapter.setSelectedId(item.getId());

						// A filter change always reloads the first page (pullType 1), so the list
						// is replaced rather than appended to.
						pullType = 1;
						showProgessDialog(R.string.common_note, R.string.common_loading);
						requestCourseList();
						// The popup is closed only when its content is still on screen.
						if (contentView != null && contentView.isShown()) {
							subjectArrow
									.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_down_orange);
							filterPopup.dismiss();
						}
					}
				}
			});
		} else if (filterType == AppConstants.COURSElIST_FILTER_TYPE) {
			final ConditionFilterAdapter adapter = new ConditionFilterAdapter(getBaseActivity(),
					typeConditions);
			filterlistView.setAdapter(adapter);
			filterlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CourseConditionItemBean item = (CourseConditionItemBean) adapter
							.getItem(position);
					if (item != null) {
						courseTypeId = (int) item.getId();
						typeText.setText(item.getName());
						adapter.setSelectedId(item.getId());

						pullType = 1;
						showProgessDialog(R.string.common_note, R.string.common_loading);
						requestCourseList();

						if (contentView != null && contentView.isShown()) {
							typeArrow
									.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_down_orange);
							filterPopup.dismiss();
						}
					}
				}
			});
		} else if (filterType == AppConstants.COURSElIST_FILTER_COURSE) {
			final ConditionFilterAdapter adapter = new ConditionFilterAdapter(getBaseActivity(),
					courseConditions);
			filterlistView.setAdapter(adapter);
			filterlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CourseConditionItemBean item = (CourseConditionItemBean) adapter
							.getItem(position);
					if (item != null) {
						visitTypeId = (int) item.getId();
						courseText.setText(item.getName());
						adapter.setSelectedId(item.getId());

						pullType = 1;
						showProgessDialog(R.string.common_note, R.string.common_loading);
						requestCourseList();

						if (contentView != null && contentView.isShown()) {
							courseArrow
									.setImageResource(cn.teltaren.qfd.courselist.R.drawable.phone_course_arrow_down_orange);
							filterPopup.dismiss();
						}
					}
				}
			});
		}
		// The background drawable is set along with outside touch, as older platform versions need
		// a background before touches outside dismiss a popup.
		filterPopup.setOutsideTouchable(true);
		filterPopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * Returns true only when the network is unavailable; requestCourseList sends a request only
	 * when this returns false. When online, the empty view is reset to the "no data" message for
	 * this list type.
	 */
	private boolean updateEmptyState() {
		boolean emptyState = true;
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			// 没有网络
			hidenProgessDialog();
			// Stops any running pull animation, since no request will be sent while offline.
			handler.sendEmptyMessage(MSG_REFRESH_DONE);
			((TextView) emptyLayout.findViewById(R.id.data_empty_text))
					.setText(R.string.data_empty_txt_no_network);
			((ImageView) emptyLayout.findViewById(R.id.data_empty_image))
					.setImageResource(R.drawable.data_empty_icon_no_network);
			// While offline, tapping the empty view checks again and, once back online, reloads
			// the first page and subjects for student type-2 lists.
			emptyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!updateEmptyState()) {
						// 连网后，重新加载数据
						showProgessDialog(R.string.common_note,
								R.string.common_loading);
						pullType = 1;
						requestCourseList();
						if (listType == 2 && !isTeacher) {
							subjectLoader = new SectionDataManager(getBaseActivity(),
									CoursesListMainFragment.this, subjectLoadCallback);
							subjectLoader.loadSubjects(-1L);
						}
					}
				}

			});
		} else if (emptyState) {
			// 重新设置提示数据
			((ImageView) emptyLayout.findViewById(R.id.data_empty_image))
					.setImageResource(cn.teltaren.qfd.courselist.R.drawable.data_empty_icon_search);

			// List type 1 gets the "none waiting" text. Other types get the "none yet" text for
			// teachers or an inline text for students.
			if (listType == 1) {
				((TextView) emptyLayout.findViewById(R.id.data_empty_text))
						.setText(R.string.course_no_wait);
			} else {
				if (isTeacher) {
					((TextView) emptyLayout.findViewById(R.id.data_empty_text))
							.setText(R.string.course_no_already);
				} else {
					((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText("你还没有该类课程");
				}
			}

			// The retry click is removed once online, so tapping the empty view no longer reloads.
			emptyLayout.setOnClickListener(null);
			emptyState = false;
		}
		return emptyState;
	}

	@Override
	public void setAdapter() {
		courseListView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		// Row taps go to itemClickListener; refresh gestures drive pullType and requestCourseList.
		courseListView.setOnItemClickListener(itemClickListener);

		// 下拉刷新
		courseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down always refetches from the first page, which clears the list when the
				// response is merged.
				pullType = 1;
				requestCourseList();

				// Level data is also fetched on every pull-down; both callbacks are empty, so
				// nothing here waits on the result.
				BaseDataApilImpl.getLevel(getActivity(), CoursesListMainFragment.this,
						new ApiCallBackInterface() {

							@Override
							public void onSuccess(Object object) {

							}

							@Override
							public void onFail() {

							}
						});

				// Subjects are requested again only while none have loaded yet, and only for
				// student lists of type 2.
				if (subjectConditions.isEmpty() && listType == 2
						&& !isTeacher) {
					subjectLoader = new SectionDataManager(getBaseActivity(),
							CoursesListMainFragment.this, subjectLoadCallback);
					subjectLoader.loadSubjects(-1L);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// After a short page has set no-more-data mode, a pull-up just ends the animation
				// without a request.
				if (courseListView.getNoMoreDataMode()) {
					// 已经没有更多的数据
					handler.sendEmptyMessage(MSG_REFRESH_DONE);
					return;
				}
				// 上拉加载
				pullType = 2;
				// Load-more: requestCourseList uses the last item as a cursor and mergeCourseList
				// appends.
				requestCourseList();
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
			// The clicked position is one ahead of the courseList index, so it is lowered before
			// use; tapping the row that is already selected does nothing.
			index--;
			if (selectedIndex >= 0 && selectedIndex == index) {
				return;
			}
			selectCourse(index);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that constructs the
	 * fragment. Pool-thread results and subject callbacks are applied on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_DATA:
				// Shows the cached list. If queryTask set pendingReload, the first network request
				// follows once and the flag is cleared, so later cache reads won't repeat it.
				mergeCourseList((List<OTMScheduleDto>) msg.obj);

				if (pendingReload) {
					requestCourseList();
					pendingReload = false;
				}
				break;
			case MSG_REFRESH_DONE:
				// Ends the pull-to-refresh animation.
				courseListView.onRefreshComplete();
				break;
			case MSG_SHOW_FILTERS:
				// Shows the sort bar and both filter bars, then syncs their labels and selection
				// marks with the current filter ids.
				sortLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);

				applySelectedLabels();
				break;
			}
		}
	};

	private CourseDbHelper courseDbHelper = new CourseDbHelper();

	private UmengMessageDbHelper umengMessageDbHelper = new UmengMessageDbHelper();

	/**
	 * Starts true and is set true again by queryTask, so each cache read is followed by one
	 * network request.
	 */
	private boolean pendingReload = true;

	ThreadPoolTask saveTask = new ThreadPoolTask("saveCourseListTask") {
		@SuppressWarnings("unchecked")
		@Override
		public void doTask(Object param) {
			if (pullType == 1) {
				courseDbHelper.deleteCourseList(cacheType);
			}
			courseDbHelper.insertCourseList((List<OTMScheduleDto>) param, cacheType);
			notifyOpenClassMessages((List<OTMScheduleDto>) param);
		}
	};

	/**
	 * Reads the cached list for cacheType on a pool thread and hands it to the handler as
	 * MSG_LOAD_DATA. pullType 1 makes that merge replace the list.
	 */
	ThreadPoolTask queryTask = new ThreadPoolTask("queryCourseListTask") {
		@Override
		public void doTask(Object param) {
			List<OTMScheduleDto> courseList = courseDbHelper.queryCourseList(cacheType);
			pendingReload = true;
			Message msg = handler.obtainMessage(MSG_LOAD_DATA);
			msg.obj = courseList;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void initData() {
		showProgessDialog(R.string.common_note, R.string.common_loading);
		pullType = 1;
		ThreadPoolManager.getInstance().postShortTask(queryTask);
		if (listType == 2 && !isTeacher) {
			subjectLoader = new SectionDataManager(getBaseActivity(), this, subjectLoadCallback);
			subjectLoader.loadSubjects(-1L);
		}
	}

	/**
	 * Public entry for a first-page reload with the progress dialog, used by onResume's deferred
	 * refresh.
	 */
	public void reloadCourseList() {
		showProgessDialog(R.string.common_note, R.string.common_loading);
		pullType = 1;
		requestCourseList();
	}

	/**
	 * Reopens the detail pane for the selected row, or for row 0 when none is selected, or the
	 * empty pane when the list is empty. An existing fragment found by class name is reused.
	 */
	public void showSelectedCourse() {
		if (!courseList.isEmpty()) {
			selectCourse(selectedIndex >= 0 ? selectedIndex : 0);
		} else {
			emptyFragment = (CoursesListEmptyFragment) getSplitFragment()
					.getmBaseFragmentManager().getFragment(CoursesListEmptyFragment.class.getName());
			if (emptyFragment == null) {
				emptyFragment = new CoursesListEmptyFragment();
			}
			emptyFragment.ShowSubfragment(getSplitFragment(), true);
		}
	}

	/**
	 * index must be within courseList. It clears the old row's flag, marks the new one, and passes
	 * it to the detail fragment, which is shown in the split layout. The index and the course id
	 * are then recorded so a refresh can find the course again.
	 */
	private void selectCourse(int index) {
		if (!courseList.isEmpty()) {
			// The bounds check guards against a stale index after the list shrank.
			if (selectedIndex >= 0 && selectedIndex < courseList.size()) {
				courseList.get(selectedIndex).setSelected(false);
			}
			OTMScheduleDto course = courseList.get(index);
			course.setSelected(true);

			// The detail fragment is looked up by class name first so one instance is reused
			// across selections.
			detailFragment = (CoursesListDetailFragment) getSplitFragment().getmBaseFragmentManager()
					.getFragment(CoursesListDetailFragment.class.getName());
			if (detailFragment == null) {
				detailFragment = new CoursesListDetailFragment();
			}
			detailFragment.setSchedule(course);
			detailFragment.setParentfragment(this);

			detailFragment.ShowSubfragment(getSplitFragment(), true);
			selectedIndex = index;
			selectedCourseId = courseList.get(selectedIndex).getCourseId();
		}
	}

	// 数据请请求
	private void requestCourseList() {
		// Sends nothing while offline; updateEmptyState has already shown the no-network view and
		// stopped the spinner.
		if (!updateEmptyState()) {

			MyCourseListReq req = new MyCourseListReq();
			req.setPullType(pullType);
			// Page size 20; onSucceed compares the page length with this same 20 to detect the
			// last page.
			req.setSize(20);
			req.setType(listType);

			req.setSubjectId(subjectId);
			req.setCourseType(courseTypeId);
			req.setVisitType(visitTypeId);
			// For load-more, the last loaded item is the cursor: its start time for type 1, its
			// end time otherwise. A first-page request, or load-more on an empty list, sends 0.
			if (pullType == 2 && !courseList.isEmpty()) {
				if (listType == 1) {
					req.setDt(courseList.get(courseList.size() - 1).getStartTime());
				} else {
					req.setDt(courseList.get(courseList.size() - 1).getEndTime());
				}
			} else {
				req.setDt(0L);
			}
			BaseRequestT<MyCourseListReq> baseRequest = new BaseRequestT<MyCourseListReq>(
					ProjectConfig.REQUEST_STYLE, req);
			Call<ResponseT<OTMScheduleResp>> call = BaseApiService.getService()
					.getApiImp(ScheduleApi.class)
					.getMyCourseList(UserInfoHelper.getToken(), baseRequest);
			call.enqueue(new BaseCallBackContext<OTMScheduleResp, ResponseT<OTMScheduleResp>>(this,
					call) {
				@Override
				public void onSucceed(ResponseT<OTMScheduleResp> result, Retrofit retrofit) {
					super.onSucceed(result, retrofit);
					hidenProgessDialog();
					courseListView.onRefreshComplete();
					// 刷新完成
					OTMScheduleResp scheduleResp = result.getBizData();
					if (scheduleResp != null && scheduleResp.getItems() != null) {
						// A page shorter than 20 turns on no-more-data mode. For example, 12 items
						// on a load-more stop further pull-ups, while exactly 20 keeps them on.
						if (scheduleResp.getItems().size() < 20) {
							courseListView.setNoMoreDataMode(true);
						} else {
							courseListView.setNoMoreDataMode(false);
						}
						// The list on screen is updated first, then the same page is written to
						// the cache on a pool thread by a task that keeps this response's page
						// and pull type.
						mergeCourseList(scheduleResp.getItems());
						// pullType is copied now because another refresh may change the field
						// before the pool task runs. The copy decides whether the cache is cleared
						// first and whether open-class messages are rebuilt.
						final int savePullType = pullType;
						final List<OTMScheduleDto> saveItems = scheduleResp.getItems();
						ThreadPoolTask pageSaveTask = new ThreadPoolTask("saveCourseListTask") {
							@Override
							public void doTask(Object param) {
								if (savePullType == 1) {
									courseDbHelper.deleteCourseList(cacheType);
								}
								courseDbHelper.insertCourseList(saveItems, cacheType);
								if (savePullType == 1) {
									notifyOpenClassMessages(saveItems);
								}
							}
						};
						pageSaveTask.setParameter(saveItems);
						ThreadPoolManager.getInstance().postShortTask(pageSaveTask);
					} else {
						// A response without a body or items leaves the list unchanged and only
						// shows a parse-failure toast.
						Toast.makeText(context, R.string.xml_parser_failed,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCodeError(String errorCode, String errorMsg) {
					// On an error code, the dialog and pull animation are stopped and the current
					// list is kept.
					super.onCodeError(errorCode, errorMsg);
					hidenProgessDialog();
					courseListView.onRefreshComplete();
				}
			});
		}
	}

	// 合并课程数据并更新UI
	private void mergeCourseList(List<OTMScheduleDto> list) {
		// A null list is ignored. pullType 1 replaces courseList and pullType 2 appends to it.
		if (list != null) {
			if (pullType == 1) {
				courseList.clear();
				// Keeps the selection on the same course: if course "A" was at row 3 and the new
				// page holds it at row 5, selectedIndex becomes 5. If it is absent, the index
				// stays -1 and the id is cleared.
				if (selectedIndex >= 0 && !StringUtils.isEmpty(selectedCourseId)) {
					selectedIndex = -1;
					int size = list.size();
					for (int i = 0; i < size; i++) {
						OTMScheduleDto temp = list.get(i);
						if (selectedCourseId.equals(temp.getCourseId())) {
							selectedIndex = i;
							break;
						}
					}
					if (selectedIndex == -1) {
						selectedCourseId = "";
					}
				}
			}
			courseList.addAll(list);
			// After a first-page merge, the detail pane shows the kept selection or row 0; an
			// empty result shows the empty pane instead.
			if (pullType == 1) {
				if (!courseList.isEmpty()) {
					selectCourse(selectedIndex >= 0 ? selectedIndex : 0);
				} else {
					emptyFragment = (CoursesListEmptyFragment) getSplitFragment()
							.getmBaseFragmentManager().getFragment(
									CoursesListEmptyFragment.class.getName());
					if (emptyFragment == null) {
						emptyFragment = new CoursesListEmptyFragment();
					}
					emptyFragment.ShowSubfragment(getSplitFragment(), true);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	private void notifyOpenClassMessages(List<OTMScheduleDto> courseInfos) {
		if (listType == 1) {
			if (pullType == 1) {
				umengMessageDbHelper.deleteAllClassOpenMessage();
				List<UmengMessageBean> umengMsgList = new ArrayList<UmengMessageBean>();
				boolean isExistOpenClass = false;
				for (OTMScheduleDto courseInfo : courseInfos) {
					if (null != courseInfo.getLatestStatus()) {
						if (20 == courseInfo.getLatestStatus()
								.getStepNum()
								&& 201 == courseInfo
										.getLatestStatus().getStepStatus()) {
							UmengMessageBean bean = new UmengMessageBean();
							bean.setMessageType(1);
							bean.setSubMessageType(1);
							bean.setJid(courseInfo.getCourseId());
							umengMsgList.add(bean);
							isExistOpenClass = true;
						}
					}
				}

				// Messages are inserted only when at least one course matched, but the broadcast
				// is sent either way.
				if (isExistOpenClass) {
					umengMessageDbHelper.getDbHelper().insertData(UmengMessageBean.class,
							umengMsgList);
				}
				// 发送开课通知广播
				BroadCastUtil.sendOpenClassAcitonBroadCast(isExistOpenClass);
			}
		}
	}

	public int getListType() {
		return listType;
	}

	/**
	 * Type 1 caches under 101 and any other type under 102, so the two lists keep separate caches.
	 */
	public void setListType(int listType) {
		this.listType = listType;
		if (listType == 1) {
			cacheType = 101;
		} else {
			cacheType = 102;
		}
	}

	/**
	 * Clears the highlighted row and the stored selection, so the next first-page merge selects
	 * row 0. It returns false in every case.
	 */
	@Override
	public boolean onBackPressed() {
		super.onBackPressed();
		if (selectedIndex >= 0 && selectedIndex < courseList.size()) {
			courseList.get(selectedIndex).setSelected(false);
		}
		adapter.notifyDataSetChanged();


		selectedIndex = -1;
		selectedCourseId = "";
		return false;
	}

	/**
	 * Set when a refresh broadcast arrives while this list is not the active one or not resumed,
	 * so onResume performs the reload later.
	 */
	private boolean pendingRefreshFlag = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here, matching its registration in onCreate.
		unregisterRefreshReceiver();
	}

	/**
	 * Reloads the first page right away only if the left fragment's waiting state matches this
	 * list type and the fragment is resumed. Otherwise the reload is deferred through
	 * pendingRefreshFlag. leftFragment is used without a null check, so it must be set before such
	 * a broadcast arrives.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadCastUtil.REFRESH_MY_COURSE_LIST.equals(action)) {
				if (((listType == 1 && leftFragment.isWaiting()) || (listType == 2 && !leftFragment
						.isWaiting())) && isOnResume) {
					showProgessDialog(R.string.common_note, R.string.common_loading);
					pullType = 1;
					requestCourseList();
					pendingRefreshFlag = false;
				} else {
					pendingRefreshFlag = true;
				}
			}
		}
	};

	// 注册刷新广播
	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadCastUtil.REFRESH_MY_COURSE_LIST);
		// The receiver is registered with LocalBroadcastManager, so it only receives broadcasts
		// sent inside this app.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
	}

	// 注销刷新广播
	private void unregisterRefreshReceiver() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
	}

	public CoursesListLeftFragment getLeftFragment() {
		return leftFragment;
	}

	/**
	 * Set by the owner after construction; onResume and refreshReceiver read its waiting state to
	 * decide whether this list should reload.
	 */
	public void setLeftFragment(CoursesListLeftFragment leftFragment) {
		this.leftFragment = leftFragment;
	}

}
