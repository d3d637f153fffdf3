/*
 * Shows one teacher's profile page: the header with name, avatar, fan and student counts and a
 * follow button, plus a short course list. onCreate inflates the layout itself, reads the
 * teacherId argument and requests the teacher info. A successful info response fills the header
 * and calls loadCourseList, which shows up to five courses. loadCourseDynamics then fetches live
 * course states, and mergeSketchStatus copies them into the same sketchList the adapter reads.
 * followState is shared by the info callback and toggleFollow. A local broadcast only sets
 * needRefresh, and the course list reloads on the next onResume.
 */
package cn.teltaren.qfd.setting.fragment.teacherhomepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.teltaren.android.qtapplib.http.api.request.schedule.TeacherFollowReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.TeacherInfoIdReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TeacherFollowResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TeacherInfoResp;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.android.qtapplib.view.CollapsibleTextView;
import cn.teltaren.android.qtapplib.view.NoScrollListView;
import cn.teltaren.android.qtapplib.view.ObservableScrollView;
import cn.teltaren.qfd.setting.adapter.TeacherCourseAdapter;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Hosted either inside a split-fragment container or by an activity, chosen by the isActivity
 * argument. It listens for scrolling to fade the title bar, and handles clicks on the back arrow
 * and the course-status area.
 */
