/*
 * Plays back a recorded lesson in landscape: an audio-driven script player feeds chat and doodle
 * entries into two blocking queues, and each queue is drained by its own background thread that
 * posts UI work to the main thread. onCreate reads the course id and title, binds a replay
 * session, builds views, starts both worker threads and asks the download presenter to fetch data.
 * The presenter reports back through onProgress, onPaused, onFailed and onStateChanged, and only a
 * success code in onProgress leads initPlayer to build the playback controller and wire its
 * callbacks. Page numbers map to courseware images, then ten draft slots, then extra pictures.
 * Touch gestures toggle the controls, seek, and change volume or brightness.
 */
package cn.teltaren.qfd.teaching.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.agora.delegate.AgoraDoodleDelegate;
import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.TeachingData.ConfImageConfirmData;
import cn.teltaren.android.qtapplib.bean.TeachingData.DoodleActionData;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplayInfoBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseReplyInfoList;
import cn.teltaren.android.qtapplib.contract.TransferContract;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.SessionProvider;
import cn.teltaren.android.qtapplib.player.PlayerOverlayTip;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.player.QfdMediaController;
import cn.teltaren.android.qtapplib.scriptplayer.index.ChatScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.index.DoodleScriptEntry;
import cn.teltaren.android.qtapplib.scriptplayer.callback.ChatCallback;
import cn.teltaren.android.qtapplib.scriptplayer.callback.DoodleCallback;
import cn.teltaren.android.qtapplib.scriptplayer.callback.PlaybackListener;
import cn.teltaren.android.qtapplib.scriptplayer.playback.MediaControlAdapter;
import cn.teltaren.android.qtapplib.scriptplayer.playback.PlaybackController;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ScreenUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.CustomeProgressDialog;
import cn.teltaren.android.qtapplib.view.MessagQuenView;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.android.qtapplib.widget.EmojiconTextView;
import cn.teltaren.qfd.teaching.adapter.ChatMessageAdapter2;
import cn.teltaren.qfd.teaching.handraise.ScriptPlayInfoPresenter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ScriptPlayerActivity extends BaseActivity implements View.OnClickListener, TransferContract.TransferListener, ReplayCallbacks.ConfEventCallback, QfdMediaController.SeekListener
{
    /**
     * Milliseconds before hideControlsTask hides the controller and title, counted from the last
     * showMediaControls call or seek end (5 * 1000 = 5000).
     */
    private static final int HIDE_DELAY_MS = 5*1000;
    public static final String TAG = "ScriptPlayer";
    /**
     * Download presenter for voice, courseware and pictures; it reports status through this
     * activity's TransferListener methods and is created in onCreate.
     */
    private ScriptPlayInfoPresenter downloadManager;
    /**
     * Built in initPlayer only when the presenter has a non-empty voice URL, so it can stay null;
     * onDestroy checks for that before releasing it.
     */
    private PlaybackController scriptLoader;
    /**
     * Wraps scriptLoader for position, duration and seek calls; null until initPlayer builds the
     * player, which is why seekByScroll checks it.
     */
    private MediaControlAdapter playerControl;
    private CourseReplyInfoList replayInfoList;

    //message query
    private Thread parseMsgThread;
    private Thread doodleThread;
    /**
     * Stop flag shared by both worker threads; each start method sets it true and onDestroy sets
     * it false, but a thread blocked in take() only leaves through interrupt().
     */
    private boolean running;
    /**
     * Set in onDestroy so that initPlayer, if reached by a late download callback, builds nothing.
     */
    private boolean destroyed = false;
    /**
     * Time of the last chat flush; receiveChatMessage appends buffered messages only when more
     * than 500 ms have passed since this value.
     */
    private long lastChatTime;
    /**
     * Raw chat text queued by the script player's chat callback and consumed by the parseMsg
     * thread; unbounded, so add() never blocks the producer.
     */
    private LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();
    /**
     * Doodle and page entries queued by the doodle callback and consumed by the parseDoodle
     * thread.
     */
    private LinkedBlockingQueue<DoodleScriptEntry> doodleQueue = new LinkedBlockingQueue<DoodleScriptEntry>();
    /**
     * Chat messages waiting for the next flush; changed in receiveChatMessage's main-thread task
     * and emptied in onSeekEnd.
     */
    private LinkedList<MessageBean> recentMessages = new LinkedList<MessageBean>();
    //doodle view
    private DoodlePresenter doodleSync;
    /**
     * Page shown now; -1 at start so the first showPage call with page 0 always loads it. The
     * doodle thread reads it while main-thread tasks write it.
     */
    private int currentPage = -1;
    /**
     * Replaced in onProgress with the presenter's picture list; its size sets the top of the
     * extra-picture page range in showPage.
     */
    private ArrayList<CourseReplayInfoBean> extraImages = new ArrayList<CourseReplayInfoBean>();
    /**
     * Replaced in onProgress with the presenter's courseware list; its size is where draft pages
     * begin in showPage.
     */
    private ArrayList<CourseReplayInfoBean> coursewareList = new ArrayList<CourseReplayInfoBean>();

    /**
     * Screen size and status bar height captured in onCreate, used by adjustCourseAreaLayout and
     * to scale brightness drags.
     */
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;

    private RelativeLayout topBar;
    private DoodleView doodleView;
    private RelativeLayout courseArea;
    private RelativeLayout chatArea;
    private TextView statusText;
    private ImageView statusIcon;
    private TextView titleText;
    private ImageView loadingImage;
    private TextView loadingErrTip;
    private View titleRoot;
    private ImageView courseImage;
    private PullToRefreshListView pullList;
    private ListView listView;
    private MessagQuenView msgQuenView;
    private ChatMessageAdapter2 chatAdapter;
    private EmojiconTextView emojiText;
    private ImageView leaveButton;
    private TextView loadingText;
    private LinearLayout loadingLayout;
    private QfdMediaController mediaController;
    private ReplayManager courseModel;
    private Handler handler;
    private TextView draftText;
    private DataRepoBean dataRepo;
    private TextView hintText;
    private GestureDetector gestureDetector = null;
    private int maxVolume;
    private AudioManager audioManager;
    private Context context;
    /**
     * Brightness base for the current drag step; adjustBrightness rereads it from the window on
     * each call.
     */
    private float originalBrightness = -1;
    private String courseId;
    private String title;
    private RelativeLayout errorView;
    private PlayerOverlayTip operateTips;
    private View reloadView;
    private CustomeProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = this;
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Turns the screen on, shows above the lock screen, lays out over the whole screen and
        // keeps the screen on during playback.
        lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(lp);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(cn.teltaren.qfd.teaching.R.layout.activity_script_player);
        // Playback runs only in landscape; adjustCourseAreaLayout sizes the course area from the
        // screen height.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        statusBarHeight = ScreenUtils.getStatusHeight(this);
        // Must run before the course id goes into dataRepo and before bindViews, which shows the
        // title.
        readIntentExtras();
        //init data
        this.courseModel = SessionProvider.obtain(this);
        dataRepo = new DataRepoBean();
        dataRepo.setCourseId(courseId);
        courseModel.bindCourse(this, dataRepo);
        OlineBean bean = new OlineBean();
        // Marks the session as script playback; this bean is handed to DoodlePresenter below.
        bean.setScriptPlay(true);
        //bind views
        bindViews();

        // Main-looper handler used only to post and cancel hideControlsTask.
        handler = new Handler(Looper.getMainLooper());
        // Needs doodleView, so it comes after bindViews.
        doodleSync = new DoodlePresenter(courseModel, doodleView, bean, this, null);
        downloadManager = new ScriptPlayInfoPresenter(this, courseModel, this);
        // Both consumers start before any download begins, so entries are drained as soon as the
        // player starts producing them.
        startParseMsgThread();
        startDoodleThread();
        // With no course id only a toast appears: the presenter is never started and the loading
        // view stays up.
        if (!TextUtils.isEmpty(courseId)) {
            downloadManager.init(title, courseId);
        }else{
            ToastUtils.showShortToast(this, "回放数据无法获取!");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(scriptLoader != null)
        {
            // Stopping the player first ends the chat and doodle callbacks before the queues'
            // consumers go away.
            scriptLoader.release();
        }

        // Posts a main-thread task that clears the strokes and moves back to page 0.
        showPage(0, true);
        downloadManager.release();
        // Order matters: destroyed blocks a late initPlayer, running=false ends the loops, and
        // interrupt() wakes threads blocked in take() so they break out.
        destroyed = true;
        running = false;
        parseMsgThread.interrupt();
        doodleThread.interrupt();
        ReplayManager.release(this);
        DebugUtils.printLogD("czq", "script activity destory");
    }

    /**
     * Either extra may be null; onCreate treats an empty course id as "no replay data" and
     * bindViews skips a null title.
     */
    private void readIntentExtras() {
        Intent it = getIntent();
        if(it != null){
            courseId = it.getStringExtra("courseId");
            title = it.getStringExtra("title");
        }
    }
    
    private void bindViews()
    {
        topBar = (RelativeLayout) this.findViewById(cn.teltaren.qfd.teaching.R.id.script_rlMainTop);
        doodleView = (DoodleView) this.findViewById(cn.teltaren.qfd.teaching.R.id.script_dv);
        draftText = (TextView)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_tvDraftText);
        courseArea = (RelativeLayout)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_rlCourseArea);

        msgQuenView = (MessagQuenView)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_msgQuenView);
        mediaController = (QfdMediaController) this.findViewById(cn.teltaren.qfd.teaching.R.id.script_media_controller);
        this.courseImage = (ImageView)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_tdfvpCourse);
        this.leaveButton = (ImageView)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_leave);
        this.loadingText = (TextView)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_loading_tv);
        this.loadingImage = (ImageView)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_loading_aniimage);
        this.loadingLayout = (LinearLayout)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_loading_linear);
        this.loadingErrTip = (TextView)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_loading_err_tip);
        titleRoot = this.findViewById(cn.teltaren.qfd.teaching.R.id.script_title_root);
        titleText = (TextView)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_title);
        if(title!=null){
            titleText.setText(title);
        }

        errorView = (RelativeLayout)this.findViewById(cn.teltaren.qfd.teaching.R.id.script_err_view);

        // Needs courseArea bound and the screen sizes read in onCreate.
        this.adjustCourseAreaLayout();

        // Deferred until the top bar is laid out, because initDoodleView reads the doodle view's
        // measured width and height, which are 0 before layout.
        topBar.post(new Runnable() {
            @Override
            public void run() {
                initDoodleView();
            }
        });


        //regist listener
        leaveButton.setOnClickListener(this);

        // Starting state: paused, spinner shown, error view visible until the player reports
        // ready, title hidden until the controls are shown.
        mediaController.pausePlayback();
        setLoadingVisible(true);
        errorView.setVisibility(View.VISIBLE);
        titleRoot.setVisibility(View.GONE);
        operateTips = new PlayerOverlayTip(this, (TextView) findViewById(cn.teltaren.qfd.teaching.R.id.script_operate_tips));
    }
    /**
     * Puts a retry overlay on the decor view. With hasPage true, a page image is missing: retry
     * downloads that page and an ignore button dismisses the overlay. With hasPage false, the
     * initial or voice load failed: retry reruns presenter init and there is no ignore button.
     */
    public void showReloadView(boolean hasPage,final int page ){
        // Removing any existing overlay first keeps at most one on screen; while one is present,
        // the root touch listener swallows all gestures.
        removeReloadView();
        reloadView = View.inflate(this,cn.teltaren.qfd.teaching.R.layout.script_player_reload_layout,null);

        ((FrameLayout)getWindow().getDecorView()).addView(reloadView);
        ImageView imageView = (ImageView)reloadView.findViewById(cn.teltaren.qfd.teaching.R.id.script_player_reload_im);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasPage){
                    downloadManager.retryPageDownload(page);
                }else{//语音下载时失败了
                    downloadManager.init(title, courseId);
                }
            }
        });
        TextView ignoreBtn = (TextView)reloadView.findViewById(cn.teltaren.qfd.teaching.R.id.script_player_ingore_btn);
        if(!hasPage){
            ignoreBtn.setVisibility(View.GONE);
        }else{
            ignoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeReloadView();
                    // After ignoring, the controls come back and the progress is refreshed so
                    // playback can resume without the missing image.
                    showMediaControls();
                     mediaController.updateProgress();
                }
            });
        }
    }
    public void removeReloadView(){
        if(reloadView!=null){
            ((FrameLayout)getWindow().getDecorView()).removeView(reloadView);
            reloadView = null;
        }
    }
    
    /**
     * Gives the view and the presenter the same measured pixel size, so stroke coordinates map
     * onto this canvas; drawing is enabled for playback.
     */
    private void initDoodleView()
    {
        DoodlePresenter.refreshRole();
        doodleSync.setDoodleEnable(true);
        doodleView.setViewSize(doodleView.getWidth(), doodleView.getHeight());

        int doodleW = doodleView.getWidth();
        int doodleH = doodleView.getHeight();
        doodleSync.setCanvasSize(doodleW, doodleH);
        DebugUtils.printLogD("czq", "get doodle view width = "+doodleView.getWidth() + " ,height = "+doodleView.getHeight());
    }

    private void setLoadingVisible(boolean visible)
    {
        if(visible)
        {
            loadingLayout.setVisibility(View.VISIBLE);
            // Setting the resource again each time gives a fresh AnimationDrawable, so the frame
            // animation starts from the beginning.
            loadingImage.setImageResource(cn.teltaren.qfd.teaching.R.drawable.animation_script_loading);
            AnimationDrawable drawble = (AnimationDrawable)loadingImage.getDrawable();
            drawble.start();
        }
        else
        {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the controller view visible; it is called right after initPlayer on a successful
     * download.
     */
    private void showControlsDelayed()
    {
        mediaController.setVisibility(View.VISIBLE);

        mediaController.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Only the leave button is registered with this listener; it closes the activity like the
        // back key does.
        if(cn.teltaren.qfd.teaching.R.id.script_leave == id)
        {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Volume keys are handled only after initPlayer has set audioManager; they step the music
        // stream by one and show the volume tip, and flag 0 asks for no system volume UI.
        if(audioManager!=null && operateTips!=null){
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value+1, 0);
                operateTips.showVolume();
                return true;
            }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value-1, 0);
                operateTips.showVolume();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sizes the course area to a 4:3 box as tall as the screen minus the status bar and centres it
     * with equal side margins. Example: 1920x1080 with a 60 px bar gives h=1020, w=1360 and
     * margins (1920-1360)/2=280. A screen narrower than 4:3 gives a negative margin.
     */
    public void adjustCourseAreaLayout()
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.courseArea.getLayoutParams();
        int w = (screenHeight - statusBarHeight)*4/3;
        int h = screenHeight - statusBarHeight;
        params.height = h;
        params.width = w;
        int margin = (screenWidth - (screenHeight - statusBarHeight)*4/3)/2;
        params.leftMargin = margin;
        params.rightMargin = margin;
        DebugUtils.printLogE("updateCourseAreaLandspace h:"+params.height + " width:"+params.width+ "mScreenHeight = "+screenHeight);
        courseArea.setLayoutParams(params);
    }


    /**
     * Consumer for messageQueue: each string becomes a MessageBean stamped with the local receive
     * time, and only messages whose type is "1" go to the chat display.
     */
    private void startParseMsgThread()
    {
        running = true;
        lastChatTime = System.currentTimeMillis();
        parseMsgThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while(running)
                {
                    try
                    {
                        // Blocks until the chat callback queues text; interrupt() from onDestroy
                        // raises InterruptedException here and ends the loop.
                        String msgString = messageQueue.take();
                        MessageBean msg = new MessageBean(msgString);
                        long time = System.currentTimeMillis();
                        msg.setRecDt(String.valueOf(time));
                        boolean my = false;

                        // Compares the sender with the logged-in user's uid to mark the message as
                        // the user's own.
                        if (msg.getUserid().equals(UserInfoHelper.getUserInfo().getUid())) {
                            my = true;
                        }

                        if (msg.getMsgtype().equals("1")) {
                            receiveChatMessage(msg.getContent(), my, msg);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        },"parseMsg");

        parseMsgThread.start();
    }
    
    /**
     * Consumer for doodleQueue: type 1 entries are drawing actions parsed from JSON, and types 2
     * and 3 change the page. Entries with null text are dropped.
     */
    private void startDoodleThread()
    {
        running = true;

        doodleThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while(running)
                {
                    try
                    {
                        DoodleScriptEntry entry = doodleQueue.take();
                        if(null != entry && entry.getText() != null)
                        {
                            int courseType = entry.getType();
                            if(1 == entry.getType())
                            {
                                DebugUtils.printLogD("czq", "mDoodleThread get the ActionTypeKey = " + courseType);
                                DoodleActionData action = DoodleActionData.jsonToObject(entry.getText());
                                handleDoodleAction(action, entry.getPage());
                            }
                            else if(2 == entry.getType() || 3 == entry.getType())
                            {
                                int page = entry.getPage();
                                boolean isMove = true;
                                // The canvas is cleared when the page changes or the type is 2;
                                // type 3 on the page already shown keeps its strokes. Example:
                                // currentPage 4 and a type 3 entry for page 4 give isMove false,
                                // so nothing is cleared or reloaded.
                                if(page != currentPage || courseType != 3)
                                {
                                    isMove = true;
                                }
                                else
                                {
                                    isMove = false;
                                }
                                showPage(page, isMove);
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        },"parseDoodle");

        doodleThread.start();
    }
    
    /**
     * Posted to the main thread because it is called from the player's completion callback; it
     * sets the controller's play state to true.
     */
    private void updatePlayUI()
    {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("updatePlayUI")
        {
            @Override
            public void doTask(Object arg)
            {
                try
                {
                    setMediaPlaying(true);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the main thread. It first clears strokes if asked, then loads content only when the
     * page differs from currentPage. Example with 5 courseware and 3 pictures: pages 0-4 load
     * "0.jpg".."4.jpg", 5-14 show the draft text, 15-17 load "15.jpg".."17.jpg", and higher pages
     * only update currentPage.
     */
    private void showPage(final int page, final boolean clearView)
    {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("cleanDoodleView")
        {
            @Override
            public void doTask(Object arg)
            {
                try
                {
                    if(clearView)
                    {
                        doodleView.clearDoodle();
                    }

                    if (page!=currentPage) {
                        currentPage = page;
                        if(currentPage<coursewareList.size()){
                            //加载对应课件
                            int index = currentPage;
                            String file = downloadManager.getCoursewareDir()+index+".jpg";
                            courseImage.setVisibility(View.VISIBLE);
                            draftText.setVisibility(View.GONE);
                            // A missing courseware file pauses playback, shows the controls and
                            // puts up the retry overlay for this page; onFailed later shows the
                            // file if a retry succeeds.
                            if(FileUtil.isFileExist(file)){
                                ImageLoaderTools.displayImage("file://"+file, courseImage);
                            }else{
                                showMediaControls();
                                mediaController.updateProgress();
                                mediaController.pausePlayback();
                                showReloadView(true,currentPage);
                            }
                        }else if(currentPage>=coursewareList.size()&&currentPage<coursewareList.size()+10){
                            //加载草稿
                            courseImage.setVisibility(View.GONE);
                            draftText.setVisibility(View.VISIBLE);
                        }else if(currentPage>=coursewareList.size()+10
                                &&currentPage<coursewareList.size()+10+extraImages.size()) {
                            //加载课件图片
                            int index = currentPage;
                            String file = downloadManager.getCoursewareDir()+index+".jpg";
                            courseImage.setVisibility(View.VISIBLE);
                            draftText.setVisibility(View.GONE);
                            ImageLoaderTools.displayImage("file://" + file, courseImage);
                            if(FileUtil.isFileExist(file)){
                                ImageLoaderTools.displayImage("file://"+file, courseImage);
                            }else{
                                showMediaControls();
                                mediaController.updateProgress();
                                mediaController.pausePlayback();
                                showReloadView(true,currentPage);
                            }
                        }
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Drawing happens on the main thread, and it is skipped while the user is seeking; a null
     * action, such as from JSON that fails to parse, is dropped before posting.
     */
    private void handleDoodleAction(final DoodleActionData action, final int page)
    {
        if(null != action)
        {
            ThreadPoolManager.postMainThread(new ThreadPoolTask("handleDoodleData")
            {
                @Override
                public void doTask(Object arg)
                {
                    try
                    {
                        if(!mediaController.isSeeking())
                        {
                            AgoraDoodleDelegate.parseAction(action, false);
                        }
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }



    /**
     * Batches chat on the main thread: a message is buffered and the buffer is flushed only if
     * more than 500 ms passed since the last flush. Messages that arrive sooner wait for a later
     * one. The oldest entry is dropped once the size exceeds 10, so at most 11 are held.
     */
    private void receiveChatMessage(final String message, final boolean me, final MessageBean messageBean)
    {
        ThreadPoolManager.postMainThread(new ThreadPoolTask("handleRecMsg")
        {
            @Override
            public void doTask(Object arg)
            {
                try
                {
                    // Example: with 11 buffered, the first is removed and the new one added,
                    // keeping 11.
                    if (recentMessages.size() > 10) {
                        recentMessages.removeFirst();
                    }

                    recentMessages.add(messageBean);

                    long currentTime = System.currentTimeMillis();
                    if(currentTime-lastChatTime>500){
                        lastChatTime = currentTime;
                        for (MessageBean messageBean : recentMessages) {
                            appendChatMessage(messageBean);
                        }
                        recentMessages.clear();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private void setMediaPlaying(boolean playing)
    {
        mediaController.updatePlayState(playing);
    }
    
    /**
     * Hides the controller and the title bar together; each step checks the current state first,
     * so repeated calls are harmless.
     */
    private void hideMediaControls()
    {
        if(mediaController.isShowing())
        {
            mediaController.hide();
        }
        if(titleRoot.getVisibility()==View.VISIBLE){
            titleRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the controls cancels any pending hide and schedules one HIDE_DELAY_MS later, so they
     * vanish 5 s after the last show or interaction.
     */
    private void showMediaControls()
    {
        if(!mediaController.isShowing())
        {
            mediaController.show();
        }
        if(titleRoot.getVisibility() == View.GONE){
            titleRoot.setVisibility(View.VISIBLE);
        }

        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask,HIDE_DELAY_MS);
    }

    /**
     * Posted on handler by showMediaControls and onSeekEnd, and cancelled by onSeekStart so a drag
     * on the seek bar is not cut off.
     */
    private Runnable hideControlsTask = new Runnable()
    {
        @Override
        public void run()
        {
              hideMediaControls();
        }
    };

    // 回放数据控制事件call back
    @Override
    public void onActionStart(int actionType, int pageId, float brushSize, int brushType) {
    }

    @Override
    public void onActionPoint(int index, float x, float y, boolean isLast, boolean isHistory) {
    }

    @Override
    public void onPageSelect(int page) {
    }

    @Override
    public void onPageClean(int page) {
    }

    @Override
    public void onBackgroundImage(String imageName, String imageUri, int pageId) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onLessonState(String stateKey) {
    }

    @Override
    public void onPairReceived(String stateJson, String account) {
    }

    @Override
    public void onConfImage(String imageName, String imageUri, int pageId) {
    }

    @Override
    public void onConfImageStu(String imageName, String imageUri, String sendAccount) {
    }

    @Override
    public void onImageConfirmed(ConfImageConfirmData.Data entity) {
    }

    @Override
    public void onConfImagesAndPage(Map<Integer, String> uris, int pageId, String userUri) {
    }

    @Override
    public void onScroll(String scrollRate) {
    }

    @Override
    public void onQuizMessage(String json, String msgType) {
    }

    @Override
    public void onMuteMessage(String json) {
    }

    @Override
    public void onAssistantVisible(int status, int model) {
    }

    @Override
    public void onMicroPhoneStatus(int status, int roleType) {
    }

    /**
     * Runs after a successful download. It sets up gestures and audio, then, if there is a voice
     * URL, builds the player, connects chat and doodle callbacks to the two queues, and hooks the
     * controller.
     */
    private void initPlayer()
    {
        DebugUtils.printLogD("czq", "initPlayer");

        if(!this.destroyed)
        {
            gestureDetector = new GestureDetector(this, new PlayerGestureListener());
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            findViewById(cn.teltaren.qfd.teaching.R.id.script_player_root).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a retry overlay is showing, touches are consumed without reaching the
                    // gesture detector.
                    if(reloadView!=null){
                        return true;
                    }
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            ChatCallback chatCallback = new ChatCallback()
            {
                @Override
                public void accept(ChatScriptEntry entry)
                {
                    // Chat is forwarded only when not seeking and when the entry has text.
                    if (!mediaController.isSeeking() && null != entry && entry.getText() != null )
                    {
                        DebugUtils.printLogD("czq", "ChatBodyEntry "
                                +" p=" + entry.getTime()
                                + ", d=" + entry.getText()
                                + ", CurrentPosition= "+playerControl.getCurrentPosition());
                        // only messages sent within the last 20 seconds of playback are shown
                        if(playerControl.getCurrentPosition() >= entry.getTime() && playerControl.getCurrentPosition() - 20*1000 <= entry.getTime()) {
                            messageQueue.add(entry.getText());
                        }
                    }
                }
            };
            
            DoodleCallback doodleCallback = new DoodleCallback()
            {
                @Override
                public void accept(DoodleScriptEntry entry)
                {
                    // Doodle entries are queued whenever no seek is in progress, including ones
                    // with null text, which the doodle thread then skips.
                    if(!mediaController.isSeeking())
                    {
                        if(null != entry)
                        {
                            DebugUtils.printLogD("czq", "DoodleBodyEntry " + " t = "+entry.getType() + " p=" + entry.getTime()
                                + ", d=" + entry.getText()+", page="+entry.getPage());
                            doodleQueue.add(entry);
                        }
                        else
                        {
                            DebugUtils.printLogD("czq", "DoodleBodyEntry = null ");
                        }
                    }
                }
            };
            
            PlaybackListener listener = new PlaybackListener()
            {
                @Override
                public void onComplete()
                {
                    DebugUtils.printLogE("czq", "play end");
                    updatePlayUI();
                    showPage(0, true);
                }

                @Override
                public void onStateChanged(int state) {

                }

                @Override
                public void onStarted()
                {

                }

                @Override
                public void onPaused()
                {
                }

                @Override
                public void onReady()
                {
                    // Ready hides both the spinner and the error view that bindViews left visible.
                    setLoadingVisible(false);
                    errorView.setVisibility(View.GONE);
                }

                @Override
                public void onBufferingStart() {
                    setLoadingVisible(true);
                }

                @Override
                public void onBufferingEnd() {
                    setLoadingVisible(false);
                }

                @Override
                public void onLoadFailed() {
                    // A load failure shows the error tip, pauses and stops the spinner; no retry
                    // overlay is added here.
                    errorView.setVisibility(View.VISIBLE);
                    loadingErrTip.setVisibility(View.VISIBLE);
                    mediaController.pausePlayback();
                    setLoadingVisible(false);
                }
            };

            // With an empty voice URL no player is built, so scriptLoader and playerControl stay
            // null and the controls are not shown.
            if(!TextUtils.isEmpty(downloadManager.getVoiceUrl())) {
                scriptLoader = new PlaybackController(courseId, downloadManager.getVoiceUrl());
                scriptLoader.setChatCallback(chatCallback);//添加回调接口
                scriptLoader.setDoodleCallback(doodleCallback);//添加回调接口
                scriptLoader.setListener(listener);
                playerControl = new MediaControlAdapter(scriptLoader);
                mediaController.setScriptPlayerControl(playerControl);
                mediaController.updatePlayState(false);
                mediaController.setSeekListener(this);
                // The download button is offered only when the voice is not already local and the
                // user's role is neither 1 nor 3; otherwise it is hidden.
                if (!downloadManager.isVoiceLocal() && UserInfoHelper.getUserInfo().getRole()!= 1
                        && UserInfoHelper.getUserInfo().getRole()!= 3) {
                    mediaController.setDownLoadOnClickListener(downloadClickListener);
                }else{
                    mediaController.hideDownload();
                }
                // 显示进度条
                showMediaControls();
                mediaController.updateProgress();
            }

        }
    }

    /**
     * A download starts only when the voice file is not already downloading; otherwise only a
     * toast is shown.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!downloadManager.isVoiceDownloading()) {
                downloadManager.startVoiceDownload();
                ToastUtils.showShortToast(context, "开始下载");
            }else{
                ToastUtils.showShortToast(context, "正在下载，请稍后");
            }
        }
    };

    /**
     * Reacts to three status codes: 7 shows a toast and marks the controller as downloaded, while
     * 5 and 10 show their own toasts. Other codes do nothing.
     */
    @Override
    public void onPaused(int identify,long current,long total,int extra){
        if(7==identify)
        {
            ToastUtils.showLongToast(this, "下载完成");
            mediaController.showDownloaded();
        }
        else if(5 == identify)
        {
            ToastUtils.showLongToast(this, "下载异常");
        }
        else if(10 == identify)
        {
            ToastUtils.showLongToast(this,"已加到下载队列");
        }


    }
    @Override
    public void onProgress(int identify,long current, long total,int extra) {
        // Codes 7 and 8 mean the data is usable: any retry overlay is removed, the page lists are
        // refreshed from the presenter, and the player is built.
        if(7 == identify
                || 8==identify)
        {
            removeReloadView();
            coursewareList = downloadManager.getCoursewareList();
            extraImages = downloadManager.getPictureList();
            DebugUtils.printLogD("czq","onDownStatus status = "+identify);
            initPlayer();
            showControlsDelayed();
        }
        else if(5 == identify)
        {
            ToastUtils.showLongToast(this,"下载异常");
            errorView.setVisibility(View.VISIBLE);
            loadingErrTip.setVisibility(View.VISIBLE);
            mediaController.pausePlayback();
            setLoadingVisible(false);
            showReloadView(false,-1);
        }
        else if(4== identify)
        {
            int progress = (int)(current*100/total);
        }
    }
    /**
     * Result of a retry: code 5 reports failure; code 7 checks again for the current page's file
     * and, if it now exists, shows it, removes the overlay and restores the controls.
     */
    @Override
    public void onFailed(int identify,long current, long total,int extra){
        if(5 == identify){
            ToastUtils.showShortToast(this,"重试失败");
        }else if(7==identify){
            String file = downloadManager.getCoursewareDir()+currentPage+".jpg";
            courseImage.setVisibility(View.VISIBLE);
            draftText.setVisibility(View.GONE);
            if(FileUtil.isFileExist(file)){
                ImageLoaderTools.displayImage("file://"+file, courseImage);
                ToastUtils.showShortToast(this,"重试成功");
                removeReloadView();
                showMediaControls();
                mediaController.updateProgress();
            }else{
                ToastUtils.showShortToast(this,"重试失败");
            }
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Any state change reported by the presenter pauses playback and offers a full reload through
     * the overlay.
     */
    @Override
    public void onStateChanged(int code) {
        mediaController.pausePlayback();
        setLoadingVisible(false);
        showReloadView(false,-1);
    }
    private void dismissProgressDialog(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }
    /**
     * Builds and shows the dialog only on the first call; later calls do nothing, even after it
     * has been dismissed.
     */
    private void showProgressDialog(){
        if(progressDialog==null){
            progressDialog =new CustomeProgressDialog(this);
            progressDialog.setMessage("正在下载");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }


    /**
     * Turns touch gestures into player actions: a single tap toggles the controls, a horizontal
     * drag seeks, and a vertical drag changes volume on the right half or brightness on the left
     * half.
     */
    protected class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SCROLL_UNDECIDED = 0;
        private static final int SCROLL_VERTICAL = 2;
        private static final int SCROLL_HORIZONTAL = 1;
        /**
         * The direction is fixed on the first scroll event of a gesture and reset on each down or
         * fling, so one drag never mixes seeking with volume changes.
         */
        private int scrollMode = SCROLL_UNDECIDED;
        private int screenWidthPx;
        /**
         * Reference points for the current drag; onDown sets them, and the volume, brightness and
         * seek handlers move them forward after each step they apply.
         */
        private float startY;
        private float startX;

        PlayerGestureListener() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidthPx = dm.widthPixels;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleMediaControls();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            startX = e.getX();
            startY = e.getY();
            scrollMode = SCROLL_UNDECIDED;
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scrollMode = SCROLL_UNDECIDED;
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scrollMode == SCROLL_UNDECIDED) {
                // Example: distanceX 12 and distanceY 4 make the whole gesture horizontal.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrollMode = SCROLL_HORIZONTAL;
                } else {
                    scrollMode = SCROLL_VERTICAL;
                }
            }
            if (scrollMode == SCROLL_VERTICAL) {
                float startX = e1.getX();
                float startY = e1.getY();
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                float endY = e2.getY();
                float distance = endY - this.startY;
                if (startX > width / 2.0) {
                    adjustVolume(e2);
                    return true;
                } else if (startX < width / 2.0) {
                    if (Math.abs(distance) > 50) {
                        // Dragging up makes distance negative and raises brightness. Example: a
                        // 108 px drag up on a 1080 px screen gives percent 0.1. Drags of 50 px or
                        // less are ignored until they grow.
                        float percent = -distance / screenHeight;
                        adjustBrightness(percent);
                        this.startY = endY;
                    }
                    return true;
                }
            } else if (scrollMode == SCROLL_HORIZONTAL) {
                // Each horizontal scroll step counts as a seek end, clearing chat and strokes and
                // restarting the hide timer before the position moves.
                onSeekEnd();
                seekByScroll(e2);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Uses the window's current brightness as the base; a value of 0 or below, such as the
         * system-default marker, starts from 0.5. The result is clamped to 0.01..1, and the tip
         * shows it as a whole percent. Example: 0.5 + 0.1 = 0.6 shows "60".
         */
        private void adjustBrightness(float percent) {

            originalBrightness = getWindow().getAttributes().screenBrightness;
            if (originalBrightness <= 0)
                originalBrightness = 0.5f;
            if (originalBrightness < 0.01f)
                originalBrightness = 0.01f;

            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            DebugUtils.printLogE("czq", "old lpa.screenBrightness =  " + lpa.screenBrightness + " ，percent = " + percent);
            lpa.screenBrightness = originalBrightness + percent;
            DebugUtils.printLogE("czq", "lpa.screenBrightness =  " + lpa.screenBrightness);
            if (lpa.screenBrightness > 1) {
                lpa.screenBrightness = 1;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }

            getWindow().setAttributes(lpa);

            int i = (int) (lpa.screenBrightness * 100);
            operateTips.showBrightness(String.valueOf(i));
        }

        /**
         * Uses the screen width divided by the maximum volume as the pixel size of one step, and
         * changes the volume by at most one step per call, clamped to 0..maxVolume. Example: width
         * 1920 and max 15 give 128 px, so a 130 px drag up adds 1; 8 of 15 shows "53".
         */
        private void adjustVolume(MotionEvent e2) {
            float distance = startY - e2.getY();
            int s = (int) (distance / (screenWidthPx / maxVolume));
            if (s != 0) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (s > 0) {
                    volume = (volume + 1) > maxVolume ? maxVolume : (volume + 1);
                } else {
                    volume = (volume - 1) < 0 ? 0 : (volume - 1);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                startY = e2.getY();
                int i = volume * 100 / maxVolume;
                operateTips.showVolumePercent(String.valueOf(i));
            }
        }

        /**
         * Any horizontal movement jumps 5 s: back when the finger moves left, forward when it
         * moves right, clamped to 0..duration. The seek only runs if the player allows that
         * direction, but the tip always shows the target. Example: position 3000 moving left seeks
         * to 0.
         */
        private void seekByScroll(MotionEvent e2) {
            int dis = (int) (startX - e2.getX());
            if (dis != 0 && playerControl != null) {
                int duration = playerControl.getDuration();
                int position = playerControl.getCurrentPosition();
                if (dis > 0) {
                    position -= 5000;
                    if (position < 0) {
                        position = 0;
                    }
                    if (playerControl.canSeekBackward()) {
                        playerControl.seekTo(position);
                    }
                    operateTips.showProgress(1, position, duration);
                } else {
                    position += 5000;
                    if (position > duration) {
                        position = playerControl.getDuration();
                    }
                    if (playerControl.canSeekForward()) {
                        playerControl.seekTo(position);
                    }
                    operateTips.showProgress(2, position, duration);
                }
                // Resetting startX makes each further scroll event with horizontal movement
                // another 5 s jump.
                startX = e2.getX();
                showMediaControls();
            }
        }
    }

    /**
     * Shows the controls only when both the controller and the title are hidden; in any other
     * state it hides both, so a half-shown state always ends up hidden.
     */
    private void toggleMediaControls() {
        if(!mediaController.isShowing()&&this.titleRoot.getVisibility()!=View.VISIBLE) {
            showMediaControls();
        } else {
            hideMediaControls();
        }
    }

    /**
     * Builds one chat row, coloured by role: role 1 is labelled "老师", role 3 "辅导员", and others use
     * their display name. It then adds the row to the message queue view with the message's time.
     */
    private void appendChatMessage(MessageBean msg) {
        View view = getLayoutInflater().inflate(cn.teltaren.qfd.teaching.R.layout.chat_item_list_one2one, null);

        ForegroundColorSpan span;
        if (1 == msg.getRole()) {
            span = new ForegroundColorSpan(getResources().getColor(cn.teltaren.qfd.teaching.R.color.app_theme_color));
        }
        else if (3 == msg.getRole()) {
            span = new ForegroundColorSpan(getResources().getColor(cn.teltaren.qfd.teaching.R.color.teaching_chat_o2o_content_bg));
        } else {
            span = new ForegroundColorSpan(getResources().getColor(cn.teltaren.qfd.teaching.R.color.teachering_sider_text_color));
        }

        String name;
        if (1 == msg.getRole()) {
            name = "老师: ";
        } else if (3 == msg.getRole()){
            name = "辅导员: ";
        } else {
            name = msg.getDisplayName() + ": ";
        }

        // Only the name before the first ": " is coloured. Example: "老师: hi" gives index 2, so
        // characters 0-1 get the span.
        int index = name.indexOf(": ");

        String all = name + msg.getContent();
        SpannableStringBuilder builder = new SpannableStringBuilder(all);
        builder.setSpan(span,0,index,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView content = (TextView)view.findViewById(cn.teltaren.qfd.teaching.R.id.chat_content_text_o2o);
        content.setText(builder);

        if(view != null) {
            msgQuenView.addNewView(view, msg.getDt());
        }
    }

    public void onSeekProgress(int position, int total) {

    }

    public void onSeekTo(int position, int total) {

    }

    /**
     * While the seek bar is dragged, the auto-hide is cancelled so the controls stay visible.
     */
    @Override
    public void onSeekStart() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * After a seek, the hide timer is restarted and buffered chat, shown chat rows and strokes are
     * dropped, so content from before the jump does not mix with the new position.
     */
    @Override
    public void onSeekEnd() {
        handler.postDelayed(hideControlsTask, HIDE_DELAY_MS);
        recentMessages.clear();
        msgQuenView.removeAllView();
        if (doodleView!=null) {
            doodleView.clearDoodle();
        }
    }
    
    
}
