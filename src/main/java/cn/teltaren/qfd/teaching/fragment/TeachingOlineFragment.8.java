package cn.teltaren.qfd.teaching.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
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
import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.LastPageBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.ParamteClass;
import cn.teltaren.android.qtapplib.bean.StatisticsResultBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.ChatSendClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.GroupMemberView;
import cn.teltaren.qfd.teaching.view.HackyViewPager;
import cn.teltaren.qfd.teaching.view.ImagePickerMenu;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.StudentTestView;
import cn.teltaren.qfd.teaching.view.TeachingNoticeView;
import cn.teltaren.qfd.teaching.view.TeachingOTMJudgeResultView;
import cn.teltaren.qfd.teaching.view.TeachingOTMSingleResultView;
import cn.teltaren.qfd.teaching.view.TeachingOtmSingleResultView;
import cn.teltaren.qfd.teaching.view.TeachingTestView;
import cn.teltaren.qfd.teaching.view.TeachingToolbar;

import java.io.File;

/**
 * Fragment for a live lesson. Most callbacks branch on the user's role: role 1 gets the release
 * and result controls, role 4 gets the answering views.
 */
public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener,
		View.OnLayoutChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, ConfContract.ConfView, CallContract.CallPresenter,
		ParticipantContract.ParticipantListener, ProgressListener, ProgressCallback, QuizController.QuizCallback,
		ReplayCallbacks.ConfEventCallback, ConfCallbacks.ChatListener, ConfCallbacks.UserUriListener,
		BaseFragment.CommonInitMethod, MuteCallbacks.Callback2, PenSettingsPanel.OnPenSelectListener,
		ImagePickerMenu.OnPhotoOptionListener, ShapeToolMenu.OnShapeSelectedListener,
		EnterClassroomView.ProgressListener, GroupMemberView.OnMemberItemClickListener {

	public static int currentIndex = -1;
	/**
	 * Static, so the re-entry guard in showDraftPicture is shared by every instance of this
	 * fragment.
	 */
	private static boolean drawingDraft = true;
	private RelativeLayout contentLayout;
	private RelativeLayout pageNavLayout;
	private RelativeLayout bottomPanel;
	private TeachingToolbar boardController;
	private ImageView lessonStateIcon;
	private TextView lessonStateText;
	private CheckBox audioCheckBox;
	private View aboveVoiceView;
	private LinearLayout courseWareLoadingLayout;
	private OTMScheduleDto schedule;
	private KJChatKeyboard chatKeyboard;
	private ListView messageListView;
	private ImageView bannerImage;
	private PullToRefreshListView messageRefreshList;
	private ChatSendClickUtils sendClickUtils;
	private Chronometer lessonChronometer;
	private HackyViewPager coursewarePager;
	private DoodleView doodleView;
	public TextView backButton;
	private PopupWindow popupWindow;
	private FragmentHandler eventHandler;
	private QuizController confManager;
	private GroupMemberView attendanceView;
	private TeachingNoticeView boardView;
	private ConfPresenter audioController;
	private DoodlePresenter coursewareManager;
	private ReplayManager lessonModel;
	public TextView noticeText;
	public TextView bottomText;
	private TextView lessonOffHint;
	private TextView classTimeText;
	private TextView nameText;
	/**
	 * Times are in milliseconds. startChronometer and startCountdown subtract them directly and
	 * divide by 1000.
	 */
	private long currentServerTime = 0L;
	private long lessonStartTime = 0L;
	private long countdownSeconds = 0L;
	private OlineBean lessonState = new OlineBean();
	Runnable clockTask;
	private Handler uiHandler;
	private ThreadPoolTask saveVideoTask;
	Runnable autoSaveTask;
	private Handler autoSaveHandler;

	private void initListenersAndState() {
		setListener();
		coursewareManager.prepare();
		initBoardState();
	}

	private void startChronometer() {
		long elapsed;
		// With no known start time, or a start later than the server time, the chronometer starts
		// at 00:00. Otherwise it shows time already elapsed: server 1,000,000 and start 940,000
		// gives a base 60,000 ms back, so 01:00.
		if (lessonStartTime != 0L) {
			elapsed = currentServerTime - lessonStartTime;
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
		// The first page selection always redraws, even when the old and new page numbers are
		// equal.
		if (lessonState.ismFirstSelectPage() || oldPage != newPage) {
			showDraftPicture(newPage, doodleView.getWidth(), doodleView.getHeight(), schedule.getCourseId());
		}
	}

	private void showDraftPicture(int page, int width, int height, String courseId) {
		// The guard is cleared and set again within this call, before the posted task runs. It
		// only blocks re-entry during the synchronous part.
		if (drawingDraft) {
			final long startTime = System.currentTimeMillis();
			drawingDraft = false;
			DebugUtils.d("hxd", "ShowDraftPictureData time:" + (System.currentTimeMillis() - startTime));
			// The cache key is the course id, an underscore and the page number, for example
			// "<courseId>_3" for page 3.
			final Bitmap bitmap = ImageUtil.getBitmapFromImageCache(courseId + "_" + String.valueOf(page));
			if (bitmap != null) {
				ThreadPoolManager.postLongTask(new ThreadPoolTask("ShowDraftPictureData") {
					@Override
					public void doTask(Object o) {
						// Drops any draft bitmap still queued, so only the latest page's picture
						// reaches the handler.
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
				coursewareManager.loadPage(page, true);
			}
			drawingDraft = true;
		}
	}

	private void updateLessonState(int state) {
		int maxIndex = 0;
		// The state is stored before the views change, so it is recorded even for values the
		// switch ignores.
		lessonState.setCurrentLessonState(state);
		switch (state) {
			case 0:
				lessonStateText.setText(R.string.teaching_prepare_lessons_text);
				lessonStateIcon.setImageResource(R.drawable.teacher_oline_prepare_lessons);
				if (UserInfoHelper.getUserInfo().getRole() == 1) {
					audioCheckBox.setEnabled(true);
					audioCheckBox.setBackgroundResource(R.drawable.teacher_oline_voice_state_drawable);
					audioCheckBox.setChecked(true);
				}
				break;
			case 1:
				lessonStateText.setText(R.string.teaching_have_lessons_text);
				lessonStateText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_theme_text_color));
				lessonStateIcon.setImageResource(R.drawable.teacher_oline_stop1_lessons);
				if (UserInfoHelper.getUserInfo().getRole() == 1) {
					audioCheckBox.setEnabled(true);
					audioCheckBox.setBackgroundResource(R.drawable.teacher_oline_voice_state_drawable);
					// The voice box is ticked automatically only the first time the lesson enters
					// state 1. Later entries keep the user's choice.
					if (!lessonState.isAudioOpenOnce()) {
						audioCheckBox.setChecked(true);
						lessonState.setAudioOpenOnce(true);
					}
				}
				break;
			case 2:
				lessonStateText.setText(R.string.teaching_finish_lessons_text);
				lessonStateText.setTextColor(ContextCompat.getColor(getContext(), R.color.course_free_price));
				lessonStateIcon.setImageResource(R.drawable.teacher_oline_start1_lessons);
				lessonChronometer.setTextColor(ContextCompat.getColor(getContext(), R.color.course_free_price));
				if (UserInfoHelper.getUserInfo().getRole() == 1) {
					audioCheckBox.setEnabled(true);
					audioCheckBox.setBackgroundResource(R.drawable.teacher_oline_voice_state_drawable);
					audioCheckBox.setChecked(true);
					String accountCacheUncompleteMediaDir = FileUtil.getAccountCacheUncompleteMediaDir(schedule.getCourseId());
					FileUtil.checkAndMakeDir(accountCacheUncompleteMediaDir);
					File file = new File(accountCacheUncompleteMediaDir);
					// find the highest index prefix among the recorded media files
					try {
						for (File file1 : file.listFiles()) {
							// The list file is skipped because its name has no numeric prefix.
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
				lessonStateText.setText(R.string.lesson_off);
				lessonStateText.setTextColor(ContextCompat.getColor(getContext(), R.color.dimgrey));
				lessonStateIcon.setImageResource(R.drawable.teacher_oline_prepare_lessons);
				lessonChronometer.setTextColor(ContextCompat.getColor(getContext(), R.color.dimgrey));
				// Students see the lesson-off hint in place of the chronometer.
				if (UserInfoHelper.getUserInfo().getRole() == 4) {
					lessonOffHint.setVisibility(View.VISIBLE);
					lessonChronometer.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
		}
	}

	private void startCountdown() {
		// seconds left until 30 minutes after the scheduled end
		countdownSeconds = (schedule.getEndTime() + 1800000L - currentServerTime) / 1000L;
		uiHandler.post(clockTask);
	}

	private void stopRecordDoodleVideo() {
		ThreadPoolManager.postShortTask(new ThreadPoolTask("stopRecordDoodleVideo") {
			@Override
			public void doTask(Object o) {
				coursewareManager.stopRecord(0);
			}
		});
	}

	private void saveVideo() {
		String accountCacheUncompleteMediaDir = FileUtil.getAccountCacheUncompleteMediaDir(schedule.getCourseId());
		ParamteClass pc = new ParamteClass();
		pc.setFilepath(accountCacheUncompleteMediaDir);
		pc.setmCourseBean(schedule);
		pc.setmVideoThumb(lessonState.getVideoThumb());
		// The same task object is reused, and each call replaces its parameter before posting.
		saveVideoTask.setParameter(pc);
		ThreadPoolManager.postShortTask(saveVideoTask);
	}

	private void startAutoSave() {
		autoSaveHandler.post(autoSaveTask);
	}

	private void uploadDoodleBitmap(Bitmap bitmap, int page, int type, String fileName) {
		// Pages are uploaded only while the lesson is on. The remote folder is
		// "teachingOneToMany/<courseId>/".
		if (lessonState.isLessonOn()) {
			coursewareManager.uploadPageBitmap(bitmap, page, "teachingOneToMany/" + schedule.getCourseId() + "/", fileName);
		}
	}

	private void insertLastPage(final int page) {
		// Only role 1 records the last page shown.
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
				// Each call adds one line in the form "file <name>". Example: "3.mp4" writes "file
				// 3.mp4\n".
				FileUtil.writeFileFromString(listPath, "file " + fileName + "\n", true);
			}
		});
	}

	@Override
	public void onChatMessage(String msg) {
		// Clearing the closed flag makes every new message reopen the notice board.
		lessonState.setNoticeClose(false);
		boardView.setContent(msg);
		boardView.show();
	}

	@Override
	public void onChatVoid() {}

	@Override
	public void onUserUriChanged(ConfUserUri participant, int state) {
		// The list is left alone while a search is active, so the filtered results stay on screen.
		if (!attendanceView.isSearching()) {
			attendanceView.refreshAdapterList();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		String status = AccountPreferences.getInstance().getMuteStatus(lessonModel.getCourseId());
		// A missing or empty mute status is treated as "1" and stored, so later reads find a
		// value.
		if (status == null || status.equals("")) {
			status = "1";
			AccountPreferences.getInstance().setMuteStatus(lessonModel.getCourseId(), 1);
		}
		// Only a join (state 1) seen by an admin or a role 1 user sends a mute command. Status "3"
		// mutes everyone. Any status but "4", while the lesson state is above 0, resyncs only when
		// the joiner has role 1 or level 3. Status "4", or a lesson state of 0 or below, sends "6"
		// to everyone.
		if (1 == state && (UserInfoHelper.isAdmin() || 1 == UserInfoHelper.getUserInfo().getRole())) {
			if (status.equals("3")) {
				DebugUtils.printLogE("czq", "sendMuteMessage");
				sendMuteCommand("isAll", "5");
			} else if (!status.equals("4") && lessonModel.getState() > 0) {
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
		if (result == 1) {
			if (UserInfoHelper.getUserInfo().getRole() == 4) {
				StudentTestView.getInstance(contentLayout, confManager).startTest(code, type, count,
						StringUtils.arrayToList(answers), time, StringUtils.getUidRoleSchoolCode());
			} else if (UserInfoHelper.getUserInfo().getRole() == 1) {
				if (type == 1) {
					TeachingOTMSingleResultView singleView = TeachingOTMSingleResultView.getInstance(pageNavLayout, null);
					// The conference mode is passed shifted down by one.
					singleView.showResult(null, count, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(answers), coursewarePager, code);
				} else if (type == 4) {
					TeachingOTMJudgeResultView judgeView = TeachingOTMJudgeResultView.getInstance(pageNavLayout, null);
					judgeView.showResult(null, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(answers), coursewarePager, code);
				} else if (type == 2) {
					TeachingOtmSingleResultView multipleView = TeachingOtmSingleResultView.getInstance(pageNavLayout, null);
					multipleView.bindResult(null, count, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(answers), coursewarePager, code);
				}
				boardController.hideToolbar();
				showHint(R.string.release_success, true);
				// Without recording, everyone is muted one second after the quiz is released. new
				// Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one.
				if (!lessonModel.isRecording()) {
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
		if (result == 1) {
			if (UserInfoHelper.getUserInfo().getRole() == 1) {
				TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).enableReleaseResult();
				if (beans.getType() == 1) {
					TeachingOTMSingleResultView singleView = TeachingOTMSingleResultView.getInstance(pageNavLayout, null);
					// The number of students who joined is the size of the result list.
					int joinStudent = beans.getQuizResultList().size();
					singleView.showResult(beans, joinStudent, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				} else if (beans.getType() == 4) {
					TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).showResult(beans, beans.getStudentCount(),
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				} else if (beans.getType() == 2) {
					TeachingOtmSingleResultView multipleView = TeachingOtmSingleResultView.getInstance(pageNavLayout, null);
					int joinStudent = beans.getQuizResultList().size();
					multipleView.bindResult(beans, joinStudent, ConfPresenter.getConfMode() - 1,
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				}
			} else {
				showHint(R.string.submit_success, true);
			}
		} else if (result == -2) {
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
					TeachingOtmSingleResultView.getInstance(pageNavLayout, null)
							.bindResult(beans, beans.getQuizResultList().size(), beans.getStudentCount(),
							StringUtils.arrayToList(beans.getAnswer()), coursewarePager, 0);
				}
				StudentTestView.getInstance(contentLayout, confManager).hideView();
			}
		} else if (UserInfoHelper.getUserInfo().getRole() == 1) {
			showHint(R.string.release_failed, true);
		}
	}

	@Override
	public void onFinish(int result, int type) {
		DebugUtils.d("hxd", "onFinishQuiz");
		if (result == 1) {
			if (UserInfoHelper.getUserInfo().getRole() == 1) {
				boardController.showToolbar();
				if (type == 1) {
					TeachingOTMSingleResultView.getInstance(pageNavLayout, null).setShowOnUpdate(true);
				} else if (type == 4) {
					TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).setAutoShow(true);
				} else if (type == 2) {
					TeachingOtmSingleResultView.getInstance(pageNavLayout, null).setAutoShow(true);
				}
				// One second after the quiz ends, the "6" command goes to everyone, the
				// counterpart of the "5" sent when the quiz was released.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMuteCommand("isAll", "6");
					}
				}, 1000L);
				showHint(R.string.end_success, true);
			}
			// The result view for the quiz type is hidden for every role. Only the test view
			// differs by role.
			if (type == 1) {
				TeachingOTMSingleResultView.getInstance(pageNavLayout, null).hide();
			} else if (type == 4) {
				TeachingOTMJudgeResultView.getInstance(pageNavLayout, null).hide();
			} else if (type == 2) {
				TeachingOtmSingleResultView.getInstance(pageNavLayout, null).hideContent();
			}
			if (4 == UserInfoHelper.getUserInfo().getRole()) {
				StudentTestView.getInstance(contentLayout, confManager).hideView();
			} else if (1 == UserInfoHelper.getUserInfo().getRole()) {
				TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).hideTest();
			}
		} else if (UserInfoHelper.getUserInfo().getRole() == 1) {
			showHint(R.string.end_failed, true);
		}
	}

	@Override
	public void onCancel(int result) {
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			boardController.showToolbar();
		}
	}

	private void onQuizCancelledAll() {
		// All three quiz types (1, 4 and 2) are cancelled, whichever one is running.
		confManager.cancelQuiz(1);
		confManager.cancelQuiz(4);
		confManager.cancelQuiz(2);
		if (1 == UserInfoHelper.getUserInfo().getRole()) {
			TeachingTestView.getInstance(contentLayout, bottomPanel, confManager).hideTest();
		}
		// Each call toggles the bottom text selection. The tool view is attached only when it
		// becomes selected.
		if (bottomText.isSelected()) {
			bottomText.setSelected(false);
		} else {
			bottomText.setSelected(true);
			attachToolView(bottomText);
		}
	}
}
