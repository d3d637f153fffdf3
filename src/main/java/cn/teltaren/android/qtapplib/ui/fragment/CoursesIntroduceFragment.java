/*
 * Shows one course's details and, depending on a mode passed in, the teacher's publish, unpublish,
 * edit and delete actions. startIntroduceFragment puts the course id and the mode into the
 * arguments. onCreate then builds the whole view and starts a detail request, which is skipped in
 * favour of a tap-to-retry blank page when there is no network. The response is stored in
 * courseDetailBean, which is shared by rendering, publish validation, the edit page and the image
 * browser. Publish and unpublish change its status locally, redraw the page and broadcast so other
 * course lists refresh.
 */
package cn.teltaren.android.qtapplib.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.adapter.CourseBrowsersItemAdapter;
import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIntroduceReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.SketchIdReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleDetailDto;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImageBrowserActivity;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.FragmentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.android.qtapplib.view.HorizontalListView;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 课程详情介绍
 */
public class CoursesIntroduceFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {

    /**
     * Modes for the bottom tool area, stored in bottomToolShow and read by
     * updateToolsViewByCourseStatus to choose which info blocks are visible.
     */
    public static final int COURSE_INTRODUCE_TOOLS_SHOW_NULL = 0;
    public static final int COURSE_INTRODUCE_TOOLS_SHOW_TEACHER = 1;
    public static final int COURSE_INTRODUCE_TOOLS_SHOW_STUDENT = 2;

    private View fragmentView;
    private View emptyView;
    private View contentView;

    private LinearLayout backView;
    private TextView actionbar_title;
    private CircleImageView course_tea_image;
    private TextView course_tea_name;
    private TextView course_tea_desc;
    private TextView course_tools_price;
    private TextView course_tools_pay_count;
    private TextView course_tools_status;
    private HorizontalListView course_browsers;
    private TextView course_price;
    private View course_tea_info_view;
    private View course_tea_info_divider;

    private CourseBrowsersItemAdapter mAdapter;

    /**
     * The adapter holds this same list object from setAdapter, so it is cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old images.
     */
    private List<ImageBean> imageBeanList = new ArrayList<>();
    /**
     * Rebuilt from the original-image URLs each time detail images arrive; the item click handler
     * builds its own URL list from imageBeanList instead.
     */
    private ArrayList<String> imageUrlList = new ArrayList<>();
    private String courseId;
    /**
     * Starts as the null mode. initPara overwrites it, and Bundle.getInt returns 0 for a missing
     * key, which is also the null mode.
     */
    private int bottomToolShow = COURSE_INTRODUCE_TOOLS_SHOW_NULL;
    /**
     * Null until a detail request succeeds. The publish and unpublish success handlers change its
     * status in place, and the edit page receives it as a Parcelable.
     */
    private OTMScheduleDetailDto courseDetailBean;

    /**
     * 教师专用的工具 未使用
     */
    View course_tools_teacher;
    /**
     * 学生专用的工具 未使用
     */
    View course_tools_student;
    private TextView course_publish_bt;
    private TextView course_unpublish_bt;
    private TextView course_edit_bt;
    private TextView course_delete_bt;

    /**
     * Arguments are set before the fragment is shown so that onCreate can read them. The fragment
     * is shown inside the given SplitFragment with false as the flag, and the instance is returned
     * to the caller.
     */
    public static CoursesIntroduceFragment startIntroduceFragment(SplitFragment act, String courseId, int bottomToolShow) {
        CoursesIntroduceFragment fragment = new CoursesIntroduceFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putInt("bottomToolShow", bottomToolShow);
        fragment.setArguments(args);
        fragment.ShowSubfragment(act, false);
        return fragment;
    }


