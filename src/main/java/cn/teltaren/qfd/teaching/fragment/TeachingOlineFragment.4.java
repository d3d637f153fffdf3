package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.Faceicon;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.task2.CourseWaresDownloadTask;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.MessageModel;
import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.model.conf.ConfEventManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.SessionDataCleaner;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.report.qfdReport.ReportEventIds;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.ChatSendClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.widget.Emojicon;
import cn.teltaren.android.qtapplib.widget.EmojiconEditHelper;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.android.qtapplib.widget.OnOperationListener;
import cn.teltaren.android.qtapplib.widget.PagerSlidingTabStrip;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.ChatPadMessageAdapter;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;
import cn.teltaren.qfd.teaching.handraise.ScriptPlayInfoPresenter;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.GroupMemberView;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.PhotoOptionView;
import cn.teltaren.qfd.teaching.view.RaiseHandView;
import cn.teltaren.qfd.teaching.view.RaiseHandView2;
import cn.teltaren.qfd.teaching.view.ShapeSelectView;
import cn.teltaren.qfd.teaching.view.TeachingNoticeView;
import cn.teltaren.qfd.teaching.view.VideoCameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener,View.OnLayoutChangeListener,View.OnTouchListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ConfContract.ConfView, CallContract.CallPresenter, ParticipantContract.ParticipantListener, ProgressListener, ProgressCallback, QuizController.QuizCallback, ConfEventManager.ConfEventCallback, MessageModel.ChatListener, MessageModel.UserUriListener, BaseFragment.CommonInitMethod, MuteCallbacks.Callback2, PenSettingsPanel.OnPenSelectListener, PhotoOptionView.OnPhotoOptionListener, ShapeSelectView.OnShapeSelectedListener, EnterClassroomView.ProgressListener, GroupMemberView.OnMemberItemClickListener{
    /**
     * Static, so the value outlives this fragment instance. clearPendingTasks resets it to -1 when
     * the fragment is destroyed.
     */
    public static int currentIndex = -1;
    private View mainView;
    private View sidePanelView;
    private View overlayView;
    private RelativeLayout assistantLayout;
    private TextView memberButton;
    private TextView discussButton;
    private TextView createNoticeButton;
    private RaiseHandView raiseHandView;
    private CheckBox voiceCheckBox;
    private ImageView handTipIcon;
    private LinearLayout bottomToolbar;
    private LinearLayout controlBarLayout;
    private RelativeLayout bottomBarLayout;
    private OTMScheduleDto schedule;
    private ChatPadMessageAdapter chatAdapter;
    private KJChatKeyboard chatKeyboard;
    private ListView messageListView;
    private ImageView bannerImage;
    private ChatSendClickUtils sendClickUtils;
    private Chronometer lessonChronometer;
    /**
     * 留言未读数目
     */
    private TextView countdownText;
    private ViewPager pagerView;
    private RelativeLayout doodleContainer;
    private PagerSlidingTabStrip tabStrip;
    private ImageView placeholderView;
    private TeachingCreatNoticeFragment noticeFragment;
    private ScriptPlayInfoPresenter dataController;
    private DoodleView doodleView;
    private Activity hostActivity ;
    public TextView infoText;
    private QuizController quizController;
    private GroupMemberView bottomCustomView;
    private RaiseHandView2 handPanel;
    private TeachingNoticeView boardView;
    private ConfPresenter audioController;
    private CallActionListener conferenceController;
    private DoodlePresenter coursewareManager;
    private ReplayManager lessonModel;
    private EnterClassroomView enterClassRoomController;
    private VideoCameraView chatView;
    public TextView noticeText;
    public TextView hintText;
    TextView statusView;
    private TextView coursewareTitleView;
    private TextView coursewareListView;
    private boolean isActive = false;
    LinkedList<MessageBean> chatMessages = new LinkedList<MessageBean>();
    private int chatListStatus = 0;
    /***
     * 当前讨论按钮状态标记位
     */
    private boolean discussOpen = false;//默认关闭
    private int newMsgCount = 0;
    private OlineBean lessonState = new OlineBean();
    private long currentUiDate = 0;
    private HashMap<String, String> mutedUsers = new HashMap<String, String>();
    private final byte[] lockObject = new byte[0];
    Runnable clockTask;
    private Handler uiHandler;
    Runnable autoSaveTask;
    private Handler autoSaveHandler;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
        DebugUtils.d("TeachingOline", "teaching oline onDestroy");
        // Static application and course state is cleared here, so the next classroom does not
        // inherit the start time or title.
        BaseApplication.startTime = 0L;
        SdkEventReporter.reportLeaveMeetingSuccess(schedule.getCourseId());
        doodleView.release();
        CourseWaresDownloadTask.stopDownload();
        // Pending tasks are cancelled before lessonModel stops and the presenters are destroyed,
        // so no queued callback reaches them afterwards.
        clearPendingTasks();
        lessonModel.stop();
        if (quizController != null)
            quizController.release();
        ConfPresenter.clearConfState();
        audioController.detachView();
        conferenceController.destroy();
        coursewareManager.destroy();
        SessionDataCleaner.clear(context);
        enterClassRoomController.release();
        TeachingConstant.COURSE_TITLE = "";
    }

    /**
     * Cancels every pending clock and auto-save callback so none runs after the fragment is gone.
     */
    private void clearPendingTasks() {
        lessonState.cleanVariable();
        // clockTask is removed from both handlers, since it may have been posted to either one.
        if (countdownHandler != null && clockTask != null) {
            countdownHandler.removeCallbacks(clockTask);
        }
        if (uiHandler != null && clockTask != null) {
            uiHandler.removeCallbacks(clockTask);
        }
        if (autoSaveHandler != null && autoSaveTask != null) {
            autoSaveHandler.removeCallbacks(autoSaveTask);
        }
        currentIndex = -1;
    }

    @Override
    public void onClick(View v) {
        // Any non-zero quiz status blocks going back to the courseware; the user only gets a
        // toast.
        if (v.getId() == R.id.tvReturnToCourseWare) {
            if (quizController != null && quizController.getStatus() != 0) {
                ToastUtils.toastShort(context, "\u5f53\u524d\u6709\u6d4b\u9a8c\u8fdb\u884c\u4e2d");
            } else {
                coursewareTitleView.setVisibility(View.GONE);
                coursewareListView.setVisibility(View.GONE);
                restoreCourseware(lessonState.getTeacherCoursewaresSelection());
            }
        } else if (v.getId() == R.id.teacher_oline_back_btn) {
            if (UserInfoHelper.getUserInfo().getRole() == 4) {
                boolean isClassOn = lessonState.isLessonOn();
                if (isClassOn) {
                    AlertDialogUtil.showAlertDialog(hostActivity, 0, R.string.leave_class_hint, R.string.cancle, R.string.sure, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A running quiz is finished on the current page before leaving, so it
                            // does not stay open after exit.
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
                            // Recording stops first, then the classroom is left. The leave-class
                            // replay is saved and reported only after exitClassroom returns.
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
            selectPanel(v.getId());
        } else if (v.getId() == R.id.teacher_oline_test_btn) {
            if (quizController != null && quizController.getStatus() != 0) {
                ToastUtils.toastShort(context, "\u5f53\u524d\u6709\u6d4b\u9a8c\u8fdb\u884c\u4e2d");
            } else {
                // A quiz can start only while the lesson is on. selectPanel(0) first closes every
                // side panel.
                if (lessonState.isLessonOn()) {
                    selectPanel(0);
                    startQuiz();
                } else {
                    ToastUtils.toastShort(context, R.string.lesson_on_usable);
                }
            }

        } else if (v.getId() == R.id.teacher_oline_evaluate_btn) {
            chatKeyboard.hideLayout();
            placeholderView.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
            bottomCustomView.setMemberPanelVisible(false);
            controlBarLayout.setVisibility(View.GONE);
            memberButton.setSelected(false);
            discussButton.setSelected(false);
            createNoticeButton.setSelected(false);
            noticeText.setSelected(true);
            TeachingCommentFragment bottomSheetDialogFragment = new TeachingCommentFragment();
            bottomSheetDialogFragment.setSchedule(schedule);
            bottomSheetDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            bottomSheetDialogFragment.show(hostActivity.getFragmentManager(), bottomSheetDialogFragment.getClass().getName());
            // show() only commits a fragment transaction, so a callback set right after it is in
            // place before the dialog is created.
            bottomSheetDialogFragment.setCallback(this);
        } else if (v.getId() == R.id.ivTeacherTimeBeforeClassClose) {
            assistantLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ivTeaLessonStateIcon) {
            // Lesson state 0 opens the assistant layout, 1 uploads and starts, and 2 asks before
            // closing. Any other value does nothing.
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
                    // While a quiz runs, a different warning is shown. Confirming finishes the
                    // quiz on the current page before the recording data is finished.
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
            // Targets the last row, or row 0 when the list is empty.
            if (chatAdapter.getCount() > 0) {
                position = chatAdapter.getCount() - 1;
            } else
                position = chatAdapter.getCount();

            messageListView.setSelection(position);
            chatListStatus = 3;
            newMsgCount = 0;
            countdownText.setVisibility(View.GONE);
        } else if (v.getId() == R.id.all_mute_btn_pad) {
            // Argument 2 is passed when everyone is already muted, 1 otherwise.
            if (bottomCustomView.isAllMuted()) {
                showMuteAllDialog(2);
            } else {
                showMuteAllDialog(1);
            }

        } else if (v.getId() == R.id.member_searcher_pad) {
            // Searching mode and the search bar are always switched together.
            if (!bottomCustomView.isSearching()) {
                bottomCustomView.setSearching(true);
                bottomCustomView.setSearchBarVisible(true);
            } else {
                bottomCustomView.setSearching(false);
                bottomCustomView.setSearchBarVisible(false);
            }
        } else if (v.getId() == R.id.member_search_ret_del_btn_pad) {
            // Clearing the search also hides the results and reloads the full member list.
            bottomCustomView.setSearchResultVisible(false);
            bottomCustomView.clearSearchText();
            bottomCustomView.refreshMembers();
        } else if (v.getId() == R.id.teacher_oline_creat_notice_btn) {
            chatKeyboard.hideLayout();
            placeholderView.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
            bottomCustomView.setMemberPanelVisible(false);
            controlBarLayout.setVisibility(View.GONE);
            memberButton.setSelected(false);
            discussButton.setSelected(false);
            noticeText.setSelected(false);
            createNoticeButton.setSelected(true);
            noticeFragment = new TeachingCreatNoticeFragment();
            noticeFragment.setAnchorView(createNoticeButton);
            // A new notice fragment is created on each click. The field keeps the latest one so an
            // incoming notice can dismiss its dialog.
            noticeFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            noticeFragment.show(hostActivity.getFragmentManager(), noticeFragment.getClass().getName());
            noticeFragment.setCallback(this);
        } else if (v.getId() == R.id.hide_side_bar_btn_pad) {
            selectPanel(0);
        } else if (v.getId() == R.id.teacher_oline_video_btn) {
            // The status view is visible exactly while the video is closed.
            if (chatView.isVideoOpen()) {
                chatView.setVideoOpen(false);
                statusView.setVisibility(View.VISIBLE);
            } else {
                chatView.setVideoOpen(true);
                statusView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cbVoice) {
            // The flag is set on every toggle, whether audio is being opened or closed.
            lessonState.setAudioOpenOnce(true);
            if (isChecked) {
                audioController.openAudio();
                ToastUtils.toastLong(context, R.string.audio_open);
            } else {
                audioController.closeAudio();
                ToastUtils.toastLong(context, R.string.audio_close);
            }
        }
    }

    private void selectPanel(int id) {
        // discussOpen is cleared on every panel change and set again only when the discussion
        // panel opens. onMessageReceive shows the banner only while it is false.
        discussOpen = false;
        assistantLayout.setVisibility(View.GONE);
        chatKeyboard.hideLayout();
        if (R.id.teacher_oline_member_btn == id) {
            if (bottomCustomView.isMemberPanelVisible()) {
                placeholderView.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.GONE);
                bottomCustomView.setMemberPanelVisible(false);
                handPanel.hide();
                controlBarLayout.setVisibility(View.GONE);
                memberButton.setSelected(false);
                discussButton.setSelected(false);
                createNoticeButton.setSelected(false);
                noticeText.setSelected(false);
            } else {
                bottomCustomView.refreshMembers();
                placeholderView.setVisibility(View.VISIBLE);
                bottomToolbar.setVisibility(View.VISIBLE);
                bottomCustomView.setMemberPanelVisible(true);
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
                bottomCustomView.setMemberPanelVisible(false);
                handPanel.hide();
                controlBarLayout.setVisibility(View.GONE);
                memberButton.setSelected(false);
                discussButton.setSelected(false);
                noticeText.setSelected(false);
                createNoticeButton.setSelected(false);
            } else {
                placeholderView.setVisibility(View.VISIBLE);
                // Opening the discussion panel hides the new-message banner.
                bannerImage.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.VISIBLE);
                bottomCustomView.setMemberPanelVisible(false);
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
                if (handPanel.isShowing()) {
                    selectPanel(0);
                } else {
                    placeholderView.setVisibility(View.VISIBLE);
                    // Resetting all panels must come before the lines below. Run afterwards, the
                    // reset would hide the hand panel and toolbar it is meant to open.
                    selectPanel(0);
                    bottomToolbar.setVisibility(View.VISIBLE);
                    handPanel.show();
                    raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_selected);
                    handTipIcon.setVisibility(View.GONE);
                }
            } else if (role == 4) {
                // For role 4 the button toggles between raising and cancelling; any other state is
                // ignored. For role 1 it opens or closes the hand panel instead.
                if (raiseHandView.getState() == RaiseHandView.RaiseHandState.raise_hand_unselected) {
                    // The hand state advances only when the signal is reported as sent. On failure
                    // it stays unchanged, so the next tap retries the same action.
                    if (conferenceController.raiseHand()) {
                        //成功发送举手信号
                        showHint(R.string.teaching_raise_hand_success_hint, true);
                        raiseHandView.setState(RaiseHandView.RaiseHandState.raised_hand);
                    } else {
                        //网络异常
                        showHint(R.string.teaching_network_error_wait, true);
                    }
                } else if (raiseHandView.getState() == RaiseHandView.RaiseHandState.raised_hand) {
                    if (conferenceController.cancelRaiseHand()) {
                        raiseHandView.setState(RaiseHandView.RaiseHandState.raise_hand_unselected);
                    } else {
                        //网络异常
                        showHint(R.string.teaching_network_error_wait, true);
                    }
                }
            }
        }
        // Id 0 closes every panel and clears every tab selection. It also runs inside the
        // recursive selectPanel(0) calls from the rhv branch.
        if (id == 0) {
            bottomToolbar.setVisibility(View.GONE);
            bottomCustomView.setMemberPanelVisible(false);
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
        MsgDbHelper helper = new MsgDbHelper();
        List<MessageBean> historyMsg = helper.getHistoryMsg2(date, 3);
        return historyMsg;
    }

    public void onUserMessage(String userId, String name) {
    }

    @Override
    public void onMessageReceive(List<MessageBean> map, long date) {
        currentUiDate = date;
        DebugUtils.printLogE("TeachingChat", "onMessageReceive curUiDt= " + currentUiDate);
        // The new-message banner is shown only while the discussion panel is closed. Opening that
        // panel hides it again.
        if (!discussOpen) {
            bannerImage.setVisibility(View.VISIBLE);
        }
        currentUiDate = date;
        if (map != null && map.size() > 0) {
            // 去掉与上一条时间相同的重复消息
            String checkDt = map.get(0).getRecDt();
            if (chatMessages.size() > 0) {
                // chatMessages is non-empty here, so this is simply the index of the last stored
                // message.
                int size = chatMessages.size() - 1 >= 0 ? chatMessages.size() - 1 : 0;
                if (chatMessages.get(size).getRecDt().equals(checkDt)) {
                    map.remove(0);
                }
            }
            chatMessages.addAll(map);
            chatAdapter.refresh();
            // Only chatListStatus 1 suppresses the jump to the newest message. Any other value
            // scrolls to the end and resets the unread counter. The msg_tip click sets it to 3 and
            // an automatic scroll sets it to 0, so both count as "follow new messages".
            if (1 != chatListStatus) {
                newMsgCount = 0;
                countdownText.setVisibility(View.GONE);
                int position = chatAdapter.getCount() > 0 ? chatAdapter.getCount() - 1 : chatAdapter.getCount();
                messageListView.setSelection(position);
                chatListStatus = 0;
            } else {
                newMsgCount++;
                countdownText.setVisibility(View.VISIBLE);
                // The exact count is shown below 99; from 99 on the badge reads "99+". For
                // example, 98 shows "98" and 99 shows "99+". The counter grows by one per received
                // batch, not per message.
                if (newMsgCount < 99) {
                    countdownText.setText(String.valueOf(newMsgCount));
                } else {
                    countdownText.setText("99+");
                }
            }
        }
    }

    /**
     * type "3": 公告, "5": 禁言, "6": 解除禁言
     *
     * @param msg
     */
    @Override
    public void onControlMessage(String msg, String type) {
        if (type.equals("3")) {
            lessonState.setNoticeClose(false);
            boardView.setNotice(msg);
            boardView.show();
            // An incoming notice closes the notice-creation dialog if one is showing. getDialog()
            // is null when that fragment has no dialog yet.
            if (noticeFragment != null && noticeFragment.getDialog() != null) {
                noticeFragment.getDialog().dismiss();
            }
            createNoticeButton.setSelected(false);
        } else if (type.equals("5")) {
            // "isAll" as msg applies to the whole class. Any other msg is used as the key in
            // mutedUsers.
            if (msg.equals("isAll")) {
                bottomCustomView.setAllMuted(true);
                chatKeyboard.setMuted(true);
                chatKeyboard.hideLayout();
                // Muting everyone also closes the emoji panel and the soft keyboard, so no
                // half-typed message stays open.
                chatKeyboard.hideKeyboard(getActivity());
                bottomCustomView.setMuteAllButtonState(true);
            } else {
                mutedUsers.put(msg, "0");
                bottomCustomView.refreshMuteState();
            }
        } else if (type.equals("6")) {
            if (msg.equals("isAll")) {
                bottomCustomView.setAllMuted(false);
                chatKeyboard.setMuted(false);
                bottomCustomView.setMuteAllButtonState(false);
            } else {
                mutedUsers.remove(msg);
                bottomCustomView.refreshMuteState();
            }
        }
    }

    @Override
    public void onStateMessage(String msg) {

    }

    public void onHistoryMessages(List<MessageBean> messageBeans, long curUiDt) {

    }


    /***
     * 键盘隐藏监听
     * @return
     */
    private View.OnTouchListener createTouchHideListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatKeyboard.hideLayout();
                chatKeyboard.hideKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so the touched view still scrolls
                // or clicks after the keyboard hides.
                return false;
            }
        };
    }

    /**
     * 初始化聊天键盘
     */
    private void initChatKeyboard() {
        sendClickUtils = new ChatSendClickUtils();
        chatKeyboard.initFacePager(pagerView, doodleContainer, tabStrip);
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
                // append adds the emoji at the end of the text, not at the cursor.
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
                // An empty input greys out the send button, with a pad-specific background and
                // text colour. Any text makes it orange with white text.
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
        // When this path is not a directory the keyboard receives an empty face list. Hidden
        // entries are always skipped.
        if (rootFile.isDirectory()) {
            for (File file : rootFile.listFiles()) {
                if (!file.isHidden())
                    faceDirs.add(file.getAbsolutePath());
            }
        }
        chatKeyboard.setFaceData(faceDirs);
    }

}
