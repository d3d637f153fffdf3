package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.agora.utils.DoodleCacheUtil;
import cn.teltaren.android.qtapplib.bean.ConfUserUri;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.e.ProgressCallback;
import cn.teltaren.android.qtapplib.callback.ProgressListener;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.impl.QuizController;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.manager.AudioController;
import cn.teltaren.android.qtapplib.manager.CoursewareManager;
import cn.teltaren.android.qtapplib.model.ConfCallbacks;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseConnectPenServiceFragment;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.android.qtapplib.view.HorizontalListView;
import cn.teltaren.android.qtapplib.widget.KJChatKeyboard;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.adapter.ChatPadMessageAdapter;
import cn.teltaren.qfd.teaching.adapter.CourseViewPagerAdapter;
import cn.teltaren.qfd.teaching.messaging.ChatPresenter;
import cn.teltaren.qfd.teaching.messaging.MuteCallbacks;
import cn.teltaren.qfd.teaching.model.ChatMessage;
import cn.teltaren.qfd.teaching.view.EnterClassroomView;
import cn.teltaren.qfd.teaching.view.GroupMemberView;
import cn.teltaren.qfd.teaching.view.HackyViewPager;
import cn.teltaren.qfd.teaching.view.ImagePickerMenu;
import cn.teltaren.qfd.teaching.view.PenSettingsPanel;
import cn.teltaren.qfd.teaching.view.ShapeToolMenu;
import cn.teltaren.qfd.teaching.view.TeachingToolbar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * Fragment for the live lesson screen: a courseware pager with a doodle overlay, a chat list whose
 * status icons open per-member mute controls, and handlers for lesson-state, courseware and image
 * messages. Role 1 gets the board-control branches, and touches from role 4 are swallowed.
 */
