/*
 * Shows a dialog, which the user can't cancel, where a student rates a course and writes a
 * comment, or, once the parent's step status is 401, reads the comment already posted. The caller
 * must call setSchedule and setParentFragment before the dialog is shown, because onCreateView
 * reads both at once. onCreateView finds the views, picks the add or check layout, fetches the
 * saved comment when there is one and fills the course header. Tapping a rating stores it in
 * rating, and submitComment checks it and posts it. A successful post sets status 401 on the
 * parent's bean, so the next opening shows the read-only layout.
 */
package cn.teltaren.qfd.teaching.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CommentBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CommentResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.LimiteTextWatcher;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.android.qtapplib.view.CustomeProgressDialog;
import cn.teltaren.qfd.teaching.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.List;

import retrofit.Retrofit;

/**
 * 评价界面
 */
public class TeachingCommentFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Application context used for the toasts and the sensitive-word check in submitComment.
	 */
	private Context appContext;
	private View rootView;
	
	private TextView cancelButton;
	private TextView titleView;
	private TextView commitButton;
	
	private TextView badButton;
	private TextView normalButton;
	private TextView goodButton;
	private EditText commentEdit;
	
	private TextView courseNameView;
	private TextView courseTimeView;
	private TextView subjectView;
	private TextView teacherNameView;
	private CircleImageView userImageView;
	
	private TextView evaluateSizeView;
	private RelativeLayout coursesLayout;
	private CustomeProgressDialog progressDialog;
	private BaseFragment parentFragment;
	
	private OTMScheduleDto schedule;
	/**
	 * Selected rating is 1 for good, 2 for normal and 3 for bad, and stays -1 while none is
	 * picked. submitComment refuses to post while it is -1.
	 */
	private int rating = -1;
	
	//评论界面
	private LinearLayout addCommentLayout;
	//显示评论结果界面
	private LinearLayout checkCommentLayout;
	
	private TextView badTagView;
	private TextView normalTagView;
	private TextView goodTagView;
	private TextView commentContentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
        // Clears the window background so that only the inflated layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		rootView = View.inflate(getActivity(), R.layout.teaching_course_student_comment, null);
        
        initViews();
        // Runs before showSchedule but already reads the schedule field to fetch comments, so
        // setSchedule must have been called beforehand. The showSchedule call on the next line
        // then assigns the same value again.
        loadCommentIfSubmitted();
        showSchedule(schedule);
		return rootView;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key and outside taps don't close the dialog. It closes through the cancel
		// button or after a submit succeeds or fails.
		setCancelable(false);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		logMessage("onCancel() is called");
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
        logMessage("onDismiss() is called");
		super.onDismiss(dialog);
	}
	
	private void logMessage(String msg) {
		DebugUtils.d("PaymentDialogFragment", msg);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id==R.id.cancle){
			getDialog().dismiss();
		}else if (id==R.id.comment_commit){
			//提交评论
			submitComment();
		}else if (id==R.id.courses){
			//课程区域不处理点击
		}else if (id==R.id.bad_text){
			//差评
			rating = 3;
			// Only one of the three rating buttons is selected at a time. Each branch selects its
			// own button and clears the other two.
			badButton.setSelected(true);
			normalButton.setSelected(false);
			goodButton.setSelected(false);
		}else if (id==R.id.normal_text){
			//中评
			rating = 2;
			badButton.setSelected(false);
			normalButton.setSelected(true);
			goodButton.setSelected(false);
		}else if (id==R.id.good_text){
			//好评
			rating = 1;
			badButton.setSelected(false);
			normalButton.setSelected(false);
			goodButton.setSelected(true);
		}
		
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		coursesLayout.setOnClickListener(this);
		
		badButton.setOnClickListener(this);
		normalButton.setOnClickListener(this);
		goodButton.setOnClickListener(this);
		
		// Caps the comment at 200 characters and shows the running count as length/200, for
		// example 37/200.
		commentEdit.addTextChangedListener(new LimiteTextWatcher(commentEdit, 200, null, new LimiteTextWatcher.UpdateEditTextStringLength() {
			
			@Override
			public void updateEditTextStringLength(int length) {
				evaluateSizeView.setText(length+"/"+"200");
			}
		}));
	
	}
	
	private void initViews() {
		if(rootView != null) {
        	cancelButton = (TextView) rootView.findViewById(R.id.cancle);
        	titleView = (TextView) rootView.findViewById(R.id.title);
        	commitButton = (TextView)rootView.findViewById(R.id.comment_commit);
        	
        	courseNameView = (TextView) rootView.findViewById(R.id.course_name);
        	courseTimeView = (TextView) rootView.findViewById(R.id.course_time);
        	subjectView = (TextView) rootView.findViewById(R.id.course_subject);
        	teacherNameView = (TextView) rootView.findViewById(R.id.course_techer_name);
        	
        	badButton = (TextView)rootView.findViewById(R.id.bad_text);
        	normalButton = (TextView)rootView.findViewById(R.id.normal_text);
        	goodButton = (TextView)rootView.findViewById(R.id.good_text);
        	
        	evaluateSizeView = (TextView) rootView.findViewById(R.id.evaluate_size);
        	coursesLayout = (RelativeLayout)rootView.findViewById(R.id.courses);
        	commentEdit = (EditText)rootView.findViewById(R.id.comment_edit);
        	
        	userImageView = (CircleImageView)rootView.findViewById(R.id.userImg);
        	commentContentView = (TextView)rootView.findViewById(R.id.tvCommentContent);
        	goodTagView = (TextView)rootView.findViewById(R.id.tvGood);
        	normalTagView = (TextView)rootView.findViewById(R.id.tvNormal);
        	badTagView = (TextView)rootView.findViewById(R.id.tvBad);
    
        	addCommentLayout = (LinearLayout)rootView.findViewById(R.id.llAddComment);
        	checkCommentLayout = (LinearLayout)rootView.findViewById(R.id.llCheckComment);
        	
        	// The parent is cast to TeachingOlineFragment. If it is null or of another type, the
        	// exception is only logged and neither layout's visibility is changed, so the layout's
        	// defaults stay.
        	try {

                //如果已经评论
            	if (((TeachingOlineFragment)parentFragment).getOlineBean().getStepStatus()==401) {
                    
            		// Status 401 marks a course that already has a comment. The commit button and
            		// the input area are hidden, the saved comment area is shown, and the cancel
            		// button reads as close.
            		commitButton.setVisibility(View.GONE);
            		addCommentLayout.setVisibility(View.GONE);
                    checkCommentLayout.setVisibility(View.VISIBLE);
                    cancelButton.setText("关闭");
                    
                }else {
                	
                	checkCommentLayout.setVisibility(View.GONE);
                	addCommentLayout.setVisibility(View.VISIBLE);
				}

            }catch (Exception e){
                DebugUtils.d("hxd",e.toString());
            }
        	bindListeners();
        }
	}

	private void loadCommentIfSubmitted() {

         try {
             //如果已经评论
             if (((TeachingOlineFragment)parentFragment).getOlineBean().getStepStatus()==401) {
            	 
            	 // Uses the same status check as initViews, and the posted comment is fetched only
            	 // when it passes. A failure in the cast is logged and ignored.
            	 loadCommentList();
             }

         }catch (Exception e){
             DebugUtils.d("hxd",e.toString());
         }
		
	}
	


	public void showSchedule(OTMScheduleDto schedule) {
		this.schedule = schedule; 

        // Each header field is filled only when its value is present, so missing data keeps the
        // layout's text. The time needs a positive start time, and the avatar needs a non-empty
        // image path.
        if(schedule.getTitle() != null) {
            courseNameView.setText(schedule.getTitle());
        }

        if(schedule.getStartTime() > 0){
            String conver = DateUtil.ConvertTimeForCourse(schedule.getStartTime(), schedule.getEndTime());
            courseTimeView.setText(conver);
        }

        if (schedule.getTeaName() != null) {
            teacherNameView.setText(schedule.getTeaName());
        }

        if (schedule.getSubjectName() != null) {
            subjectView.setText(schedule.getSubjectName());
        }

        if(null != schedule.getTeaHeadImg() && !schedule.getTeaHeadImg().equals("")) {
            ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(schedule.getTeaHeadImg(), 1), userImageView);
        }
    
	}
	
	/**
	 * The parent must be a TeachingOlineFragment, because the status checks, the submit callback
	 * and onDestroy all cast it to that type.
	 */
	public void setParentFragment(BaseFragment fragment) {
		this.parentFragment = fragment;
	}


	private void submitComment() {
		
		// The text is trimmed, so a comment of only spaces counts as empty.
		String commentText = commentEdit.getText().toString().trim();
		
		if (rating==-1){
			ToastUtils.toastShort(appContext, R.string.comment_need_evaluate);
			return;
		}
		
		// A good rating (1) may be posted with no text, but a normal or bad rating (2 or 3) needs
		// some. For example, rating 3 with only spaces stops here with a toast.
		if ((rating==2||rating==3)&&commentText.length()<=0){
			ToastUtils.toastShort(appContext, R.string.comment_need_content);
			return;
		}
		
		//内容中不包含敏感词时提交
		if (!StringUtils.isContainSensitive(appContext, commentText)){
			// When the text holds a sensitive word, this branch is skipped and nothing is sent or
			// shown.
			commitButton.setText("提交中...");
			//提交中不让点击
			commitButton.setEnabled(false);
			//发起网络请求
			CourseApiImpl.getInstance().addComment(
					schedule.getCourseId(), 
					schedule.getTeaId(), 
					commentText, 
					rating, 
					new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(parentFragment) {
						
						@Override
						public void onSucceed(ResponseT baseResp, Retrofit retrofit) {
							super.onSucceed(baseResp, retrofit);

                            // Setting status 401 on the parent's bean makes the next opening of
                            // this dialog show the read-only layout and fetch the comment.
                            try {
                                //设置已评论状态
                                ((TeachingOlineFragment)parentFragment).getOlineBean().setStepStatus(401);
                            }catch (Exception e){
                                DebugUtils.d("hxd",e.toString());
                            }

                            // getDialog may already be null if the fragment's dialog was torn down
                            // before the response came back, so it is checked before dismissing.
                            if (TeachingCommentFragment.this.getDialog() != null) {
                                TeachingCommentFragment.this.getDialog().dismiss();
                            }
						}
						
						
						@Override
						public void onFailure(Throwable t) {
							super.onFailure(t);
							// A failed post also closes the dialog, so the student has to open it
							// again to retry.
							if (TeachingCommentFragment.this.getDialog() != null) {
								TeachingCommentFragment.this.getDialog().dismiss();
							}
						}
					});
		}
	}

	
	/**
	 * 获取上课评论列表
	 */
	private void loadCommentList() {
		
		CourseApiImpl.getInstance().getCommentList(
				schedule.getCourseId(), 
				new BaseCallBackContext<CommentResp, ResponseT<CommentResp>>(parentFragment) {

					@Override
					public void onSucceed(ResponseT<CommentResp> baseResp,
							Retrofit retrofit) {
						super.onSucceed(baseResp, retrofit);
						
						// Only the first item is shown. A null or empty list leaves the check
						// layout's contents as they were.
						List<CommentBean> list = baseResp.getBizData().getItems();
						
						if(null != list && list.size() != 0) {
							CommentBean commentBean = list.get(0);
							showComment(commentBean);
						}
						
					}

					@Override
					public void onCodeError(String code, String msg) {
						super.onCodeError(code, msg);
					}


		
				});
	}

	public void setSchedule(OTMScheduleDto schedule){
		this.schedule = schedule;
	}


	private void showComment(CommentBean bean) {
		
		// All three tags are hidden first, so at most one shows: the one matching rating 1, 2 or
		// 3. Any other value shows none.
		badTagView.setVisibility(View.GONE);
		normalTagView.setVisibility(View.GONE);
		goodTagView.setVisibility(View.GONE);
		
		switch (bean.getRating()) {
		case 1:
			//好
			goodTagView.setVisibility(View.VISIBLE);
			break;
			
		case 2:
			normalTagView.setVisibility(View.VISIBLE);
			//中
			break;
		
		case 3:
			badTagView.setVisibility(View.VISIBLE);
			//差
			break;

		default:
			break;
		}
		
		commentContentView.setText(bean.getContent());
	}


    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭评价窗口后，取消按钮的选中状态
        ((TeachingOlineFragment)parentFragment).noticeText.setSelected(false);
    }
}
