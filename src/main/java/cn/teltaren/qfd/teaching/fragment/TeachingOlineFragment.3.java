package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.teltaren.android.qtapplib.adapter.PreViewListAdapter;
import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.DoodleBrushController;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.ChatSendClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.HorizontalListView;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.ChatPadMessageAdapter;
import cn.teltaren.qfd.teaching.adapter.CourseViewPagerAdapter;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;
import cn.teltaren.qfd.teaching.handraise.ScriptPlayInfoPresenter;
import cn.teltaren.qfd.teaching.listener.TeachingOtmPadOnPageChangeListener;
import cn.teltaren.qfd.teaching.messaging.ChatPresenter;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.GroupMemberView;
import cn.teltaren.qfd.teaching.view.HackyViewPager;
import cn.teltaren.qfd.teaching.view.ImagePickerMenu;
import cn.teltaren.qfd.teaching.view.OnCallView;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.RaiseHandView;
import cn.teltaren.qfd.teaching.view.RaiseHandView2;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.TeachingNoticeView;
import cn.teltaren.qfd.teaching.view.TeachingPanelView;
import cn.teltaren.qfd.teaching.view.VideoCameraView;
import java.util.LinkedList;
import java.util.List;

/**
 * Lesson screen fragment: courseware pager with doodle overlay, chat list with history paging,
 * member and notice panels, and controls that differ by user role.
 */