    /**
     * All setup runs here rather than in onCreateView. initView must run before setAdapter and
     * setListener because both use the fields it assigns. initData runs last because its callback
     * writes into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once with no parent and kept in a field, so onCreateView can hand back the same
        // view each time it is asked.
        fragmentView = View.inflate(getBaseActivity(), R.layout.courses_right_details_message_fragment, null);
        initPara();
        initView(fragmentView);
        setAdapter();
        setListener();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view built in onCreate; the inflater and container are not used.
        return fragmentView;
    }

    private void initPara() {
        // With no arguments, courseId stays null and the mode stays null, which hides the teacher
        // info and both tool blocks.
        Bundle arg = getArguments();
        if (arg != null) {
            courseId = arg.getString("courseId");
            bottomToolShow = arg.getInt("bottomToolShow");
        }
    }


    @Override
    public void initView(View v) {
        // These two views are swapped by showEmptyView depending on network state.
        emptyView = v.findViewById(R.id.data_empty_layout);
        contentView = v.findViewById(R.id.course_content);

        backView = (LinearLayout) v.findViewById(R.id.backView);
        actionbar_title = (TextView) v.findViewById(R.id.actionbar_title);
        actionbar_title.setText("课程介绍");
        course_price = (TextView) v.findViewById(R.id.course_price);
        course_tea_info_view = v.findViewById(R.id.course_tea_info_view);
        course_tea_info_divider = v.findViewById(R.id.course_tea_info_divider);
        course_tea_image = (CircleImageView) v.findViewById(R.id.course_tea_image);
        course_tea_name = (TextView) v.findViewById(R.id.course_tea_name);
        course_tea_desc = (TextView) v.findViewById(R.id.course_tea_desc);

        course_publish_bt = (TextView) v.findViewById(R.id.course_publish_bt);
        course_unpublish_bt = (TextView) v.findViewById(R.id.course_unpublish_bt);
        course_edit_bt = (TextView) v.findViewById(R.id.course_edit_bt);
        course_delete_bt = (TextView) v.findViewById(R.id.course_delete_bt);

        course_tools_price = (TextView) v.findViewById(R.id.course_tools_price);
        course_tools_pay_count = (TextView) v.findViewById(R.id.course_tools_pay_count);
        course_tools_status = (TextView) v.findViewById(R.id.course_tools_status);
        course_browsers = (HorizontalListView) v.findViewById(R.id.course_browsers);

        course_tools_teacher = v.findViewById(R.id.course_tools_teacher);
        // The teacher tools stay hidden until detail data arrives and the mode is the teacher
        // mode.
        course_tools_teacher.setVisibility(View.GONE);
        course_tools_student = v.findViewById(R.id.course_tools_student);

    }

    @Override
    public void initData() {
        // The progress dialog opened here is hidden by the offline branch of showEmptyView and by
        // both request callbacks shown below.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        getCourseDetail();
    }

    /**
     * 设置adapter
     */
    @Override
    public void setAdapter() {
        // The adapter keeps the imageBeanList reference, so later in-place changes followed by
        // notifyDataSetChanged are enough to refresh it.
        mAdapter = new CourseBrowsersItemAdapter(getBaseActivity(), imageBeanList);
        course_browsers.setAdapter(mAdapter);
    }

