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
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.callback.ProgressCallback;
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
import cn.teltaren.qfd.teaching.view.OnCallView;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.RaiseHandView;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.TalkTimeCountdown;
import cn.teltaren.qfd.teaching.view.TeachingNoticeView;
import cn.teltaren.qfd.teaching.view.TeachingToolbar;
import cn.teltaren.qfd.teaching.view.VideoCameraView;
import cn.renrador.pen.IRemoteRobotService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.ParamteClass;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.datamanager.CoursePictureDbHelper;
import cn.teltaren.android.qtapplib.datamanager.LastPageDbHelper;
import cn.teltaren.android.qtapplib.datamanager.UploadVideoDbHelper;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.service.MergeFilesService;
import cn.teltaren.android.qtapplib.service.VideoUploadService;
import cn.teltaren.android.qtapplib.utils.CacheUtil;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.qfd.teaching.activity.TeachMainActivity;
import cn.renrador.model.DevicePoint;
import cn.renrador.pen.IRemoteRobotServiceCallback;
import cn.renrador.pen.callback.RemoteCallback;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.Toast;
import cn.teltaren.android.qtapplib.adapter.PreViewListAdapter;
import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.justalk.DoodleBrushController;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.qfd.teaching.view.RaiseHandView2;
import android.app.DialogFragment;
import cn.teltaren.android.qtapplib.bean.Faceicon;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.task.CourseWaresDownloadTask;
import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.widget.Emojicon;
import cn.teltaren.android.qtapplib.widget.EmojiconEditHelper;
import cn.teltaren.android.qtapplib.widget.OnOperationListener;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import cn.teltaren.android.qtapplib.agora.utils.DoodleCacheUtil;
import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.qfd.teaching.model.ChatMessage;
import org.json.JSONObject;
import cn.teltaren.android.qtapplib.bean.CoursePictureBean;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.SyncPicUrlResp;
import cn.renrador.model.symbol.DeviceType;
import cn.thinkjoy.common.protocol.ResponseT;
import retrofit.Retrofit;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraConfDelegate;
import cn.teltaren.android.qtapplib.bean.MuteAudioBean;
import cn.teltaren.android.qtapplib.bean.MuteVideoBean;
import cn.teltaren.android.qtapplib.bean.VolumnBean;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ClasstimeResp;
import cn.teltaren.android.qtapplib.service.ScriptFileUploadService;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.qfd.teaching.task.CourseReplyUploadTask;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import cn.teltaren.android.qtapplib.bean.LastPageBean;
import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.qfd.teaching.view.StudentTestView;
import cn.teltaren.qfd.teaching.view.TeachingOTMJudgeResultView;
import cn.teltaren.qfd.teaching.view.TeachingOTMSingleResultView;
import cn.teltaren.qfd.teaching.view.TeachingOTMMultiResultView;
import cn.teltaren.qfd.teaching.view.TeachingTestView;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import cn.teltaren.android.qtapplib.bean.UpLoadVideoBean;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener,
        View.OnLayoutChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        ConfContract.ConfView, CallContract.CallPresenter, ParticipantContract.ParticipantListener,
        ProgressListener, ProgressCallback, QuizController.QuizCallback, ReplayCallbacks.ConfEventCallback,
        ConfCallbacks.ChatListener, ConfCallbacks.UserUriListener, BaseFragment.CommonInitMethod,
        PenSettingsPanel.OnPenSelectListener, ImagePickerMenu.OnPhotoOptionListener,
        ShapeToolMenu.OnShapeSelectedListener, EnterClassroomView.ProgressListener,
        GroupMemberView.OnMemberItemClickListener {
    private static final int STATE_IDLE = 0;
    private static final int STATE_TEACHING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_ENDED = 3;
    private static final int STATE_WAITING = 4;
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_CODE = 1003;
    /**
     * Static, so it holds one value however many instances exist. onCreate sets it to 0 and
     * clearPendingTasks, run from onDestroy, sets it back to -1.
     */
    public static int currentIndex = -1;
    /**
     * Static gate on toolbar page flips and on showDraftPicture. showDraftPicture clears it while
     * it looks up a cached bitmap or asks for a parse, and sets it again before returning, so
     * flips are ignored only during that call.
     */
    private static boolean drawingDraft = true;
    private RelativeLayout mainLayout;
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
    private ImageView raiseHandTipView;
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
    private QuizController quizController;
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
    private TeachingNoticeView noticeView;
    private MotionEvent lastMotionEvent;
    private Handler mainHandler;
    public TextView statusText;
    private PopupWindow popupWindow;
    private TextView deleteView;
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
    private HorizontalListView thumbnailList;
    /**
     * The countdown, closing-clock and end-of-class handlers update their views only while this is
     * false.
     */
    private boolean isActive = false;
    private boolean isPaused = false;
    private boolean isChatOpen = false;
    private boolean isFullScreen = false;
    private List<View> pageViews = null;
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
    /**
     * The state object shared by the doodle presenter, toolbar, notice view, page listener and
     * replay saves. It holds the current page, url maps keyed by flat page index (teacher pages,
     * then drafts, then pictures), lesson flags and the database helpers. getOlineBean hands out
     * this same instance.
     */
    private OlineBean lessonState = new OlineBean();
    /**
     * Set when the end-of-class prompt is first shown. autoSaveTask checks it before rescheduling,
     * so the once-a-second end-time check stops for good afterwards.
     */
    private boolean classOverPromptShown = false;
    /**
     * True from the moment a pen stroke ends (a non-route point after a route) until
     * penReleaseHandler clears it 800 ms later. While it is true, hovering pen points do not send
     * a fresh ACTION_DOWN to the board.
     */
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
     * Message 1 is sent 800 ms after the pen lifts or ends a stroke, and it clears isSendingReset.
     * Other codes are ignored.
     */
    private Handler penReleaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isSendingReset = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs once a second on countdownHandler while timeBeforeLesson is not negative. Each run
     * posts message 1, which does the view work and the decrement. After startCountdown(179000)
     * the value goes from 179 down to 0, giving 180 messages, and the run that finds -1 stops
     * rescheduling.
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

    /**
     * Message 1 shows the time left before class and then takes one second off it. Under 60
     * seconds the text is in seconds. Otherwise it is whole minutes, integer division plus one, so
     * 125 s and 120 s both show 3 minutes and 60 s shows 2.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: // 倒计时

                    if (!isActive) {
                        if (lessonState.getTimeBeforeLesson() < 60) {
                            countdownView2.setText("还有" + lessonState.getTimeBeforeLesson() + "秒");
                            distanceView.setText("距离上课时间：" + lessonState.getTimeBeforeLesson() + "秒");
                        } else {
                            countdownView2.setText("还有" + ((int) (lessonState.getTimeBeforeLesson() / 60 + 1) + "分钟"));
                            distanceView.setText("距离上课时间：" + ((int) (lessonState.getTimeBeforeLesson() / 60 + 1) + "分钟"));
                        }

                        // 课间倒计时是否结束
                        if (lessonState.getTimeBeforeLesson() == 0) {
                            if (UserInfoHelper.getUserInfo() != null) {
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
                                    countdownView2.setText(R.string.teaching_coursewares_not_prepared);
                                    hintSubText.setVisibility(View.GONE);

                                    if (lessonState.isCourseWareReady()) {
                                        if (assistantLayout.getVisibility() == View.VISIBLE) {
                                            assistantLayout.setVisibility(View.GONE);
                                        }
                                        coursewarePager.setVisibility(View.VISIBLE);
                                    }
                                    coursewarePager.refresh();
                                }
                            }
                        }
                    }

                    // The decrement runs on every message whatever isActive holds, so
                    // countdownRunnable still reaches -1 and stops even when no view is updated.
                    lessonState.setTimeBeforeLesson(lessonState.getTimeBeforeLesson() - 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies each toolbar button's local side effects, then forwards the click to
     * boardController. Page flips are dropped on a fast double click or while drawingDraft is
     * false. The camera button returns before forwarding, with a toast, while doodle data may not
     * yet be sent.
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
            // Every click that reaches this line is also handled by the toolbar itself, so the
            // local steps above only add to its behaviour.
            boardController.onClick(v);
        }
    };
    /**
     * Date of the latest chat batch, written by onMessageReceive.
     */
    private long currentUiDate = 0L;

    /**
     * User ids muted one at a time by control type 5, each mapped to "0". Type 6 removes the id
     * again.
     */
    private HashMap<String, String> mutedUsers = new HashMap<>();
    /**
     * Set true under lockObject once the conference is joined. Until then, a picture picked in
     * onActivityResult waits in pendingPath, and onJoinSucceeded uploads it.
     */
    private boolean isReadyForUpload = false;
    /**
     * Guards pendingPath and isReadyForUpload, which onActivityResult and onJoinSucceeded both
     * read and change.
     */
    private final byte[] lockObject = new byte[0];
    /**
     * Receives the picture uploader's results. What 1 is only logged. What 2 closes the progress
     * dialog with a failure toast. What 3 carries the uploaded file's url and goes on to
     * syncPicToServer.
     */
    HttpHandler uploadHandler = new HttpHandler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            HttpHandler.HandlerPara para = (HttpHandler.HandlerPara) msg.obj;
            switch (what) {
                case 1:
                    DebugUtils.printLogI("hxd", "1");
                    break;

                case 2:
                    hidenProgessDialog();
                    DebugUtils.printLogI("hxd", "上传图片失败");
                    ToastUtils.toastShort(context, R.string.send_failed);
                    break;

                case 3:
                    hidenProgessDialog();
                    UploadFileResp.FileEntity fileEntity = (UploadFileResp.FileEntity) para.getResultObj();
                    String url = fileEntity.getFileUrl();
                    File existFile = new File(lessonState.getPicLocalUrl());
                    String str = lessonState.getPicLocalUrl();
                    // 上传成功后去掉本地文件名的后 4 个字符
                    int nameLen = existFile.getName().length() - 4;
                    // A file named "photo_1.jpg" (11 characters) gives nameLen 7, so
                    // FileUtil.renameFile gets "photo_1" and picLocalUrl loses the same 4
                    // characters from its end. syncPicToServer later reads this shortened path.
                    String substring = existFile.getName().substring(0, nameLen);
                    FileUtil.renameFile(str, substring);
                    lessonState.setPicLocalUrl(str.substring(0, str.length() - 4));
                    syncPicToServer(url);
                    DebugUtils.printLogI("hxd", "上传图片成功:" + fileEntity.getFileUrl());
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Target page of queued flips, or -2 when none is queued. The first flip counts from curPage
     * and later ones move on from the pending value. From page 5, two quick next taps queue 6 and
     * then 7, and since each flip removes the earlier message 0, only 7 is shown. onPageSelect
     * puts it back to -2 once a switch goes through.
     */
    private int pendingPage = -2;
    /**
     * Gesture thresholds; nothing assigns or reads them.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int longPressTimeout;

    private boolean isDoodleEnabled = true;

    /**
     * Message 1, posted each second by clockTask, runs the countdown to the classroom closing.
     * remainingSeconds is decremented after each tick.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!isActive) {
                        // At 0 the closed dialog appears once. closeDialogShown is shared with
                        // onClassroomClosed, so whichever fires first shows the only dialog, and
                        // its button leaves via exitClassroom.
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

                        // From 30 seconds down the hint shows the seconds left. It is not
                        // auto-cleared, so each tick overwrites it.
                        if (remainingSeconds <= 30) {
                            showHintText((remainingSeconds) + "秒后关闭教室", false);
                        }
                    }

                    // One second before closing, a role 1 user whose lesson is still on ends it
                    // through finishRecordingData. This check does not depend on isActive.
                    if (remainingSeconds == 1 && UserInfoHelper.getUserInfo().getRole() == 1 && lessonState.isLessonOn()) {
                        finishRecordingData();
                    }
                    --remainingSeconds;
                    break;

            }
        }
    };
    private boolean isRecording;

    // Ticks once a second until the classroom closes
    Runnable clockTask = new Runnable() {
        public void run() {
            // The chain stops after the tick that sees 0, because that tick leaves
            // remainingSeconds at -1. From 3 it sends ticks at 3, 2, 1 and 0.
            if (remainingSeconds >= 0) {
                uiHandler.sendEmptyMessage(1);
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    // Fades out the hint text
    private Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message fades the hint out. A fade already running is cancelled first so two
            // fades do not overlap. The view is hidden only when the fade ends.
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

    /**
     * Expects a ParamteClass as its parameter. It marks the course's finish status 0 in the upload
     * database, stops the doodle video recording to get the video file path, and hands the filled
     * parameters to mergeHandler as message 1.
     */
    private ThreadPoolTask stopRecordTask = new ThreadPoolTask("stopRecordDoodleVideo") {
        @Override
        public void doTask(Object object) {
            new UploadVideoDbHelper().updateFinishClassStatus(schedule.getCourseId(), 0);
            ParamteClass mergeParams = (ParamteClass) object;
            mergeParams.setVideoFilePath(coursewareManager.stopRecordDoodleVideo(0));
            Message message = new Message();
            message.obj = mergeParams;
            message.what = 1;
            mergeHandler.sendMessage(message);
        }
    };

    // Counts the lesson time and asks once whether to end the class after the scheduled end time
    private Handler autoSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // elapsedMillis grows by 1000 per tick and is added to sysTime. With
                    // a start of 1,000,000 and an end time of 1,060,000, the prompt appears on the
                    // 61st tick.
                    elapsedMillis = elapsedMillis + 1000;
                    if (!isActive && lessonState.isLessonOn() && (elapsedMillis + sysTime) > schedule.getEndTime()) {
                        if (!classOverPromptShown) {
                            AlertDialogUtil.showAlertDialog(hostActivity, "", getResources().getString(R.string.confirm_classes_over_tips),
                                    getResources().getString(R.string.cancle),
                                    getResources().getString(R.string.sure), null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finishRecordingData();
                                        }
                                    });
                            // Setting classOverPromptShown keeps the prompt to one showing and ends
                            // autoSaveTask at its next run.
                            classOverPromptShown = true;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Rescheduling stops once classOverPromptShown is true, which the end-of-class prompt below sets.
     */
    Runnable autoSaveTask = new Runnable() {
        public void run() {
            if (!classOverPromptShown) {
                autoSaveHandler.sendEmptyMessage(1);
                autoSaveHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Message 1 copies the merge parameters into extras and starts MergeFilesService through the
     * application instance, so the start does not need this fragment's activity.
     */
    private Handler mergeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ParamteClass mergeParams = (ParamteClass) msg.obj;
                    DebugUtils.d("hxd", "go merger mp4");
                    Intent mIntent = new Intent(BaseApplication.getInstance(), MergeFilesService.class);
                    mIntent.putExtra("bean", mergeParams.getmCourseBean());
                    mIntent.putExtra("filepath", mergeParams.getFilepath());
                    mIntent.putExtra("mVideoThumb", mergeParams.getmVideoThumb());
                    mIntent.putExtra("videoFilePath", mergeParams.getVideoFilePath());
                    BaseApplication.getInstance().startService(mIntent);
                    break;
            }
        }
    };

    /**
     * Screen position of the quiz button. getLocationOnScreen fills it only when the test popup is
     * first built, and later showings reuse that position.
     */
    private int[] cursorPos = new int[2];

    /**
     * Message 1003 carries the list of videos whose upload stopped during class. A non-empty list
     * with an attached activity clears VideoUploadService's static stop flag and restarts the
     * service in list mode.
     */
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
    /**
     * Set when the refresh broadcast arrives while the fragment is not resumed, so onResume can
     * show the permission dialog. Cleared when the receiver shows the dialog itself.
     */
    private boolean isReceiverRegistered;

    /**
     * Listens for the local refresh-room broadcast. While resumed it shows the permission-changed
     * dialog at once; otherwise it defers to onResume through isReceiverRegistered.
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
    public TextView noticeText;
    public TextView bottomText;
    private TextView hinterText;
    private BaseFragment parentFragment;
    private LayoutInflater layoutInflater;
    private VideoCameraView chatView;
    private TeachingToolbar toolbar;
    private OTMScheduleDto schedule;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout doodleContainer;
    private RelativeLayout toolLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout videoLayout;
    private View coverView;
    private ImageView eraseButton;
    private DoodleView doodleView;// 涂鸦画板
    private LinearLayout courseWareLoadingLayout;
    private String pendingPath;
    /**
     * Server time in ms from the class-time request. It is the reference for the chronometer, the
     * closing clock, the before-class countdown, the end-of-class check and the exit statistics.
     */
    private long sysTime = 0;


    /**
     * Seconds left before the classroom closes, set by startCountdown() and counted down by
     * uiHandler.
     */
    private long remainingSeconds = 0;

    /**
     * Milliseconds counted by autoSaveHandler since it started. Added to sysTime, it estimates the
     * current server time.
     */
    private long elapsedMillis = 0;

    private boolean closeDialogShown = false;
    /**
     * Holds the display width read in onCreateView. setAdapter passes it to
     * CourseViewPagerAdapter.
     */
    private int coursePageIndex = 0;
    /**
     * Holds the display height read in onCreateView.
     */
    private int penWidthIndex = 0;
    private int layoutHeight = 0;
    /**
     * A third of mainLayout's height, measured after the first layout. A jump of the bottom edge
     * larger than this is treated as the soft keyboard opening or closing. A 1200 px layout gives
     * 400.
     */
    private int keyboardHeightThreshold = 0;

    private boolean isUpdatingPen = false;

    /**
     * Counts the ACTION_MOVE events of the current pen stroke and is reset when the stroke ends.
     */
    private int retryCount = 0;
    /**
     * The pen callback sets isMicOn false while the pen draws a route and true when it lifts.
     * isCameraOn is set true at the start of each stroke.
     */
    private boolean isMicOn = true;
    private boolean isCameraOn = true;

    private final int minPenWidth = 0;
    private final int maxPenWidth = 1;
    private final int defaultPenColor = 2;
    private final int defaultPenWidth = 3;

    /**
     * Cleared by the first onMuteVideo and not set again here. Afterwards, a decoded role 1 video
     * is still enabled but no longer expanded.
     */
    private boolean canRunClock = true;

    /**
     * Gives the base pen-service fragment the callback built by createPenCallback.
     */
    @Override
    protected IRemoteRobotServiceCallback.Stub initPenServiceCallback() {
        return createPenCallback();
    }

    /**
     * The order of steps matters. readIntentExtras must fill schedule before the replay model is
     * bound to its course id. initView must find the views before initControllers builds
     * presenters on them. initListenersAndState needs those presenters. startJoinConf then starts
     * the login chain that the rest of the entry follows.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.teaching_oline_fragment_layout, null);

        WindowManager windowManager = (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
        // Display size in pixels, kept in coursePageIndex and penWidthIndex.
        coursePageIndex = windowManager.getDefaultDisplay().getWidth();
        penWidthIndex = windowManager.getDefaultDisplay().getHeight();
        DebugUtils.d("hxd", "mScreenWidth:" + coursePageIndex + " mScreenHeight:" + penWidthIndex);

        // The static doodle-move flag and the upload hand-off state start clean for each new
        // screen.
        AppConstants.ismovedoodleview = false;
        isReadyForUpload = false;
        pendingPath = null;

        parentFragment = this;
        readIntentExtras();
        eventHandler = new FragmentHandler(this);

        // The replay manager is bound to this course before the views are built, because initView
        // reads its course id for the mute status.
        lessonModel = ReplayManagerFactory.getInstance(context);
        DataRepoBean dataRepoBean = new DataRepoBean(schedule.getCourseId());
        lessonModel.bindCourse(context, dataRepoBean);

        // A new Handler on the UI thread. The pen callback posts its point handling through it, so
        // pen points reach the board on that thread.
        networkHandler = new Handler();

        initView(rootView);
        initControllers();
        initTeachingViews();
        setAdapter();
        // the views' listeners and the board's callbacks, once the presenters stand
        initListenersAndState();

        initCoursewareCallbacks();
        initChatKeyboard();

        // Shows the entry overlay and begins login if the network and mic checks pass.
        startJoinConf();

        backButton.setOnClickListener(this);
        TeachMainActivity.setCurrentFragment(this);


        // Runs after the first layout, so real heights exist. The keyboard threshold is derived
        // here. The chronometer and the student page counter are re-anchored from the bottom to
        // the top at their current top, so later bottom-margin changes for the keyboard leave them
        // where they are.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutHeight = mainLayout.getHeight();
                keyboardHeightThreshold = layoutHeight / 3;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lessonChronometer.getLayoutParams();
                params.topMargin = lessonChronometer.getTop();
                params.bottomMargin = 0;
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lessonChronometer.setLayoutParams(params);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) stuPageNumText.getLayoutParams();
                params2.topMargin = stuPageNumText.getTop();
                params2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                stuPageNumText.setLayoutParams(params2);
            }
        });

        CacheUtil.checkCacheTip(context);
        // A bare View carrying the ivVideoGone id is passed to chatView.onClick, which runs that
        // button's handling once without a user tap.
        View chatVideoClickTarget = new View(context);
        chatVideoClickTarget.setId(R.id.ivVideoGone);
        chatView.onClick(chatVideoClickTarget);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so a refresh broadcast is caught for the
        // fragment's whole life, paused periods included.
        registerRefreshReceiver();
        currentIndex = 0;
    }

    /**
     * Every pen point passes through this check, lift-offs included. A point other than a
     * lift-off no farther than strokeWidth * shapeAlpha from the last accepted point is dropped
     * completely.
     */
    private boolean isPenMovedBeyondSlop() {
        // Plain Euclidean distance. From a last point (0,0) to (3,4) it is 5, so the point counts
        // only if strokeWidth * shapeAlpha is below 5.
        double distance = Math.sqrt(Math.pow(lastPenX - penX, 2) + Math.pow(lastPenY - penY, 2));
        return distance > DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha;
    }


    /**
     * Turns the pen positions reported by the pen service into touch events on the doodle view.
     */
    protected RemoteCallback createPenCallback() {
        // Only onPenPositionChanged does work; the other pen-service events are ignored.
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

            @Override
            public void onPenPositionChanged(final int deviceType, final int x, final int y, final int force, final byte h) {
                // Pen points arrive from the pen service. Posting them to networkHandler keeps the
                // view and touch work on the UI thread.
                networkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DebugUtils.d("xinw3434", "deviceType:" + deviceType);
                        DevicePoint point = DevicePoint.obtain(deviceType, x, y, force, h);
                        // The point is mapped onto the doodle view's current size in landscape
                        // before its window coordinates are read.
                        point.setIsHorizontal(true);
                        point.setWindowWidth(doodleView.getWidth());
                        point.setWindowHeight(doodleView.getHeight());
                        penX = point.getWindowX();
                        penY = point.getWindowY();

                        // A lift-off is handled in every case. Other points must pass the slop
                        // test, and only accepted points update the last pen position.
                        if (isPenMovedBeyondSlop() || point.isLeave()) {
                            lastPenX = penX;
                            lastPenY = penY;
                            long now = SystemClock.uptimeMillis();

                            // Lift-off ends any stroke with ACTION_UP, clears the stroke flags and
                            // schedules isSendingReset to be cleared 800 ms later.
                            if (point.isLeave()) {

                                isMicOn = true;
                                isUpdatingPen = false;
                                isSendingReset = false;
                                lastMotionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, penX, penY, 0);
                                onTouch(doodleView, lastMotionEvent);
                                penReleaseHandler.sendEmptyMessageDelayed(1, 800);
                                return;
                            }

                            // Route points draw. The first point of a stroke sends ACTION_DOWN and
                            // marks the stroke open; later ones send ACTION_MOVE and are counted
                            // in retryCount.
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
                                // The first non-route point after a stroke closes it with
                                // ACTION_UP. It sets isSendingReset so that hover points in the
                                // next 800 ms do not start a new ACTION_DOWN.
                                isMicOn = false;
                                isUpdatingPen = false;
                                isSendingReset = true;
                                retryCount = 0;

                                AppConstants.ismovedoodleview = false;

                                lastMotionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, penX, penY, 0);
                                onTouch(doodleView, lastMotionEvent);
                                penReleaseHandler.sendEmptyMessageDelayed(1, 800);
                            } else if (!isSendingReset) {
                                // Hover with no reset pending. Each accepted point sends an
                                // ACTION_DOWN with ismovedoodleview set, which onTouch passes to
                                // the doodle presenter's touch-down.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // initView uses this inflater for the chat list's header view.
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // hostActivity is used for the intent, dialogs and fragment manager, so it must be set
        // before onCreateView runs.
        this.hostActivity = activity;
    }

    private void readIntentExtras() {
        // Defaults schedule to an empty OTMScheduleDto when the intent has no courseBean, so later
        // getCourseId calls still have an object to use.
        this.schedule = new OTMScheduleDto();
        Intent intent = this.hostActivity.getIntent();
        if (intent.hasExtra("stepStatus")) {
            lessonState.setStepStatus(intent.getIntExtra("stepStatus", 0));
        }

        if (intent.hasExtra("classroomId")) {
            lessonState.setClassroomId(intent.getStringExtra("classroomId"));
            // the classroom's channel is named by its id
            TeachingConstant.CHANNEL_NAME = lessonState.getClassroomId();
        }

        if (intent.hasExtra("courseBean")) {
            this.schedule = intent.getParcelableExtra("courseBean");
        }
        // The title goes into the static COURSE_TITLE, which onDestroy empties again.
        TeachingConstant.COURSE_TITLE = schedule.getTitle();
    }

    @Override
    public void initData() {
        // Runs from onLoginSucceeded, moving the entry progress to 85 at stage three.
        enterClassRoomController.setTargetProgress(85);
        enterClassRoomController.setConnectStage(EnterClassroomView.ConnectStage.three);


        // Each course gets its own courseware folder under the account's image cache.
        TeachingConstant.COURSE_WARES_DIR = FileUtil.getAccountCacheImageDir() +
                "teachingOneToManyCourseWares/" + schedule.getCourseId() + "/";

        ImageUtil.initImageCache();

        // lessonState receives its database helpers, the doodle presenter and the loading view
        // before courseware loading starts.
        this.lessonState.setCoursePictureDbHelper(new CoursePictureDbHelper());
        this.lessonState.setLastPageDbHelper(new LastPageDbHelper());
        this.lessonState.setUploadVideoDbHelper(new UploadVideoDbHelper());
        this.lessonState.setDoodleDelegatePresenter(coursewareManager);
        this.lessonState.setLlCourseWareLoading(courseWareLoadingLayout);


        // Starts the class-time request, which on success continues to courseware loading.
        fetchClasstimeAndStart();

        lessonModel.clearAllMsg();
        lessonModel.addUserUriListener((ConfCallbacks.UserUriListener) this);
        lessonModel.setChatNoticeListener((ConfCallbacks.ChatListener) this);

        // Replaces the quiz controller that resetDrawingState created in onCreateView;
        // onJoinSucceeded replaces it once more.
        quizController = new QuizController(schedule.getCourseId(), this);

        // Users other than role 1 have their video view moved to the top left.
        if (UserInfoHelper.getUserInfo().getRole() != 1) {
            this.chatView.moveToTopLeft();
        }
    }
	private RelativeLayout bottomPanel;
	private View doodleToolsView;
	private View overlayView;
	private View placeholderView;
	private RelativeLayout timeBeforeClassLayout;
	private TextView createNoticeButton;
	private ImageView handStatusIcon;
	private ImageView teaLessonStateIcon;
	private TextView teaLessonStateText;
	private LinearLayout controlBarLayout;
	private View contentView;
	private KJChatKeyboard chatKeyboard;
	private ChatSendClickUtils sendClickUtils;
	private TextView msgTipText;
	private ViewPager pagerView;
	private RelativeLayout toolboxLayout;
	private GroupMemberView attendanceView;
	private RaiseHandView2 handPanel;
	private TeachingNoticeView boardView;
	TextView statusView;
	private TextView classTimeText;
	private TextView normalScreenView;
	private TextView returnToCourseWareText;
	private TextView stuPageNumText;
	private TextView draftText;
	private TextView countdownView2;
	private TextView hintSubText;
	// 1 while the user browses older chat messages
	private int chatListStatus = 0;
	private int newMsgCount = 0;

	@Override
	public void initView(View view) {
		// Must run after lessonModel is bound, because the mute status is stored per course id.
		createNoticeButton = (TextView) view.findViewById(R.id.teacher_oline_creat_notice_btn);
		coursewareIcon = (ImageView) view.findViewById(R.id.hide_side_bar_btn_pad);
		msgTipText = (TextView) view.findViewById(R.id.msg_tip);
		thumbnailList = (HorizontalListView) view.findViewById(R.id.hlvCourseware);
		doodleView = (DoodleView) view.findViewById(R.id.dv);
		// The brush controller wraps the doodle view. initDoodleTools passes it to the toolbar, so
		// it must be set first.
		lessonState.setDoodleTools(new DoodleBrushController(context, doodleView));
		mainLayout = (RelativeLayout) view.findViewById(R.id.rlMain);
		bottomPanel = (RelativeLayout) view.findViewById(R.id.rlSnapView);
		contentLayout = (RelativeLayout) view.findViewById(R.id.rlTeachingArea);
		pageNavLayout = (RelativeLayout) view.findViewById(R.id.rlTestStatistics);
		courseWareLoadingLayout = (LinearLayout) view.findViewById(R.id.llCourseWareLoading);
		returnToCourseWareText = (TextView) view.findViewById(R.id.tvReturnToCourseWare);
		normalScreenView = (TextView) view.findViewById(R.id.tvNormalScreen);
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
		raiseHandTipView = (ImageView) view.findViewById(R.id.ivRaiseHandTip);
		placeholderView = view.findViewById(R.id.vPlaceholder);
		eraseButton = (ImageView) view.findViewById(R.id.ivErase);
		// penLabel is found before applyRoleLayout, which hides it for role 4.
		penLabel = (TextView) view.findViewById(R.id.tvPenLabel);

		initDoodleTools();
		applyRoleLayout();
		// The member view is built on the bottom toolbar. Its item taps come back to
		// onMemberItemClick and its button clicks to onClick.
		attendanceView = new GroupMemberView(bottomToolbar, this);
		attendanceView.setClickListener(this);
		boardView = new TeachingNoticeView(bottomBarLayout, lessonState);
		contentView = layoutInflater.inflate(R.layout.chat_list_head_view_pad, messageListView, false);
		messageListView.addHeaderView(contentView);
		// An unset mute status is stored as "1". Status "3" means everyone is muted, which locks
		// the chat keyboard and selects the all-mute button.
		String muteStatus = AccountPreferences.getInstance().getMuteStatus(lessonModel.getCourseId());
		if (muteStatus == null || muteStatus.equals("")) {
			muteStatus = "1";
			AccountPreferences.getInstance().setMuteStatus(lessonModel.getCourseId(), 1);
		}
		// Only admins and role 1 see the all-mute control.
		if (1 != UserInfoHelper.getUserInfo().getRole() && !UserInfoHelper.isAdmin()) {
			attendanceView.setAllMuteVisible(false);
		} else {
			if (muteStatus.equals("3")) {
				chatKeyboard.setMuted(true);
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
		// Registers this fragment as the session's UI listener before startJoinConf logs in.
		SessionFacade.setUiListener(this);
		// This fragment is passed as the overlay's progress listener, whose completion leads to
		// onProgressComplete.
		enterClassRoomController = new EnterClassroomView(hostActivity,
				mainLayout.findViewById(R.id.llMainEnterClassRoom), this);
		statusView = (TextView) view.findViewById(R.id.teacher_oline_video_btn);
		statusView.setOnClickListener(this);
	}

	private void initControllers() {
		// The board's presenter calls onPairReceived on this fragment too, so the chat's go through here.
		messageSender = new ChatPresenter(lessonModel, new MuteCallbacks.ViewCallback() {
			@Override
			public void onPairReceived(String key, String value) {
				onControlMessage(key, value);
			}

			@Override
			public void onMessagesReceived(List<MessageBean> messages, long seq) {
				onMessageReceive(messages, seq);
			}

			@Override
			public void onMessageId(String messageId) {
				onStateMessage(messageId);
			}
		});
		// The presenters share lessonModel. The doodle presenter also takes the doodle view,
		// lessonState and the bottom panel found in initView.
		audioController = new ConfPresenter(context, lessonModel, this);
		coursewareManager = new DoodlePresenter(lessonModel, doodleView, lessonState, this, bottomPanel);
		dataController = new ScriptPlayInfoPresenter(getContext(), lessonModel, null);
		conferenceController = new CallActionListener(context, lessonModel, this);
	}

	private void initTeachingViews() {
		draftText.setVisibility(View.GONE);
		// These views are built on top of the presenters. chatView must exist before
		// onCreateView's synthetic click and before initData moves it.
		chatView = new VideoCameraView(getActivity(), mainLayout, audioController);
		callManager = new OnCallView(contentLayout, conferenceController, audioController);
		handPanel = new RaiseHandView2(bottomToolbar, conferenceController, callManager);
		talkCountdown = new TalkTimeCountdown(contentLayout, audioController, callManager, this);
		// Role 1 gets the video toggle. Other roles bring the entry overlay to the front and show
		// the main video at the bottom right.
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			statusView.setVisibility(View.VISIBLE);
		} else {
			mainLayout.findViewById(R.id.llMainEnterClassRoom).bringToFront();
			chatView.alignToBottomRight(false);
			chatView.showMainVideo();
		}
	}

	/**
	 * Moves the bottom toolbar and panel clear of the soft keyboard. With a threshold of 400, a
	 * bottom edge dropping from 1200 to 700 (500 px) zeroes both margins, and rising back restores
	 * the dimension values. Smaller shifts, or a zero on either edge, leave the margins as they
	 * were.
	 */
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
			bottomToolbar.setLayoutParams(toolbarParams);
			bottomPanel.setLayoutParams(panelParams);
		}
	}

	private void sendChatMessage() {
		// The send-rate limit is skipped in debug builds.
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
			messageSender.sendMessage(str);
			// Status 2 is not the browsing state 1, so the next incoming batch scrolls to the
			// newest message.
			chatListStatus = 2;
			chatKeyboard.getEditTextBox().setText("");
		}
	}

	@Override
	public void setAdapter() {
		lessonState.setPreViewListAdapter(new PreViewListAdapter(context));
		lessonState.getPreViewListAdapter().setCourseid(schedule.getCourseId());
		// The adapter gets the display width and the pager, and the pager is told of the doodle
		// view, so both work on the same board.
		courseAdapter = new CourseViewPagerAdapter(context, this, doodleView, coursePageIndex, coursewarePager);
		courseAdapter.setSourceTag(schedule.getCourseId());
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

	/**
	 * Called from initListenersAndState after the presenters exist, because the page listener
	 * needs coursewareManager.
	 */
	@Override
	public void setListener() {
		mainLayout.addOnLayoutChangeListener(this);
		coursewareIcon.setOnClickListener(this);
		createNoticeButton.setOnClickListener(this);        // 创建通知
		thumbnailList.setOnItemClickListener(this);
		normalScreenView.setOnClickListener(this);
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
		pageChangeListener = new TeachingOtmPadOnPageChangeListener(doodleView, coursewarePager, coursewareManager, bottomPanel);
		coursewarePager.addOnPageChangeListener(pageChangeListener);

		chatKeyboard.getEditTextBox().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 4 is EditorInfo.IME_ACTION_SEND. Returning false lets the editor's default
				// handling still run.
				if (actionId == 4) {
					sendChatMessage();
					chatKeyboard.hideLayout();
					chatKeyboard.hideKeyboard(getActivity());
				}
				return false;
			}
		});
		// Tracks whether the user is reading older messages (chatListStatus 1).
		messageRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Furthest last-visible position reached while dragging; it only grows.
			private int lastVisibleIndex = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						int currentLastIndex = view.getLastVisiblePosition();
						// Positions count the header view, so with 10 messages position 10 is the
						// newest. Coming to rest past the furthest position seen, while in browse
						// mode, clears the unread tip. Coming to rest no further, with the last
						// visible position below 10, switches to browse mode.
						if (currentLastIndex > lastVisibleIndex) {
							if (1 == chatListStatus) {
								if (currentLastIndex >= lastVisibleIndex) {
									newMsgCount = 0;
									msgTipText.setVisibility(View.GONE);
									chatListStatus = 0;
								} else {
									if (messageListView.getLastVisiblePosition() < chatMessages.size()) {
										if (chatListStatus == 0) {
											chatListStatus = 1;
										}
									}
								}
							}
						} else {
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
		// In DISABLED mode the list does not react to pull gestures.
		messageRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		messageRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads history older than the first message, using its RecDt as a number. A
				// non-numeric value leaves the cursor at 0. Results are prepended, and the spinner
				// closes 500 ms later.
				if (null != chatMessages && chatMessages.size() > 0) {
					long msgId = 0L;
					try {
						msgId = Long.parseLong(chatMessages.get(0).getRecDt());
					} catch (NumberFormatException e) {
					}
					List<MessageBean> result = loadHistoryMessages(msgId);
					if (null != result && result.size() > 0) {
						chatMessages.addAll(0, result);
						chatAdapter.notifyDataSetChanged();
						if (messageListView.getFirstVisiblePosition() != 0) {
							chatListStatus = 0;
						}
					}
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
		// The view above the audio checkbox forwards its taps to it.
		aboveVoiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				audioCheckBox.performClick();
			}
		});
	}

	private void startCountdown(long orderTime) {
		// Takes milliseconds and stores whole seconds, so 179000 becomes 179.
		lessonState.setTimeBeforeLesson(orderTime / 1000L);
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			timeBeforeClassLayout.setVisibility(View.VISIBLE);
		}
		// Starts the countdownRunnable chain. It ends once the value goes negative, which
		// updateClassStatus forces by setting -1 when the lesson starts.
		countdownHandler.post(countdownRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		// The audio model pauses with the fragment and resumes in onResume.
		audioController.pauseModel();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// Done once: the flag in lessonState keeps later resumes from resetting the page view.
		if (!lessonState.isNormalSceenInit()) {
			resetPageState(true);
			lessonState.setNormalSceenInit(true);
		}
		audioController.resumeModel();
		// 600 ms after resuming, a role 1 or role 4 user back from the camera has video
		// re-enabled. The local stream is muted if the local video view is off. Clearing the
		// static flag limits this to once per camera trip.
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
		// Shows the permission dialog that refreshReceiver deferred while the fragment was paused.
		if (isReceiverRegistered) {
			showPermissionChanged();
		}
	}
    private View mainView;
    private View sidePanelView;
    private CheckBox voiceCheckBox;
    public TextView infoText;
    /***
     * 当前讨论按钮状态标记位
     */
    private boolean discussOpen = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
        DebugUtils.d("TeachingOline", "teaching oline onDestroy");
        // Statics are cleared and timers stopped before the presenters release their resources.
        // The replay manager is released after the presenters that used it are destroyed.
        BaseApplication.startTime = 0L;
        SdkEventReporter.reportLeaveMeetingSuccess(schedule.getCourseId());
        doodleView.recycle();
        CourseWaresDownloadTask.stopDownload();
        clearPendingTasks();
        lessonModel.clearAllMsg();
        if (quizController != null)
            quizController.stopMessageThread();
        ConfPresenter.clearConfState();
        audioController.detachView();
        conferenceController.stopWorker();
        coursewareManager.destroy();
        ReplayManagerFactory.release(context);
        enterClassRoomController.release();
        TeachingConstant.COURSE_TITLE = "";
    }

    private void clearPendingTasks() {
        lessonState.cleanVariable();
        // Removes the timer chains: clockTask from both handlers, autoSaveTask, countdownRunnable
        // and any queued countdown message.
        if (countdownHandler != null && clockTask != null) {
            countdownHandler.removeCallbacks(clockTask);
        }
        if (uiHandler != null && clockTask != null) {
            uiHandler.removeCallbacks(clockTask);
        }
        if (autoSaveHandler != null && autoSaveTask != null) {
            autoSaveHandler.removeCallbacks(autoSaveTask);
        }
        countdownHandler.removeCallbacks(countdownRunnable);
        countdownHandler.removeMessages(1);
        currentIndex = -1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvReturnToCourseWare) {
            // A non-zero quiz status (resetDrawingState logs 1 as testing and 2 as statistics)
            // blocks leaving the current page type. Otherwise the teacher pages' saved selection
            // is shown again.
            if (quizController != null && quizController.getStatus() != 0) {
                ToastUtils.toastShort(context, "\u5f53\u524d\u6709\u6d4b\u9a8c\u8fdb\u884c\u4e2d");
            } else {
                returnToCourseWareText.setVisibility(View.GONE);
                draftText.setVisibility(View.GONE);
                selectPageByType(1, lessonState.getTeacherCoursewaresSelection());
            }
        } else if (v.getId() == R.id.teacher_oline_back_btn) {
            // Role 4 leaving during a lesson confirms first and finishes a running quiz. Role 1
            // confirms, stops the doodle recording, leaves, saves the replay and reports the early
            // exit. With the lesson off, both leave at once.
            if (UserInfoHelper.getUserInfo().getRole() == 4) {
                boolean isClassOn = lessonState.isLessonOn();
                if (isClassOn) {
                    AlertDialogUtil.showAlertDialog(hostActivity, 0, R.string.leave_class_hint, R.string.cancle, R.string.sure, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quizController.getStatus() != 0) {
                                quizController.finishQuiz(context, lessonState.getCurPage());
                            }
                            exitClassroom();
                        }
                    });
                } else {
                    exitClassroom();
                }
            } else if (UserInfoHelper.getUserInfo().getRole() == 1) {
                boolean isClassOn = lessonState.isLessonOn();
                if (isClassOn) {
                    AlertDialogUtil.showAlertDialog(hostActivity, 0, R.string.leave_class_hint, R.string.cancle, R.string.sure, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopRecordDoodleVideo();
                            exitClassroom();
                            dataController.saveLeaveClassReplay(lessonState,schedule);
                            ReportHelper.reportPointWithKeyword(null, ReportEventIds.TEACHER_LEAVE_CLASS_EARLY, schedule.getCourseId(),"\u8001\u5e08\u975e\u4e0b\u8bfe\u65f6\u95f4\u9000\u51fa\u6559\u5ba4\uff0c\u505c\u6b62\u672c\u5730\u5f55\u5236",true);
                        }
                    });
                } else {
                    exitClassroom();
                }
            }
        } else if (v.getId() == R.id.teacher_oline_member_btn || v.getId() == R.id.teacher_oline_disuss_btn || v.getId() == R.id.rhv) {
            // The member, chat and raise-hand buttons toggle their panels through selectPanel.
            selectPanel(v.getId());
        } else if (v.getId() == R.id.teacher_oline_test_btn) {
            // The quiz menu opens only with the lesson on and no quiz running.
            if (quizController != null && quizController.getStatus() != 0) {
                ToastUtils.toastShort(context, "\u5f53\u524d\u6709\u6d4b\u9a8c\u8fdb\u884c\u4e2d");
            } else {
                if (lessonState.isLessonOn()) {
                    selectPanel(0);
                    showTestPopup(bottomText);
                } else {
                    ToastUtils.toastShort(context, R.string.lesson_on_usable);
                }
            }

        } else if (v.getId() == R.id.teacher_oline_evaluate_btn) {
            // Opening the evaluation dialog closes the side panels and marks only its own button
            // selected.
            chatKeyboard.hideLayout();
            placeholderView.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
            attendanceView.setOnlineListVisible(false);
            controlBarLayout.setVisibility(View.GONE);
            memberButton.setSelected(false);
            discussButton.setSelected(false);
            createNoticeButton.setSelected(false);
            noticeText.setSelected(true);
            TeachingCommentFragment bottomSheetDialogFragment = new TeachingCommentFragment();
            bottomSheetDialogFragment.setSchedule(schedule);
            bottomSheetDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            bottomSheetDialogFragment.show(hostActivity.getFragmentManager(), bottomSheetDialogFragment.getClass().getName());
            bottomSheetDialogFragment.setParentFragment(this);
        } else if (v.getId() == R.id.ivTeacherTimeBeforeClassClose) {
            assistantLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ivTeaLessonStateIcon) {
            // Acts on currentLessonState. 0 shows the waiting panel, 1 starts the lesson, 2 asks
            // to end it after finishing a running quiz, and any other value does nothing.
            switch (lessonState.getCurrentLessonState()) {
                case 0:
                    bottomToolbar.setVisibility(View.GONE);
                    assistantLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    uploadScriptAndStart();
                    break;
                case 2:
                    int hintString = R.string.confirm_close_class_hint;
                    if (quizController.getStatus() != 0) {
                        hintString = R.string.stop_class_and_exit_quiz_hint;
                    }
                    AlertDialogUtil.showAlertDialog(hostActivity, 0, hintString, R.string.cancle, R.string.sure, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quizController.getStatus() != 0) {
                                quizController.finishQuiz(context, lessonState.getCurPage());
                            }
                            finishRecordingData();
                        }
                    });
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.msg_tip) {
            // 在这边定在聊天记录的最后一行
            int position = 0;
            // Jumps to the newest message and leaves browse mode. Status 3 is not 1, so new
            // messages keep following the bottom.
            if (chatAdapter.getCount() > 0) {
                position = chatAdapter.getCount() - 1;
            } else
                position = chatAdapter.getCount();

            messageListView.setSelection(position);
            chatListStatus = 3;
            newMsgCount = 0;
            msgTipText.setVisibility(View.GONE);
        } else if (v.getId() == R.id.all_mute_btn_pad) {
            // A selected all-mute button means everyone is muted, so the dialog offers to lift it
            // (2); otherwise it offers to mute all (1).
            if (attendanceView.isAllMuteSelected()) {
                showMuteAllDialog(2);
            } else {
                showMuteAllDialog(1);
            }

        } else if (v.getId() == R.id.member_searcher_pad) {
            // The search button toggles the member search bar.
            if (!attendanceView.isSearching()) {
                attendanceView.setSearching(true);
                attendanceView.setSearchLayoutVisible(true);
            } else {
                attendanceView.setSearching(false);
                attendanceView.setSearchLayoutVisible(false);
            }
        } else if (v.getId() == R.id.member_search_ret_del_btn_pad) {
            attendanceView.setSearchSelected(false);
            attendanceView.clearSearchText();
            attendanceView.refreshOnlineMembers();
        } else if (v.getId() == R.id.teacher_oline_creat_notice_btn) {
            chatKeyboard.hideLayout();
            placeholderView.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
            attendanceView.setOnlineListVisible(false);
            controlBarLayout.setVisibility(View.GONE);
            memberButton.setSelected(false);
            discussButton.setSelected(false);
            noticeText.setSelected(false);
            createNoticeButton.setSelected(true);
            noticeFragment = new TeachingCreatNoticeFragment();
            noticeFragment.setStatusView(createNoticeButton);
            noticeFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            noticeFragment.show(hostActivity.getFragmentManager(), noticeFragment.getClass().getName());
            noticeFragment.setParentFragment(this);
        } else if (v.getId() == R.id.hide_side_bar_btn_pad) {
            selectPanel(0);
        } else if (v.getId() == R.id.teacher_oline_video_btn) {
            // Toggles the local video. The status button stays visible while the local video is
            // off.
            if (chatView.isLocalVideoOpen()) {
                chatView.applyVideoState(false);
                statusView.setVisibility(View.VISIBLE);
            } else {
                chatView.applyVideoState(true);
                statusView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cbVoice) {
            // Marks the audio as set by the user, so updateLessonState(1) does not switch it on
            // again.
            lessonState.setAudioOpenOnce(true);
            if (isChecked) {
                // Checking asks the audio model whether it is ready; unchecking stops it.
                audioController.isModelReady();
                ToastUtils.toastLong(context, R.string.audio_open);
            } else {
                audioController.stopModel();
                ToastUtils.toastLong(context, R.string.audio_close);
            }
        }
    }

    /**
     * Keeps one side panel open at a time. The member and chat buttons close their panel when it
     * is open and otherwise open it alone. The raise-hand button opens the hand list for role 1
     * and raises or lowers the hand for role 4. id 0 closes everything.
     */
    private void selectPanel(int id) {
        // Reset on every call. Only opening the chat panel sets it true again, and
        // onMessageReceive shows the new-message banner while it is false.
        discussOpen = false;
        assistantLayout.setVisibility(View.GONE);
        chatKeyboard.hideLayout();
        if (R.id.teacher_oline_member_btn == id) {
            if (attendanceView.isOnlineListShown()) {
                placeholderView.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.GONE);
                attendanceView.setOnlineListVisible(false);
                handPanel.hide();
                controlBarLayout.setVisibility(View.GONE);
                memberButton.setSelected(false);
                discussButton.setSelected(false);
                createNoticeButton.setSelected(false);
                noticeText.setSelected(false);
            } else {
                attendanceView.refreshOnlineMembers();
                placeholderView.setVisibility(View.VISIBLE);
                bottomToolbar.setVisibility(View.VISIBLE);
                attendanceView.setOnlineListVisible(true);
                handPanel.hide();
                if (UserInfoHelper.getUserInfo().getRole() == 1) {
                    raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
                }
                controlBarLayout.setVisibility(View.GONE);
                memberButton.setSelected(true);
                discussButton.setSelected(false);
                createNoticeButton.setSelected(false);
                noticeText.setSelected(false);
            }
        } else if (R.id.teacher_oline_disuss_btn == id) {
            if (controlBarLayout.isShown()) {
                placeholderView.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.GONE);
                attendanceView.setOnlineListVisible(false);
                handPanel.hide();
                controlBarLayout.setVisibility(View.GONE);
                memberButton.setSelected(false);
                discussButton.setSelected(false);
                noticeText.setSelected(false);
                createNoticeButton.setSelected(false);
            } else {
                placeholderView.setVisibility(View.VISIBLE);
                bannerImage.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.VISIBLE);
                attendanceView.setOnlineListVisible(false);
                handPanel.hide();
                if (UserInfoHelper.getUserInfo().getRole() == 1) {
                    raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
                }
                controlBarLayout.setVisibility(View.VISIBLE);
                memberButton.setSelected(false);
                discussButton.setSelected(true);
                noticeText.setSelected(false);
                createNoticeButton.setSelected(false);
                discussOpen = true;
            }
        } else if (R.id.rhv == id) {
            int role = UserInfoHelper.getUserInfo().getRole();
            if (role == 1) {
                // For role 1, an open hand list is closed through selectPanel(0). Otherwise the
                // other panels are closed first, the hand list is shown, and the new-hand tip is
                // hidden.
                if (handPanel.isShown()) {
                    selectPanel(0);
                } else {
                    placeholderView.setVisibility(View.VISIBLE);
                    selectPanel(0);
                    bottomToolbar.setVisibility(View.VISIBLE);
                    handPanel.show();
                    raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_selected);
                    raiseHandTipView.setVisibility(View.GONE);
                }
            } else if (role == 4) {
                // For role 4, an unselected hand is raised and a raised one lowered. When the
                // conference controller reports failure the state stays as it was and a network
                // hint shows.
                if (raiseHandView.getState() == RaiseHandView.RaiseHandState.raise_hand_unselected) {
                    if (conferenceController.raiseHand()) {
                        //成功发送举手信号
                        showHint(R.string.teaching_raise_hand_success_hint, true);
                        raiseHandView.setState(RaiseHandView.RaiseHandState.raised_hand);
                    } else {
                        //网络异常
                        showHint(R.string.teaching_network_error_wait, true);
                    }
                } else if (raiseHandView.getState() == RaiseHandView.RaiseHandState.raised_hand) {
                    if (conferenceController.lowerHand()) {
                        raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
                    } else {
                        //网络异常
                        showHint(R.string.teaching_network_error_wait, true);
                    }
                }
            }
        }
        if (id == 0) {
            bottomToolbar.setVisibility(View.GONE);
            attendanceView.setOnlineListVisible(false);
            handPanel.hide();
            controlBarLayout.setVisibility(View.GONE);
            memberButton.setSelected(false);
            discussButton.setSelected(false);
            createNoticeButton.setSelected(false);
            noticeText.setSelected(false);
            placeholderView.setVisibility(View.GONE);
            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
            }
        }

    }


    private List<MessageBean> loadHistoryMessages(long date) {
        // Reads stored messages from before the given date from the message database.
        return new MsgDbHelper().getHistoryMsg2(date, 3);
    }

    public void onUserMessage(String userId, String name) {
    }

    /**
     * Appends a batch of chat messages. The new-message banner shows unless the chat panel is
     * open. In browse mode (status 1) the tip counts batches; in any other state the list jumps to
     * the newest row.
     */
    public void onMessageReceive(List<MessageBean> map, long date) {
        currentUiDate = date;
        DebugUtils.printLogE("TeachingChat", "onMessageReceive curUiDt= " + currentUiDate);
        if (!discussOpen) {
            bannerImage.setVisibility(View.VISIBLE);
        }
        currentUiDate = date;
        if (map != null && map.size() > 0) {
            // 去掉与上一条时间相同的重复消息
            String checkDt = map.get(0).getRecDt();
            // A batch whose first message has the same RecDt as the last stored one drops that
            // first message. With a stored last "1700" and an incoming first "1700", the incoming
            // copy is removed.
            if (chatMessages.size() > 0) {
                int size = chatMessages.size() - 1 >= 0 ? chatMessages.size() - 1 : 0;
                if (chatMessages.get(size).getRecDt().equals(checkDt)) {
                    map.remove(0);
                }
            }
            chatMessages.addAll(map);
            chatAdapter.refresh();
            if (1 != chatListStatus) {
                newMsgCount = 0;
                msgTipText.setVisibility(View.GONE);
                int position = chatAdapter.getCount() > 0 ? chatAdapter.getCount() - 1 : chatAdapter.getCount();
                messageListView.setSelection(position);
                chatListStatus = 0;
            } else {
                newMsgCount++;
                msgTipText.setVisibility(View.VISIBLE);
                // Shows the count up to 98 and "99+" from 99. The count goes up once per batch,
                // not once per message.
                if (newMsgCount < 99) {
                    msgTipText.setText(String.valueOf(newMsgCount));
                } else {
                    msgTipText.setText("99+");
                }
            }
        }
    }

    /**
     * type "3": 公告, "5": 禁言, "6": 解除禁言
     *
     * @param msg
     */
    public void onControlMessage(String msg, String type) {
        // Type 3 shows the notice and closes an open notice-creation dialog.
        if (type.equals("3")) {
            lessonState.setNoticeClose(false);
            boardView.setContent(msg);
            boardView.show();
            if (noticeFragment != null && noticeFragment.getDialog() != null) {
                noticeFragment.getDialog().dismiss();
            }
            createNoticeButton.setSelected(false);
        } else if (type.equals("5")) {
            // For types 5 and 6, "isAll" mutes or unmutes everyone and locks or unlocks the
            // keyboard. Any other text is a user id added to or removed from mutedUsers.
            if (msg.equals("isAll")) {
                attendanceView.setAllMuted(true);
                chatKeyboard.setMuted(true);
                chatKeyboard.hideLayout();
                chatKeyboard.hideKeyboard(getActivity());
                attendanceView.setAllMuteSelected(true);
            } else {
                mutedUsers.put(msg, "0");
                attendanceView.refreshAdapterList();
            }
        } else if (type.equals("6")) {
            if (msg.equals("isAll")) {
                attendanceView.setAllMuted(false);
                chatKeyboard.setMuted(false);
                attendanceView.setAllMuteSelected(false);
            } else {
                mutedUsers.remove(msg);
                attendanceView.refreshAdapterList();
            }
        }
    }

    public void onStateMessage(String msg) {

    }

    public void onHistoryMessages(List<MessageBean> messageBeans, long curUiDt) {

    }


    /***
     * 键盘隐藏监听
     * @return
     */
    private View.OnTouchListener createTouchHideListener() {
        // Returning false lets the touch carry on to the view after the keyboard is hidden.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatKeyboard.hideLayout();
                chatKeyboard.hideKeyboard(getActivity());
                return false;
            }
        };
    }

    /**
     * 初始化聊天键盘
     */
    private void initChatKeyboard() {
        // Must exist before any send, because sendChatMessage uses it for the rate limit.
        sendClickUtils = new ChatSendClickUtils();
        chatKeyboard.initFacePager(pagerView, doodleContainer, tabStrip);
        // Sending and picking a face both send whatever is in the edit box. Emoji are appended to
        // the box, and backspace deletes through EmojiconEditHelper.
        chatKeyboard.setOnOperationListener(new OnOperationListener() {
            @Override
            public void onMoreClick() {
            }

            @Override
            public void onExtraClick() {
            }

            @Override
            public void send(String content) {
                sendChatMessage();
            }

            @Override
            public void selectedFace(Faceicon faceicon) {
                sendChatMessage();
            }

            @Override
            public void selectedEmoji(Emojicon emojicon) {
                chatKeyboard.getEditTextBox().append(emojicon.getEmoji());
            }

            @Override
            public void selectedBackSpace(Emojicon emojicon) {
                EmojiconEditHelper.backspace(chatKeyboard.getEditTextBox());
            }

            @Override
            public void selectedFunction(int count) {

                switch (count) {
                    default:
                        break;
                }
            }

            @Override
            public void onInputLengthChanged(int length) {
                // An empty box grays the send button, with a pad-specific background and text
                // color. Any text turns it orange with white text.
                if (length == 0) {
                    if (ProjectConfig.IS_PAD_PROJECT) {
                        chatKeyboard.getSendBtn().setBackgroundResource(R.drawable.rectangle_9a9a9a_bg);
                        chatKeyboard.getSendBtn().setTextColor(getResources().getColor(R.color.line_gray));
                    } else {
                        chatKeyboard.getSendBtn().setBackgroundResource(R.drawable.rectangle_d6d9d9_bg);
                    }
                } else {
                    chatKeyboard.getSendBtn().setBackgroundResource(R.drawable.public_orange_background_orange_border);
                    chatKeyboard.getSendBtn().setTextColor(getResources().getColor(R.color.white));
                }

            }
        });
        List<String> faceDirs = new ArrayList<String>();
        File rootFile = new File("");
        if (rootFile.isDirectory()) {
            for (File file : rootFile.listFiles()) {
                if (!file.isHidden())
                    faceDirs.add(file.getAbsolutePath());
            }
        }
        chatKeyboard.setFaceData(faceDirs);
    }
    public static int currentPosition = -1;
    private TextView tipText;
    public TextView titleView;
    public TextView subTitleView;
    public TextView infoView;

    private void replayMessage(ChatMessage message) {
        new ChatMessage(message.getType(), 1, "Tom", "avatar",
                "Jerry", "avatar",
                message.getType() == 3 ? "返回:" + message.getContent() : message.getContent(),
                false, true, new Date());
        ThreadPoolTask task = new ThreadPoolTask("replayMsg") {
            @Override
            public void doTask(Object task) {
                // nextInt(3) + 1 gives a pause of 1 to 3 seconds.
                int ms = new Random().nextInt(3) + 1;

                try {
                    Thread.sleep(ms * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getInstance().postMainThread(task);
    }

    /**
     * <p>创建菊花item事件监听</p>
     *
     * @return
     */
    private ChatItemListener createMemberClickListener() {
        // Both callbacks act the same way. For admins and role 1, unless everyone is muted (status
        // "3"), the tapped message's "userid_role" is parsed into a conference user and handed to
        // onMemberItemClick.
        return new ChatItemListener() {

            /**
             * <p>消息内容被点击</p>
             *
             * @param v
             * @param position
             */
            @Override
            public void onContentClick(View v, int position) {
                // An unset mute status is stored as "1" before the check, so later reads find a
                // value.
                if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1) {
                    String status = AccountPreferences.getInstance().getMuteStatus(lessonModel.getCourseId());
                    if (status == null || status.equals("")) {
                        status = "1";
                        AccountPreferences.getInstance().setMuteStatus(lessonModel.getCourseId(), 1);
                    }
                    if (status.equals("3")) {
                        ToastUtils.showShortToast(TeachingOlineFragment.this.getActivity(), "已经开启静音模式");
                        return;
                    }
                    MessageBean chatMessageBean = (MessageBean) TeachingOlineFragment.this.chatAdapter.getItem(position);
                    DebugUtils.printLogE("czq", "cmd userid = " + chatMessageBean.getUserid());
                    if (chatMessageBean != null) {
                        String targetUserID = chatMessageBean.getUserid() + "_" + chatMessageBean.getRole();
                        ConfUserUri uri = ConfPresenter.parseConfUser(targetUserID);
                        TeachingOlineFragment.this.onMemberItemClick(v, position, uri);
                    }
                }
            }

            /**
             * <p>发送者被点击</p>
             *
             * @param v
             * @param position
             */
            @Override
            public void onUserClick(View v, int position) {
                // A tap on the sender runs exactly the same steps as a tap on the content.
                if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1) {
                    String status = AccountPreferences.getInstance().getMuteStatus(lessonModel.getCourseId());
                    if (status == null || status.equals("")) {
                        status = "1";
                        AccountPreferences.getInstance().setMuteStatus(lessonModel.getCourseId(), 1);
                    }
                    if (status.equals("3")) {
                        ToastUtils.showShortToast(TeachingOlineFragment.this.getActivity(), "已经开启静音模式");
                        return;
                    }
                    MessageBean chatMessageBean = (MessageBean) TeachingOlineFragment.this.chatAdapter.getItem(position);
                    DebugUtils.printLogE("czq", "cmd userid = " + chatMessageBean.getUserid());
                    if (chatMessageBean != null) {
                        String targetUserID = chatMessageBean.getUserid() + "_" + chatMessageBean.getRole();
                        ConfUserUri uri = ConfPresenter.parseConfUser(targetUserID);
                        TeachingOlineFragment.this.onMemberItemClick(v, position, uri);
                    }
                }
            }
        };
    }

    /**
     * <p>全体禁言/解除全体禁言的确认对话框</p>
     *
     * @param flag
     */
    private void showMuteAllDialog(final int flag) {
        // Flag 1 asks to mute everyone and sends type "5"; flag 2 asks to lift that and sends "6",
        // the types onControlMessage handles.
        String msg = "";
        if (1 == flag) {
            msg = "确认全体禁言?";
        } else {
            msg = "确认解除全体禁言?";
        }
        AlertDialogUtil.showAlertDialog(hostActivity,
                null, msg,
                "取消", "确定",
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (1 == flag) {
                            sendMuteCommand("isAll","5");
                        } else if (2 == flag) {
                            sendMuteCommand("isAll","6");
                        }
                    }
                });
    }

    /**
     * <p>点击列表中菊花后,根据菊花的状态来设置弹出的PopWindow的文字</p>
     *
     * @param view
     * @param index
     * @param uri
     */
    @Override
    public void onMemberItemClick(View view, int index, final ConfUserUri uri) {
        // Opens a one-item popup above the tapped row to mute or unmute that member. The user's
        // own row, role 1 members and level 3 members are refused.
        if (uri != null && uri.uid != null) {

            String text = "";
            if (uri != null) {
                if ((uri.uid + "_" + uri.roleid).equals(UserInfoHelper.getUid())) {
                    return;
                }
                if (3 == uri.level || 1 == uri.roleid) {
                    ToastUtils.showLongToast(context, context.getResources().getString(R.string.mute_authorization_tip));
                    return;
                }
                // muteStatus 1 marks a muted member, so the item offers to unmute.
                if (1 == uri.muteStatus) {
                    text = "解除禁言";
                } else {
                    text = "禁言";
                }
            }
            View convertView = LayoutInflater.from(context).inflate(R.layout.popup_list, null);
            deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
            deleteView.setText(text);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserInfoHelper.getUserInfo().getUid().equals(uri.uid)) {
                        ToastUtils.showLongToast(context, context.getResources().getString(R.string.mute_myself_tip));
                    } else {
                        toggleUserMute(uri);
                    }
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow = new PopupWindow(convertView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // The popup's view has not been laid out yet, so its size reads 0, and the fallbacks
            // of 30 dp high and 50 dp wide are used.
            int h = deleteView.getHeight();
            if (h == 0) {
                h = DimensionUtil.dip2px(30);
            }
            int w = deleteView.getWidth();
            if (w == 0) {
                w = DimensionUtil.dip2px(50);
            }
            // Centers the popup over the anchor and lifts it above. A 200 px wide, 60 px high
            // anchor with a 50 by 30 popup gives x 75 and y -90.
            popupWindow.showAsDropDown(view, (view.getWidth() - w) / 2, -view.getHeight() - h);
        }
    }

    /**
     * <p>对用户的禁言操作</p>
     *
     * @param uri
     */
    private void toggleUserMute(ConfUserUri uri) {
        // Only members still in the conference can be toggled. A muted member (1) sends "6" and
        // anyone else "5"; a member who left gets a toast.
        String targetUserID = uri.uid + "_" + uri.roleid;
        if (ConfPresenter.isConfUser(targetUserID)) {
            if (1 == uri.muteStatus) {
                sendMuteCommand(targetUserID,"6");
            } else {
                sendMuteCommand(targetUserID,"5");
            }
        } else {
            ToastUtils.showLongToast(context, context.getResources().getString(R.string.member_leave_meetting_tip));
        }
    }

    /**
     * <p>发送禁言命令</p>
     *
     * @param targetUserID
     */
    private void sendMuteCommand(String targetUserID,String userAttr) {
        // Targets are "isAll", "sync" or a "uid_roleid" string, with "5" to mute and "6" to
        // unmute.
        messageSender.sendCommand(targetUserID,userAttr);
    }

    /**
     * <p>设置预览view的隐藏和显示</p>
     *
     * @param visible
     */
    private void setPreviewVisible(boolean visible) {
        // The toolbar's preview button state follows the list, and showing the list refreshes its
        // thumbnails.
        boardController.setPreviewSelected(visible);
        if (visible) {
            thumbnailList.setVisibility(View.VISIBLE);
            lessonState.getPreViewListAdapter().notifyDataSetChanged();
        } else {
            thumbnailList.setVisibility(View.GONE);
        }
    }

    /**
     * 触摸事件，主要实现涂鸦和放大缩小屏幕功能
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the board hides the keyboard first.
        chatKeyboard.hideKeyboard(getActivity());
        // && binds tighter than ||, so role 4 blocks drawing even when quizController is null. A
        // non-zero screen mode blocks it only when quizController exists. Returning true consumes the
        // event either way.
        if (quizController != null && quizController.getStatus() != 0
                || UserInfoHelper.getUserInfo().getRole() == 4)
            return true;
        // A touch on the board also closes the thumbnail list.
        if (thumbnailList.getVisibility() == View.VISIBLE) {
            setPreviewVisible(false);
        }
        // Drawing and sending are enabled for the touch; handleTouchEnd turns sending off again.
        DoodleConfig.drawEnabled = true;
        DoodleConfig.fillEnabled = true;
        DebugUtils.d("hxd", "IS_SEND:" + DoodleConfig.fillEnabled);
        // A second pointer marks the gesture as double-touch, which stops ACTION_MOVE from
        // drawing.
        if (event.getPointerCount() >= 2) { //检测出多点触摸
            lessonState.setDoubleTouch(true);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                DebugUtils.d("hxd", "ACTION_DOWN:" + event.getPointerCount());
                // The down event is kept in lessonState, and the stroke starts on the current
                // page.
                lessonState.setMotionEvent(event);
                coursewareManager.onTouchDown(event, lessonState.getCurPage());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                DebugUtils.d("hxd", "ACTION_POINTER_DOWN:" + event.getPointerCount());
                AppConstants.ismovedoodleview = true;
                lessonState.setDoubleTouch(true);
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                DebugUtils.d("hxd", "ACTION_MOVE:" + event.getPointerCount());
                AppConstants.ismovedoodleview = true;
                if (!lessonState.ismDoubleTouch()) { //画线
                    coursewareManager.onTouchMove(event, lessonState.getCurPage());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                DebugUtils.d("hxd", "ACTION_POINTER_UP:" + event.getPointerCount());
                AppConstants.ismovedoodleview = false;
                lessonState.setDoubleTouch(false);
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                DebugUtils.d("hxd", "ACTION_UP:" + event.getPointerCount());
                AppConstants.ismovedoodleview = false;
                // A finished gesture is first passed to the board and synced if it moved.
                // onTouchStart then runs for a single-finger gesture.
                handleTouchEnd(event, lessonState.getCurPage());
                if (lessonState.ismDoubleTouch()) {
                    if (AppConstants.ismovedoodleview)
                        coursewareManager.onTouchStart(event);
                } else {
                    coursewareManager.onTouchStart(event);
                }
                lessonState.setDoubleTouch(false);
                break;
            // Cancel ends the gesture like an up, but without onTouchStart.
            case MotionEvent.ACTION_CANCEL:
                DebugUtils.d("hxd", "ACTION_CANCEL:" + event.getPointerCount());
                AppConstants.ismovedoodleview = false;
                handleTouchEnd(event, lessonState.getCurPage());
                lessonState.setDoubleTouch(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void onPointerDown(MotionEvent event) {

        float x = event.getX(); //获取x坐标
        float y = event.getY(); //获取y坐标
        // Only the second finger going down starts two-finger mode 2 and records the y position.
        if (event.getPointerCount() == 2) {
            coursewareManager.onTouchStart(event);
            lessonState.setAction_mode(2);
        }
        lessonState.setDragY(y);
    }

    private void onPointerUp(MotionEvent event) {

        float x = event.getX(); //获取x坐标
        float y = event.getY(); //获取y坐标
        // Leaving mode 2 while two pointers are still counted resets the mode and the saved y.
        if (lessonState.getAction_mode() == 2 && event.getPointerCount() == 2) {
            float dragdate = y - lessonState.getDragY();   //拖动距离

            lessonState.setAction_mode(0);
            lessonState.setDragY(0);
        }
    }

    @Override
    public void onActionStart(int actionType, int pageId, float brushSize, int brushType) {
    }

    @Override
    public void onActionPoint(int index, float x, float y, boolean isLast, boolean isHistory) {
    }

    @Override
    public void onPageClean(int pageId) {
        // A page-clean event undoes on the board.
        doodleView.undo();
    }

    @Override
    public void onPageSelect(int pageId) {
        DebugUtils.d("hxd", "selectPageAction path:" + pageId);
        // Central page switch used by flips, thumbnails, remote events and start-up. Role 1's
        // toolbar follows the page id first.
        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            boardController.setPageMode(pageId);
        }
        // Before courseware is ready only curPage changes. After that, the current board bitmap is
        // saved for the old page (while the lesson is on), role 1 records the target in the
        // last-page table, and the switch commits only when shouldSwitchPage loads the target
        // image.
        if (lessonState.isCourseWareReady()) {
            uploadDoodleBitmap(doodleView.getTeacherBitmap(), lessonState.getCurPage(), pageId, schedule.getCourseId());

            if (UserInfoHelper.getUserInfo().getRole() != 4 && UserInfoHelper.getUserInfo().getRole() == 1) {
                if (lessonState.isLessonOn()) {
                    insertLastPage(pageId);
                }
            }
            // curPage still holds the old page here, so showPageIfChanged can compare old and new
            // before curPage is updated.
            if (shouldSwitchPage(lessonState.getCurPage(), pageId)) {
                showPageIfChanged(lessonState.getCurPage(), pageId);
                lessonState.setFirstSelectPage(false);
                lessonState.setCurPage(pageId);
                // The queued flip has landed, so later flips count from curPage again.
                pendingPage = -2;
            }
        } else {
            lessonState.setCurPage(pageId);
        }
    }

    @Override
    public void onBackgroundImage(String imageName, String imageUri, int pageId) {
        DebugUtils.d("hxd", "recvImage path:" + imageUri);
        // The type is derived from the flat page id before the branch: 1 teacher pages, 3 drafts,
        // 4 pictures.
        setCurrentType(pageId);
        switch (lessonState.getCurrentType()) {
            // For teacher pages the draft and return labels are hidden.
            case 1:
                draftText.setVisibility(View.GONE);
                returnToCourseWareText.setVisibility(View.GONE);
                showPreviewPage(1, false);
                break;
            // For drafts, role 1 may return to courseware, and the draft label shows.
            case 3:
                if (UserInfoHelper.getUserInfo().getRole() == 1) {
                    returnToCourseWareText.setVisibility(View.VISIBLE);
                }
                draftText.setVisibility(View.VISIBLE);
                showPreviewPage(3, false);
                break;
            case 4:
                if (UserInfoHelper.getUserInfo().getRole() == 1) {
                    returnToCourseWareText.setVisibility(View.VISIBLE);
                }
                draftText.setVisibility(View.GONE);
                // The path is appended only when pageId equals the map size, so it lands at the next
                // free index. Picture keys skip teacher and draft pages. With 3 teacher and 2
                // draft pages and 6 entries, pageId 6 is stored at 6 and as picture 1.
                if (pageId == lessonState.getAllCoursewaresUrls().size()) {
                    lessonState.getAllCoursewaresUrls().put(pageId, imageUri);
                    int size = lessonState.getTeacherCoursewaresUrls().size() + lessonState.getDraftUrls().size();
                    lessonState.getPictureCoursewaresUrls().put(pageId - size, imageUri);
                    showPreviewPage(4, false);
                } else {
                    showPreviewPage(4, true);
                }
                break;
        }
        // The counter and the toolbar's draft mode follow the type just chosen.
        updatePageCounter(lessonState.getCurrentType());
    	setDoodleTool(lessonState.getCurrentType());
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onLessonState(String stateKey) {
        DebugUtils.d("hxd", "recvLessonState:" + stateKey);
        // State "6" starts the lesson, "2" ends it and "8" clears all drawing.
        if (stateKey.equals("6")) {
            startChronometer();
            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                // Role 1 takes sysTime as the app's static start time and starts the script at
                // offset 0.
                BaseApplication.startTime = sysTime;
                lessonModel.startScript(0L);
            } else {
                // Other roles mark the lesson on and reveal the pager, hiding the waiting panel if
                // courseware is ready.
                lessonState.setLessonOn(true);
                if (lessonState.isCourseWareReady() && assistantLayout.getVisibility() == View.VISIBLE) {
                    assistantLayout.setVisibility(View.GONE);
                }
                this.showHint(R.string.teaching_class_on, true);
                coursewarePager.setVisibility(View.VISIBLE);
                coursewarePager.refresh();
            }
        } else if (stateKey.equals("2")) {
            lessonState.setLessonOn(false);
            lessonChronometer.stop();
            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                updateClassStatus(2);
            } else {
                classTimeText.setVisibility(View.VISIBLE);
                lessonChronometer.setVisibility(View.INVISIBLE);
                // remainingSeconds / 60 is whole minutes, so 1500 s shows 25.
                showHintText("课程已结束，教室将在" + (remainingSeconds / 60) + "分钟后关闭", true);
                // stepStatus 401, read from the intent, skips the end-of-class evaluation dialog.
                if (lessonState.getStepStatus() != 401) {
                    TeachingCommentFragment commodentFragment = new TeachingCommentFragment();
                    commodentFragment.setSchedule(schedule);
                    commodentFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    commodentFragment.show(hostActivity.getFragmentManager(), commodentFragment.getClass().getName());
                    commodentFragment.setParentFragment(this);
                }
            }
        }else if(stateKey.equals("8")){
            // The background step is empty; the work is in onPostExecute on the main thread. It
            // clears the board, the doodle presenter's pages, the cached actions and the image
            // cache.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    doodleView.clearDoodle();
                    coursewareManager.clearDoodle(lessonState.getAllCoursewaresUrls());
                    DoodleCacheUtil.cleanActions();
                    ImageUtil.initImageCache(); //清除缓存图片
                }
            }.execute();
        }
    }

    @Override
    public void onPairReceived(String stateJson, String account) {
        try {
            DebugUtils.d("hxd", "recvLessonStateAndUseruri:" + stateJson);
            JSONObject json = new JSONObject(stateJson);
            // The JSON must carry StateKey and ImageUriKey. A missing key throws, and the
            // exception is only logged. This local lessonState string hides the field, so the
            // field is reached through this.lessonState.
            String lessonState = json.getString("StateKey");

            String curUri = json.getString("ImageUriKey");
            // State "7" is sent on reconnect, and by role 4 when it joins a running lesson. Role 1
            // answers it with the picture urls, the count of pages before them, the current page
            // and the asker's uri.
            if (lessonState.equals("7") && UserInfoHelper.getUserInfo().getRole() == 1) {
                coursewareManager.sendImagesAndPage(this.lessonState.getPictureCoursewaresWebUrls(), this.lessonState.getTeacherCoursewaresUrls().size() + this.lessonState.getDraftUrls().size(), this.lessonState.getCurPage(), curUri);
            }
        } catch (Exception e) {
            DebugUtils.d("hxd", e.toString());
        }
    }

    @Override
    public void onConfImage(String imageName, String imageUri, int pageId) {
        // An url already known is not added again, but the page is selected either way.
        if (!lessonState.getAllCoursewaresUrls().containsValue(imageUri)) {
            coursewareManager.addImageToSession(imageName, imageUri, pageId);
        }
        onPageSelect(pageId);
    }

    @Override
    public void onConfImageStu(String imageName, String imageUri, String sendAccount) {
    }

    @Override
    public void onImageConfirmed(ConfImageConfirmData.Data data) {
    }

    /**
     * receive the courseware paths keyed by page index
     *
     * @param pathMap
     */
    @Override
    public void onConfImagesAndPage(Map<Integer, String> pathMap, int curPage, String userUri) {
        // An empty userUri applies to every client; otherwise the code must contain this user's
        // uid/role/school code.
        if (userUri.equals("") || userUri.contains(StringUtils.getUidRoleSchoolCode())) {
            // Known urls are skipped. New ones go into the flat map and the session, and into the
            // picture map at key minus the teacher and draft counts. With 3 teacher and 2 draft
            // pages, key 6 becomes picture 1.
            Map<Integer, String> imageMap = new HashMap<Integer, String>();
            int tempSize = lessonState.getTeacherCoursewaresUrls().size();
            int size = lessonState.getDraftUrls().size() + tempSize;
            Set<Integer> keys = pathMap.keySet();
            for (int key : keys) {
                String value = pathMap.get(key);
                if (!lessonState.getAllCoursewaresUrls().containsValue(value)) {
                    lessonState.getAllCoursewaresUrls().put(key, value);
                    coursewareManager.addImageToSession("", value, key);
                    imageMap.put(key - size, value);
                }
            }
            lessonState.getPictureCoursewaresUrls().putAll(imageMap);
            onPageSelect(curPage);
        }
    }

    @Override
    public void onMuteMessage(String json) {
    }

    @Override
    public void onQuizMessage(String json, String msgType) {
        // quizController must be set before chat messages arrive.
        quizController.enqueueMessage(json,msgType);
    }

    @Override
    public void onScroll(String scrollRate) {
    }

    @Override
    public void onAssistantVisible(int status, int model) {
    }

    @Override
    public void onMicroPhoneStatus(int status, int roleType) {
    }

    /**
     * 比较相同页选中，不同页选中
     *
     * @param curPage
     * @param index
     * @return
     */
    private boolean shouldSwitchPage(int curPage, int index) {
        // Re-selecting the current page is a no-op except on the first selection. Otherwise the
        // board is cleared, and the result says whether the target image was loaded from the
        // parsed session.
        if (curPage == index && !lessonState.ismFirstSelectPage()) {
            return false;
        }
        doodleView.clearDoodle();
        return coursewareManager.getImageByParseSession(index);
    }

    private void handleTouchEnd(MotionEvent event, int curPage) {
        // Sending is switched off at the end of each gesture.
        DoodleConfig.fillEnabled = false;
        DebugUtils.d("hxd", "IS_SEND:" + DoodleConfig.fillEnabled);
        doodleView.dispatchTouch(event);
        float endx = event.getX();
        float endy = event.getY();

        // Syncs only when the pen moved more than 1 px, with y corrected by the board's offset.
        // Start (100,200), offset 50 and end (100.5,251.5) give 1.5 in y, so in mode 1 the stroke
        // is finished and sent.
        boolean canSend = (Math.abs(endx - lessonState.getStartX()) > 1 || (Math.abs(endy - doodleView.getOffsetY() - lessonState.getStartY()) > 1));
        if (lessonState.getAction_mode() == 1 && canSend) { // 只有笔迹移动超过1像素才同步
            coursewareManager.finishDrawing();
        }
        if (courseAdapter.getMode() == 1) {
        }
    }
	private TextView penLabel;
	private boolean isSeeking = false;




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the picture picker's result. Request code 4 compresses with a watermark and 3
		// without.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Clears any earlier upload's local path before a new one is chosen.
		lessonState.setPicLocalUrl(null);

		ArrayList<String> result = data.getStringArrayListExtra("select_result");
		if (result == null || result.size() <= 0) {
			return;
		}

		// Before the conference is joined the path waits in pendingPath, and onJoinSucceeded
		// uploads it.
		synchronized (lockObject) {
			pendingPath = result.get(0);
			if (isReadyForUpload) {
				if (requestCode == 4) {
					compressAndUploadPic(pendingPath, true);
				} else if (requestCode == 3) {
					compressAndUploadPic(pendingPath, false);
				}
				//释放空间
				pendingPath = null;
			}
		}
	}

	private void compressAndUploadPic(String path, boolean shouldWater) {
		try {
			// A failed or empty compression returns without uploading; the uploader reports to
			// uploadHandler.
			String tempPath = ImageUtil.compressAndSaveJPEG(context, path, true, 200, shouldWater);
			lessonState.setPicLocalUrl(tempPath);

			if (lessonState.getPicLocalUrl() == null || lessonState.getPicLocalUrl().length() == 0) {
				lessonState.setPicLocalUrl(null);
				return;
			}
		} catch (IOException e) {
			return;
		}

		// The upload name is the send prefix, an underscore and the current time in ms.
		String fileName = lessonState.getSendImagePrefix() + "_" + System.currentTimeMillis();
		DebugUtils.printLogI("dev_one", "开始上传图片:" + lessonState.getPicLocalUrl());
		showProgessDialog(R.string.processing, R.string.processing, false);
		fileUploader = new Uploader(uploadHandler, UserInfoHelper.getUserInfo().getUid(),
				new File(lessonState.getPicLocalUrl()), fileName, lessonState.getSendImagePrefix());
		fileUploader.startUpload();
	}


	private void syncPicToServer(final String webUrl) {
		CourseApiImpl.getInstance().syncPicUrl(schedule.getCourseId(), webUrl, new BaseCallBackContext<SyncPicUrlResp, ResponseT<SyncPicUrlResp>>(this) {
					@Override
					public void onSucceed(ResponseT<SyncPicUrlResp> syncPicUrlRespResponseT, Retrofit retrofit) {
						super.onSucceed(syncPicUrlRespResponseT, retrofit);
						SyncPicUrlResp resp = syncPicUrlRespResponseT.getBizData();
						CoursePictureBean coursePictureBean = new CoursePictureBean();
						coursePictureBean.setCourseid(schedule.getCourseId());
						// The local path is read from lessonState when the response arrives. It is
						// cleared only after sendConfImage, so it must still hold this upload's file
						// until then.
						coursePictureBean.setLocalurl(lessonState.getPicLocalUrl());
						coursePictureBean.setWeburl(webUrl);
						// The page number is the count of pictures known before this one.
						coursePictureBean.setPage(lessonState.getPictureCoursewaresUrls().size());
						// Pictures are keyed by the server count minus one, so a picCount of 2
						// stores at key 1.
						lessonState.getCoursePictureList().put(resp.getPicCount() - 1, coursePictureBean);
						lessonState.getPictureCoursewaresWebUrls().put(resp.getPicCount() - 1, webUrl);
						DebugUtils.printLogD("dev_two", resp.getPicCount() + "拍照");
						DebugUtils.printLogD("dev_two", lessonState.getAssistantCoursewaresUrls().size() + "辅导员");
						DebugUtils.printLogD("dev_two", lessonState.getTeacherCoursewaresUrls().size() + "老师");
						DebugUtils.printLogD("dev_two", lessonState.getDraftUrls().size() + "草稿");
						// The flat index of the newest picture (assistant pages have none). With
						// picCount 2, 5 teacher pages and 3 drafts, this gives 9.
						int totalPageCount = resp.getPicCount()
								+ lessonState.getTeacherCoursewaresUrls().size() + lessonState.getDraftUrls().size()
								- 1;

						coursewareManager.sendConfImage("file", lessonState.getPicLocalUrl(), webUrl, totalPageCount);
						lessonState.setPicLocalUrl(null);
						DebugUtils.printLogI("dev_one", "与服务器同步图片成功");
					}

					@Override
					public void onCodeError(String code, String msg) {
						super.onCodeError(code, msg);
						DebugUtils.printLogI("dev_one", "与服务器同步图片失败");
						ReportHelper.reportCaughtException(new Throwable("syncPicUrl 与服务器同步图片失败 errorCode:" + code + " msg:" + msg), ReportHelper.getReportIdE());
					}
				}
		);
	}
	private void showPreviewPage(int type, boolean isSmooth) {
		int pageTo = 0;
		// Points the pager and thumbnail list at the page group of the given type (1 teacher, 3
		// draft, 4 picture) and moves to that type's position.
		pageTo = lessonState.getPositionOnAdatperByType(type);
		if (type == 1 || type == 3) {
			// A change of type reloads the adapters and jumps without animation; staying in the
			// same type scrolls smoothly.
			if (type != courseAdapter.getMode()) {
				switch (type) {
					case 1:
						lessonState.getPreViewListAdapter().setData(lessonState.getTeacherCoursewaresUrls());
						lessonState.getPreViewListAdapter().setType(type);
						lessonState.getPreViewListAdapter().notifyDataSetChanged();
						doodleView.setDrawMode(1, true);
						courseAdapter.setPageUrls(lessonState.getTeacherCoursewaresUrls());
						courseAdapter.setMode(type);
						courseAdapter.notifyDataSetChanged();
						break;
					case 3:
						lessonState.getPreViewListAdapter().setData(lessonState.getDraftUrls());
						lessonState.getPreViewListAdapter().setType(type);
						lessonState.getPreViewListAdapter().notifyDataSetChanged();
						doodleView.setDrawMode(3, false);
						courseAdapter.setPageUrls(lessonState.getDraftUrls());
						courseAdapter.setMode(type);
						courseAdapter.notifyDataSetChanged();
						break;
				}
				coursewarePager.setCurrentItem(pageTo, false);
			} else {
				coursewarePager.setCurrentItem(pageTo, true);
			}
		}
		if (type == 4) {
			// The page listener is detached while the picture data is swapped, so the adapter
			// refresh does not report page changes, and it is attached again before the move.
			coursewarePager.removeOnPageChangeListener(pageChangeListener);
			lessonState.getPreViewListAdapter().setData(lessonState.getPictureCoursewaresUrls());
			lessonState.getPreViewListAdapter().setType(type);
			lessonState.getPreViewListAdapter().notifyDataSetChanged();
			courseAdapter.setPageUrls(lessonState.getPictureCoursewaresUrls());
			courseAdapter.setMode(type);
			courseAdapter.notifyDataSetChanged();
			doodleView.setDrawMode(4, false);
			coursewarePager.addOnPageChangeListener(pageChangeListener);
			if (type != courseAdapter.getMode()) {
				coursewarePager.setCurrentItem(pageTo, false);
			} else {
				coursewarePager.setCurrentItem(pageTo, isSmooth);
			}
		}
		// The thumbnail selection follows the page, and the board resets its vertical offset and
		// its size to the loaded teacher bitmap.
		lessonState.getPreViewListAdapter().setSelectionItemPosition(pageTo);
		lessonState.getPreViewListAdapter().notifyDataSetChanged();
		thumbnailList.setSelection(pageTo);
		if (doodleView != null && doodleView.getTeacherGraphBitmap() != null) {
			doodleView.setOffsetY(0);
			doodleView.setViewSize(doodleView.getTeacherGraphBitmap().getWidth(), doodleView.getTeacherGraphBitmap().getHeight());
			doodleView.invalidate();
		}
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			coursewareManager.resetView(200);
		}
		// Draft pages (static CURRENT_TYPE 3) force the board visible.
		if (TeachingConstant.CURRENT_TYPE == 3) {//显示草稿
			doodleView.setVisibility(View.VISIBLE);
		}
	}
	private void updatePageCounter(int type) {
		// Turns the flat selection into a 1-based number within its type. With 5 teacher and 3
		// draft pages, draft selection 6 shows 2 of 3, and picture selection 9 shows 2 of the
		// picture count.
		int curIdx = 0;
		int total = 0;
		if (type == 1) {
			curIdx = lessonState.getTeacherCoursewaresSelection() + 1;
			total = lessonState.getTeacherCoursewaresUrls().size();
		} else if (type == 3) {
			curIdx = lessonState.getDraftSelection() - lessonState.getTeacherCoursewaresUrls().size() + 1;
			total = lessonState.getDraftUrls().size();
		} else if (type == 4) {
			curIdx = lessonState.getPictureSelection() - lessonState.getTeacherCoursewaresUrls().size()
					- lessonState.getDraftUrls().size() + 1;
			total = lessonState.getPictureCoursewaresUrls().size();
		}
		boardController.setPageNumber(curIdx, total);
		stuPageNumText.setText(String.valueOf(curIdx) + "/" + String.valueOf(total));
	}

	private void setDoodleTool(int toolTag) {
		boardController.setDraftMode(toolTag);
	}

	private void setCurrentType(int mode) {
		// lessonState derives the type and that type's selection from the flat page index.
		lessonState.setCurrentTypeAndSelection(mode);
	}
	private void selectPageByType(int type, int position) {
		// Converts a position within a type to the flat page index by adding the earlier groups.
		// With 5 teacher and 3 draft pages, picture position 1 becomes 9.
		int page = position;
		if (type == 3) {
			page = position + lessonState.getTeacherCoursewaresUrls().size();
		} else if (type == 4) {
			page = position + lessonState.getTeacherCoursewaresUrls().size() + lessonState.getDraftUrls().size();
		}
		// 显示页面
		updateCurrentPage(page);
	}
	private void resetPageState(boolean isVisible) {
		// Leaves full-screen mode, shows the return-to-courseware button for role 1 when not on
		// teacher pages, and animates the panels back.
		isFullScreen = false;
		if (lessonState.getCurrentType() != 1 && UserInfoHelper.getUserInfo().getRole() == 1) {
			returnToCourseWareText.setVisibility(View.VISIBLE);
		}
		normalScreenView.setVisibility(View.GONE);
		boardController.animatePanels(true);
	}

	public void turnToPrevPage(boolean delay) {
		// Queues a flip to the previous page. Each type's first page is a floor: 0 for teacher
		// pages, the teacher count for drafts, and teacher plus draft counts for pictures.
		if (!coursewareManager.isDoodleEnable()) {
			return;
		}
		switch (lessonState.getCurrentType()) {
			case 1:
				if (lessonState.getCurPage() == 0) {
					return;
				}
				break;
			case 3:
				if (lessonState.getCurPage() == lessonState.getTeacherCoursewaresUrls().size()) {
					return;
				}
				break;
			case 4:
				if (lessonState.getCurPage() == lessonState.getTeacherCoursewaresUrls().size()
						+ lessonState.getDraftUrls().size()) {
					return;
				}
				break;
		}
		// Repeated taps move back from the pending target, and only the last queued message 0
		// survives. A 400 ms delay lets quick taps gather first.
		if (pendingPage == -2) {
			pendingPage = lessonState.getCurPage() - 1;
		} else {
			pendingPage -= 1;
		}
		eventHandler.removeMessages(0);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = pendingPage;
		if (delay){
			eventHandler.sendMessageDelayed(msg, 400L);
		} else {
			eventHandler.sendMessageDelayed(msg, 0);
		}
	}

	public void turnToNextPage(boolean delay) {
		// Queues a flip forward and stops at each type's last page: the teacher count minus 1,
		// teacher plus draft minus 1, or the last flat index for pictures. With 5 teacher pages,
		// page 4 is the end.
		if (!coursewareManager.isDoodleEnable()) {
			return;
		}

		switch (lessonState.getCurrentType()) {
			case 1:
				if (lessonState.getCurPage() == lessonState.getTeacherCoursewaresUrls().size() - 1) {
					return;
				}
				break;
			case 3:
				if (lessonState.getCurPage() == lessonState.getTeacherCoursewaresUrls().size()
						+ lessonState.getDraftUrls().size() - 1) {
					return;
				}
				break;
			case 4:
				if (lessonState.getCurPage() == lessonState.getAllCoursewaresUrls().size() - 1) {
					return;
				}
				break;
		}
		// A flip is queued only while a later flat page exists.
		if (lessonState.getCurPage() < lessonState.getAllCoursewaresUrls().size() - 1) {
			isSeeking = false;
			if (pendingPage == -2) {
				pendingPage = lessonState.getCurPage() + 1;
			} else {
				pendingPage += 1;
			}
			eventHandler.removeMessages(0);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = pendingPage;
			if (delay){
				eventHandler.sendMessageDelayed(msg, 400L);
			} else {
				eventHandler.sendMessageDelayed(msg, 0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!BtnClickUtils.isFastDoubleClick2()) {
			// The thumbnail position is local to the list's current type and is converted to a
			// flat page.
			selectPageByType(lessonState.getPreViewListAdapter().getType(), position);
		}
	}
	private void initDoodleView() {
		// Runs on join, when the board has its real size. The canvas takes that size, doodling is
		// enabled and this fragment becomes the board's touch listener.
		DoodlePresenter.refreshRole();
		doodleView.setViewSize(doodleView.getWidth(), doodleView.getHeight());
		coursewareManager.setCanvasSize(doodleView.getWidth(), doodleView.getHeight());
		coursewareManager.setDoodleEnable(true);
		doodleView.setOnTouchListener(this);

		// The pen mapper is set for a landscape P7 device fitted to the board's size, and the
		// static doodle scale is set to 0.2.
		penController = new ViewportFitter();
		penController.setDeviceType(DeviceType.P7);

		penController.setLandscape(true);
		penController.screenWidth = doodleView.getWidth();
		penController.screenHeight = doodleView.getHeight();
		penController.fitToScreen();
		DoodleConfig.scale = 0.2f;
	}

	@Override
	public void onSelected(View view) {
		boardController.onSelected(view);
	}

	@Override
	public void onShapeSelected(View view) {
		boardController.onShapeSelected(view);
	}
	

	@Override
	public void onOptionSelected(int tool) {
		// Tool 2 opens the picture list and goes to the saved picture selection. With no pictures
		// it stops with a toast.
		if (tool == 2) {
			if (lessonState.getPictureCoursewaresUrls().size() == 0) {
				ToastUtils.toastShort(getContext(), R.string.no_coursewares_pic);
				return;
			}
			setPreviewVisible(true);

			updateCurrentPage(lessonState.getPictureSelection());
		}

		boardController.onOptionSelected(tool);
	}

	private void initDoodleTools() {
		boardController = new TeachingToolbar(parentFragment, contentLayout, mainLayout, doodleToolsView,
				lessonState.getDoodleTools());
		boardController.setPanelListeners(this,this,this);
		// Toolbar clicks reach toolbarClickListener, which forwards them to boardController after
		// its local handling.
		boardController.setClickListener(toolbarClickListener);
	}

	/**
	 * 应用当前角色
	 */
	private void applyRoleLayout() {
		// Role 1 shows the pager and page navigation. Role 4 hides the quiz button, editing tools,
		// erase button, audio switch and pen label, and shows the page counter and a disabled
		// voice indicator. onConfReady calls this again.
		if (UserInfoHelper.getUserInfo() != null) {
			if (UserInfoHelper.getUserInfo().getRole() == 1) { // 老师
				assistantLayout.setVisibility(View.GONE);
				coursewarePager.setVisibility(View.VISIBLE);
				noticeText.setVisibility(View.GONE);
				pageNavLayout.setVisibility(View.VISIBLE);
			} else if (UserInfoHelper.getUserInfo().getRole() == 4) { // 助理
				bottomText.setVisibility(View.GONE);
				boardController.hideToolbar();
				stuPageNumText.setVisibility(View.VISIBLE);//设置可见
				assistantLayout.setVisibility(View.GONE);
				eraserCheckBox.setVisibility(View.VISIBLE);
				eraserCheckBox.setEnabled(false);
				eraseButton.setVisibility(View.GONE);
				audioCheckBox.setVisibility(View.GONE);
				aboveVoiceView.setVisibility(View.GONE);
				penLabel.setVisibility(View.GONE);
				pageNavLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示提示
	 * 
	 * @param id
	 */
	public void showHint(int id, boolean autoClear) {
		hinterText.setText(id);
		hinterText.setVisibility(View.VISIBLE);
		// With autoClear a fade is queued for 3 s later. Without it the hint stays until some
		// later fade message arrives.
		if (autoClear) {
			drawHandler.sendMessageDelayed(drawHandler.obtainMessage(), 3000);
		}
	}

	public void showHintText(String text, boolean autoClear) {
		hinterText.setText(text);
		hinterText.setVisibility(View.VISIBLE);
		if (autoClear) {
			drawHandler.sendMessageDelayed(drawHandler.obtainMessage(), 3000);
		}
	}

	@Override
	public void onJoinSucceeded() {
		SdkEventReporter.reportJoinMeetingSuccess(schedule.getCourseId());
		// The board is sized, audio started and the member list refreshed.
		initDoodleView();
		audioController.startModel();
		attendanceView.refreshOnlineMembers();
		// A picture picked before joining is uploaded now. From here on, picks upload as soon as
		// they return.
		synchronized (lockObject) {
			if (pendingPath != null) {
				//如果上传的标志有值，那么立刻执行图片上传
				compressAndUploadPic(pendingPath, false);
				pendingPath = null;
			}
			isReadyForUpload = true;
		}

		lessonModel.initCourse();
		// The quiz state is restored, and the entry progress reaches 100.
		resetDrawingState();
		enterClassRoomController.setTargetProgress(100);
		enterClassRoomController.setConnectStage(EnterClassroomView.ConnectStage.four);
	}


	@Override
	public void onMessageReceived(String confUri) {

	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void onJoinFailed() {
		enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
		SdkEventReporter.reportJoinMeetingFailure(schedule.getCourseId());
	}

	@Override
	public void onQueryConfSucceeded(String confUri) {
		// An empty conference uri counts as a failure. Otherwise the audio model joins it with the
		// schedule's type.
		if(confUri==null||confUri.length()==0){
			enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
			SdkEventReporter.reportMeetingQueryFailure(schedule.getCourseId(),"confUri 为空或confUri长度为空",lessonState.getClassroomId());
		}else {
			audioController.joinModel(confUri, schedule.getType());
			SdkEventReporter.reportMeetingQuerySuccess(schedule.getCourseId(),confUri,lessonState.getClassroomId());
		}

	}
	public void onQueryConfUriFailed() {
		SdkEventReporter.reportMeetingQueryFailure(schedule.getCourseId(),"queryConfFail",lessonState.getClassroomId());
		enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
	}

	@Override
	public void showConfLeft() {
		SdkEventReporter.reportLeaveMeetingSuccess(schedule.getCourseId());
	}

	@Override
	public void onParticipantJoined(ParticipantModel participant) {
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			// Role 1 resends the running question (status 1) to a newcomer with a name.
			if (1 == quizController.getStatus() && participant.getName() != null) {
				quizController.resendQuestion(null);
			}
		} else {
			// When a role 1 member joins, other users load courseware if none is loaded yet and
			// call delayedRaiseHand with 2500 ms.
			if (participant.getUserUri().roleid == 1) {
				showHint(R.string.teaching_teacher_come, true);
				if (lessonState.getTeacherCoursewaresUrls().size() == 0) {
					loadCourseWares();
				}
				conferenceController.delayedRaiseHand(2500L);
			}
		}
		attendanceView.refreshOnlineMembers();
	}

	@Override
	public void onSpeakingStop() {

	}

	@Override
	public void onVideoStart() {

	}


	public void onKicked() {
		showHint(R.string.teaching_kicked, true);
	}

	@Override
	public void showConfOffline() {
		//连接断开
		showHint(R.string.teaching_connect_failed, true);
		// Cancel finishes the activity. Confirm resets the conference controller, drops an active
		// call answer and runs the join chain again from startJoinConf.
		AlertDialogUtil.showAlertDialog(hostActivity, 0, R.string.conf_did_leaved,
				R.string.cancle, R.string.sure, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hostActivity.finish();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						conferenceController.reset();
						showProgessDialog("", "教室重连中", false);
						if (callManager.isVisible()) {
							conferenceController.dropAnswer();
						}
						startJoinConf();
					}
				});
	}

	@Override
	public void onReconnectFailed() {
		hidenProgessDialog();
		AlertDialogUtil.showDialogForOneButton(context, "重连教室失败，请稍后再试", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
	}
	@Override
	public void onReconnectSucceeded() {

		hidenProgessDialog();
		showHintText("教室重连成功", true);
		// Sends state "7" so that role 1 resends the picture list and page. Role 4 calls
		// delayedRaiseHand with no delay.
		coursewareManager.sendLessonStateAndUri("7");
		if (UserInfoHelper.getUserInfo().getRole() == 4) {
			conferenceController.delayedRaiseHand(0L);
		}
	}

    private View afterLessonView;


    private View bottomView;

    private KJChatKeyboard bottomBar;
    private ListView list;

    private TextView hintTitleText;

    private long classStartTime = 0L;

    // 下课的时间戳
    private long classEndTime = 0L;

    public void onClassroomClosed() {
        // Shares closeDialogShown with the closing clock, so only one closed dialog appears.
        if (!closeDialogShown) {
            closeDialogShown = true;
            AlertDialogUtil.showDialogForOneButton(
                    hostActivity,
                    "\u6559\u5ba4\u5df2\u5173\u95ed",
                    "\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                            }
                            exitClassroom();
                        }
                    });
        }
    }

    @Override
    public void onParticipantLeft(ParticipantModel participantModel) {
        int selfRole = UserInfoHelper.getUserInfo().getRole();
        int enterRole = participantModel.getUserUri().roleid;

        // 4: 学生, 1: 教师
        if (selfRole == 4) {
            // For role 4, when a role 1 member leaves, the expanded video shows the no-teacher
            // view, and an active call is ended with the hand reset.
            if (enterRole == 1) {
                if (chatView.isExpanded()) {
                    showHint(R.string.teaching_teacher_leave_class, true);
                    chatView.showNoTeacherView();
                }
                if (callManager.isVisible()) {
                    conferenceController.finishAnswer();
                    raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
                }
            }
        } else if (selfRole == 1) {
            // The leaver is the one on the active call when its agora uid equals
            // callManager.getCallAgoraUid(). The call is ended outright only when parseConfUser
            // returns null for the leaver's uid. Otherwise, and for any other leaver, only that
            // participant is removed.
            if (participantModel.getUserUri().agoraUId == callManager.getCallAgoraUid()) {
                if (ConfPresenter.parseConfUser(participantModel.getUserUri().uid) == null) {
                    conferenceController.finishAnswer();
                } else {
                    conferenceController.removeRaised(participantModel);
                }
            } else {
                conferenceController.removeRaised(participantModel);
            }
        }

        attendanceView.refreshOnlineMembers();
    }


    @Override
    public void onVolumeUpdated(VolumnBean volumnBean) {
        // The voice indicator checkbox follows volume: any non-zero total checks it and zero
        // unchecks it.
        if (volumnBean.getTotalVolume() != 0) {
            if (!eraserCheckBox.isChecked()) {
                eraserCheckBox.setChecked(true);
            }
        } else {
            eraserCheckBox.setChecked(false);
        }
    }

    @Override
    public void onAudioStart() {

    }

    @Override
    public void onAudioStop() {

    }

    @Override
    public void onMuteVideo(MuteVideoBean event) {
        // Users other than role 1 hide or restore the role 1 video according to the mute flag.
        if (UserInfoHelper.getUserInfo().getRole() != 1) {
            if (event.isMuted()) {
                chatView.setStudentVideoEnabled(false);
                chatView.showNoTeacherView();
            } else {
                chatView.setStudentVideoEnabled(true);
                chatView.expandVideo(true);
            }
            chatView.showMainVideo();
        }
        canRunClock = false;
    }


    /**
     * A member's media has joined: the member the teacher let speak (its agora uid is the call
     * view's call agora uid) now talks.
     */
    @Override
    public void onRemoteUserJoined(int agoraUid) {
        if (agoraUid == callManager.getCallAgoraUid()) {
            onCallCancelled(agoraUid);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(int agoraUid) {
    }

    @Override
    public void onMainViewShow() {
    }

    @Override
    public void onMainViewHide() {
    }

    @Override
    public void onFirstRemoteVideoDecoded(int agoraUid) {
        // The sender's role is read from its agora uid.
        int role = AgoraConfDelegate.getRoleFromAgoraUid(agoraUid);

        if (UserInfoHelper.getUserInfo().getRole() == 4) {
            chatView.showMainVideo();
            chatView.setBigVideoShown(true);

            // Role 4 shows the big main video and undoes a swap.
            if (chatView.isSwapped()) {
                chatView.swapVideos();
            }
        }

        if (role == 1) {
            chatView.setStudentVideoEnabled(true);
            // Role 1 video is enabled, and it is expanded only until the first video mute.
            if (canRunClock) {
                chatView.expandVideo(true);
            }
        }
        chatView.refreshVideo();
    }

    @Override
    public void onMuteAudio(MuteAudioBean event) {

    }

    public void onCallCancelled(int index) {
        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            callManager.setCallState(OnCallView.CallState.call_cancel);
            // Only the teacher keeps the hands-up list. The row of the member whose agora uid is
            // index is marked talking and the adapter redrawn at once.
            handPanel.getAdapter().setSelectedPosition(index);
            handPanel.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * 恢复同步时间状态
     */
    private void syncClasstimeForRecord() {
        // Re-reads the class time and restarts the replay script at the lesson's offset. A start
        // of 1,000,000 and a server time of 1,090,000 give 90,000 ms. On an error the stored times
        // are used. Either way, a clean command is written for the current page and its doodle
        // states are reloaded.
        CourseApiImpl.getInstance().getClasstime(schedule.getCourseId(),
                new BaseCallBackContext<ClasstimeResp, ResponseT<ClasstimeResp>>(this) {

                    @Override
                    public void onSucceed(ResponseT<ClasstimeResp> responseT, Retrofit retrofit) {
                        super.onSucceed(responseT, retrofit);
                        if (responseT != null) {
                            classStartTime = responseT.getBizData().getStartTime();
                            classEndTime = responseT.getBizData().getEndTime();
                            sysTime = responseT.getBizData().getSysTime();
                            long startTime = sysTime - classStartTime;
                            lessonModel.startScript(startTime);
                            lessonModel.writeDoodleCommand(lessonState.getCurPage(), "data_name_clean");
                            lessonModel.loadDoodleStates(lessonState.getCurPage());
                        }
                    }

                    @Override
                    public void onCodeError(String code, String errmsg) {
                        super.onCodeError(code, errmsg);
                        long startTime = sysTime - classStartTime;
                        lessonModel.startScript(startTime);
                        lessonModel.writeDoodleCommand(lessonState.getCurPage(), "data_name_clean");
                        lessonModel.loadDoodleStates(lessonState.getCurPage());
                    }
                });
    }

    /**
     * 获取classtime
     */
    private void fetchClasstimeAndStart() {
        // The entry chain's class-time request. Success loads courseware and stores the start, end
        // and server times. A null response or an error marks the entry as failed; an error also
        // starts the script from the stored times.
        CourseApiImpl.getInstance().getClasstime(schedule.getCourseId(),
                new BaseCallBackContext<ClasstimeResp, ResponseT<ClasstimeResp>>(this) {

                    @Override
                    public void onSucceed(ResponseT<ClasstimeResp> responseT, Retrofit retrofit) {
                        super.onSucceed(responseT, retrofit);
                        if (responseT == null) {
                            enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
                        } else {
                            loadCourseWares();
                            classStartTime = responseT.getBizData().getStartTime();
                            classEndTime = responseT.getBizData().getEndTime();
                            sysTime = responseT.getBizData().getSysTime();
                            SdkEventReporter.reportSyncDurationSuccess(schedule.getCourseId());
                        }
                    }

                    @Override
                    public void onCodeError(String code, String errmsg) {
                        super.onCodeError(code, errmsg);
                        long startTime = sysTime - classStartTime;
                        lessonModel.startScript(startTime);
                        SdkEventReporter.reportSyncDurationFailure(schedule.getCourseId());
                        enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
                    }
                });
    }

    /**
     * 根据classtime决定页面布局和开启定时器（进入教室的进度走完时）
     */
    @Override
    public void onProgressComplete() {

        // Runs when the entry progress completes and again from onConfEnded. The start statistics
        // are sent with sysTime first.
        uploadClassStatistics(sysTime, 0L, 0);

        // Starts the closing clock; role 1 also gets the end-of-class check.
        startCountdown();

        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            startAutoSave();
        }

        // A zero start time means the lesson has not begun.
        if (classStartTime == 0L) {
            // 未开始上课
            // 距离上课时间
            long timeBeforeClass = schedule.getStartTime() - sysTime;
            // The time to start is the schedule's start minus the server time. A start of 600,000
            // and a sysTime of 300,000 leave 300,000 ms, a 300-second countdown. Zero or less
            // means the start time has passed.
            if (timeBeforeClass <= 0L) {
                if (lessonState.isCourseWareReady()) {
                    if (assistantLayout.getVisibility() == View.VISIBLE) {
                        assistantLayout.setVisibility(View.GONE);
                    }
                    coursewarePager.setVisibility(View.VISIBLE);
                }
                // 已到达上课时间，且未开始上课
                if (UserInfoHelper.getUserInfo().getRole() == 4) {
                    coursewarePager.show();
                    countdownView2.setText(R.string.teaching_coursewares_not_prepared);
                    hintSubText.setVisibility(View.GONE);
                    ToastUtils.toastShort(context, R.string.time_to_lesson);
                    if (!lessonState.isCourseWareReady()) {
                        assistantLayout.setVisibility(View.VISIBLE);
                        coursewarePager.setVisibility(View.INVISIBLE);
                    } else {
                        assistantLayout.setVisibility(View.GONE);
                        coursewarePager.setVisibility(View.VISIBLE);
                    }
                } else if (UserInfoHelper.getUserInfo().getRole() == 1) {
                    // Role 1 is asked to start now or to delay by 179 seconds.
                    updateLessonState(1);
                    AlertDialogUtil.showAlertDialog(
                            hostActivity,
                            0,
                            R.string.start_lesson_hint,
                            R.string.delay,
                            R.string.start_lesson,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 推迟上课
                                    startCountdown(179000L);
                                }
                            },
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    uploadScriptAndStart();

                                }
                            });
                }
            } else {
                // Before the start, role 4 sees the waiting panel instead of the pager.
                if (UserInfoHelper.getUserInfo().getRole() == 4) {
                    assistantLayout.setVisibility(View.VISIBLE);
                    coursewarePager.setVisibility(View.INVISIBLE);
                }

                updateLessonState(0);
                startCountdown(timeBeforeClass);
            }
            // The current page is shown in both not-started cases.
            onPageSelect(lessonState.getCurPage());
        } else {
            // A stored end time means the lesson is over; doodle data may still be sent.
            if (classEndTime != 0L) {
                // 下课
                lessonState.setCanSendDoodleData(true);
                ToastUtils.toastShort(context, R.string.lesson_off);
                updateLessonState(3);
            } else {
                // Started and not ended: the lesson resumes, with the chronometer set from the
                // real start.
                if (classStartTime != 0L && classEndTime == 0L) {
                    lessonState.setCanSendDoodleData(true);
                    lessonState.setLessonOn(true);
                    updateLessonState(2);
                    startChronometer();
                    onPageSelect(lessonState.getCurPage());

                    if (UserInfoHelper.getUserInfo().getRole() == 4) {
                        if (lessonState.isCourseWareReady()) {
                            if (assistantLayout.getVisibility() == View.VISIBLE) {
                                assistantLayout.setVisibility(View.GONE);
                            }
                            coursewarePager.setVisibility(View.VISIBLE);
                        }
                        coursewarePager.show();
                        countdownView2.setText(R.string.lesson_on);
                        // Role 4 asks role 1 for the picture list and page with state "7".
                        coursewareManager.sendLessonStateAndUri("7");

                    } else if (UserInfoHelper.getUserInfo().getRole() == 1) {
                        showHint(R.string.teaching_class_video_on, true);
                        // Role 1 restarts the replay script at the right offset and sends the
                        // picture list and page to everyone (an empty uri).
                        syncClasstimeForRecord();
                        coursewareManager.sendImagesAndPage(lessonState.getPictureCoursewaresWebUrls(),
                                lessonState.getTeacherCoursewaresUrls().size() + lessonState.getDraftUrls().size(),
                                lessonState.getCurPage(), "");
                    }
                }
            }
        }

    }


    /**
     * 下课后显示的界面
     */
    private void showAfterLessonView() {
        // An earlier overlay is removed first, so only one is shown.
        mainLayout.removeView(afterLessonView);
        afterLessonView = context.getLayoutInflater()
                .inflate(R.layout.teaching_one_2_many_after_lesson_layout, null);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Close just removes the overlay. The other two buttons show a dialog whose button
                // finishes the activity.
                if (id != R.id.tvAfterClassWindowClose) {
                    if (id == R.id.tvManagerUpload) {
                        AlertDialogUtil.showDialogForOneButton(
                                hostActivity,
                                R.string.after_class_manage_upload,
                                0,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        hostActivity.finish();
                                    }
                                });
                    } else if (id == R.id.tvPublishCourse) {
                        AlertDialogUtil.showDialogForOneButton(
                                hostActivity,
                                R.string.after_class_publish_course,
                                0,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        hostActivity.finish();
                                    }
                                });
                    }
                }
                mainLayout.removeView(afterLessonView);
            }
        };
        // mainLayout's click listener is replaced by this one, so any tap on the main layout
        // removes the overlay.
        mainLayout.setOnClickListener(listener);
        afterLessonView.findViewById(R.id.tvAfterClassWindowClose).setOnClickListener(listener);
        afterLessonView.findViewById(R.id.tvManagerUpload).setOnClickListener(listener);
        afterLessonView.findViewById(R.id.tvPublishCourse).setOnClickListener(listener);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(afterLessonView, mLayoutParams);
    }


    /*
     * 有教室id时加入频道，否则提示出错
     */
    private void joinChannelOrShowError() {
        // Without a classroom id the entry fails, with the state change posted to run after the
        // current message. With one, the audio controller is asked about the channel named by that
        // id.
        if (lessonState.getClassroomId() == null
                || lessonState.getClassroomId().length() == 0) {
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
                }
            });
        } else {
            audioController.sendMessage(TeachingConstant.CHANNEL_NAME);
        }
    }

    private void uploadScriptAndStart() {
        // 创建路书并开始
        doodleView.clearDoodle();
        // Starts the replay upload with the first teacher page's url, then the script upload
        // service, and asks the server to start the lesson only if it has not started.
        new CourseReplyUploadTask().execute(schedule, lessonState, lessonState.getTeacherCoursewaresUrls().get(0));
        QFDIntentUtil.startScriptFileUploadService(getActivity(), "", ScriptFileUploadService.STATE_STOPED);
        if (classStartTime == 0L) {
            // 未开始上课
            updateClassStatus(1);
        }
    }

    private void finishRecordingData() {
        // Syncs the mute list, and role 1 stops recording and saves the replay. State "2" is then
        // sent; onLessonState handles it.
        lessonModel.syncMuteList(context);

        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            lessonModel.stopRecording();
            saveReplayData();
        }
        coursewareManager.sendLessonState("2");
    }

    private void saveReplayData() {
        ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920002, schedule.getCourseId(), "下课后，回放数据入库", false);
        dataController.saveFinishedClassReplay(lessonState, schedule);
    }

    private void updateCurrentPage(int index) {
        // 展示到当前页
        onPageSelect(index);
        // The page is shown locally, and broadcast only when doodle data may be sent.
        if (lessonState.isCanSendDoodleData()) {
            coursewareManager.selectDoodlePage(index, true);
        }
    }

    /**
     * 开始拉去课件列表
     */
    private void loadCourseWares() {
        // lessonState loads the courseware lists and reports back to this fragment.
        lessonState.getCourseWares(context, this, schedule);
    }

    /**
     * 教师端上下课接口
     *
     * @param status 1: 上课, 2: 下课
     */
    private void updateClassStatus(final int status) {
        // Status 1 starts the lesson and 2 ends it. The progress dialog stays up until the answer.
        showProgessDialog(R.string.processing, R.string.processing, false);
        CourseApiImpl.getInstance().updateClassStatus(schedule.getCourseId(), status, new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this) {

            @Override
            public void onSucceed(ResponseT responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                hidenProgessDialog();
                if (status == 1) {
                    // Setting -1 stops the before-class countdown chain and hides the waiting
                    // panel.
                    if (lessonState.getTimeBeforeLesson() >= 0L) {
                        lessonState.setTimeBeforeLesson(-1L);
                        assistantLayout.setVisibility(View.GONE);
                    }

                    // State "6" tells the other clients the lesson has begun. The lesson is marked
                    // on and doodle data allowed before the current page is broadcast.
                    coursewareManager.sendLessonState("6");

                    updateLessonState(2);

                    lessonState.setLessonOn(true);

                    lessonState.setCanSendDoodleData(true);
                    showHint(R.string.teaching_class_video_on, true);
                    updateCurrentPage(lessonState.getCurPage());
                    // The pager appears only once courseware is ready; otherwise the waiting panel
                    // stays.
                    if (lessonState.isCourseWareReady()) {
                        assistantLayout.setVisibility(View.GONE);
                        coursewarePager.setVisibility(View.VISIBLE);
                    } else {
                        assistantLayout.setVisibility(View.VISIBLE);
                        coursewarePager.setVisibility(View.INVISIBLE);
                    }
                }
                // Ending shows the finished state and the after-lesson overlay.
                if (status == 2) {
                    lessonState.setLessonOn(false);
                    updateLessonState(3);
                    showHint(R.string.teaching_class_over, true);
                    bottomToolbar.setVisibility(View.GONE);
                    showAfterLessonView();

                    ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900028, "请求课堂下课状态接口成功");
                }
            }

            @Override
            public void onCodeError(String code, String errmsg) {
                super.onCodeError(code, errmsg);
                // A call cancelled because the screen is gone, as the base class treats it: silent.
                if (NATIVE_ERROR_CANCEL.equals(code)) {
                    return;
                }

                // A failed start offers a retry while the start time is still 0. A failed end
                // still shows the finished state, just as on success.
                hidenProgessDialog();
                if (status == 1) {
                    AlertDialogUtil.showAlertDialog(
                            hostActivity,
                            0,
                            R.string.start_lesson_failed_hint,
                            R.string.cancle,
                            R.string.retry,
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (classStartTime == 0L) {
                                        updateClassStatus(1);
                                    }
                                }
                            }
                    );
                }
                if (status == 2) {
                    lessonState.setLessonOn(false);
                    updateLessonState(3);
                    showHint(R.string.teaching_class_over, true);
                    bottomToolbar.setVisibility(View.GONE);
                    showAfterLessonView();

                    ReportHelper.reportCourseEvent(ReportEventIds.EVENT_9900027, "请求课堂下课状态接口失败");

                }
            }
        });
    }

    private void exitClassroom() {
        showProgessDialog(R.string.processing_exit_classroom, R.string.processing_exit_classroom, false);
        // Reports the time in class from sysTime to now, cast to int ms, so 5 minutes sends
        // 300,000. The activity finishes whether the report succeeds or fails.
        long endTime = System.currentTimeMillis();
        CourseApiImpl.getInstance().updateClassStatistics(
                schedule.getCourseId(), sysTime, endTime
                , (int) (endTime - sysTime),
                new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(parentFragment) {
                    @Override
                    public void onSucceed(ResponseT responseT, Retrofit retrofit) {
                        super.onSucceed(responseT, retrofit);
                        hidenProgessDialog();
                        hostActivity.finish();
                    }

                    @Override
                    public void onCodeError(String code, String errmsg) {
                        super.onCodeError(code, errmsg);
                        hidenProgessDialog();
                        hostActivity.finish();
                    }
                });
    }

    private void uploadClassStatistics(long startTime, long endTime, int duration) {
        // Sends the statistics and ignores the outcome.
        CourseApiImpl.getInstance().updateClassStatistics(
                schedule.getCourseId(), startTime, endTime, duration,
                new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this) {
                    @Override
                    public void onSucceed(ResponseT responseT, Retrofit retrofit) {
                        super.onSucceed(responseT, retrofit);
                    }

                    @Override
                    public void onCodeError(String code, String errmsg) {
                        super.onCodeError(code, errmsg);
                    }
                });

    }
	private ThreadPoolTask saveVideoTask;

	private void initListenersAndState() {
		// Listeners come first, then the doodle presenter's own listener, then the quiz state,
		// which creates the first quizController.
		setListener();
		coursewareManager.bindListener();
		resetDrawingState();
	}

	private void startChronometer() {
		long elapsed;
		// The chronometer counts from the real start. 90,000 ms elapsed sets the base 90 s back,
		// so it shows 01:30. An unknown or future start counts from zero.
		if (classStartTime != 0L) {
			elapsed = sysTime - classStartTime;
		} else {
			elapsed = 0L;
		}
		if (elapsed > 0L) {
			lessonChronometer.setBase(SystemClock.elapsedRealtime() - elapsed);
		} else {
			lessonChronometer.setBase(SystemClock.elapsedRealtime());
		}
		lessonChronometer.start();
	}

	private void showPageIfChanged(int oldPage, int newPage) {
		// Draws the cached page on the first selection or on a real change of page.
		if (lessonState.ismFirstSelectPage() || oldPage != newPage) {
			showDraftPicture(newPage, doodleView.getWidth(), doodleView.getHeight(), schedule.getCourseId());
		}
	}

	private void showDraftPicture(int page, int width, int height, String courseId) {
		// Guarded by the static drawingDraft, so nested calls and toolbar flips are skipped while
		// it runs.
		if (drawingDraft) {
			final long startTime = System.currentTimeMillis();
			drawingDraft = false;
			DebugUtils.d("hxd", "ShowDraftPictureData time:" + (System.currentTimeMillis() - startTime));
			// Cached bitmaps are keyed "<courseId>_<page>", for example "C1_3".
			final Bitmap bitmap = ImageUtil.getBitmapFromImageCache(courseId + "_" + String.valueOf(page));
			if (bitmap != null) {
				// The pool task only posts message 3 to eventHandler, which sets the bitmap on the
				// board.
				ThreadPoolManager.postLongTask(new ThreadPoolTask("ShowDraftPictureData") {
					@Override
					public void doTask(Object o) {
						eventHandler.removeMessages(3);
						Message message = new Message();
						message.what = 3;
						message.obj = bitmap;
						eventHandler.sendMessageDelayed(message, 0L);
						DebugUtils.d("hxd", "ShowDraftPictureData time:" + (System.currentTimeMillis() - startTime));
					}
				});
			} else {
				// no cached picture for this page, load it
				coursewareManager.getActionByParseSession(page, true);
			}
			// Set back before the task posts, so the gate covers only this call.
			drawingDraft = true;
		}
	}

	private void updateLessonState(int state) {
		int maxIndex = 0;
		// Records the lesson state and sets the state button's text, icon and colors: 0 preparing,
		// 1 ready to start, 2 in class, 3 over. Role 1 has the audio switch enabled in states 0 to
		// 2.
		lessonState.setCurrentLessonState(state);
		switch (state) {
			case 0:
				teaLessonStateText.setText(R.string.teaching_prepare_lessons_text);
				teaLessonStateIcon.setImageResource(R.drawable.teacher_oline_prepare_lessons);
				if (UserInfoHelper.getUserInfo().getRole() == 1) {
					audioCheckBox.setEnabled(true);
					audioCheckBox.setBackgroundResource(R.drawable.teacher_oline_voice_state_drawable);
					audioCheckBox.setChecked(true);
				}
				break;
			case 1:
				teaLessonStateText.setText(R.string.teaching_have_lessons_text);
				teaLessonStateText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_theme_text_color));
				teaLessonStateIcon.setImageResource(R.drawable.teacher_oline_stop1_lessons);
				if (UserInfoHelper.getUserInfo().getRole() == 1) {
					audioCheckBox.setEnabled(true);
					audioCheckBox.setBackgroundResource(R.drawable.teacher_oline_voice_state_drawable);
					// In state 1 audio is turned on only if the user has not set it before.
					if (!lessonState.isAudioOpenOnce()) {
						audioCheckBox.setChecked(true);
						lessonState.setAudioOpenOnce(true);
					}
				}
				break;
			case 2:
				teaLessonStateText.setText(R.string.teaching_finish_lessons_text);
				teaLessonStateText.setTextColor(ContextCompat.getColor(getContext(), R.color.course_free_price));
				teaLessonStateIcon.setImageResource(R.drawable.teacher_oline_start1_lessons);
				lessonChronometer.setTextColor(ContextCompat.getColor(getContext(), R.color.course_free_price));
				if (UserInfoHelper.getUserInfo().getRole() == 1) {
					audioCheckBox.setEnabled(true);
					audioCheckBox.setBackgroundResource(R.drawable.teacher_oline_voice_state_drawable);
					audioCheckBox.setChecked(true);
					// In class, role 1 scans the course's media folder for the highest number at
					// the start of a file name, skipping filelist.txt. One digit is read until the
					// maximum reaches 9, then two, so files starting 3, 9 and then 12 give 12. Any
					// parse or listing error ends the scan.
					String accountCacheUncompleteMediaDir = FileUtil.getAccountCacheUncompleteMediaDir(schedule.getCourseId());
					FileUtil.checkAndMakeDir(accountCacheUncompleteMediaDir);
					File file = new File(accountCacheUncompleteMediaDir);
					// find the highest index prefix among the recorded media files
					try {
						for (File file1 : file.listFiles()) {
							if (file1.isFile() && !file1.getName().equals("filelist.txt")) {
								if (maxIndex >= 9) {
									if (Integer.parseInt(file1.getName().substring(0, 2)) > maxIndex) {
										maxIndex = Integer.parseInt(file1.getName().substring(0, 2));
									}
								} else if (Integer.parseInt(file1.getName().substring(0, 1)) > maxIndex) {
									maxIndex = Integer.parseInt(file1.getName().substring(0, 1));
								}
							}
						}
					} catch (Throwable e1) {}
					int nextIndex = maxIndex + 1;
				}
				break;
			case 3:
				teaLessonStateText.setText(R.string.lesson_off);
				teaLessonStateText.setTextColor(ContextCompat.getColor(getContext(), R.color.dimgrey));
				teaLessonStateIcon.setImageResource(R.drawable.teacher_oline_prepare_lessons);
				lessonChronometer.setTextColor(ContextCompat.getColor(getContext(), R.color.dimgrey));
				if (UserInfoHelper.getUserInfo().getRole() == 4) {
					classTimeText.setVisibility(View.VISIBLE);
					lessonChronometer.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
		}
	}

	private void startCountdown() {
		// seconds left until 30 minutes after the scheduled end
		remainingSeconds = (schedule.getEndTime() + 1800000L - sysTime) / 1000L;
		// Removing clockTask first keeps a single chain running. With 10 minutes to the scheduled
		// end, (600,000 + 1,800,000) / 1000 gives 2400 seconds.
		uiHandler.removeCallbacks(clockTask);
		uiHandler.post(clockTask);
	}

	private void stopRecordDoodleVideo() {
		// Stops the doodle video recording on a pool thread.
		ThreadPoolManager.postShortTask(new ThreadPoolTask("stopRecordDoodleVideo") {
			@Override
			public void doTask(Object o) {
				coursewareManager.stopRecordDoodleVideo(0);
			}
		});
	}

	private void saveVideo() {
		String accountCacheUncompleteMediaDir = FileUtil.getAccountCacheUncompleteMediaDir(schedule.getCourseId());
		// Packs the media folder, the course and the thumbnail as saveVideoTask's parameter.
		ParamteClass pc = new ParamteClass();
		pc.setFilepath(accountCacheUncompleteMediaDir);
		pc.setmCourseBean(schedule);
		pc.setmVideoThumb(lessonState.getVideoThumb());
		saveVideoTask.setParameter(pc);
		ThreadPoolManager.postShortTask(saveVideoTask);
	}

	private void startAutoSave() {
		autoSaveHandler.post(autoSaveTask);
	}

	private void uploadDoodleBitmap(Bitmap bitmap, int page, int type, String fileName) {
		// Saves the board bitmap under teachingOneToMany/<courseId>/ only while the lesson is on.
		if (lessonState.isLessonOn()) {
			coursewareManager.saveBitmapFile(bitmap, page, "teachingOneToMany/" + schedule.getCourseId() + "/", fileName);
		}
	}

	private void insertLastPage(final int page) {
		// Role 1's last page goes to the database on a pool thread; queryLastPage reads it back on
		// the next entry.
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			ThreadPoolManager.postShortTask(new ThreadPoolTask("insertLastPage") {
				@Override
				public void doTask(Object o) {
					LastPageBean bean = new LastPageBean();
					bean.setCourseid(schedule.getCourseId());
					bean.setPageid(page);
					lessonState.getLastPageDbHelper().insert(bean);
				}
			});
		}
	}

	private void appendFileList(final String listPath, final String fileName) {
		ThreadPoolManager.postShortTask(new ThreadPoolTask("insertLastPage") {
			@Override
			public void doTask(Object o) {
				// Appends one "file <name>" line to the list file.
				FileUtil.writeFileFromString(listPath, "file " + fileName + "\n", true);
			}
		});
	}

	@Override
	public void onChatNoticeLoaded(String msg) {
		// Shows the loaded notice.
		lessonState.setNoticeClose(false);
		boardView.setContent(msg);
		boardView.show();
	}

	@Override
	public void onChatNoticeEmpty() {}

	@Override
	public void onUserUriChanged(ConfUserUri participant, int state) {
		// Refreshes the member list unless a search is open, and closes the member popup.
		if (!attendanceView.isSearching()) {
			attendanceView.refreshAdapterList();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		String status = AccountPreferences.getInstance().getMuteStatus(lessonModel.getCourseId());
		if (status == null || status.equals("")) {
			status = "1";
			AccountPreferences.getInstance().setMuteStatus(lessonModel.getCourseId(), 1);
		}
		// On state 1, admins and role 1 re-send the mute state. If everyone is muted ("3"), they
		// mute everyone again. Otherwise, with muted members and a status other than "4", a sync
		// is sent when the member is role 1 or level 3. With status "4" or no muted members,
		// everyone is unmuted.
		if (1 == state && (UserInfoHelper.isAdmin() || 1 == UserInfoHelper.getUserInfo().getRole())) {
			if (status.equals("3")) {
				DebugUtils.printLogE("czq", "sendMuteMessage");
				sendMuteCommand("isAll", "5");
			} else if (!status.equals("4") && lessonModel.getMuteCount() > 0) {
				if (participant.roleid == 1 || participant.level == 3) {
					DebugUtils.printLogE("czq", "sendMuteMessage sync");
					sendMuteCommand("sync", "5");
				}
			} else {
				sendMuteCommand("isAll", "6");
			}
		}
	}

	@Override
	public void onStart(int result, int type, int count, int[] answers, int code, int time) {
		DebugUtils.d("hxd", "onStartQuiz:" + code);
		// Result 1 is a successful start. Role 4 opens the answer sheet; role 1 opens the result
		// view for type 1 single, 4 judge or 2 multiple choice.
		if (result == 1) {
			if (UserInfoHelper.getUserInfo().getRole() == 4) {
				StudentTestView.getInstance(contentLayout, quizController).startTest(code, type, count,
						StringUtils.arrayToList(answers), time, StringUtils.getUidRoleSchoolCode());
			} else if (UserInfoHelper.getUserInfo().getRole() == 1) {
				if (type == 1) {
					TeachingOTMSingleResultView singleView = TeachingOTMSingleResultView.getInstance(pageNavLayout, null);
					singleView.showResult(null, count, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(answers), coursewarePager, code);
				} else if (type == 4) {
					TeachingOTMJudgeResultView judgeView = TeachingOTMJudgeResultView.getInstance(pageNavLayout, null);
					judgeView.showResult(null, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(answers), coursewarePager, code);
				} else if (type == 2) {
					TeachingOTMMultiResultView multipleView = TeachingOTMMultiResultView.getInstance(pageNavLayout, null);
					multipleView.bindResult(null, count, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(answers), coursewarePager, code);
				}
				boardController.hideToolbar();
				showHint(R.string.release_success, true);
				// Unless all are already muted, role 1 mutes everyone 1 s later for the quiz.
				if (!lessonModel.isAllMuted()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							sendMuteCommand("isAll", "5");
						}
					}, 1000L);
				}
			}
		} else if (UserInfoHelper.getUserInfo().getRole() == 1) {
			showHint(R.string.release_failed, true);
		}
	}

	@Override
	public void onAnswerRecorded(int result, StatisticsResultBean beans) {
		DebugUtils.d("hxd", "onQuizAnswerRec");
		// Role 1 gets a result view that can be released; role 4 gets a hint.
		if (result == 1) {
			if (UserInfoHelper.getUserInfo().getRole() == 1) {
				TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).enableReleaseResult();
				if (beans.getType() == 1) {
					TeachingOTMSingleResultView singleView = TeachingOTMSingleResultView.getInstance(pageNavLayout, null);
					int joinStudent = beans.getQuizResultList().size();
					singleView.showResult(beans, joinStudent, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				} else if (beans.getType() == 4) {
					TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).showResult(beans, beans.getStudentCount(),
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				} else if (beans.getType() == 2) {
					TeachingOTMMultiResultView multipleView = TeachingOTMMultiResultView.getInstance(pageNavLayout, null);
					int joinStudent = beans.getQuizResultList().size();
					multipleView.bindResult(beans, joinStudent, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				}
			} else {
				showHint(R.string.submit_success, true);
			}
		} else if (result == -2) {
			// Result -2 still counts as submitted for role 4.
			if (UserInfoHelper.getUserInfo().getRole() == 4) {
				showHint(R.string.submit_success, true);
			}
		} else if (UserInfoHelper.getUserInfo().getRole() == 4) {
			showHint(R.string.submit_failed, true);
			DebugUtils.d("hxd", "onQuizAnswerRec PARAM_FAILED");
		}
	}

	@Override
	public void onStatisticsRecorded(int result, StatisticsResultBean beans) {
		DebugUtils.d("hxd", "onQuizStatisticsRec");
		// Role 4 sees the released statistics, and its answer sheet closes.
		if (result == 1) {
			if (UserInfoHelper.getUserInfo().getRole() == 4) {
				if (beans.getType() == 1) {
					TeachingOTMSingleResultView.getInstance(pageNavLayout, null)
							.showResult(beans, beans.getQuizResultList().size(), beans.getStudentCount(),
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				} else if (beans.getType() == 4) {
					TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).showResult(beans, beans.getStudentCount(),
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				} else if (beans.getType() == 2) {
					TeachingOTMMultiResultView.getInstance(pageNavLayout, null)
							.bindResult(beans, beans.getQuizResultList().size(), beans.getStudentCount(),
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				}
				StudentTestView.getInstance(contentLayout, quizController).hideView();
			}
		} else if (UserInfoHelper.getUserInfo().getRole() == 1) {
			showHint(R.string.release_failed, true);
		}
	}

	@Override
	public void onFinish(int result, int type) {
		DebugUtils.d("hxd", "onFinishQuiz");
		// Role 1 restores the toolbar, sets the result view to show on the next update and unmutes
		// everyone 1 s later. Every role then hides the result view and its test view.
		if (result == 1) {
			if (UserInfoHelper.getUserInfo().getRole() == 1) {
				boardController.showToolbar();
				if (type == 1) {
					TeachingOTMSingleResultView.getInstance(pageNavLayout, null).setShowOnUpdate(true);
				} else if (type == 4) {
					TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).setAutoShow(true);
				} else if (type == 2) {
					TeachingOTMMultiResultView.getInstance(pageNavLayout, null).setAutoShow(true);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMuteCommand("isAll", "6");
					}
				}, 1000L);
				showHint(R.string.end_success, true);
			}
			if (type == 1) {
				TeachingOTMSingleResultView.getInstance(pageNavLayout, null).hide();
			} else if (type == 4) {
				TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).hide();
			} else if (type == 2) {
				TeachingOTMMultiResultView.getInstance(pageNavLayout, null).hideContent();
			}
			if (4 == UserInfoHelper.getUserInfo().getRole()) {
				StudentTestView.getInstance(contentLayout, quizController).hideView();
			} else if (1 == UserInfoHelper.getUserInfo().getRole()) {
				TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).hideTest();
			}
		} else if (UserInfoHelper.getUserInfo().getRole() == 1) {
			showHint(R.string.end_failed, true);
		}
	}

	@Override
	public void onCancel(int quizType) {
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			boardController.showToolbar();
		}
	}

	private void onQuizCancelledAll() {
		// Cancels all three quiz types and toggles the quiz button's selection.
		quizController.cancelQuiz(1);
		quizController.cancelQuiz(4);
		quizController.cancelQuiz(2);
		if (1 == UserInfoHelper.getUserInfo().getRole()) {
			TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).hideTest();
		}
		if (bottomText.isSelected()) {
			bottomText.setSelected(false);
		} else {
			bottomText.setSelected(true);
			onSelected(bottomText);
		}
	}

	public TextView titleText;

	private PopupWindow moreMenuPopup;

	private View anchorView;
	private RelativeLayout drawingView;
	private TalkTimeCountdown talkCountdown;

	public void showTestPopup(final TextView anchor) {
		// The popup is built once. Each option closes the panels, hides the toolbar and sets up a
		// test by type and option count: single 1 with 4, multiple 2 with 4, other 4 with 0. It
		// passes the page's url, or an empty one on draft pages.
		if (this.moreMenuPopup == null) {
			anchorView = View.inflate(this.getActivity(),
					R.layout.teaching_test_popup_layout, null);
			
			moreMenuPopup = new PopupWindow(anchorView);
			moreMenuPopup.setWidth(LayoutParams.WRAP_CONTENT);
			moreMenuPopup.setHeight(LayoutParams.WRAP_CONTENT);
			moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
			moreMenuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			moreMenuPopup.setOutsideTouchable(true);
			moreMenuPopup.update();
			anchor.getLocationOnScreen(cursorPos);
			moreMenuPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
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
					boardController.hideToolbar();
					if(lessonState.getCurrentType() == 3) {
						TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).
								setupTest(0, 1, 4, lessonState.getCurPage(), "");
					} else {
						TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).
								setupTest(0, 1, 4, lessonState.getCurPage(), lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));
					}
					moreMenuPopup.dismiss();
				}
			});
			mult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectPanel(0);
					chatKeyboard.hideKeyboard(context);
					boardController.hideToolbar();
					if(lessonState.getCurrentType() == 3) {
						TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).
								setupTest(0, 2, 4, lessonState.getCurPage(), "");
					} else {
						TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).
								setupTest(0, 2, 4, lessonState.getCurPage(), lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));
					}
					moreMenuPopup.dismiss();
				}
			});
			other.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectPanel(0);
					chatKeyboard.hideKeyboard(context);
					boardController.hideToolbar();
					if(lessonState.getCurrentType() == 3) {
						TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).
								setupTest(0, 4, 0, lessonState.getCurPage(), "");
					} else {
						TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).
								setupTest(0, 4, 0, lessonState.getCurPage(), lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));
					}
					moreMenuPopup.dismiss();
				}
			});
		}

		// Placed 12 dp to the right of the button and centered on it for an 89 dp tall popup: y is
		// the button's top plus half its height minus 89 dp / 2.
		if (!moreMenuPopup.isShowing()) {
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
		// Creates a fresh quizController and restores its saved state, but only role 1 rebuilds
		// the views. Status 2 shows statistics and status 1 the running test with its answers
		// locked; both hide the toolbar.
		quizController = new QuizController(schedule.getCourseId(), this);
		int status = quizController.restoreState();
		if(1 == UserInfoHelper.getUserInfo().getRole()) {
			if(2 == status) {
				DebugUtils.d("test status", "QUIZ_STATISTCS");
				StatisticsResultBean bean = quizController.getStatisticsResult();
				if(bean != null) {
					if(bean.getType() == 1) {
						TeachingOTMSingleResultView.getInstance(pageNavLayout, null).
								showResult(bean, bean.getQuizResultList().size(), bean.getStudentCount(),
										StringUtils.arrayToList(bean.getAnswer()),
										coursewarePager, 0);
					} else if(bean.getType() == 4) {
						TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).
								showResult(bean, bean.getStudentCount(),
										StringUtils.arrayToList(bean.getAnswer()),
										coursewarePager, 0);
					} else if(bean.getType() == 2){
						TeachingOTMMultiResultView.getInstance(pageNavLayout, null).
								bindResult(bean, bean.getQuizResultList().size(), bean.getStudentCount(),
										StringUtils.arrayToList(bean.getAnswer()),
										coursewarePager, 0);
					}

					TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).
							setupTest(0, bean.getType(), bean.getAnswer().length, lessonState.getCurPage(),
									lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));

					TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).showStatistics();
					boardController.hideToolbar();
				}

			} else if(1 == status) {
				DebugUtils.d("test status", "QUIZ_TESTING");
				QuizController.QuizQuestion question = quizController.getQuestionRecord();
				if(question != null) {
					int qid = question.getId();
					int type = question.getType();
					int itemCount = question.getItemCount();
					int[] answer = question.getAnswer();
					if(type == 1) {
						TeachingOTMSingleResultView.getInstance(pageNavLayout, null).
								showResult(null, itemCount,
										ConfPresenter.getConfMode() - 1,
										StringUtils.arrayToList(answer),
										coursewarePager, qid);
					} else if(type == 4) {
						TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).
								showResult(null,
										ConfPresenter.getConfMode() - 1,
										StringUtils.arrayToList(answer),
										coursewarePager, qid);
					} else if(type == 2){
						TeachingOTMMultiResultView.getInstance(pageNavLayout, null).
								bindResult(null,itemCount,
										ConfPresenter.getConfMode() - 1,
										StringUtils.arrayToList(answer),
										coursewarePager, qid);
					}

					TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).
							setupTest(0, type, itemCount, lessonState.getCurPage(),
									lessonState.getAllCoursewaresUrls().get(lessonState.getCurPage()));
					TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).selectAnswers(answer);
					TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).disableOptionClicks();
					TeachingTestView.getInstance(contentLayout, bottomPanel, quizController).startTest();
					boardController.hideToolbar();
				}
			}
		}
	}

	public OlineBean getOlineBean(){
		// Returns the live shared state, not a copy.
		return lessonState;
	}

	/**
	 * 检查条件通过后开始进入会议
	 */
	private void startJoinConf() {
		enterClassRoomController.show();
		// If either the network or the mic check fails, login is not attempted.
		if (enterClassRoomController.checkNetwork(context) && enterClassRoomController.checkMicPermission(context)) {
			// Progress moves to 25 here and to 50 in onLoginSucceeded.
			enterClassRoomController.setTargetProgress(25);
			enterClassRoomController.setConnectStage(EnterClassroomView.ConnectStage.one);
			SessionFacade.login(schedule.getCourseId(), context);
		}
	}

	/***************************** 会议回调 *****************************/
	@Override
	public void onLoginSucceeded() {
		// Login is followed by initData, which starts the class-time request.
		enterClassRoomController.setTargetProgress(50);
		enterClassRoomController.setConnectStage(EnterClassroomView.ConnectStage.two);
		SdkEventReporter.reportLoginSuccess(schedule.getCourseId());
		initData();
	}

	@Override
	public void onLoginFailed() {
		SdkEventReporter.reportLoginFailure(schedule.getCourseId());
		enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
	}

	@Override
	public void onLoggedOut() {
		SdkEventReporter.reportLogoutSuccess(schedule.getCourseId());
	}

	@Override
	public void onEvent(String type, String content) {
	}

	@Override
	public void onKickedOut() {
	}

	public void onConfReady() {
		int role = UserInfoHelper.getUserInfo().getRole();
		if (role == 1) {
			chatView.setLocalPreview(true);
		}
		showHint(R.string.join_ok, true);
		applyRoleLayout();
		// Role 1 sends state "8", which onLessonState handles by clearing the board and its
		// caches.
		if (role == 1) {
			coursewareManager.sendLessonState("8");
		}
	}

	public void onStateChanged(int oldState, int newState) {
	}

	public void onModeChanged(int oldMode, int newMode) {
	}

	/**
	 * 在线程池中查询上课时停止上传的视频，结果交给handler处理
	 */
	private void startUploadVideoDataTask() {
		// Reads the stopped uploads on a pool thread and hands them to networkHandler as message
		// 1003.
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
		// The backgrounds go to the doodle presenter, then the last page is queried; its result
		// arrives in onProgress.
		coursewareManager.setBackgroundImages(lessonState.getAllCoursewaresUrls());
		lessonState.queryLastPage(schedule.getCourseId());
	}

	@Override
	public void onCoursewaresFailed() {
		enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.coursewares_error);
	}

	/**
	 * The last page shown (queried after the coursewares loaded) becomes current, then the
	 * classroom's channel is joined.
	 */
	@Override
	public void onProgress(int page) {
		// setCurrentTypeAndSelection derives the type from the flat index.
		lessonState.setCurPage(page);
		lessonState.setCurrentTypeAndSelection(page);
		joinChannelOrShowError();
	}

	public void onConfEnded(int reason) {
		// An ended conference runs the completion setup again.
		onProgressComplete();
	}

	@Override
	public void onParticipantAdded(List<ParticipantModel> list, int type) {
		handPanel.setParticipants(list);
		// The raise-hand tip is shown only for update type 1, and only while the participant
		// list is hidden.
		if (type == 1 && !handPanel.isShown()) {
			raiseHandTipView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSync() {
		// The call view is created here if needed before the talk countdown starts.
		if (callManager == null) {
			callManager = new OnCallView(mainLayout, conferenceController, audioController);
		}
		talkCountdown.start();
	}

	@Override
	public void onParticipantsLoaded(List<ParticipantModel> list) {
		int role = UserInfoHelper.getUserInfo().getRole();
		// A finished call hides the call view and resets its start time to -1. A cancelled call
		// leaves the call view as it is.
		callManager.hideRoot();
		callManager.setCallAgoraUid(-1L);
		// Role 4 resets the hand. Role 1 resets the hand list's selection to 0 and reloads the
		// list.
		if (role == 4) {
			raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
			showHint(R.string.teaching_call_over_student_hint, true);
		} else if (role == 1) {
			handPanel.getAdapter().setSelectedPosition(0);
			handPanel.setParticipants(list);
			showHint(R.string.teaching_call_over_teacher_hint, true);
		}
	}

	@Override
	public void onParticipantsRemoved(List<ParticipantModel> list) {
		int role = UserInfoHelper.getUserInfo().getRole();
		if (role == 4) {
			raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
			showHint(R.string.teaching_call_over_student_hint, true);
		} else if (role == 1) {
			handPanel.getAdapter().setSelectedPosition(0);
			handPanel.setParticipants(list);
			showHint(R.string.teaching_call_over_teacher_hint, true);
		}
	}

	@Override
	public void onMuteChanged(boolean success) {
		// Success marks the hand as talking; failure shows an audio hint.
		if (success) {
			raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_talking);
		} else {
			showHint(R.string.teaching_connect_audio_failed, true);
		}
	}

	/**
	 * 注册刷新教室的广播
	 */
	private void registerRefreshReceiver() {
		// Local broadcasts reach only receivers in this app.
		IntentFilter filter=new IntentFilter();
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
						// The dialog's one button finishes a running quiz and leaves.
						if(quizController.getStatus() != 0) {
							quizController.finishQuiz(context, lessonState.getCurPage());
						}
						exitClassroom();
					}
				});
	}

	/**
	 * handler
	 */
	private class FragmentHandler extends Handler {
		/**
		 * Applies queued page work on the main thread. Message 0 moves to a page sent by the flip
		 * methods, 2 returns to the saved draft, and 3 shows a cached teacher drawing.
		 */
		private WeakReference<TeachingOlineFragment> mRef;

		FragmentHandler(TeachingOlineFragment fragment) {
			mRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:// 跳转到指定页
				int seekPage=(int)message.obj;
				// Role 4's first flip reveals and reloads the pager.
				if(UserInfoHelper.getUserInfo().getRole()==4) {
					if(assistantLayout.getVisibility() == View.VISIBLE) {
						assistantLayout.setVisibility(View.GONE);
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
				updateCurrentPage(lessonState.getDraftSelection());
				break;
			case 3:// 显示老师的画图
				Bitmap bmp = (Bitmap) message.obj;
				doodleView.setTeacherGraphBitmap(bmp);
				doodleView.refresh();
				// The cached drawing is shown read-only.
				doodleView.setInteractive(false);
				break;
			}
		}
	}
}
