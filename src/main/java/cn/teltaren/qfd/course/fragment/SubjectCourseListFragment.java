/*
 * Builds a pull-to-refresh screen for one subject with a banner carousel, a rotating notice bar,
 * up to three topic courses, a playback section and a course grid, and hands all loading to a
 * HomeSchedulePresenter. The presenter reports results through the callback methods near the end
 * of the class. Each callback wraps its data in a Message for the inner handler, and handleMessage
 * routes it to a show* method that refills a field list in place and updates the views. onCreate
 * builds the whole view tree once, so onCreateView only returns it, and readArguments must run
 * before initData because the presenter is constructed from the ids it reads.
 */
package cn.teltaren.qfd.course.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.adapter.PhoneTopicCourseItemAdapter;
import cn.teltaren.android.qtapplib.bean.schedule.BannerBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseNoticeBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.VideoReplayBean;
import cn.teltaren.android.qtapplib.contract.subject.CourseDynamicContract;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.schedule.home.HomeSchedulePresenter;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseWebViewActivity;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.IntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.view.AutoTextView;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.SketchAdapter;
import cn.teltaren.qfd.course.adapter.VideoReplayAdapter;
import cn.teltaren.qfd.course.adapter.VideoReplaySmallAdapter;

import com.gc.flashview.MultiFlashView;
import com.gc.flashview.listener.PageClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 科目列表显示界面
 */
public class SubjectCourseListFragment extends BaseFragment implements View.OnClickListener,CourseDynamicContract.CourseDynamicPresenter, BaseFragment.CommonInitMethod {
    /**
     * Assigned in initData and also by setView; every listener and lifecycle hook below calls
     * through it, so none of them may fire before initData has run.
     */
    private CourseDynamicContract.CourseDynamicView presenter;
    private static String className = SubjectCourseListFragment.class.getName();
    private LayoutInflater inflater;

    private View rootView;

    private View emptyView;

    private PullToRefreshScrollView scrollView;
    private NoScrollGridView courseGrid;
    private SketchAdapter courseAdapter;
    private MultiFlashView bannerView;

    //head layout
    private View headView;

    //head view
    private LinearLayout noticeLayout;
    private ImageView noticeImage,noticeCloseButton;
    private AutoTextView noticeText;

    private View topicTitle;
    private NoScrollGridView topicGrid;
    private View topicMoreView;
    private PhoneTopicCourseItemAdapter topicAdapter;

    private RelativeLayout playbackLayout;
    private NoScrollGridView playbackGrid;
    private LinearLayout playbackSubItems;


    //属性
    private long sectionId = -1L;
    private boolean needRefresh;

    private long gradeId = 0;
    private long subjectId = 0;

    private int noticeIndex = 0;
    /**
     * Delay in milliseconds between notice rotations, used both for the first tick and for every
     * tick after it.
     */
    private int noticeInterval = 5000;
    private CourseNoticeBean currentNotice;

    /**
     * Message codes for the handler below; each value must stay distinct, since handleMessage
     * dispatches on msg.what alone and unknown codes are ignored.
     */
    private final static int MSG_BANNERS = 1;
    private final static int MSG_NOTICES = 2;
    private final static int MSG_HIDE_NOTICE = 3;
    private final static int MSG_PLAYBACK = 4;
    private final static int MSG_TOPICS = 5;
    private final static int MSG_COURSES = 6;
    private final static int MSG_LOAD_DONE = 7;
    private final static int MSG_REFRESH_COMPLETE = 8;
    private final static int MSG_NOTICE_TICK = 9;
    private final static int MSG_EMPTY = 10;
    private final static int MSG_NO_NETWORK = 11;

    private final static int MSG_REFRESH = 12;



