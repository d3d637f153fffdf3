package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.teltaren.android.qtapplib.bean.CoursePictureBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.impl.CourseApiImpl;
import cn.teltaren.android.qtapplib.http.api.response.course1v1.SyncPicUrlResp;
import cn.teltaren.android.qtapplib.http.upDownLoad.Uploader;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.display.layout.ViewportFitter;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.HorizontalListView;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.CourseViewPagerAdapter;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;
import cn.teltaren.qfd.teaching.listener.TeachingOtmPadOnPageChangeListener;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.GroupMemberView;
import cn.teltaren.qfd.teaching.view.HackyViewPager;
import cn.teltaren.qfd.teaching.view.ImagePickerMenu;
import cn.teltaren.qfd.teaching.view.OnCallView;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.RaiseHandView;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.TeachingToolbar;
import cn.renrador.model.symbol.DeviceType;
import cn.thinkjoy.common.protocol.ResponseT;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit.Retrofit;

public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener,
		View.OnLayoutChangeListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		ConfContract.ConfView, CallContract.CallPresenter, ParticipantContract.ParticipantListener,
		ProgressCallback, ProgressListener, QuizController.QuizCallback, ReplayCallbacks.ConfEventCallback,
		ConfCallbacks.ChatListener, ConfCallbacks.UserUriListener, BaseFragment.CommonInitMethod,
		MuteCallbacks.MuteListener, PenSettingsPanel.OnPenSelectListener, ImagePickerMenu.OnPhotoOptionListener,
		ShapeToolMenu.OnShapeSelectedListener, EnterClassroomView.ProgressListener, GroupMemberView.OnMemberItemClickListener {

	private static final int REQUEST_CODE = 1003;

	public static int currentIndex = -1;
	private RelativeLayout mainLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout pageNavLayout;
	private TeachingToolbar boardController;
	private View doodleToolsView;
	private RelativeLayout assistantLayout;
	private View aboveVoiceView;
	private CheckBox audioCheckBox;
	private CheckBox eraserCheckBox;
	private TextView discussButton;
	private TextView createNoticeButton;
	private RaiseHandView raiseHandView;
	private ImageView eraseButton;
	private TextView penLabel;
	private LinearLayout controlBarLayout;
	private OTMScheduleDto schedule;
	private HackyViewPager coursewarePager;
	private TextView countdownText;
	public TextView noticeText;
	public TextView bottomText;
	private TextView countdownView;
	private TextView nameText;
	public TextView backButton;
	private HorizontalListView thumbnailList;
	private TextView hinterText;
	private TextView coursewareTitleView;

	private DoodleView doodleView;
	private EnterClassroomView enterClassRoomController;
	private Activity hostActivity;
	private TeachingOtmPadOnPageChangeListener pageChangeListener;
	private FragmentHandler eventHandler;
	private boolean isActive = false;
	private boolean isFullScreen = false;
	private boolean isSeeking = false;
	private CourseViewPagerAdapter courseAdapter;
	private OnCallView callManager;
	private DoodlePresenter coursewareManager;
	private QuizController confManager;
	private ViewportFitter penController;
	private CallActionListener conferenceController;
	private ConfPresenter audioController;

	private ReplayManager lessonModel;
	private GroupMemberView attendanceView;

	private OlineBean lessonState = new OlineBean();
	private BaseFragment parentFragment;
	private Handler drawHandler;

	private boolean isReadyForUpload = false;
	private String pendingPath;
	/**
	 * Serves only as the monitor that guards pendingPath and isReadyForUpload.
	 */
	private final byte[] lockObject = new byte[0];
	private Uploader fileUploader;
	// -2 表示当前没有待处理的翻页
	private int pendingPage = -2;




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Clears any earlier picture path before this result is handled.
		lessonState.setPicLocalUrl(null);

		ArrayList<String> result = data.getStringArrayListExtra("select_result");
		if (result == null || result.size() <= 0) {
			return;
		}

		synchronized (lockObject) {
			pendingPath = result.get(0);
			if (isReadyForUpload) {
				// Request code 4 compresses with the watermark flag set and 3 without it. Any
				// other code drops the path unused.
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
			String tempPath = ImageUtil.compressAndSaveJPEG(context, path, true, 200, shouldWater);
			lessonState.setPicLocalUrl(tempPath);

			// A null or empty result from compression ends the upload. No dialog is shown and
			// nothing is sent.
			if (lessonState.getPicLocalUrl() == null || lessonState.getPicLocalUrl().length() == 0) {
				lessonState.setPicLocalUrl(null);
				return;
			}
		} catch (IOException e) {
			return;
		}

		// The upload name is the send prefix plus the current millisecond time, so each upload
		// gets a distinct name.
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
						// cleared only after sendText, so it must still hold this upload's file
						// until then.
						coursePictureBean.setLocalurl(lessonState.getPicLocalUrl());
						coursePictureBean.setWeburl(webUrl);
						// Page is the size of the picture list at the moment the response arrives.
						coursePictureBean.setPage(lessonState.getPictureCoursewaresUrls().size());
						// picCount is the number of pictures after this one, so this picture goes
						// under key picCount - 1.
						lessonState.getCoursePictureList().put(resp.getPicCount() - 1, coursePictureBean);
						lessonState.getPictureCoursewaresWebUrls().put(resp.getPicCount() - 1, webUrl);
						DebugUtils.printLogD("dev_two", resp.getPicCount() + "拍照");
						DebugUtils.printLogD("dev_two", lessonState.getAssistantCoursewaresUrls().size() + "辅导员");
						DebugUtils.printLogD("dev_two", lessonState.getTeacherCoursewaresUrls().size() + "老师");
						DebugUtils.printLogD("dev_two", lessonState.getDraftUrls().size() + "草稿");
						// The flat index of the newest picture. With picCount 2, no assistant
						// pages, 5 teacher pages and 3 drafts, this gives 9.
						int totalPageCount = resp.getPicCount() + lessonState.getAssistantCoursewaresUrls().size()
								+ lessonState.getTeacherCoursewaresUrls().size() + lessonState.getDraftUrls().size()
								- 1;

						coursewareManager.sendText("file", lessonState.getPicLocalUrl(), webUrl, totalPageCount);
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
		pageTo = lessonState.getPositionOnAdatperByType(type);
		if (type == 1 || type == 3) {
			// The adapters and the doodle page type are swapped only when the mode changes, and
			// then the jump is instant. Inside the same mode the pager scrolls smoothly.
			if (type != courseAdapter.getMode()) {
				switch (type) {
					case 1:
						lessonState.getPreViewListAdapter().setData(lessonState.getTeacherCoursewaresUrls());
						lessonState.getPreViewListAdapter().setType(type);
						lessonState.getPreViewListAdapter().notifyDataSetChanged();
						doodleView.setPageType(1, true);
						courseAdapter.setPageUrls(lessonState.getTeacherCoursewaresUrls());
						courseAdapter.setMode(type);
						courseAdapter.notifyDataSetChanged();
						break;
					case 3:
						lessonState.getPreViewListAdapter().setData(lessonState.getDraftUrls());
						lessonState.getPreViewListAdapter().setType(type);
						lessonState.getPreViewListAdapter().notifyDataSetChanged();
						doodleView.setPageType(3, false);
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
			// The listener is detached while the picture list replaces the pager data, so page
			// callbacks raised by the swap do not reach pageChangeListener.
			coursewarePager.removeOnPageChangeListener(pageChangeListener);
			lessonState.getPreViewListAdapter().setData(lessonState.getPictureCoursewaresUrls());
			lessonState.getPreViewListAdapter().setType(type);
			lessonState.getPreViewListAdapter().notifyDataSetChanged();
			courseAdapter.setPageUrls(lessonState.getPictureCoursewaresUrls());
			courseAdapter.setMode(type);
			courseAdapter.notifyDataSetChanged();
			doodleView.setPageType(4, false);
			coursewarePager.addOnPageChangeListener(pageChangeListener);
			if (type != courseAdapter.getMode()) {
				coursewarePager.setCurrentItem(pageTo, false);
			} else {
				coursewarePager.setCurrentItem(pageTo, isSmooth);
			}
		}
		lessonState.getPreViewListAdapter().setSelectionItemPosition(pageTo);
		lessonState.getPreViewListAdapter().notifyDataSetChanged();
		thumbnailList.setSelection(pageTo);
		// Resets the board to the teacher bitmap's size and to the top after every page switch.
		if (doodleView != null && doodleView.getTeacherGraphBitmap() != null) {
			doodleView.setOffsetY(0);
			doodleView.setBoardSize(doodleView.getTeacherGraphBitmap().getWidth(), doodleView.getTeacherGraphBitmap().getHeight());
			doodleView.invalidate();
		}
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			coursewareManager.sendUidPage(200);
		}
		if (TeachingConstant.CURRENT_TYPE == 3) {//显示草稿
			doodleView.setVisibility(View.VISIBLE);
		}
	}
	private void updatePageCounter(int type) {
		int curIdx = 0;
		int total = 0;
		if (type == 1) {
			curIdx = lessonState.getTeacherCoursewaresSelection() + 1;
			total = lessonState.getTeacherCoursewaresUrls().size();
		} else if (type == 3) {
			// Turns the flat selection into a 1-based number within its section. With 5 teacher
			// pages, a draft selection of 6 shows as 2 of the draft count.
			curIdx = lessonState.getDraftSelection() - lessonState.getTeacherCoursewaresUrls().size() + 1;
			total = lessonState.getDraftUrls().size();
		} else if (type == 4) {
			curIdx = lessonState.getPictureSelection() - lessonState.getTeacherCoursewaresUrls().size()
					- lessonState.getDraftUrls().size() + 1;
			total = lessonState.getPictureCoursewaresUrls().size();
		}
		boardController.setPageNumber(curIdx, total);
		nameText.setText(String.valueOf(curIdx) + "/" + String.valueOf(total));
	}

	private void setDoodleTool(int toolTag) {
		boardController.setDraftMode(toolTag);
	}

	private void setCurrentType(int mode) {
		lessonState.setCurrentTypeAndSelection(mode);
	}
	private void selectPageByType(int type, int position) {
		// Turns a position within a section into the flat index. Picture 0 with 5 teacher pages
		// and 3 drafts becomes page 8.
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
		isFullScreen = false;
		if (lessonState.getCurrentType() != 1 && UserInfoHelper.getUserInfo().getRole() == 1) {
			coursewareTitleView.setVisibility(View.VISIBLE);
		}
		countdownView.setVisibility(View.GONE);
		boardController.animatePanels(true);
	}

	public void turnToPrevPage(boolean delay) {
		if (!coursewareManager.isActive()) {
			return;
		}
		// Pages sit in one flat index: teacher pages first, then drafts, then pictures. With 5
		// teacher pages and 3 drafts, the first draft is index 5 and the first picture is index 8.
		// These are the section starts that cannot be left backward.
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
		// Repeated calls before the handler fires add up from the queued target rather than the
		// shown page. Three quick presses from page 6 queue page 3. The -2 sentinel marks that
		// nothing is queued.
		if (pendingPage == -2) {
			pendingPage = lessonState.getCurPage() - 1;
		} else {
			pendingPage -= 1;
		}
		// Dropping the earlier what=0 message means only the latest accumulated target is
		// delivered. With delay, each press pushes delivery back by another 400 ms.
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
		if (!coursewareManager.isActive()) {
			return;
		}

		// Section ends in the flat index. With 5 teacher pages and 3 drafts, the teacher section
		// ends at 4 and the draft section at 7.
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
		// Also bounds the turn by the combined list, so the last page overall never moves forward.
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
		// Fast repeated taps are ignored. The position is within the list currently shown in the
		// preview adapter, so it is mapped by that adapter's type.
		if (!BtnClickUtils.isFastDoubleClick2()) {
			selectPageByType(lessonState.getPreViewListAdapter().getType(), position);
		}
	}
	private void initDoodleView() {
		DoodlePresenter.refreshRole();
		// Uses the view's current width and height, so this must run after the view is laid out. A
		// zero size would be sent as the drawing range.
		doodleView.setBoardSize(doodleView.getWidth(), doodleView.getHeight());
		coursewareManager.sendRange(doodleView.getWidth(), doodleView.getHeight());
		coursewareManager.setActive(true);
		doodleView.setOnTouchListener(this);

		penController = new ViewportFitter();
		penController.setDeviceType(DeviceType.P7);

		penController.setLandscape(true);
		penController.screenWidth = doodleView.getWidth();
		penController.screenHeight = doodleView.getHeight();
		penController.fitToScreen();
		DoodleConfig.scale = 0.2f;
	}

	@Override
	public void attachToolView(View view) {
		boardController.showToolView(view);
	}

	@Override
	public void detachToolView(View view) {
		boardController.hideToolView(view);
	}
	

	@Override
	public void onDoodleToolSelected(int tool) {
		if (tool == 2) {
			// The picture tool needs at least one picture page. Otherwise a toast is shown and the
			// tool is not selected.
			if (lessonState.getPictureCoursewaresUrls().size() == 0) {
				ToastUtils.toastShort(getContext(), R.string.no_coursewares_pic);
				return;
			}
			setPreviewVisible(true);

			updateCurrentPage(lessonState.getPictureSelection());
		}

		boardController.selectTool(tool);
	}

	private void initDoodleTools() {
		boardController = new TeachingToolbar(parentFragment, contentLayout, mainLayout, doodleToolsView,
				lessonState.getDoodleTools());
		boardController.setToolListeners(this,this,this);
		boardController.setClickListener(toolbarClickListener);
	}

	/**
	 * 应用当前角色
	 */
	private void applyRoleLayout() {
		if (UserInfoHelper.getUserInfo() != null) {
			if (UserInfoHelper.getUserInfo().getRole() == 1) { // 老师
				bottomLayout.setVisibility(View.GONE);
				coursewarePager.setVisibility(View.VISIBLE);
				noticeText.setVisibility(View.GONE);
				pageNavLayout.setVisibility(View.VISIBLE);
			} else if (UserInfoHelper.getUserInfo().getRole() == 4) { // 助理
				bottomText.setVisibility(View.GONE);
				boardController.hideToolbar();
				nameText.setVisibility(View.VISIBLE);//设置可见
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
		// After 3000 ms, a message is posted to drawHandler.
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
	public void onJoinConfSucceed() {
		SdkEventReporter.reportJoinMeetingSuccess(schedule.getCourseId());
		initDoodleView();
		audioController.startModel();
		attendanceView.refreshOnlineMembers();
		// Setting isReadyForUpload inside the same lock that onActivityResult takes means a picked
		// image is either uploaded here or uploaded straight away there, never both and never
		// neither. A path deferred to this point is always compressed with the watermark flag off,
		// whatever request code picked it.
		synchronized (lockObject) {
			if (pendingPath != null) {
				//如果上传的标志有值，那么立刻执行图片上传
				compressAndUploadPic(pendingPath, false);
				pendingPath = null;
			}
			isReadyForUpload = true;
		}

		lessonModel.startCourse();
		resetDrawingState();
		enterClassRoomController.setTargetProgress(100);
		enterClassRoomController.setConnectStage(EnterClassroomView.ConnectStage.four);
	}


	@Override
	public void onConfUriChanged(String confUri) {

	}

	@Override
	public void onJoiningConf() {
	}

	@Override
	public void onJoinConfFailed() {
		enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
		SdkEventReporter.reportJoinMeetingFailure(schedule.getCourseId());
	}

	@Override
	public void onQueryConfUriSucceed(String confUri) {
		// A null or empty conference URI counts as a failed query, and no join is attempted.
		if(confUri==null||confUri.length()==0){
			enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
			SdkEventReporter.reportMeetingQueryFailure(schedule.getCourseId(),"confUri 为空或confUri长度为空",lessonState.getClassroomId());
		}else {
			audioController.joinModel(confUri, schedule.getType());
			SdkEventReporter.reportMeetingQuerySuccess(schedule.getCourseId(),confUri,lessonState.getClassroomId());
		}

	}
	@Override
	public void onQueryConfUriFailed() {
		SdkEventReporter.reportMeetingQueryFailure(schedule.getCourseId(),"queryConfFail",lessonState.getClassroomId());
		enterClassRoomController.setLoadingState(EnterClassroomView.LoadingState.conf_problem);
	}

	@Override
	public void onConfLeft() {

	}

	@Override
	public void onParticipantJoined(ParticipantModel participant) {
		if (UserInfoHelper.getUserInfo().getRole() == 1) {
			if (1 == confManager.getStatus() && participant.getName() != null) {
				confManager.resendQuestion(null);
			}
		} else {
			// For other roles, a joining teacher triggers a hint, a courseware load if no teacher
			// pages exist yet, and a sync request.
			if (participant.getUserUri().roleid == 1) {
				showHint(R.string.teaching_teacher_come, true);
				if (lessonState.getTeacherCoursewaresUrls().size() == 0) {
					loadCourseWares();
				}
				conferenceController.requestSync(2500L);
			}
		}
		attendanceView.refreshOnlineMembers();
	}

	@Override
	public void onParticipantLeft() {

	}

	@Override
	public void onParticipantStateChanged() {

	}


	@Override
	public void onKicked() {
		showHint(R.string.teaching_kicked, true);
	}

	@Override
	public void onDisconnected() {
		//连接断开
		showHint(R.string.teaching_connect_failed, true);
		AlertDialogUtil.showAlertDialog(hostActivity, 0, R.string.conf_did_leaved,
				R.string.cancle, R.string.sure, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hostActivity.finish();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						conferenceController.notifyReconnecting();
						showProgessDialog("", "教室重连中", false);
						// An open call is closed before the classroom reconnects.
						if (callManager.isVisible()) {
							conferenceController.closeCall();
						}
						reconnectClassroom();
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
	public void onReconnectSucceed() {

		hidenProgessDialog();
		showHintText("教室重连成功", true);
		coursewareManager.sendRemove("7");
		// Role 4 is the assistant, and after reconnecting it requests a sync at once.
		if (UserInfoHelper.getUserInfo().getRole() == 4) {
			conferenceController.requestSync(0L);
		}
	}



}
