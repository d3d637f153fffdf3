/*
 * Full-screen video player screen. It reads a content Uri, title, course id and type from the
 * launching Intent, then builds a MediaEngine over an ExoRendererBuilder and drives it through the
 * activity lifecycle. The engine is created on start or resume and released on pause or stop,
 * depending on SDK level, and each release keeps its position for the next engine. Player state
 * callbacks run a one-second watch-time counter, jump to the position saved in PlayerDb on first
 * ready, and show or hide the buffering dialog and the controls. Downloads go through a bound
 * DownloadService: a course lookup fills in the file info, the service is started with it, and its
 * replies arrive on a Messenger. On leave or back, start and end times and elapsed seconds are
 * reported for the VOD and live types.
 */
package cn.teltaren.android.qtapplib.player;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.download.DownloadFileInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.DownloadVideoBean;
import cn.teltaren.android.qtapplib.blockdownload.DownloadService;
import cn.teltaren.android.qtapplib.broadcast.BroadcastCallback;
import cn.teltaren.android.qtapplib.broadcast.BroadcastManager;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.impl.VideoReplayReporter;
import cn.teltaren.android.qtapplib.model.ActivityLauncherModel;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.player.engine.ExoRendererBuilder;
import cn.teltaren.android.qtapplib.player.engine.MediaEngine;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.google.android.exoplayer.util.VerboseLogUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Date;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 播放器页面
 */