    /**
     * These lists are the same objects the adapters were given, so they are cleared and refilled
     * rather than reassigned; a new list object would no longer be seen by its adapter.
     */
    private ArrayList<String> bannerUrls = new ArrayList<>();
    private ArrayList<CourseNoticeBean> notices = new ArrayList<>();
    private List<SketchBean> courseList = new ArrayList<>();
    private List<TopicItemBean> topicList = new ArrayList<TopicItemBean>();
    private List<VideoReplayBean> playbackList = new ArrayList<>();
    /**
     * A TreeMap keeps the group keys ascending, so setPlaybackAdapter adds the sub-grids in group
     * order 0, 1, 2 and so on.
     */
    private Map<Integer,List<VideoReplayBean>> playbackGroups = new TreeMap<>();

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates the fragment; every view update from the presenter callbacks passes
     * through here, in the order posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NOTICES:
                    showNotices((List<CourseNoticeBean>) msg.obj);
                    break;
                case MSG_NOTICE_TICK:
                    showNextNotice();
                    // The tick reschedules itself every noticeInterval ms (5000). Only hideNotice,
                    // a new showNotices or onDestroy removes it.
                    handler.sendEmptyMessageDelayed(MSG_NOTICE_TICK, noticeInterval);
                    break;
                case MSG_HIDE_NOTICE:
                    hideNotice();
                    break;
                case MSG_TOPICS:
                    showTopics((List<TopicItemBean>) msg.obj);
                    break;
                case MSG_BANNERS:
                    showBanners((List<BannerBean>) msg.obj);
                    break;
                case MSG_COURSES:
                    // arg1 carries the boolean from onSketchesLoaded as 1 or 0, because a Message
                    // holds only ints besides obj.
                    showCourses((List<SketchBean>) msg.obj, msg.arg1 == 1);
                    break;
                case MSG_LOAD_DONE:
                    onLoadDone(msg.arg1 == 1);
                    break;
                case MSG_REFRESH_COMPLETE:
                    scrollView.onRefreshComplete();
                    break;
                // Ends any refresh in progress and then starts a new one, so the pull-to-refresh
                // listener fires again.
                case MSG_REFRESH:
                    scrollView.onRefreshComplete();
                    scrollView.setRefreshing();
                    break;
                case MSG_PLAYBACK:
                    showPlayback((List<VideoReplayBean>) msg.obj);
                    break;
                case MSG_NO_NETWORK:
                    showNoNetworkState();
                    break;
                case MSG_EMPTY:
                    showEmptyState();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here instead of in onCreateView means the same rootView instance is returned
        // every time the view is requested.
        inflater = getLayoutInflater(savedInstanceState);
        rootView = inflater.inflate(R.layout.subject_course_list_fragment_layout, null, false);
        headView = inflater.inflate(R.layout.subject_course_list_fragment_head_layout,null,false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        // Must come before initView and initData: initData passes subjectId, sectionId, gradeId
        // and needRefresh to the presenter.
        readArguments();
        // headView is passed in, so the findViewById calls on view inside initView look up the
        // header widgets, while scrollView is looked up on rootView.
        initView(headView);
        setAdapter();
        setListener();
        // Runs last because it starts the presenter, whose callbacks post messages that use the
        // views, adapters and listeners set up above.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling notice tick; without this it would keep posting every 5000
        // ms after the fragment is gone.
        handler.removeMessages(MSG_NOTICE_TICK);
        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onRefreshAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onShowLoading();
    }

    //TODO:暂不实现
    @Override
    public void setInitialSavedState(SavedState savedState) {

    }

    @Override
    public void onClick(View v) {
        // Ignores a click that follows the previous one too closely, so a double tap does not call
        // the presenter twice.
        if(BtnClickUtils.isFastDoubleClick())
            return;
        int id = v.getId();
        if(id == R.id.course_notice_close_bt){
            presenter.showBanner();
        }else if(id == R.id.topic_more_tv){
            presenter.removeCourseAt(-1);
        }
    }

    @Override
    public void initView(View view) {
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.subject_course_scroll_view);
        // Places the inflated header inside the pull-to-refresh scroll view, so all header
        // sections scroll and refresh together.
        scrollView.addView(headView);
        // BOTH enables pull-down, which calls presenter.onRefresh, and pull-up, which calls
        // presenter.onLoadMore, as wired in setListener.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);

