package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.ParamteClass;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.datamanager.CoursePictureDbHelper;
import cn.teltaren.android.qtapplib.datamanager.LastPageDbHelper;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.listener.ProgressListener;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.service.MergeFilesService;
import cn.teltaren.android.qtapplib.service.VideoUploadService;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.CacheUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.activity.TeachMainActivity;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.GroupMemberView;
import cn.teltaren.qfd.teaching.view.ImagePickerMenu;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.TeachingToolbar;
import cn.teltaren.qfd.teaching.view.VideoCameraView;
import cn.renrador.model.DevicePoint;
import cn.renrador.pen.IRemoteRobotServiceCallback;
import cn.renrador.pen.callback.RemoteCallback;
import java.util.ArrayList;
import java.util.List;

public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener,
        View.OnLayoutChangeListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        ConfContract.ConfView,
        CallContract.CallPresenter,
        ParticipantContract.ParticipantListener,
        ProgressListener,
        ProgressCallback,
        QuizController.QuizCallback,
        ReplayCallbacks.ConfEventCallback,
        ConfCallbacks.ChatListener,
        ConfCallbacks.UserUriListener,
        BaseFragment.CommonInitMethod,
        MuteCallbacks.Callback2,
        PenSettingsPanel.OnPenSelectListener,
        ImagePickerMenu.OnPhotoOptionListener,
        ShapeToolMenu.OnShapeSelectedListener,
        EnterClassroomView.ProgressListener,
        GroupMemberView.OnMemberItemClickListener {

    public static int currentIndex = -1;

    public TextView backButton;
    public TextView noticeText;
    public TextView bottomText;
    private Chronometer lessonChronometer;
    private TextView countdownText;
    private TextView timeText;
    private TextView nameText;
    private TextView hinterText;
    private Activity hostActivity;
    private BaseFragment parentFragment;
    private LayoutInflater layoutInflater;
    private FragmentHandler eventHandler;
    private QuizController confManager;
    private DoodlePresenter coursewareManager;
    private ReplayManager lessonModel;
    private EnterClassroomView enterClassRoomController;
    private VideoCameraView chatView;
    private TeachingToolbar toolbar;
    private OTMScheduleDto schedule;
    private RelativeLayout mainLayout;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout pageNavLayout;
    private RelativeLayout doodleContainer;
    private RelativeLayout toolLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout videoLayout;
    private View coverView;
    private ImageView fullscreenButton;
    private ImageView eraseButton;
    private DoodleView doodleView;
    private LinearLayout courseWareLoadingLayout;
    private String pendingPath;
    private boolean isActive = false;
    private boolean isDrawing = false;
    private long lessonStartTime2 = 0;


    private long remainingSeconds = 0;

    private long elapsedMillis = 0;

    private boolean closeDialogShown = false;
    private int coursePageIndex = 0;
    private int penWidthIndex = 0;
    private int layoutHeight = 0;
    private int keyboardHeightThreshold = 0;

    private OlineBean lessonState = new OlineBean();

    private boolean isUpdatingPen = false;
    private boolean isSendingReset = false;

    private int retryCount = 0;
    private boolean isMicOn = true;
    private boolean isCameraOn = true;

    private float penX = 0, penY = 0;
    private float lastPenX = 0, lastPenY = 0;


    private MotionEvent lastMotionEvent;
    /**
     * Clears isSendingReset 800 ms after a pen lift. Until then, hover points that pass the slop
     * check send no new ACTION_DOWN, so a lift is not followed at once by a fresh stroke.
     */
    private Handler penReleaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isSendingReset = false;
                    break;
            }
        }
    };

    private boolean isReadyForUpload = false;

    private final int minPenWidth = 0;
    private final int maxPenWidth = 1;
    private final int defaultPenColor = 2;
    private final int defaultPenWidth = 3;

    private boolean isDoodleEnabled = true;

    // Fades out the hint text
    private Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (hinterText.getAnimation() != null) {
                hinterText.getAnimation().cancel();
            }

            Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_fade_out);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hinterText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            hinterText.startAnimation(hideAnimation);
        }
    };

    private boolean canRunClock = true;

    // Ticks once a second until the classroom closes
    Runnable clockTask = new Runnable() {
        public void run() {
            if (remainingSeconds >= 0) {
                uiHandler.sendEmptyMessage(1);
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Each tick runs its checks first and decrements afterwards. A value of 30 is shown before it
     * becomes 29.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!isActive) {
                        // closeDialogShown keeps the one-button dialog to a single showing even if
                        // a tick at 0 is handled twice.
                        if (remainingSeconds == 0 && !closeDialogShown) {
                            closeDialogShown = true;
                            AlertDialogUtil.showDialogForOneButton(hostActivity,
                                    "教室已关闭", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            exitClassroom();
                                        }
                                    });
                        }

                        if (remainingSeconds <= 30) {
                            showHintText((remainingSeconds) + "秒后关闭教室", false);
                        }
                    }

                    // Recording is finished one tick before the count reaches 0, and only for role
                    // 1 while the lesson is on.
                    if (remainingSeconds == 1 && UserInfoHelper.getUserInfo().getRole() == 1 && lessonState.isLessonOn()) {
                        finishRecordingData();
                    }
                    --remainingSeconds;
                    break;

            }
        }
    };

    /**
     * Runs on a pool thread. The merge service is started through mergeHandler, which belongs to
     * the looper of the thread that built the fragment.
     */
    private ThreadPoolTask stopRecordTask = new ThreadPoolTask("stopRecordDoodleVideo") {
        @Override
        public void doTask(Object object) {
            new UploadVideoDbHelper().updateFinishClassStatus(schedule.getCourseId(), 0);
            ParamteClass bina = (ParamteClass) object;
            bina.setVideoFilePath(coursewareManager.getAction(0));
            Message message = new Message();
            message.obj = bina;
            message.what = 1;
            mergeHandler.sendMessage(message);
        }
    };

    private Handler mergeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ParamteClass bina = (ParamteClass) msg.obj;
                    DebugUtils.d("hxd", "go merger mp4");
                    Intent mIntent = new Intent(BaseApplication.getInstance(), MergeFilesService.class);
                    mIntent.putExtra("bean", bina.getmCourseBean());
                    mIntent.putExtra("filepath", bina.getFilepath());
                    mIntent.putExtra("mVideoThumb", bina.getmVideoThumb());
                    mIntent.putExtra("videoFilePath", bina.getVideoFilePath());
                    BaseApplication.getInstance().startService(mIntent);
                    break;
            }
        }
    };

    /**
     * Rescheduling stops once isDrawing is true, which the end-of-class prompt below sets.
     */
    Runnable autoSaveTask = new Runnable() {
        public void run() {
            if (!isDrawing) {
                autoSaveHandler.sendEmptyMessage(1);
                autoSaveHandler.postDelayed(this, 1000);
            }
        }
    };

    // Counts the lesson time and asks once whether to end the class after the scheduled end time
    private Handler autoSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // elapsedMillis grows by 1000 per tick and is added to lessonStartTime2. With
                    // a start of 1,000,000 and an end time of 1,060,000, the prompt appears on the
                    // 61st tick.
                    elapsedMillis = elapsedMillis + 1000;
                    if (!isActive && lessonState.isLessonOn() && (elapsedMillis + lessonStartTime2) > schedule.getEndTime()) {
                        if (!isDrawing) {
                            AlertDialogUtil.showAlertDialog(hostActivity, "", getResources().getString(R.string.confirm_classes_over_tips),
                                    getResources().getString(R.string.cancle),
                                    getResources().getString(R.string.sure), null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finishRecordingData();
                                        }
                                    });
                            // Setting isDrawing keeps the prompt to one showing and ends
                            // autoSaveTask at its next run.
                            isDrawing = true;
                        }
                    }
                    break;
            }
        }
    };

    private int[] cursorPos = new int[2];

    private Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    List list = (List) msg.obj;
                    if (list != null && list.size() > 0 && getActivity() != null) {
                        DebugUtils.d("[app]", "下课开启继续上传视频");
                        VideoUploadService.uploadStopped = false;
                        Intent uploadIntent = new Intent(getActivity(), VideoUploadService.class);
                        uploadIntent.putExtra("isUploadList", true);
                        uploadIntent.putParcelableArrayListExtra("UploadList", (ArrayList) list);
                        hostActivity.startService(uploadIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isReceiverRegistered = false;

    /**
     * The dialog is shown only while the fragment is resumed. Otherwise only isReceiverRegistered
     * is set here.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.teltaren.qfd.refresh.room".equals(intent.getAction())) {
                if (isOnResume) {
                    isReceiverRegistered = false;
                    showPermissionChanged();
                } else {
                    isReceiverRegistered = true;
                }
            }
        }
    };

    @Override
    protected IRemoteRobotServiceCallback.Stub initPenServiceCallback() {
        return createPenCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The display width goes into coursePageIndex and the height into penWidthIndex, as the
        // log line shows.
        View rootView = inflater.inflate(R.layout.teaching_oline_fragment_layout, null);

        WindowManager windowManager = (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
        coursePageIndex = windowManager.getDefaultDisplay().getWidth();
        penWidthIndex = windowManager.getDefaultDisplay().getHeight();
        DebugUtils.d("hxd", "mScreenWidth:" + coursePageIndex + " mScreenHeight:" + penWidthIndex);

        // This static flag outlives fragment instances, so it is reset each time the view is
        // built.
        AppConstants.ismovedoodleview = false;
        isReadyForUpload = false;
        pendingPath = null;

        parentFragment = this;
        // schedule must be read from the intent before the course id below is used.
        readIntentExtras();
        eventHandler = new FragmentHandler(this);

        lessonModel = ReplayManagerFactory.getInstance(context);
        DataRepoBean dataRepoBean = new DataRepoBean(schedule.getCourseId());
        lessonModel.init(context, dataRepoBean);

        // From here on this handler only runs posted Runnables, such as the pen positions from
        // createPenCallback.
        networkHandler = new Handler();

        initView(rootView);
        initControllers();
        initTeachingViews();
        setAdapter();

        initCoursewareCallbacks();
        initChatKeyboard();

        reconnectClassroom();

        backButton.setOnClickListener(this);
        TeachMainActivity.setCurrentFragment(this);


        // Posted so it runs after the first layout, when heights and getTop() hold real values.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutHeight = mainLayout.getHeight();
                // For a layout height of 1080 px the threshold is 360 px.
                keyboardHeightThreshold = layoutHeight / 3;

                // The chronometer is re-anchored from the parent bottom to the parent top at its
                // current offset, so a later change in layout height leaves it where it is.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lessonChronometer.getLayoutParams();
                params.topMargin = lessonChronometer.getTop();
                params.bottomMargin = 0;
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lessonChronometer.setLayoutParams(params);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
                params2.topMargin = nameText.getTop();
                params2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                nameText.setLayoutParams(params2);
            }
        });

        CacheUtil.checkCacheTip(context);
        // A bare view with the ivVideoGone id takes the same branch of chatView.onClick as a tap
        // on that control.
        View chatVideoClickTarget = new View(context);
        chatVideoClickTarget.setId(R.id.ivVideoGone);
        chatView.onClick(chatVideoClickTarget);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, so broadcasts are seen before the view exists.
        registerRefreshReceiver();
        currentIndex = 0;
    }

    /**
     * Every pen point passes through this check, lift-offs included. A point no farther than
     * strokeWidth * shapeAlpha from the last accepted point is dropped completely.
     */
    private boolean isPenMovedBeyondSlop() {
        double distance = Math.sqrt(Math.pow(lastPenX - penX, 2) + Math.pow(lastPenY - penY, 2));
        return distance > DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha;
    }


    /**
     * Turns the pen positions reported by the pen service into touch events on the doodle view.
     */
    protected RemoteCallback createPenCallback() {
        return new RemoteCallback(getActivity()) {
            @Override
            public void onPenServiceError(String msg) {

            }

            @Override
            public void onUpdateFirmwareProgress(int size, int vendor) {

            }

            @Override
            public void onUpdateFirmwareFinished() {

            }

            @Override
            public void onStateChanged(int stateCode, final String msg) {

            }

            @Override
            public void onOffLineNoteSyncFinished(String mac, byte[] rawData) {

            }

            @Override
            public void onSyncProgress(String mac, int sum, int cur) {

            }

            @Override
            public void onOffLineNoteHeadReceived(String mac) {

            }

            // Pen callbacks arrive off the main thread, so each point is posted through
            // networkHandler before it touches the doodle view.
            @Override
            public void onPenPositionChanged(final int deviceType, final int x, final int y, final int force, final byte h) {
                networkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugUtils.d("xinw3434", "deviceType:" + deviceType);
                        DevicePoint point = DevicePoint.obtain(deviceType, x, y, force, h);
                        point.setIsHorizontal(true);
                        // The view size lets DevicePoint scale device coordinates into doodle view
                        // pixels, so getWindowX/Y are view-local.
                        point.setWindowWidth(doodleView.getWidth());
                        point.setWindowHeight(doodleView.getHeight());
                        penX = point.getWindowX();
                        penY = point.getWindowY();

                        // The last position moves only when a point is accepted, so small moves
                        // add up until they exceed the slop.
                        if (isPenMovedBeyondSlop()) {
                            lastPenX = penX;
                            lastPenY = penY;
                            long now = SystemClock.uptimeMillis();

                            // A lift-off always ends with ACTION_UP and resets the stroke flags,
                            // whatever state came before.
                            if (point.isLeave()) {

                                isMicOn = true;
                                isUpdatingPen = false;
                                isSendingReset = false;
                                lastMotionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, penX, penY, 0);
                                onTouch(doodleView, lastMotionEvent);
                                penReleaseHandler.sendEmptyMessageDelayed(1, 800);
                                return;
                            }

                            // While the pen writes, the first point opens a stroke with
                            // ACTION_DOWN and later points continue it with ACTION_MOVE.
                            if (point.isRoute()) {
                                isMicOn = false;
                                if (!isUpdatingPen) {
                                    isCameraOn = true;
                                    isUpdatingPen = true;
                                    isSendingReset = false;
                                    lastMotionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, penX, penY, 0);
                                    onTouch(doodleView, lastMotionEvent);
                                } else {

                                    retryCount++;
                                    lastMotionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, penX, penY, 0);
                                    onTouch(doodleView, lastMotionEvent);
                                }
                                return;

                            } else if (isUpdatingPen) {
                                isMicOn = false;
                                isUpdatingPen = false;
                                isSendingReset = true;
                                retryCount = 0;

                                AppConstants.ismovedoodleview = false;

                                lastMotionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, penX, penY, 0);
                                onTouch(doodleView, lastMotionEvent);
                                penReleaseHandler.sendEmptyMessageDelayed(1, 800);
                            } else if (!isSendingReset) {
                                AppConstants.ismovedoodleview = true;
                                lastMotionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, penX, penY, 0);
                                onTouch(doodleView, lastMotionEvent);
                            }
                        }
                    }
                });
            }

            @Override
            public void onRobotKeyEvent(int keyCode) {

            }
        };
    }

    /**
     * This overload sets only the inflater. hostActivity comes from the Activity overload, which
     * the framework also calls when the host is an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    /**
     * Without a courseBean extra, schedule stays an empty OTMScheduleDto, and its title still
     * becomes COURSE_TITLE.
     */
    private void readIntentExtras() {
        this.schedule = new OTMScheduleDto();
        Intent intent = this.hostActivity.getIntent();
        // A stepStatus extra without an int value reads as 0.
        if (intent.hasExtra("stepStatus")) {
            lessonState.setStepStatus(intent.getIntExtra("stepStatus", 0));
        }

        if (intent.hasExtra("classroomId")) {
            lessonState.setClassroomId(intent.getStringExtra("classroomId"));
        }

        if (intent.hasExtra("courseBean")) {
            this.schedule = intent.getParcelableExtra("courseBean");
        }
        TeachingConstant.COURSE_TITLE = schedule.getTitle();
    }

    @Override
    public void initData() {
        // Entering the classroom shows 85 percent at stage three from this point.
        enterClassRoomController.setTargetProgress(85);
        enterClassRoomController.setStage(EnterClassroomView.ConnectStage.three);


        // For course id 42 this gives the account image cache dir followed by
        // teachingOneToManyCourseWares/42/.
        TeachingConstant.COURSE_WARES_DIR = FileUtil.getAccountCacheImageDir() +
                "teachingOneToManyCourseWares/" + schedule.getCourseId() + "/";

        ImageUtil.initImageCache();

        // The helpers and presenter are placed in lessonState before fetchClasstimeAndStart runs.
        this.lessonState.setCoursePictureDbHelper(new CoursePictureDbHelper());
        this.lessonState.setLastPageDbHelper(new LastPageDbHelper());
        this.lessonState.setUploadVideoDbHelper(new UploadVideoDbHelper());
        this.lessonState.setDoodleDelegatePresenter(coursewareManager);
        this.lessonState.setLlCourseWareLoading(courseWareLoadingLayout);


        fetchClasstimeAndStart();

        lessonModel.stop();
        // The casts choose which listener interface each setter gets, since this fragment
        // implements many callback types.
        lessonModel.setUserUriListener((ConfCallbacks.UserUriListener) this);
        lessonModel.setChatListener((ConfCallbacks.ChatListener) this);
        lessonModel.register(context, this);

        confManager = new QuizController(schedule.getCourseId(), this);

        // Role 1 is the same role that finishes recording in uiHandler. Every other role gets the
        // chat view moved to the top left.
        if (UserInfoHelper.getUserInfo().getRole() != 1) {
            this.chatView.moveToTopLeft();
        }
    }
}
