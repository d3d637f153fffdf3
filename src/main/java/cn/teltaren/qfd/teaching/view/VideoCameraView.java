/*
 * Builds a draggable floating video panel inside a parent layout, holding two Agora renderer
 * surfaces: a larger one in video1Layout and a smaller overlay in video2Layout. The constructor
 * inflates the layout, creates both surfaces and wires the click and touch listeners. Callers then
 * bind remote uids to surfaces through the ConfPresenter, open or close the local camera with
 * applyVideoState, and swap the two surfaces. The panel moves between an expanded state at full
 * camera size and, for users whose role is not 1, a minimized icon state tracked by isExpanded.
 * Its position is carried in RelativeLayout margins taken from the last drag, and one Handler
 * serves both clicks and touches.
 */
package cn.teltaren.qfd.teaching.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraConfDelegate;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.ScreenUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.qfd.teaching.R;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 视频窗口
 */

public class VideoCameraView implements View.OnClickListener {

    private ViewGroup parentView;
    private Context context;
    private Activity activity;
    private RelativeLayout mainVideoLayout;
    private RelativeLayout video1Layout;
    private RelativeLayout video2Layout;

    private View rootView;
    /**
     * Holds both renderer surfaces, big first; filled once in initViews and iterated only by
     * checkUserVideo.
     */
    private List<SurfaceView> videoViews = new ArrayList<>();
    private ImageView videoGoneIcon;
    private boolean showing = true;
    /**
     * Starts true, so the first tap on the panel only re-shows the close icon; minimizeVideo
     * clears it for users whose role is not 1, and expandVideo sets it again.
     */
    private boolean isExpanded = true;

    private SurfaceView bigRenderView;
    private SurfaceView smallRenderView;

    /**
     * Changed only by updateStreamCount; the count moves by one per call in either direction and
     * is not clamped at zero.
     */
    private boolean streamOpen = false;
    private int openStreamCount = 0;
    /**
     * A drag while minimized clears canToggle and bumps tapCount; handler message 1 restores both
     * 30 ms later, and onClick reads them to decide whether a tap expands the panel.
     */
    private boolean canToggle = true;
    private int tapCount = 0;


    /**
     * Flipped by swapVideos; true while bigRenderView sits in the small corner slot and
     * smallRenderView fills the big slot.
     */
    private boolean isSwapped = false;
    private boolean localVideoOpen = false;

    private boolean studentVideoEnabled = false;
    private boolean teacherVideoEnabled = false;


    private ConfPresenter videoCallback;

    /**
     * Pixel sizes computed once in initViews; the big pair sizes the expanded panel and whichever
     * slot hosts the main feed.
     */
    private int bigVideoWidth;
    private int bigVideoHeight;
    private int smallVideoWidth;
    private int smallVideoHeight;
    private View noTeacherView;
    /**
     * Captured in initListeners and used to clamp drag and expand positions; swapSizes exchanges
     * the two values.
     */
    int screenHeight;
    int screenWidth;
    /**
     * Set when expandVideo raises the panel on phones by the 135 dp to 40 dp height difference, so
     * the next minimizeVideo lowers it by the same amount and clears the flag.
     */
    private boolean topAdjusted=false;
    /**
     * True until the first expandVideo call, which on phones always applies the upward shift once,
     * whatever the current top.
     */
    private boolean firstLayout=true;


    /**
     * Message 0 hides the close icon; message 1 ends the post-drag tap lock. The no-argument
     * Handler binds to the looper of the thread that constructs this view.
     */
    private Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                videoGoneIcon.setVisibility(View.GONE);
                break;
            case 1:
                canToggle = true;
                tapCount = 0;
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inflating with parent as root attaches the layout to parent and returns parent, so rootView
     * lookups search the whole parent. initViews must run first because initRoleViews and
     * initListeners use the views it finds.
     */
    public VideoCameraView(Activity activity, ViewGroup parent, ConfPresenter callback) {
        this.parentView = parent;
        this.context = parent.getContext();
        this.rootView = LayoutInflater.from(context).inflate(R.layout.camera_video_view_layout, parent);
        this.videoCallback = callback;
        this.activity = activity;
        initViews();
        initRoleViews();
        initListeners();
    }

