/*
 * Shows one student comment for a course. The course passed in the arguments under "courseBean"
 * fills a header. The first comment from the schedule API's comment list is then shown with a
 * rating icon, label colour and time. All setup runs in onCreate, which inflates the root view
 * once, reads the arguments, binds views and then requests data; onCreateView only returns that
 * view. With no network an empty layout is shown instead, and tapping it retries the request.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.schedule.CommentBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CommentListReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CommentResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.courselist.R;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Description:  课程的学生评论详情<br>
 */
public class CourseStudentCommentDetailFragment extends BaseFragment implements View.OnClickListener,BaseFragment.CommonInitMethod{

    /** 头部相关 */
    private TextView titleView;

    /**
     * 课程信息显示相关
     */
    private TextView courseNameView;
    private CircleImageView userImageView ;
    private TextView teacherNameView;
    private TextView courseTimeView;
    /**
     * 评论内容显示相关
     */
    private ImageView commentImageView;
    private TextView commentTypeView ;
    private TextView commentTimeView;
    private TextView commentContentView;


    /** 根view */
    protected View rootView;
    /** 内容主体view */
    private View contentLayout;
    /** 无数据 */
    private View emptyLayout;


    /** 课程的基础信息 */
    private OTMScheduleDto courseDto;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated with no parent in onCreate, so its children can be found and filled
        // before onCreateView, which only returns it.
        rootView = View.inflate(getBaseActivity(), R.layout.courselist_student_right_detail_comment, null);
        // The arguments must be read before initView, because initView ends in bindCourseInfo,
        // which needs courseDto.
        loadArguments();
        initView(rootView);
        setAdapter();
        setListener();
        // The network request starts last, once the views and courseDto are ready.
        initData();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // courseDto stays null when there are no arguments; bindCourseInfo then leaves the
            // header as laid out.
            courseDto = bundle.getParcelable("courseBean");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view built in onCreate; the inflater and container are not used.
        return rootView;
    }

    @Override
    public void initView(View view) {
        contentLayout = view.findViewById(R.id.courselist_comment_content_layout);
        emptyLayout = view.findViewById(R.id.data_empty_layout);
        // This runs before the other views are looked up, because it needs only the two layouts
        // found just above.
        showEmptyIfNoNetwork();

        titleView = (TextView)view.findViewById(R.id.actionbar_title);
        titleView.setText("评价");

        courseNameView = (TextView)view.findViewById(R.id.course_name);
        userImageView = (CircleImageView)view.findViewById(R.id.userImg);
        teacherNameView = (TextView)view.findViewById(R.id.course_techer_name);
        courseTimeView = (TextView)view.findViewById(R.id.course_time);

        commentImageView = (ImageView)view.findViewById(R.id.comment_img);
        commentTypeView = (TextView)view.findViewById(R.id.comment_type);
        commentTimeView = (TextView)view.findViewById(R.id.comment_time);
        commentContentView = (TextView)view.findViewById(R.id.comment_content);

        bindCourseInfo();
    }

    /**
     * 检查网络状态，无网加载无数据
     * @return ，有网返回false，没网返回true
     */
    private boolean showEmptyIfNoNetwork(){
        boolean flag = false;
        // Offline: show the empty layout with no-network text and image, hide any progress dialog,
        // and turn the layout into a retry button that reruns initData, which checks the network
        // again.
        if(!BaseApplication.getInstance().isNetworkAvailable()){
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            hidenProgessDialog();
            ((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
            flag = true;
        }else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Online: clear the retry listener so the hidden empty layout no longer triggers
            // reloads.
            emptyLayout.setOnClickListener(null);
        }
        return flag;
    }

    @Override
    public void initData() {
        loadComments();
    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        rootView.findViewById(R.id.backView).setOnClickListener(this);
    }

    private void bindCourseInfo() {
        if (courseDto != null) {
            String courseName="", headImg = "", teacherName="",startTime = "";
            if (courseDto != null) {
                courseName = courseDto.getTitle();// 题目
                headImg = courseDto.getTeaHeadImg();// 老师头像url
                teacherName = courseDto.getTeaName();// 授课老师
                // The time text comes from DateUtil.ConvertTimeForCourse, which combines the
                // course's start and end times into one string.
                startTime = DateUtil.ConvertTimeForCourse(courseDto.getStartTime(), courseDto.getEndTime());
            }
            courseNameView.setText(courseName);
            // The head image path goes through ImageUtil.getImageUrl with argument 1 before it is
            // loaded into the circular view.
            ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(headImg, 1), userImageView);
            teacherNameView.setText(teacherName);
            ((TextView) rootView.findViewById(R.id.course_subject)).setText(courseDto.getSubjectName());
            courseTimeView.setText(startTime);
        }
    }

    /**
     * 设置评价内容的显示
     */
    private void bindComment(CommentBean bean){
        // A null bean leaves the comment views as laid out.
        if(bean!=null){
            commentContentView.setText(bean.getContent());
            commentTimeView.setText(DateUtil.getDateForHomework(bean.getTs()));
            bindEvaluateLevel(bean.getRating());
        }
    }

    /** 更新评价状态字体及图标的颜色 */
    private void bindEvaluateLevel(int commentType) {
        // Each rating sets its own icon, label and text colour; a value other than 1, 2 or 3
        // changes nothing and leaves the layout's defaults.
        if(commentType == 1){// 1-好评
            commentImageView.setImageResource(R.drawable.courseslist_evalute_good_icon);
            commentTypeView.setText(R.string.evaluate_state_good);
            commentTypeView.setTextColor(getActivity().getResources().getColor(R.color.app_theme_color));
        }else if(commentType == 2){// 2-中评
            commentImageView.setImageResource(R.drawable.courseslist_evalute_normal_icon);
            commentTypeView.setText(R.string.evaluate_state_normal);
            commentTypeView.setTextColor(getActivity().getResources().getColor(R.color.courseslist_evaluate_normal_color));
        }else if(commentType == 3){// 3-差评
            commentImageView.setImageResource(R.drawable.courseslist_evalute_bad_icon);
            commentTypeView.setText(R.string.evaluate_state_bad);
            commentTypeView.setTextColor(getActivity().getResources().getColor(R.color.courseslist_evaluate_bad_color));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backView) {
            // Back is handed to the split fragment's own back handling instead of the activity's.
            getSplitFragment().onBackPressed();
        }
    }

    private void loadComments() {
        // A request is sent only when showEmptyIfNoNetwork reports a connection; offline, the
        // empty layout is shown and nothing is sent.
        if(!showEmptyIfNoNetwork()) {
            CommentListReq req = new CommentListReq();
            // The request asks for up to 10 comments for this course with pull type 1, comment
            // type 0 and timestamp 0; only the first one returned is displayed.
            req.setPullType(1);
            req.setSize(10); // 每页的数据数量
            req.setCommentType(0);
            req.setCourseId(courseDto.getCourseId());

            req.setDt(0L);

            // The request is wrapped with ProjectConfig.REQUEST_STYLE and sent with the user token
            // through the ScheduleApi service; enqueue runs it asynchronously and calls back
            // later.
            BaseRequestT<CommentListReq> requestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
            Call call = BaseApiService.getService().getApiImp(ScheduleApi.class).getCommentList(UserInfoHelper.getToken(), requestT);
            call.enqueue(new BaseCallBackContext<CommentResp, ResponseT<CommentResp>>(this, call) {
                @Override
                public void onSucceed(ResponseT<CommentResp> response, Retrofit retrofit) {
                    super.onSucceed(response, retrofit);
                    // The progress dialog is hidden on both the success path and the code-error
                    // path.
                    CourseStudentCommentDetailFragment.this.hidenProgessDialog();

                    CommentResp bizData = response.getBizData();
                    // Missing data or a null item list shows a parse-failure toast, and an empty
                    // list shows a toast saying the comment is missing. Otherwise only list.get(0)
                    // is bound, even when up to 10 items came back.
                    if (bizData != null && bizData.getItems() != null) {
                        List<CommentBean> list = bizData.getItems();
                        if(list.isEmpty()){
                            Toast.makeText(context,"评论不见了？",Toast.LENGTH_SHORT).show();
                        }else{
                            bindComment(list.get(0));
                        }
                    } else {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onCodeError(String code, String msg) {

                    super.onCodeError(code, msg);
                    // Only the progress dialog is hidden here; any handling of the code or message
                    // is left to the base callback.
                    CourseStudentCommentDetailFragment.this.hidenProgessDialog();
                }
            });
        }
    }
}