public class PlayerActivity extends BaseActivity implements SurfaceHolder.Callback,
        MediaEngine.MediaEventListener,AudioCapabilitiesReceiver.Listener{
    public static final String TAG = "Player";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_COURSE_ID = "courseid";
    public static final String EXTRA_TYPE = "type";
    /**
     * Only TYPE_VOD and TYPE_LIVE run the watch-time counter and send play stats. A missing type
     * extra reads as 0, which matches neither.
     */
    public static final int TYPE_VOD=1;
    public static final int TYPE_LIVE=2;
    public static final int DEFAULT_LIMIT = 100;

    /**
     * Each seek step of a horizontal scroll moves playback by 5000 ms.
     */
    private static final int SEEK_STEP_MS = 5 * 1000;


    /**
     * Shared by every instance of this screen. onCreate installs it as the process-wide
     * CookieHandler default.
     */
    private static final CookieManager COOKIE_MANAGER = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that set them.
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private View shutterView;//关闭播放窗口
    private View titleRoot;
    private TextView titleView;
    private PlayerOverlayTip overlayController;//提示面板控制类
    private AspectRatioFrameLayout aspectRatioFrame;//用于设置视频显示的宽高比
    private SurfaceView surfaceView;//用于显示视频画面
    private MediaEngine playerEngine;//播放器封装类

    /**
     * Set when a new engine is built or after a player error, so the next preparePlayer calls
     * prepare() once and then clears it.
     */
    private boolean pendingPrepare;//标识是否需要准备播放
    /**
     * Filled by releasePlayer from the engine's current position and applied with seekTo when the
     * next engine is built. onNewIntent resets it to 0.
     */
    private long resumePosition;//记录上一次的播放位置
    private Uri contentUri;//播放地址
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Holds saved positions keyed by content Uri and the first-launch flag for the guide overlay.
     */
    private PlayerDb playerDb;
    private AudioManager audioManager;
    /**
     * Maximum STREAM_MUSIC index. The gesture code uses it both as the divisor for the drag step
     * and for the volume percentage.
     */
    private int maxVolume;
    private boolean historyPending;
    private String courseId;
    private String title;
    private int type;
    /**
     * Taken in onCreate and again in onNewIntent, so a report covers only the current content.
     */
    private long startTime;
    private long endTime;
    /**
     * Counts whole seconds while timerRunning is true. Each tick of elapsedTimerRunnable adds one,
     * and stopTimer keeps the total.
     */
    private long elapsedSeconds = 0;//播放记录时长
    private boolean watchTimerStarted = false;//只在首次开始缓冲的时候开启计时，之后专门根据暂停按钮的状态启用和关闭计时
    /**
     * True until the first READY or IDLE state has been handled for the current content. It gates
     * the jump to the saved position.
     */
    private boolean historyTipPending = true;
    /**
     * Set by STATE_ENDED and cleared by the ready and buffering states. It is passed to the
     * controller to pick its play or pause look.
     */
    private boolean paused;
    /**
     * True while the engine is READY with playWhenReady false. When playback resumes, this flag
     * tells onPlayerStateChanged to restart the counter.
     */
    private boolean pausedByUser = false;
    /**
     * Set when buffering interrupts a counter that had started, so the next READY or IDLE restarts
     * it unless the user has paused.
     */
    private boolean resumeTimerPending = false;
    private HomePageModel homePageModel;
    /**
     * Guards startTimer, so a second call while counting does not post a second tick runnable and
     * double the count.
     */
    private boolean timerRunning;

    private GestureDetector gestureDetector = null;

    /**
     * Registered in onResume and removed in onPause. On each connectivity change it warns the user
     * when the device is on a mobile network.
     */
    private BroadcastCallback networkCallback = new BroadcastCallback("player_network_monitor", true) {
        @Override
        public void onReceive(Context context) {
            if (DeviceUtils.isMobileNetwork(context)) {
                ToastUtils.toastLong(context, R.string.player_mobile_warning);
            }
        }
    };
    private QfdMediaController mediaController;//自定义的提供操作药以及其他UI
    private Handler mainHandler;//主线程Handler

    private Messenger serviceMessenger;//下载服务的Messenger
    private boolean serviceBound;
    /**
     * 下载服务回调Messenger。用于接收下载服务的回调消息
     */
    private Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) { // 处理接受消息事件
            DebugUtils.d("Alex","received msg from service");
            // Each handled reply code shows a fixed toast. Two codes also change the controller:
            // the download-finished case and the network-error case.
            switch (msg.what) {
                case 1015:
                    ToastUtils.showShortToast(PlayerActivity.this, "视频正在下载");
                    break;
                case 1005:
                    ToastUtils.showShortToast(PlayerActivity.this, "该视频已在下载序列中");
                    break;
                case 1006:
                    ToastUtils.showShortToast(PlayerActivity.this, "该视频已在下载序列中");
                    break;
                case 1008:
                    ToastUtils.showShortToast(PlayerActivity.this, "内存不足");
                    break;
                case 1014:
                    // 下载完成
                    String fileId=msg.getData().getString("file_id");
                    // startDownload uses courseId as the file id, so only a finished download of
                    // the course on screen switches the controller to its downloaded look.
                    if(fileId!=null&&fileId.equals(courseId)){
                        mediaController.showDownloaded();
                    }
                    break;
                case 1001:
                    ToastUtils.showShortToast(PlayerActivity.this, "链接不合法，下载失败");
                    break;
                case 1010:
                    ToastUtils.showShortToast(PlayerActivity.this, "文件下载失败");
                    break;
                case 1009:
                    ToastUtils.showShortToast(PlayerActivity.this, "文件已经被下载过，不需要重复下载");
                    break;
                case 1007:
                    ToastUtils.showShortToast(PlayerActivity.this, "网络错误，下载失败");
                    // Re-enables the download control so the user can try again after the failure.
                    mediaController.setCanDownload(true);
                    break;
                case 1000:
                    // 服务返回的异常信息
                    ToastUtils.showShortToast(PlayerActivity.this,(String) msg.obj);
                    break;

            }
            super.handleMessage(msg);
        }
    });

    /**
     * 播放地址通过Intent的data传入
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Binding happens before the Uri check, so onDestroy unbinds unconditionally.
        bindDownloadService();
        if (ProjectConfig.IS_PAD_PROJECT) {
            setContentView(R.layout.player_activity);
        } else {
            setContentView(R.layout.player_activity_phone);
        }

        //如果没有提供视频资源，直接退出页面
        Intent intent = getIntent();
        // When no data Uri is given, onCreate returns before any view is set up. The lifecycle
        // methods below then skip their work by testing contentUri, and onResume shows a toast and
        // finishes.
        if (intent != null) {
            contentUri = intent.getData();
            if (contentUri == null) {
                return;
            }
            title = intent.getStringExtra(EXTRA_TITLE);
            courseId = intent.getStringExtra(EXTRA_COURSE_ID);
            type=intent.getIntExtra(EXTRA_TYPE,0);
        }

        //界面资源
        mainHandler = new Handler(Looper.getMainLooper());
        playerDb = new PlayerDb(this);
        mediaController = (QfdMediaController) findViewById(R.id.qfd_media_controller);
        View root = findViewById(R.id.root);
        // Every touch on the root goes to the gesture detector. Returning true makes the root
        // consume the whole touch stream, so scrolls and taps reach it. The detector is assigned
        // later in this method, before any touch can be delivered.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back, escape and menu return false so the activity's own handling, such as
                // onBackPressed, still runs. Other keys go to the media controller.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE
                        || keyCode == KeyEvent.KEYCODE_MENU) {
                    return false;
                } else {
                    return mediaController.dispatchKeyEvent(event);
                }
            }
        });
        findViewById(R.id.leave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the position and sends play stats before finishing, the same report
                // onBackPressed makes.
                playerDb.savePosition(contentUri, playerEngine);
                reportPlayback();
                finish();
            }
        });
        shutterView = findViewById(R.id.shutter);
        titleRoot = findViewById(R.id.title_root);
        titleView = (TextView) findViewById(R.id.title);
        if (title != null) {
            titleView.setText(title);
        }
        overlayController = new PlayerOverlayTip(this, (TextView) findViewById(R.id.tips));

        aspectRatioFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        // Installs the shared cookie manager only when another handler is the current default.
        if (CookieHandler.getDefault() != COOKIE_MANAGER) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }
        // Delivers audio capability changes to onAudioCapabilitiesChanged, which rebuilds the
        // engine. It is unregistered in onDestroy.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();

        gestureDetector = new GestureDetector(this, new GestureListener());
        VerboseLogUtil.setEnableAllTags(true);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        startTime=System.currentTimeMillis();
        // On a first launch this builds the engine here in onCreate, so the later onStart or
        // onResume find it already present.
        showGuideIfFirstTime();
        // contentUri is non-null here because of the early return above.
        updateMediaControls();
        homePageModel=new HomePageModel(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The old engine is released and its position dropped, so new content starts at 0 unless
        // PlayerDb holds a saved position for the new Uri.
        releasePlayer();
        resumePosition = 0;
        setIntent(intent);
        if (intent != null) {
            contentUri = intent.getData();
            if (contentUri == null) {
                // A new intent without data leaves contentUri null, so the onResume that follows
                // shows the toast and finishes.
                return;
            }
            title = intent.getStringExtra(EXTRA_TITLE);
            courseId = intent.getStringExtra(EXTRA_COURSE_ID);
            type=intent.getIntExtra(EXTRA_TYPE,0);
        }
        // The counter and history state are reset for the new content. No engine is built here;
        // the following onResume finds playerEngine null and calls resumePlayback.
        stopTimer();
        watchTimerStarted = false;
        resumeTimerPending = false;
        elapsedSeconds = 0;
        startTime = System.currentTimeMillis();
        historyTipPending = true;
        updateMediaControls();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the engine lives from onStart to onStop, so it keeps playing while visible
        // but not focused. At 23 and below it lives from onResume to onPause.
        if (contentUri != null && Util.SDK_INT > 23) {
            resumePlayback();
        }
    }
    
	/**
	 * Removing the pending tick stops the count at once instead of at the next second.
	 * elapsedSeconds keeps its value.
	 */
	private void stopTimer() {
        timerRunning = false;
        mainHandler.removeCallbacks(elapsedTimerRunnable);
	}

	/**
	 * The first tick is posted one second after the start, so a counter stopped before then adds
	 * nothing.
	 */
	private void startTimer() {
        if (!timerRunning) {
            mainHandler.postDelayed(elapsedTimerRunnable, 1000);
        }
        timerRunning = true;
	}

    private void updateMediaControls() {
        if (contentUri.toString().startsWith("file://")) {
            mediaController.showDownloaded();
        } else if(type==TYPE_VOD){
            mediaController.hideDownload();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (contentUri == null) {
            ToastUtils.toastLong(this, R.string.player_url_null);
            finish();
        } else {
            BroadcastManager.regBroadcast(networkCallback,ConnectivityManager.CONNECTIVITY_ACTION);
            // Above API 23 onStart normally built the engine already. This branch catches the case
            // where it was not built, for example while a permission request was pending.
            if (Util.SDK_INT <= 23 || playerEngine == null) {
                resumePlayback();
            }
        }
    }

    /**
     * With no engine, it builds one and plays it at once, unless a storage permission request was
     * just sent; creation then waits for a later call. With an engine already present,
     * playWhenReady is set to false.
     */
    private void resumePlayback() {
        if (playerEngine == null) {
            if (!ensureStoragePermission()) {
                preparePlayer(true);
            }
        } else {
            playerEngine.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The engine may be null here, because it is released in onPause or onStop depending on
        // the SDK level.
        playerDb.savePosition(contentUri, playerEngine);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (contentUri != null) {
            BroadcastManager.unRegBroadcast(networkCallback);
            // Saves the position before the engine may be released below, so it can be restored
            // next time.
            playerDb.savePosition(contentUri, playerEngine);
            hideControls();
            // At API 23 and below the engine is released here. Above that, onStop releases it.
            if (Util.SDK_INT <= 23) {
                showShutter();
            }
        }
    }




    private void sendStartMessage() {
        // MSG_SET_SERVER with replyTo lets the service send its results to replyMessenger. The
        // message is dropped if the service is not bound yet.
        Message msg = Message.obtain(); // 获得消息对象
        msg.what = DownloadService.MSG_SET_SERVER; // 动作文本
        msg.arg2 = 999;
        msg.replyTo = replyMessenger; // 回复给哪个messenger
        if (serviceBound) {
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * BIND_AUTO_CREATE starts the service if it is not running. serviceConnection then registers
     * replyMessenger once connected.
     */
    private void bindDownloadService() {
        Intent serviceIntent = new Intent(this, DownloadService.class);
        serviceIntent.setAction("ACTION_CONNECT");
        this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (contentUri != null) {
            if (Util.SDK_INT > 23) {

                showShutter();
            }
            // Stops counting while the screen is not visible. elapsedSeconds keeps its total for
            // the report.
            stopTimer();
        }
    }

    /**
     * releasePlayer stores the current position in resumePosition. The shutter then covers the
     * surface until onVideoSizeChanged hides it again.
     */
    private void showShutter() {
        releasePlayer();
        shutterView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentUri != null) {
            // The receiver exists only when onCreate passed the Uri check, hence the guard.
            audioCapabilitiesReceiver.unregister();
            releasePlayer();
        }
        // Unbinding always matches the bind made at the top of onCreate, which also ran without a
        // Uri.
        unbindService(serviceConnection);
    }

    /**
     * 直接报告播放状态
     */
    @Override
    public void onBackPressed() {
        // The report runs before super.onBackPressed, which finishes the activity. The timer is
        // stopped and the stats are sent while the activity still exists.
        reportPlayback();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // 音量调节
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Steps the music stream by one index. Flags 0 shows no system volume panel; the
            // overlay shows the level instead.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
            overlayController.showVolume();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 0);
            overlayController.showVolume();
        } else {
            // Keys other than volume up and down fall through to the default handling, and its
            // result is returned.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (playerEngine == null) {
            return;
        }
        // Play state is read before release, because releasePlayer nulls playerEngine. The rebuilt
        // engine resumes from the same position through resumePosition.
        boolean playWhenReady = playerEngine.getPlayWhenReady();
        boolean playing = playerEngine.isPlaying();
        releasePlayer();
        preparePlayer(playing);
        playerEngine.setPlayWhenReady(playWhenReady);
    }

    @TargetApi(23)
    private boolean ensureStoragePermission() {
        // It returns true only when a request was sent; the player is then not built by
        // resumePlayback. Request code 0 is used.
        if (needsStoragePermission(contentUri)) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return true;
        }else{
        	return false;
        }
    }

    @TargetApi(23)
    private boolean needsStoragePermission(Uri uri) {
        // Permission is needed only on API 23 or later, for a local file Uri, when
        // READ_EXTERNAL_STORAGE is not yet granted.
        return Util.SDK_INT >= 23 && Util.isLocalFileUri(uri)
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }


    private MediaEngine.MediaSource createRendererBuilder() {
        // ExoPlayer's Util builds the user agent from the app's package information plus the given
        // name.
        String userAgent = Util.getUserAgent(this, "QfdPlayer");
        return new ExoRendererBuilder(this, userAgent, contentUri);
    }

    /**
     * 播放准备
     */
    private void preparePlayer(boolean playWhenReady) {
        // 创建MediaEngine并配置MediaController
        if (playerEngine == null) {
            playerEngine = new MediaEngine(createRendererBuilder());
            playerEngine.addListener(this);
            // The seek is set before prepare(), so a rebuilt engine starts where the released one
            // stopped. On first creation the position is 0.
            playerEngine.seekTo(resumePosition);
            pendingPrepare = true;
            mediaController.setMediaPlayer(playerEngine);
            mediaController.setEnabled(true);
            mediaController.setContentUri(contentUri);
            // When the control reports that downloading is allowed, it first reports the course
            // start and then runs the network-checked download. Otherwise it tells the user the
            // video is already queued.
            mediaController.setDownloadListener(new QfdMediaController.DownloadListener2() {
                @Override
                public void onDownloadToggled(boolean canDownload) {
                	if(canDownload){
                        markCourseWatched(courseId);
                        startDownloadWithNetworkCheck();
                	}else{
                        ToastUtils.showShortToast(PlayerActivity.this, "该视频已在下载序列中");
                	}
                }
            });
        }
        // prepare() runs once per new engine, and again after onPlayerError sets pendingPrepare.
        if (pendingPrepare) {
            playerEngine.prepare();
            pendingPrepare=false;
            updateMediaControls();
        }
        // The surface is attached on every call. It may not exist yet, in which case
        // surfaceCreated attaches it later.
        playerEngine.setSurface(surfaceView.getHolder().getSurface());
        playerEngine.setAutoPlay(playWhenReady);
        showControls();
    }

    /**
     * The position is kept before release, and the engine is nulled so the next preparePlayer
     * builds a fresh one.
     */
    private void releasePlayer() {
        if (playerEngine != null) {
            resumePosition = playerEngine.getCurrentPosition();
            playerEngine.release();
            playerEngine = null;
        }
    }

    // MediaEngine.MediaEventListener implementation

    @Override
    public void onPlayerStateChanged(boolean playWhenReady,int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            showControls();
        }
        // ExoPlayer's READY and ENDED have the highest state values, so this block sees only those
        // two. For example, READY with playWhenReady false marks a user pause and stops the
        // counter. A later READY with playWhenReady true finds pausedByUser set, restarts the
        // counter and clears the flag.
        if(playbackState>=ExoPlayer.STATE_READY){
            if(playbackState==ExoPlayer.STATE_READY&&!playWhenReady){
                pausedByUser=true;
                if(pausedByUser){
                    stopTimer();
                }
            }else{
                if(pausedByUser){
                    startTimer();
                }
                pausedByUser=false;
            }
        }
        switch (playbackState) {
            // READY and IDLE share this branch. The counter starts the first time either occurs
            // for VOD or live content; later restarts are driven by pause state and buffering.
            case ExoPlayer.STATE_READY:
            case ExoPlayer.STATE_IDLE:
                if(type==TYPE_VOD||type==TYPE_LIVE){
                    if(!watchTimerStarted){
                        startTimer();
                        watchTimerStarted=true;
                    }
                }
                // 首次就绪时跳转到上次的播放位置
                if (historyTipPending) {
                    // The flag is cleared even when no position is saved, so the jump and its
                    // toast happen at most once per content.
                    long position = playerDb.getPosition(contentUri);
                    if (position > 0) {
                        playerEngine.seekTo(position);
                        ToastUtils.showLongToast(this, getResources().getString(
                                R.string.player_history_tip, TimeFormatter.formatTime(position)));
                    }
                    historyTipPending = false;
                    mediaController.updatePlayState(paused);
                }
                // Restarts counting after a buffering pause, unless the user paused in between.
                if (resumeTimerPending) {
                    if(!pausedByUser){
                        startTimer();
                    }
                    resumeTimerPending = false;
                }
                hidenProgessDialog();
                paused=false;
                break;
            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_BUFFERING:
                // Buffering shows the progress dialog and pauses the counter once counting has
                // started, so buffering time is not counted as watch time.
                showProgessDialog(0, R.string.player_buffering);
                if (watchTimerStarted) {
                    resumeTimerPending = true;
                    stopTimer();
                }
                paused=false;
                mediaController.updatePlayState(false);
                break;
            case ExoPlayer.STATE_ENDED:
                // The counter stops at the end only when playback was still requested, and only
                // for the VOD and live types.
                if(playWhenReady){
                    if(type==TYPE_VOD||type==TYPE_LIVE){
                        stopTimer();
                    }
                }
                paused=true;
                mediaController.updatePlayState(paused);
                break;
            default:
                break;
        }
        afterStateChange();
    }

    @Override
    public void onPlayerError(Exception e) {
        Throwable cause = e.getCause();
        // HTTP source errors are told apart by message text. "Response code: 404" finishes the
        // screen with the invalid-address toast. "Unable to connect to" pauses playback with a
        // network toast. Other HTTP messages show nothing but still flag a re-prepare.
        if (cause instanceof HttpDataSource.HttpDataSourceException) {
            String audiocode=cause.getMessage();
            if(audiocode.equals("Response code: 404")){
                Toast.makeText(getApplicationContext(), R.string.player_url_null, Toast.LENGTH_LONG).show();
                finish();
            }else if(audiocode.contains("Unable to connect to")){
                com.google.android.exoplayer.util.PlayerControl playerControl=playerEngine.getPlayerControl();
                if(playerControl!=null){
                    playerControl.pause();
                    mediaController.updatePlayState(paused);
                }
                Toast.makeText(getApplicationContext(), R.string.player_network_disable, Toast.LENGTH_LONG).show();
            }
        }else{
            // Any other error pauses playback, refreshes the play icon and shows the network
            // toast.
            com.google.android.exoplayer.util.PlayerControl playerControl=playerEngine.getPlayerControl();
            if(playerControl!=null){
                playerControl.pause();
                mediaController.refreshPlayIcon();
            }
            Toast.makeText(getApplicationContext(), R.string.player_network_disable, Toast.LENGTH_LONG).show();
        }
        // Flags the engine for prepare() on the next preparePlayer call, and shows the controls so
        // the user can retry.
        pendingPrepare = true;
        afterStateChange();
        showControls();

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The first frame size hides the shutter shown on release.
        shutterView.setVisibility(View.GONE);
        // The ratio uses the pixel aspect. For example, 1280 by 720 with a pixel ratio of 1.0
        // gives 1.78. A height of 0 falls back to 1 instead of dividing by zero.
        aspectRatioFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    // User controls
    private void afterStateChange() {
    }

    private void toggleControls() {
        // If either the controller or the title bar is visible, both are hidden; otherwise both
        // are shown.
        if (mediaController.isShowing() || titleRoot.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * 以浮窗形式显示播放历史记录对话框
     */
    private void showHistoryTips() {
        Uri intentUri = contentUri;
        long position = playerDb.getPosition(intentUri);
        // The panel appears only when a non-zero position is saved for the Uri. Each button hides
        // it and drops both listeners, so later clicks do nothing. Only restart also seeks to 0.
        if (position != 0) {
            final LinearLayout tipsRoot = (LinearLayout) findViewById(R.id.history_tips_root);
            final TextView restart = (TextView) findViewById(R.id.history_tips_restart);
            final ImageButton imageBtn = (ImageButton) findViewById(R.id.history_tips_close);
            final TextView text =(TextView) findViewById(R.id.history_tips_text);
            String timeStr = TimeFormatter.formatTime(position);
            text.setText(this.getResources().getString(R.string.player_history_tips, timeStr));
            tipsRoot.setVisibility(View.VISIBLE);
            restart.setOnClickListener(new View.OnClickListener() {// 从头开始播放
                public void onClick(View v) {
                    tipsRoot.setVisibility(View.GONE);
                    restart.setOnClickListener(null);
                    imageBtn.setOnClickListener(null);
                    playerEngine.seekTo(0);
                }
            });
            imageBtn.setOnClickListener(new View.OnClickListener() {// 关闭通知窗口
                public void onClick(View v) {
                    tipsRoot.setVisibility(View.GONE);
                    restart.setOnClickListener(null);
                    imageBtn.setOnClickListener(null);
                }
            });
        }
    }

    /**
     * 如果是首次进来，显示指导动画
     */
    private void showGuideIfFirstTime(){
        //如果是首次打开
        if(playerDb.isFirstLaunch()){
            // The guide shows only when the layout contains its view. The engine is built and
            // paused beneath it.
            final LinearLayout guideRoot = (LinearLayout) findViewById(R.id.guide_root);
            if(guideRoot!=null){
                preparePlayer(true);
                final com.google.android.exoplayer.util.PlayerControl playerControl=playerEngine.getPlayerControl();
                playerControl.pause();
                guideRoot.setVisibility(View.VISIBLE);
                guideRoot.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        guideRoot.setVisibility(View.GONE);
                        guideRoot.setOnClickListener(null);
                        // The first-launch flag is cleared only when the guide is dismissed, so it
                        // appears again if the screen closes first.
                        playerDb.setFirstLaunch(false);
                        playerControl.start();
                        mediaController.refreshPlayIcon();
                        // showControls calls showForState only while the controller is hidden.
                        // Hiding first makes it redraw for the current state and restarts the
                        // five-second hide countdown.
                        hideControls();
                        showControls();
                    }
                });
            }
        }
    }

    private void hideControls() {
        // Each part is hidden only if currently shown.
        if (mediaController.isShowing()) {
            mediaController.hide();
        }
        if (titleRoot.getVisibility() == View.VISIBLE) {
            titleRoot.setVisibility(View.GONE);
        }
    }

    private void showControls() {
        if(!mediaController.isShowing()){
            mediaController.showForState(paused);
        }
        if(titleRoot.getVisibility()==View.GONE){
            titleRoot.setVisibility(View.VISIBLE);
        }
        // Removing the pending hide first means only the latest call's 5000 ms countdown applies.
        // Each interaction extends the visible time.
        mainHandler.removeCallbacks(hideControlsRunnable);
        mainHandler.postDelayed(hideControlsRunnable, 5000);
    }

    /**
     * 播放记录时长定时器
     */
    private Runnable elapsedTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if(timerRunning){
                elapsedSeconds++;
                mainHandler.postDelayed(elapsedTimerRunnable,1000);
            }else{
                mainHandler.removeCallbacks(elapsedTimerRunnable);
            }
        }
    };

    /**
     * 定时隐藏控制面板
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Only VOD and live are reported. The counter is stopped first, so elapsedSeconds is final
     * when sent with the start and end times.
     */
    private void reportPlayback(){
        if(type==TYPE_VOD||type==TYPE_LIVE){
            stopTimer();
            endTime=System.currentTimeMillis();
            sendPlayStats(type,courseId,startTime, endTime, elapsedSeconds);
        }
    }

    private VideoReplayReporter downloadImpl =new VideoReplayReporter();
    /**
     * playStatsModel wraps a VideoReplayReporter. sendPlayStats hands it the type, course id, both
     * timestamps and the elapsed seconds.
     */
    private ActivityLauncherModel playStatsModel=new ActivityLauncherModel(downloadImpl);

    private void sendPlayStats(int type,String courseId,long startTime,long endTime,long playTime){
        playStatsModel.launchActivity(this,type,courseId,startTime,endTime,playTime);
    }

    private void markCourseWatched(String courseId) {
        // Called just before a download is started from the controller.
        homePageModel.reportCourseStart(courseId);
    }

    // Surface callbacks
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reattaches a recreated surface to a living engine. An engine built later gets the
        // surface in preparePlayer.
        if (playerEngine != null) {
            playerEngine.setSurface(holder.getSurface());
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Detaches the surface as it is destroyed, so the engine holds none until surfaceCreated
        // supplies a new one.
        if (playerEngine != null) {
            playerEngine.clearSurface();
        }

    }

    /**
     * On connect it stores the service Messenger, marks the service bound, and registers
     * replyMessenger with sendStartMessage. On disconnect the Messenger is dropped, so
     * sendStartMessage sends nothing.
     */
    private ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger=new Messenger(service);
            serviceBound=true;
            sendStartMessage();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger=null;
            serviceBound=false;
        }
    };

    private void startDownloadService(DownloadFileInfoBean fileInfo) {
        int file_status = fileInfo.getFile_status();
        Intent startIntent = new Intent(this, DownloadService.class);
        // Only file status 1 adds ACTION_START. Info from buildDownloadInfo starts with status 1.
        // The file info travels to the service as an intent extra.
        if (file_status == 1) {
            startIntent.setAction("ACTION_START");
        }
        startIntent.putExtra("download_fileInfo", fileInfo);
        PlayerActivity.this.startService(startIntent);
    }

    /**
     * The file id is the course id, which the finished-download reply is matched against. The
     * display name is the course title, and the id string is the built file name. Both URL fields
     * take the raw content Uri, and the sizes start at 0.
     */
    private DownloadFileInfoBean buildDownloadInfo(Uri uri,String courseTitle,Date startTime, String fileName, String fileId) {
        DownloadFileInfoBean fileInfo = new DownloadFileInfoBean();
        fileInfo.setFile_id(fileId);
        fileInfo.setDownload_date(startTime.getTime());
        fileInfo.setFile_name(courseTitle);
        fileInfo.setFile_type("mp4");
        fileInfo.setFinished_size(0);
        fileInfo.setId_string(fileName);
        fileInfo.setType(2);
        fileInfo.setFile_status(1);
        fileInfo.setFile_length(0);
        fileInfo.setFile_url(uri.toString());
        fileInfo.setEncode_url(uri.toString());
        return fileInfo;
    }

    /**
     * Each touch gesture is turned into a single action: a tap toggles the controls, a mostly
     * horizontal scroll seeks, and a mostly vertical scroll changes the volume.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int NONE_MODE = 0;
        private static final int SEEK_MODE = 1;
        private static final int VOLUME_MODE = 2;

        private float lastX;
        private float lastY;
        private int scrollAxis = NONE_MODE;
        /**
         * Read once when the listener is built, then used as the scale for vertical volume drags.
         */
        private int screenWidth;

        GestureListener() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only confirmed single taps toggle the controls, so the first tap of a double tap
            // does not.
            toggleControls();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the start point used as the reference for the first seek or volume step, and
            // clears the axis so the new gesture picks its own.
            lastX = e.getX();
            lastY = e.getY();
            scrollAxis = NONE_MODE;
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A fling ends the gesture's axis, so the next scroll decides again.
            scrollAxis = NONE_MODE;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Each gesture picks its axis once, from its first scroll event: seeking if
            // horizontal movement dominates, otherwise the volume.
            if (scrollAxis == NONE_MODE) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrollAxis = SEEK_MODE;
                } else {
                    scrollAxis = VOLUME_MODE;
                }
            }
            if (scrollAxis == VOLUME_MODE) {
                adjustVolume(e2);
            } else if (scrollAxis == SEEK_MODE) {
                seekOnScroll(e2);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        private void adjustVolume(final MotionEvent e) {
            // The drag needed for one step is screenWidth / maxVolume pixels, using integer
            // division. For example, 1080 / 15 = 72, so moving up 72 px gives a positive value and
            // raises the volume one index. Each event changes the volume by at most one step, and
            // lastY moves only after a step.
            int percentage = (int) ((lastY - e.getY()) / (float) (screenWidth / maxVolume));
            if (percentage != 0) {
                int currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                int tvolume = 0;
                if (percentage > 0) {
                    tvolume = currentVolume + 1;
                    if (tvolume > maxVolume) {
                        tvolume = maxVolume;
                    }
                } else {
                    tvolume = currentVolume - 1;
                    if (tvolume < 0)
                        tvolume = 0;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        tvolume, 0);
                lastY = e.getY();
                // Shown as an integer percentage. For example, index 7 of 15 gives 7 * 100 / 15 =
                // 46.
                overlayController.showVolumePercent(String.valueOf(tvolume * 100 / maxVolume));
            }
        }

        private void seekOnScroll(final MotionEvent e2) {
            // Any non-zero horizontal movement since the last step triggers one 5 s step. A finger
            // moving left gives a positive offset and rewinds.
            int offset = (int) (lastX - e2.getX());
            if (offset != 0) {
                com.google.android.exoplayer.util.PlayerControl playerControl = playerEngine.getPlayerControl();
                int duration = playerControl.getDuration();
                int currentPosition = playerControl.getCurrentPosition();
                if (offset > 0) {
                    // 快退
                    int seekPosition = currentPosition - SEEK_STEP_MS > 0 ? currentPosition - SEEK_STEP_MS : 0;
                    if (playerControl.canSeekBackward()) {
                        playerControl.seekTo(seekPosition);
                    }
                    // The overlay shows the target position even when seeking backward is not
                    // allowed.
                    overlayController.showProgress(PlayerOverlayTip.DIRECTION_PREVIOUS, seekPosition, duration);
                } else {
                    // 快进
                    int seekPosition = currentPosition + SEEK_STEP_MS < duration ? currentPosition + SEEK_STEP_MS : playerControl.getDuration();
                    if (playerControl.canSeekForward()) {
                        playerControl.seekTo(seekPosition);
                    }
                    overlayController.showProgress(PlayerOverlayTip.DIRECTION_FORWARD, seekPosition, duration);
                }
                // The next step is measured from where this one fired, and the controls stay
                // visible while seeking.
                lastX = e2.getX();
                showControls();
            }
        }
    }

    private void startDownloadWithNetworkCheck(){
        // On a mobile network the user must confirm first. The first listener re-enables the
        // download control and the second starts the download. Wi-Fi starts at once. With neither
        // network, a toast is shown and the control is re-enabled.
        if(DeviceUtils.isMobileNetwork(PlayerActivity.this)){
            AlertDialogUtil.showAlertDialog(PlayerActivity.this, getResources().getString(R.string.use_mobile_network_download), null, "否"
                    , "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mediaController.setCanDownload(true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownload();
                        }
                    });
        }else if(DeviceUtils.isWifiNetwork(PlayerActivity.this)){
            startDownload();
        }else{
            ToastUtils.showShortToast(PlayerActivity.this,"当前无网络连接，不能下载");
            mediaController.setCanDownload(true);
        }
    }

    private void startDownload() {
        Date now=new Date();
        String courseTitle=title;
        //fileName格式为title+courseId+".mp4"
        String fileName=title+courseId+".mp4";
        //fileId使用courseId
        DownloadFileInfoBean fileInfo = buildDownloadInfo(contentUri,courseTitle,now,fileName, courseId);
        // The service is started only after the course lookup below succeeds.
        requestDownloadVideo(courseId,fileInfo);
    }

    private void requestDownloadVideo(String courseId,final DownloadFileInfoBean fileInfo){
        CourseIdReq model = new CourseIdReq();
        model.setCourseId(courseId);
        BaseRequestT request = new BaseRequestT(ProjectConfig.REQUEST_STYLE, model);
        // Fetches the course's download details with the current user's token. The result comes
        // back asynchronously through the callback.
        Call<ResponseT<DownloadVideoBean>> call=BaseApiService.getService().getApiImp(ScheduleApi.class).downloadVideo(UserInfoHelper.getToken(), request);
        call.enqueue(new BaseCallBackContext<DownloadVideoBean, ResponseT<DownloadVideoBean>>(this,call) {
            @Override
            public void onSucceed(ResponseT<DownloadVideoBean> response, Retrofit retrofit) {

                // A null response shows the network-error toast, and no download is started.
                if (response == null) {
                    ToastUtils.showLongToast(PlayerActivity.this, "网络错误，下载失败");
                    return;
                } else {
                    DownloadVideoBean responseT = response.getBizData();
                    // Copies the subject id, subject name and cover URL from the response into the
                    // prepared file info before handing it to the service.
                    fileInfo.setSubject_id(responseT.getSubjectId());
                    fileInfo.setSubject_name(responseT.getSubjectName());
                    fileInfo.setCover_url(responseT.getCoverUrl());
                    startDownloadService(fileInfo);
                }
            }

            @Override
            public void onCodeError(String errCode, String errDesc) {
                // Shows the network-error toast, then leaves the rest of the error handling to the
                // base callback.
                ToastUtils.showLongToast(PlayerActivity.this,"网络错误，下载失败");
                super.onCodeError(errCode, errDesc);
            }
        });
    }
}
