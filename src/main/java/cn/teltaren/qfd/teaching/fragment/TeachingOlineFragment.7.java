package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraConfDelegate;
import cn.teltaren.android.qtapplib.bean.MuteAudioBean;
import cn.teltaren.android.qtapplib.bean.MuteVideoBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.VolumnBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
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
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.service.ScriptFileUploadService;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.ChatSendClickUtils;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;
import cn.teltaren.qfd.teaching.handraise.ScriptPlayInfoPresenter;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;
import cn.teltaren.qfd.teaching.task.CourseReplyUploadTask;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.GroupMemberView;
import cn.teltaren.qfd.teaching.view.HackyViewPager;
import cn.teltaren.qfd.teaching.view.ImagePickerMenu;
import cn.teltaren.qfd.teaching.view.OnCallView;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.RaiseHandView;
import cn.teltaren.qfd.teaching.view.RaiseHandView2;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.VideoCameraView;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Retrofit;

public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements
        View.OnClickListener, View.OnLayoutChangeListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        ConfContract.ConfView, CallContract.CallPresenter, ParticipantContract.ParticipantListener,
        ProgressListener, ProgressCallback, QuizController.QuizCallback,
        ReplayCallbacks.ConfEventCallback, ConfCallbacks.ChatListener, ConfCallbacks.UserUriListener,
        BaseFragment.CommonInitMethod, MuteCallbacks.Callback2, PenSettingsPanel.OnPenSelectListener,
        ImagePickerMenu.OnPhotoOptionListener, ShapeToolMenu.OnShapeSelectedListener,
        EnterClassroomView.ProgressListener, GroupMemberView.OnMemberItemClickListener {
    private static final int REQUEST_CODE = 1003;

    public static int currentIndex = -1;

    private RelativeLayout mainLayout;

    private RelativeLayout bottomLayout;

    private View afterLessonView;

    private RelativeLayout assistantLayout;

    private RaiseHandView handsUpView;

    private ImageView eraseButton;

    private ImageView fullscreenButton;

    private TextView classTimeText;

    private CheckBox audioCheckBox;

    private View aboveVoiceView;

    private CheckBox eraserCheckBox;

    private ImageView handStatusIcon;

    private LinearLayout bottomToolbar;

    private LinearLayout controlBarLayout;

    private RelativeLayout bottomBarLayout;

    private OTMScheduleDto schedule;

    private BaseFragment parentFragment;

    private View bottomView;

    private KJChatKeyboard bottomBar;
    private ListView list;
    private ChatSendClickUtils sendClickUtils;
    private HackyViewPager viewPager;
    private ScriptPlayInfoPresenter dataController;
    private DoodleView doodleView;

    private Activity hostActivity;

    public TextView backButton;

    private GroupMemberView attendanceView;
    private RaiseHandView2 handsUpDialog;
    private ConfPresenter audioController;
    private CallActionListener conferenceController;
    private DoodlePresenter coursewareManager;
    private ReplayManager lessonModel;
    private EnterClassroomView enterClassRoomController;
    private VideoCameraView chatView;
    private OnCallView callManager;

    public TextView noticeText;

    public TextView bottomText;

    private TextView hintTitleText;

    private TextView coursewareTitleView;
    private TextView countdownView2;

    private TextView hintSubText;

    private boolean isActive = false;

    private boolean isDrawing = false;

    private long lessonStartTime2 = 0L;

    private long lastSendTime = 0L;

    // 下课的时间戳
    private long lastSyncTime = 0L;

    private boolean closeDialogShown = false;

    private int coursePageIndex = 0;

    private OlineBean lessonState = new OlineBean();

    private boolean canRunClock;

    @Override
    public void onClassroomClosed() {
        // Only one close dialog is shown per fragment instance. The flag is never reset, so
        // repeated close events after the first are ignored.
        if (!closeDialogShown) {
            closeDialogShown = true;
            AlertDialogUtil.showDialogForOneButton(
                    hostActivity,
                    "\u6559\u5ba4\u5df2\u5173\u95ed",
                    "\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Roles are 1 for teacher and 4 for student, so this check singles out
                            // the teacher; either way the tap always goes on to exitClassroom().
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
            // A student reacts only when the teacher leaves. It shows the no-teacher view if the
            // video is expanded, and drops any open call back to the unraised hand state.
            if (enterRole == 1) {
                if (chatView.isExpanded()) {
                    showHint(R.string.teaching_teacher_leave_class, true);
                    chatView.showNoTeacherView();
                }
                if (callManager.isVisible()) {
                    conferenceController.endCall();
                    handsUpView.setState(RaiseHandView.HandState.raise_hand_unselected);
                }
            }
        } else if (selfRole == 1) {
            // The leaver is the one on the active call when its agora uid equals
            // callManager.getStartTime(). The call is ended outright only when parseConfUser
            // returns null for the leaver's uid. Otherwise, and for any other leaver, only that
            // participant is removed.
            if (participantModel.getUserUri().agoraUId == callManager.getStartTime()) {
                if (ConfPresenter.parseConfUser(participantModel.getUserUri().uid) == null) {
                    conferenceController.endCall();
                } else {
                    conferenceController.removeParticipant(participantModel);
                }
            } else {
                conferenceController.removeParticipant(participantModel);
            }
        }

        // The member list is refreshed for every leave, whatever the roles.
        attendanceView.refreshOnlineMembers();
    }


    @Override
    public void onVolumeChanged(VolumnBean volumnBean) {
        // The check box follows the mixed volume: checked while any total volume above zero is
        // reported, cleared when it falls to zero.
        if (volumnBean.getTotalVolume() != 0) {
            if (!eraserCheckBox.isChecked()) {
                eraserCheckBox.setChecked(true);
            }
        } else {
            eraserCheckBox.setChecked(false);
        }
    }

    @Override
    public void onConnectionInterrupted() {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onMuteVideo(MuteVideoBean event) {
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
        // Cleared for every role and for both mute and unmute. After this,
        // onFirstRemoteVideoDecoded no longer expands the teacher's video until the flag is set
        // again.
        canRunClock = false;
    }


    @Override
    public void onUserJoined(int agoraUid) {
    }

    @Override
    public void onFirstRemoteVideoDecoded(int agoraUid) {
        // The sender's role comes from its agora uid. Only a teacher's stream (role 1) re-enables
        // the video and may expand it.
        int role = AgoraConfDelegate.getRoleFromAgoraUid(agoraUid);

        if (UserInfoHelper.getUserInfo().getRole() == 4) {
            chatView.showMainVideo();
            chatView.setBigVideoShown(true);

            // A student's layout is reset to the unswapped order whenever a remote stream first
            // decodes.
            if (chatView.isSwapped()) {
                chatView.swapVideos();
            }
        }

        if (role == 1) {
            chatView.setStudentVideoEnabled(true);
            if (canRunClock) {
                chatView.expandVideo(true);
            }
        }
        chatView.refreshVideo();
    }

    @Override
    public void onMuteAudio(MuteAudioBean event) {

    }

    @Override
    public void onCallCancelled(int index) {
        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            callManager.setCallState(OnCallView.CallState.call_cancel);
            // Only the teacher keeps the hands-up list. The row at index is marked cancelled and
            // the adapter redrawn at once.
            handsUpDialog.getAdapter().markCallCancelled(index);
            handsUpDialog.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * 恢复同步时间状态
     */
    private void syncClasstimeForRecord() {
        CourseApiImpl.getInstance().getClasstime(schedule.getCourseId(),
                new BaseCallBackContext<ClasstimeResp, ResponseT<ClasstimeResp>>(this) {

                    @Override
                    public void onSucceed(ResponseT<ClasstimeResp> responseT, Retrofit retrofit) {
                        super.onSucceed(responseT, retrofit);
                        if (responseT != null) {
                            // The server gives the lesson start and end times plus its own current
                            // time. getBizData() is read without a null check, so a non-null
                            // response must carry a body.
                            lastSendTime = responseT.getBizData().getStartTime();
                            lastSyncTime = responseT.getBizData().getEndTime();
                            lessonStartTime2 = responseT.getBizData().getSysTime();
                            // Elapsed lesson time used as the replay position. For example,
                            // sysTime 90000 and start 30000 seek to 60000.
                            long startTime = lessonStartTime2 - lastSendTime;
                            lessonModel.seekTo(startTime);
                            lessonModel.setUserLabel(lessonState.getCurPage(), "data_name_clean");
                            lessonModel.getUserUriById(lessonState.getCurPage());
                        }
                    }

                    @Override
                    public void onCodeError(String code, String errmsg) {
                        super.onCodeError(code, errmsg);
                        // The times are not refreshed on an error, so the seek uses whatever
                        // values the fields already hold.
                        long startTime = lessonStartTime2 - lastSendTime;
                        lessonModel.seekTo(startTime);
                        lessonModel.setUserLabel(lessonState.getCurPage(), "data_name_clean");
                        lessonModel.getUserUriById(lessonState.getCurPage());
                    }
                });
    }

    /**
     * 获取classtime
     */
    private void fetchClasstimeAndStart() {
        CourseApiImpl.getInstance().getClasstime(schedule.getCourseId(),
                new BaseCallBackContext<ClasstimeResp, ResponseT<ClasstimeResp>>(this) {

                    @Override
                    public void onSucceed(ResponseT<ClasstimeResp> responseT, Retrofit retrofit) {
                        super.onSucceed(responseT, retrofit);
                        // A null response is treated as a failed classroom entry rather than as a
                        // lesson not yet started.
                        if (responseT == null) {
                            enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
                        } else {
                            // Course wares are requested before the times are stored; the times
                            // are set right after the request is issued.
                            loadCourseWares();
                            lastSendTime = responseT.getBizData().getStartTime();
                            lastSyncTime = responseT.getBizData().getEndTime();
                            lessonStartTime2 = responseT.getBizData().getSysTime();
                            SdkEventReporter.reportSyncDurationSuccess(schedule.getCourseId());
                        }
                    }

                    @Override
                    public void onCodeError(String code, String errmsg) {
                        super.onCodeError(code, errmsg);
                        // Even when the sync fails, the replay is still positioned from the stored
                        // times before the entry error is shown.
                        long startTime = lessonStartTime2 - lastSendTime;
                        lessonModel.seekTo(startTime);
                        SdkEventReporter.reportSyncDurationFailure(schedule.getCourseId());
                        enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
                    }
                });
    }

    /**
     * 根据classtime决定页面布局和开启定时器
     */
    private void applyLessonTimeState() {

        // Reports the server time as the start, with zero end and zero duration, each time the
        // lesson state is applied.
        uploadClassStatistics(lessonStartTime2, 0L, 0);

        startEndCountdown();

        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            postDoodleUpload();
        }

        // A zero start time means the lesson has not begun. A non-zero end time means it has
        // ended. Start set with no end means it is running.
        if (lastSendTime == 0L) {
            // 未开始上课
            // 距离上课时间
            long timeBeforeClass = schedule.getStartTime() - lessonStartTime2;
            if (timeBeforeClass <= 0L) {
                if (lessonState.isCourseWareReady()) {
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    viewPager.setVisibility(View.VISIBLE);
                }
                // 已到达上课时间，且未开始上课
                if (UserInfoHelper.getUserInfo().getRole() == 4) {
                    viewPager.show();
                    countdownView2.setText(R.string.teaching_coursewares_not_prepared);
                    hintSubText.setVisibility(View.GONE);
                    ToastUtils.toastShort(context, R.string.time_to_lesson);
                    // Students see the placeholder panel instead of the pager until the course
                    // wares are ready.
                    if (!lessonState.isCourseWareReady()) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.INVISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                    }
                } else if (UserInfoHelper.getUserInfo().getRole() == 1) {
                    updateLessonState(1);
                    // When the scheduled time is reached, the teacher chooses between postponing
                    // with a fresh countdown and starting the lesson.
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
                if (UserInfoHelper.getUserInfo().getRole() == 4) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.INVISIBLE);
                }

                updateLessonState(0);
                startCountdown(timeBeforeClass);
            }
            switchToPage(lessonState.getCurPage());
        } else {
            if (lastSyncTime != 0L) {
                // 下课
                lessonState.setCanSendDoodleData(true);
                ToastUtils.toastShort(context, R.string.lesson_off);
                updateLessonState(3);
            } else {
                if (lastSendTime != 0L && lastSyncTime == 0L) {
                    lessonState.setCanSendDoodleData(true);
                    lessonState.setLessonOn(true);
                    updateLessonState(2);
                    startLessonTimer();
                    switchToPage(lessonState.getCurPage());

                    if (UserInfoHelper.getUserInfo().getRole() == 4) {
                        if (lessonState.isCourseWareReady()) {
                            if (bottomLayout.getVisibility() == View.VISIBLE) {
                                bottomLayout.setVisibility(View.GONE);
                            }
                            viewPager.setVisibility(View.VISIBLE);
                        }
                        viewPager.show();
                        countdownView2.setText(R.string.lesson_on);
                        coursewareManager.sendRemove("7");

                    } else if (UserInfoHelper.getUserInfo().getRole() == 1) {
                        showHint(R.string.teaching_class_video_on, true);
                        syncClasstimeForRecord();
                        // The page count passed is teacher course wares plus drafts, with the
                        // current page to show.
                        coursewareManager.sendMap(lessonState.getPictureCoursewaresWebUrls(),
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
        // Drops any overlay left by an earlier call so the after-lesson views never stack.
        mainLayout.removeView(afterLessonView);
        afterLessonView = context.getLayoutInflater()
                .inflate(R.layout.teaching_one_2_many_after_lesson_layout, null);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The close button only removes the overlay. The other two buttons show a dialog
                // whose confirm finishes the activity, and the overlay is removed in every case.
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
        // Taps on the main layout also reach this listener, so tapping outside the buttons
        // dismisses the overlay too.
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
        // A null or empty classroom id cannot join a channel, so the entry is marked as failed
        // instead.
        if (lessonState.getClassroomId() == null
                || lessonState.getClassroomId().length() == 0) {
            // Posted to the layout's queue so the state change runs on the UI thread after the
            // current work ends.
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
        doodleView.clear();
        // Needs at least one teacher course ware, since index 0 is read unconditionally.
        new CourseReplyUploadTask().execute(schedule, lessonState, lessonState.getTeacherCoursewaresUrls().get(0));
        QFDIntentUtil.startScriptFileUploadService(getActivity(), "", ScriptFileUploadService.STATE_IDLE);
        // The start request is sent only while no start time is known, so a started lesson is
        // never started twice.
        if (lastSendTime == 0L) {
            // 未开始上课
            updateClassStatus2(1);
        }
    }

    private void finishRecordingData() {
        lessonModel.startCourseWithContext(context);

        // Only the teacher disables doodling and stores the finished lesson for replay.
        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            lessonModel.disableDoodle();
            saveReplayData();
        }
        coursewareManager.sendDelete("2");
    }

    private void saveReplayData() {
        ReportHelper.reportPointWithKeyword(null, ReportEventIds.EVENT_9920002, schedule.getCourseId(), "下课后，回放数据入库", false);
        dataController.saveFinishedClassReplay(lessonState, schedule);
    }

    private void updateCurrentPage(int index) {
        // 展示到当前页
        switchToPage(index);
        // Pages are flagged to the other side only once doodle data may be sent.
        if (lessonState.isCanSendDoodleData()) {
            coursewareManager.setFlag(index, true);
        }
    }

    /**
     * 开始拉去课件列表
     */
    private void loadCourseWares() {
        lessonState.getCourseWares(context, this, schedule);
    }

    /**
     * 教师端上下课接口
     *
     * @param status 1: 上课, 2: 下课
     */
    private void updateClassStatus2(final int status) {
        // The progress dialog cannot be dismissed by the user. Every outcome below hides it.
        showProgessDialog(R.string.processing, R.string.processing, false);
        CourseApiImpl.getInstance().updateClassStatus(schedule.getCourseId(), status, new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this) {

            @Override
            public void onSucceed(ResponseT responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                hidenProgessDialog();
                if (status == 1) {
                    // A non-negative time before the lesson means the pre-lesson countdown is
                    // still shown. Setting -1 marks it finished and hides the assistant panel.
                    if (lessonState.getTimeBeforeLesson() >= 0L) {
                        lessonState.setTimeBeforeLesson(-1L);
                        assistantLayout.setVisibility(View.GONE);
                    }

                    coursewareManager.sendDelete("6");

                    updateLessonState(2);

                    lessonState.setLessonOn(true);

                    lessonState.setCanSendDoodleData(true);
                    showHint(R.string.teaching_class_video_on, true);
                    updateCurrentPage(lessonState.getCurPage());
                    // The pager is shown only once the course wares are ready; otherwise the
                    // placeholder panel stays.
                    if (lessonState.isCourseWareReady()) {
                        bottomLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.INVISIBLE);
                    }
                }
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

                hidenProgessDialog();
                if (status == 1) {
                    // Only a failed start offers a retry, and the retry is sent only if the lesson
                    // still has no start time.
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
                                    if (lastSendTime == 0L) {
                                        updateClassStatus2(1);
                                    }
                                }
                            }
                    );
                }
                // Ending is applied locally in the same way whether or not the server call
                // succeeds; only the reported event differs.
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
        long endTime = System.currentTimeMillis();
        // The duration is the local clock now minus the stored server start time, narrowed to int.
        CourseApiImpl.getInstance().updateClassStatistics(
                schedule.getCourseId(), lessonStartTime2, endTime
                , (int) (endTime - lessonStartTime2),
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
                        // The activity is finished even when the statistics call fails, so leaving
                        // never depends on the server.
                        hostActivity.finish();
                    }
                });
    }

    private void uploadClassStatistics(long startTime, long endTime, int duration) {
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

}
