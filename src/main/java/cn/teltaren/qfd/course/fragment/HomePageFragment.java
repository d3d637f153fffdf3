/*
 * Builds the course home screen: a banner carousel, a rotating notice line, subject categories,
 * topic rows, video replay grids, a paged list of recommended courses and a live-lesson shortcut.
 * On creation each section is first filled from a local database on worker threads, and those
 * results reach messageHandler, which shows the cached rows and then requests fresh data from
 * ScheduleApi through Retrofit. Successful responses redraw their section and replace the cached
 * copy. Pull-down reloads every section, and pull-up appends the next course page. A local
 * broadcast queues course update requests, which are sent while the fragment is resumed, and a
 * ScheduleTask reports the current lesson and classroom status back through onResult.
 */
package cn.teltaren.qfd.course.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.BaseBean;
import cn.teltaren.android.qtapplib.bean.schedule.BannerBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseNoticeBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTopicsBean;
import cn.teltaren.android.qtapplib.bean.schedule.LessoningBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.bean.schedule.SubjectWithIconBean;
import cn.teltaren.android.qtapplib.bean.schedule.VideoReplayBean;
import cn.teltaren.android.qtapplib.task.TaskCallback;
import cn.teltaren.android.qtapplib.task.ScheduleTask;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.CourseDbHelper;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.BaseDataReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.BannerReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.OTMScheduleReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.VideoReplayReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.BannerResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseNoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseStatusResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseTopicsResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.LessoningResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SubjectWitchIconResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.VideoReplayResp;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.model.NoticeReportModel;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.AutoTextView;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.CategoryAdapter;
import cn.teltaren.qfd.course.adapter.VideoReplayAdapter;
import cn.teltaren.qfd.course.adapter.SketchAdapter;
import cn.teltaren.qfd.course.adapter.CourseTopicAdapter;
import cn.teltaren.qfd.course.adapter.VideoReplaySmallAdapter;
import cn.teltaren.qfd.course.view.CourseTopicHorizontalListView;
import cn.thinkjoy.common.protocol.ResponseT;

