/*
 * Runs the phone layout of a one-to-many classroom screen, from entering the room through chat,
 * notices, courseware pages, doodles, calls and quizzes. onCreateView reads the course from the
 * launching Intent, binds a ReplayManager and builds the presenters and view controllers, then
 * checkRoomEntry starts a chain of callbacks: login success runs initData, initData fetches class
 * times and then courseware, the courseware and last-page callbacks run initAfterLoad, and that
 * joins the channel so that onJoinSucceeded can start the model and restore the quiz. After that,
 * conference, chat, doodle and quiz callbacks update state shared through onlineBean, the messages
 * list and the static orientationState. Main-thread handlers run the per-second countdowns, the
 * 500 ms online-count refresh and the header fade-outs, and stopTimers removes them in onDestroy.
 */
package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.agora.delegate.AgoraConfDelegate;
import cn.teltaren.android.qtapplib.agora.utils.DoodleCacheUtil;
import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.Faceicon;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.MuteAudioBean;
import cn.teltaren.android.qtapplib.bean.MuteVideoBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;
import cn.teltaren.android.qtapplib.bean.VolumnBean;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.bean.schedule.MuteListBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.callback.ProgressCallback;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.datamanager.BundleDbHelper;
import cn.teltaren.android.qtapplib.datamanager.CoursePictureDbHelper;
import cn.teltaren.android.qtapplib.datamanager.LastPageDbHelper;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ClasstimeResp;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.task.CourseWaresDownloadTask;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.ChatSendClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.ScreenUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.android.qtapplib.widget.Emojicon;
import cn.teltaren.android.qtapplib.widget.EmojiconEditHelper;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.android.qtapplib.widget.OnOperationListener;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.activity.TeachMainActivity;
import cn.teltaren.qfd.teaching.activity.TeachingOneToManyCreatNoticehoneActivity;
import cn.teltaren.qfd.teaching.activity.TeachingOneToManyMemberPhoneActivity;
import cn.teltaren.qfd.teaching.adapter.ChatMessageAdapter;
import cn.teltaren.qfd.teaching.adapter.CourseViewPagerAdapter;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;
import cn.teltaren.qfd.teaching.listener.TeachingOtmPhoneOnPageChangeListener;
import cn.teltaren.qfd.teaching.messaging.ChatPresenter;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.HackyViewPager;
import cn.teltaren.qfd.teaching.view.LandscapeChatToolbar;
import cn.teltaren.qfd.teaching.view.OnCallView;
import cn.teltaren.qfd.teaching.view.RaiseHandView;
import cn.teltaren.qfd.teaching.view.StudentTestView;
import cn.teltaren.qfd.teaching.view.TalkTimeCountdown;
import cn.teltaren.qfd.teaching.view.TeachingNoticeView;
import cn.teltaren.qfd.teaching.view.TeachingOTMJudgeResultView;
import cn.teltaren.qfd.teaching.view.TeachingOTMMultiResultView;
import cn.teltaren.qfd.teaching.view.TeachingOTMSingleResultView;
import cn.teltaren.qfd.teaching.view.TeachingOtmNoticeView;
import cn.teltaren.qfd.teaching.view.TeachingSideBarView;
import cn.teltaren.qfd.teaching.view.VideoCameraView;
import cn.thinkjoy.common.protocol.ResponseT;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Retrofit;

/**
 * 教室界面主页fragment
 * <p>手机布局</p>
 */
public class TeachingOneToManyPhoneFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
		CallContract.CallPresenter, ParticipantContract.ParticipantListener, ConfContract.ConfView, ReplayCallbacks.ConfEventCallback,
		ProgressCallback, ProgressListener, QuizController.QuizCallback,
		ConfCallbacks.ChatListener, ConfCallbacks.UserUriListener, BaseFragment.CommonInitMethod,
		MuteCallbacks.ViewCallback, EnterClassroomView.ProgressListener
{
	/**
	 * Size limit used when pull-down history is merged into messages: below it the whole history
	 * batch is prepended, at or above it the newest stored messages are trimmed first.
	 */
	private static final int MAX_MESSAGES = 20;
	private static final int MAX_COUNT = 4;
	public static final String TEACHING_DIR_PREFIX = "teachingOneToMany/";
	public final static int STATE_IDLE = 0;
	public final static int STATE_PREPARING = 1;
	public final static int STATE_STARTED = 2;
	public final static int STATE_ENDED = 3;
	// 1 竖屏, 0 横屏, -1 已销毁
	public static int orientationState = 1;
	private HackyViewPager coursewarePager;
	private CourseViewPagerAdapter coursePagerAdapter;
	/**
	 * Holds the latest canvas-resize task, so that a new rotation can cancel one that has not
	 * finished before starting another.
	 */
	private SetCanvasAsyncTask configChangeTask;
	private OTMScheduleDto scheduleDto;
	private LinearLayout memberLayout;
	private LinearLayout coursewareLoadingLayout;
	private TextView titleView;
	private RelativeLayout courseAreaLayout;
	private ChatMessageAdapter messageAdapter;
	private ListView messageListView;
	private PullToRefreshListView messageRefreshView;
	private ChatSendClickUtils chatSendClickUtils;
	private TextView newMsgTipView;
	private LayoutInflater inflater;
	private View headView;
	private uk.co.senab.photoview.d_2 photoViewAttacher;
	private Activity activity;
	/**
	 * Created in onCreateView; it carries the delayed getActionByParseSession request that
	 * displayCoursewarePage posts after a rotation.
	 */
	private WeakFragmentHandler pageHandler;
	private RelativeLayout mainLayout;
	private RelativeLayout mainTopLayout;
	private RelativeLayout rlTestStatistics;
	private QuizController quizController;
	private TeachingNoticeView discussController;
	private TeachingOtmNoticeView courseAreaController;
	private ConfPresenter confPresenter;
	private ChatPresenter chatPresenter;
	private CallActionListener roomPresenter;
	private ReplayManager dataModel;
	private DoodlePresenter doodlePresenter;
	private LandscapeChatToolbar chatPanel;
	private EnterClassroomView enterClassController;
	private RelativeLayout titleLayout;
	private Button portraitButton;
	private Button chatButton;
	private VideoCameraView stateController;
	private TalkTimeCountdown callRollController;
	private OnCallView callController;
	private TeachingSideBarView raiseHandController;
	public TextView backView;
	private OrientationEventListener orientationListener;
	private View discussLayout;
	private RelativeLayout verticalOnlyLayout;
	private RelativeLayout studentWaitingLayout;
	private RelativeLayout headerLayout;
	private DoodleView doodleView;
	private TextView orientationLandscapeView;
	private TextView draftTextView;
	private TextView timeBeforeLessonView;
	private TextView startLessonView;
	private TextView memberCountView;
	private KJChatKeyboard chatKeyboard;
	private String courseName;
	/**
	 * Taken from the "stepStatus" Intent extra; the value 401 suppresses the go-to-comment dialog
	 * when the lesson ends.
	 */
	private int stepStatus;
	private String[] teachingTags;
	/**
	 * Set by onPause and cleared by onResume. Both countdown handlers skip their UI work while it
	 * is true but still decrement their counters.
	 */
	private boolean paused = false;
	/**
	 * Server time from the class-time response. It is the start of every statistics report and the
	 * reference point for both countdowns.
	 */
	private long sysTime = 0L;
	/**
	 * Zero means the lesson has not started; checkLessonStatus picks its branch from this value
	 * and endTime.
	 */
	private long startTime = 0L;
	private long endTime = 0L;
	/**
	 * Seconds left until the room closes, set by startCloseCountdown and decremented once per tick
	 * until it goes negative.
	 */
	private long closeCountdown = 0L;
	/**
	 * Backs messageAdapter and is passed to chatPanel. onMessagesReceived appends to it and
	 * pull-down history prepends to it.
	 */
	private LinkedList<MessageBean> messages = new LinkedList<MessageBean>();
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int statusBarHeight = 0;
	/**
	 * Set when the user asks to reload a closed notice, so that an empty reply shows a toast; any
	 * loaded notice clears it.
	 */
	private Boolean noticePending = false;
	/**
	 * Shared classroom state: the notice views, DoodlePresenter and the courseware code all read
	 * and write this same object.
	 */
	private OlineBean onlineBean = new OlineBean();
	private long lastLoadedTime = 0L;
	/**
	 * Counts incoming batches while newMsgState is 1. The tip shows the number up to 98 and "99+"
	 * from 99 on.
	 */
	private int unreadCount = 0;
	// 0 空闲, 1 有未读消息, 2 已发送, 3 已滚动到底部
	private int newMsgState = 0;
	/**
	 * Maps a user key to a role. It is filled from the database for admins and role 1, and mute
	 * commands of type "5" and "6" add and remove entries.
	 */
	private HashMap<String, Integer> muteUsers = new HashMap<String, Integer>();
	int testMsgCount = 0;
	/**
	 * While true, sendChatMessage replaces the typed text with a generated line numbered by
	 * testMsgCount.
	 */
	boolean testMsgRunning = false;
	/**
	 * Starts true. The first onMuteVideo clears it, after which onFirstRemoteVideoDecoded no
	 * longer asks for the big video.
	 */
	private boolean videoEnabled = true;
	private final int DEFAULT_MODE = 1;
	/**
	 * Each message fades out the View in msg.obj, or headerLayout when obj is not a View.
	 * showTitle and showHeader post these messages with a 3 s delay, and the landscape button
	 * removes pending ones.
	 */
	private Handler headerHideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			// Cancels an in-flight animation so the fade-out restarts. The view ends INVISIBLE,
			// which keeps its layout space.
			final View target = message.obj instanceof View ? (View) message.obj : headerLayout;
			if (target.getAnimation() != null)
			{
				target.getAnimation().cancel();
			}
			Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_fade_out);
			fadeOut.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					target.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});
			target.startAnimation(fadeOut);
		}
	};
	/**
	 * Posts message 1 once a second while the remaining time is non-negative. Starting at 2, the
	 * handler shows 2, 1 and 0, then decrements to -1, and the next run stops rescheduling.
	 */
	Runnable timeBeforeLessonTicker = new Runnable()
	{
		@Override
		public void run()
		{
			if (onlineBean.getTimeBeforeLesson() >= 0L)
			{
				timeBeforeLessonHandler.sendEmptyMessage(1);
				timeBeforeLessonHandler.postDelayed(this, 1000L);
			}
		}
	};
	private Handler timeBeforeLessonHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				if (!paused)
				{
					// Under a minute the text shows seconds; otherwise it shows whole minutes plus
					// one, so both 125 s and 120 s show 3 minutes.
					if (onlineBean.getTimeBeforeLesson() < 60L)
					{
						timeBeforeLessonView.setText("还有" + onlineBean.getTimeBeforeLesson() + "秒");
					} else
					{
						timeBeforeLessonView.setText("还有" + (int) (onlineBean.getTimeBeforeLesson() / 60L + 1L) + "分钟");
					}
					// At zero the waiting text is replaced. The pager is revealed only if
					// courseware is ready, but it is refreshed either way.
					if (onlineBean.getTimeBeforeLesson() == 0L)
					{
						timeBeforeLessonView.setText(R.string.teaching_coursewares_not_prepared);
						startLessonView.setVisibility(View.GONE);
						if (onlineBean.isCourseWareReady())
						{
							if (studentWaitingLayout.getVisibility() == View.VISIBLE)
								studentWaitingLayout.setVisibility(View.GONE);
							coursewarePager.setVisibility(View.VISIBLE);
						}
						coursewarePager.refreshPage();
					}
				}
				DebugUtils.d("devA", "mTimeBeforeLesson:" + onlineBean.getTimeBeforeLesson() + "s");
				// The decrement runs even while paused, so the count keeps real-time pace while
				// the text stays frozen.
				onlineBean.setTimeBeforeLesson(onlineBean.getTimeBeforeLesson() - 1L);
			}
		}
	};
	/**
	 * Calls updateOnlineCount, which reposts this same runnable every 500 ms; the loop stops only
	 * when stopTimers removes it.
	 */
	private Runnable updateOnlineCountTask = new Runnable()
	{
		@Override
		public void run()
		{
			updateOnlineCount();
		}
	};
	/**
	 * Same self-posting pattern as the lesson ticker: it stops once closeCountdown has dropped
	 * below zero.
	 */
	Runnable closeCountdownTicker = new Runnable()
	{
		@Override
		public void run()
		{
			if (closeCountdown >= 0L)
			{
				closeCountdownHandler.sendEmptyMessage(1);
				closeCountdownHandler.postDelayed(this, 1000L);
			}
		}
	};
	private Handler closeCountdownHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				if (!paused)
				{
					// Both checks test exact values, so a tick that lands on 0 or 30 while paused
					// passes without any dialog or toast.
					if (closeCountdown == 0L)
					{
						AlertDialogUtil.showDialogForOneButton(activity, "教室已关闭", "确定", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								long now = System.currentTimeMillis();
								// The end time is the local clock, and the duration is its
								// difference from sysTime in milliseconds, narrowed to int.
								reportClassStatisticsSilently(sysTime, System.currentTimeMillis(), (int) (now - sysTime));
								activity.finish();
							}
						});
					}
					if (closeCountdown == 30L)
					{
						ToastUtils.showLongToast(context, closeCountdown + "秒后关闭教室");
					}
				}
				closeCountdown--;
			}
		}
	};
	/**
	 * Records a refresh broadcast that arrived while the fragment was not resumed; onResume then
	 * shows the dialog and clears it.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Registered on LocalBroadcastManager in onCreate and unregistered in onDestroy; only the
	 * "cn.teltaren.qfd.refresh.room" action is handled.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("cn.teltaren.qfd.refresh.room".equals(intent.getAction()))
			{
				if (TeachingOneToManyPhoneFragment.this.isOnResume)
				{
					pendingRefresh = false;
					showPermissionChangedDialog();
				} else
				{
					pendingRefresh = true;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		DebugUtils.d("devA", "mScreenWidth:" + screenWidth + " mScreenHeight:" + screenHeight);
		statusBarHeight = ScreenUtils.getStatusHeight(getActivity());
		// Resets the shared static value, which a destroyed instance may have left at -1.
		orientationState = 1;
		registerRefreshReceiver();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// This inflater is kept for inflating the chat list header in initView.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// This reference is used for dialogs, the Intent, broadcasts and requesting an
		// orientation.
		this.activity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.teaching_one_to_many_phone_fragment_layout, null);
		readIntent();
		dataModel = ReplayManagerFactory.get(context);
		DataRepoBean dataRepoBean = new DataRepoBean(scheduleDto.getCourseId());
		dataModel.bindCourse(context, dataRepoBean);
		initView(view);
		initPresenters();
		initControllers();
		// Gives the portrait course area a 4:3 shape: with a width of 1080 the height is 810.
		setCourseAreaHeight(screenWidth * 3 / 4);
		setAdapter();
		setCallbacks();
		initChatKeyboard();
		checkRoomEntry();
		backView.setOnClickListener(this);
		TeachMainActivity.setTeachingFragment(this);
		pageHandler = new WeakFragmentHandler(this);
		// 动态调整message 高度，避免listview滚动
		mainLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				ViewGroup.LayoutParams params = messageRefreshView.getLayoutParams();
				params.height = messageRefreshView.getHeight();
				messageRefreshView.setLayoutParams(params);
			}
		});
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Stays true until onJoinConfSuccess clears it. While it is set, page switches delay
		// getActionByParseSession and reload the draft/picture adapters.
		AppConstants.isconfigchange = true;
		// Passed to applyVideoState at the end: false after switching to landscape and true after
		// switching to portrait.
		boolean isShowStateController;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// A repeated landscape notification returns here, before the canvas task and the super
			// call; the flag set above still stays set.
			if (orientationState == 0)
			{
				return;
			}
			callController.getRootLayout().setBackgroundColor(
					getResources().getColor(R.color.transparent));
			callController.getPhoneTimer().setTextColor(Color.RED);
			callController.getCancelIcon().setBackgroundResource(R.drawable.call_cancel_phone_hor);
			orientationState = 0;
			discussLayout.setVisibility(View.GONE);
			verticalOnlyLayout.setVisibility(View.GONE);
			updateLandscapeLayout();
			// chatPanel is created on the first rotation only, on mainTopLayout when that rotation
			// is to landscape and on mainLayout otherwise. The same panel is reused from then on.
			if (chatPanel == null)
			{
				chatPanel = new LandscapeChatToolbar(mainTopLayout, screenWidth, screenHeight, this);
				chatPanel.setMessages(messages);
			}
			// 横屏需要主动清掉提示条
			discussController.hide();
			courseAreaController.showIfOpen();
			// The tip views differ between orientations, so unread tracking restarts from zero on
			// every switch.
			unreadCount = 0;
			newMsgState = 0;
			chatPanel.scrollToBottom();
			chatPanel.showNewMsgTip(false, "0");
			newMsgTipView.setVisibility(View.GONE);
			// Mute status "3" mutes the landscape panel, the same value that mutes the portrait
			// keyboard in initView.
			if (AccountPreferences.getInstance().getMuteStatus(scheduleDto.getCourseId()).equals("3"))
			{
				chatPanel.setMuted(true);
			} else
			{
				chatPanel.setMuted(false);
			}
			hideChatInput();
			chatPanel.showPanel();
			DebugUtils.d("devA", "ORIENTATION_LANDSCAPE");
			isShowStateController = false;
		} else
		{
			if (orientationState == 1)
			{
				return;
			}
			callController.getRootLayout().setBackgroundColor(
					getResources().getColor(R.color.transparent_50_percent));
			callController.getPhoneTimer().setTextColor(Color.WHITE);
			callController.getCancelIcon().setBackgroundResource(R.drawable.call_cancel_phone);
			// Portrait restores visible system UI flags; this call needs API 16 or later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				View decorView = getActivity().getWindow().getDecorView();
				int option = View.SYSTEM_UI_FLAG_VISIBLE;
				decorView.setSystemUiVisibility(option);
			}
			orientationState = 1;
			discussLayout.setVisibility(View.VISIBLE);
			verticalOnlyLayout.setVisibility(View.VISIBLE);
			setCourseAreaHeight(screenWidth * 3 / 4);
			courseAreaLayout.setPadding(0, 0, 0, 0);
			if (chatPanel == null)
			{
				chatPanel = new LandscapeChatToolbar(mainLayout, screenWidth, screenHeight, this);
			}
			chatPanel.hidePanel();
			discussController.show();
			courseAreaController.hide();
			showChatInput();
			scrollToBottom();
			unreadCount = 0;
			newMsgState = 0;
			newMsgTipView.setVisibility(View.GONE);
			chatPanel.showNewMsgTip(false, "0");
			DebugUtils.d("devA", "ORIENTATION_PORTRAIT");
			isShowStateController = true;
		}

		// Hides the title bar in portrait and the header in landscape, since each overlay is meant
		// for the other orientation.
		if (orientationState == 1)
		{
			titleLayout.setVisibility(View.GONE);
		}
		if (orientationState == 0)
		{
			headerLayout.setVisibility(View.GONE);
		}
		// An unfinished task is cancelled so that only the newest one clears and resizes the
		// doodle canvas.
		if (configChangeTask != null
				&& configChangeTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			configChangeTask.cancel(true);
		}
		configChangeTask = new SetCanvasAsyncTask();
		configChangeTask.execute();
		super.onConfigurationChanged(newConfig);
		stateController.moveToTopLeft();
		stateController.applyVideoState(isShowStateController);
	}

	/**
	 * setCourseAreaHeight:(设置主内容区的高度和宽度). <br/>
	 * 
	 * @param height
	 */
	private void setCourseAreaHeight(int height)
	{
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) courseAreaLayout.getLayoutParams();
		rParams.height = height;
		rParams.width = screenWidth;
		rParams.leftMargin = 0;
		rParams.rightMargin = 0;
		DebugUtils.printLogE("h:" + rParams.height + " width:" + rParams.width);
		courseAreaLayout.setLayoutParams(rParams);
	}

	// 以下是横竖屏画图转换逻辑
	public void updateLandscapeLayout()
	{
		int courseWidth = (screenWidth - statusBarHeight) * 4 / 3;
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) courseAreaLayout.getLayoutParams();
		rParams.height = screenHeight;
		rParams.width = courseWidth;
		rParams.rightMargin = rParams.leftMargin = (screenHeight - (screenWidth - statusBarHeight) * 4 / 3) / 2;
		DebugUtils.printLogE("updateCourseAreaLandspace h:" + rParams.height + " width:"
				+ rParams.width + "mScreenHeight = " + screenHeight);
		courseAreaLayout.setLayoutParams(rParams);
	}

	/**
	 * Same size as updateLandscapeLayout but without the centering margins.
	 */
	public void resetLandscapeLayout()
	{
		int courseWidth = (screenWidth - statusBarHeight) * 4 / 3;
		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) courseAreaLayout.getLayoutParams();
		rParams.height = screenHeight;
		rParams.width = courseWidth;
		rParams.leftMargin = 0;
		rParams.rightMargin = 0;
		DebugUtils.printLogE("updateCourseAreaLandspace h:" + rParams.height + " width:"
				+ rParams.width + "mScreenHeight = " + screenHeight);
		courseAreaLayout.setLayoutParams(rParams);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterRefreshReceiver();
		SdkEventReporter.reportLeaveMeetingSuccess(scheduleDto.getCourseId());
		doodleView.recycle();
		CourseWaresDownloadTask.stopDownload();
		stopTimers();
		if (quizController != null)
		{
			quizController.stopMessageThread();
		}
		ConfPresenter.clearConfState();
		confPresenter.detachView();
		doodlePresenter.destroy();
		ReplayManagerFactory.release(context);
		enterClassController.release();
		TeachingConstant.COURSE_TITLE = "";
	}

	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
		coursewarePager.postInvalidate();
		coursePagerAdapter.notifyDataSetChanged();
		confPresenter.resumeModel();
		if (pendingRefresh)
		{
			pendingRefresh = false;
			showPermissionChangedDialog();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;
		confPresenter.pauseModel();
	}

	/* 初始化基础布局 */
	@Override
	public void initView(View view)
	{
		mainLayout = (RelativeLayout) view.findViewById(R.id.rlMain);
		mainTopLayout = (RelativeLayout) view.findViewById(R.id.rlMainTop);
		rlTestStatistics = (RelativeLayout) view.findViewById(R.id.rlTestStatistics);
		newMsgTipView = (TextView) view.findViewById(R.id.msg_tip_phone);
		discussLayout = view.findViewById(R.id.teacher_oline_disuss_layout);
		verticalOnlyLayout = (RelativeLayout) view.findViewById(R.id.teacher_oline_vertical_only);
		doodleView = (DoodleView) view.findViewById(R.id.dv);
		coursewarePager = (HackyViewPager) view.findViewById(R.id.dfvpCourse);
		studentWaitingLayout = (RelativeLayout) view.findViewById(R.id.rlStudentWaiting);
		headerLayout = (RelativeLayout) view.findViewById(R.id.rlHeader);
		orientationLandscapeView = (TextView) view.findViewById(R.id.tvOrientationLandscape);
		backView = (TextView) view.findViewById(R.id.tvBack);
		draftTextView = (TextView) view.findViewById(R.id.tvDraftText);
		chatKeyboard = (KJChatKeyboard) view.findViewById(R.id.chat_msg_input_box);
		messageRefreshView = (PullToRefreshListView) view.findViewById(R.id.chat_listview);
		timeBeforeLessonView = (TextView) view.findViewById(R.id.tvTimeBeforeLesson);
		startLessonView = (TextView) view.findViewById(R.id.tvStartLesson);
		memberLayout = (LinearLayout) view.findViewById(R.id.llMember);
		messageListView = messageRefreshView.getRefreshableView();
		memberCountView = (TextView) view.findViewById(R.id.tvMemberCount);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		coursewareLoadingLayout = (LinearLayout) view.findViewById(R.id.llCourseWareLoading);
		courseAreaLayout = (RelativeLayout) view.findViewById(R.id.rlCourseArea);
		discussLayout.setVisibility(View.VISIBLE);
		// 修改表情按钮图标
		chatKeyboard.getFaceBtn().setBackgroundResource(R.drawable.icon_face_phone_normal);
		titleLayout = (RelativeLayout) view.findViewById(R.id.rlTitle);
		portraitButton = (Button) view.findViewById(R.id.orientationPortraitBtn);
		chatButton = (Button) view.findViewById(R.id.btnChat);
		if (scheduleDto != null && scheduleDto.getTitle() != null)
		{
			titleView.setText(scheduleDto.getTitle());
		}
		// 创建左侧控制区domain
		roomPresenter = new CallActionListener(context, dataModel, this);
		raiseHandController = new TeachingSideBarView(verticalOnlyLayout, roomPresenter);
		// 创建通知区domain
		discussController = new TeachingNoticeView(verticalOnlyLayout, onlineBean);
		// 创建课件区domain
		courseAreaController = new TeachingOtmNoticeView(courseAreaLayout, onlineBean);
		headView = inflater.inflate(R.layout.chat_list_head_view, messageListView, false);
		messageListView.addHeaderView(headView);
		// When no mute status is saved for the course, "1" is stored as the default; "3" starts
		// the keyboard muted.
		String muteStatus = AccountPreferences.getInstance().getMuteStatus(scheduleDto.getCourseId());
		if (muteStatus == null || muteStatus.equals(""))
		{
			muteStatus = "1";
			AccountPreferences.getInstance().setMuteStatus(scheduleDto.getCourseId(), 1);
		}
		if (muteStatus.equals("3"))
		{
			chatKeyboard.setMuted(true);
		}
		// Registered before checkRoomEntry starts the login, so the login callbacks reach this
		// fragment.
		SessionFacade.setUiListener(this);
		// The entry overlay reports back through onProgressComplete once its progress animation
		// finishes.
		enterClassController = new EnterClassroomView(activity,
				mainLayout.findViewById(R.id.llMainEnterClassRoom), this);
	}

	private void initPresenters()
	{
		chatPresenter = new ChatPresenter(dataModel, this);
		confPresenter = new ConfPresenter(context, dataModel, this);
		doodlePresenter = new DoodlePresenter(dataModel, doodleView, onlineBean, this, null);
	}

	private void initControllers()
	{
		draftTextView.setVisibility(View.GONE);
		stateController = new VideoCameraView(getActivity(), mainLayout, confPresenter);
		callController = new OnCallView(mainLayout, roomPresenter, confPresenter);
		stateController.refreshVideo();
		mainLayout.findViewById(R.id.llMainEnterClassRoom).bringToFront();
		stateController.refreshVideo();
	}

	@Override
	public void initData()
	{
		enterClassController.setTargetProgress(85);
		enterClassController.setConnectStage(EnterClassroomView.ConnectStage.three);
		TeachingConstant.COURSE_WARES_DIR = FileUtil.getAccountCacheImageDir() + "teachingOneToManyCourseWares/"
				+ scheduleDto.getCourseId() + "/";
		onlineBean.setCoursePictureDbHelper(new CoursePictureDbHelper());
		onlineBean.setLastPageDbHelper(new LastPageDbHelper());
		onlineBean.setDoodleDelegatePresenter(doodlePresenter);
		onlineBean.setLlCourseWareLoading(coursewareLoadingLayout);
		fetchClasstime();
		loadMuteUsers();
		// Stored messages are cleared before this fragment registers as the notice and user
		// listener and requests the current notice.
		dataModel.clearAllMsg();
		dataModel.setChatNoticeListener(this);
		dataModel.addUserUriListener(this);
		dataModel.fetchChatNotice(context, this);
		// quizController exists only from here on. onDestroy checks it for null, and the other
		// code that uses it runs after login.
		quizController = new QuizController(scheduleDto.getCourseId(), this);
		stateController.applyVideoState(true);
	}

	@Override
	public void setAdapter()
	{
		coursePagerAdapter = new CourseViewPagerAdapter(context, null, doodleView, screenWidth, coursewarePager);
		coursewarePager.setAdapter(coursePagerAdapter);

		messageAdapter = new ChatMessageAdapter(getActivity(), messages, createMessageItemListener());
		messageListView.setAdapter(messageAdapter);
	}

	private void setCallbacks()
	{
		// Makes this fragment the target of the courseware-loading and last-page callbacks on
		// onlineBean.
		onlineBean.setCoursewareLoadingCallback(this);
		onlineBean.setQueryLastpageInterface(this);
	}

	@Override
	public void setListener()
	{
		chatButton.setOnClickListener(this);
		portraitButton.setOnClickListener(this);
		doodleView.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		orientationLandscapeView.setOnClickListener(this);
		newMsgTipView.setOnClickListener(this);
		coursewarePager.addOnPageChangeListener(new TeachingOtmPhoneOnPageChangeListener(doodleView, coursewarePager));
		messageRefreshView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// The furthest last-visible position reached while the user is dragging.
			private int lastScrollPosition = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				// A stop beyond that furthest point clears a pending unread tip. Because of the
				// header row, the newest message sits at position messages.size(), so a smaller
				// last-visible position means it is off screen and state 1 begins.
				case SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() > lastScrollPosition)
					{
						if (1 == newMsgState)
						{
							unreadCount = 0;
							newMsgTipView.setVisibility(View.GONE);
							newMsgState = 0;
						}
					} else
					{
						if (messageListView.getLastVisiblePosition() < messages.size() && newMsgState != 1)
							newMsgState = 1;
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					int itemLastIndex = view.getLastVisiblePosition();
					if (itemLastIndex > lastScrollPosition)
					{
						lastScrollPosition = itemLastIndex;
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		messageRefreshView.setOnScrollToLastCallBackListener(new PullToRefreshBase.OnScrollToLastCallBackListener()
		{
			@Override
			public void onScrollToLast()
			{
			}
		});
		messageRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		messageRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (messages != null && messages.size() > 0)
				{
					long dt = 0L;
					try
					{
						dt = Long.parseLong(messages.get(0).getDt());
					} catch (NumberFormatException e)
					{
					}
					LinkedList<MessageBean> messagesHistory = loadHistoryMessages(dt);
					// 需要把list倒序add，才能正确显示排序
					LinkedList<MessageBean> messagesHistoryReverse = new LinkedList<MessageBean>();
					for (int i = 0; i < messagesHistory.size(); i++)
					{
						// Reverses the batch, so a history of c, b, a becomes a, b, c before it is
						// prepended.
						messagesHistoryReverse.add(messagesHistory.get(messagesHistory.size() - i - 1));
					}
					if (messagesHistoryReverse.size() > 0)
					{
						// 控制最多缓存一定长度的消息，超出长度就把最新的删除
						if (messagesHistoryReverse.size() + messages.size() < MAX_MESSAGES)
						{
							messages.addAll(0, messagesHistoryReverse);
						} else
						{
							int max;
							if (messagesHistoryReverse.size() > messages.size())
							{
								messages = messagesHistoryReverse;
								max = 0;
							} else
							{
								// With 15 stored and 8 fetched, 23 is at or above the limit, so 7
								// of the newest are removed and the 8 are prepended, leaving 16.
								max = messagesHistoryReverse.size() - 1;
							}
							if (max >= 0)
							{
								for (int i = 0; i < max; i++)
								{
									messages.removeLast();
								}
								messages.addAll(0, messagesHistoryReverse);
							}
						}
						messageAdapter.notifyDataSetChanged();
					}
				}
				// The refresh indicator is closed 500 ms later, whether or not history was found.
				messageRefreshView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						messageRefreshView.onRefreshComplete();
					}
				}, 500L);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});
		// Notice and side-bar clicks come back to this fragment's onClick, which handles those
		// view ids.
		raiseHandController.setOnMenuClickListener(this);
		discussController.setCloseListener(this);
		courseAreaController.setCloseListener(this);
	}

	/**
	 * 确认是否禁言
	 * @param user
	 * @param userId
	 */
	private void confirmMute(final ConfUserUri user, final String userId)
	{
		if (user.level == 3 || 1 == user.roleid)
		{
			ToastUtils.showLongToast(context, context.getResources().getString(R.string.mute_authorization_tip));
			return;
		}
		String message = "确定禁言:" + user.username;
		if (1 == user.muteStatus)
		{
			message = "确定解除禁言:" + user.username;
		}
		AlertDialogUtil.showAlertDialog(activity, null, message, "取消", "确定", null,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The confirm step refuses the current user, roles 1 and 3, and anyone
						// whose uid_role key is not in the conference. It then sends the command
						// keyed by uid, role and school code.
						if (UserInfoHelper.getUserInfo().getUid().equals(user.uid))
						{
							ToastUtils.showLongToast(context, context.getResources().getString(R.string.mute_myself_tip));
						} else if (1 == user.roleid || 3 == user.roleid)
						{
							ToastUtils.showLongToast(getActivity(), getActivity().getResources().getString(R.string.mute_authorization_tip));
						} else
						{
							String key = StringUtils.getUidRole(user.uid, user.roleid);
							if (ConfPresenter.isConfUser(key))
							{
								String oldUid = StringUtils.getUidRoleSchoolCode(user.uid, user.roleid, user.schoolcode);
								toggleMute(user, oldUid);
							} else
							{
								ToastUtils.showLongToast(context, context.getResources().getString(R.string.member_leave_meetting_tip));
							}
						}
					}
				});
	}

	private void readIntent()
	{
		scheduleDto = new OTMScheduleDto();
		Intent intent = activity.getIntent();
		if (intent.hasExtra("stepStatus"))
		{
			stepStatus = intent.getIntExtra("stepStatus", 0);
		}
		if (intent.hasExtra("classroomId"))
		{
			onlineBean.setClassroomId(intent.getStringExtra("classroomId"));
		}
		if (intent.hasExtra("courseBean"))
		{
			scheduleDto = (OTMScheduleDto) intent.getParcelableExtra("courseBean");
		}
		TeachingConstant.COURSE_TITLE = scheduleDto.getTitle();
	}

	private ChatItemListener createMessageItemListener()
	{
		return new ChatItemListener()
		{
			@Override
			public void onContentClick(View view, int position)
			{
				if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1)
				{
					String muteStatus = AccountPreferences.getInstance().getMuteStatus(scheduleDto.getCourseId());
					if (muteStatus == null || muteStatus.equals(""))
					{
						muteStatus = "1";
						AccountPreferences.getInstance().setMuteStatus(scheduleDto.getCourseId(), 1);
					}
					if (!muteStatus.equals("3"))
					{
						MessageBean messageBean = (MessageBean) messageAdapter.getItem(position);
						DebugUtils.printLogE("devB", "cmd userid = " + messageBean.getUserid());
						if (messageBean != null)
						{
							String uidRole = messageBean.getUserid() + "_" + messageBean.getRole();
							ConfUserUri userUri = ConfPresenter.parseConfUser(uidRole);
							if (userUri != null)
							{
								confirmMute(userUri, messageBean.getUserid());
							}
						}
					} else
					{
						ToastUtils.showShortToast(getActivity(), "已经开启静音模式");
					}
				}
			}

			@Override
			public void onUserClick(View view, int position)
			{
				if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1)
				{
					String muteStatus = AccountPreferences.getInstance().getMuteStatus(scheduleDto.getCourseId());
					if (muteStatus == null || muteStatus.equals(""))
					{
						muteStatus = "1";
						AccountPreferences.getInstance().setMuteStatus(scheduleDto.getCourseId(), 1);
					}
					if (!muteStatus.equals("3"))
					{
						MessageBean messageBean = (MessageBean) messageAdapter.getItem(position);
						if (messageBean != null)
						{
							String uidRole = messageBean.getUserid() + "_" + messageBean.getRole();
							ConfUserUri userUri = ConfPresenter.parseConfUser(uidRole);
							if (userUri != null)
							{
								confirmMute(userUri, messageBean.getUserid());
							}
						}
					} else
					{
						ToastUtils.showShortToast(getActivity(), "已经开启静音模式");
					}
				}
			}
		};
	}

	public int getUnreadCount()
	{
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount)
	{
		this.unreadCount = unreadCount;
	}

	public int getNewMsgState()
	{
		return newMsgState;
	}

	public void setNewMsgState(int newMsgState)
	{
		this.newMsgState = newMsgState;
	}

	@Override
	public void onMessagesReceived(List<MessageBean> messageBeans, long dt)
	{
		lastLoadedTime = dt;
		int lastViewPos = 0;
		if (orientationState == 1)
		{
			lastViewPos = messageRefreshView.getRefreshableView().getLastVisiblePosition();
		} else if (chatPanel != null)
		{
			lastViewPos = chatPanel.getLastVisiblePosition();
		}
		if (lastViewPos < messages.size() - 1 && newMsgState == 0)
		{
			newMsgState = 1;
		}
		if (messageBeans != null && messageBeans.size() > 0)
		{
			// When the first incoming message has the same recDt as the last stored one, it is
			// removed from the caller's list so the overlap is not shown twice.
			String recDt = messageBeans.get(0).getRecDt();
			if (messages.size() > 0)
			{
				int lastIndex = messages.size() - 1 >= 0 ? messages.size() - 1 : 0;
				if (messages.get(lastIndex).getRecDt().equals(recDt))
					messageBeans.remove(0);
			}
			messages.addAll(messageBeans);
			messageAdapter.refresh();
			if (chatPanel != null)
			{
				chatPanel.setMessages(messages);
			}
			// State 2, set by sendChatMessage, and state 3, set by scrollToBottom, both take this
			// branch, so one's own message scrolls into view.
			if (1 != newMsgState)
			{
				if (orientationState == 1)
				{
					newMsgTipView.setVisibility(View.GONE);
					int lastSelectItem = messageAdapter.getCount() > 0 ? messageAdapter.getCount() - 1 : messageAdapter.getCount();
					messageListView.setSelection(lastSelectItem);
				} else if (chatPanel != null)
				{
					chatPanel.showNewMsgTip(false, "0");
					chatPanel.scrollToBottom();
				}
				unreadCount = 0;
				newMsgState = 0;
			} else
			{
				// Counts once per batch, not per message.
				unreadCount++;
				String tipCount;
				if (unreadCount < 99)
				{
					tipCount = String.valueOf(unreadCount);
				} else
				{
					tipCount = "99+";
				}
				if (orientationState == 1)
				{
					newMsgTipView.setVisibility(View.VISIBLE);
					newMsgTipView.setText(tipCount);
				} else if (chatPanel != null)
				{
					chatPanel.showNewMsgTip(true, tipCount);
				}
			}
		}
	}

	@Override
	public void onPairReceived(String msg, String type)
	{
		if (type.equals("3"))
		{
			onlineBean.setNoticeClose(false);
			discussController.setContent(msg);
			courseAreaController.setNoticeText(msg);
			if (orientationState == 0)
			{
				courseAreaController.showIfOpen();
				// Unlike onChatNoticeLoaded, landscape uses hide() rather than close() on the
				// portrait notice.
				discussController.hide();
			} else if (orientationState == 1)
			{
				discussController.show();
				courseAreaController.hide();
			}
			raiseHandController.setNoticeSelected(true);
			noticePending = false;
		} else if (type.equals("5"))
		{
			if (msg.equals("isAll"))
			{
				// A mute-all notice mutes and closes the portrait keyboard for every role; only
				// the landscape panel check below exempts role 1 and admins.
				chatKeyboard.setMuted(true);
				chatKeyboard.hideLayout();
				chatKeyboard.hideKeyboard(getActivity());
			} else
			{
				// Single-user mutes are stored with role 0 because the message holds only the key.
				muteUsers.put(msg, 0);
			}
			// Role 1 and admins keep their landscape panel usable; other users' panels follow a
			// mute-all notice or one whose user list (MuteListBean text) names them.
			if (1 != UserInfoHelper.getUserInfo().getRole() && !UserInfoHelper.isAdmin() && chatPanel != null
					&& (msg.equals("isAll") || msg.contains("'" + StringUtils.getUidRoleSchoolCode() + "'")))
			{
				chatPanel.setMuted(true);
			}
		} else if (type.equals("6"))
		{
			if (msg.equals("isAll"))
			{
				chatKeyboard.setMuted(false);
			} else
			{
				muteUsers.remove(msg);
			}
			if (1 != UserInfoHelper.getUserInfo().getRole() && !UserInfoHelper.isAdmin() && chatPanel != null
					&& (msg.equals("isAll") || msg.contains("'" + StringUtils.getUidRoleSchoolCode() + "'")))
			{
				chatPanel.setMuted(false);
			}
		}
	}

	@Override
	public void onMessageId(String uidRole)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves the touch for other handlers.
		return false;
	}

	private void initChatKeyboard()
	{
		chatSendClickUtils = new ChatSendClickUtils();
		chatKeyboard.setOnOperationListener(new OnOperationListener()
		{
			@Override
			public void onMoreClick()
			{
				// In landscape the keyboard view opens or closes, and its current text is copied
				// into chatPanel's draft so both inputs show the same text.
				if (orientationState == 0)
				{
					chatKeyboard.setVisibility(View.VISIBLE);
					chatPanel.setDraftText(chatKeyboard.getEditTextBox().getText().toString());
				}
			}

			@Override
			public void onExtraClick()
			{
				if (orientationState == 0)
				{
					chatKeyboard.hideKeyboard(getActivity());
					chatKeyboard.setVisibility(View.GONE);
					chatPanel.setDraftText(chatKeyboard.getEditTextBox().getText().toString());
				}
			}

			@Override
			public void send(String result)
			{
				// sendChatMessage reads the edit box itself, so the result argument is not used.
				sendChatMessage();
				chatKeyboard.hideLayout();
				chatKeyboard.hideKeyboard(getActivity());
			}

			@Override
			public void selectedFace(Faceicon fi)
			{
				// Picking a face sends whatever text is currently in the box.
				sendChatMessage();
			}

			@Override
			public void selectedEmoji(Emojicon emojicon)
			{
				chatKeyboard.getEditTextBox().append(emojicon.getEmoji());
			}

			@Override
			public void selectedBackSpace(Emojicon emojicon)
			{
				EmojiconEditHelper.backspace(chatKeyboard.getEditTextBox());
			}

			@Override
			public void selectedFunction(int state)
			{
			}

			@Override
			public void onInputLengthChanged(int state)
			{
				// An input length state of 0 gives the send button its idle background, which
				// differs for pad projects; any other state gives the orange one.
				if (state == 0)
				{
					if (ProjectConfig.IS_PAD_PROJECT)
					{
						chatKeyboard.getSendBtn().setBackgroundResource(R.drawable.rectangle_464646_bg);
					} else
					{
						chatKeyboard.getSendBtn().setBackgroundResource(R.drawable.rectangle_d6d9d9_bg);
					}
				} else
				{
					chatKeyboard.getSendBtn().setBackgroundResource(R.drawable.public_button_background_orange_not_border);
				}
			}
		});
		List<String> filepaths = new ArrayList<String>();
		File file = new File("");
		if (file.isDirectory())
		{
			for (File item : file.listFiles())
			{
				if (!item.isHidden())
				{
					filepaths.add(item.getAbsolutePath());
				}
			}
		}
		// 将表情数据传递给表情键盘以进行表情展示
		chatKeyboard.setFaceData(filepaths);
		// Touching the message list closes the keyboard and its panel.
		messageListView.setOnTouchListener(createTouchListener());
	}

	private View.OnTouchListener createTouchListener()
	{
		return new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returns false so that the list still scrolls.
				chatKeyboard.hideLayout();
				chatKeyboard.hideKeyboard(getActivity());
				return false;
			}
		};
	}

	private void toggleMute(ConfUserUri user, String oldUid)
	{
		// Sends "6" for a user whose muteStatus is 1 and "5" otherwise, the same types
		// onPairReceived handles.
		if (1 == user.muteStatus)
		{
			sendMuteMessage(oldUid, "6");
		} else
		{
			sendMuteMessage(oldUid, "5");
		}
	}

	private void sendMuteMessage(String msg, String type)
	{
		chatPresenter.sendCommand(msg, type);
	}

	public void sendChatMessage()
	{
		// Sends are throttled except in DEBUG_MODE, and empty text is refused.
		if (!ProjectConfig.DEBUG_MODE && chatSendClickUtils.isFastSendClick())
		{
			Toast.makeText(getActivity(), getString(R.string.chat_send_too_fast_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		String chatMessage = chatKeyboard.getEditTextBox().getText().toString();
		if (testMsgRunning)
		{
			chatMessage = "测试消息: confid= " + ConfPresenter.getConfState() + " " + (testMsgCount++);
		}

		if (TextUtils.isEmpty(chatMessage))
		{
			Toast.makeText(getActivity(), getString(R.string.chat_send_char_empty_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		chatPresenter.sendMessage(chatMessage);
		// State 2 makes the echo of this message scroll to the bottom in onMessagesReceived.
		newMsgState = 2;
		chatKeyboard.getEditTextBox().setText("");
		if (chatPanel != null)
		{
			chatPanel.setDraftText("");
		}
	}

	/* 测试代码start */
	private void startTestMessages()
	{
		testMsgRunning = true;
		startTestMessageThread();
	}

	private void stopTestMessages()
	{
		testMsgRunning = false;
		testMsgCount = 0;
	}

	/**
	 * A pool thread calls sendChatMessage every 100 ms until stopTestMessages clears
	 * testMsgRunning.
	 */
	private void startTestMessageThread()
	{
		ThreadPoolManager.postLongTask(new ThreadPoolTask("createTestMsg")
		{
			@Override
			public void doTask(Object param)
			{
				while (testMsgRunning)
				{
					try
					{
						// send every 100ms
						Thread.sleep(100L);
						sendChatMessage();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/***
	 * 感应并设置屏幕方向
	 */
	private final void initOrientationListener()
	{
		orientationListener = new OrientationEventListener(getActivity())
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				// Sensor angles of 0 to 30 or 330 and above mean portrait, and 230 to 310 mean
				// landscape. Other angles, and -1 for an unknown angle, change nothing.
				if (((orientation >= 0) && (orientation <= 30)) || (orientation >= 330))
				{
					discussLayout.setVisibility(View.VISIBLE);
					verticalOnlyLayout.setVisibility(View.VISIBLE);
					setCourseAreaHeight(screenWidth * 3 / 4);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) doodleView.getLayoutParams();
					ll.setMargins(0, 0, 0, 0);
					doodleView.setLayoutParams(ll);
				} else if (((orientation >= 230) && (orientation <= 310)))
				{
					discussLayout.setVisibility(View.GONE);
					verticalOnlyLayout.setVisibility(View.GONE);
					// Landscape makes the course area as tall as screenWidth and gives the doodle
					// view 48 dp side margins.
					setCourseAreaHeight(screenWidth);
					RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) doodleView.getLayoutParams();
					ll.setMargins(DimensionUtil.dip2px(context, 48.0F), 0, DimensionUtil.dip2px(context, 48.0F), 0);
					doodleView.setLayoutParams(ll);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		};
		orientationListener.enable();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Every click closes the keyboard first. In landscape the keyboard view is also hidden and
		// its draft copied to chatPanel, which exists by then.
		chatKeyboard.hideLayout();
		chatKeyboard.hideKeyboard(getActivity());
		if (orientationState == 0)
		{
			chatKeyboard.setVisibility(View.GONE);
			chatPanel.setDraftText(chatKeyboard.getEditTextBox().getText().toString());
		}
		if (id == R.id.tvOrientationLandscape)
		{
			// Rotating is refused while the call overlay is visible. Otherwise pending header
			// fades are cancelled and the header is hidden before landscape is requested.
			if (callController.isVisible())
			{
				ToastUtils.toastLong(context, R.string.teaching_oncall_please_wait);
			} else
			{
				DebugUtils.d("devA", "tvOrientat ionLandscape");
				headerHideHandler.removeCallbacksAndMessages(null);
				if (headerLayout.getAnimation() != null)
				{
					headerLayout.getAnimation().cancel();
				}
				headerLayout.setVisibility(View.INVISIBLE);
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				chatButton.setSelected(false);
			}
		} else if (id == R.id.dv)
		{
			DebugUtils.d("devA", "dv");
			// Tapping the canvas shows the header in portrait or the title in landscape, and each
			// auto-hides after 3 s.
			if (orientationState == 1)
				showHeader("86人在线");
			if (orientationState == 0)
			{
				showTitle(titleLayout);
			}
		} else if (id == R.id.tvBack)
		{
			// During a lesson, leaving needs a confirmation. Both paths finish a running quiz or
			// report statistics, and that report's callbacks close the activity.
			if (onlineBean.isLessonOn())
			{
				AlertDialogUtil.showAlertDialog(activity, 0,
						R.string.leave_class_hint, R.string.cancle, R.string.sure,
						null, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								showProgessDialog(
										R.string.processing_exit_classroom,
										R.string.processing_exit_classroom,
										false);
								if (quizController.getStatus() != 0)
								{
									quizController.finishQuiz(activity, onlineBean.getCurPage());
								}
								long now = System.currentTimeMillis();
								reportClassStatistics(sysTime, System.currentTimeMillis(), (int) (now - sysTime));
							}
						});
			} else
			{
				showProgessDialog(R.string.processing_exit_classroom,
						R.string.processing_exit_classroom, false);
				long now = System.currentTimeMillis();
				reportClassStatistics(sysTime, System.currentTimeMillis(), (int) (now - sysTime));
			}
		} else if (id == R.id.llMember)
		{
			Intent intent = new Intent(getContext(), TeachingOneToManyMemberPhoneActivity.class);
			getContext().startActivity(intent);
		} else if (id == R.id.msg_tip_phone)
		{
			scrollToBottom();
		} else if (id == R.id.tvCreatNotice)
		{
			// Admins open notice creation. Others reload the notice if it is closed, with
			// noticePending set so an empty answer shows a toast, or close it if it is open.
			if (UserInfoHelper.isAdmin())
			{
				Intent intent = new Intent(context, TeachingOneToManyCreatNoticehoneActivity.class);
				intent.putExtra("courseid", scheduleDto.getCourseId());
				startActivity(intent);
			} else if (onlineBean.isNoticeClose())
			{
				noticePending = true;
				dataModel.fetchChatNotice(context, this); // reload notice from server.
			} else
			{
				discussController.close();
				raiseHandController.setNoticeSelected(false);
			}
		} else if (id == R.id.orientationPortraitBtn)
		{
			DebugUtils.d("devA", "orientationPortraitBtn");
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			titleLayout.setVisibility(View.GONE);
		} else if (id == R.id.btnChat)
		{
			// The chat button's selected state follows each toggle of the panel.
			chatPanel.togglePanel();
			if (chatButton.isSelected())
			{
				chatButton.setSelected(false);
			} else
			{
				chatButton.setSelected(true);
			}
		} else if (id == R.id.chat_notice_close_btn || id == R.id.tvNoticeLands
				|| id == R.id.rlNoticeMain || id == R.id.tvNoticeCloseLands)
		{
			raiseHandController.setNoticeSelected(false);
		}
	}

	public void scrollToBottom()
	{
		int lastSelectItem = messageAdapter.getCount() > 0 ? messageAdapter.getCount() - 1 : messageAdapter.getCount();
		messageListView.setSelection(lastSelectItem);
		newMsgState = 3;
		newMsgTipView.setVisibility(View.GONE);
		unreadCount = 0;
	}

	@Override
	public void onActionStart(int actionType, int pageId, float brushSize, int brushType)
	{
	}

	@Override
	public void onActionPoint(int index, float x, float y, boolean isLast, boolean isHistory)
	{
	}

	@Override
	public void onPageClean(int page)
	{
		doodleView.clearDoodle();
	}

	@Override
	public void onPageSelect(int page)
	{
		DebugUtils.d("devA", "selectPageAction path:" + page);
		if (onlineBean.isCourseWareReady())
		{
			// 切回课件
			resetActionMode();
			displayCoursewarePage(page);
		} else
		{
			onlineBean.setCurPage(page);
		}
	}

	@Override
	public void onConfImage(String imageName, String path, int page)
	{
		onlineBean.setCurPage(page);
		DebugUtils.d("devA", "recvImage path:" + path);
		setCurrentTypeAndSelection(page);
		int currentType = onlineBean.getCurrentType();
		switch (currentType)
		{
		case 1:
			draftTextView.setVisibility(View.GONE);
			switchCourseware(currentType, false);
			break;
		case 3:
			draftTextView.setVisibility(View.VISIBLE);
			switchCourseware(currentType, false);
			break;
		case 4:
			draftTextView.setVisibility(View.GONE);
			if (page == onlineBean.getAllCoursewaresUrls().size())
			{
				onlineBean.getAllCoursewaresUrls().put(page, path);
				onlineBean.getPictureCoursewaresUrls().put(page - onlineBean.getTeacherCoursewaresUrls().size() - onlineBean.getDraftUrls().size(), path);
				switchCourseware(currentType, false);
				break;
			}
			switchCourseware(currentType, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onReady()
	{
	}

	@Override
	public void onLessonState(String state)
	{
		DebugUtils.d("devA", "recvLessonState:" + state);
		if (state.equals("6"))
		{
			onlineBean.setLessonOn(true);
			if (onlineBean.isCourseWareReady() && studentWaitingLayout.getVisibility() == View.VISIBLE)
			{
				studentWaitingLayout.setVisibility(View.GONE);
			}
			ToastUtils.toastShort(context, R.string.teaching_class_on);
			coursewarePager.setVisibility(View.VISIBLE);
			coursewarePager.refreshPage();
			courseAreaLayout.setBackgroundColor(Color.parseColor("#323232"));
		} else if (state.equals("2"))
		{
			onlineBean.setLessonOn(false);
			ToastUtils.toastShort(context, R.string.teaching_class_over);
			// After the lesson ends, the comment screen is offered unless stepStatus is 401. It is
			// started by action name as a new task.
			if (stepStatus != 401)
			{
				AlertDialogUtil.showAlertDialog(activity, 0, R.string.lesson_over_go_comment,
						R.string.cancle, R.string.go_comment, null,
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent("cn.teltaren.qfdapp.courselistphone.activity.CourseStudentCommentActivity");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("bean", scheduleDto);
								getContext().startActivity(intent);
							}
						});
			}
		} else if (state.equals("8"))
		{
			doodleView.clearPaths();
			doodlePresenter.clearDoodle(onlineBean.getAllCoursewaresUrls());
			DoodleCacheUtil.cleanActions();
			ImageUtil.initImageCache();
		}
	}

	@Override
	public void onBackgroundImage(String imageName, String path, int page)
	{
		if (!onlineBean.getAllCoursewaresUrls().containsValue(path))
		{
			doodlePresenter.addImageToSession(imageName, path, page);
		}
		onPageSelect(page);
	}

	@Override
	public void onConfImageStu(String imageName, String imageUri, String sendAccount)
	{
	}

	@Override
	public void onImageConfirmed(ConfImageConfirmData.Data data)
	{
	}

	@Override
	public void onConfImagesAndPage(Map<Integer, String> urls, int page, String receivers)
	{
		if (receivers.equals("") || receivers.contains(StringUtils.getUidRoleSchoolCode()))
		{
			Map<Integer, String> pictureUrls = new HashMap<Integer, String>();
			int teacherCount = onlineBean.getTeacherCoursewaresUrls().size();
			int offset = onlineBean.getDraftUrls().size() + teacherCount;
			for (Integer key : urls.keySet())
			{
				int pageId = key;
				String url = urls.get(pageId);
				if (!onlineBean.getAllCoursewaresUrls().containsValue(url))
				{
					onlineBean.getAllCoursewaresUrls().put(pageId, url);
					doodlePresenter.addImageToSession("", url, pageId);
					pictureUrls.put(pageId - offset, url);
				}
			}
			onlineBean.getPictureCoursewaresUrls().putAll(pictureUrls);
			onPageSelect(page);
		}
	}

	@Override
	public void onScroll(String scrollRate)
	{
	}

	@Override
	public void onQuizMessage(String json, String msgType)
	{
		// Quiz messages are queued for QuizController, whose message thread onDestroy stops.
		quizController.enqueueMessage(json, msgType);
	}

	@Override
	public void onMuteMessage(String msg)
	{
	}

	@Override
	public void onMessageReceived(String msg)
	{
	}

	@Override
	public void hideLoading()
	{
		hidenProgessDialog();
	}

	@Override
	public void onJoinSucceeded()
	{
		SdkEventReporter.reportJoinMeetingSuccess(scheduleDto.getCourseId());
		AppConstants.isconfigchange = false;
		hidenProgessDialog();
		updateOnlineCount();
		restoreCoursewareDoodle();
		confPresenter.startModel();
		dataModel.initCourse();
		quizController.restoreState();
		enterClassController.setTargetProgress(100);
		enterClassController.setConnectStage(EnterClassroomView.ConnectStage.four);
	}

	@Override
	public void onJoinFailed()
	{
		SdkEventReporter.reportJoinMeetingFailure(scheduleDto.getCourseId());
		enterClassController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
	}

	@Override
	public void onQueryConfSucceeded(String confUri)
	{
		if (confUri != null && confUri.length() != 0)
		{
			confPresenter.joinModel(confUri, scheduleDto.getType());
			SdkEventReporter.reportMeetingQuerySuccess(scheduleDto.getCourseId(), confUri, onlineBean.getClassroomId());
		} else
		{
			enterClassController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
			SdkEventReporter.reportMeetingQueryFailure(scheduleDto.getCourseId(), "confUri 为空或confUri长度为空", onlineBean.getClassroomId());
		}
	}

	public void onQueryConfFailure()
	{
		enterClassController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
		SdkEventReporter.reportMeetingQueryFailure(scheduleDto.getCourseId(), "queryConfFail", onlineBean.getClassroomId());
	}

	@Override
	public void showConfLeft()
	{
	}

	@Override
	public void onParticipantJoined(ParticipantModel user)
	{
		if (user.getUserUri().roleid == 1)
		{
			ToastUtils.toastShort(context, R.string.teaching_teacher_come);
			if (onlineBean.getTeacherCoursewaresUrls() == null || onlineBean.getTeacherCoursewaresUrls().size() == 0)
			{
				loadCourseWares();
			}
			// 将对端存下来的画图全部删掉
			DoodleCacheUtil.cleanActions();
			// 清掉所有画图
			ImageUtil.initImageCache();
			roomPresenter.delayedRaiseHand(2500L);
		}
	}

	@Override
	public void onVideoStart()
	{
	}

	@Override
	public void onAudioStart()
	{
	}

	public void onKicked()
	{
		ToastUtils.toastShort(context, R.string.teaching_kicked);
	}

	@Override
	public void showConfOffline()
	{
		// Cancel closes the activity; confirm runs the whole entry chain again from
		// checkRoomEntry.
		AlertDialogUtil.showAlertDialog(activity, 0, R.string.conf_did_leaved, R.string.cancle,
				R.string.sure, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						activity.finish();
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showProgessDialog("", "教室重连中", false);
						checkRoomEntry();
					}
				});
	}

	@Override
	public void onReconnectFailed()
	{
		hidenProgessDialog();
		AlertDialogUtil.showDialogForOneButton(context, "重连教室失败，请稍后再试", "确定",
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						context.finish();
					}
				});
	}

	@Override
	public void onReconnectSucceeded()
	{
		hidenProgessDialog();
		ToastUtils.toastShort(context, "教室重连成功");
		doodlePresenter.sendLessonState("7");
		roomPresenter.delayedRaiseHand(0L);
	}

	public void onClassroomClosed()
	{
		AlertDialogUtil.showDialogForOneButton(activity, "教室已关闭", "确定", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				long now = System.currentTimeMillis();
				reportClassStatisticsSilently(sysTime, System.currentTimeMillis(), (int) (now - sysTime));
				activity.finish();
			}
		});
	}

	@Override
	public void onParticipantLeft(ParticipantModel user)
	{
		int localRole = UserInfoHelper.getUserInfo().getRole();
		int remoteRole = user.getUserUri().roleid;
		if (localRole == 4)
		{
			if (user.getUserUri().roleid == 1)
			{
				ToastUtils.toastShort(context, R.string.teaching_teacher_leave_class);
				if (stateController.isTeacherVideoEnabled())
				{
					stateController.hideMainVideo();
				}
			}

			// call over for student
			if (remoteRole == 1 && callController.isVisible())
			{
				roomPresenter.endSpeak();
			}
		}
	}

	@Override
	public void onVolumeUpdated(VolumnBean volumn)
	{
	}

	@Override
	public void onMainViewShow()
	{
	}

	@Override
	public void onMainViewHide()
	{
	}

	@Override
	public void onMuteVideo(MuteVideoBean bean)
	{
		// A mute hides the main video; an unmute re-enables it and asks for the big video.
		if (bean.isMuted())
		{
			stateController.setTeacherVideoEnabled(false);
			stateController.hideMainVideo();
		} else
		{
			stateController.setTeacherVideoEnabled(true);
			stateController.setBigVideoShown(true);
		}
		stateController.refreshVideo();
		// Cleared after either branch, so later onFirstRemoteVideoDecoded calls for role 1 enable video
		// but no longer call showVideo.
		videoEnabled = false;
	}

	@Override
	public void onFirstRemoteVideoFrame(int uid)
	{
	}

	@Override
	public void onFirstRemoteVideoDecoded(int uid)
	{
		// The remote role is taken from the Agora uid. Local role 4 enables student video, and
		// role 1 re-enables the teacher video.
		int role = AgoraConfDelegate.getRoleFromAgoraUid(uid);
		if (UserInfoHelper.getUserInfo().getRole() == 4)
		{
			stateController.refreshVideo();
			stateController.setStudentVideoEnabled(true);
			if (stateController.isStudentVideoEnabled())
			{
				stateController.applyVideoState(true);
			}
		}
		if (role == 1)
		{
			stateController.setTeacherVideoEnabled(true);
			if (videoEnabled)
			{
				stateController.setBigVideoShown(true);
			}
		}
		stateController.refreshVideo();
	}

	@Override
	public void onSpeakingStop()
	{
	}

	@Override
	public void onAudioStop()
	{
	}

	@Override
	public void onMuteAudio(MuteAudioBean bean)
	{
	}

	@Override
	public void onRemoteUserJoined(int uid)
	{
	}

	private void resetActionMode()
	{
		if (onlineBean.getAction_mode() == 1)
		{
			doodlePresenter.finishDrawing();
			onlineBean.setAction_mode(0);
			onlineBean.setPreX(0.0F);
			onlineBean.setPreY(0.0F);
		}
	}

	private void displayCoursewarePage(int page)
	{
		onlineBean.setCurPage(page);
		doodleView.clearPaths();
		doodlePresenter.selectDoodlePage(page, true);
		// After a rotation, getActionByParseSession is delayed 200 ms through pageHandler, the same delay the
		// canvas task sleeps. Otherwise it runs at once.
		if (AppConstants.isconfigchange)
		{
			Message message = new Message();
			message.what = 1;
			message.obj = page;
			pageHandler.sendMessageDelayed(message, 200L);
		} else
		{
			doodlePresenter.getActionByParseSession(page, true);
		}
	}

	// 根据当前页數设置课件类型和对应的Adapter的positon
	private void switchCourseware(int type, boolean isAllPage)
	{
		// The adapter position comes from onlineBean and is also stored in
		// AppConstants.CURRENTPAGEID. Types 1 and 3 rebind page URLs only when the adapter mode
		// differs, or for type 3 during a rotation. Type 4 always rebinds. Only type 1 passes true
		// to setDrawMode.
		int pageOnAdapter = onlineBean.getPositionOnAdatperByType(type);
		AppConstants.CURRENTPAGEID = pageOnAdapter;
		if (type == 1 || type == 3)
		{
			if (type != coursePagerAdapter.getMode())
			{
				switch (type)
				{
				case 1:
					doodleView.setDrawMode(1, true);
					coursePagerAdapter.setPageUrls(onlineBean.getTeacherCoursewaresUrls());
					coursePagerAdapter.setMode(type);
					coursePagerAdapter.notifyDataSetChanged();
					break;
				case 3:
					doodleView.setDrawMode(3, false);
					coursePagerAdapter.setPageUrls(onlineBean.getDraftUrls());
					coursePagerAdapter.setMode(type);
					coursePagerAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				coursewarePager.setCurrentItem(pageOnAdapter, false);
			} else
			{
				if (AppConstants.isconfigchange)
				{
					switch (type)
					{
					case 3:
						doodleView.setDrawMode(3, false);
						coursePagerAdapter.setPageUrls(onlineBean.getDraftUrls());
						coursePagerAdapter.setMode(type);
						coursePagerAdapter.notifyDataSetChanged();
						break;
					case 4:
						doodleView.setDrawMode(4, false);
						coursePagerAdapter.setPageUrls(onlineBean.getPictureCoursewaresUrls());
						coursePagerAdapter.setMode(type);
						coursePagerAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
				coursewarePager.setCurrentItem(pageOnAdapter, false);
			}
		}

		if (type == 4)
		{
			doodleView.setDrawMode(4, false);
			coursePagerAdapter.setPageUrls(onlineBean.getPictureCoursewaresUrls());
			coursePagerAdapter.setMode(type);
			coursePagerAdapter.notifyDataSetChanged();
			if (type != coursePagerAdapter.getMode())
			{
				coursewarePager.setCurrentItem(pageOnAdapter, false);
			} else
			{
				coursewarePager.setCurrentItem(pageOnAdapter, false);
			}
		}
		// Draft pages force the doodle view visible.
		if (onlineBean.getCurrentType() == 3)
		{
			doodleView.setVisibility(View.VISIBLE);
		}
	}

	private void setCurrentTypeAndSelection(int index)
	{
		onlineBean.setCurrentTypeAndSelection(index);
	}

	private void restoreCoursewareDoodle()
	{
		if (onlineBean.getAllCoursewaresUrls() != null && onlineBean.getAllCoursewaresUrls().size() > 0)
		{
			DoodlePresenter.refreshRole();
			doodlePresenter.setDoodleEnable(true);
			doodleView.setViewSize(doodleView.getWidth(), doodleView.getHeight());
			doodlePresenter.setCanvasSize(doodleView.getWidth(), doodleView.getHeight());
		}
	}

	private void loadMuteUsers()
	{
		if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1)
		{
			List<MuteListBean> list = new MsgDbHelper().getMuteList(scheduleDto.getCourseId());
			muteUsers = new HashMap<String, Integer>();
			for (MuteListBean bean : list)
			{
				muteUsers.put(bean.getUserid(), bean.getRole());
			}
		}
	}

	private void loadCoursewaresAfterClasstime()
	{
		loadCourseWares();
	}

	public void showTitle(View obj)
	{
		if (obj.getVisibility() != View.VISIBLE)
		{
			obj.setVisibility(View.VISIBLE);
			Message message = headerHideHandler.obtainMessage();
			message.obj = obj;
			headerHideHandler.sendMessageDelayed(message, 3000L);
			DebugUtils.d("devA", "showTitle");
		}
	}

	public void showHeader(String text)
	{
		if (headerLayout.getVisibility() != View.VISIBLE)
		{
			headerLayout.setVisibility(View.VISIBLE);
			headerHideHandler.sendMessageDelayed(headerHideHandler.obtainMessage(), 3000L);
			DebugUtils.d("devA", "showTitle");
		}
	}

	private void startLessonCountdown(long milliSeconds)
	{
		onlineBean.setTimeBeforeLesson(milliSeconds / 1000L);
		timeBeforeLessonHandler.post(timeBeforeLessonTicker);
	}

	private void joinChannel()
	{
		if (onlineBean.getClassroomId() != null && onlineBean.getClassroomId().length() != 0)
		{
			confPresenter.joinModel(TeachingConstant.CHANNEL_NAME, scheduleDto.getType());
		} else
		{
			enterClassController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
		}
	}

	private void loadCourseWares()
	{
		onlineBean.getCourseWares(context, this, scheduleDto);
	}

	/*********
	 * 上課時間
	 */
	private void fetchClasstime()
	{
		CourseApiImpl.getInstance().getClasstime(scheduleDto.getCourseId(),
				new BaseCallBackContext<ClasstimeResp, ResponseT<ClasstimeResp>>(this)
				{
					@Override
					public void onSucceed(ResponseT<ClasstimeResp> rxT, Retrofit response)
					{
						super.onSucceed(rxT, response);
						if (rxT == null)
						{
							enterClassController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
						} else
						{
							loadCoursewaresAfterClasstime();
							startTime = rxT.getBizData().getStartTime();
							endTime = rxT.getBizData().getEndTime();
							sysTime = rxT.getBizData().getSysTime();
							SdkEventReporter.reportSyncDurationSuccess(scheduleDto.getCourseId());
						}
					}

					@Override
					public void onCodeError(String errorCode, String msg)
					{
						super.onCodeError(errorCode, msg);
						SdkEventReporter.reportSyncDurationFailure(scheduleDto.getCourseId());
						enterClassController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
					}
				});
	}

	private void checkLessonStatus()
	{
		reportClassStatisticsSilently(sysTime, 0L, 0);
		startCloseCountdown();
		if (startTime == 0L)
		{
			long millis = scheduleDto.getStartTime() - sysTime;
			if (millis <= 0L)
			{
				timeBeforeLessonView.setText(R.string.teaching_coursewares_not_prepared);
				startLessonView.setVisibility(View.GONE);
				if (onlineBean.isCourseWareReady())
				{
					if (studentWaitingLayout.getVisibility() == View.VISIBLE)
						studentWaitingLayout.setVisibility(View.GONE);
					coursewarePager.setVisibility(View.VISIBLE);
					coursewarePager.refreshPage();
				} else
				{
					studentWaitingLayout.setVisibility(View.VISIBLE);
					coursewarePager.setVisibility(View.INVISIBLE);
					coursewarePager.refreshPage();
				}
			} else
			{
				studentWaitingLayout.setVisibility(View.VISIBLE);
				coursewarePager.setVisibility(View.INVISIBLE);
				startLessonCountdown(millis);
			}
			onPageSelect(onlineBean.getCurPage());
		} else if (endTime != 0L)
		{
			ToastUtils.toastShort(context, R.string.lesson_off);
		} else if (startTime != 0L && endTime == 0L)
		{
			onlineBean.setLessonOn(true);
			timeBeforeLessonView.setText(R.string.lesson_on);
			onPageSelect(onlineBean.getCurPage());
			doodlePresenter.sendLessonState("7");
			courseAreaLayout.setBackgroundColor(Color.parseColor("#323232"));
			if (onlineBean.isCourseWareReady())
			{
				if (studentWaitingLayout.getVisibility() == View.VISIBLE)
					studentWaitingLayout.setVisibility(View.GONE);
				coursewarePager.setVisibility(View.VISIBLE);
			}
			coursewarePager.refreshPage();
		}
	}

	private void reportClassStatistics(long start, long end, int duraion)
	{
		CourseApiImpl.getInstance().updateClassStatistics(scheduleDto.getCourseId(), start, end, duraion,
				new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this)
				{
					@Override
					public void onSucceed(ResponseT<BaseResp> rxT, Retrofit response)
					{
						super.onSucceed(rxT, response);
						hidenProgessDialog();
						activity.finish();
					}

					@Override
					public void onCodeError(String errorCode, String msg)
					{
						super.onCodeError(errorCode, msg);
						hidenProgessDialog();
						activity.finish();
					}
				});
	}

	private void reportClassStatisticsSilently(long start, long end, int duraion)
	{
		CourseApiImpl.getInstance().updateClassStatistics(scheduleDto.getCourseId(), start, end, duraion,
				new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this)
				{
					@Override
					public void onSucceed(ResponseT<BaseResp> rxT, Retrofit response)
					{
						super.onSucceed(rxT, response);
					}

					@Override
					public void onCodeError(String errorCode, String msg)
					{
						super.onCodeError(errorCode, msg);
					}
				});
	}

	private void initAfterLoad()
	{
		setListener();
		doodlePresenter.bindListener();
		joinChannel();
	}

	private void updateOnlineCount()
	{
		try
		{
			memberCountView.setText(ConfPresenter.getParticipants().size() + "人在线");
		} catch (Exception e)
		{
		}
		memberCountView.postDelayed(updateOnlineCountTask, 500L);
	}

	private void clearBundleData()
	{
		new BundleDbHelper().deleteAll(MessageBean.class);
	}

	private LinkedList<MessageBean> loadHistoryMessages(long begindt)
	{
		MsgDbHelper msgDb = new MsgDbHelper();
		return new LinkedList<MessageBean>(msgDb.getHistoryMsg(begindt, 1));
	}

	private void startCloseCountdown()
	{
		closeCountdown = (scheduleDto.getEndTime() + 1800000L - sysTime) / 1000L;
		closeCountdownHandler.post(closeCountdownTicker);
	}

	private void stopTimers()
	{
		if (timeBeforeLessonHandler != null && timeBeforeLessonTicker != null)
		{
			timeBeforeLessonHandler.removeCallbacks(timeBeforeLessonTicker);
		}
		if (closeCountdownHandler != null && closeCountdownTicker != null)
		{
			closeCountdownHandler.removeCallbacks(closeCountdownTicker);
		}
		if (updateOnlineCountTask != null && memberCountView != null)
		{
			memberCountView.removeCallbacks(updateOnlineCountTask);
		}
		if (orientationListener != null)
		{
			orientationListener.disable();
		}
		orientationState = -1;
	}

	@Override
	public void onChatNoticeLoaded(String content)
	{
		onlineBean.setNoticeClose(false);
		discussController.setContent(content);
		courseAreaController.setNoticeText(content);
		if (orientationState == 0)
		{
			courseAreaController.showIfOpen();
			discussController.close();
		} else if (orientationState == 1)
		{
			discussController.show();
			courseAreaController.hide();
		}
		raiseHandController.setNoticeSelected(true);
		noticePending = false;
	}

	@Override
	public void onChatNoticeEmpty()
	{
		// 手动请求通知无结果时提示
		if (noticePending)
		{
			ToastUtils.showShortToast(getActivity(), context.getResources().getString(R.string.no_notice_tip));
			noticePending = false;
		}
	}

	@Override
	public void onUserUriChanged(ConfUserUri user, int type)
	{
		String muteStatus = AccountPreferences.getInstance().getMuteStatus(dataModel.getCourseId());
		if (muteStatus == null || muteStatus.equals(""))
		{
			muteStatus = "1";
			AccountPreferences.getInstance().setMuteStatus(dataModel.getCourseId(), 1);
		}
		if (1 == type && (UserInfoHelper.isAdmin() || 1 == UserInfoHelper.getUserInfo().getRole()))
		{
			if (muteStatus.equals("3"))
			{
				DebugUtils.printLogE("devB", "sendMuteMessage");
				sendMuteMessage("isAll", "5");
			} else if (!muteStatus.equals("4") && dataModel.getMuteCount() > 0)
			{
				if (user.roleid == 1 || user.level == 3)
				{
					DebugUtils.printLogE("devB", "sendMuteMessage sync");
					sendMuteMessage("sync", "5");
				}
			} else
			{
				sendMuteMessage("isAll", "6");
			}
		}
	}

	@Override
	public void onStart(int quizType, int quizId, int count, int[] optionsCount,
			int duration, int durationLeft)
	{
		DebugUtils.d("devA", "onStartQuiz");
		if (quizType == 1)
		{
			StudentTestView.getInstance(courseAreaLayout, quizController).startTest(duration,
					quizId, count, StringUtils.arrayToList(optionsCount), durationLeft, StringUtils.getUidRoleSchoolCode());
		}
	}

	@Override
	public void onAnswerRecorded(int quizType, StatisticsResultBean data)
	{
		DebugUtils.d("devA", "onQuizAnswerRec");
		if (quizType == 1)
		{
			ToastUtils.toastShort(context, R.string.submit_success);
		} else if (quizType == -2)
		{
			ToastUtils.toastShort(context, R.string.submit_success);
		} else
		{
			ToastUtils.toastShort(context, R.string.submit_failed);
			DebugUtils.d("devA", "onQuizAnswerRec PARAM_FAILED");
		}
	}

	@Override
	public void onStatisticsRecorded(int quizType, StatisticsResultBean data)
	{
		DebugUtils.d("devA", "onQuizStatisticsRec");
		if (quizType == 1)
		{
			if (data.getType() == 1)
			{
				TeachingOTMSingleResultView.getInstance(rlTestStatistics, doodleView).showResult(data,
						data.getQuizResultList().size(), data.getStudentCount(),
						StringUtils.arrayToList(data.getAnswer()), coursewarePager, 0);
			} else if (data.getType() == 4)
			{
				TeachingOTMJudgeResultView.getInstance(rlTestStatistics, doodleView).showResult(data,
						data.getStudentCount(), StringUtils.arrayToList(data.getAnswer()), coursewarePager, 0);
			} else if (data.getType() == 2)
			{
				TeachingOTMMultiResultView.getInstance(rlTestStatistics, doodleView).bindResult(data,
						data.getQuizResultList().size(), data.getStudentCount(),
						StringUtils.arrayToList(data.getAnswer()), coursewarePager, 0);
			}

			StudentTestView.getInstance(courseAreaLayout, quizController).hideView();
		}
	}

	@Override
	public void onFinish(int quizId, int quizType)
	{
		DebugUtils.d("devA", "onFinishQuiz");
		if (quizType == 1)
		{
			TeachingOTMSingleResultView.getInstance(rlTestStatistics, doodleView).hide();
		} else if (quizType == 4)
		{
			TeachingOTMJudgeResultView.getInstance(rlTestStatistics, doodleView).hide();
		} else if (quizType == 2)
		{
			TeachingOTMMultiResultView.getInstance(rlTestStatistics, doodleView).hideContent();
		}
		StudentTestView.getInstance(courseAreaLayout, quizController).hideView();
	}

	@Override
	public void onCancel(int quizType)
	{
	}

	private void checkRoomEntry()
	{
		enterClassController.show();
		if (enterClassController.checkNetwork(context)
				&& enterClassController.checkMicPermission(context))
		{
			enterClassController.setTargetProgress(25);
			enterClassController.setConnectStage(EnterClassroomView.ConnectStage.one);
			SessionFacade.login(scheduleDto.getCourseId(), context);
		}
	}

	@Override
	public void onLoginSucceeded()
	{
		enterClassController.setTargetProgress(50);
		enterClassController.setConnectStage(EnterClassroomView.ConnectStage.two);
		SdkEventReporter.reportLoginSuccess(scheduleDto.getCourseId());
		initData();
	}

	@Override
	public void onKickedOut()
	{
		SdkEventReporter.reportLoginFailure(scheduleDto.getCourseId());
		enterClassController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
	}

	@Override
	public void onLoginFailed()
	{
		SdkEventReporter.reportLogoutSuccess(scheduleDto.getCourseId());
	}

	@Override
	public void onLoggedOut()
	{
		SdkEventReporter.reportKickedOut(scheduleDto.getCourseId());
	}

	@Override
	public void onEvent(String id, String type)
	{
	}

	@Override
	public void onProgressComplete()
	{
		showHeader("");
		checkLessonStatus();
	}

	public void hideChatInput()
	{
		chatKeyboard.setVisibility(View.GONE);
		chatPanel.setDraftText(chatKeyboard.getEditTextBox().getText().toString());
	}

	public void showChatInput()
	{
		chatKeyboard.setVisibility(View.VISIBLE);
		chatKeyboard.getEditTextBox().setFocusable(true);
		chatKeyboard.getEditTextBox().setFocusableInTouchMode(true);
		if (orientationState == 0)
		{
			chatKeyboard.getEditTextBox().requestFocus();
			chatKeyboard.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					chatKeyboard.showKeyboard(getActivity());
				}
			}, 50L);
		}
	}

	public void showChatKeyboard()
	{
		chatKeyboard.setVisibility(View.VISIBLE);
		chatKeyboard.showLayout(1);
	}

	public void hideChatLayout()
	{
		chatKeyboard.hideLayout();
	}

	@Override
	public void onAssistantVisible(int status, int model)
	{
	}

	@Override
	public void onMicroPhoneStatus(int status, int roleType)
	{
	}

	@Override
	public void onCoursewaresLoaded()
	{
		doodlePresenter.setBackgroundImages(onlineBean.getAllCoursewaresUrls());
		onlineBean.queryLastPage(scheduleDto.getCourseId());
	}

	@Override
	public void onCoursewaresFailed()
	{
		enterClassController.setLoadingState(EnterClassroomView.LoadingState.coursewares_error);
	}

	@Override
	public void onProgress(int page)
	{
		initAfterLoad();
	}

	@Override
	public void onParticipantAdded(List<ParticipantModel> list, int count)
	{
	}

	@Override
	public void onSync()
	{
		if (callRollController == null)
		{
			callRollController = new TalkTimeCountdown(mainLayout, confPresenter, callController, this);
		}
		callRollController.start();
	}

	@Override
	public void onParticipantsLoaded(List<ParticipantModel> raiseUsers)
	{
		int role = UserInfoHelper.getUserInfo().getRole();
		callController.hideRoot();
		if (role == 4)
		{
			raiseHandController.getRaiseHandView().setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
			ToastUtils.toastLong(context, R.string.teaching_call_over_student_hint);
		}
	}

	@Override
	public void onParticipantsRemoved(List<ParticipantModel> curUsers)
	{
		if (UserInfoHelper.getUserInfo().getRole() == 4)
		{
			raiseHandController.getRaiseHandView().setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
			ToastUtils.toastLong(context, R.string.teaching_call_over_student_hint);
		}
	}

	@Override
	public void onMuteChanged(boolean openAudio)
	{
		if (openAudio)
		{
			raiseHandController.getRaiseHandView().setState(RaiseHandView.RaiseHandState.raise_hand_talking);
		} else
		{
			ToastUtils.toastLong(context, R.string.teaching_connect_audio_failed);
		}
	}

	/* add refreshreceiver */
	private void registerRefreshReceiver()
	{
		// Must match the action that refreshReceiver checks.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.teltaren.qfd.refresh.room");
		LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, intentFilter);
	}

	private void unregisterRefreshReceiver()
	{
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
	}

	public void showPermissionChangedDialog()
	{
		String title = activity.getResources().getString(R.string.permission_changed_title);
		String content = activity.getResources().getString(R.string.permission_changed_content);
		String sure = activity.getResources().getString(R.string.sure);

		AlertDialogUtil.showAlertDialog(activity, title, content, sure,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (quizController.getStatus() != 0)
						{
							quizController.finishQuiz(activity, onlineBean.getCurPage());
						}
						long now = System.currentTimeMillis();
						reportClassStatistics(sysTime, System.currentTimeMillis(), (int) (now - sysTime));
					}
				});
	}

	/**
	 * Sleeps 200 ms in the background, then on the main thread reads the rotated doodle view's
	 * size. It clears and resizes the canvas, reselects the current page and repositions an active
	 * quiz result view.
	 */
	class SetCanvasAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(200L);
			} catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			DebugUtils.d("devA", "SetCanvasAsyncTask");
			DebugUtils.d("devC", "SetCanvasAsyncTask");
			doodleView.clearDoodle();
			doodleView.reset();
			doodleView.setViewSize(doodleView.getWidth(), doodleView.getHeight());
			doodlePresenter.setCanvasSize(doodleView.getWidth(), doodleView.getHeight());
			// 刷新页码
			onPageSelect(onlineBean.getCurPage());
			if (quizController.getStatus() != 0 && quizController.getQuizType() == 1)
			{
				TeachingOTMSingleResultView.getInstance(courseAreaLayout, doodleView).updateLayoutParams(coursewarePager);
			} else if (quizController.getStatus() != 0 && quizController.getQuizType() == 4)
			{
				TeachingOTMJudgeResultView.getInstance(courseAreaLayout, doodleView).updateLayoutParams(coursewarePager);
			} else if (quizController.getStatus() != 0 && quizController.getQuizType() == 2)
			{
				TeachingOTMMultiResultView.getInstance(courseAreaLayout, doodleView).updateLayoutParams(coursewarePager);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles message 1, whose obj is the page number that displayCoursewarePage posts 200 ms
	 * ahead during a rotation.
	 */
	private class WeakFragmentHandler extends Handler
	{
		private WeakReference<TeachingOneToManyPhoneFragment> fragmentRef;

		WeakFragmentHandler(TeachingOneToManyPhoneFragment fragment)
		{
			fragmentRef = new WeakReference<TeachingOneToManyPhoneFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				int page = (Integer) msg.obj;
				doodlePresenter.getActionByParseSession(page, true);
			}
		}
	}
}
