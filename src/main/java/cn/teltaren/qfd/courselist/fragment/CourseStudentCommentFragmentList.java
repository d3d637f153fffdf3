/*
 * Lets a student rate a course good, normal or bad, write a comment of at most 200 characters, and
 * submit it. The course arrives as the "courseBean" argument. rootView is inflated in
 * onCreateView, and the base class then runs initView, initExtra, setAdapter, setListener and
 * initData in that order. The radio group sets evaluateLevel and recolours the buttons, a
 * length-limiting watcher keeps the counter text current, and the action-bar text button submits.
 * On success the fragment goes back and tells the parent detail fragment to reload.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.LimiteTextWatcher;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.courselist.R;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Retrofit;

/**
 * Description: 学生评价课程 <br>
 */
public class CourseStudentCommentFragmentList extends CoursesListBaseFragment implements TextWatcher,View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private View backView;
    private TextView rightTextButton;

    private LayoutInflater layoutInflater;
    private CircleImageView userImageView;
    private TextView courseNameView;
    private TextView teacherNameView;
    private TextView subjectView;
    private TextView courseTimeView;

    private EditText commentEdit;
    private RadioGroup commentGroup;
    private RadioButton rbGood;
    private RadioButton rbNormal;
    private RadioButton rbBad;
    /**
     * -1 means no rating chosen; 1, 2 and 3 are good, normal and bad, set by onCheckedChanged and
     * sent as they are.
     */
    private int evaluateLevel = -1;// 默认没有评价等级
    private TextView lengthCountView;// 字数
    /**
     * This limit is shared by the watcher, the counter text and afterTextChanged;
     * updateLengthCount writes 200 as a literal, so a change here needs a change there too.
     */
    private static final int MAX_COMMENT_LENGTH = 200;
    private OTMScheduleDto courseDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        // rootView must be set before calling super, because the base onCreateView runs the init
        // sequence and returns the view only when rootView is non-null.
        rootView = inflater2.inflate(R.layout.courselist_student_comment, null);
        return super.onCreateView(inflater2, container, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        layoutInflater = LayoutInflater.from(getActivity());

        backView = view.findViewById(R.id.backView);

        rightTextButton = (TextView)view.findViewById(R.id.actionbar_right_textButton);
        rightTextButton.setVisibility(View.VISIBLE);
        ((ImageView)view.findViewById(R.id.back_arrow)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.back_title)).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.actionbar_title)).setText("评价");

        courseNameView = (TextView)view.findViewById(R.id.course_name);
        courseTimeView = (TextView)view.findViewById(R.id.course_time);
        teacherNameView = (TextView)view.findViewById(R.id.course_techer_name);
        subjectView = (TextView)view.findViewById(R.id.course_subject);
        userImageView = (CircleImageView)view.findViewById(R.id.userImg);
        commentEdit = (EditText) view.findViewById(R.id.comment_edit);
        commentGroup = (RadioGroup)view.findViewById(R.id.rgComment);
        lengthCountView = (TextView)view.findViewById(R.id.tvContentLength);
        rbGood= (RadioButton)view.findViewById(R.id.rb1);
        rbNormal = (RadioButton)view.findViewById(R.id.rb2);
        rbBad = (RadioButton)view.findViewById(R.id.rb3);

    }

    @Override
    public void initData() {
        // 得到传递过来的课程对象
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseDto =  (OTMScheduleDto) bundle.getParcelable("courseBean");
        }
        // bindCourse reads fields on the course directly, so it expects a non-null course here.
        bindCourse(courseDto);
    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        backView.setOnClickListener(this);
        rightTextButton.setOnClickListener(this);
        // LimiteTextWatcher gets the 200 limit and reports each new length, which updates the
        // counter; for example, 37 characters show as "37/200".
        commentEdit.addTextChangedListener(new LimiteTextWatcher(commentEdit, MAX_COMMENT_LENGTH, null, new LimiteTextWatcher.UpdateEditTextStringLength() {
            @Override
            public void updateEditTextStringLength(int length) {
                lengthCountView.setText(length+"/"+MAX_COMMENT_LENGTH);
            }
        }));
        commentGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initExtra() {

    }

    /**
     * 返回或提交评价
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Clicks that BtnClickUtils.isFastDoubleClick flags are ignored entirely, for both back
        // and submit.
        if (!BtnClickUtils.isFastDoubleClick()) {
            if (v.getId() == R.id.backView) {
                getSplitFragment().onBackPressed();
            }else if(v.getId() == R.id.actionbar_right_textButton){
                submitComment();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the three buttons, such as -1 after the group is cleared, leaves
        // evaluateLevel unchanged but still recolours, which turns all three buttons black.
        if(checkedId == R.id.rb1){
            evaluateLevel = 1;
        }else if(checkedId == R.id.rb2){
            evaluateLevel = 2;
        }else if(checkedId == R.id.rb3){
            evaluateLevel = 3;
        }
        updateRadioColors(checkedId);
    }

    /** 更新评级颜色 */
    private void updateRadioColors(int checkedId) {
        // Only the checked button gets its rating colour; the other two go back to black text.
        if(checkedId == R.id.rb1){
            rbGood.setTextColor(getResources().getColor(R.color.app_theme_color));
        }else{
            rbGood.setTextColor(getResources().getColor(R.color.color_black_text));
        }
        if(checkedId == R.id.rb2){
            rbNormal.setTextColor(getResources().getColor(R.color.courseslist_evaluate_normal_color));
        }else{
            rbNormal.setTextColor(getResources().getColor(R.color.color_black_text));
        }
        if(checkedId == R.id.rb3){
            rbBad.setTextColor(getResources().getColor(R.color.courseslist_evaluate_bad_color));
        }else{
            rbBad.setTextColor(getResources().getColor(R.color.color_black_text));
        }
    }

    /** 提交评论 */
    private void submitComment(){
        String commentContent = commentEdit.getText().toString().trim();
        // Submission is blocked when no rating is chosen. A normal (2) or bad (3) rating also
        // needs non-empty trimmed text, while a good rating (1) may be sent with no text.
        if(evaluateLevel == -1){
            ToastUtils.showShortToast(context,getResources().getString(R.string.comment_need_evaluate));
            return ;
        }else if((evaluateLevel == 2 || evaluateLevel == 3) && commentContent.length()<=0){
            ToastUtils.showShortToast(context,getResources().getString(R.string.comment_need_content));
            return ;
        }
        // When isContainSensitive returns true, nothing is sent and no progress dialog opens.
        if(!StringUtils.isContainSensitive(context, commentContent)) {
            showProgessDialog(R.string.processing, R.string.processing);
            // Sends the course id, teacher id, trimmed text and rating; the progress dialog opened
            // just above is closed in both callbacks.
            CourseApiImpl.getInstance().addComment(courseDto.getCourseId(), courseDto.getTeaId(), commentContent, evaluateLevel, new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this) {
                @Override
                public void onSucceed(ResponseT fromJson, Retrofit retrofit) {
                    super.onSucceed(fromJson, retrofit);
                    CourseStudentCommentFragmentList.this.hidenProgessDialog();

                    // Goes back first, then casts the parent fragment to CoursesListDetailFragment
                    // and calls its initData so it reloads.
                    CourseStudentCommentFragmentList.this.getSplitFragment().onBackPressed();
                    ((CoursesListDetailFragment) CourseStudentCommentFragmentList.this.getParentfragment()).initData();

                }

                @Override
                public void onFailure(Throwable t) {
                    CourseStudentCommentFragmentList.this.hidenProgessDialog();
                    super.onFailure(t);
                }
            });
        }
    }

    /**
     * Stores the course in courseDto, which submitComment later reads. Each view is written only
     * when its value is present: a null title, teacher or subject, a start time of 0 or less, or a
     * null or empty head image leaves that view as laid out.
     */
    public void bindCourse(OTMScheduleDto course) {
        this.courseDto = course;
        if(course.getTitle() != null){
            courseNameView.setText(course.getTitle());
        }
        if(course.getStartTime()>0){
            String date = DateUtil.ConvertTimeForCourse(course.getStartTime(),course.getEndTime());
            courseTimeView.setText(date);
        }
        if(course.getTeaName() != null){
            teacherNameView.setText(course.getTeaName());
        }
        if(course.getSubjectName() != null){
            subjectView.setText(course.getSubjectName());
        }
        if(course.getTeaHeadImg() != null && !course.getTeaHeadImg().equals("")){
            ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(course.getTeaHeadImg(),1),userImageView);
        }
    }

    /** 监听评论字数变化 */
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private int selectionStart;
    private int selectionEnd;
    /**
     * Trims text beyond 200 characters by deleting the character just before the cursor and moving
     * the cursor back, repeating until the limit holds. The watcher detaches itself during the
     * edit so its own deletes don't call it again. For example, pasting 5 characters after 198
     * gives 203, and three passes remove the last three typed, leaving 200 with the cursor at 200.
     */
    public void afterTextChanged(Editable s) {
        selectionStart = commentEdit.getSelectionStart();
        selectionEnd = commentEdit.getSelectionEnd();
        commentEdit.removeTextChangedListener(this);
        while (s.toString().length() > MAX_COMMENT_LENGTH) {
            s.delete(selectionStart - 1, selectionEnd);
            selectionStart--;
            selectionEnd--;
        }
        commentEdit.setSelection(selectionStart);
        commentEdit.addTextChangedListener(this);
        updateLengthCount();
    }

    private void updateLengthCount(){
        // Empty text shows "0/200"; otherwise the current length, such as "57/200".
        if("".equals(commentEdit.getText().toString())){
            lengthCountView.setText("0/200");
        }else{
            lengthCountView.setText(getCommentLength() + "/200");
        }
    }

    /** 获取评论内容字数 */
    private long getCommentLength(){
        // This counts Java chars, so a character outside the basic plane counts as two.
        return commentEdit.getText().toString().length();
    }
}
