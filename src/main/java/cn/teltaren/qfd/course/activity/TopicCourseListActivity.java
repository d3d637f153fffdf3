/*
 * Shows a paged grid of topic courses filtered by section, grade and subject. loadData asks
 * SectionDataManager for the section data; its success callback fills the grade and subject
 * condition lists, then posts MSG_RELOAD_DATA, which picks the current section's subjects, marks
 * the selected filters and requests page 1. Each request asks for 20 items: pull-down or a filter
 * click replaces the list from page 1, pull-up appends the next page, and a sequence counter drops
 * replies to superseded requests. Two sets of filter grids share the same condition lists, and the
 * scroll callback and click handlers decide which filter bar is visible.
 */
package cn.teltaren.qfd.course.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.adapter.PhoneTopicCourseItemAdapter;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBeanForSearch;
import cn.teltaren.android.qtapplib.bean.baseData.SectionMixBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.OTMScheduleReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TopicCourseListResp;
import cn.teltaren.android.qtapplib.impl.SectionDataManager;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.CourseConditionAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class TopicCourseListActivity extends BaseActivity implements View.OnClickListener,PullToRefreshScrollView.GetScrollYCallBack {
	private RelativeLayout topicFilterRootLayout;
	private LinearLayout topicFilterLayout;
	private LinearLayout topicFilter2Layout;
	private TextView gradeSubjectText;
	private NoScrollGridView gradeFilterGridView;
	private NoScrollGridView subjectFilterGridView;
	private NoScrollGridView gradeFilterGridView2;
	private NoScrollGridView subjectFilterGridView2;
	private NoScrollGridView topicGridView;
	private View dataEmptyLayout;
	/**
	 * Id 0 is the value of the "all" condition items built by createConditionItem.
	 */
	private long subjectId = 0;
	/**
	 * Defaults to -1 from the intent, which matches no section until one is picked.
	 */
	private long sectionId = 0;
	private long gradeId = 0;
	private PullToRefreshScrollView refreshScrollView;
	private int loadType = 1; // 数据加载模式，1代表刷新加载，2代表更多数据加载
	/**
	 * Page number last requested; a failed load-more rolls it back so the next pull-up retries the
	 * same page.
	 */
	private int pageNo = 1;
	/**
	 * Incremented for every request; a reply whose captured number differs was superseded and is
	 * ignored.
	 */
	private int topicRequestSeq = 0;
	/**
	 * Shared with topicAdapter and changed in place, so the adapter must be notified after each
	 * change.
	 */
	private List<TopicItemBean> topicItems = new ArrayList<TopicItemBean>();
	private PhoneTopicCourseItemAdapter topicAdapter;

	//搜索中的条件
	private List<SectionBeanForSearch> sectionSearchList = new ArrayList<SectionBeanForSearch>();
	private List<CourseConditionItemBean> subjectConditions = new ArrayList<CourseConditionItemBean>();
	private List<CourseConditionItemBean> gradeConditions = new ArrayList<CourseConditionItemBean>();

	private CourseConditionAdapter gradeFilterAdapter;
	private CourseConditionAdapter subjectFilterAdapter;
	private CourseConditionAdapter gradeFilterAdapter2;
	private CourseConditionAdapter subjectFilterAdapter2;

	private HomePageModel homePageModel;
	//seciton、subject资源管理器
	private SectionDataManager sectionLoader;
	public List<SectionMixBean> sections;
	//年级科目的名字
	private String gradeName;
	private String subjectName;

	/**
	 * Measured once after the first layout and compared against the scroll position in getScrolly.
	 */
	private int filterHeight = 0;
	private int filterBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_course_list_activity);
		readIntentExtras();
		homePageModel = new HomePageModel(this);
		initViews();
        bindAdapters();
		setListeners();
		loadData();
	}
	private void readIntentExtras() {
		sectionId = getIntent().getLongExtra("sectionId",-1);
		subjectId = getIntent().getLongExtra("subjectId",0);
	}
	private void initViews() {
		findViewById(R.id.topic_course_backView).setOnClickListener(this);
		dataEmptyLayout = findViewById(R.id.data_empty_layout);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pad_course_topic_scrollview);
		// BOTH enables pull-down refresh and pull-up load-more in the listener set in
		// setListeners.
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		topicGridView = (NoScrollGridView) findViewById(R.id.pad_course_topic_gridview);
		topicGridView.setEmptyView(dataEmptyLayout);
		topicAdapter = new PhoneTopicCourseItemAdapter(this, topicItems);

		gradeFilterGridView = (NoScrollGridView) findViewById(R.id.grade_filter_gridview);
		subjectFilterGridView = (NoScrollGridView) findViewById(R.id.subject_filter_gridview);
		topicFilterLayout = (LinearLayout) findViewById(R.id.topic_filter);
		topicFilterRootLayout = (RelativeLayout)findViewById(R.id.topic_course_filter_root);
		topicFilter2Layout = (LinearLayout) findViewById(R.id.topic_filter2);
		topicFilter2Layout.setBackgroundColor(Color.WHITE);
		gradeFilterGridView2 = (NoScrollGridView) topicFilter2Layout.findViewById(R.id.grade_filter_gridview);
		subjectFilterGridView2 = (NoScrollGridView) topicFilter2Layout.findViewById(R.id.subject_filter_gridview);
		gradeSubjectText = (TextView)findViewById(R.id.txt_grade_subject);
		gradeFilterAdapter = new CourseConditionAdapter(this, gradeConditions);
		subjectFilterAdapter = new CourseConditionAdapter(this, subjectConditions);
		// The second pair of adapters wraps the same lists as the first, so both sets of grids
		// show the same items and selection flags.
		gradeFilterAdapter2 = new CourseConditionAdapter(this, gradeConditions);
		subjectFilterAdapter2 = new CourseConditionAdapter(this, subjectConditions);
		// Both grids share one listener per kind; the listeners read items through the first
		// adapters, which gives the same result for either grid because the lists are shared.
		gradeFilterGridView.setOnItemClickListener(gradeClickListener);
		subjectFilterGridView.setOnItemClickListener(subjectClickListener);
		gradeFilterGridView2.setOnItemClickListener(gradeClickListener);
		subjectFilterGridView2.setOnItemClickListener(subjectClickListener);
		topicFilterLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Removed at once so the filter is measured only on the first layout pass.
				topicFilterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				filterHeight = topicFilterLayout.getHeight();
				filterBottom = topicFilterLayout.getBottom();
			}
		});
		// Sets up the empty view's text, image and retry click to match the current network state.
		showEmptyStateIfNoNetwork();
		topicFilter2Layout.setVisibility(View.GONE);
	}
    
	public void bindAdapters() {
		topicGridView.setAdapter(topicAdapter);
		gradeFilterGridView.setAdapter(gradeFilterAdapter);
		subjectFilterGridView.setAdapter(subjectFilterAdapter);
		gradeFilterGridView2.setAdapter(gradeFilterAdapter2);
		subjectFilterGridView2.setAdapter(subjectFilterAdapter2);
	}

	public void setListeners() {
		gradeSubjectText.setOnClickListener(this);
		refreshScrollView.setGetScrollYCallBack(this);
		topicGridView.setOnItemClickListener(topicItemClickListener);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						loadType = 1;
						requestTopicCourses();

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// When the last page was already reached, only the pull indicator is
						// stopped, through the handler.
						if(refreshScrollView.getNoMoreDataMode()){
							messageHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
						}else{
							loadType = 2;
							requestTopicCourses();
						}
						

					}
				});

	}

	private void fillTestData(){
		for(int i = 0; i < 20; i++){
			TopicItemBean item = new TopicItemBean();
			item.setTopicId(i+"");
			item.setTitle("标题"+i);
			item.setTitleTags("标题tag"+i);
			item.setStartTime(System.currentTimeMillis());
			item.setEndTime(System.currentTimeMillis());
			item.setPrice("0");
			item.setPayCount(0);
			item.setCoverUrl("");
			item.setApplyCount(2);
			item.setDescription("描述"+i);
			item.setMatchGrade("matchGrade");
			item.setCourseCount(0);
			item.setOriginPrice("0");
			topicItems.add(item);
		}
	}

	private static final int MSG_IDLE = 1;
	private static final int MSG_REFRESH_COMPLETE = 2;
	private static final int MSG_RELOAD_DATA = 3;

	/**
	 * Runs on the main thread, so handleMessage can touch views even when the message is posted
	 * from a callback.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_COMPLETE:
				refreshScrollView.onRefreshComplete();
				break;
			// Order matters: the subject list must be swapped before selection flags are set on
			// it, and the request uses the ids the flags were matched against.
			case MSG_RELOAD_DATA:
				updateSubjectsForSection(sectionId);
				refreshSelectedFilters();
				requestTopicCourses();
				break;
			default:
				break;
			}
		}
	};


	public void loadData() {
        loadType = 1;
		// This activity is passed as both arguments; loadCallback fires when the section data is
		// ready.
		sectionLoader = new SectionDataManager(this,this,loadCallback);
		sectionLoader.loadAllData(0);
	}
	private UpdateCallback loadCallback = new UpdateCallback() {

		@Override
		public void onSuccess() {
			// The lists are built before posting, so they are filled by the time the handler runs
			// MSG_RELOAD_DATA.
			buildSectionFilters();
			messageHandler.sendEmptyMessage(MSG_RELOAD_DATA);		
		}

		@Override
		public void onFail() {

		}
	};
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.topic_course_backView) {
			finish();
		} else if (R.id.txt_grade_subject == id) {
			// Tapping the grade·subject summary swaps the compact bar for the full filter panel in
			// topicFilter2Layout.
			topicFilterLayout.setVisibility(View.GONE);
			topicFilterRootLayout.setVisibility(View.GONE);
			topicFilter2Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when no network is available, after stopping the progress and refresh
	 * indicators and turning the empty view into a retry button; otherwise it restores the normal
	 * empty message and removes the retry click.
	 */
	private boolean showEmptyStateIfNoNetwork() {
		boolean showEmptyState = false;
		if (!(BaseApplication.getInstance().isNetworkAvailable())) {
			this.hidenProgessDialog();
			messageHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
			TextView emptyText = (TextView) dataEmptyLayout
					.findViewById(R.id.data_empty_text);
			emptyText.setText(R.string.data_empty_txt_no_network);
			ImageView emptyImage = (ImageView) dataEmptyLayout
					.findViewById(R.id.data_empty_image);
			emptyImage.setImageResource(R.drawable.data_empty_icon_no_network);
			dataEmptyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry re-checks the network and loads page 1 only once it is back.
					if (!showEmptyStateIfNoNetwork()) {
						showProgessDialog(R.string.common_note,
								R.string.common_loading);
						loadType = 1;
						requestTopicCourses();
					}

				}
			});
			showEmptyState = true;
		} else {
			ImageView emptyImage = (ImageView) dataEmptyLayout
					.findViewById(R.id.data_empty_image);
			emptyImage
			.setImageResource(R.drawable.data_empty_icon_search);
			TextView emptyText = (TextView) dataEmptyLayout
					.findViewById(R.id.data_empty_text);
			emptyText.setText(R.string.topic_course_empty_string);
			dataEmptyLayout.setOnClickListener(null);
		}
		return showEmptyState;
	}


	//选中课程的点击
	AdapterView.OnItemClickListener topicItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//上报模块点击事件
			homePageModel.reportTopicChoice(topicItems.get(position).getTopicId(), topicItems.get(position).getTitle());
			QFDIntentUtil.startTopicCourseDetailActivity(TopicCourseListActivity.this, topicItems.get(position).getTopicId());
		}
	};

	//科目选中的事件
	AdapterView.OnItemClickListener subjectClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CourseConditionItemBean subjectItem = (CourseConditionItemBean) subjectFilterAdapter.getItem(position);
			if (subjectItem != null) {
				// The id is cast to int before it is stored in the long field, so values beyond
				// the int range are truncated.
				subjectId = (int) subjectItem.getId();
				subjectName = subjectItem.getName();
				subjectFilterAdapter.selectItem(subjectItem.getName());
				subjectFilterAdapter2.selectItem(subjectItem.getName());
				//上报模块点击事件
				homePageModel.reportSubjectChoice(subjectItem.getSectionId()+"",subjectItem.getName());
				gradeSubjectText.setText(gradeName+"·"+subjectName);
				showProgessDialog(R.string.common_note,
						R.string.common_loading);
				loadType = 1;
				requestTopicCourses();
				// Picking a subject closes the full panel and returns to the compact filter bar.
				topicFilterLayout.setVisibility(View.VISIBLE);
				topicFilterRootLayout.setVisibility(View.GONE);
				topicFilter2Layout.setVisibility(View.GONE);
			}
		}
	};
	
	
	AdapterView.OnItemClickListener gradeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CourseConditionItemBean gradeItem = (CourseConditionItemBean) gradeFilterAdapter.getItem(position);
			if (gradeItem != null) {
				gradeId = (int) gradeItem.getId();
				// The subject list is only swapped when the section changes, and the subject then
				// goes back to "全部科目".
				if(sectionId != gradeItem.getSectionId()){
					sectionId = gradeItem.getSectionId();
					subjectId = 0;
					updateSubjectsForSection(sectionId);
					// Matches the name of the first subject item that buildSectionFilters adds to
					// every section, so selectItem selects that "all" entry.
					subjectName = "全部科目";
					subjectFilterAdapter.selectItem(subjectName);
					subjectFilterAdapter2.selectItem(subjectName);
				}
				gradeName = gradeItem.getName();
				//上报模块点击事件
        		homePageModel.reportGradeEvent(gradeName);
				gradeSubjectText.setText(gradeName+"·"+subjectName);
				gradeFilterAdapter.selectItem(gradeItem.getName());
				gradeFilterAdapter2.selectItem(gradeItem.getName());
				showProgessDialog(R.string.common_note,
						R.string.common_loading);
				loadType = 1;
				requestTopicCourses();
				topicFilterLayout.setVisibility(View.VISIBLE);
				topicFilterRootLayout.setVisibility(View.GONE);
				topicFilter2Layout.setVisibility(View.GONE);
			}
		}
	};

	//更新被选中条件的名称
	private void refreshSelectedFilters() {
		

		// All flags are cleared first so only one item stays selected. The grade must match both
		// id and section, because every section's "全部" item has id 0; for example gradeId 0 with
		// sectionId 3 selects section 3's "全部". If nothing matches, gradeName keeps its previous
		// value.
		for(CourseConditionItemBean conditionItem:gradeConditions){
			conditionItem.setIsSelected(false);
			if(conditionItem.getId()==gradeId&&conditionItem.getSectionId()==sectionId){
				conditionItem.setIsSelected(true);
				gradeName = conditionItem.getName();
			}
		}
		
		for(CourseConditionItemBean conditionItem:subjectConditions){
			conditionItem.setIsSelected(false);
			// Subjects are matched by id alone because subjectConditions holds only the current
			// section's subjects.
			if(conditionItem.getId()==subjectId){
				conditionItem.setIsSelected(true);
				subjectName = conditionItem.getName();
			}

		}
		gradeSubjectText.setText(gradeName+"·"+subjectName);
	}


	private void updateSubjectsForSection(long sectionId) {
		// If no section matches, subjectConditions keeps its old contents; all four adapters are
		// refreshed either way.
		for (SectionBeanForSearch sectionSearch : sectionSearchList) {
			if (sectionSearch.getSectionId() == sectionId) {
				subjectConditions.clear();
				subjectConditions.addAll(sectionSearch.getSubjectList());
				break;
			}
		}
		gradeFilterAdapter.notifyDataSetChanged();
		subjectFilterAdapter.notifyDataSetChanged();
		gradeFilterAdapter2.notifyDataSetChanged();
		subjectFilterAdapter2.notifyDataSetChanged();
	}


	private void requestTopicCourses(){
		// Without a network no request is sent, and the empty state is left showing the retry
		// prompt.
		if(showEmptyStateIfNoNetwork()){
			return;
		}
		Call<ResponseT<TopicCourseListResp>> call = null;
		OTMScheduleReq req = new OTMScheduleReq();
		// Refresh resets to page 1; load-more advances, e.g. from 2 to 3, and is undone on
		// failure.
		if(loadType==1){
			pageNo=1;
		}else{
			pageNo++;
		}
		req.setPageNo(pageNo);
		// The page size of 20 is also the threshold onSucceed uses to detect the last page.
		req.setPageSize(20);
        req.setTopicId("-1");
		req.setSectionId((int)sectionId);
		req.setGradeId((int)gradeId);
		req.setSubjectId((int)subjectId);
		BaseRequestT<OTMScheduleReq> reqT = new BaseRequestT<OTMScheduleReq>(ProjectConfig.REQUEST_STYLE,req);
		call = BaseApiService.getService().getApiImp(ScheduleApi.class).getTopicCourse(UserInfoHelper.getToken(),reqT);
		// Captured per request so the callbacks can tell whether a newer request has replaced this
		// one.
		final int requestSeq = ++topicRequestSeq;
		call.enqueue(new BaseCallBackContext<TopicCourseListResp,ResponseT<TopicCourseListResp>>(this,call){
			@Override
			public void onSucceed(ResponseT<TopicCourseListResp> response, Retrofit retrofit) {
				super.onSucceed(response, retrofit);
				// A stale reply changes nothing, not even the dialog, which the newer request
				// handles.
				if (requestSeq != topicRequestSeq) {
					return;
				}
				hidenProgessDialog();
				refreshScrollView.onRefreshComplete();
				TopicCourseListResp bizData = response.getBizData();
				// A missing body counts as a failure: a toast is shown, the list is kept and the
				// load-more page is undone.
				if (bizData == null || bizData.getItems()==null) {
					Toast.makeText(context,
							R.string.xml_parser_failed,
							Toast.LENGTH_SHORT).show();
					if (loadType == 2) {
						pageNo--;
					}
					return;
				}
				List<TopicItemBean> items = bizData.getItems();
					// A short page marks the end of the data; for example 13 items sets
					// no-more-data mode, so later pull-ups only stop the indicator.
					if(items.size()<20){
						refreshScrollView.setNoMoreDataMode(true);
					}else{
						refreshScrollView.setNoMoreDataMode(false);
					}
					appendTopics(items);
				
			}
			@Override
			public void onCodeError(String code, String errorMsg) {
				super.onCodeError(code, errorMsg);
				hidenProgessDialog();
				refreshScrollView.onRefreshComplete();
				// The indicators are always cleared, but the page is rolled back only for the
				// current load-more request.
				if (requestSeq == topicRequestSeq && loadType == 2) {
					pageNo--;
				}
			}

		});
	}
	/**
	 * For each section, builds a subject list that starts with a selected "全部科目" item, and appends
	 * that section's "…全部" grade item and its grades to gradeConditions.
	 */
	private void buildSectionFilters(){
		sections = sectionLoader.getSectionMixes();
		sectionSearchList.clear();
		for (SectionMixBean section : sections) {
			SectionBeanForSearch sectionBeanForSearch = new SectionBeanForSearch();
			sectionBeanForSearch.setSectionId(section.getSectionId());
			sectionBeanForSearch.setSectionName(section.getSectionName());
			//科目
			List<CourseConditionItemBean> subjectItems = new ArrayList<CourseConditionItemBean>();
			subjectItems.add(createConditionItem(section.getSectionId(), "全部科目", true));
			homePageModel.reportSubjectChoice(section.getSectionId()+"","全部科目");
			List<SubjectBean> subjectList = section.getSubjects();
			if (subjectList != null) {
				for (SubjectBean tempSubject : subjectList) {
					CourseConditionItemBean subjectItem = new CourseConditionItemBean();
					subjectItem.setId(tempSubject.getId());
					subjectItem.setName(tempSubject.getName());
					subjectItem.setSectionId(section.getSectionId());
					// Preselects the subject passed in the intent and deselects the leading "all"
					// item.
					if(subjectId== tempSubject.getId()&&tempSubject.getSectionId()==sectionId){
						subjectItem.setIsSelected(true);
						subjectItems.get(0).setIsSelected(false);
					}
					subjectItems.add(subjectItem);
				}
			}

			sectionBeanForSearch.setSubjectList(subjectItems);
			sectionSearchList.add(sectionBeanForSearch);
            
			//年级
			boolean isSelected = sectionId==section.getSectionId();
			gradeConditions.add(createConditionItem(section.getSectionId(), section.getSectionName()+"全部", isSelected));
			
			homePageModel.reportGradeEvent(section.getSectionName() + "全部");
			List<GradeBean> gradeList = section.getGrades();
			if (gradeList != null) {
				for (GradeBean tempGrade : gradeList) {
					CourseConditionItemBean gradeItem = new CourseConditionItemBean();
					try {
						// Ids are parsed only when they are all digits; any exception from the
						// parse is swallowed.
						if (StringUtils.isDigital(tempGrade.getId())) {
							gradeItem.setId(Integer.parseInt(tempGrade.getId()));
							gradeItem.setName(tempGrade.getName());
							gradeItem.setSectionId(section.getSectionId());
						}
					} catch (Exception e) {

					}
					gradeConditions.add(gradeItem);
				}
			}
		}
	}
	
	/**
	 * Builds an "all" entry, marked by id 0, for the given section.
	 */
	private CourseConditionItemBean createConditionItem(long sectionId, String name, boolean isSelected) {
		CourseConditionItemBean item = new CourseConditionItemBean();
		item.setSectionId(sectionId);
		item.setId(0L);
		item.setName(name);
		item.setIsSelected(isSelected);
		return item;
	}
	
	/**
	 * Load type 1 replaces the list and 2 appends to it; a null list leaves it unchanged.
	 */
	private void appendTopics(List<TopicItemBean> items) {
		if (items != null) {
			if (loadType == 1) {
				topicItems.clear();
			}
			topicItems.addAll(items);
			topicAdapter.notifyDataSetChanged();
		}
	}
	// 列表滚动事件
	@Override
	public void getScrolly(int l, int scrollY, int oldl, int oldScrollY) {
		// While the previous scroll position is above the inline filter's bottom, the inline bar
		// is shown; past it, the pinned root bar takes over. For example, with filterBottom 300,
		// 120 keeps the inline bar and 450 shows the pinned one. Any scroll also closes the full
		// panel.
		if(oldScrollY<filterBottom){
			topicFilterLayout.setVisibility(View.VISIBLE);
			topicFilterRootLayout.setVisibility(View.GONE);
			topicFilter2Layout.setVisibility(View.GONE);
		}else{
			topicFilterLayout.setVisibility(View.GONE);
			topicFilterRootLayout.setVisibility(View.VISIBLE);
			topicFilter2Layout.setVisibility(View.GONE);
		}
	}
}