public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener,
		View.OnLayoutChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, CallContract.CallPresenter, ConfContract.ConfView,
		ParticipantContract.ParticipantListener, ProgressListener, ProgressCallback, QuizController.QuizCallback,
		ReplayCallbacks.EventCallback, ConfCallbacks.ChatListener, ConfCallbacks.UserUriListener,
		BaseFragment.CommonInitMethod, MuteCallbacks.Listener, PenSettingsPanel.OnPenSelectListener,
		ImagePickerMenu.OnPhotoOptionListener, ShapeToolMenu.OnShapeSelectedListener,
		EnterClassroomView.EnterListener, GroupMemberView.OnMemberItemClickListener {

	private static final int REQUEST_CODE = 1003;

	public static int currentIndex = -1;
	private RelativeLayout mainLayout;
	private RelativeLayout assistantLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout pageNavLayout;
	private RelativeLayout bottomPanel;
	private TeachingPanelView teachingPanelView;
	private View doodleToolsView;
	private View overlayView;
	private View placeholderView;
	private RelativeLayout timeBeforeClassLayout;
	private TextView memberButton;
	private TextView discussButton;
	private TextView createNoticeButton;
	private RaiseHandView raiseHandView;
	private ImageView handStatusIcon;
	private ImageView teaLessonStateIcon;
	private TextView teaLessonStateText;
	private CheckBox audioCheckBox;
	private View aboveVoiceView;
	private CheckBox eraserCheckBox;
	private ImageView fullscreenButton;
	private LinearLayout bottomToolbar;
	private LinearLayout controlBarLayout;
	private RelativeLayout bottomBarLayout;
	private LinearLayout courseWareLoadingLayout;
	private OTMScheduleDto schedule;
	private ChatPadMessageAdapter chatAdapter;
	private LayoutInflater layoutInflater;
	private View contentView;
	private KJChatKeyboard chatKeyboard;
	private ListView messageListView;
	private ImageView bannerImage;
	private PullToRefreshListView messageRefreshList;
	private ChatSendClickUtils sendClickUtils;
	private Chronometer lessonChronometer;
	private HackyViewPager coursewarePager;
	private TextView msgTipText;
	private ViewPager pagerView;
	private RelativeLayout toolboxLayout;
	private ImageView coursewareIcon;
	private ScriptPlayInfoPresenter dataController;
	private DoodleView doodleView;
	private Activity hostActivity;
	private CourseViewPagerAdapter courseAdapter;
	public TextView backButton;
	private GroupMemberView attendanceView;
	private RaiseHandView2 handPanel;
	private TeachingNoticeView boardView;
	private ChatPresenter messageSender;
	private ConfPresenter audioController;
	private CallActionListener conferenceController;
	private DoodlePresenter coursewareManager;
	private ReplayManager lessonModel;
	private EnterClassroomView enterClassRoomController;
	private TeachingOtmPadOnPageChangeListener pageChangeListener;
	private VideoCameraView chatView;
	private OnCallView callManager;
	public TextView noticeText;
	public TextView bottomText;
	TextView statusView;
	private TextView classTimeText;
	private TextView distanceView;
	private TextView countdownView;
	private TextView returnToCourseWareText;
	private TextView stuPageNumText;
	private TextView draftText;
	private TextView hinterText;
	private TextView countdownView2;
	private TextView hintSubText;
	private HorizontalListView thumbnailList;
	private boolean isPaused = false;
	LinkedList<MessageBean> chatMessages = new LinkedList<>();
	// 1 while the user browses older chat messages
	private int chatListStatus = 0;
	private int coursePageIndex = 0;
	private int newMsgCount = 0;
	private int keyboardHeightThreshold = 0;
	private OlineBean lessonState = new OlineBean();
	/**
	 * Reposts itself every second and sends message 1 on each tick while the time before the
	 * lesson is zero or more. Nothing here lowers that time, so the loop ends only once something
	 * else makes it negative.
	 */
	Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (lessonState.getTimeBeforeLesson() >= 0L) {
				countdownHandler.sendEmptyMessage(1);
				countdownHandler.postDelayed(this, 1000L);
			}
		}
	};
	private boolean isReceiverRegistered;

	@Override
	public void initView(View view) {
		createNoticeButton = (TextView) view.findViewById(R.id.teacher_oline_creat_notice_btn);
		coursewareIcon = (ImageView) view.findViewById(R.id.hide_side_bar_btn_pad);
		msgTipText = (TextView) view.findViewById(R.id.msg_tip);
		thumbnailList = (HorizontalListView) view.findViewById(R.id.hlvCourseware);
		doodleView = (DoodleView) view.findViewById(R.id.dv);
		// Needs the doodle view found above. layoutInflater, lessonModel and context must already
		// be set before initView runs.
		lessonState.setDoodleTools(new DoodleBrushController(context, doodleView));
		mainLayout = (RelativeLayout) view.findViewById(R.id.rlMain);
		bottomPanel = (RelativeLayout) view.findViewById(R.id.rlSnapView);
		contentLayout = (RelativeLayout) view.findViewById(R.id.rlTeachingArea);
		pageNavLayout = (RelativeLayout) view.findViewById(R.id.rlTestStatistics);
		courseWareLoadingLayout = (LinearLayout) view.findViewById(R.id.llCourseWareLoading);
		returnToCourseWareText = (TextView) view.findViewById(R.id.tvReturnToCourseWare);
		countdownView = (TextView) view.findViewById(R.id.tvNormalScreen);
		doodleToolsView = view.findViewById(R.id.vMatchParent);
		stuPageNumText = (TextView) view.findViewById(R.id.tvStuPageNum);
		draftText = (TextView) view.findViewById(R.id.tvDraftText);
		teaLessonStateText = (TextView) view.findViewById(R.id.tvTeaLessonState);
		assistantLayout = (RelativeLayout) view.findViewById(R.id.rlStudentWaiting);
		hinterText = (TextView) view.findViewById(R.id.tvHinter);
		distanceView = (TextView) view.findViewById(R.id.tvTimeBeforeLesson);
		hintSubText = (TextView) view.findViewById(R.id.tvStuStartLesson);
		audioCheckBox = (CheckBox) view.findViewById(R.id.cbVoice);
		aboveVoiceView = view.findViewById(R.id.vAboveCbVoice);
		backButton = (TextView) view.findViewById(R.id.teacher_oline_back_btn);
		memberButton = (TextView) view.findViewById(R.id.teacher_oline_member_btn);
		discussButton = (TextView) view.findViewById(R.id.teacher_oline_disuss_btn);
		bottomText = (TextView) view.findViewById(R.id.teacher_oline_test_btn);
		noticeText = (TextView) view.findViewById(R.id.teacher_oline_evaluate_btn);
		raiseHandView = (RaiseHandView) view.findViewById(R.id.rhv);
		teaLessonStateIcon = (ImageView) view.findViewById(R.id.ivTeaLessonStateIcon);
		eraserCheckBox = (CheckBox) view.findViewById(R.id.cbStuVoice);
		coursewarePager = (HackyViewPager) view.findViewById(R.id.dfvpCourse);
		bottomToolbar = (LinearLayout) view.findViewById(R.id.teacher_oline_siderbar_layout);
		controlBarLayout = (LinearLayout) view.findViewById(R.id.teacher_oline_disuss_layout_pad);
		bottomBarLayout = (RelativeLayout) view.findViewById(R.id.teacher_oline_disuss_content_pad);
		chatKeyboard = (KJChatKeyboard) view.findViewById(R.id.chat_msg_input_box_pad);
		classTimeText = (TextView) view.findViewById(R.id.tvStuLessonState);
		messageRefreshList = (PullToRefreshListView) view.findViewById(R.id.chat_listview_pad);
		messageListView = messageRefreshList.getRefreshableView();
		timeBeforeClassLayout = (RelativeLayout) view.findViewById(R.id.rlTeacherTimeBeforeClass);
		toolboxLayout = (RelativeLayout) view.findViewById(R.id.toolbox_layout_face1);
		pagerView = (ViewPager) view.findViewById(R.id.toolbox_pagers_face1);
		lessonChronometer = (Chronometer) view.findViewById(R.id.chronometer);
		countdownView2 = (TextView) view.findViewById(R.id.tvStuTimeBeforeLesson);
		handStatusIcon = (ImageView) view.findViewById(R.id.ivTeacherTimeBeforeClassClose);
		bannerImage = (ImageView) view.findViewById(R.id.teacher_oline_disussnew_msg_icon);
		fullscreenButton = (ImageView) view.findViewById(R.id.ivRaiseHandTip);

		initDoodleTools();
		applyRoleLayout();
		attendanceView = new GroupMemberView(bottomToolbar, this);
		attendanceView.setClickListener(this);
		boardView = new TeachingNoticeView(bottomBarLayout, lessonState);
		// The header is added here, before setAdapter attaches the chat adapter. Older ListView
		// versions reject a header added after the adapter.
		contentView = layoutInflater.inflate(R.layout.chat_list_head_view_pad, messageListView, false);
		messageListView.addHeaderView(contentView);
		// If no mute status is stored for this course, "1" is used and persisted, so later reads
		// find a value.
		String muteStatus = AccountPreferences.getInstance().getMuteStatus(lessonModel.getCourseId());
		if (muteStatus == null || muteStatus.equals("")) {
			muteStatus = "1";
			AccountPreferences.getInstance().setMuteStatus(lessonModel.getCourseId(), 1);
		}
		// Only role 1 or an admin sees the all-mute control. For them, a stored status of "3" puts
		// the keyboard in mute mode and selects all-mute.
		if (1 != UserInfoHelper.getUserInfo().getRole() && !UserInfoHelper.isAdmin()) {
			attendanceView.setAllMuteVisible(false);
		} else {
			if (muteStatus.equals("3")) {
				chatKeyboard.setMuteMode(true);
				attendanceView.setAllMuteSelected(true);
			} else {
				attendanceView.setAllMuteSelected(false);
			}
		}
		if (UserInfoHelper.isAdmin()) {
			createNoticeButton.setVisibility(View.VISIBLE);
		} else {
			createNoticeButton.setVisibility(View.GONE);
		}
		if (1 == UserInfoHelper.getUserInfo().getRole()) {
			bottomText.setVisibility(View.VISIBLE);
		}
		SessionFacade.setUiListener(this);
		enterClassRoomController = new EnterClassroomView(hostActivity,
				mainLayout.findViewById(R.id.llMainEnterClassRoom), this);
		statusView = (TextView) view.findViewById(R.id.teacher_oline_video_btn);
		statusView.setOnClickListener(this);
	}

	/**
	 * Needs lessonModel plus doodleView and bottomPanel from initView. It must run before
	 * initTeachingViews and setListener, which use these presenters.
	 */
	private void initControllers() {
		messageSender = new ChatPresenter(lessonModel, this);
		audioController = new ConfPresenter(context, lessonModel, this);
		coursewareManager = new DoodlePresenter(lessonModel, doodleView, lessonState, this, bottomPanel);
		dataController = new ScriptPlayInfoPresenter(getContext(), lessonModel, null);
		conferenceController = new CallActionListener(context, lessonModel, this);
	}

	/**
	 * chatView depends on audioController, and handPanel on callManager, so the construction order
	 * matters. statusView comes from initView.
	 */
	private void initTeachingViews() {
		draftText.setVisibility(View.GONE);
		chatView = new VideoCameraView(getActivity(), mainLayout, audioController);
		callManager = new OnCallView(contentLayout, conferenceController, audioController);
		handPanel = new RaiseHandView2(bottomToolbar, conferenceController, callManager);
		// Role 1 only gets the status button. Every other role brings the enter-classroom view to
		// the front and shows the camera view.
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			statusView.setVisibility(View.VISIBLE);
		} else {
			mainLayout.findViewById(R.id.llMainEnterClassRoom).bringToFront();
			chatView.resetLayout();
			chatView.show();
		}
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (oldBottom != bottom) {
			RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) bottomToolbar.getLayoutParams();
			RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
			if ((oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardHeightThreshold)) {
				toolbarParams.bottomMargin = 0;
				panelParams.bottomMargin = 0;
			} else if ((oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardHeightThreshold)) {
				toolbarParams.bottomMargin = (int) getResources().getDimension(R.dimen.teacher_oline_siderbar_layout_margin_bottom);
				panelParams.bottomMargin = (int) getResources().getDimension(R.dimen.snap_view_margin_bottom);
			}
			// Applied in every case where the bottom changed, even if neither branch altered the
			// margins.
			bottomToolbar.setLayoutParams(toolbarParams);
			bottomPanel.setLayoutParams(panelParams);
		}
	}

	private void sendChatMessage() {
		// The fast-send throttle is skipped in debug builds. Empty text is refused with a toast
		// and the box is not cleared.
		if (!ProjectConfig.DEBUG_MODE) {
			if (sendClickUtils.isFastSendClick()) {
				Toast.makeText(getActivity(), getString(R.string.chat_send_too_fast_tip), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String str = chatKeyboard.getEditTextBox().getText().toString();
		if (TextUtils.isEmpty(str)) {
			Toast.makeText(getActivity(), getString(R.string.chat_send_char_empty_tip), Toast.LENGTH_SHORT).show();
		} else {
			messageSender.sendText(str);
			// Moves the chat list out of the history-browsing state (1).
			chatListStatus = 2;
			chatKeyboard.getEditTextBox().setText("");
		}
	}

	@Override
	public void setAdapter() {
		lessonState.setPreViewListAdapter(new PreViewListAdapter(context));
		lessonState.getPreViewListAdapter().setCourseid(schedule.getCourseId());
		courseAdapter = new CourseViewPagerAdapter(context, this, doodleView, coursePageIndex, coursewarePager);
		courseAdapter.setCourseId(schedule.getCourseId());
		coursewarePager.setAdapter(courseAdapter);
		coursewarePager.setDoodleView(doodleView);
		thumbnailList.setAdapter(lessonState.getPreViewListAdapter());
		chatAdapter = new ChatPadMessageAdapter(getActivity(), chatMessages, createMemberClickListener());
		messageListView.setAdapter(chatAdapter);
	}

	private void initCoursewareCallbacks() {
		lessonState.setCoursewareLoadingCallback(this);
		lessonState.setQueryLastpageInterface(this);
	}

	@Override
	public void setListener() {
		mainLayout.addOnLayoutChangeListener(this);
		coursewareIcon.setOnClickListener(this);
		createNoticeButton.setOnClickListener(this);        // 创建通知
		thumbnailList.setOnItemClickListener(this);
		countdownView.setOnClickListener(this);
		returnToCourseWareText.setOnClickListener(this);
		memberButton.setOnClickListener(this);
		discussButton.setOnClickListener(this);
		bottomText.setOnClickListener(this);
		noticeText.setOnClickListener(this);
		raiseHandView.setOnClickListener(this);
		audioCheckBox.setOnCheckedChangeListener(this);
		teaLessonStateIcon.setOnClickListener(this);
		handStatusIcon.setOnClickListener(this);
		msgTipText.setOnClickListener(this);
		// Built here because it needs coursewareManager from initControllers.
		pageChangeListener = new TeachingOtmPadOnPageChangeListener(doodleView, coursewarePager, coursewareManager, bottomPanel);
		coursewarePager.addOnPageChangeListener(pageChangeListener);

		chatKeyboard.getEditTextBox().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 4 is the send action of the input method. Returning false leaves default editor
				// handling in place.
				if (actionId == 4) {
					sendChatMessage();
					chatKeyboard.hideLayout();
					chatKeyboard.hideKeyboard(getActivity());
				}
				return false;
			}
		});
		messageRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Only grows during touch scrolls, so it holds the furthest row the user has dragged
			// to.
			private int lastVisibleIndex = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						int currentLastIndex = view.getLastVisiblePosition();
						// Scrolling past that furthest row while browsing clears the new-message
						// count and hides the tip, returning to status 0.
						if (currentLastIndex > lastVisibleIndex) {
							if (1 == chatListStatus) {
								if (currentLastIndex >= lastVisibleIndex) {
									newMsgCount = 0;
									msgTipText.setVisibility(View.GONE);
									chatListStatus = 0;
								} else {
									// The header view sits at position 0, so message i is at
									// position i + 1. With 20 messages the newest is at 20; a last
									// visible position of 19 means it is off screen.
									if (messageListView.getLastVisiblePosition() < chatMessages.size()) {
										if (chatListStatus == 0) {
											chatListStatus = 1;
										}
									}
								}
							}
						} else {
							// Coming to rest without passing the furthest row reached while
							// dragging, with the newest message hidden, counts as browsing history
							// (status 1).
							int lastPos = messageListView.getLastVisiblePosition();
							if (lastPos < chatMessages.size()) {
								if (chatListStatus != 1) {
									chatListStatus = 1;
									DebugUtils.printLogE("czq", "lastPos = " + lastPos);
									DebugUtils.printLogE("czq", "datas.size() = " + chatMessages.size());
									DebugUtils.printLogE("czq", "chatListStatus = LIST_PULL_HISTORY_MSG");
								}
							}
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						int temp = view.getLastVisiblePosition();
						if (temp > lastVisibleIndex) {
							lastVisibleIndex = temp;
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int
					visibleItemCount, int totalItemCount) {

			}
		});
		// With the mode disabled, the pull gesture does not trigger the listener below until the
		// mode is changed.
		messageRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		messageRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no messages loaded, nothing is fetched and onRefreshComplete is not called
				// from here.
				if (null != chatMessages && chatMessages.size() > 0) {
					long msgId = 0L;
					try {
						// Index 0 holds the oldest loaded message, so its recDt marks where older
						// history starts. If it does not parse, 0 is passed instead.
						msgId = Long.parseLong(chatMessages.get(0).getRecDt());
					} catch (NumberFormatException e) {
					}
					List<MessageBean> result = loadHistoryMessages(msgId);
					if (null != result && result.size() > 0) {
						// Older messages go in front. The adapter shares this list, so the notify
						// call is enough to show them.
						chatMessages.addAll(0, result);
						chatAdapter.notifyDataSetChanged();
						if (messageListView.getFirstVisiblePosition() != 0) {
							chatListStatus = 0;
						}
					}
					// The refresh indicator is closed 500 ms later rather than at once.
					messageRefreshList.postDelayed(new Runnable() {
						@Override
						public void run() {
							messageRefreshList.onRefreshComplete();
						}
					}, 500);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		aboveVoiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// performClick toggles the checkbox, so the checked-change listener fires as if
				// the box itself was tapped.
				audioCheckBox.performClick();
			}
		});
	}

	/**
	 * orderTime is in milliseconds and is stored as whole seconds: 90500 becomes 90. Each call
	 * posts the runnable again, which starts another self-reposting chain.
	 */
	private void startCountdown(long orderTime) {
		lessonState.setTimeBeforeLesson(orderTime / 1000L);
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			timeBeforeClassLayout.setVisibility(View.VISIBLE);
		}
		countdownHandler.post(countdownRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		// Paired with resumeModel in onResume.
		audioController.pauseModel();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// The page reset runs once per lessonState. The flag keeps later resumes from repeating
		// it.
		if (!lessonState.isNormalSceenInit()) {
			resetPageState(true);
			lessonState.setNormalSceenInit(true);
		}
		audioController.resumeModel();
		// Runs 600 ms after resume. For roles 1 and 4, after a camera photo it turns video back on
		// and mutes the local stream if local video was not open. Clearing the flag limits this to
		// once per photo.
		mainLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				int role = UserInfoHelper.getUserInfo().getRole();
				if ((role == 1 || role == 4) && TeachingConstant.IS_OPEN_CAMERA_TAKE_PHOTO) {
					MediaController.enableVideo();
					if (!chatView.isLocalVideoOpen()) {
						MediaController.muteLocalVideoStream(true);
					}
					TeachingConstant.IS_OPEN_CAMERA_TAKE_PHOTO = false;
				}
			}
		}, 600);
		// Only after the receiver has been registered.
		if (isReceiverRegistered) {
			showPermissionChanged();
		}
	}

}
