package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.display.layout.ViewportFitter;
import cn.teltaren.android.qtapplib.http.HttpHandler;
import cn.teltaren.android.qtapplib.http.api.response.upDownload.UploadFileResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.ChatSendClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.view.HorizontalListView;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.android.qtapplib.widget.PagerSlidingTabStrip;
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
import cn.teltaren.qfd.teaching.view.JudgeResultView;
import cn.teltaren.qfd.teaching.view.OnCallView;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.RaiseHandView;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.TalkTimeCountdown;
import cn.teltaren.qfd.teaching.view.TeachingNoticeView;
import cn.teltaren.qfd.teaching.view.TeachingToolbar;
import cn.teltaren.qfd.teaching.view.VideoCameraView;
import cn.renrador.pen.IRemoteRobotService;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment for the live one-to-one lesson screen. It implements many view, conference, chat, quiz,
 * pen and menu callbacks, so events from all of them land on this one object.
 */
public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener,
        View.OnLayoutChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        ConfContract.ConfView, CallContract.CallPresenter, ParticipantContract.ParticipantListener,
        ProgressListener, ProgressCallback, QuizController.QuizCallback, ReplayCallbacks.ConfEventCallback,
        ConfCallbacks.ChatListener, ConfCallbacks.UserUriListener, BaseFragment.CommonInitMethod,
        MuteCallbacks.Callback2, PenSettingsPanel.OnPenSelectListener, ImagePickerMenu.OnPhotoOptionListener,
        ShapeToolMenu.OnShapeSelectedListener, EnterClassroomView.ProgressListener, OnCallView.Listener {
    private static final int STATE_IDLE = 0;
    private static final int STATE_TEACHING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_ENDED = 3;
    private static final int STATE_WAITING = 4;
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_CODE = 1003;
    /**
     * Public and static, so it is shared across instances and can be changed from outside this
     * class.
     */
    public static int currentIndex = -1;
    /**
     * Static, so the value is shared by every instance of this fragment. The page-flip buttons do
     * nothing while it is false.
     */
    private static boolean drawingDraft = true;
    private RelativeLayout mainLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout pageNavLayout;
    private RelativeLayout countdownLayout;
    private TeachingToolbar boardController;
    private View enterCoursewareLayout;
    private View enterCourseware;
    private View enterCourseware2;
    private View speakView;
    private RelativeLayout assistantLayout;
    private TextView currentDateView;
    private TextView currentTimeView;
    private TextView hintText1;
    private RaiseHandView raiseHandView;
    private ImageView coursewareLeftImage;
    private ImageView coursewareRightImage;
    private TextView enterCourseTxt;
    private CheckBox eraserCheckBox;
    private View aboveVoiceView;
    private CheckBox audioCheckBox;
    private ImageView fullscreenButton;
    private LinearLayout hintLayout;
    private LinearLayout countdownLayout2;
    private RelativeLayout toolbarLayout;
    private LinearLayout bottomToolbar;
    private OTMScheduleDto scheduleDto;
    private BaseFragment currentFragment;
    private ChatPadMessageAdapter chatAdapter;
    private long lastClickTime;
    private LayoutInflater inflater;
    private View rootView;
    private KJChatKeyboard messageInputBox;
    private ListView messageListView;
    private ImageView bannerImage;
    private PullToRefreshListView messageRefreshList;
    private ChatSendClickUtils chatSendClickUtils;
    private Chronometer lessonChronometer;
    private HackyViewPager coursewarePager;
    private TextView countdownText;
    private ViewPager tabPager;
    private RelativeLayout tabLayout;
    private PagerSlidingTabStrip tabStrip;
    private ImageView coursewareIcon;
    private TeachingCreatNoticeFragment noticeFragment;
    private ScriptPlayInfoPresenter dataController;
    private DoodleView writingBoard;
    private Activity hostActivity;
    private boolean isTeacher;
    private String[] permissions;
    private boolean isSpeakerOn;
    private AudioManager audioManager;
    private Uploader fileUploader;
    private CourseViewPagerAdapter courseAdapter;
    public TextView backButton;
    private PopupWindow recordPopup;
    private TextView recordTimeText;
    private String changeUpdate;
    private FragmentHandler eventHandler;
    private ViewportFitter penController;
    private IRemoteRobotService remoteRobotService;
    private QuizController confManager;
    private OnCallView callManager;
    private TalkTimeCountdown talkTimeCountdown;
    private GroupMemberView groupMemberView;
    private ChatPresenter messageSender;
    private ConfPresenter audioController;
    private CallActionListener conferenceController;
    private DoodlePresenter coursewareManager;
    private ReplayManager lessonModel;
    private EnterClassroomView enterClassRoomController;
    private TeachingOtmPadOnPageChangeListener pageChangeListener;
    private VideoCameraView videoCameraView;
    private JudgeResultView judgeResultView;
    private TeachingNoticeView noticeView;
    private MotionEvent lastMotionEvent;
    private Handler mainHandler;
    public TextView statusText;
    private PopupWindow popupWindow;
    private View deleteView;
    public TextView timeText;
    List<ParticipantModel> participants;
    TextView badgeText;
    private TextView downText;
    private View.OnClickListener popupClickListener;
    private TextView distanceView;
    private TextView memberButton;
    private TextView discussButton;
    private TextView hintText;
    private TextView titleLabel;
    private TextView currentDateLabel;
    private TextView countdownText2;
    private TextView hintSubText2RootView;
    private HorizontalListView thumbnailList;
    private boolean isActive = false;
    private boolean isPaused = false;
    private boolean isChatOpen = false;
    private boolean isFullScreen = false;
    private List<View> pageViews = null;
    private long lessonStartTime = 0L;
    private long lessonEndTime = 0L;
    private long pauseTime = 0L;
    private long resumeTime = 0L;
    private long elapsedTime = 0L;
    private boolean isCoursewareLoaded = false;
    LinkedList<MessageBean> chatMessages = new LinkedList<>();
    private int unreadCount = 0;
    private boolean isKeyboardShown = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean isUploading = false;
    private String voiceSelectOption = "";
    uk.co.senab.photoview.d_2 photoViewAttacher = null;
    private int pageCount = 0;
    private int currentPageIndex = 0;
    private int selectedColorIndex = 0;
    private OlineBean lessonState = new OlineBean();
    private boolean isDrawing = false;
    private boolean isSendingReset = false;
    private int touchCount = 0;
    private boolean canDraw = true;
    private boolean canScroll = true;
    private long lastTouchTime = 0L;
    private float penX = 0f;
    private float penY = 0f;
    private float lastPenX = 0f;
    private float lastPenY = 0f;

    /**
     * Created with the no-argument Handler constructor during field initialization. The fragment
     * must therefore be built on a thread with a Looper, and messages run on that thread. The same
     * applies to the other handlers below.
     */
    private Handler penReleaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 clears isSendingReset, so another reset can be sent.
                case 1:
                    isSendingReset = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each run queues one tick on countdownHandler and schedules itself again a second later. It
     * keeps going only while the remaining time is not negative. The handler lowers the value
     * after each tick, so the tick showing 0 is the last one and the zero branch below runs only
     * once.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            //开启上课倒计时
            if (lessonState.getTimeBeforeLesson() >= 0) {
                countdownHandler.sendEmptyMessage(1);
                countdownHandler.postDelayed(this, 1000);
            }

        }
    };

    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: // 倒计时

                    // The text updates and the start-of-lesson handling are skipped once the
                    // lesson is active. The decrement at the end of this case still runs.
                    if (!isActive) {
                        if (lessonState.getTimeBeforeLesson() < 60) {
                            countdownText2.setText("还有" + lessonState.getTimeBeforeLesson() + "秒");
                            distanceView.setText("距离上课时间：" + lessonState.getTimeBeforeLesson() + "秒");
                        } else {
                            // Minutes are rounded up by integer division plus one. For example,
                            // 125 seconds shows as 125 / 60 + 1 = 3 minutes.
                            countdownText2.setText("还有" + ((int) (lessonState.getTimeBeforeLesson() / 60 + 1) + "分钟"));
                            distanceView.setText("距离上课时间：" + ((int) (lessonState.getTimeBeforeLesson() / 60 + 1) + "分钟"));
                        }

                        // 课间倒计时是否结束
                        if (lessonState.getTimeBeforeLesson() == 0) {
                            if (UserInfoHelper.getUserInfo() != null) {
                                // Role 1 gets a dialog to either delay or start the lesson. Role 4
                                // gets the courseware view instead.
                                if (UserInfoHelper.getUserInfo().getRole() == 1) {
                                    assistantLayout.setVisibility(View.GONE);
                                    updateLessonState(1);
                                    AlertDialogUtil.showAlertDialog(hostActivity, 0, R.string.start_lesson_hint,
                                            R.string.delay, R.string.start_lesson, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startCountdown(179000);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            uploadScriptAndStart();
                                        }
                                    });

                                } else if (UserInfoHelper.getUserInfo().getRole() == 4) {
                                    countdownText2.setText(R.string.teaching_coursewares_not_prepared);
                                    hintSubText2RootView.setVisibility(View.GONE);

                                    // The pager is shown only when the courseware is ready, but it
                                    // is refreshed in either case.
                                    if (lessonState.isCourseWareReady()) {
                                        if (bottomLayout.getVisibility() == View.VISIBLE) {
                                            bottomLayout.setVisibility(View.GONE);
                                        }
                                        coursewarePager.setVisibility(View.VISIBLE);
                                    }
                                    coursewarePager.refresh();
                                }
                            }
                        }
                    }

                    // Runs on every tick whether or not the fragment is active, so the value keeps
                    // falling below zero. Once it is negative, countdownRunnable stops
                    // rescheduling.
                    lessonState.setTimeBeforeLesson(lessonState.getTimeBeforeLesson() - 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every branch falls through to boardController.onClick. The only exception is the camera
     * button, which returns early with a toast when doodle data cannot be sent yet.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.flDrawer) {
                // 抽屉按钮只交给工具栏处理
            } else if (id == R.id.flPreView) {
                // 点击了预览按钮 缩略图隐藏时显示，显示时隐藏
                setPreviewVisible(thumbnailList.getVisibility() == View.GONE);
            } else if (id == R.id.flFlipLeft) {
                // 上翻页
                if (!BtnClickUtils.isFastDoubleClick2() && drawingDraft) {
                    turnToPrevPage(false);
                }
            } else if (id == R.id.flFlipRight) {
                // 下翻页
                if (!BtnClickUtils.isFastDoubleClick2() && drawingDraft) {
                    turnToNextPage(false);
                }
            } else if (id == R.id.flColor) {
                // 取色
                setPreviewVisible(false);
            } else if (id == R.id.flShape) {
                // 选择形状
                setPreviewVisible(false);
            } else if (id == R.id.flErase) {
                // 橡皮擦
            } else if (id == R.id.flDraft) {
                // 画草稿
                updateCurrentPage(lessonState.getDraftSelection());
            } else if (id == R.id.flClear) {
                // 删除画笔
            } else if (id == R.id.flCamera) {
                // 拍照
                if (lessonState.isCanSendDoodleData()) {
                    setPreviewVisible(false);
                } else {
                    ToastUtils.toastShort(context, R.string.lesson_on_usable);
                    return;
                }
            } else if (id == R.id.vMatchParent) {
                // 隐藏缩略图列表
                setPreviewVisible(false);
            }
            boardController.onClick(v);
        }
    };
    private long currentUiDate = 0L;

    private HashMap<String, String> mutedUsers = new HashMap<>();
    private boolean isReadyForUpload = false;
    /**
     * A zero-length array, so it carries no data.
     */
    private final byte[] lockObject = new byte[0];
    HttpHandler uploadHandler = new HttpHandler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // msg.obj is cast for every message code, so it must be a HandlerPara or null whatever
            // the code is.
            HttpHandler.HandlerPara para = (HttpHandler.HandlerPara) msg.obj;
            switch (what) {
                case 1:
                    DebugUtils.printLogI("hxd", "1");
                    break;

                // Failure path: the progress dialog is hidden before the toast.
                case 2:
                    hidenProgessDialog();
                    DebugUtils.printLogI("hxd", "上传图片失败");
                    ToastUtils.toastShort(context, R.string.send_failed);
                    break;

                case 3:
                    hidenProgessDialog();
                    // On success the result object must be an UploadFileResp.FileEntity.
                    UploadFileResp.FileEntity obj2 = (UploadFileResp.FileEntity) para.getResultObj();
                    String url = obj2.getFileUrl();
                    File existFile = new File(lessonState.getPicLocalUrl());
                    String str = lessonState.getPicLocalUrl();
                    // 上传成功后去掉本地文件名的后 4 个字符
                    int nameLen = existFile.getName().length() - 4;
                    String substring = existFile.getName().substring(0, nameLen);
                    FileUtil.renameFile(str, substring);
                    // The stored path drops the same four trailing characters, so it matches the
                    // renamed file. For example, "/x/abc.jpg" becomes "/x/abc".
                    lessonState.setPicLocalUrl(str.substring(0, str.length() - 4));
                    // Runs only after the local file has been renamed and the stored path updated.
                    syncPicToServer(url);
                    DebugUtils.printLogI("hxd", "上传图片成功:" + obj2.getFileUrl());
                    break;

                default:
                    break;
            }
        }

    };

    private int pendingPage = -2;
    /**
     * Final fields, so every constructor must assign them.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int longPressTimeout;
    private boolean isDoodleEnabled;
    private Handler uiHandler;
    private boolean isRecording;
    Runnable clockTask;
    private Handler drawHandler;
    private ThreadPoolTask stopRecordTask;
    private Handler autoSaveHandler;
    Runnable autoSaveTask;
    private Handler mergeHandler;
    private int[] cursorPos;
    private Handler networkHandler;
    private boolean isReceiverRegistered;
    private BroadcastReceiver refreshReceiver;
}
