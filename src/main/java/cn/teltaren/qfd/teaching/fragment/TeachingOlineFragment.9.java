package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.listener.ProgressListener;
import cn.teltaren.android.qtapplib.model.ChatModel;
import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.model.conf.ConfManager;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.view.HorizontalListView;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.android.qtapplib.widget.PagerSlidingTabStrip;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.messaging.MessageManager;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.GroupMemberView;
import cn.teltaren.qfd.teaching.view.HackyViewPager;
import cn.teltaren.qfd.teaching.view.ImagePickerMenu;
import cn.teltaren.qfd.teaching.view.OnCallView;
import cn.teltaren.qfd.teaching.view.ParticipantListView;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.RaiseHandView;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.TalkTimeCountdown;
import cn.teltaren.qfd.teaching.view.TeachingJudgeResultView;
import cn.teltaren.qfd.teaching.view.TeachingMultiResultView;
import cn.teltaren.qfd.teaching.view.TeachingSingleResultView;
import cn.teltaren.qfd.teaching.view.TeachingTestView;
import cn.teltaren.qfd.teaching.view.TeachingToolbar;
import cn.teltaren.qfd.teaching.view.VideoCameraView;
import java.lang.ref.WeakReference;
import java.util.List;

public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener,
		View.OnLayoutChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		ConfContract.ConfView, CallContract.CallView, ParticipantContract.ParticipantView, ProgressListener,
		ProgressCallback, QuizController.QuizCallback,
		ConfManager.ConfEventCallback, ChatModel.ChatListener, ChatModel.UserUriListener,
		BaseFragment.CommonInitMethod, MessageManager.MessageCallback,
		PenSettingsPanel.OnPenSelectListener,
		ImagePickerMenu.OnPhotoOptionListener, ShapeToolMenu.OnShapeSelectedListener, EnterClassroomView.ProgressListener,
		GroupMemberView.OnMemberItemClickListener {
	/**
	 * This is static, so every instance shares it. It starts at -1 before any index is set.
	 */
	public static int currentIndex = -1;
	private RelativeLayout mainLayout;

	private Activity hostActivity;

	public TextView backButton;

	private TextView classTimeText;

	public TextView bottomText;

	public TextView titleText;

	private RelativeLayout bottomLayout;

	private TextView statusText;

	private PopupWindow moreMenuPopup;

	private View anchorView;
	private RaiseHandView raiseHandView;
	private RelativeLayout contentLayout;
	private RelativeLayout pageNavLayout;
	private HorizontalListView thumbnailList;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager tabPager;
	private TextView nameText;
	private TeachingToolbar boardController;
	private DoodleView doodleView;// 涂鸦画板
	private RelativeLayout drawingView;
	private RelativeLayout bottomPanel;
	private ImageView fullscreenButton;

	private DoodlePresenter coursewareManager;
	private ConfPresenter audioController;
	private VideoCameraView cameraView;
	private EnterClassroomView enterClassRoomController;
	private RelativeLayout bottomBarLayout;
	private KJChatKeyboard chatKeyboard;// 聊天键盘
	private boolean isActive = false;
	// 一对多课表对象
	private OTMScheduleDto schedule;
	private OnCallView callManager;
	private TalkTimeCountdown talkCountdown;
	private ParticipantListView participantListView;
	private LinearLayout courseWareLoadingLayout;
	private int[] cursorPos;
	private boolean isDrawing = false;

	private TextView noticeText;

	private boolean isDoodleEnabled;
	private TextView coursewareTitleView;
	private HackyViewPager coursewarePager;// 课件列表视图
	/**
	 * It is created with the fragment, so getOlineBean has an object to return before any lesson
	 * data loads.
	 */
	private OlineBean lessonState = new OlineBean();// 在线课状态

	private TextView hintText;
	private QuizController confManager;
	private Handler networkHandler;
	private BroadcastReceiver refreshReceiver;

	public void showTestPopup(final TextView anchor) {
		if (this.moreMenuPopup == null) {
			anchorView = View.inflate(this.getActivity(),
					R.layout.teaching_test_popup_layout, null);
			
			moreMenuPopup = new PopupWindow(anchorView);
			moreMenuPopup.setWidth(LayoutParams.WRAP_CONTENT);
			moreMenuPopup.setHeight(LayoutParams.WRAP_CONTENT);
			// PopupWindow needs a background drawable for outside touches to dismiss it, which
			// setOutsideTouchable depends on.
			moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
			moreMenuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			moreMenuPopup.setOutsideTouchable(true);
			moreMenuPopup.update();
			// The anchor's screen position is read only when the popup is first built. Later calls
			// reuse the stored position, so the popup keeps opening at that first spot even if the
			// anchor moves.
			anchor.getLocationOnScreen(cursorPos);
			moreMenuPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Clears the anchor's selected state however the popup is closed,
							// including by a tap outside it.
							anchor.setSelected(false);
						}
					});
			TextView single = (TextView)anchorView.findViewById(R.id.test_single);
			TextView mult = (TextView)anchorView.findViewById(R.id.test_multi);
			TextView other = (TextView)anchorView.findViewById(R.id.test_other);
			single.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectPanel(0);
					chatKeyboard.hideKeyboard(context);
					boardController.hideMenu();
					// Type 3 passes an empty URL. The other types index the courseware URL list by
					// the current page, so that list must reach curPage.
					if(lessonState.getCurrentType() == 3) {
						// The type codes match resetDrawingState: 1 is single choice, 2 is
						// multiple choice and 4 is judge. The third argument is the option count,
						// here 4.
						TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).
								setupTest(0, 1, 4, lessonState.getCurPage(), "");
					} else {
						TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).
								setupTest(0, 1, 4, lessonState.getCurPage(), (String)lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));
					}
					moreMenuPopup.dismiss();
				}
			});
			mult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectPanel(0);
					chatKeyboard.hideKeyboard(context);
					boardController.hideMenu();
					if(lessonState.getCurrentType() == 3) {
						TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).
								setupTest(0, 2, 4, lessonState.getCurPage(), "");
					} else {
						TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).
								setupTest(0, 2, 4, lessonState.getCurPage(), (String)lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));
					}
					moreMenuPopup.dismiss();
				}
			});
			other.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectPanel(0);
					chatKeyboard.hideKeyboard(context);
					boardController.hideMenu();
					if(lessonState.getCurrentType() == 3) {
						// This option uses type 4 with 0 options, matching the judge result view.
						TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).
								setupTest(0, 4, 0, lessonState.getCurPage(), "");
					} else {
						TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).
								setupTest(0, 4, 0, lessonState.getCurPage(), (String)lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));
					}
					moreMenuPopup.dismiss();
				}
			});
		}

		if (!moreMenuPopup.isShowing()) {
			// The popup's left edge sits 12dp right of the anchor, and its vertical centre lines
			// up with the anchor's if the popup is 89dp tall. For example, with density 2, an
			// anchor at (0,100) that is 60x40 gives x = 0+60+24 = 84 and y = 100+20-89 = 31.
			moreMenuPopup.showAtLocation(
					anchor,
					Gravity.NO_GRAVITY,
					cursorPos[0]
							+ anchor.getWidth()
							+ DimensionUtil.dip2px(this.context, 12),
					cursorPos[1] + anchor.getHeight() / 2
							- DimensionUtil.dip2px(this.context, 89) / 2);
		}
	}

	/**
	 * 老师端恢复测验的统计或答题状态
	 */
	private void resetDrawingState(){
		// Each call builds a new QuizController in place of the one before. restoreState returns 2
		// for statistics and 1 for a quiz still running. Any other value, or any role but 1,
		// restores nothing.
		confManager = new QuizController(schedule.getCourseId(), this);
		int status = confManager.restoreState();
		if(1 == UserInfoHelper.getUserInfo().getRole()) {
			if(2 == status) {
				DebugUtils.d("test status", "QUIZ_STATISTCS");
				StatisticsResultBean bean = confManager.getStatisticsResult();
				if(bean != null) {
					if(bean.getType() == 1) {
						// Single and multiple choice pass the result list size, and judge does
						// not. The list must be non-null for those two types.
						TeachingSingleResultView.getInstance(drawingView, null).
								showResult(bean, bean.getQuizResultList().size(), bean.getStudentCount(),
										StringUtils.arrayToList(bean.getAnswer()),
										coursewarePager, 0);
					} else if(bean.getType() == 4) {
						TeachingJudgeResultView.getInstance(drawingView, null).
								showResult(bean, bean.getStudentCount(),
										StringUtils.arrayToList(bean.getAnswer()),
										coursewarePager, 0);
					} else if(bean.getType() == 2){
						TeachingMultiResultView.getInstance(drawingView, null).
								showResult(bean, bean.getQuizResultList().size(), bean.getStudentCount(),
										StringUtils.arrayToList(bean.getAnswer()),
										coursewarePager, 0);
					}

					// The option count comes from the answer array's length, so a restored
					// statistics bean needs a non-null answer.
					TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).
							setupTest(0, bean.getType(), bean.getAnswer().length, lessonState.getCurPage(),
									(String)lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));

					TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).showStatistics();
					boardController.hideMenu();
				}

			} else if(1 == status) {
				DebugUtils.d("test status", "QUIZ_TESTING");
				QuizController.QuizQuestion question = confManager.getQuestionRecord();
				if(question != null) {
					int qid = question.getQuestionId();
					int type = question.getType();
					int itemCount = question.getItemCount();
					int[] answer = question.getAnswers();
					if(type == 1) {
						// Here no bean exists. ConfPresenter.getConfMode() - 1 fills the place the
						// student count takes in the statistics branch.
						TeachingSingleResultView.getInstance(drawingView, null).
								showResult(null, itemCount,
										ConfPresenter.getConfMode() - 1,
										StringUtils.arrayToList(answer),
										coursewarePager, qid);
					} else if(type == 4) {
						TeachingJudgeResultView.getInstance(drawingView, null).
								showResult(null,
										ConfPresenter.getConfMode() - 1,
										StringUtils.arrayToList(answer),
										coursewarePager, qid);
					} else if(type == 2){
						TeachingMultiResultView.getInstance(drawingView, null).
								showResult(null,itemCount,
										ConfPresenter.getConfMode() - 1,
										StringUtils.arrayToList(answer),
										coursewarePager, qid);
					}

					TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).
							setupTest(0, type, itemCount, lessonState.getCurPage(),
									(String)lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));
					// The stored answers are marked again before option clicks are disabled and
					// the test restarted, so the teacher sees the earlier choice.
					TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).selectAnswers(answer);
					TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).disableOptionClicks();
					TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).startTest();
					boardController.hideMenu();
				}
			}
		}
	}

	public OlineBean getOlineBean(){
		return lessonState;
	}

	/**
	 * 检查条件通过后开始进入会议
	 */
	private void startJoinConf() {
		enterClassRoomController.show();
		// Joining goes ahead only with both network and permissions. Otherwise the entry view
		// stays shown with no progress set.
		if (enterClassRoomController.isNetworkConnected(context) && enterClassRoomController.hasPermissions(context)) {
			// Progress moves to 25 here and to 50 in onConfJoined.
			enterClassRoomController.setProgress(25);
			enterClassRoomController.setStep(EnterClassroomView.Step.one);
			SessionFacade.joinConf(schedule.getCourseId(), context);
		}
	}

	/***************************** 会议回调 *****************************/
	@Override
	public void onConfJoined() {
		enterClassRoomController.setProgress(50);
		enterClassRoomController.setStep(EnterClassroomView.Step.two);
		SdkEventReporter.reportJoinSuccess(schedule.getCourseId());
		// Lesson data is loaded only after the conference join succeeds.
		initData();
	}

	@Override
	public void onConfJoinFailed() {
		SdkEventReporter.reportJoinFailed(schedule.getCourseId());
		enterClassRoomController.showError(EnterClassroomView.ErrorType.conf_problem);
	}

	@Override
	public void onConfLeft() {
		SdkEventReporter.reportLeave(schedule.getCourseId());
	}

	@Override
	public void onConfReleased() {
		SdkEventReporter.reportRelease(schedule.getCourseId());
	}

	@Override
	public void onConfNotify(String type, String content) {
	}

	@Override
	public void onConfReady() {
		int role = UserInfoHelper.getUserInfo().getRole();
		// Only role 1 starts the camera preview and sends command "8". Other roles only see the
		// hint and the refreshed state.
		if (role == 1) {
			cameraView.startPreview();
		}
		showHint(R.string.join_ok, true);
		refreshState();
		if (role == 1) {
			coursewareManager.sendCommand("8");
		}
	}

	@Override
	public void onStateChanged(int oldState, int newState) {
	}

	@Override
	public void onModeChanged(int oldMode, int newMode) {
	}

	/**
	 * 在线程池中查询上课时停止上传的视频，结果交给handler处理
	 */
	private void startUploadVideoDataTask() {
		// The query runs on a pool thread. The result goes back through networkHandler as message
		// 1003 with the list as obj, so networkHandler must be set before this runs.
		new ThreadPoolTask("startUploadVideoDataTask") {
			@Override
			public void doTask(Object o) {
				List<UpLoadVideoBean> stopUploadVideoByAttendClass = lessonState.getUploadVideoDbHelper()
						.getStopUploadVideoByAttendClass();
				Message message = Message.obtain();
				message.what = 1003;
				message.obj = stopUploadVideoByAttendClass;
				networkHandler.sendMessage(message);
			}
		}.postLongTask();
	}

	@Override
	public void onCoursewaresLoaded() {
		coursewareManager.setCoursewareUrls(lessonState.getAllCoursewaresUrls());
		// Courseware URLs go to the presenter before the last viewed page is queried.
		lessonState.queryLastPage(schedule.getCourseId());
	}

	@Override
	public void onCoursewaresFailed() {
		enterClassRoomController.showError(EnterClassroomView.ErrorType.coursewares_error);
	}

	@Override
	public void onConfEnded(int reason) {
		// When the conference ends, the lesson flow starts over.
		startLessonFlow();
	}

	@Override
	public void onParticipantsUpdated(List<ParticipantModel> list, int type) {
		participantListView.setParticipants(list);
		// The fullscreen button is shown only for update type 1, and only while the participant
		// list is hidden.
		if (type == 1 && !participantListView.isShowing()) {
			fullscreenButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCallStarted() {
		// The call view is created on the first call and reused for later ones.
		if (callManager == null) {
			callManager = new OnCallView(mainLayout, audioController, talkCountdown, this);
		}
		callManager.show();
	}

	@Override
	public void onCallFinished(List<ParticipantModel> list) {
		int role = UserInfoHelper.getUserInfo().getRole();
		// A finished call stops the countdown and resets its start time to -1. A cancelled call
		// leaves the countdown as it is.
		talkCountdown.stop();
		talkCountdown.setStartTime(-1L);
		// Role 4 gets the student hint and role 1 gets the teacher hint. Other roles see no
		// change.
		if (role == 4) {
			raiseHandView.setState(RaiseHandView.HandState.raise_hand_unselected);
			showHint(R.string.teaching_call_over_student_hint, true);
		} else if (role == 1) {
			participantListView.getAdapter().setCallState(0);
			participantListView.setParticipants(list);
			showHint(R.string.teaching_call_over_teacher_hint, true);
		}
	}

	@Override
	public void onCallCancelled(List<ParticipantModel> list) {
		int role = UserInfoHelper.getUserInfo().getRole();
		if (role == 4) {
			raiseHandView.setState(RaiseHandView.HandState.raise_hand_unselected);
			showHint(R.string.teaching_call_over_student_hint, true);
		} else if (role == 1) {
			participantListView.getAdapter().setCallState(0);
			participantListView.setParticipants(list);
			showHint(R.string.teaching_call_over_teacher_hint, true);
		}
	}

	@Override
	public void onAudioConnectResult(boolean success) {
		if (success) {
			raiseHandView.setState(RaiseHandView.HandState.raise_hand_talking);
		} else {
			showHint(R.string.teaching_connect_audio_failed, true);
		}
	}

	/**
	 * 注册刷新教室的广播
	 */
	private void registerRefreshReceiver() {
		IntentFilter filter=new IntentFilter();
		// This is a local broadcast, so only senders in this app's process reach the receiver.
		// Unregistering must use the same receiver instance.
		filter.addAction("cn.teltaren.qfd.refresh.room");
		LocalBroadcastManager.getInstance(hostActivity).
				registerReceiver(refreshReceiver, filter);

	}
	/**
	 * 反注册
	 */
	private void unregisterRefreshReceiver(){
		LocalBroadcastManager.getInstance(hostActivity).
				unregisterReceiver(refreshReceiver);
	}

	/**
	 * 显示权限改变
	 */
	public void showPermissionChanged(){
		String title= hostActivity.getResources().getString(R.string.permission_changed_title);
		String content= hostActivity.getResources().getString(R.string.permission_changed_content);
		String sure= hostActivity.getResources().getString(R.string.sure);
		AlertDialogUtil.showAlertDialog(hostActivity, title, content,sure,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A quiz still running (status not 0) is finished on the current page
						// before the classroom is left.
						if(confManager.getStatus() != 0) {
							confManager.finishQuiz(context, lessonState.getCurPage());
						}
						exitClassroom();
					}
				});
	}

	/**
	 * handler
	 */
	private class FragmentHandler extends Handler {
		private WeakReference<TeachingOlineFragment> mRef;

		FragmentHandler(TeachingOlineFragment fragment) {
			mRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:// 跳转到指定页
				// obj must be an Integer. A null or another type fails on the cast or unboxing.
				int seekPage=(int)message.obj;
				// For role 4 only, the bottom layout is hidden, and the courseware pager is shown
				// and reloaded if it was hidden. Every role then moves to the page and has
				// doodling enabled.
				if(UserInfoHelper.getUserInfo().getRole()==4) {
					if(bottomLayout.getVisibility() == View.VISIBLE) {
						bottomLayout.setVisibility(View.GONE);
					}

					if(coursewarePager.getVisibility() != View.VISIBLE) {
						coursewarePager.setVisibility(View.VISIBLE);
						coursewarePager.reload();
					}
				}
                updateCurrentPage(seekPage);
                isDoodleEnabled = true;
				break;
			case 2://切换到上次画图页
				// Goes back to the page saved as the last drawing selection.
				updateCurrentPage(lessonState.getDraftSelection());
				break;
			case 3:// 显示老师的画图
				Bitmap bmp = (Bitmap) message.obj;
				doodleView.setTeacherGraphBitmap(bmp);
				doodleView.refreshCanvas();
				// The teacher's drawing is shown read-only, so it cannot be edited here.
				doodleView.setEditable(false);
				break;
			}
		}
	}

}