        noticeLayout = (LinearLayout) view.findViewById(R.id.linear_notice);
        // Hidden until showNotices receives at least one notice.
        noticeLayout.setVisibility(View.GONE);
        noticeImage = (ImageView) view.findViewById(R.id.homepage_notice_image_id);
        noticeText = (AutoTextView) view.findViewById(R.id.txt_notice);
        noticeCloseButton = (ImageView) view.findViewById(R.id.course_notice_close_bt);

        topicTitle = view.findViewById(R.id.topic_course_title);
        topicMoreView = view.findViewById(R.id.topic_more_tv);
        topicGrid = (NoScrollGridView) view.findViewById(R.id.topic_course_grid_view);

        playbackLayout = (RelativeLayout) view.findViewById(R.id.course_playback);
        playbackGrid = (NoScrollGridView) view.findViewById(R.id.course_playback_items);
        playbackSubItems = (LinearLayout) view.findViewById(R.id.course_playback_sub_items);

        emptyView = view.findViewById(R.id.data_empty_layout);
        // Fills the empty view with the default hint before the course grid adopts it, so an empty
        // grid shows that hint until a later state replaces it.
        showEmptyState();

        courseGrid = (NoScrollGridView) view.findViewById(R.id.course_grid_view);
        courseGrid.setEmptyView(emptyView);