    /**
     * 设置监听
     */
    @Override
    public void setListener() {
        backView.setOnClickListener(this);

        course_browsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps are dropped by BtnClickUtils so the browser is not opened
                // twice.
                if (BtnClickUtils.isFastDoubleClick()) {
                    return;
                }

                // Opens the image browser at the tapped index over all original URLs. For example,
                // tapping the second of three images sends position 1 with three URLs. The title
                // falls back to a fixed label while the detail is not yet loaded.
                if (imageBeanList != null && imageBeanList.size() > 0) {
                    ArrayList<String> urls = new ArrayList<>();
                    for (ImageBean img : imageBeanList) {
                        urls.add(img.getOriginal());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putStringArrayList("imageUrls", urls);
                    bundle.putString("titleName", courseDetailBean != null ? courseDetailBean.getName() : "课件");
                    Intent intent = new Intent(getActivity(),
                            ImageBrowserActivity.class);
                    intent.putExtras(bundle);
                    getBaseActivity().startActivity(intent);
                }
            }
        });
        // All four action buttons share this fragment's onClick, which dispatches on the view id.
        course_publish_bt.setOnClickListener(this);
        course_unpublish_bt.setOnClickListener(this);
        course_edit_bt.setOnClickListener(this);
        course_delete_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The same fast-double-click guard covers the back button and every action.
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (R.id.backView == id) {
            getSplitFragment().onBackPressed();

        } else if (R.id.course_publish_bt == id) {
            // Validation shows its own toast or dialog when it fails, so nothing else happens here
            // in that case.
            if (isDetailDataComplete(courseDetailBean)) {
                showProgessDialog(R.string.common_note, R.string.common_loading);
                publishCourse();
            }
        } else if (R.id.course_unpublish_bt == id) {
            // Unpublishing is refused with a toast carrying the paid count when anyone has paid;
            // payCount 3, for example, gives a toast formatted with 3 and no request. If the
            // detail is not loaded yet, the request is sent.
            if (courseDetailBean != null && courseDetailBean.getPayCount() > 0) {
                ToastUtils.toastShort(getContext(), getActivity().getResources().getString(R.string.course_cancel_publish_alert, courseDetailBean.getPayCount()));
            } else {
                showProgessDialog(R.string.common_note, R.string.common_loading);
                unPublishCourse();
            }

        } else if (R.id.course_edit_bt == id) {
            // Edit opens at once, while delete first asks for confirmation through a dialog whose
            // confirm action is deleteListener.
            startEditeFragment();

        } else if (R.id.course_delete_bt == id) {
            AlertDialogUtil.showAlertDialog(getContext(), getActivity().getResources().getString(R.string.course_delete_alert), deleteListener);

        }
    }

    /**
     * Confirm action of the delete dialog: shows progress, then sends the delete request.
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgessDialog(R.string.common_note, R.string.common_loading);
            delCourse();
        }
    };
    /**
     * Used as the go-to-edit button of the validation dialogs in isDetailDataComplete, leading
     * into the same edit flow as the edit button.
     */
    View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startEditeFragment();
        }
    };

    /**
     * Passes courseId and whatever courseDetailBean holds at this moment to the edit page; that is
     * null if the detail has not arrived yet.
     */
    private void startEditeFragment() {
        //先移除本页，再添加编辑页面
        getSplitFragment().getmBaseFragmentManager().finishFragment();
        // The page is looked up by a fully qualified class name held in a string, so renaming that
        // class breaks this lookup without any compile error.
        BaseFragment fragment = FragmentUtil.getFragment("cn.teltaren.qfd.course.fragment.EditCourseFragment");
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        args.putParcelable("courseDetailBean", courseDetailBean);
        fragment.setArguments(args);
        // Shown in the same SplitFragment and with the same false flag that startIntroduceFragment
        // uses.
        fragment.ShowSubfragment(getSplitFragment(), fragment, false);
    }

    //查询课程详情
    private void getCourseDetail() {
        // When offline, the blank page has already been shown and the request is skipped. Tapping
        // the blank page reruns initData.
        if (showEmptyView()) {
            return;
        }
        CourseIntroduceReq bean = new CourseIntroduceReq();
        bean.setSketchId(courseId);
        // The sketch id is the course id, and the course type is fixed at 1 for this request.
        bean.setCourseType(1);
        BaseRequestT<CourseIntroduceReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, bean);
        // The token from UserInfoHelper plus a BaseRequestT wrapping with REQUEST_STYLE; the
        // publish, unpublish and delete requests follow the same shape.
        Call<ResponseT<OTMScheduleDetailDto>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).getOTMDetail(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<OTMScheduleDetailDto, ResponseT<OTMScheduleDetailDto>>(this, call) {
            @Override
            public void onSucceed(ResponseT<OTMScheduleDetailDto> res, Retrofit retrofit) {
                super.onSucceed(res, retrofit);
                hidenProgessDialog();
                // The stored bean is replaced by the response. Null business data only shows a
                // toast and leaves the views as they were.
                courseDetailBean = res.getBizData();
                if (courseDetailBean == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {

                    updateViewByCourseDetailData(courseDetailBean);

                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                // The base class handles the error code first, and then the progress dialog is
                // hidden; courseDetailBean is not touched.
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }


    /**
     * Fills every detail view from the full detail DTO. It also runs again after publish and
     * unpublish so the buttons follow the new status.
     */
    private void updateViewByCourseDetailData(OTMScheduleDetailDto courseDetail) {
        if (courseDetail == null) {
            return;
        }
        TextView course_title = (TextView) fragmentView.findViewById(R.id.course_title);
        course_title.setText(courseDetail.getName());
        // With a zero or negative start time, course_time is not written and keeps its earlier or
        // layout text.
        if (courseDetail.getStartTime() > 0) {//课程已排期显示时间
            updateCourseTimeTextView(courseDetail.getStartTime(), courseDetail.getEndTime());
        }
        // The price value is placed after the currency sign unchanged in both price views; a price
        // of "99" becomes "￥99".
        course_price.setText("￥" + courseDetail.getPrice());
        course_tools_price.setText("￥" + courseDetail.getPrice());
        //年级为全部时，显示学段阶段
        if ("全部".equals(courseDetail.getGrade())) {
            ((TextView) fragmentView.findViewById(R.id.course_section)).setText(courseDetail.getSection() + "阶段");
        } else {
            ((TextView) fragmentView.findViewById(R.id.course_section)).setText(courseDetail.getGrade());
        }
        // The cover image is only loaded when its URL is non-empty, so an empty URL leaves the
        // earlier image in place.
        if (courseDetail.getCoverUrl() != null && !courseDetail.getCoverUrl().equals("")) {
            ImageLoaderTools.displayImage(courseDetail.getCoverUrl(), (ImageView) fragmentView.findViewById(R.id.course_cover));
        }
        // The formatted paid count is used twice: in parentheses in the tool area and at the start
        // of the apply-count line.
        String payCount = getString(R.string.course_paycount_string, courseDetail.getPayCount());
        course_tools_pay_count.setText("(" + payCount + ")");
        // An apply count of 0 means no limit. Otherwise the limit string is formatted with the
        // number, so 30 gives the paid text, a comma, and the limit text with 30.
        String applyCount = courseDetail.getApplyCount() == 0 ? getString(R.string.course_applycount_string_unlimit)
                : getString(R.string.course_applycount_string_limit, courseDetail.getApplyCount());
        ((TextView) fragmentView.findViewById(R.id.course_apply_count)).setText(payCount + "," + applyCount);

        ((TextView) fragmentView.findViewById(R.id.course_province)).setText(courseDetail.getProvince());
        ((TextView) fragmentView.findViewById(R.id.course_text_book)).setText(courseDetail.getTextbook());
        ((TextView) fragmentView.findViewById(R.id.course_description)).setText(courseDetail.getDescription());
        //课件图片
        if (courseDetail.getImages() != null) {
            // Refilled in place and the adapter is notified, with imageUrlList kept in step. A
            // null image list keeps the images already shown.
            imageBeanList.clear();
            imageBeanList.addAll(courseDetail.getImages());
            mAdapter.notifyDataSetChanged();
            imageUrlList.clear();
            for (ImageBean img : imageBeanList) {
                imageUrlList.add(img.getOriginal());
            }
        }
        // Only the first teacher is displayed, and the head image is only loaded when its URL is
        // non-empty.
        if (courseDetail.getTeachers() != null && courseDetail.getTeachers().size() > 0) {
            if (!StringUtils.isEmpty(courseDetail.getTeachers().get(0).getTeaHeadImg())) {
                ImageLoaderTools.displayImage(courseDetail.getTeachers().get(0).getTeaHeadImg(), course_tea_image);
            }
            course_tea_name.setText(courseDetail.getTeachers().get(0).getTeaName());
            course_tea_desc.setText("专题课" + courseDetail.getTeachers().get(0).getTeaRate() + "%好评率");
        }
        // The button state is set last, from the status in the DTO just rendered.
        updateToolsViewByCourseStatus(courseDetail.getStatus());
    }

    /**
     * Fills the shared views from the lighter schedule DTO, which carries the teacher fields
     * directly. It does not set the section, apply count, province, textbook, description or
     * images.
     */
    private void updateViewByCourseData(OTMScheduleDto courseData) {
        if (courseData == null) {
            return;
        }
        TextView course_title = (TextView) fragmentView.findViewById(R.id.course_title);
        course_title.setText(courseData.getTitle());
        if (courseData.getStartTime() > 0) {//课程已排期显示时间
            updateCourseTimeTextView(courseData.getStartTime(), courseData.getEndTime());
        }
        String price = "￥" + courseData.getPrice();
        course_price.setText(price);
        course_tools_price.setText(price);
        if (courseData.getCoverUrl() != null && !courseData.getCoverUrl().equals("")) {
            ImageLoaderTools.displayImage(courseData.getCoverUrl(), (ImageView) fragmentView.findViewById(R.id.course_cover));
        }
        if (courseData.getTeaHeadImg() != null && !courseData.getTeaHeadImg().equals("")) {
            ImageLoaderTools.displayImage(courseData.getTeaHeadImg(), course_tea_image);
        }
        course_tea_name.setText(courseData.getTeaName());
        course_tea_desc.setText("专题课" + courseData.getTeaRate() + "%好评率");
        // The sign-up label is built inline here, while the detail path uses a string resource.
        course_tools_pay_count.setText("(" + courseData.getPayCount() + "人报名)");
        updateToolsViewByCourseStatus(courseData.getStatus());
    }

    /**
     * First sets the info blocks and tool area from bottomToolShow, then sets the action buttons
     * from the course status.
     */
    private void updateToolsViewByCourseStatus(int status) {
        // Only the three constants are handled; any other value takes the last branch. initView
        // hides the teacher tools; only the teacher mode shows them.
        if (bottomToolShow == COURSE_INTRODUCE_TOOLS_SHOW_TEACHER) {
            course_tools_teacher.setVisibility(View.VISIBLE);
            course_tools_student.setVisibility(View.GONE);
            course_tea_info_view.setVisibility(View.GONE);
            course_tea_info_divider.setVisibility(View.GONE);
            course_price.setVisibility(View.VISIBLE);
        } else if (bottomToolShow == COURSE_INTRODUCE_TOOLS_SHOW_STUDENT) {
            course_tools_teacher.setVisibility(View.GONE);
            course_tools_student.setVisibility(View.GONE);
            course_tea_info_view.setVisibility(View.VISIBLE);
            course_tea_info_divider.setVisibility(View.VISIBLE);
            course_price.setVisibility(View.VISIBLE);
        } else {
            course_tools_teacher.setVisibility(View.GONE);
            course_tools_student.setVisibility(View.GONE);
            course_tea_info_view.setVisibility(View.GONE);
            course_tea_info_divider.setVisibility(View.GONE);
            course_price.setVisibility(View.VISIBLE);
        }
        // The status branches work like this. Below 2 (for example 1, which unpublish sets) shows
        // publish, edit and delete. Exactly 2 (set by publish) shows only unpublish. Any other
        // value, such as 3, hides every action.
        course_delete_bt.setEnabled(true);
        if (status < 2) {//未发布
            course_publish_bt.setVisibility(View.VISIBLE);
            course_unpublish_bt.setVisibility(View.GONE);
            course_edit_bt.setVisibility(View.VISIBLE);
            course_delete_bt.setVisibility(View.VISIBLE);

        } else if (status == 2) {//已发布
            course_publish_bt.setVisibility(View.GONE);
            course_unpublish_bt.setVisibility(View.VISIBLE);
            course_edit_bt.setVisibility(View.GONE);
            course_delete_bt.setVisibility(View.GONE);

        } else {//其他状态，隐藏全部操作
            course_publish_bt.setVisibility(View.GONE);
            course_unpublish_bt.setVisibility(View.GONE);
            course_edit_bt.setVisibility(View.GONE);
            course_delete_bt.setVisibility(View.GONE);
            // This also overrides the VISIBLE state that the teacher mode set for the teacher
            // tools above.
            course_tools_teacher.setVisibility(View.GONE);

        }
    }


    /**
     * Formatting the start and end times into one string is left to DateUtil.ConvertTimeForCourse.
     */
    private void updateCourseTimeTextView(long startTime, long endTime) {
        String classTime = DateUtil.ConvertTimeForCourse(startTime, endTime);
        ((TextView) fragmentView.findViewById(R.id.course_time)).setText(classTime);
    }

    //检测详情数据信息是否完整，4项主数据（标题、阶段、时间、价格）
    private boolean isDetailDataComplete(OTMScheduleDetailDto bean) {
        // The bean must be non-null because it is read at once. Checks run in a fixed order and
        // stop at the first failure, so one message is shown per attempt. The four main fields
        // only give a toast, while region, textbook, description and cover each give a dialog
        // leading to edit. For example, a start time of 0 gives the toast and returns false.
        if (StringUtils.isEmpty(bean.getName()) || StringUtils.isEmpty(bean.getSection())
                || StringUtils.isEmpty(bean.getPrice()) || bean.getStartTime() <= 0) {
            ToastUtils.showShortToast(getContext(), "4大主数据不可能为空！");
            return false;
        } else if (StringUtils.isEmpty(bean.getProvinceCode())) {
            AlertDialogUtil.showAlertDialog(getContext(), null, "适用地区未完善，请编辑后再发布", "取消", "去编辑", null, editListener);
            return false;
        } else if (StringUtils.isEmpty(bean.getTextbookId())) {
            AlertDialogUtil.showAlertDialog(getContext(), null, "适用教材版本未完善，请编辑后再发布", "取消", "去编辑", null, editListener);
            return false;
        } else if (StringUtils.isEmpty(bean.getDescription())) {
            AlertDialogUtil.showAlertDialog(getContext(), null, "课程描述未完善，请编辑后再发布", "取消", "去编辑", null, editListener);
            return false;
        } else if (StringUtils.isEmpty(bean.getCoverUrl())) {
            AlertDialogUtil.showAlertDialog(getContext(), null, "课程封面未完善，请编辑后再发布", "取消", "去编辑", null, editListener);
            return false;
        }
        return true;
    }

    //发布课程
    private void publishCourse() {
        // The publish request carries only the sketch id, which is the course id.
        final SketchIdReq req = new SketchIdReq();
        req.setSketchId(courseId);
        BaseRequestT<SketchIdReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
        final Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).publishOTMcourse(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<BaseResp> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                hidenProgessDialog();
                // Status is set locally to 2 instead of refetching, and the redraw switches the
                // buttons to unpublish-only.
                courseDetailBean.setStatus(2);
                updateViewByCourseDetailData(courseDetailBean);
                //发送消息，通知课程管理刷新课程列表状态
                BroadCastUtil.sendRereshManagerCourseListBroadCast();
                //并刷新我的课程列表
                BroadCastUtil.sendRereshMyCourseListBroadCast();
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }

    //暂停课程
    private void unPublishCourse() {
        SketchIdReq req = new SketchIdReq();
        req.setSketchId(courseId);
        BaseRequestT<SketchIdReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
        final Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).unpublishOTMcourse(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<BaseResp> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                hidenProgessDialog();
                // Status 1 falls in the below-2 branch, so publish, edit and delete come back.
                courseDetailBean.setStatus(1);
                updateViewByCourseDetailData(courseDetailBean);
                //发送消息，通知课程管理刷新课程列表状态
                BroadCastUtil.sendRereshManagerCourseListBroadCast();
                //并刷新我的课程列表
                BroadCastUtil.sendRereshMyCourseListBroadCast();
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }

    //删除课程
    private void delCourse() {
        SketchIdReq req = new SketchIdReq();
        req.setSketchId(courseId);
        BaseRequestT<SketchIdReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
        final Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).delOTMcourse(UserInfoHelper.getToken(), baseRequestT);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<BaseResp> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                hidenProgessDialog();
                // Leaves this page before broadcasting. Only the management list is told to
                // refresh here, unlike publish and unpublish, which also refresh the my-course
                // list.
                getSplitFragment().onBackPressed();

                //发送消息，通知课程管理刷新课程列表状态
                BroadCastUtil.sendRereshManagerCourseListBroadCast();
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }

    //网络异常时显示空白页面
    private boolean showEmptyView() {
        // Returns true when offline, and also hides the progress dialog that initData opened. When
        // online, it restores the content view and clears the retry listener so that taps on the
        // hidden blank page do not refetch.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            //显示错误界面
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            hidenProgessDialog();
            ((TextView) emptyView.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView) emptyView.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying through initData opens the progress dialog again and repeats the
                    // network check before any request.
                    initData();
                }
            });
            return true;
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(null);
        }
        return false;
    }

}