    /**
     * Pad sizes come from dimension resources; phone sizes are fixed at 180x135 dp for the big
     * surface and 72x54 dp for the small one, each converted to pixels.
     */
    private void initViews() {
        mainVideoLayout = (RelativeLayout) rootView.findViewById(R.id.rlVideoMain);
        video1Layout = (RelativeLayout) rootView.findViewById(R.id.rlVideo1);
        video2Layout = (RelativeLayout) rootView.findViewById(R.id.rlVideo2);
        videoGoneIcon = (ImageView) rootView.findViewById(R.id.ivVideoGone);
        if (ProjectConfig.IS_PAD_PROJECT) {
            bigVideoHeight = DimensionUtil.dip2px(context,
                    context.getResources().getDimension(R.dimen.teaching_pad_big_camera_h));
            bigVideoWidth = DimensionUtil.dip2px(context,
                    context.getResources().getDimension(R.dimen.teaching_pad_big_camera_w));
            smallVideoHeight = DimensionUtil.dip2px(context,
                    context.getResources().getDimension(R.dimen.teaching_pad_small_camera_h));
            smallVideoWidth = DimensionUtil.dip2px(context,
                    context.getResources().getDimension(R.dimen.teaching_pad_small_camera_w));
        } else {
            bigVideoHeight = DimensionUtil.dip2px(context, 135f);
            bigVideoWidth = DimensionUtil.dip2px(context, 180f);
            smallVideoHeight = DimensionUtil.dip2px(context, 54f);
            smallVideoWidth = DimensionUtil.dip2px(context, 72f);


        }

        // Each view gets its own LayoutParams object, because one instance holds one view's size,
        // rules and margins.
        RelativeLayout.LayoutParams android = new RelativeLayout.LayoutParams(bigVideoWidth, bigVideoHeight);
        RelativeLayout.LayoutParams small = new RelativeLayout.LayoutParams(smallVideoWidth, smallVideoHeight);
        RelativeLayout.LayoutParams layoutParamsBig = new RelativeLayout.LayoutParams(bigVideoWidth, bigVideoHeight);


        // The engine getter runs before each CreateRendererView call and its return value is
        // discarded.
        MediaController.getRtcEngine();
        bigRenderView = RtcEngine.CreateRendererView(context);
        bigRenderView.setLayoutParams(android);
        video1Layout.addView(bigRenderView);


        MediaController.getRtcEngine();
        smallRenderView = RtcEngine.CreateRendererView(context);
        // SurfaceViews draw in their own window layer, so the small surface needs these z-order
        // flags to appear above the big one where the two overlap.
        smallRenderView.setZOrderOnTop(true);
        smallRenderView.setZOrderMediaOverlay(true);
        smallRenderView.setLayoutParams(small);
        video2Layout.addView(smallRenderView);


        // The panel starts at big size, pinned to the parent's right edge.
        layoutParamsBig.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainVideoLayout.setLayoutParams(layoutParamsBig);

        videoViews.add(bigRenderView);
        videoViews.add(smallRenderView);
        // The close icon hides itself three seconds after construction.
        hideHandler.sendEmptyMessageDelayed(0, 3000);



    }