public class TeachingOlineFragment extends BaseConnectPenServiceFragment implements View.OnClickListener, View.OnLayoutChangeListener, android.view.View.OnTouchListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ConfContract.ConfView, CallContract.CallPresenter,
        ParticipantContract.ParticipantListener, ProgressListener, ProgressCallback,
        QuizController.QuizCallback, ReplayCallbacks.ConfEventCallback, ConfCallbacks.ChatListener, ConfCallbacks.UserUriListener, BaseFragment.CommonInitMethod, MuteCallbacks.MuteStateListener, PenSettingsPanel.OnPenSelectListener, ImagePickerMenu.OnPhotoOptionListener, ShapeToolMenu.OnShapeSelectedListener, EnterClassroomView.OnEnterListener, GroupMemberView.OnMemberItemClickListener {

    private static final int REQUEST_CODE = 1003;
    /**
     * Static, so it is shared by every instance of this fragment; -1 is its initial value.
     */
    public static int currentPosition = -1;
    private RelativeLayout bottomLayout;
    private TeachingToolbar boardController;
    private TextView tipText;
    private OTMScheduleDto schedule;
    private ChatPadMessageAdapter chatAdapter;
    private KJChatKeyboard chatKeyboard;
    private Chronometer lessonChronometer;
    private HackyViewPager coursewarePager;
    private DoodleView doodleView;
    private Activity hostActivity;
    private CourseViewPagerAdapter courseAdapter;
    public TextView titleView;
    private QuizController confManager;
    private ChatPresenter messageSender;
    private AudioController audioController;
    private CoursewareManager coursewareManager;
    private ReplayManager lessonModel;
    public TextView subTitleView;
    public TextView infoView;
    private TextView classTimeText;
    private TextView coursewareTitleView;
    private TextView coursewareListView;
    private TextView noticeText;
    private HorizontalListView thumbnailList;
    private long remainingSeconds = 0L;
    private OlineBean lessonState = new OlineBean();
    /**
     * -2 is the value selectPage restores after each successful page switch.
     */
    private int pendingPage = -2;

    private void replayMessage(ChatMessage message) {
        new ChatMessage(message.getType(), 1, "Tom", "avatar",
                "Jerry", "avatar",
                message.getType() == 3 ? "返回:" + message.getContent() : message.getContent(),
                false, true, new Date());
        ThreadPoolTask task = new ThreadPoolTask("replayMsg") {
            @Override
            public void doTask(Object task) {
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
        return new ChatItemListener() {

            @Override
            public void onItemClick(View v, int position) {

            }

            /**
             * <p>项目上的菊花被点击</p>
             *
             * @param v
             * @param position
             */
            @Override
            public void onStatusIconClick(View v, int position) {
                // Only admins or role 1 users react. A missing or empty mute status is stored as 1
                // for this conference, so later reads find a value. Status "3" blocks per-member
                // muting and shows a toast instead.
                if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1) {
                    String status = AccountPreferences.getInstance().getMuteStatus(lessonModel.getConferenceId());
                    if (status == null || status.equals("")) {
                        status = "1";
                        AccountPreferences.getInstance().setMuteStatus(lessonModel.getConferenceId(), 1);
                    }
                    if (status.equals("3")) {
                        ToastUtils.showShortToast(TeachingOlineFragment.this.getActivity(), "已经开启静音模式");
                        return;
                    }
                    MessageBean chatMessageBean = (MessageBean) TeachingOlineFragment.this.chatAdapter.getItem(position);
                    DebugUtils.printLogE("czq", "cmd userid = " + chatMessageBean.getUserid());
                    if (chatMessageBean != null) {
                        // Member keys take the form uid_role, the same form toggleUserMute builds,
                        // so audioController can look the user up.
                        String targetUserID = chatMessageBean.getUserid() + "_" + chatMessageBean.getRole();
                        ConfUserUri uri = audioController.getUserUri(targetUserID);
                        TeachingOlineFragment.this.onMemberItemClick(v, position, uri);
                    }
                }
            }

            /**
             * <p>项目上的菊花长按</p>
             *
             * @param v
             * @param position
             */
            @Override
            public void onStatusIconLongClick(View v, int position) {
                // The long press runs exactly the same steps as a single click.
                if (UserInfoHelper.isAdmin() || UserInfoHelper.getUserInfo().getRole() == 1) {
                    String status = AccountPreferences.getInstance().getMuteStatus(lessonModel.getConferenceId());
                    if (status == null || status.equals("")) {
                        status = "1";
                        AccountPreferences.getInstance().setMuteStatus(lessonModel.getConferenceId(), 1);
                    }
                    if (status.equals("3")) {
                        ToastUtils.showShortToast(TeachingOlineFragment.this.getActivity(), "已经开启静音模式");
                        return;
                    }
                    MessageBean chatMessageBean = (MessageBean) TeachingOlineFragment.this.chatAdapter.getItem(position);
                    DebugUtils.printLogE("czq", "cmd userid = " + chatMessageBean.getUserid());
                    if (chatMessageBean != null) {
                        String targetUserID = chatMessageBean.getUserid() + "_" + chatMessageBean.getRole();
                        ConfUserUri uri = audioController.getUserUri(targetUserID);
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
        // Flag 1 confirms mute-all ("5") and flag 2 confirms lifting it ("6"). Any other flag
        // shows the lift message, but confirming then sends nothing.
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

    private PopupWindow popupWindow;
    private TextView deleteView;

    /**
     * <p>点击列表中菊花后,根据菊花的状态来设置弹出的PopWindow的文字</p>
     *
     * @param view
     * @param index
     * @param uri
     */
    @Override
    public void onMemberItemClick(View view, int index, final ConfUserUri uri) {
        // A null uri or uid opens no popup.
        if (uri != null && uri.uid != null) {

            String text = "";
            if (uri != null) {
                // The user's own entry is matched by uid_roleid and ignored.
                if ((uri.uid + "_" + uri.roleid).equals(UserInfoHelper.getUid())) {
                    return;
                }
                // Members with level 3 or roleid 1 cannot be muted and only get a tip.
                if (3 == uri.level || 1 == uri.roleid) {
                    ToastUtils.showLongToast(context, context.getResources().getString(R.string.mute_authorization_tip));
                    return;
                }
                // muteStatus 1 means the member is already muted, so the popup offers to lift it.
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
                    // This second self check compares the plain uid without the role suffix.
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
            // A new popup is built on every click and replaces the field, so only the newest one
            // can be dismissed from here.
            popupWindow = new PopupWindow(convertView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set so that touches outside the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // The label is not laid out yet, so its size reads 0 and falls back to 30dp by 50dp.
            // At density 1, on a 100x40 px anchor, that gives x offset (100-50)/2 = 25 and y
            // offset -40-30 = -70. The popup is centred 30 px above the anchor's top.
            int h = deleteView.getHeight();
            if (h == 0) {
                h = DimensionUtil.dip2px(30);
            }
            int w = deleteView.getWidth();
            if (w == 0) {
                w = DimensionUtil.dip2px(50);
            }
            popupWindow.showAsDropDown(view, (view.getWidth() - w) / 2, -view.getHeight() - h);
        }
    }

    /**
     * <p>对用户的禁言操作</p>
     *
     * @param uri
     */
    private void toggleUserMute(ConfUserUri uri) {
        // Commands go only to members audioController reports online; otherwise a toast is shown.
        // A muted member (status 1) gets "6", any other gets "5".
        String targetUserID = uri.uid + "_" + uri.roleid;
        if (audioController.isMemberOnline(targetUserID)) {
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
        // The codes "5" and "6" are shared with mute-all, which passes "isAll" as the target
        // instead of a uid_role key.
        messageSender.setUserAttribute(targetUserID,userAttr);
    }

    /**
     * <p>设置预览view的隐藏和显示</p>
     *
     * @param visible
     */
    private void setPreviewVisible(boolean visible) {
        // Showing the strip refreshes its adapter so the thumbnails match the current pages.
        boardController.setPreviewShown(visible);
        if (visible) {
            thumbnailList.setVisibility(View.VISIBLE);
            lessonState.getPreViewListAdapter().notifyDataSetChanged();
        } else {
            thumbnailList.setVisibility(View.GONE);
        }
    }

    private boolean isDrawing = false;

    /**
     * 触摸事件，主要实现涂鸦和放大缩小屏幕功能
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The keyboard is hidden on every touch, even one that is then ignored.
        chatKeyboard.hideKeyboard(getContext());
        // && binds tighter than ||, so role 4 blocks drawing even when confManager is null. A
        // non-zero screen mode blocks it only when confManager exists. Returning true consumes the
        // event either way.
        if (confManager != null && confManager.getScreenMode() != 0
                || UserInfoHelper.getUserInfo().getRole() == 4)
            return true;
        // Any touch on the board closes the preview strip.
        if (thumbnailList.getVisibility() == View.VISIBLE) {
            setPreviewVisible(false);
        }
        DoodleConfig.drawEnabled = true;
        DoodleConfig.fillEnabled = true;
        DebugUtils.d("hxd", "IS_SEND:" + DoodleConfig.fillEnabled);
        // Two or more pointers mark a double touch, which stops MOVE from drawing lines.
        if (event.getPointerCount() >= 2) { //检测出多点触摸
            lessonState.setDoubleTouch(true);
        }
        // ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                DebugUtils.d("hxd", "ACTION_DOWN:" + event.getPointerCount());
                lessonState.setMotionEvent(event);
                coursewareManager.onDoodleDown(event, lessonState.getCurPage());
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
                // Lines are drawn only while a single finger is down.
                if (!lessonState.ismDoubleTouch()) { //画线
                    coursewareManager.onDoodleMove(event, lessonState.getCurPage());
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
                // The stroke is finished and the sync decision made before onDoodleUp runs.
                handleTouchEnd(event, lessonState.getCurPage());
                if (lessonState.ismDoubleTouch()) {
                    if (AppConstants.ismovedoodleview)
                        coursewareManager.onDoodleUp(0);
                } else {
                    coursewareManager.onDoodleUp(0);
                }
                lessonState.setDoubleTouch(false);
                break;
            // A cancelled gesture finishes the stroke but does not call onDoodleUp.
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

    /**
     * Only exactly two pointers start scaling and set mode 2. getY() reads pointer index 0, so the
     * stored drag y is the first finger's.
     */
    private void onPointerDown(MotionEvent event) {

        float x = event.getX(); //获取x坐标
        float y = event.getY(); //获取y坐标
        if (event.getPointerCount() == 2) {
            coursewareManager.onDoodleScale(event, lessonState.getCurPage());
            lessonState.setAction_mode(2);
        }
        lessonState.setDragY(y);
    }

    private void onPointerUp(MotionEvent event) {

        float x = event.getX(); //获取x坐标
        float y = event.getY(); //获取y坐标
        // During ACTION_POINTER_UP the count still includes the lifting finger, so 2 means a
        // two-finger gesture is ending. Mode and drag y are then reset.
        if (lessonState.getAction_mode() == 2 && event.getPointerCount() == 2) {
            float dragdate = y - lessonState.getDragY();   //拖动距离

            lessonState.setAction_mode(0);
            lessonState.setDragY(0);
        }
    }

    @Override
    public void onBrushReceived(int shapeType, int strokeWidth, float alpha, int color) {
    }

    @Override
    public void onPositionReceived(int x, float y, float version, boolean isFirstPoint, boolean isLastPoint) {
    }

    @Override
    public void onDoodleUndo(int userPosition) {
        doodleView.undo();
    }

    /**
     * Until the courseware is ready, only the page number is recorded. After that, the current
     * doodle is saved, role 1 inserts the last page while the lesson is on, and the page changes
     * only if shouldSwitchPage agrees.
     */
    @Override
    public void selectPage(int path) {
        DebugUtils.d("hxd", "selectPageAction path:" + path);
        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            boardController.setCurrentPage(path);
        }
        if (lessonState.isCourseWareReady()) {
            // This must run before setCurPage, because the bitmap is saved under the page being
            // left.
            saveDoodleBitmap(doodleView.getTeacherBitmap(), lessonState.getCurPage(), path, schedule.getCourseId());

            if (UserInfoHelper.getUserInfo().getRole() != 4 && UserInfoHelper.getUserInfo().getRole() == 1) {
                if (lessonState.isLessonOn()) {
                    insertLastPage(path);
                }
            }
            if (shouldSwitchPage(lessonState.getCurPage(), path)) {
                showDraftPage(lessonState.getCurPage(), path);
                lessonState.setFirstSelectPage(false);
                lessonState.setCurPage(path);
                // The first-select flag is cleared only after a real switch, so reselecting the
                // same page later is a no-op.
                pendingPage = -2;
            }
        } else {
            lessonState.setCurPage(path);
        }
    }

    private long lessonStartTime2 = 0;

    @Override
    public void onImageReceived(String msgId, String serverPath, int type) {
        DebugUtils.d("hxd", "recvImage path:" + serverPath);
        setCurrentType(type);
        switch (lessonState.getCurrentType()) {
            case 1:
                coursewareListView.setVisibility(View.GONE);
                coursewareTitleView.setVisibility(View.GONE);
                showPreviewPage(1, false);
                break;
            case 3:
                if (UserInfoHelper.getUserInfo().getRole() == 1) {
                    coursewareTitleView.setVisibility(View.VISIBLE);
                }
                coursewareListView.setVisibility(View.VISIBLE);
                showPreviewPage(3, false);
                break;
            case 4:
                if (UserInfoHelper.getUserInfo().getRole() == 1) {
                    coursewareTitleView.setVisibility(View.VISIBLE);
                }
                coursewareListView.setVisibility(View.GONE);
                // The path is appended only when type equals the map size, so it lands at the next
                // free index. Picture keys skip teacher and draft pages. With 3 teacher and 2
                // draft pages and 6 entries, type 6 is stored at 6 and as picture 1.
                if (type == lessonState.getAllCoursewaresUrls().size()) {
                    lessonState.getAllCoursewaresUrls().put(type, serverPath);
                    int size = lessonState.getTeacherCoursewaresUrls().size() + lessonState.getDraftUrls().size();
                    lessonState.getPictureCoursewaresUrls().put(type - size, serverPath);
                    showPreviewPage(4, false);
                } else {
                    showPreviewPage(4, true);
                }
                break;
        }
        updatePageCounter(lessonState.getCurrentType());
    	setDoodleTool(lessonState.getCurrentType());
    }

    @Override
    public void onHintHidden() {
    }

    /**
     * Key "6" starts the lesson timer, "2" ends the lesson, and "8" clears the board and caches;
     * other keys do nothing.
     */
    @Override
    public void onLessonStateChanged(String userUriKey) {
        DebugUtils.d("hxd", "recvLessonState:" + userUriKey);
        if (userUriKey.equals("6")) {
            startLessonTimer();
            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                BaseApplication.startTime = lessonStartTime2;
                lessonModel.setStartTime(0L);
            } else {
                lessonState.setLessonOn(true);
                if (lessonState.isCourseWareReady() && bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                }
                this.showHint(R.string.teaching_class_on, true);
                coursewarePager.setVisibility(View.VISIBLE);
                coursewarePager.refresh();
            }
        } else if (userUriKey.equals("2")) {
            lessonState.setLessonOn(false);
            lessonChronometer.stop();
            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                updateClassStatus2(2);
            } else {
                classTimeText.setVisibility(View.VISIBLE);
                lessonChronometer.setVisibility(View.INVISIBLE);
                // Integer division floors the minutes, e.g. 150 remaining seconds show as 2.
                showHintText("课程已结束，教室将在" + (remainingSeconds / 60) + "分钟后关闭", true);
                // The comment dialog is skipped only when the step status is 401.
                if (lessonState.getStepStatus() != 401) {
                    TeachingCommentFragment commodentFragment = new TeachingCommentFragment();
                    commodentFragment.setSchedule(schedule);
                    commodentFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    commodentFragment.show(hostActivity.getFragmentManager(), commodentFragment.getClass().getName());
                    commodentFragment.setCommentListener(this);
                }
            }
        }else if(userUriKey.equals("8")){
            // The background step is empty, so the clearing in onPostExecute runs on the main
            // thread. The doodle is cleared before the coursewares are reset.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    doodleView.clear();
                    coursewareManager.resetCoursewares(lessonState.getAllCoursewaresUrls());
                    DoodleCacheUtil.cleanActions();
                    ImageUtil.initImageCache(); //清除缓存图片
                }
            }.execute();
        }
    }

    @Override
    public void onStateAndUriReceived(String userUri, String loutcode) {
        try {
            DebugUtils.d("hxd", "recvLessonStateAndUseruri:" + userUri);
            JSONObject json = new JSONObject(userUri);
            String lessonState = json.getString("StateKey");

            String curUri = json.getString("ImageUriKey");
            // Only state "7" triggers a sync, and only for role 1. The offset passed is the
            // teacher page count plus the draft count.
            if (lessonState.equals("7") && UserInfoHelper.getUserInfo().getRole() == 1) {
                coursewareManager.syncCoursewares(this.lessonState.getPictureCoursewaresWebUrls(), this.lessonState.getTeacherCoursewaresUrls().size() + this.lessonState.getDraftUrls().size(), this.lessonState.getCurPage(), curUri);
            }
        } catch (Exception e) {
            DebugUtils.d("hxd", e.toString());
        }
    }

    @Override
    public void onCoursewareReceived(String msgId, String serverPath, int type) {
        // A path already known is not added again, but its page is still selected.
        if (!lessonState.getAllCoursewaresUrls().containsValue(serverPath)) {
            coursewareManager.addCourseware(msgId, serverPath, type);
        }
        selectPage(type);
    }

    @Override
    public void onDataReceived(String msg, String username, String time) {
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
    public void onMapReceived(Map<Integer, String> pathMap, int curPage, String loutcode) {
        // An empty loutcode applies to every client; otherwise the code must contain this user's
        // uid/role/school code.
        if (loutcode.equals("") || loutcode.contains(StringUtils.getUidRoleSchoolCode())) {
            Map<Integer, String> imageMap = new HashMap<Integer, String>();
            int tempSize = lessonState.getTeacherCoursewaresUrls().size();
            int size = lessonState.getDraftUrls().size() + tempSize;
            Set<Integer> keys = pathMap.keySet();
            for (int key : keys) {
                String value = pathMap.get(key);
                // Paths already present are skipped. Picture keys are offset by the teacher and
                // draft counts: with 2 teacher and 1 draft page, key 5 becomes picture 2.
                if (!lessonState.getAllCoursewaresUrls().containsValue(value)) {
                    lessonState.getAllCoursewaresUrls().put(key, value);
                    coursewareManager.addCourseware("", value, key);
                    imageMap.put(key - size, value);
                }
            }
            lessonState.getPictureCoursewaresUrls().putAll(imageMap);
            // The page is selected after all new coursewares have been added, so the target page
            // exists.
            selectPage(curPage);
        }
    }

    @Override
    public void onMessageIdReceived(String userUri) {
    }

    @Override
    public void onMessagePair(String msg, String msgid) {
        // confManager must be set before chat messages arrive.
        confManager.handleMessage(msg,msgid);
    }

    @Override
    public void onRoomEvent(String event) {
    }

    /**
     * 比较相同页选中，不同页选中
     *
     * @param curPage
     * @param index
     * @return
     */
    private boolean shouldSwitchPage(int curPage, int index) {
        // Reselecting the current page does nothing except on the first selection. Otherwise the
        // doodle is cleared first, and switchPage's result decides.
        if (curPage == index && !lessonState.ismFirstSelectPage()) {
            return false;
        }
        doodleView.clear();
        return coursewareManager.switchPage(index);
    }

    private void handleTouchEnd(MotionEvent event, int curPage) {
        // Filling stops before the stroke is finished; onTouch turns it back on at the next event.
        DoodleConfig.fillEnabled = false;
        DebugUtils.d("hxd", "IS_SEND:" + DoodleConfig.fillEnabled);
        doodleView.finishStroke(event);
        float endx = event.getX();
        float endy = event.getY();

        // A stroke is synced only in mode 1, and only when it moved more than 1 px in x, or in y
        // after removing the doodle offset. For example, start (100,200), offset 50 and end
        // (100.5,251) give differences of 0.5 and 1, so nothing is sent.
        boolean canSend = (Math.abs(endx - lessonState.getStartX()) > 1 || (Math.abs(endy - doodleView.getOffsetY() - lessonState.getStartY()) > 1));
        if (lessonState.getAction_mode() == 1 && canSend) { // 只有笔迹移动超过1像素才同步
            coursewareManager.sendDoodleSync();
        }
        if (courseAdapter.getResourceType() == 1) {
        }
    }

}