public class TeacherHomePageFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.ScrollViewListener {
    private View rootView;
    private ObservableScrollView scrollView;
    private CircleImageView avatarImage;
    private View emptyLayout;
    private LinearLayout topTeacherInfoLayout;
    private RelativeLayout titleBarLayout;
    private TextView teacherNameText;
    private TextView titleText;
    private CollapsibleTextView descText;
    private ImageView backArrow;
    /**
     * Header height minus title bar height, set once after the first layout. It stays 0 until
     * then, and the scroll listener is only attached after it is set.
     */
    private int scrollRange;
    private TextView fansCountText;
    private TextView studentsCountText;
    private TextView focusText;
    private TextView onceLessonCountText;
    private TextView multiLessonCountText;
    private NoScrollListView listView;
    private Button allCourseButton;
    TeacherCourseAdapter adapter;
    private LinearLayout bottomLayout;
    private TextView noMoreCourseText;
    private String teacherId;
    private String teacherName;
    private LinearLayout courseStatusLayout;
    private LinearLayout buttonLayout;
    private TeacherCouseListFragment courseListFragment;
    /**
     * The list the adapter was built with; it is refilled in place so the adapter keeps seeing the
     * same list object.
     */
    private List<SketchBean> sketchList = new ArrayList<SketchBean>();
    private HomePageModel homePageModel;
    /**
     * The value sent with the next follow request, not the current state: 1 asks to follow and 0
     * asks to unfollow. It starts at 1 and is set from isFollowing when the info arrives.
     */
    private int followState = 1;
    /**
     * True when the isActivity argument says an activity hosts this page; it decides how the
     * all-courses button opens the full list.
     */
    private boolean fromActivity = false;
    /**
     * Fan count from the info response, then adjusted by one locally after each successful follow
     * or unfollow, without asking the server again.
     */
    private int fansCount = 0;
    /**
     * Set by the broadcast receiver and cleared in onResume, so a reload waits until the page is
     * in front again.
     */
    private boolean needRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view already built in onCreate; nothing is inflated here and container is
        // not used.
        return rootView;
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW);
        // Listens on the app-local broadcast manager for the refresh action only; onDestroy
        // removes this registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }
    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared as soon as the request is enqueued, not when it completes, so a
        // failed reload is not retried on the next resume.
        if(needRefresh){
            loadCourseList();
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
        // The view is built here with no parent, so the views and listeners below exist before
        // onCreateView hands the view out.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_teacher_home_page_layout, null,false);
        Bundle bundle = getArguments();
        // The code expects arguments to be present; teacherId is null if the key is missing and is
        // still sent in every request.
        teacherId = bundle.getString("teacherId");
        // The isActivity key is optional; without it fromActivity stays false and the
        // split-fragment path is used.
        if(bundle.containsKey("isActivity")){
            fromActivity = bundle.getBoolean("isActivity");
        }
        // The request is only enqueued here; its callback uses homePageModel and the text views
        // that are assigned further down in this method.
        loadTeacherInfo(teacherId);
        homePageModel = new HomePageModel(getActivity());
        initViews();
        fansCountText = (TextView) rootView.findViewById(R.id.tv_fans_count);
        studentsCountText = (TextView) rootView.findViewById(R.id.tv_students_count);
        focusText = (TextView) rootView.findViewById(R.id.tv_is_focus);
        onceLessonCountText = (TextView) rootView.findViewById(R.id.tv_onceLessonCount);
        multiLessonCountText = (TextView) rootView.findViewById(R.id.tv_multiLessonCount);
        noMoreCourseText = (TextView) rootView.findViewById(R.id.tv_no_more_couse);
        // The follow button stays disabled until the info response has set followState and enables
        // it.
        focusText.setEnabled(false);
        // Must come after focusText is found above, because bindListeners sets its click listener.
        bindListeners();
        // Needs homePageModel, which the adapter is given.
        setupListView();
        registerRefreshReceiver();
    }

    private void initViews(){
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollview);
        allCourseButton = (Button) rootView.findViewById(R.id.bt_all_couse);
        listView = (NoScrollListView) rootView.findViewById(R.id.listview);
        emptyLayout = rootView.findViewById(R.id.data_empty_layout);
        // The empty view is attached to the list and then hidden at once, so it only appears when
        // updateEmptyView finds no network or a course request fails.
        listView.setEmptyView(emptyLayout);
        listView.getEmptyView().setVisibility(View.GONE);
        // Found before updateEmptyView, which hides it when offline.
        bottomLayout = (LinearLayout)rootView.findViewById(R.id.linear_bottom);
        // Its true/false result is not used here; only its effect on the views matters.
        updateEmptyView();
        avatarImage = (CircleImageView) rootView.findViewById(R.id.imageview);
        topTeacherInfoLayout = (LinearLayout)rootView.findViewById(R.id.ll_top_teacher_info);
        buttonLayout = (LinearLayout)rootView.findViewById(R.id.ll_but);
        titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title_bar);
        teacherNameText = (TextView) rootView.findViewById(R.id.tv_teacher_name);
        titleText = (TextView) rootView.findViewById(R.id.textview);
        descText = (CollapsibleTextView)rootView.findViewById(R.id.tv_teacher_desc);
        backArrow = (ImageView) rootView.findViewById(R.id.back_arrow);
        courseStatusLayout = (LinearLayout) rootView.findViewById(R.id.course_status_id);
    }

    private void bindListeners(){
        // Heights are only known after layout, so the range is computed in the first global-layout
        // pass. The listener then removes itself, so the range is not recomputed when the header
        // later changes size.
        topTeacherInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topTeacherInfoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // For example, a 600px header under a 120px title bar gives a range of 480px. If
                // the range is 0 or less, onScrollChanged never takes its fading branch, so it
                // never divides by it.
                scrollRange = topTeacherInfoLayout.getHeight() - titleBarLayout.getHeight();
                scrollView.setScrollViewListener(TeacherHomePageFragment.this);
            }
        });
        focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow();
            }
        });
        backArrow.setOnClickListener(this);
        courseStatusLayout.setOnClickListener(this);
    }

    /**
     * Returns true only when there is no network. In that case it shows the empty view with a
     * no-network text and image, hides the bottom bar and the progress dialog, and makes the empty
     * view a retry button. When online it restores the default text and image and removes the
     * retry click.
     */
    private boolean updateEmptyView() {
        boolean hasErrors = false;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            hasErrors = true;
            listView.getEmptyView().setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            hidenProgessDialog();
            ((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A retry repeats both requests; a successful info response also starts the
                    // course list again.
                    loadTeacherInfo(teacherId);
                    loadCourseList();
                }
            });
        } else {
            ((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText("老师正在努力准备课程...");
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_recommend_icon);
            emptyLayout.setOnClickListener(null);
        }
        return hasErrors;
    }

    private void setupListView(){
        adapter = new TeacherCourseAdapter(getActivity(), sketchList,homePageModel);
        listView.setAdapter(adapter);


        // Resets the scroll to the top, so the title bar starts fully transparent.
        scrollView.smoothScrollTo(0, 0);
        allCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An activity host opens the full list as a new activity; otherwise the list
                // fragment is pushed into the same split container. teacherName is still null if
                // the info response has not arrived yet.
                if(fromActivity) {
                    Intent intent = new Intent(getActivity(), TeacherCouseListActivity.class);
                    intent.putExtra("teacherId", teacherId);
                    intent.putExtra("teacherName", teacherName);
                    startActivity(intent);
                }else{
                    courseListFragment = new TeacherCouseListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("teacherId", teacherId);
                    bundle.putString("teacherName", teacherName);
                    courseListFragment.setArguments(bundle);
                    courseListFragment.ShowSubfragment(getSplitFragment(),courseListFragment,false);

                }
            }
        });
    }

    /**
     * Wraps the id in a BaseRequestT with the project request style and sends it with the user
     * token. The progress dialog shown before enqueueing is hidden in both the success and the
     * code-error callback.
     */
    private void loadTeacherInfo(String teacherId){
        TeacherInfoIdReq payload = new TeacherInfoIdReq();
        payload.setTeacherId(teacherId);
         BaseRequestT<TeacherInfoIdReq> reqT
                = new BaseRequestT<TeacherInfoIdReq>(ProjectConfig.REQUEST_STYLE, payload);

        Call<ResponseT<TeacherInfoResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).teacherInfo(UserInfoHelper.getToken(), reqT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<TeacherInfoResp, ResponseT<TeacherInfoResp>>(
                TeacherHomePageFragment.this, call) {
            public void onSucceed(ResponseT<TeacherInfoResp> result, Retrofit response) {
                super.onSucceed(result, response);
                TeacherHomePageFragment.this.hidenProgessDialog();
                // A null result shows a parse-failure toast and stops, so the course list is not
                // loaded on this path.
                if(result == null){
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                TeacherInfoResp listResp = result.getBizData();
                if (listResp != null) {
                    teacherName = listResp.getTeaName();
                    teacherNameText.setText(listResp.getTeaName());
                    fansCount = listResp.getFans();
                    fansCountText.setText(StringUtils.CommonNumberTrans(listResp.getFans()));
                    studentsCountText.setText(StringUtils.CommonNumberTrans(listResp.getStudents()));
                    focusText.setEnabled(true);
                    // A teacher already followed (isFollowing 1) sets followState to 0, so the
                    // next tap sends an unfollow and the button gets the followed look without an
                    // icon.
                    if(listResp.getIsFollowing()==1){
                        //1已关注 0未关注
                        followState = 0;
                        focusText.setText("取消关注");
                        focusText.setCompoundDrawables(null,null,null,null);
                        buttonLayout.setBackgroundResource(R.drawable.public_white_border_oval_bg);
                    }else{
                        followState = 1;
                        Drawable drawable = getResources().getDrawable(R.drawable.setting_focus_icon);
                        // setCompoundDrawables draws a drawable at its current bounds, so the
                        // bounds are set to its natural size first.
                        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        focusText.setCompoundDrawables(drawable, null, null, null);
                        focusText.setText("关注");
                        focusText.setTextColor(getResources().getColor(R.color.white));
                        buttonLayout.setBackgroundResource(R.drawable.public_orange_oval_bg);
                    }
                    // Lesson counts are shown as numbers with a suffix; no number formatting is
                    // applied to them.
                    onceLessonCountText.setText(listResp.getOnceLessonCount()+"节");
                    multiLessonCountText.setText(listResp.getMultiLessonCount()+"节");
                    descText.setFlag(false);
                    // The description is hidden when it is null or empty and shown otherwise;
                    // setDesc is called in both cases.
                    if(listResp.getDescription()!=null&&listResp.getDescription().length()>0){
                        descText.setVisibility(View.VISIBLE);
                    }else{
                        descText.setVisibility(View.GONE);
                    }
                    descText.setDesc(listResp.getDescription(),null);
                    ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(listResp.getTeaHeadImg(), 1),avatarImage);
                    // The course list is only requested after the header succeeds, so a failed
                    // info request leaves the list empty.
                    loadCourseList();
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }

            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                TeacherHomePageFragment.this.hidenProgessDialog();
            }
        });
    }

    /**
     * Sends the current followState and flips it only on success. For example, with 10 fans and
     * followState 1, a successful tap sends 1, sets followState to 0, shows 11 fans and reports
     * onFollowTeacher. The next successful tap sends 0 and goes back to 10. On a code error only
     * the dialog is hidden, so followState is unchanged and a retry sends the same value.
     */
    private void toggleFollow(){
        TeacherFollowReq payload = new TeacherFollowReq();
        payload.setTeacherId(teacherId);
        payload.setFollow(followState);
        BaseRequestT<TeacherFollowReq> reqT
                = new BaseRequestT<TeacherFollowReq>(ProjectConfig.REQUEST_STYLE, payload);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        Call<ResponseT<TeacherFollowResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).teacherFollow(UserInfoHelper.getToken(), reqT);
        call.enqueue(new BaseCallBackContext<TeacherFollowResp, ResponseT<TeacherFollowResp>>(TeacherHomePageFragment.this, call) {
            public void onSucceed(ResponseT<TeacherFollowResp> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                TeacherHomePageFragment.this.hidenProgessDialog();
                TeacherFollowResp listResp = result.getBizData();
                if (followState == 1){
                    followState = 0;
                    focusText.setText("取消关注");
                    focusText.setCompoundDrawables(null,null,null,null);
                    buttonLayout.setBackgroundResource(R.drawable.public_white_border_oval_bg);
                    // The teacher name is read from the header text, with an empty string if there
                    // is none.
                    homePageModel.onFollowTeacher(teacherId,teacherNameText.getText()==null?"":teacherNameText.getText().toString());
                    fansCount++;
                    fansCountText.setText(StringUtils.CommonNumberTrans(fansCount));
                }else{
                    followState = 1;
                    Drawable drawable = getResources().getDrawable(R.drawable.setting_focus_icon);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    focusText.setCompoundDrawables(drawable, null, null, null);
                    focusText.setText("关注");
                    focusText.setTextColor(getResources().getColor(R.color.white));
                    fansCount--;
                    fansCountText.setText(StringUtils.CommonNumberTrans(fansCount));
                    buttonLayout.setBackgroundResource(R.drawable.public_orange_oval_bg);
                    homePageModel.onUnfollowTeacher(teacherId,teacherNameText.getText()==null?"":teacherNameText.getText().toString());
                }
            }

            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                TeacherHomePageFragment.this.hidenProgessDialog();
            }
        });
    }

    /**
     * Asks for page 1 with six items, one more than it shows, to learn whether the teacher has
     * more courses. Six items show the all-courses button and drop the sixth item. One to five
     * items show the no-more-courses text instead. Zero items hide the whole bottom bar, leaving
     * the empty view to speak.
     */
    private void loadCourseList(){
            OTMScheduleReq payload = new OTMScheduleReq();
            payload.setPageNo(1);
            payload.setPageSize(6);
            payload.setTeacherId(teacherId);

            payload.setSortBy(0);
            BaseRequestT<OTMScheduleReq> reqT
                    = new BaseRequestT<OTMScheduleReq>(ProjectConfig.REQUEST_STYLE, payload);
            Call<ResponseT<SketchListResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).getOTMStuList(UserInfoHelper.getToken(), reqT);
            call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(
                    TeacherHomePageFragment.this, call) {
                public void onSucceed(ResponseT<SketchListResp> result, Retrofit response) {
                    super.onSucceed(result, response);
                    SketchListResp listResp = result.getBizData();
                    if (listResp != null && listResp.getItems()!=null) {
                        List<SketchBean> first6List = listResp.getItems();
                        if(first6List!=null){
                            scrollView.smoothScrollTo(0, 0);
                            if(first6List.size()<=5){
                                if(first6List.size()==0){
                                    bottomLayout.setVisibility(View.GONE);
                                }else{
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    noMoreCourseText.setVisibility(View.VISIBLE);
                                    allCourseButton.setVisibility(View.GONE);
                                }
                            }else{
                                bottomLayout.setVisibility(View.VISIBLE);
                                noMoreCourseText.setVisibility(View.GONE);
                                allCourseButton.setVisibility(View.VISIBLE);
                            }

                            if (first6List.size() == 6) {
                                first6List.remove(5);
                            }
                            /** 第一次请求重叠的条目丢弃 */
                            CourseUtil.discardFirstRequest(first6List);
                            // The list is cleared and refilled in place instead of being replaced,
                            // because the adapter keeps a reference to sketchList.
                            sketchList.clear();
                            sketchList.addAll(first6List);
                            adapter.notifyDataSetChanged();
                            // The status request is only sent when at least one course is shown.
                            // It carries one entry per returned item, with that item's sketch id
                            // and teacher ids.
                            if(sketchList!=null && sketchList.size()>0){
                                List<CourseDyncReq> reqList = new ArrayList<CourseDyncReq>();
                                for(SketchBean sketch: listResp.getItems()){
                                    CourseDyncReq req = new CourseDyncReq();
                                    req.setSketchId(sketch.getSketchId());
                                    req.setTeaId(sketch.getAllTeachersId());
                                    reqList.add(req);
                                }
                                loadCourseDynamics(reqList);
                            }
                        }
                        descText.setFlag(false);
                    } else {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                public void onCodeError(String code, String msg) {
                    super.onCodeError(code, msg);
                    // On failure, rows already shown are kept; the empty view appears only when
                    // the adapter has no rows. The bottom bar is hidden in both cases.
                    if(adapter.isEmpty()){
                        listView.getEmptyView().setVisibility(View.VISIBLE);
                    }else{
                        listView.getEmptyView().setVisibility(View.GONE);
                    }
                    bottomLayout.setVisibility(View.GONE);
                }
            });
    }

    /**
     * 请求课程状态
     * @param list
     */
    public void loadCourseDynamics(List<CourseDyncReq> list){
            // Sends all items in one request with the user token. A successful response is merged
            // into the shown rows; a code error leaves them as they were.
            CourseDyncListReq payload = new CourseDyncListReq();
            payload.setItems(list);

            BaseRequestT<CourseDyncListReq> reqT
                    = new BaseRequestT<CourseDyncListReq>(ProjectConfig.REQUEST_STYLE, payload);
        Call<ResponseT<SketchListResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).getCourseDyncList(UserInfoHelper.getToken(), reqT);
        call.enqueue(new BaseCallBackContext<SketchListResp, ResponseT<SketchListResp>>(
                this, call) {
            public void onSucceed(ResponseT<SketchListResp> result, Retrofit response) {
                super.onSucceed(result, response);
                SketchListResp listResp = result.getBizData();
                if (listResp != null && listResp.getItems()!=null) {
                    mergeSketchStatus(listResp.getItems());
                } else {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }

            }

            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }

    /**
     * Only sets the flag; the actual reload waits for onResume, so a broadcast that arrives while
     * the page is in the background costs nothing until the page returns.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW.equals(action)) {
                needRefresh = true;

            }

        }
    };

    /**
     * 合并当前课程状态
     * @param list
     */
    private void mergeSketchStatus(List<SketchBean> list){
        // For each new item, every shown row with the same non-null sketch id gets the new pay
        // count, order status, status, sale status and teachers. New items that match no row are
        // ignored, and rows with a null id are never updated. The adapter is notified once, after
        // all matches.
        for (SketchBean newSketch: list) {
            for (SketchBean oldSketch : sketchList) {
                if(oldSketch.getSketchId()!=null && oldSketch.getSketchId().equals(newSketch.getSketchId())){
                    oldSketch.setPayCount(newSketch.getPayCount());
                    oldSketch.setOrderStatus(newSketch.getOrderStatus());
                    oldSketch.setStatus(newSketch.getStatus());
                    oldSketch.setSaleStatus(newSketch.getSaleStatus());
                    oldSketch.setTeachers(newSketch.getTeachers());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The title bar goes from fully transparent at the top to fully opaque once the header has
        // scrolled under it.
        if(y<=0) {   //设置标题的背景颜色
            titleBarLayout.setBackgroundColor(Color.argb(0, 247, 247, 247));
            titleText.setVisibility(View.GONE);
            backArrow.setImageResource(R.drawable.public_back_white);

        } else if(y>0&&y<= scrollRange){ //滑动距离小于头部高度时，背景透明度渐变
            // The alpha grows linearly with the scroll. For example, with a range of 480 and y 240
            // the scale is 0.5 and the alpha 127.5, which the cast to int makes 127.
            float scale = (float) y /scrollRange;
            float alpha = (255 * scale);
            titleBarLayout.setBackgroundColor(Color.argb((int) alpha, 247, 247, 247));
            titleText.setVisibility(View.GONE);
            backArrow.setImageResource(R.drawable.public_back_white);
        }else{    //滑动到头部下面设置普通颜色
            // Past the header, the title shows the teacher name from the header text and the back
            // arrow switches to the dark icon on the opaque bar.
            titleBarLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(teacherNameText.getText().toString());
            backArrow.setImageResource(R.drawable.public_back_icon);
        }
    }
    @Override
    public void onClick(View view) {
        // The model is told first. The page then closes its own fragment when it sits in a split
        // container, or finishes the hosting activity otherwise.
        if(view.getId()==R.id.back_arrow){//返回按钮
            homePageModel.onBack();
            if(getSplitFragment() != null){
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            }else{
                getActivity().finish();
            }
        }else if(view.getId()==R.id.course_status_id){
            homePageModel.onCourseStatusClick();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The model is told about the back press; the result of the base class decides whether the
        // press is consumed.
        homePageModel.onBack();
        return super.onBackPressed();
    }
}