    private void initRoleViews() {
        // Role 1 gets its own close-icon drawable; other roles inflate noTeacherView, which
        // refreshNoTeacherView attaches later, and for role 1 it stays null. The small slot starts
        // empty because the local camera starts off.
        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            videoGoneIcon.setImageResource(R.drawable.icon_video_close_pad);
        } else {

            noTeacherView=LayoutInflater.from(context).inflate(R.layout.video_without_teacher_display,null,false);
        }
        //本地摄像头图标隐藏
        setSmallVideoShown(false);

    }

    /**
     * Opening: the panel is shown, and for role 1 (teacher flag) or role 4 (student flag) whose
     * remote video is off, the surfaces are swapped if needed and the big slot emptied. Example:
     * role 1, teacher flag off, not swapped: swapVideos moves smallRenderView into the big-sized
     * video2Layout, then setBigVideoShown(false) empties the corner slot, leaving only the local
     * surface at full size. Closing reverses a swap when the remote video is on, or else hides the
     * panel. Roles other than 1 and 4 only get the presenter call and the local flag.
     */
    public void applyVideoState(boolean open) {

        int role = UserInfoHelper.getUserInfo().getRole();
        if (open) {
            showMainVideo();

            if (role == 1) {
                if (!isTeacherVideoEnabled()) {
                    if (isSwapped()) {
                        // DO nothing
                    } else {
                        swapVideos();
                    }
                    setBigVideoShown(false);
                }
            }

            if (role == 4) {
                if (!isStudentVideoEnabled()) {
                    if (isSwapped()) {
                        // DO Nothing;
                    } else {
                        swapVideos();
                    }

                    setBigVideoShown(false);
                }
            }

            setSmallVideoShown(true);
            videoCallback.setVideoEnabled(false);
            setLocalVideoOpen(true);
        } else {

            if (role == 1) {
                if (isTeacherVideoEnabled()) {
                    if (isSwapped()) {
                        swapVideos();
                    }

                    setSmallVideoShown(false);
                } else {
                    //本地摄像头图标隐藏
                    setSmallVideoShown(false);
                    hideMainVideo();
                }
            }
            if (role == 4) {
                if (isStudentVideoEnabled()) {
                    if (isSwapped()) {
                        swapVideos();
                    }

                    setSmallVideoShown(false);
                } else {
                    //本地摄像头图标隐藏
                    setSmallVideoShown(false);
                    hideMainVideo();
                }
            }
            videoCallback.setVideoEnabled(true);
            setLocalVideoOpen(false);
        }
    }

    /**
     * true passes null to the presenter; false passes smallRenderView as the local preview target,
     * which is what refreshVideo uses for role 1.
     */
    public void setLocalPreview(boolean open) {
        if (open) {
            videoCallback.setLocalView(null);
        } else {
            videoCallback.setLocalView(smallRenderView);
        }
    }


    /**
     * The surface is chosen from the local role and the remote role derived from the uid: role 1
     * puts remote role 4 on the big surface; role 2 puts 1 on big and 4 on small; role 3 puts 4 on
     * big and 1 on small; role 4 puts 1 on big. Any other pair binds nothing. The tag keeps the
     * bound uid on the surface.
     */
    public void bindRemoteUser(int uid) {

        onRemoteVideoChanged(false);

        int role = UserInfoHelper.getUserInfo().getRole();
        int remoteRole = AgoraConfDelegate.getRoleFromAgoraUid(uid);
        switch (role) {
        case 1:
            if (remoteRole == 4) {
                bigRenderView.setTag(uid);
                videoCallback.setRemoteView(bigRenderView, uid);
            }
            break;
        case 2:

            if (remoteRole == 1) {
                bigRenderView.setTag(uid);
                videoCallback.setRemoteView(bigRenderView, uid);
            } else if (remoteRole == 4) {
                smallRenderView.setTag(uid);
                videoCallback.setRemoteView(smallRenderView, uid);
            }
            break;
        case 3:

            if (remoteRole == 4) {
                bigRenderView.setTag(uid);
                videoCallback.setRemoteView(bigRenderView, uid);
            } else if (remoteRole == 1) {
                smallRenderView.setTag(uid);
                videoCallback.setRemoteView(smallRenderView, uid);
            }

            break;
        case 4:

            if (remoteRole == 1) {
                bigRenderView.setTag(uid);
                videoCallback.setRemoteView(bigRenderView, uid);
            }

            break;
        }
    }

    public void showMainVideo() {
        mainVideoLayout.setVisibility(View.VISIBLE);
    }
    public void onRemoteVideoChanged(boolean lGone){
    }
    public void hideMainVideo() {
        mainVideoLayout.setVisibility(View.GONE);
    }

    /**
     * removeAllViews runs first so re-adding bigRenderView never hits addView's "child already has
     * a parent" exception; it also drops noTeacherView if that was attached.
     */
    public void setBigVideoShown(boolean open) {
        video1Layout.removeAllViews();
        if (open) {
            video1Layout.addView(bigRenderView);
            DebugUtils.d("hxd", "显示大视频窗口");
        } else {

            DebugUtils.d("hxd", "隐藏大视频窗口");

        }
    }

    /**
     * Same empty-then-add pattern as setBigVideoShown, for the small slot.
     */
    public void setSmallVideoShown(boolean open) {
        video2Layout.removeAllViews();

        if (open) {
            video2Layout.addView(smallRenderView);
            DebugUtils.d("hxd", "显示小视频窗口");
        } else {

            DebugUtils.d("hxd", "隐藏小视频窗口");

        }
    }


    /**
     * Only these three views get click listeners here; rlVideo1 gets one when swapVideos first
     * moves into the swapped layout.
     */
    private void initListeners() {
        mainVideoLayout.setOnClickListener(this);
        videoGoneIcon.setOnClickListener(this);
        video2Layout.setOnClickListener(this);

        screenHeight = ScreenUtils.getScreenHeight(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Returning false lets the layout's click listener still receive taps; moves shift the
        // panel through margins kept inside the screen.
        mainVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            int startX;
            int startY;
            int endX;
            int endY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    KeyboardUtil.closeKeyboard(activity);
                    // touchRawX and touchRawY are fields, so they outlive the gesture; expandVideo
                    // and minimizeVideo read touchRawX == 0 as "never dragged".
                    touchRawX = (int) event.getRawX();
                    touchRawY = (int) event.getRawY();
                    startX = touchRawX;
                    startY = touchRawY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drags are ignored while isKeyboardShown reports the soft keyboard open.
                    if (!isKeyboardShown()) {
                        DebugUtils.d("VideoCameraView", "eventx:" + event.getRawX() + " eventy:" + event.getRawY());
                        int dx = (int) event.getRawX() - touchRawX;
                        int dy = (int) event.getRawY() - touchRawY;

                        // The new top is the current top plus the finger delta, clamped to the
                        // screen. Example: screenHeight 1920, panel height 405 and status bar 72
                        // give a largest top of 1920 - 405 - 72 = 1443.
                        int top = dy + v.getTop();
                        int left = dx + v.getLeft();
                        if (top <= 0) {
                            top = 0;
                        }
                        if (top >= screenHeight - mainVideoLayout.getHeight() - ScreenUtils
                                .getStatusHeight(context)) {
                            top = screenHeight - mainVideoLayout.getHeight() - ScreenUtils.getStatusHeight(context);
                        }

                        if (left >= screenWidth - mainVideoLayout.getWidth()) {
                            left = screenWidth - mainVideoLayout.getWidth();
                        }
                        if (left <= 0) {
                            left = 0;
                        }

                        // A fresh LayoutParams drops ALIGN_PARENT_RIGHT, so the left margin takes
                        // effect.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(v.getWidth(),
                                v.getHeight());
                        DebugUtils.d("VideoCameraView", "leftMargin:" + left + " topMargin:" + top + " getWidth:" + v
                                .getWidth() + " getHeight:" + v.getHeight());
                        layoutParams.leftMargin = left;
                        layoutParams.topMargin = top;
                        v.setLayoutParams(layoutParams);
                        v.postInvalidate();
                        // Resetting the reference point makes each move incremental rather than
                        // measured from the first down.
                        touchRawX = (int) event.getRawX();
                        touchRawY = (int) event.getRawY();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    endX = (int) event.getRawX();
                    endY = (int) event.getRawY();
                    break;
                }
                // This runs for every event type, comparing the down position with the most recent
                // ACTION_UP. Once that moves more than 18 px, the 30 ms lock makes the click that
                // follows the drag's up a no-op unless tapCount has reached exactly 2.
                if (!isExpanded) {
                    if (Math.abs(startX - endX) > 18 || Math.abs(startY - endY) > 18) {
                        tapCount++;
                        hideHandler.removeMessages(1);
                        canToggle = false;
                        hideHandler.sendEmptyMessageDelayed(1, 30);
                    }

                }

                return false;
            }
        });
    }

    int touchRawX;
    int touchRawY;

    /**
     * The close icon minimizes. A panel tap re-shows the icon for three seconds when expanded, or
     * expands when the drag lock allows. A slot tap swaps only when each slot holds exactly one
     * child, so nothing swaps while a surface is detached or noTeacherView is also attached.
     */
    @Override
    public void onClick(View v) {
        KeyboardUtil.closeKeyboard(activity);
        if (v.getId() == R.id.ivVideoGone) {
            // DO minimizeVideo
            minimizeVideo();

        } else if (v.getId() == R.id.rlVideoMain) {
            if (isExpanded) {
                hideHandler.removeMessages(0);
                videoGoneIcon.setVisibility(View.VISIBLE);
                hideHandler.sendEmptyMessageDelayed(0, 3000);
            } else {// DO expandVideo
                if (canToggle || tapCount == 2) {
                    expandVideo(false);
                }
            }
        } else if (v.getId() == R.id.rlVideo1) {
            // DO swap
            if (video1Layout.getChildCount() == 1 && video2Layout.getChildCount() == 1) {
                swapVideos();
            }
        } else if (v.getId() == R.id.rlVideo2) {
            // DO swap
            if (video1Layout.getChildCount() == 1 && video2Layout.getChildCount() == 1) {
                swapVideos();
            }
        }
    }

    /**
     * Role 1 turns the local camera off and shows a button in the parent, leaving isExpanded
     * unchanged. Other roles hide the videos and shrink the panel to a 50 dp (pad) or 40 dp square
     * whose right edge stays put. Example: left 900, width 540, icon 120 px gives a new left
     * margin of 900 + 540 - 120 = 1320.
     */
    public void minimizeVideo() {

        if (UserInfoHelper.getUserInfo().getRole() == 1) {
            applyVideoState(false);
            parentView.findViewById(R.id.teacher_oline_video_btn).setVisibility(View.VISIBLE);
        } else {
            int top = mainVideoLayout.getTop();
            int left = mainVideoLayout.getLeft();

            videoGoneIcon.setVisibility(View.GONE);
            video1Layout.setVisibility(View.GONE);
            video2Layout.setVisibility(View.GONE);

            bigRenderView.setVisibility(View.GONE);
            smallRenderView.setVisibility(View.GONE);
            isExpanded = false;

            RelativeLayout.LayoutParams layoutParams;
            if (ProjectConfig.IS_PAD_PROJECT) {
                layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dp2px(context, 50),
                        ScreenUtils.dp2px(context, 50));

                layoutParams.leftMargin = left + mainVideoLayout.getWidth() - ScreenUtils.dp2px(context, 50);

            } else {
                layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dp2px(context, 40),
                        ScreenUtils.dp2px(context, 40));
                layoutParams.leftMargin = left + mainVideoLayout.getWidth() - ScreenUtils.dp2px(context, 40);
            }
            // Undoes the upward shift expandVideo applied on phones. Example at density 3: 405 -
            // 120 = 285 px is added back to top.
            if (topAdjusted) {
                if (!ProjectConfig.IS_PAD_PROJECT) {
                    int bigHeight = ScreenUtils.dp2px(context, 135f);
                    int smallHeight = ScreenUtils.dp2px(context, 40);
                    top =top+ bigHeight - smallHeight;
                    layoutParams.topMargin =top;
                    topAdjusted = false;
                }
            }

            layoutParams.topMargin = top;


            // A panel that was never dragged stays pinned to the right edge.
            if (touchRawX == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            mainVideoLayout.setLayoutParams(layoutParams);
        mainVideoLayout.setClickable(true);
        if(UserInfoHelper.getUserInfo().getRole() == 1){
            mainVideoLayout.setBackgroundResource(R.drawable.video_camera_teacher_pad);
        }else{
            mainVideoLayout.setBackgroundResource(R.drawable.video_camera_student);
        }
        }
    }

    /**
     * Inverts minimizeVideo: left goes back by the big width minus the icon size, so the right
     * edge holds (1320 - 540 + 120 = 900). On phones, the first call, or any call with changeSize
     * false and top at least 135 dp, raises the panel by 95 dp and sets topAdjusted. Top is then
     * clamped to [0, screenHeight - bigVideoHeight - status bar].
     */
    public void expandVideo(boolean changeSize) {
        refreshNoTeacherView();


        tapCount = 0;
        int top = mainVideoLayout.getTop();
        int left = mainVideoLayout.getLeft();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bigVideoWidth, bigVideoHeight);
        if (top <= 0) {
            top = 0;

        }

        if (ProjectConfig.IS_PAD_PROJECT) {
            if (!isExpanded) {
                left = left - bigVideoWidth + ScreenUtils.dp2px(context, 50);
            }
        } else {
            if (!isExpanded) {
                left = left - bigVideoWidth + ScreenUtils.dp2px(context, 40);
            }
        }

        if (left < 1) {
            left = 0;
        }

        layoutParams.leftMargin = left;
        if(top>=ScreenUtils.dp2px(context, 135f)&&!ProjectConfig.IS_PAD_PROJECT&&!changeSize || firstLayout&&!ProjectConfig.IS_PAD_PROJECT ){
            top=top-ScreenUtils.dp2px(context, 135f)+ScreenUtils.dp2px(context, 40);
            topAdjusted=true;
        }

        // Cleared only after the shift check above, so just the first call gets the forced shift.
        firstLayout=false;
        if (top <= 0) {
            top = 0;
        }
        if (top >= screenHeight - bigVideoHeight - ScreenUtils.getStatusHeight(context)) {
            top = screenHeight - bigVideoHeight - ScreenUtils.getStatusHeight(context);
        }

        layoutParams.topMargin = top;

        if (touchRawX == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        videoGoneIcon.setVisibility(View.VISIBLE);
        video1Layout.setVisibility(View.VISIBLE);
        video2Layout.setVisibility(View.VISIBLE);
        bigRenderView.setVisibility(View.VISIBLE);
        smallRenderView.setVisibility(View.VISIBLE);

        mainVideoLayout.setLayoutParams(layoutParams);
        mainVideoLayout.setClickable(true);
        mainVideoLayout.setBackground(null);

        isExpanded = true;
    }

    /**
     * The keyboard counts as open when the root view is more than 100 px taller than the parent
     * view.
     */
    private boolean isKeyboardShown() {
        if (parentView.getRootView().getHeight() - parentView.getHeight() > 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An unset tag makes the int cast unbox null and throw, and the catch discards that and any
     * other exception.
     */
    public void checkUserVideo(int uid, boolean open) {
        try {
            int role = UserInfoHelper.getUserInfo().getRole();
            int currentSelectUid = AgoraConfDelegate.getUidFromRole(uid);
            for (SurfaceView v : videoViews) {
                if (role == 1 && !open) {
                    int tag = (int) v.getTag();
                    if (tag == currentSelectUid && v.getId() == bigRenderView.getId()) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Role 4 rebinds only when the presenter reports video enabled and a uid is found for role 1,
     * where -1 means none.
     */
    public void refreshVideo() {
        int role = UserInfoHelper.getUserInfo().getRole();
        if (role == 1) {
            setLocalPreview(false);
        }
        if (role == 4) {
            if (ConfPresenter.isVideoEnabled()) {
                int firstRole = AgoraConfDelegate.getUidFromRole(1);
                if (firstRole != -1) {
                    bindRemoteUser(firstRole);
                }
            }
        }
    }

    public void updateStreamCount(boolean openState) {
        this.streamOpen = openState;
        if (openState) {
            openStreamCount = openStreamCount + 1;
        } else {
            openStreamCount = openStreamCount - 1;
        }
    }

    /**
     * Both slots are emptied, resized and refilled. In the swapped layout, video1Layout shrinks to
     * the bottom-right corner holding bigRenderView, and video2Layout takes the big size holding
     * smallRenderView. The z-order flags are set while both surfaces are detached, before addView
     * re-attaches them, and only the corner slot is clickable, so tapping it swaps back. The
     * unswapped branch restores the layout initViews built.
     */
    public void swapVideos() {
        isSwapped = !isSwapped;
        video1Layout.removeAllViews();
        video2Layout.removeAllViews();
        if (isSwapped) {

            RelativeLayout.LayoutParams layoutParamsForBigOnSmall = new RelativeLayout.LayoutParams(smallVideoWidth,
                    smallVideoHeight);

            RelativeLayout.LayoutParams layoutParamsForSmallOnBig = new RelativeLayout.LayoutParams(bigVideoWidth,
                    bigVideoHeight);

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(bigVideoWidth, bigVideoHeight);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(smallVideoWidth,
                    smallVideoHeight);

            bigRenderView.setLayoutParams(layoutParamsForBigOnSmall);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            video1Layout.setLayoutParams(layoutParams);

            smallRenderView.setLayoutParams(layoutParamsForSmallOnBig);

            video2Layout.setLayoutParams(layoutParams1);

            bigRenderView.setZOrderOnTop(true);
            bigRenderView.setZOrderMediaOverlay(true);
            smallRenderView.setZOrderOnTop(false);

            video1Layout.addView(bigRenderView);

            video2Layout.addView(smallRenderView);
            video2Layout.setClickable(false);
            video2Layout.setEnabled(false);
            video1Layout.setClickable(true);
            video1Layout.setEnabled(true);

            video1Layout.setOnClickListener(this);
        } else {
            RelativeLayout.LayoutParams layoutParamsForBigVideo = new RelativeLayout.LayoutParams(smallVideoWidth,
                    smallVideoHeight);
            RelativeLayout.LayoutParams layoutParamsForBigVideo2 = new RelativeLayout.LayoutParams(bigVideoWidth,
                    bigVideoHeight);
            RelativeLayout.LayoutParams layoutParamsForBigVideo3 = new RelativeLayout.LayoutParams(bigVideoWidth,
                    bigVideoHeight);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(smallVideoWidth,
                    smallVideoHeight);

            bigRenderView.setLayoutParams(layoutParamsForBigVideo2);
            video1Layout.setLayoutParams(layoutParamsForBigVideo3);

            smallRenderView.setLayoutParams(layoutParamsForBigVideo);

            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            video2Layout.setLayoutParams(layoutParams2);

            bigRenderView.setZOrderOnTop(false);
            smallRenderView.setZOrderOnTop(true);
            smallRenderView.setZOrderMediaOverlay(true);

            video1Layout.addView(bigRenderView);
            video2Layout.addView(smallRenderView);
            video1Layout.setClickable(false);
            video1Layout.setEnabled(false);
            video2Layout.setClickable(true);
            video2Layout.setEnabled(true);
            video2Layout.setOnClickListener(this);
        }

    }

    /**
     * Also mirrors the value into the static TeachingConstant flag, where code outside this class
     * can read it.
     */
    private void setLocalVideoOpen(boolean open) {
        this.localVideoOpen = open;
        TeachingConstant.IS_LOCAL_VIDEO_OPEN = open;
    }

    public boolean isLocalVideoOpen() {
        return this.localVideoOpen;
    }

    public void setTeacherVideoEnabled(boolean enabled) {
        this.teacherVideoEnabled = enabled;
    }

    public boolean isTeacherVideoEnabled() {
        return this.teacherVideoEnabled;
    }

    public void setStudentVideoEnabled(boolean enabled) {
        this.studentVideoEnabled = enabled;
    }

    public boolean isStudentVideoEnabled() {
        return this.studentVideoEnabled;
    }

    public boolean isSwapped() {
        return this.isSwapped;
    }

    public boolean isExpanded() {
        return this.isExpanded;
    }

    /**
     * Exchanges the stored width and height used by the drag and expand clamps.
     */
    public void swapSizes() {
        int temp = screenHeight;
        screenHeight = screenWidth;
        screenWidth = temp;
    }

    /**
     * Removing before adding lets this run repeatedly without the "already has a parent"
     * exception; the overlay fills video1Layout.
     */
    public void showNoTeacherView() {

        video1Layout.removeView(noTeacherView);
        video1Layout.addView(noTeacherView);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        noTeacherView.setLayoutParams(layoutParams);


    }

    /**
     * For users whose role is not 1, the overlay shows while the student video flag is off and is
     * removed once it turns on.
     */
    public void refreshNoTeacherView(){
        if(UserInfoHelper.getUserInfo().getRole()!= 1){

            if(!isStudentVideoEnabled()){
                showNoTeacherView();

            }else {
                video1Layout.removeView(noTeacherView);

            }
        }
    }

    /**
     * Edits the panel's current params in place. When swap is true, the bottom rule is dropped and
     * top is set from screenWidth. Example: 1080 / 4 * 3 = 810 in integer math, minus a 405 px
     * panel gives 405.
     */
    public void alignToBottomRight(boolean swap) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainVideoLayout.getLayoutParams();

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (!swap) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.topMargin = screenWidth / 4 * 3 - mainVideoLayout.getHeight();
        } mainVideoLayout.setLayoutParams(layoutParams);
    }

    /**
     * The right-alignment rule is removed so the left margin applies: parent width minus 83 dp
     * from the left, 20 dp from the top.
     */
    public void moveToTopLeft() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainVideoLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.leftMargin = parentView.getWidth() - ScreenUtils.dp2px(context, 83);
        layoutParams.topMargin = ScreenUtils.dp2px(context, 20);
        mainVideoLayout.setLayoutParams(layoutParams);
    }
}