        bannerView = (MultiFlashView) view.findViewById(R.id.adlist_flasview);
        if(subjectId == 0){

        }
    }

    private void onLoadDone(boolean hasNetwork){
    }

    private AnimationDrawable noticeAnimationDrawable ;

    /**
     * A null or empty list returns at once and leaves the current notices and their visibility as
     * they were.
     */
    private void showNotices(List<CourseNoticeBean> notices){
        if(notices == null || notices.isEmpty())
            return;
        // Rotation restarts from the first notice each time a new list arrives.
        noticeIndex = 0;
        currentNotice = notices.get(noticeIndex);
        // The qualified this is needed because the parameter hides the field of the same name; the
        // field gets a copy of the entries.
        SubjectCourseListFragment.this.notices.clear();
        SubjectCourseListFragment.this.notices.addAll(notices);
        if(currentNotice == null)
            return;
        noticeText.setText(currentNotice.getContent());
        // 类型2的公告点击后打开网页
        if(2 == currentNotice.getType()){
            // The listener is not removed for other types, which is why noticeClickListener checks
            // the type again at click time.
            noticeText.setOnClickListener(noticeClickListener);
        }
        // The background must be an AnimationDrawable or this cast throws; clearing the foreground
        // image keeps the animated background visible.
        noticeAnimationDrawable = (AnimationDrawable) noticeImage.getBackground();
        noticeImage.setImageDrawable(null);
        noticeAnimationDrawable.start();
        noticeLayout.setVisibility(View.VISIBLE);
        // Removing first ensures only one tick chain is pending even when notices arrive more than
        // once.
        handler.removeMessages(MSG_NOTICE_TICK);
        handler.sendEmptyMessageDelayed(MSG_NOTICE_TICK, noticeInterval);
    }

    private void hideNotice(){
        // The drawable is dropped only when it was running, so a stopped one stays referenced
        // until the next showNotices replaces it.
        if(noticeAnimationDrawable != null && noticeAnimationDrawable.isRunning()) {
            noticeAnimationDrawable.stop();
            noticeAnimationDrawable = null;
        }
        noticeLayout.setVisibility(View.GONE);
        handler.removeMessages(MSG_NOTICE_TICK);
    }

    private void showNextNotice(){
        if((notices==null) || notices.size() <= 0){
            return;
        }
        // Wraps to the start after the last entry; with three notices the index goes 0, 1, 2, 0.
        if(noticeIndex >= notices.size()-1){
            noticeIndex = 0;
        }else{
            noticeIndex++;
        }
        currentNotice = notices.get(noticeIndex);
        // A null entry leaves the previous text on screen, but the index has already moved, so the
        // next tick moves past it.
        if(currentNotice == null)
            return;
        noticeText.next();
        noticeText.setText(currentNotice.getContent());
    }

    @Override
    public void initData() {
        // Also used by the playback click handler and the notice click listener, so those
        // listeners depend on this having run.
        homePageModel = new HomePageModel(getActivity());
        presenter = new HomeSchedulePresenter(this, SubjectCourseListFragment.this,getContext(),subjectId,sectionId,gradeId,needRefresh,homePageModel);
        presenter.start();
    }

    @Override
    public void setAdapter() {
        // Both adapters wrap the field lists, so showCourses and showTopics only change those
        // lists and notify.
        courseAdapter = new SketchAdapter(getActivity(),courseList);
        courseGrid.setAdapter(courseAdapter);
        topicAdapter = new PhoneTopicCourseItemAdapter(context,topicList,true);
        topicGrid.setAdapter(topicAdapter);
    }

    @Override
    public void setListener() {
        noticeCloseButton.setOnClickListener(this);
        topicMoreView.setOnClickListener(this);
        // Clicking a topic passes its grid position to presenter.removeCourseAt; the "more" view
        // in onClick passes -1 to the same method.
        topicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.removeCourseAt(position);
            }
        });
        courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onCourseSelected(parent, view, position, id);
            }
        });
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                presenter.onRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                presenter.onLoadMore();
            }
        });
    }

    private void setPlaybackAdapter(){
        // A new adapter is built on every call over playbackList, which showPlayback has just
        // refilled.
        VideoReplayAdapter videoAdapter = new VideoReplayAdapter(playbackList,context);
        playbackGrid.setAdapter(videoAdapter);
        playbackGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.showItemAt(position);
            }
        });

        // One inflated course_playback_body per group, each with its own small grid and adapter;
        // showPlayback must clear playbackSubItems first or old groups would remain.
        if(!playbackGroups.isEmpty()){
            for(Map.Entry<Integer,List<VideoReplayBean>> entry : playbackGroups.entrySet()){
                List<VideoReplayBean> group = entry.getValue();
                View playbackView = inflater.inflate(R.layout.course_playback_body,null);
                final NoScrollGridView smallGrid = (NoScrollGridView) playbackView.findViewById(R.id.course_playback_small_grid_view);
                playbackSubItems.addView(playbackView);
                final VideoReplaySmallAdapter smallAdapter = new VideoReplaySmallAdapter(group,context);
                smallGrid.setAdapter(smallAdapter);
                smallGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VideoReplayBean video = smallAdapter.getItem(position);
                        // Only a URL that passes StringUtils.checkURL is reported and opened in
                        // the player; any other shows a toast and nothing is played.
                        if(StringUtils.checkURL(video.getVideoUrl())){
                            homePageModel.reportCourseClose(video.getVideoId());
                            IntentUtil.startVideoPlayer(context, video.getVideoUrl(), video.getTitle(),video.getVideoId(),1);
                        }else{
                            ToastUtils.showShortToast(getActivity(),"该视频链接不合法，不能播放");
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示往期回放部分控件
     * playbackList 默认显示4条数据
     * playbackGroups 3条数据为一组
     * @param playbacks
     */
    private void showPlayback(List<VideoReplayBean> playbacks){
        // Everything from the previous load is cleared first, so the section reflects only the new
        // list.
        playbackSubItems.removeAllViews();
        playbackList.clear();
        playbackGroups.clear();
        if(playbacks != null && playbacks.size()>0){
            // The first four items go to the main grid and the rest into groups of three; with 11
            // items, items 0 to 3 fill the grid and items 4 to 10 form groups {4,5,6}, {7,8,9} and
            // {10}.
            if(playbacks.size()>4){
                playbackList.addAll(playbacks.subList(0,4));
                // The groups are subList views of the list passed in, while playbackList holds
                // copies of the first four references.
                groupPlaybackItems(playbacks.subList(4,playbacks.size()));
                playbackGrid.setVisibility(View.VISIBLE);
                playbackLayout.setVisibility(View.VISIBLE);
                playbackSubItems.setVisibility(View.VISIBLE);
            }else{
                playbackList.addAll(playbacks);
                playbackGrid.setVisibility(View.VISIBLE);
                playbackLayout.setVisibility(View.VISIBLE);
                playbackSubItems.setVisibility(View.GONE);
            }
            setPlaybackAdapter();
        }else{
            // A null or empty list hides the whole playback section.
            playbackGrid.setVisibility(View.GONE);
            playbackLayout.setVisibility(View.GONE);
            playbackSubItems.setVisibility(View.GONE);
        }
    }

    private void showTopics(List<TopicItemBean> tempTopicList){
        // A null list empties the topics but leaves the "more" view's visibility unchanged.
        topicList.clear();
        if(tempTopicList != null) {
            // At most three topics are shown; the "more" view appears only when there are four or
            // more.
            if (tempTopicList.size() > 3) {
                topicMoreView.setVisibility(View.VISIBLE);
                for(int i=0;i<3;i++)
                    topicList.add(tempTopicList.get(i));
            } else {
                topicMoreView.setVisibility(View.GONE);
                topicList.addAll(tempTopicList);
            }
        }
        // With no topics the title and grid are hidden and the adapter is not notified.
        if( topicList.isEmpty() ){
            topicTitle.setVisibility(View.GONE);
            topicGrid.setVisibility(View.GONE);
        }else{
            topicTitle.setVisibility(View.VISIBLE);
            topicGrid.setVisibility(View.VISIBLE);
            topicAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 讲批录播部分功能items分成n组，每组3个，添加item时，相同key的为同一组
     * @param items
     */
    private void groupPlaybackItems(List<VideoReplayBean> items){
        // With 7 items, division is 2 and modulo is 1, giving keys 0 and 1 with three items each
        // and key 2 with the last item.
        int modulo = items.size()%3;
        int division = items.size()/3;
        for(int i=0;i<division;i++){
            playbackGroups.put(i,items.subList(i*3,i*3+3));
        }
        // The last partial group gets the next key after the full ones, so keys stay consecutive
        // from 0.
        if(modulo > 0)
            playbackGroups.put(division,items.subList(division*3,modulo+division*3));
    }

    private void showBanners(List<BannerBean> tempBanners){
        // A null or empty list only hides the carousel; bannerUrls keeps its previous contents.
        if(tempBanners != null && !tempBanners.isEmpty()) {
            bannerUrls.clear();
            for (BannerBean ad : tempBanners) {
                bannerUrls.add(ad.getImgUrl());
            }
            // Image URLs are taken in list order, so a page position matches the index of its
            // BannerBean; home_banner_bg is passed as the placeholder.
            bannerView.loadImages(bannerUrls, R.drawable.home_banner_bg);
            bannerView.setOnPageClickListener(new PageClickListener() {
                @Override
                public void onClick(int position) throws Exception {
                    presenter.selectItem(position);
                }
            });
            bannerView.setVisibility(View.VISIBLE);
        }else{
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * isFull is passed to setNoMoreDataMode and comes from the needOptionMenu flag of
     * onSketchesLoaded.
     */
    private void showCourses(List<SketchBean> courseItems,boolean isFull){
        //设置是否已无更多数据
        scrollView.setNoMoreDataMode(isFull);
		//存储数据
        courseList.clear();
        // A null list leaves the grid empty, which brings up the empty view set in initView.
        if(courseItems != null)
            courseList.addAll(courseItems);
        //通知界面更新
        courseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshChanged(boolean needOptionMenu) {
        // Routed through the handler like the other callbacks; the boolean travels in arg1 as 1 or
        // 0.
        Message msg = handler.obtainMessage(MSG_LOAD_DONE);
        msg.arg1 = needOptionMenu?1:0;
        handler.sendMessage(msg);
    }

    @Override
    public boolean isInForeground() {
        return isOnResume;
    }


    private void showEmptyState(){
        TextView emptyText = (TextView)emptyView.findViewById(R.id.data_empty_text);
        emptyText.setText(R.string.course_empty_hint);
        ImageView emptyImage = (ImageView)emptyView.findViewById(R.id.data_empty_image);
        emptyImage.setImageResource(R.drawable.data_empty_icon_search);
        // Clearing the listener removes the retry action that showNoNetworkState may have set.
        emptyView.setOnClickListener(null);
    }

    @Override
    public void onError() {
        handler.sendEmptyMessage(MSG_EMPTY);
    }

    private void showNoNetworkState(){
        TextView emptyText = (TextView)emptyView.findViewById(R.id.data_empty_text);
        emptyText.setText(R.string.data_empty_txt_no_network);
        ImageView emptyImage = (ImageView)emptyView.findViewById(R.id.data_empty_image);
        emptyImage.setImageResource(R.drawable.data_empty_icon_no_network);
        // In the no-network state a tap on the empty view calls presenter.onDestroyView.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDestroyView();
            }
        });
    }

    @Override
    public void onEmpty() {
        // Posts MSG_REFRESH, which ends any running refresh and starts a new one.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void onComplete() {
        // Posts MSG_REFRESH_COMPLETE, which only ends the refresh animation.
        handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
    }

    @Override
    public void onRetry() {
        // Posts MSG_NO_NETWORK, switching the empty view to the no-network text and tap action.
        handler.sendEmptyMessage(MSG_NO_NETWORK);
    }

    @Override
    public void showProgress(int percent) {
        //Empty
    }

    @Override
    public void onBannersLoaded(List<BannerBean> tempBanners) {
        // Each loaded list is posted in obj and cast back to its type in handleMessage, so the
        // view work runs on the handler's thread.
        Message msg = handler.obtainMessage(MSG_BANNERS);
        msg.obj = tempBanners;
        handler.sendMessage(msg);
    }

    @Override
    public void onNoticesLoaded(List<CourseNoticeBean> notices) {
        Message msg = handler.obtainMessage(MSG_NOTICES);
        msg.obj = notices;
        handler.sendMessage(msg);
    }

    @Override
    public void onNetworkError() {
        // Posts MSG_HIDE_NOTICE, which stops the notice animation, hides the bar and cancels the
        // rotation tick.
        handler.sendEmptyMessage(MSG_HIDE_NOTICE);
    }

    @Override
    public void onReplaysLoaded(List<VideoReplayBean> replays) {
        Message msg = handler.obtainMessage(MSG_PLAYBACK);
        msg.obj = replays;
        handler.sendMessage(msg);
    }

    @Override
    public void onTopicsLoaded(List<TopicItemBean> topics) {
        Message msg = handler.obtainMessage(MSG_TOPICS);
        msg.obj = topics;
        handler.sendMessage(msg);
    }

    @Override
    public void onSketchesLoaded(List<SketchBean> sketches, boolean needOptionMenu) {
        Message msg = handler.obtainMessage(MSG_COURSES);
        msg.obj = sketches;
        msg.arg1 = needOptionMenu?1:0;
        handler.sendMessage(msg);
    }

    @Override
    public void onHideLoading() {
        // Auto switching starts only after banners have been loaded at least once; before that
        // bannerUrls is empty.
        if(bannerView != null && !bannerUrls.isEmpty())
            bannerView.startAutoSwitch();
    }

    @Override
    public void onShowLoading() {
        // Stops the carousel under the same condition used to start it.
        if(bannerView != null && !bannerUrls.isEmpty())
            bannerView.stopAutoSwitch();
    }

    private HomePageModel homePageModel;

    private View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a current notice of type 2 opens a page; this covers rotation to a notice of
            // another type after the listener was attached.
            if(currentNotice == null || 2 != currentNotice.getType())
                return;
            homePageModel.reportEvent1001009();
            Intent intent = new Intent(context, BaseWebViewActivity.class);
            Bundle bundle = new Bundle();
            // The page URL is passed under the key "url" to BaseWebViewActivity.
            bundle.putString("url", currentNotice.getHtmlUrl());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    public void setView(CourseDynamicContract.CourseDynamicView view) {
        // Replaces the presenter built in initData with the given one.
        this.presenter = view;
    }

    public void readArguments(){
        // getArguments() must be non-null; defaults are -1 for sectionId, 0 for gradeId and
        // subjectId, and true for needRefresh.
        sectionId = getArguments().getLong("sectionId", -1L);
        gradeId = getArguments().getLong("gradeId", 0L);
        subjectId = getArguments().getLong("subjectId", 0L);
        //是否需要刷新
        needRefresh = getArguments().getBoolean("isNeedRefresh", true);
    }
}