import com.gc.flashview.MultiFlashView;
import com.gc.flashview.listener.PageClickListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Implements TaskCallback so the ScheduleTask held in presenter can deliver results to onResult
 * and onTaskError. onCreate calls the overridden initView, setAdapter, setListener and initData in
 * that order.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener, TaskCallback,
        BaseFragment.CommonInitMethod {
    /**
     * Log tag used when the banner image URLs of a response are printed.
     */
    private static String TAG = HomePageFragment.class.getName();
    /**
     * Outer layout that holds the pull-to-refresh scroll view. It is inflated once in onCreate and
     * returned unchanged by onCreateView.
     */
    private View rootView;
    private LayoutInflater inflater;
    private Context fragmentContext;
    /**
     * Scrollable body, inflated separately and added to pullRefreshView in initView. Most section
     * views are looked up inside it.
     */
    private View contentView;
    private MultiFlashView flashView;
    private NoScrollGridView categoryGrid;
    private CategoryAdapter categoryAdapter;
    private NoScrollGridView hotCourseGrid;
    private View emptyView;
    private SketchAdapter hotCourseAdapter;
    //新课推荐列表数据
    private List<SketchBean> hotCourses = new ArrayList<>();
    /**
     * Banner beans kept for the carousel click handler, which maps a page position back to an ad
     * URL.
     */
    private List<BannerBean> banners = new ArrayList<>();
    /**
     * Image URLs handed to flashView. They are rebuilt only when a non-empty banner list arrives.
     */
    private ArrayList<String> bannerUrls = new ArrayList<>();
    private PullToRefreshScrollView pullRefreshView;

    private LinearLayout noticeLayout;
    private AutoTextView noticeText;
    private ImageView noticeImage;

    private RelativeLayout courseTopicTitle;
    private static final String SECTION_ID_KEY = "sectionId";
    private static final String SUBJECT_ID_KEY = "SubjectID";
    private static final String SUBJECT_NAME_EXTRA = "subject_name";
    //课程专题 两个关键字
    public static final String TOPIC_ID_EXTRA = "topic_id";
    public static final String TOPIC_NAME_EXTRA = "topic_name";
    private LinearLayout courseTopicItems;
    private List<CourseTopicsBean> courseTopics = new ArrayList<>();

    private RelativeLayout coursePlaybackLayout;
    private NoScrollGridView playbackGrid;
    private LinearLayout playbackSubItems;

    private int screenWidth = -1;
    /**
     * Mode 1 makes showHotCourses replace hotCourses and counts towards loadedCount. Mode 2
     * appends the next page and only ends the pull-up indicator.
     */
    private int loadMode = 1;//默认是首次加载
    private HomePageModel homePageModel;
    private boolean dataLoaded = false;//当前页面数据是否已经加载过了
    private ImageView headImage;
    private ImageView progressImage;
    private RelativeLayout lessoningLayout;
    /**
     * Frame animation of progressImage. It runs while the lesson bar is shown and is stopped
     * whenever onResult hides that bar.
     */
    private AnimationDrawable progressAnimation;
    /**
     * Taken from noticeImage's background each time a notice is shown. hideNotice stops it and
     * drops the reference.
     */
    private AnimationDrawable noticeAnimation;

    /**
     * Notices being rotated. noticeIndex points at the one on screen, and the click listener reads
     * the notice at that index when tapped.
     */
    private ArrayList<CourseNoticeBean> noticeList = new ArrayList<>();
    private int noticeIndex = 0;
    /**
     * Delay between two notice rotations, in milliseconds.
     */
    private int noticeIntervalMs = 5000;

    private List<VideoReplayBean> videoReplays = new ArrayList<>();
    /**
     * Replays after the first four, split into rows of three. The Integer keys of the TreeMap keep
     * rows 0, 1, 2 in order when setupPlaybackList adds them.
     */
    private Map<Integer, List<VideoReplayBean>> videoReplayGroups = new TreeMap<>();

    /**
     * Codes handled by messageHandler. The list codes carry rows read from the database by
     * queryFromDb or queryCourseListFromDb, MSG_REFRESH_DONE ends the pull indicator, and
     * MSG_NOTICE_ROTATE drives the notice rotation.
     */
    private static final int MSG_BANNERS = 1;
    private static final int MSG_HOT_COURSES = 2;
    private static final int MSG_REFRESH_DONE = 3;
    private static final int MSG_EXTRA = 4;
    private static final int MSG_COURSE_TOPICS = 5;
    private static final int MSG_SUBJECTS = 6;
    private static final int MSG_NOTICES = 7;
    private static final int MSG_NOTICE_ERROR = 8;
    private static final int MSG_NOTICE_ROTATE = 9;
    private static final int MSG_VIDEO_REPLAYS = 10;

    /**
     * Built with no Looper argument, so it runs on the thread that creates the fragment; worker
     * threads post here so their UI work runs on that thread. For each cached list it first shows
     * the rows read from the database and then starts the matching network load, which later
     * replaces them.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_DONE:
                    pullRefreshView.onRefreshComplete();
                    break;
                case MSG_BANNERS:
                    // showBanners ignores null and only redraws the carousel for a non-empty list,
                    // so an empty cache leaves it unchanged until loadAds answers.
                    showBanners((List<BannerBean>) msg.obj);
                    loadAds();
                    break;
                case MSG_HOT_COURSES:
                    // In mode 1 the cached courses replace hotCourses; loadHotCourses then
                    // requests page 1 again over the network.
                    showHotCourses((List<SketchBean>) msg.obj);
                    loadHotCourses();
                    break;
                case MSG_COURSE_TOPICS:
                    showCourseTopics((List<CourseTopicsBean>) msg.obj);
                    loadCourseTopics();
                    break;
                case MSG_SUBJECTS:
                    List<SubjectWithIconBean> subjectList = (List<SubjectWithIconBean>) msg.obj;
                    // A null database result leaves the grid as it is, but the network load below
                    // still runs.
                    if (subjectList != null) {
                        categoryAdapter.setItems(subjectList);
                        categoryAdapter.notifyDataSetChanged();
                    }
                    loadSubjects();
                    break;
                case MSG_NOTICES:
                    List<CourseNoticeBean> _noticeList = (List<CourseNoticeBean>) msg.obj;
                    // An empty cache leaves the notice bar hidden; the network load below decides
                    // again. A non-empty one restarts the rotation from its first notice.
                    if (_noticeList != null && _noticeList.size() > 0) {
                        noticeIndex = 0;
                        currentNotice = _noticeList.get(0);
                        noticeList.clear();
                        noticeList.addAll(_noticeList);
                        showNotice();
                    }
                    loadNotices();
                    break;
                // Reschedules itself, so rotation continues until hideNotice, showNotice or
                // onDestroy removes the pending message.
                case MSG_NOTICE_ROTATE:
                    nextNotice();
                    messageHandler.sendEmptyMessageDelayed(MSG_NOTICE_ROTATE, noticeIntervalMs);
                    break;
                case MSG_VIDEO_REPLAYS:
                    showVideoReplays((List<VideoReplayBean>) msg.obj);
                    loadVideoReplays();
                    break;
            }
        }

    };

    /**
     * Shows currentNotice only when it has text; otherwise nothing changes, including any rotation
     * already scheduled. Only notices of type 2 get the click listener that opens their page.
     * Removing MSG_NOTICE_ROTATE before sending it again keeps a single rotation chain, so
     * repeated calls restart the 5000 ms delay instead of adding a second timer.
     */
    private void showNotice() {
        if (null != currentNotice && !TextUtils.isEmpty(currentNotice.getContent())) {
            noticeText.setText(currentNotice.getContent());
            if (2 == currentNotice.getType()) {
                noticeText.setOnClickListener(noticeClickListener);
            }
            // The cast requires the background of noticeImage to be an AnimationDrawable. Clearing
            // the foreground drawable lets that background show.
            noticeAnimation = (AnimationDrawable) noticeImage.getBackground();
            noticeImage.setImageDrawable(null);
            noticeAnimation.start();
            noticeLayout.setVisibility(View.VISIBLE);
            messageHandler.removeMessages(MSG_NOTICE_ROTATE);
            messageHandler.sendEmptyMessageDelayed(MSG_NOTICE_ROTATE, noticeIntervalMs);
        }
    }

    /**
     * Stops the icon animation only when it is running, hides the bar and cancels the pending
     * rotation. noticeList and noticeIndex are left as they are.
     */
    private void hideNotice() {
        if (null != noticeAnimation && noticeAnimation.isRunning()) {
            noticeAnimation.stop();
            noticeAnimation = null;
        }
        noticeLayout.setVisibility(View.GONE);
        messageHandler.removeMessages(MSG_NOTICE_ROTATE);
    }

    /**
     * Advances cyclically: with 3 notices the index goes 0, 1, 2, 0. With an empty list nothing
     * changes, while the rotation message is still rescheduled by the handler.
     */
    private void nextNotice() {
        if (null != noticeList && noticeList.size() > 0) {
            if (noticeIndex >= noticeList.size() - 1) {
                noticeIndex = 0;
            } else {
                noticeIndex++;
            }
            currentNotice = noticeList.get(noticeIndex);
            noticeText.next();
            noticeText.setText(currentNotice.getContent());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentContext = getContext();
        inflater = getLayoutInflater(savedInstanceState);
        // Inflated without a parent, so the layout params are set by hand below.
        rootView = inflater.inflate(R.layout.home_page_fragment, null, false);

        contentView = inflater.inflate(R.layout.home_page_content, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        initView(contentView);//必须在initData()调用前调用
        setAdapter();
        setListener();
        if (!dataLoaded) {
            // The dialog is hidden by the loadedCount check once both the banner response and the
            // first course page have succeeded, or by an error callback or the offline path.
            showProgessDialog(R.string.common_note, R.string.common_loading);
            loadMode = 1;//首次加载
            initData();
        }
        registerRefreshReceiver();
        homePageModel = new HomePageModel(getActivity());
        initPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the notice rotation so no delayed message is left for a destroyed fragment, then
        // removes the broadcast receiver.
        messageHandler.removeMessages(MSG_NOTICE_ROTATE);
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the whole pending queue, which accumulates until a successful dynamics response
        // to a request that carried it.
        if (pendingRefresh) {
            loadCourseDynamics(pendingCourseDyncReqs);
            pendingRefresh = false;
        }

        //隐藏专场介绍，由于只隐藏父容器，所以要在每个页面加载的周期中都要调用
        if (topicGroups == null || topicGroups.size() == 0) {
            courseTopicItems.setVisibility(View.GONE);
            courseTopicTitle.setVisibility(View.GONE);
        } else {
            courseTopicItems.setVisibility(View.VISIBLE);
            courseTopicTitle.setVisibility(View.VISIBLE);
        }

        // Carousel auto switching runs only between onResume and onPause. presenter.execute(0)
        // repeats the current-lesson query on each resume; its answer arrives in onResult under
        // task code 0.
        flashView.startAutoSwitch();
        presenter.execute(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        flashView.stopAutoSwitch();
    }

    @Override
    public void onClick(View v) {
        // Fast double taps are dropped before either button is handled.
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.total_course_bt) {
            // Opens course search through an intent action string rather than a class.
            Intent intent = new Intent("cn.teltaren.qfd.course.activity.SearchCourseActivity");
            startActivity(intent);
        } else if (v.getId() == R.id.rl_lessoning) {
            if (currentLessoning == null) {//如果当前无正上的课程，点击则跳转到当作课表界面
                switchToMainTab();
            } else {//有课程正在上课
                showProgessDialog(R.string.common_data_loading, R.string.common_data_loading, false);
                //查询课堂状态
                CourseIdReq req = new CourseIdReq();
                req.setCourseId(currentLessoning.getCourseId());
                req.setCourseType(currentLessoning.getType());
                presenter.execute(1, req);
            }
        }

    }

    @Override
    public void initView(View rootView) {
        pullRefreshView = (PullToRefreshScrollView) this.rootView.findViewById(R.id.home_page_scroll_view);

        pullRefreshView.addView(contentView);
        pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                        refreshAll();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                        // When the last page held fewer than 20 rows no request is made; the
                        // indicator is ended through the handler.
                        if (pullRefreshView.getNoMoreDataMode()) {
                            messageHandler.sendEmptyMessage(MSG_REFRESH_DONE);
                        } else {
                            // Mode 2 makes loadHotCourses request pageNo + 1 and append the
                            // result. It stays 2 until refreshAll or onCreate sets 1 again.
                            loadMode = 2;
                            loadHotCourses();
                        }
                    }
                });

        noticeLayout = (LinearLayout) rootView.findViewById(R.id.linear_notice);
        noticeLayout.setVisibility(View.GONE);

        noticeImage = (ImageView) rootView.findViewById(R.id.homepage_notice_image_id);

        noticeText = (AutoTextView) rootView.findViewById(R.id.txt_notice);

        courseTopicTitle = (RelativeLayout) rootView.findViewById(R.id.course_topic_title);
        courseTopicItems = (LinearLayout) rootView.findViewById(R.id.course_topic_items);
        coursePlaybackLayout = (RelativeLayout) rootView.findViewById(R.id.course_playback);
        playbackGrid = (NoScrollGridView) rootView.findViewById(R.id.course_playback_items);
        playbackSubItems = (LinearLayout) rootView.findViewById(R.id.course_playback_sub_items);

        categoryGrid = (NoScrollGridView) rootView.findViewById(R.id.course_categorys);
        emptyView = rootView.findViewById(R.id.data_empty_layout);
        // Called before the empty view is attached to the course grid, so its icon, text and retry
        // listener match the network state from the start.
        showNetworkStateIfOffline();
        hotCourseGrid = (NoScrollGridView) rootView.findViewById(R.id.course_grid_view);
        hotCourseGrid.setEmptyView(emptyView);
        flashView = (MultiFlashView) rootView.findViewById(R.id.adlist_flasview);
        headImage = (ImageView) this.rootView.findViewById(R.id.iv_head);
        progressImage = (ImageView) this.rootView.findViewById(R.id.iv_progress_class);
        lessoningLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_lessoning);
        progressImage.setImageResource(R.drawable.progress_class);
        // The cast requires the progress_class drawable to be an AnimationDrawable.
        progressAnimation = (AnimationDrawable) progressImage.getDrawable();

    }

    /**
     * 在首页下拉刷新执行
     */
    private void refreshAll() {
        // Skipped entirely when offline; the helper then ends the indicator and arms the retry
        // tap. Mode 1 makes the course list restart at page 1 and replace the shown rows, and the
        // lesson query is repeated as well.
        if (!showNetworkStateIfOffline()) {
            loadMode = 1;//首次加载
            loadAds();
            loadNotices();
            loadSubjects();
            loadCourseTopics();
            loadVideoReplays();
            loadHotCourses();
            presenter.execute(0);
        }
    }

    /**
     * 在网络状态不可用时点击无数据提示还有刷新功能，在网络可用时不提供刷新功能
     */
    private boolean showNetworkStateIfOffline() {
        // Returns true when offline, after hiding the dialog, ending the pull indicator and
        // turning the empty view into a retry button that calls refreshAll. When online it
        // restores the no-recommendation text and icon and removes that listener. Callers skip
        // their request when it returns true.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            hidenProgessDialog();
            messageHandler.sendEmptyMessage(MSG_REFRESH_DONE);

            TextView textPrompt = (TextView) emptyView.findViewById(R.id.data_empty_text);
            textPrompt.setText(R.string.data_empty_txt_no_network);

            ImageView textImage = (ImageView) emptyView.findViewById(R.id.data_empty_image);
            textImage.setImageResource(R.drawable.data_empty_icon_no_network);

            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BtnClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    refreshAll();
                }
            });
            return true;
        } else {
            ImageView textImage = (ImageView) emptyView.findViewById(R.id.data_empty_image);
            textImage.setImageResource(R.drawable.data_empty_recommend_icon);

            TextView textPrompt = (TextView) emptyView.findViewById(R.id.data_empty_text);
            textPrompt.setText(R.string.course_no_recommended);

            emptyView.setOnClickListener(null);
            return false;
        }
    }

    @Override
    public void initData() {
        // Each read runs on a worker thread and posts its list under its message code; the handler
        // shows the rows and then starts the network load. This is the entry point for all six
        // sections, and their results may arrive in any order.
        queryFromDb(BannerBean.class, MSG_BANNERS);
        queryFromDb(CourseNoticeBean.class, MSG_NOTICES);
        queryFromDb(SubjectWithIconBean.class, MSG_SUBJECTS);
        queryFromDb(CourseTopicsBean.class, MSG_COURSE_TOPICS);
        queryFromDb(VideoReplayBean.class, MSG_VIDEO_REPLAYS);
        queryCourseListFromDb();
    }

    @Override
    public void setAdapter() {
        // hotCourses is given to SketchAdapter, and the click handler below indexes hotCourses by
        // position, so that list's order must match the rows on screen.
        categoryAdapter = new CategoryAdapter(getActivity());
        categoryGrid.setAdapter(categoryAdapter);
        hotCourseAdapter = new SketchAdapter(getActivity(), hotCourses);
        hotCourseGrid.setAdapter(hotCourseAdapter);
        hotCourseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BtnClickUtils.isFastDoubleClick()) {
                    return;
                }
                SketchBean _item = hotCourses.get(position);
                // Opens the course introduction for the tapped course's sketch id and type.
                QFDIntentUtil.startStuCourseIntroduceActivity(fragmentContext, _item.getSketchId(), _item.getType());
            }
        });
    }

    @Override
    public void setListener() {
        // The total course button and the lesson bar share this fragment's onClick.
        rootView.findViewById(R.id.total_course_bt).setOnClickListener(this);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BtnClickUtils.isFastDoubleClick()) {
                    return;
                }
                SubjectWithIconBean subject = categoryAdapter.getSubjectAt(position);
                // The subject click is reported through homePageModel before the course list
                // opens.
                homePageModel.reportSubjectClick(subject.getSubjectId(), subject.getSubject());
                //按照科目查看课程列表
                Intent allCourseIntent = new Intent("cn.teltaren.qfd.course.activity.AllCourseActivityNew");
                // A subject id of 0 or below sends no section id, only the subject id and name.
                if (subject.getSubjectId() > 0) {//传学段id
                    allCourseIntent.putExtra(SECTION_ID_KEY, UserInfoHelper.getUserInfo().getSectionId());
                }
                allCourseIntent.putExtra(SUBJECT_ID_KEY, subject.getSubjectId());
                allCourseIntent.putExtra(SUBJECT_NAME_EXTRA, subject.getSubject());
                startActivity(allCourseIntent);
            }
        });

        lessoningLayout.setOnClickListener(this);
    }

    /**
     * Builds one horizontal row per topic group. Rows follow the TreeMap's numeric key order, so
     * key "10" comes after "9".
     */
    private void addTopicRows() {
        // Each row gets its own CourseTopicAdapter. The click handler reads the topic from that
        // row's adapter, reports it and opens the course list for that topic.
        for (Iterator<Map.Entry<String, List<CourseTopicsBean>>> iterator = topicGroups.entrySet().iterator();
             iterator.hasNext(); ) {
            Map.Entry<String, List<CourseTopicsBean>> entry = iterator.next();
            final List<CourseTopicsBean> subList = entry.getValue();
            // Inflated without a parent; addView then attaches it to courseTopicItems.
            View contentView = inflater.inflate(R.layout.course_topics_body, null);
            final CourseTopicHorizontalListView horizontalListView = (CourseTopicHorizontalListView) contentView.findViewById(R.id.horizontal_listview);
            courseTopicItems.addView(contentView);
            final CourseTopicAdapter adapter = new CourseTopicAdapter(getActivity(), subList, 460);
            horizontalListView.setAdapter(adapter);

            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (BtnClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    CourseTopicsBean _topic = adapter.getItem(position);
                    homePageModel.reportTopicClick(_topic.getTopicId(), _topic.getTitle());
                    openTopic(_topic.getTopicId(), _topic.getTitle());
                }
            });
        }
    }

    /**
     * Binds the first four replays to playbackGrid, then adds one small grid per row in
     * videoReplayGroups. showVideoReplays clears playbackSubItems before calling this, so rows do
     * not pile up across reloads. A tap plays a replay only when isValidUrl accepts its URL, after
     * reporting it through homePageModel.reportCourseClose; otherwise a short toast is shown.
     */
    private void setupPlaybackList() {
        final VideoReplayAdapter videoAdapter = new VideoReplayAdapter(videoReplays, getContext());
        playbackGrid.setAdapter(videoAdapter);
        playbackGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoReplayBean bean = videoAdapter.getItem(position);
                if (HomePageFragment.isValidUrl(bean.getVideoUrl())) {
                    homePageModel.reportCourseClose(bean.getVideoId());
                    IntentUtil.startVideoPlayer(fragmentContext, bean.getVideoUrl(), bean.getTitle(), bean.getVideoId(), 1);
                }else{
                    ToastUtils.showShortToast(getActivity(),"该视频链接不合法，不能播放");
                }
            }
        });

        if (!videoReplayGroups.isEmpty()) {
            for (Iterator<Map.Entry<Integer, List<VideoReplayBean>>> iterator = videoReplayGroups.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Integer, List<VideoReplayBean>> entry = iterator.next();
                List<VideoReplayBean> videoList = entry.getValue();
                View contentView = inflater.inflate(R.layout.course_playback_body, null);
                NoScrollGridView smallPlaybackGrid = (NoScrollGridView) contentView.findViewById(R.id.course_playback_small_grid_view);
                playbackSubItems.addView(contentView);
                final VideoReplaySmallAdapter smallAdapter = new VideoReplaySmallAdapter(videoList, getActivity());
                smallPlaybackGrid.setAdapter(smallAdapter);
                smallPlaybackGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VideoReplayBean bean = smallAdapter.getItem(position);
                        if (HomePageFragment.isValidUrl(bean.getVideoUrl())) {
                            homePageModel.reportCourseClose(bean.getVideoId());
                            IntentUtil.startVideoPlayer(fragmentContext, bean.getVideoUrl(), bean.getTitle(), bean.getVideoId(), 1);
                        }else{
                            ToastUtils.showShortToast(getActivity(),"该视频链接不合法，不能播放");
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true whenever Uri.parse returns without an exception, and false after printing the
     * exception when it throws.
     */
    public static boolean isValidUrl(String url){
        try{
            Uri.parse(url);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Reuses the allCourseIntent field; both topic extras are overwritten on every call, so the
     * started activity sees the latest topic.
     */
    private void openTopic(int topicId, String topicName) {
        allCourseIntent.putExtra(TOPIC_ID_EXTRA, topicId);
        allCourseIntent.putExtra(TOPIC_NAME_EXTRA, topicName);
        fragmentContext.startActivity(allCourseIntent);
    }

    /**
     * Notice on screen. The loaders and nextNotice set it, and the click listener re-reads it from
     * noticeList.
     */
    private CourseNoticeBean currentNotice;

    /**
     * Sends a BannerReq with no type set. A non-empty list restarts the rotation from its first
     * item, and an empty list hides the bar; either way the list replaces the cached notices. A
     * null body or null items shows a parse-failure toast and sends MSG_NOTICE_ERROR.
     */
    private void loadNotices() {
        BannerReq req = new BannerReq();
        BaseRequestT<BannerReq> baseData = new BaseRequestT<BannerReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<CourseNoticeResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .getCourseNotice(UserInfoHelper.getToken(), baseData);
        call.enqueue(new BaseCallBackContext<CourseNoticeResp, ResponseT<CourseNoticeResp>>(this, call) {

            @Override
            public void onSucceed(ResponseT<CourseNoticeResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                if (t == null) {//返回空
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    messageHandler.sendEmptyMessage(MSG_NOTICE_ERROR);
                } else {
                    CourseNoticeResp resp = t.getBizData();
                    if (resp != null && resp.getItems() != null) {
                        List<CourseNoticeBean> _noticeList = resp.getItems();

                        if (_noticeList.size() > 0) {
                            noticeIndex = 0;
                            currentNotice = _noticeList.get(noticeIndex);
                            noticeList.clear();
                            noticeList.addAll(_noticeList);
                            showNotice();
                        } else {//不显示滚动广播
                            hideNotice();
                        }
                        saveToDb(CourseNoticeBean.class, _noticeList);
                    } else {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                        messageHandler.sendEmptyMessage(MSG_NOTICE_ERROR);
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * Counts successful mode-1 loads of banners and course page 1. Reaching LOAD_TASK_COUNT, which
     * is 2, hides the dialog, ends the refresh and resets the count to 0. Error callbacks hide the
     * dialog directly and leave the count unchanged.
     */
    private int loadedCount = 0;
    private static int LOAD_TASK_COUNT = 2;

    /**
     * 加载广告条
     */
    private void loadAds() {
        BannerReq req = new BannerReq();
        req.setType(1);
        BaseRequestT<BannerReq> baseData = new BaseRequestT<BannerReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<BannerResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .getAdList(UserInfoHelper.getToken(), baseData);
        call.enqueue(new BaseCallBackContext<BannerResp, ResponseT<BannerResp>>(this, call) {

            @Override
            public void onSucceed(ResponseT<BannerResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                loadedCount++;
                if (loadedCount == LOAD_TASK_COUNT) {
                    hidenProgessDialog();
                    pullRefreshView.onRefreshComplete();
                    loadedCount = 0;
                }
                BannerResp resp = t.getBizData();
                if (resp != null && resp.getItems() != null) {
                    for(BannerBean bean:resp.getItems()){
                        DebugUtils.printLogE(TAG,bean.getImgUrl());
                    }
                    showBanners(resp.getItems());
                    List<BannerBean> bannerList = new ArrayList<BannerBean>();
                    bannerList.addAll(resp.getItems());
                    saveToDb(BannerBean.class, bannerList);
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
                pullRefreshView.onRefreshComplete();
            }
        });
    }

    /**
     * Current course page, starting at 1. The request asks for 1 in mode 1 and the next page in
     * mode 2; this is only updated once that page has been received.
     */
    private int pageNo = 1;

    /**
     * 加载新课程推荐
     */
    private void loadHotCourses() {
        if (!showNetworkStateIfOffline()) {
            OTMScheduleReq req = new OTMScheduleReq();
            // Captured as final so the callback sets pageNo to the page this request asked for.
            final int requestPageNo;
            if (loadMode == 1) {
                requestPageNo = 1;
            } else {
                requestPageNo = pageNo + 1;
            }
            req.setPageNo(requestPageNo);
            req.setPageSize(20);
            req.setIsDync(2);

            BaseRequestT<OTMScheduleReq> baseData = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
            Call<ResponseT<SketchListResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                    .getHotCourseList(UserInfoHelper.getToken(), baseData);
            call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(this, call) {

                @Override
                public void onSucceed(ResponseT<SketchListResp> t, Retrofit retrofit) {
                    super.onSucceed(t, retrofit);
                    // A pull-up load ends the indicator directly; a first load waits for
                    // loadedCount, so the dialog stays up until the banners have also arrived.
                    if (loadMode == 2) {
                        pullRefreshView.onRefreshComplete();
                    } else {
                        loadedCount++;
                        if (loadedCount == LOAD_TASK_COUNT) {
                            hidenProgessDialog();
                            pullRefreshView.onRefreshComplete();
                            loadedCount = 0;
                        }
                    }
                    SketchListResp resp = t.getBizData();

                    if (resp != null && resp.getItems() != null) {
                        pageNo = requestPageNo;
                        List<SketchBean> itemList = resp.getItems();

                        // Example: 20 rows keep pull-up active; 7 rows mark the end of the list,
                        // after which pull-up only ends the indicator.
                        if (itemList.size() < 20) {
                            pullRefreshView.setNoMoreDataMode(true);
                        } else {
                            pullRefreshView.setNoMoreDataMode(false);
                        }
                        showHotCourses(itemList);
                        if (!itemList.isEmpty()) {
                            List<CourseDyncReq> reqList = new ArrayList<>();
                            for (SketchBean _item : itemList) {
                                CourseDyncReq req = new CourseDyncReq();
                                req.setSketchId(_item.getSketchId());
                                req.setTeaId(_item.getAllTeachersId());
                                reqList.add(req);
                            }
                            loadCourseDynamics(reqList);
                        }
                    } else {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCodeError(String code, String msg) {
                    super.onCodeError(code, msg);
                    hidenProgessDialog();
                    pullRefreshView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Asks for the subjects of the user's section id. A received list updates the grid, and a copy
     * of it replaces the cached subjects.
     */
    private void loadSubjects() {
        BaseDataReq req = new BaseDataReq();
        req.setSectionId(UserInfoHelper.getUserInfo().getSectionId());
        BaseRequestT<BaseDataReq> baseData = new BaseRequestT<BaseDataReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<SubjectWitchIconResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .getSubjectForStu(UserInfoHelper.getToken(), baseData);
        call.enqueue(new BaseCallBackContext<SubjectWitchIconResp, ResponseT<SubjectWitchIconResp>>(this, call) {

            @Override
            public void onSucceed(ResponseT<SubjectWitchIconResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                if (t == null) {//返回空
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    SubjectWitchIconResp resp = t.getBizData();
                    if (resp != null && resp.getItems() != null) {
                        List<SubjectWithIconBean> subjectList = resp.getItems();

                        categoryAdapter.setItems(subjectList);
                        categoryAdapter.notifyDataSetChanged();
                        List<SubjectWithIconBean> newSubjectList = new ArrayList<SubjectWithIconBean>();
                        newSubjectList.addAll(subjectList);
                        saveToDb(SubjectWithIconBean.class, newSubjectList);
                    } else {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * Sends one batch of sketch and teacher ids and merges the returned pay counts, order
     * statuses, statuses and teachers into hotCourses by sketch id. On success a copy of the whole
     * current hotCourses list is stored, so the course cache holds the merged state. Skipped when
     * offline, in which case the pending queue keeps its entries.
     */
    private void loadCourseDynamics(final List<CourseDyncReq> reqList) {
        if (!showNetworkStateIfOffline()) {
            CourseDyncListReq req = new CourseDyncListReq();
            req.setItems(reqList);
            BaseRequestT<CourseDyncListReq> baseData = new BaseRequestT<CourseDyncListReq>(ProjectConfig.REQUEST_STYLE, req);
            Call<ResponseT<SketchListResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                    .getCourseDyncList(UserInfoHelper.getToken(), baseData);
            call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(this, call) {

                @Override
                public void onSucceed(ResponseT<SketchListResp> t, Retrofit retrofit) {
                    super.onSucceed(t, retrofit);
                    SketchListResp resp = t.getBizData();

                    if (resp != null && resp.getItems() != null) {
                        updateCoursePayStatus(resp.getItems());
                        // Removes the sent requests from the queue fed by the broadcast receiver.
                        pendingCourseDyncReqs.removeAll(reqList);
                        List<SketchBean> courseList = new ArrayList<SketchBean>();
                        courseList.addAll(hotCourses);
                        saveCourseList(courseList);
                    } else {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCodeError(String code, String msg) {
                    super.onCodeError(code, msg);
                }
            });
        }
    }

    /**
     * The section id is sent as a string. A received list is redrawn by showVideoReplays and a
     * copy replaces the cached replays; an empty list hides the whole replay section.
     */
    private void loadVideoReplays() {
        VideoReplayReq req = new VideoReplayReq();
        req.setSectionId(UserInfoHelper.getUserInfo().getSectionId() + "");

        BaseRequestT<VideoReplayReq> baseData = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<VideoReplayResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .videoReplay(UserInfoHelper.getToken(), baseData);
        call.enqueue(new BaseCallBackContext<VideoReplayResp, ResponseT<VideoReplayResp>>(this, call) {

            @Override
            public void onSucceed(ResponseT<VideoReplayResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);

                if (t == null) {//返回空
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    VideoReplayResp resp = t.getBizData();

                    if (resp != null && resp.getItems() != null) {
                        List<VideoReplayBean> videoList = resp.getItems();
                        showVideoReplays(videoList);
                        List<VideoReplayBean> _videoList = new ArrayList<VideoReplayBean>();
                        _videoList.addAll(videoList);
                        saveToDb(VideoReplayBean.class, _videoList);
                    } else {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * With 11 replays the first 4 fill playbackGrid and the other 7 form rows of 3, 3 and 1 below
     * it; with 4 or fewer no extra rows are shown; null or empty hides the section. Old rows and
     * groups are removed first, so repeated calls do not stack them.
     */
    private void showVideoReplays(List<VideoReplayBean> videoList) {
        playbackSubItems.removeAllViews();
        videoReplays.clear();
        videoReplayGroups.clear();
        if (videoList != null && videoList.size() > 0) {
            if (videoList.size() > 4) {
                // subList returns views of videoList, so the list passed in must not be changed
                // structurally while these views are in use.
                videoReplays.addAll(videoList.subList(0, 4));
                groupVideoReplays(videoList.subList(4, videoList.size()));

                playbackGrid.setVisibility(View.VISIBLE);
                coursePlaybackLayout.setVisibility(View.VISIBLE);
                playbackSubItems.setVisibility(View.VISIBLE);
            } else {
                videoReplays.addAll(videoList);
                playbackGrid.setVisibility(View.VISIBLE);
                coursePlaybackLayout.setVisibility(View.VISIBLE);
                playbackSubItems.setVisibility(View.GONE);
            }
            setupPlaybackList();
        } else {
            playbackGrid.setVisibility(View.GONE);
            coursePlaybackLayout.setVisibility(View.GONE);
            playbackSubItems.setVisibility(View.GONE);
        }
    }

    /**
     * Stores n full rows of three under keys 0 to n - 1 and any remainder m under key n. For 7
     * replays n = 2 and m = 1, giving key 0 items 0-2, key 1 items 3-5 and key 2 item 6.
     */
    private void groupVideoReplays(List<VideoReplayBean> videoList) {
        int m = videoList.size() % 3;
        int n = videoList.size() / 3;
        for (int i = 0; i < n; i++) {
            videoReplayGroups.put(i, videoList.subList(i * 3, i * 3 + 3));
        }

        if (m > 0) {
            videoReplayGroups.put(n, videoList.subList(n * 3, n * 3 + m));
        }
    }

    /**
     * Sends a bare BaseReq. A received list is redrawn by showCourseTopics and a copy replaces the
     * cached topics.
     */
    private void loadCourseTopics() {
        BaseReq req = new BaseReq();
        BaseRequestT<BaseReq> baseData = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<CourseTopicsResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .getCourseTopics(UserInfoHelper.getToken(), baseData);
        call.enqueue(new BaseCallBackContext<CourseTopicsResp, ResponseT<CourseTopicsResp>>(this, call) {

            @Override
            public void onSucceed(ResponseT<CourseTopicsResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);

                if (t == null) {//返回空
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    CourseTopicsResp resp = t.getBizData();

                    if (resp != null && resp.getItems() != null) {
                        List<CourseTopicsBean> topicList = resp.getItems();
                        showCourseTopics(topicList);
                        List<CourseTopicsBean> _topicList = new ArrayList<CourseTopicsBean>();
                        _topicList.addAll(topicList);
                        saveToDb(CourseTopicsBean.class, _topicList);
                    } else {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * Clears the old groups and rows and hides the section, then shows it again only for a
     * non-empty list. A topic's row number is lowered by one before it becomes a group key, so row
     * 1 becomes key "0" and row 3 becomes "2"; topics sharing a row end up in one horizontal list,
     * in input order.
     */
    private void showCourseTopics(List<CourseTopicsBean> topicList) {
        courseTopicItems.setVisibility(View.GONE);
        courseTopicTitle.setVisibility(View.GONE);
        topicGroups.clear();
        courseTopicItems.removeAllViews();

        if (topicList != null && topicList.size() > 0) {
            courseTopicItems.setVisibility(View.VISIBLE);
            courseTopicTitle.setVisibility(View.VISIBLE);

            for (CourseTopicsBean topic : topicList) {
                int row = topic.getRow() - 1;
                addTopicToGroup("" + row, topic);
            }

            addTopicRows();
        }
    }

    /**
     * Keys are row numbers as strings, ordered numerically by the comparator; a key that is not an
     * integer makes Integer.valueOf throw. onResume reads its size to decide whether the topic
     * section is visible.
     */
    private Map<String, List<CourseTopicsBean>> topicGroups = new TreeMap<>(new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return Integer.valueOf(lhs).compareTo(Integer.valueOf(rhs));
        }
    });

    /**
     * Creates the list for a new key on first use and then appends, so the order within a row
     * follows the order of the topic list.
     */
    private void addTopicToGroup(String row, CourseTopicsBean topic) {
        if (topicGroups != null) {
            List<CourseTopicsBean> group = topicGroups.get(row);
            if (group == null) {
                group = new ArrayList<>();
                topicGroups.put(row, group);
            }
            group.add(topic);
        }
    }

    /**
     * A null list changes nothing. A non-empty list replaces the carousel images and its click
     * handler; an empty one only clears banners, so the old images stay while their clicks do
     * nothing.
     */
    private void showBanners(List<BannerBean> bannerList) {
        if (bannerList != null) {
            banners.clear();
            banners.addAll(bannerList);

            if (!bannerList.isEmpty()) {
                bannerUrls.clear();
                for (BannerBean bean : bannerList) {
                    bannerUrls.add(bean.getImgUrl());
                }
                flashView.loadImages(bannerUrls, R.drawable.course_introduce_bg);
                flashView.setVisibility(View.VISIBLE);
                flashView.setOnPageClickListener(new PageClickListener() {
                    @Override
                    public void onClick(int position) throws Exception {
                        if (BtnClickUtils.isFastDoubleClick()) {
                            return;
                        }
                        int size = 0;
                        if (banners != null) {
                            size = banners.size();
                        }
                        if (null != banners && size != 0) {
                            // The modulo keeps the index inside banners; for example position 5
                            // with 3 banners opens banner 2.
                            String url = banners.get(position % size).getAdUrl();
                            homePageModel.reportBannerClick(url);
                            Intent intent = new Intent(fragmentContext, BaseWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            intent.putExtras(bundle);
                            fragmentContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Mode 1 replaces the list, mode 2 appends a page; null leaves it as is. The adapter is
     * notified whenever the list changed.
     */
    private void showHotCourses(List<SketchBean> courseList) {
        if (courseList != null) {
            if (loadMode == 1) {
                hotCourses.clear();
            }
            hotCourses.addAll(courseList);
            hotCourseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares every returned course with every listed one by sketch id, so each listed copy with
     * the same id is updated. Listed items with a null sketch id never match.
     */
    private void updateCoursePayStatus(List<SketchBean> payedCourses) {
        for (SketchBean payedCourse : payedCourses) {
            for (SketchBean _item : hotCourses) {
                if (_item.getSketchId() != null && _item.getSketchId().equals(payedCourse.getSketchId())) {
                    _item.setPayCount(payedCourse.getPayCount());
                    _item.setOrderStatus(payedCourse.getOrderStatus());
                    _item.setStatus(payedCourse.getStatus());
                    _item.setTeachers(payedCourse.getTeachers());
                }
            }
        }
        hotCourseAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces all stored rows of cls with dataList on a worker thread. Callers pass a new list,
     * so later clear or add calls on the shown lists do not change what is written.
     */
    private <T extends BaseBean> void saveToDb(final Class<T> cls, final List<T> dataList) {
        ThreadPoolManager.getInstance().postShortTask(new ThreadPoolTask("saveDbData") {
            @Override
            public void doTask(Object data) {
                BundleDbHelper dbHelper = new BundleDbHelper();
                dbHelper.deleteAll(cls);
                dbHelper.insertData(cls, dataList);
            }
        });
    }

    /**
     * Reads all stored rows of cls on a worker thread and posts them under the code what. The
     * handler casts msg.obj back to a list of one bean type, so each class must be paired with its
     * own code as in initData.
     */
    private <T> void queryFromDb(final Class<T> cls, final int what) {
        ThreadPoolTask loadTask = new ThreadPoolTask("queryDbData") {
            @Override
            public void doTask(Object data) {
                BundleDbHelper dbHelper = new BundleDbHelper();
                List<T> results = dbHelper.queryForAll(cls);
                Message msg = messageHandler.obtainMessage(what);
                msg.obj = results;
                messageHandler.sendMessage(msg);
            }
        };
        ThreadPoolManager.getInstance().postShortTask(loadTask);
    }

    /**
     * Stores the course list on a worker thread. The given list is the whole course list, so the
     * stored list is always replaced.
     */
    private void saveCourseList(final List<SketchBean> courseList) {
        ThreadPoolManager.getInstance().postShortTask(new ThreadPoolTask("saveCourseListTask") {
            @Override
            public void doTask(Object data) {
                CourseDbHelper dbHelper = new CourseDbHelper();
                dbHelper.deleteSketchList();
                dbHelper.insertSketchList(courseList);
            }
        });
    }

    /**
     * Reads from the course table rather than the generic bean tables and posts under
     * MSG_HOT_COURSES, whose handling also starts the first course page request.
     */
    private void queryCourseListFromDb() {
        ThreadPoolTask loadTask = new ThreadPoolTask("queryCourseListTask") {
            @Override
            public void doTask(Object data) {
                CourseDbHelper dbHelper = new CourseDbHelper();
                List<SketchBean> results = dbHelper.querySketchList();
                Message msg = messageHandler.obtainMessage(MSG_HOT_COURSES);
                msg.obj = results;
                messageHandler.sendMessage(msg);
            }
        };
        ThreadPoolManager.getInstance().postShortTask(loadTask);
    }

    /**
     * Shared by every topic click; openTopic overwrites its topic extras each time.
     */
    Intent allCourseIntent = new Intent("cn.teltaren.qfd.course.activity.AllCourseActivity");
    /**
     * Reads the notice at noticeIndex at tap time, so the link follows the rotation. Only type 2
     * notices are reported and opened in the web view.
     */
    private View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                //上报跳转
                currentNotice = noticeList.get(noticeIndex);
                if (null != currentNotice && 2 == currentNotice.getType()) {
                    new NoticeReportModel().reportNoticeClick(currentNotice.getNoticeId());
                    DebugUtils.d("xinw333", "noticeposition:" + noticeIndex);
                    DebugUtils.d("xinw333", "mCourseNoticeBean.getHtmlUrl():" + currentNotice.getHtmlUrl());
                    openWebPage(currentNotice.getHtmlUrl());
                }
            }
        }
    };

    /**
     * Course update requests collected from broadcasts, kept until a successful dynamics response
     * to a request that carried them.
     */
    private List<CourseDyncReq> pendingCourseDyncReqs = new ArrayList<>();
    /**
     * Set when a broadcast arrives while the fragment is not resumed; onResume then sends the
     * queue once and clears the flag.
     */
    private boolean pendingRefresh = false;

    /**
     * Handles only REFRESH_STU_COURSE_LIST. The courseDyncReq extra is added to
     * pendingCourseDyncReqs; when isOnResume is true the whole queue is sent at once, otherwise
     * sending waits for onResume.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_STU_COURSE_LIST.equals(action)) {
                ArrayList<CourseDyncReq> sketchReqList = null;
                CourseDyncReq courseDyncReq = intent.getParcelableExtra("courseDyncReq");
                if (null != sketchReqList || courseDyncReq != null) {

                    if (null != sketchReqList && sketchReqList.size() > 0) {
                        for (CourseDyncReq _item : sketchReqList) {
                            pendingCourseDyncReqs.add(_item);
                        }
                    }

                    if (courseDyncReq != null) {
                        pendingCourseDyncReqs.add(courseDyncReq);
                    }
                    if (isOnResume) {
                        loadCourseDynamics(pendingCourseDyncReqs);
                    } else {
                        pendingRefresh = true;
                    }

                }
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_STU_COURSE_LIST);
        // Uses LocalBroadcastManager, so only broadcasts sent through it within this app process
        // arrive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    private void openWebPage(String url) {
        // Passes the URL under the key "url" to BaseWebViewActivity, the same way the banner click
        // does.
        Intent intent = new Intent(fragmentContext, BaseWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //跳转到主界面切换到课表
    private void switchToMainTab() {
        BroadCastUtil.sendMainActivitySwitchTab(1);
    }

    /**
     * Holds a lesson only when exactly one is reported; while it is null a tap on the lesson bar
     * switches to the schedule tab.
     */
    private LessoningBean currentLessoning;
    /**
     * Runs task 0, the current-lesson query, and task 1, the classroom status query; results come
     * back through onResult and onTaskError with the same code.
     */
    private ScheduleTask presenter;

    public void initPresenter() {
        // Created at the end of onCreate; onResume, refreshAll and onClick all call execute on it.
        presenter = new ScheduleTask(this, getBaseActivity());
    }

    @Override
    public void onResult(Object data, final int taskCode) {
        // For task 0 a size of 0 hides the bar; otherwise the first lesson's teacher image is
        // shown and the bar animates. With 2 lessons the bar is shown but currentLessoning is
        // cleared, so a tap goes to the schedule tab instead of a classroom. A null result changes
        // nothing.
        switch (taskCode) {

            case 0://最近是否有上课状态
                if (data != null) {
                    LessoningResp resp = (LessoningResp) data;
                    int lessonSize = resp.getSize();
                    List<LessoningBean> lessoningList = resp.getItems();
                    if (lessonSize == 0) {
                        currentLessoning = null;
                        progressAnimation.stop();
                        lessoningLayout.setVisibility(View.GONE);
                    } else {
                        //目前只查询最近的课程
                        currentLessoning = lessoningList.get(0);
                        ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(currentLessoning.getTeaHeadImg(), 1), headImage);
                        if (lessonSize != 1) {//多于1个课程，只显示另一个界面
                            currentLessoning = null;
                        }
                        progressAnimation.start();
                        lessoningLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 1://课堂状态
                // Scans every status item: a step 20 item with status 201 becomes bean, status 202
                // or 203 only shows a toast, and the status of a step 40 item is passed on as
                // stepStatus. Later matches overwrite earlier ones.
                CourseStatusResp resp = (CourseStatusResp) data;
                hidenProgessDialog();
                List<CourseStatusBean> itemsBeen = resp.getItems();
                CourseStatusBean bean = null;
                int stepStatus = 0;
                for (CourseStatusBean item : itemsBeen) {
                    if (item.getStepNum() == 20) {
                        switch (item.getStepStatus()) {
                            case 201:
                                bean = item;
                                break;
                            case 202:
                                ToastUtils.toastShort(context, R.string.lesson_status_end);
                                break;
                            case 203:
                                ToastUtils.toastShort(context, R.string.lesson_status_cancel);
                                break;
                        }
                    } else if (item.getStepNum() == 40) {
                        stepStatus = item.getStepStatus();
                    }
                }

                if (null == bean) {//没有直播状态
                    lessoningLayout.setVisibility(View.GONE);
                    progressAnimation.stop();
                    return;
                }

                // The classroom id comes from the matched step and the course data from
                // currentLessoning, which onClick checked for null before starting task 1.
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity and
                // closes activities above it.
                Intent intent = new Intent();
                intent.setAction("cn.teltaren.qfd.teaching.activity.TeachMainActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("stepStatus", stepStatus);
                OTMScheduleDto bean2 = currentLessoning.getOTMScheduleDto();
                intent.putExtra("classroomId", bean.getStepExt().getClassroomId());
                intent.putExtra("courseBean", bean2);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskError(String error_code, String msg, int taskCode) {
        // Only task 1 has a dialog to hide; a failed lesson query leaves the bar as it was.
        switch (taskCode) {
            case 1:
                hidenProgessDialog();
                break;
            default:
                break;
        }
    }
}
