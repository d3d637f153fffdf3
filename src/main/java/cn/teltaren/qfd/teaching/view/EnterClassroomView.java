/*
 * Drives the loading overlay shown while entering a classroom: it binds the overlay's views from
 * rootView, shows one status layout at a time, and animates the progress bar toward targets the
 * caller sets. Progress advances one percent per message on progressHandler, and once the shown
 * value reaches 100 it notifies the ProgressListener, fades the overlay out and cancels the
 * countdown. startCountdown runs a background thread that, unless cancelled within 30 seconds,
 * posts to timeoutHandler to show the configuration-problem layout. Return and confirm taps fade
 * the overlay and finish the host activity, and release drops pending handler messages.
 */
package cn.teltaren.qfd.teaching.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.PermissionUtil;
import cn.teltaren.qfd.teaching.R;

/**
 * 进入教室页面
 */
public class EnterClassroomView implements View.OnClickListener {

    /**
     * Each value selects one layout in setLoadingState, and showing it hides the other five.
     */
    public enum LoadingState {loading, conf_problem, network_problem, no_coursewares, coursewares_error, no_mic_permission}

    /**
     * Values map by position to stageMessages: one picks index 0 and four picks index 3.
     */
    public enum ConnectStage {one, two, three, four}

    private ImageView loadingIcon;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView progressPercentText;

    private LinearLayout loadingLayout;
    private LinearLayout confProblemLayout;
    private LinearLayout networkProblemLayout;
    private LinearLayout noCoursewaresLayout;
    private LinearLayout coursewaresErrorLayout;
    private LinearLayout noMicLayout;
    private TextView returnText1;
    private TextView returnText2;
    private TextView returnText3;
    private TextView returnText4;
    private TextView confirmButton;

    private Activity activity;
    private Context context;
    private View rootView;

    private Animation fadeAnimation;
    private Animation.AnimationListener animationListener;

    /**
     * currentProgress is the next value to draw, targetProgress is where the stepping stops, and
     * lastTarget is the target before the latest setTargetProgress call; lastTarget only affects
     * the step speed.
     */
    private int currentProgress;
    private int targetProgress;
    private int lastTarget;
    /**
     * The order must match ConnectStage, since setConnectStage picks an entry by stage.
     */
    private String[] stageMessages = {"正在连接服务器...", "服务器连接成功", "正在加入教室...", "加入教室成功"};

    private ProgressListener listener;

    private int countdownSeconds;

    /**
     * This is non-null after the first startCountdown, which makes later calls do nothing; it is
     * never cleared.
     */
    private Thread countdownThread;

    /**
     * Order matters: bindViews fills the fields that bindClicks registers on, and hideWithFade has
     * no effect until initFadeAnimation has loaded the animation.
     */
    public EnterClassroomView(Activity activity, View rootView, ProgressListener listener) {
        context = activity;
        this.activity = activity;
        this.listener = listener;
        this.rootView = rootView;

        resetProgress();
        bindViews(this.rootView);
        initFadeAnimation();
        bindClicks();

    }

    private void resetProgress() {
        currentProgress = 0;
        targetProgress = 0;
        lastTarget = 0;
    }

    private void bindViews(View rootView) {
        loadingIcon = (ImageView) rootView.findViewById(R.id.ivLittleQRunning);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbEnterClassroom);
        progressText = (TextView) rootView.findViewById(R.id.tvProgressText);
        progressPercentText = (TextView) rootView.findViewById(R.id.tvProgress);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.llEnterLoading);
        confProblemLayout = (LinearLayout) rootView.findViewById(R.id.llEnterConfProblem);
        networkProblemLayout = (LinearLayout) rootView.findViewById(R.id.llEnterNetworkProblem);
        noCoursewaresLayout = (LinearLayout) rootView.findViewById(R.id.llEnterNoCourseWares);
        coursewaresErrorLayout = (LinearLayout) rootView.findViewById(R.id.llEnterCourseWareError);
        noMicLayout = (LinearLayout) rootView.findViewById(R.id.llEnterNoMicPermission);

        returnText1 = (TextView) rootView.findViewById(R.id.tvReturn1);
        returnText2 = (TextView) rootView.findViewById(R.id.tvReturn2);
        returnText3 = (TextView) rootView.findViewById(R.id.tvReturn3);
        returnText4 = (TextView) rootView.findViewById(R.id.tvReturn4);
        confirmButton = (TextView) rootView.findViewById(R.id.tvOk1);

        // The icon's background in the layout must be an AnimationDrawable, or this cast throws;
        // the frame animation starts as soon as the views are bound.
        AnimationDrawable anim = (AnimationDrawable) loadingIcon.getBackground();
        anim.start();
    }

    private void initFadeAnimation() {
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_fade_out);
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay leaves the layout only when the fade ends, so isShowing stays true
                // while the fade is running.
                rootView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        fadeAnimation.setAnimationListener(animationListener);
    }


    private void bindClicks() {

        returnText1.setOnClickListener(this);
        returnText2.setOnClickListener(this);
        returnText3.setOnClickListener(this);
        returnText4.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Setting a listener on rootView makes it clickable, so taps on the overlay are consumed
        // by it instead of reaching the views behind it.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four return buttons and the confirm button do the same thing: start the fade, then
        // ask the activity to finish.
        int id = v.getId();
        if (id == R.id.tvReturn1) {
            hideWithFade();
            activity.finish();
        } else if (id == R.id.tvReturn2) {
            hideWithFade();
            activity.finish();
        } else if (id == R.id.tvReturn3) {
            hideWithFade();
            activity.finish();
        } else if (id == R.id.tvReturn4) {
            hideWithFade();
            activity.finish();
        } else if (id == R.id.tvOk1) {
            hideWithFade();
            activity.finish();
        }
    }

    public void setTargetProgress(int progress) {
        // The first target after a reset also becomes lastTarget, so lastTarget < targetProgress
        // fails and the first run steps at the slow 100 ms rate. Later calls move the old target
        // into lastTarget. Example: a target of 30, then 60 while 10 is shown, gives lastTarget 30
        // and targetProgress 60, so steps run every 20 ms until the display catches up with 30.
        if (lastTarget == 0 && targetProgress == 0) {
            lastTarget = progress;
            targetProgress = progress;
        } else {
            lastTarget = targetProgress;
            targetProgress = progress;
        }
        // progressRunning keeps a single message chain alive; a call during a run only moves the
        // target, which the running chain reads on its next step.
        if (!progressRunning) {
            progressRunning = true;
            progressHandler.sendEmptyMessage(1);
        }
    }

    private void updateProgress(int progress) {
        // Values outside 0–100 are ignored, so steps past 100 leave the bar unchanged.
        if (progress >= 0 && progress <= 100) {
            DebugUtils.d("hxd", "progress:" + progress);
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (progressPercentText != null) {
                progressPercentText.setText(progress + "%");
            }
        }
    }

    public void setConnectStage(ConnectStage stage) {
        if (progressText != null) {
            switch (stage) {
                case one:
                    progressText.setText(stageMessages[0]);
                    break;
                case two:
                    progressText.setText(stageMessages[1]);
                    break;
                case three:
                    progressText.setText(stageMessages[2]);
                    break;
                case four:
                    progressText.setText(stageMessages[3]);
                    break;
            }
        }
    }


    public void setLoadingState(LoadingState state) {
        switch (state) {
            case loading:
                showOnly(loadingLayout);
                break;
            case conf_problem:
                showOnly(confProblemLayout);
                break;
            case network_problem:
                showOnly(networkProblemLayout);
                break;
            case no_coursewares:
                showOnly(noCoursewaresLayout);
                break;
            case coursewares_error:
                showOnly(coursewaresErrorLayout);
                break;
            case no_mic_permission:
                showOnly(noMicLayout);
                break;
        }
    }

    /**
     * All six layouts are hidden first, so only v ends up visible; a null v leaves every layout
     * hidden.
     */
    private void showOnly(View v) {
        hideAllStates();
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideOnly(View v) {
        hideAllStates();
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private void hideAllStates() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (confProblemLayout != null) {
            confProblemLayout.setVisibility(View.GONE);
        }
        if (networkProblemLayout != null) {
            networkProblemLayout.setVisibility(View.GONE);
        }
        if (noCoursewaresLayout != null) {
            noCoursewaresLayout.setVisibility(View.GONE);
        }
        if (coursewaresErrorLayout != null) {
            coursewaresErrorLayout.setVisibility(View.GONE);
        }
        if (noMicLayout != null) {
            noMicLayout.setVisibility(View.GONE);
        }
    }


    private boolean progressRunning = false;

    private final int MAX_PROGRESS = 100;


    /**
     * Set by cancelCountdown and never cleared; the countdown thread reads it between sleeps.
     */
    private boolean cancelled;

    public void show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if fadeAnimation is null; otherwise rootView becomes GONE through the animation
     * listener when the fade ends.
     */
    public void hideWithFade() {
        if (fadeAnimation != null) {
            rootView.startAnimation(fadeAnimation);
        }
    }

    public boolean isShowing() {
        // Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Each message draws currentProgress and schedules the next one, so the bar moves one percent
     * per step: every 20 ms while the display is still behind the previous target, otherwise every
     * 100 ms. The chain stops once currentProgress passes targetProgress, and clearing
     * progressRunning lets setTargetProgress start it again.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Completion is checked before drawing, on the step after 99 has been drawn and
            // currentProgress has become 100, so a target of 99 also triggers it. With a target of
            // 100, the branch below then redraws 100 and steps to 101 once more before the chain
            // stops.
            if (currentProgress == MAX_PROGRESS) {
                DebugUtils.d("hxd", "mCurrentMaxProgress == MaxProgress");
                updateProgress(MAX_PROGRESS);
                listener.onProgressComplete();
                hideWithFade();
                cancelCountdown();
            }

            if (currentProgress <= targetProgress) {
                updateProgress(currentProgress);
                currentProgress++;

                if (lastTarget < targetProgress && lastTarget > currentProgress) {
                    progressHandler.sendEmptyMessageDelayed(1, 20);
                } else {
                    progressHandler.sendEmptyMessageDelayed(1, 100);
                }
            } else {
                progressRunning = false;
            }
            return false;
        }
    });


    /**
     * Handler(Callback) binds to the looper of the thread that creates this object, so the timeout
     * is handled on that thread and not on the countdown thread.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            EnterClassroomView.this.setLoadingState(LoadingState.conf_problem);
            return false;
        }
    });


    /**
     * 倒计时
     */
    public void startCountdown() {
        // Only the first call starts a thread. The loop checks cancelled before each one-second
        // sleep, so a cancel is noticed within about a second and no timeout is posted. An
        // exception during the sleep, such as an interrupt, is swallowed and the loop goes on to
        // the next second.
        if (countdownThread == null) {
            countdownSeconds = 30;
            countdownThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = countdownSeconds; i > 0; i--) {
                        try {
                            DebugUtils.d("hxd", "TimeBackWard:" + i);
                            if (cancelled) {
                                break;
                            }
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                    }
                    // Reached after 30 uncancelled seconds; the message switches the overlay to
                    // the conf_problem layout.
                    if (!cancelled) {
                        timeoutHandler.sendEmptyMessage(1);
                    }
                }
            });
            countdownThread.setName("TimeBackWard");
            countdownThread.start();
        }
    }

    public void cancelCountdown() {
        // This only sets the flag; it does not interrupt the thread.
        cancelled = true;
    }


    public interface ProgressListener {
        public void onProgressComplete();
    }


    public boolean checkNetwork(Context context) {
        try {
            // Returns true without checking when the overlay is not visible. Otherwise, when
            // neither a Wi-Fi nor a mobile connection is found, it switches to the network_problem
            // layout and returns false. If a check throws, the exception is swallowed and false is
            // returned.
            if (!isShowing() || DeviceUtils.isWifiNetwork(context) || DeviceUtils.isMobileNetwork(context)) {
                return true;
            }
            setLoadingState(LoadingState.network_problem);
        } catch (Exception e) {

        }
        return false;
    }

    public boolean checkMicPermission(Context context) {
        // On denial the overlay switches to the mic-permission layout, and the caller decides what
        // to do with the false result.
        if (PermissionUtil.checkMicPermission(context)) {
            return true;
        } else {
            setLoadingState(LoadingState.no_mic_permission);
            return false;
        }
    }

    /**
     * Pending progress and timeout messages are removed, and the flag stops the countdown from
     * posting later; a sleeping thread still runs until its next check.
     */
    public void release() {
        cancelCountdown();
        progressHandler.removeMessages(1);
        timeoutHandler.removeMessages(1);
    }
}
