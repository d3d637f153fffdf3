/*
 * A playback control bar with a play/pause button, a seek bar, current-time and duration labels,
 * and a download button. It drives one of two backends, chosen by whichever of setMediaPlayer or
 * setScriptPlayerControl was called last; every control helper branches on playerType. While the
 * bar is visible and playing, a handler message loop refreshes the progress once per second. User
 * drags on the seek bar pause this loop through the isSeeking flag and restart it when the drag
 * ends. Child views are bound in onFinishInflate, so buttons and labels stay null unless this view
 * was inflated from a layout.
 */
package cn.teltaren.android.qtapplib.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.player.engine.MediaEngine;
import android.widget.MediaController.MediaPlayerControl;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

import com.google.android.exoplayer.util.PlayerControl;

public class QfdMediaController extends LinearLayout {

    /**
     * Values for playerType. Its initial value 0 matches neither, so all control helpers fall
     * through to their default results.
     */
    public static final int TYPE_MEDIA_PLAYER = 0x01;
    public static final int TYPE_SCRIPT_PLAYER = 0x02;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private View contentView;
    private PlayerControl playerControl;
    private MediaPlayerControl scriptPlayer;
    private MediaEngine mediaPlayer;
    private int playerType;
    private boolean isShowing;
    /**
     * True while the user is dragging the seek bar. updateProgress returns early and the refresh
     * loop stops rescheduling during that time.
     */
    private boolean isSeeking;
    private ImageButton pauseButton;
    private ProgressBar progressBar;
    private TextView durationView;
    private TextView currentTimeView;
    private Uri contentUri;
    private LinearLayout.LayoutParams layoutParams;
    private SeekListener seekListener;
    private ImageButton downloadButton;
    private DownloadListener2 downloadListener;
    /**
     * Passed to DownloadListener2 on a download click, then forced to false. Only the first click
     * therefore reports true unless setCanDownload(true) is called again.
     */
    private boolean canDownload = true;

    public QfdMediaController(Context context) {
        this(context, null);
    }

    public QfdMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated and added right away, but its children are only looked up later in
     * onFinishInflate.
     */
    public QfdMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contentView = getContentView();
        layoutParams = getParams();
        addView(contentView, layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (contentView != null) {
            bindViews(contentView);
        }
    }

    private void bindViews(View contentView) {
        pauseButton = (ImageButton) contentView.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        progressBar = (SeekBar) contentView.findViewById(R.id.media_controller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
            }
            // The seek bar works in thousandths of the duration. For example, position 30000 of
            // 120000 ms maps to 250.
            progressBar.setMax(1000);
        }

        downloadButton = (ImageButton) contentView.findViewById(R.id.download);

        if (downloadButton != null) {
            downloadButton.setOnClickListener(downloadClickListener);
        }

        durationView = (TextView) contentView.findViewById(R.id.time);
        currentTimeView = (TextView) contentView.findViewById(R.id.time_current);
    }

    private LayoutParams getParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.player_media_controller, null);
    }

    /**
     * The first-time setup runs only when the bar is hidden. The play icon refresh and the
     * progress loop kick run on every call.
     */
    public void show() {
        if (!isShowing && contentView != null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            updatePauseEnabled();
            contentView.setVisibility(View.VISIBLE);
            isShowing = true;
        }
        refreshPlayIcon();
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Same as show(), except that the icon comes from updatePlayState. With toBackground true, the
     * icon shows "play" even while the player runs.
     */
    public void showForState(boolean toBackground) {
        if (!isShowing && contentView != null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            updatePauseEnabled();
            contentView.setVisibility(View.VISIBLE);
            isShowing = true;
        }
        updatePlayState(toBackground);
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    public void setScriptPlayerControl(MediaPlayerControl player) {
        scriptPlayer = player;
        playerType = TYPE_SCRIPT_PLAYER;
    }

    public void setMediaPlayer(MediaEngine mediaEngine) {
        mediaPlayer = mediaEngine;
        // updateProgress and the other helpers read from this PlayerControl. The engine itself is
        // kept only for the prepare step in togglePlayPause.
        playerControl = mediaEngine.getPlayerControl();
        playerType = TYPE_MEDIA_PLAYER;
    }

    public void hide() {
        if (contentView != null && isShowing) {
            try {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                contentView.setVisibility(View.GONE);
            } catch (IllegalArgumentException ex) {
            }
            isShowing = false;
        }
    }

    public void hideImmediately() {
        // Unlike hide(), this does not first check isShowing.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        contentView.setVisibility(View.GONE);
        isShowing = false;
    }

    public void setContentUri(Uri uri) {
        this.contentUri = uri;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    long position = updateProgress();
                    if (!isSeeking && isShowing && getControlIsPlaying()) {
                        msg = obtainMessage(MSG_UPDATE_PROGRESS);
                        //update progress every second when playing
                        this.sendMessageDelayed(msg, 1000 - (position % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * Returns the current position in ms, or 0 when no control is set or a drag is in progress.
     * With duration 0 the primary progress keeps its old value. The script player reports no
     * buffer figure, so its secondary progress is 0.
     */
    public int updateProgress() {
        long duration = 0;
        long position = 0;
        int percent = 0;
        if (((playerControl == null) && (scriptPlayer == null)) || isSeeking) {
            return (int) position;
        }
        if (TYPE_MEDIA_PLAYER == playerType) {
            duration = playerControl.getDuration();
            position = playerControl.getCurrentPosition();
            percent = playerControl.getBufferPercentage();
        } else if (TYPE_SCRIPT_PLAYER == playerType) {
            duration = scriptPlayer.getDuration();
            position = scriptPlayer.getCurrentPosition();
        }

        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            // The buffer percentage 0 to 100 is scaled onto the 0 to 1000 range; for example, 45
            // percent becomes 450.
            progressBar.setSecondaryProgress(percent * 10);
        }
        if (durationView != null) {
            durationView.setText(TimeFormatter.formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(TimeFormatter.formatTime(position));
        }

        return (int) position;
    }

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that BtnClickUtils reports as a fast double click are ignored, so one tap
            // cannot toggle twice.
            if (!BtnClickUtils.isFastDoubleClick()) {
                togglePlayPause();
                show();
            }
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener receives the flag's value from before this click. The flag is then
            // cleared and passed to setCanDownload.
            downloadListener.onDownloadToggled(canDownload);
            canDownload = false;
            setCanDownload(canDownload);
        }
    };

    public boolean isShowing() {
        return isShowing;
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show() posts an update message, and the two lines after it cancel that message and
            // suspend the loop for the duration of the drag.
            show();
            isSeeking = true;
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            if (seekListener != null) {
                seekListener.onSeekStart();
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            long duration = getControlDuration();
            // Only updates the label while dragging; no seek happens yet. For example, progress
            // 250 with duration 120000 gives 30000, shown as "00:30".
            long newposition = (duration * progress) / 1000L;
            if (currentTimeView != null) {
                currentTimeView.setText(TimeFormatter.formatTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared before seeking so that the updateProgress and loop calls below run again.
            isSeeking = false;
            if (seekListener != null) {
                seekListener.onSeekEnd();
            }

            long duration = getControlDuration();
            // The seek target is computed the same way as in onProgressChanged. With a duration of
            // 0 it becomes 0.
            long newposition = (duration * bar.getProgress()) / 1000L;
            DebugUtils.printLogE("player_ctrl", "play ctrl getProgress = " + bar.getProgress());
            DebugUtils.printLogE("player_ctrl", "play ctrl duration = " + duration);
            DebugUtils.printLogE("player_ctrl", "play ctrl do seek pos = " + newposition);
            seekTo((int) newposition);
            //同步播放按钮状态
            refreshPlayIcon();
            if (currentTimeView != null) {
                // Shows the position the player now reports, which may differ from the requested
                // target.
                newposition = getControlCurrentPos();
                currentTimeView.setText(TimeFormatter.formatTime((int) newposition));
            }
            show();

            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    };

    private View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = getControlCurrentPos() - 5000;
            seekTo(pos);
            updateProgress();
            show();
        }
    };

    private View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = getControlCurrentPos() + 15000;
            seekTo(pos);
            updateProgress();
            show();
        }
    };

    /**
     * Receives the canDownload value as it was when the download button was tapped.
     */
    public interface DownloadListener2 {
        void onDownloadToggled(boolean canDownload);
    }

    /**
     * Notified when a user drag on the seek bar begins and ends.
     */
    public interface SeekListener {
        void onSeekStart();

        void onSeekEnd();
    }

    public void setDownloadListener(DownloadListener2 listener) {
        downloadListener = listener;
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public void refreshPlayIcon() {
        if (contentView == null || pauseButton == null) {
            return;
        }
        setPlayIcon(getControlIsPlaying(), pauseButton);
    }

    /**
     * 刷新播放按钮图标（enterBackground 为 true 时按未播放状态显示），并更新进度
     */
    public void updatePlayState(boolean enterBackground) {
        if (contentView != null && pauseButton != null) {
            setPlayIcon(getControlIsPlaying() && !enterBackground, pauseButton);
        }
        updateProgress();
    }

    protected void setPlayIcon(boolean isPlaying, ImageButton pause) {
        if (isPlaying) {
            pause.setImageResource(R.drawable.player_pause);
        } else {
            pause.setImageResource(R.drawable.player_play);
        }
    }

    /**
     * Returns false when no player type has been set. For the media type, playerControl is read
     * without a null check.
     */
    private boolean getControlIsPlaying() {
        boolean isPlaying = false;
        if (TYPE_MEDIA_PLAYER == playerType) {
            isPlaying = playerControl.isPlaying();
        } else if (scriptPlayer != null) {
            isPlaying = scriptPlayer.isPlaying();
        }
        return isPlaying;
    }

    /**
     * In media mode, prepare is called before start when the engine reports playback state 1. The
     * icon is refreshed after either branch.
     */
    public void togglePlayPause() {
        if (getControlIsPlaying()) {
            pausePlayback();
        } else {
            if (TYPE_MEDIA_PLAYER == playerType) {
                if (mediaPlayer.getPlaybackState() == 1) {
                    mediaPlayer.prepare();
                }
                playerControl.start();
            } else if (TYPE_SCRIPT_PLAYER == playerType) {
                if (scriptPlayer != null) {
                    scriptPlayer.start();
                }
            }
        }
        refreshPlayIcon();
    }

    public void pausePlayback() {
        if (TYPE_MEDIA_PLAYER == playerType) {
            playerControl.pause();
        } else if (scriptPlayer != null) {
            scriptPlayer.pause();
        }
    }

    private void seekTo(int pos) {
        if (TYPE_MEDIA_PLAYER == playerType) {
            playerControl.seekTo(pos);
        } else if (scriptPlayer != null) {
            scriptPlayer.seekTo(pos);
        }
    }

    /**
     * Returns 0 when no player type is set.
     */
    public long getControlDuration() {
        long duration = 0;
        if (TYPE_MEDIA_PLAYER == playerType) {
            duration = playerControl.getDuration();
        } else if (scriptPlayer != null) {
            duration = scriptPlayer.getDuration();
        }
        return duration;
    }

    public int getControlCurrentPos() {
        int pos = 0;
        if (TYPE_MEDIA_PLAYER == playerType) {
            pos = playerControl.getCurrentPosition();
        } else if (scriptPlayer != null) {
            pos = scriptPlayer.getCurrentPosition();
        }
        return pos;
    }

    /**
     * The script player is always treated as pausable.
     */
    private boolean canPause() {
        boolean ret = true;
        if (TYPE_MEDIA_PLAYER == playerType) {
            ret = playerControl.canPause();
        }
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services for events and node info alike.
        event.setClassName(QfdMediaController.class.getName());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(QfdMediaController.class.getName());
    }

    /**
     * Replaces the internal download handler, so DownloadListener2 is no longer called from button
     * clicks after this.
     */
    public void setDownLoadOnClickListener(View.OnClickListener listener) {
        if (downloadButton != null) {
            downloadButton.setOnClickListener(listener);
        }
    }

    public void setCanDownload(boolean state) {
        canDownload = state;
        if (canDownload) {
            downloadButton.setImageResource(R.drawable.player_download);
        } else {
            downloadButton.setImageResource(R.drawable.player_download);
        }
    }

    /**
     * Disables the button as well as swapping its image, so no further download clicks arrive.
     */
    public void showDownloaded() {
        //下载完成
        downloadButton.setImageResource(R.drawable.player_already_download);
        downloadButton.setEnabled(false);
    }

    public void hideDownload() {
        //隐藏下载按钮
        downloadButton.setVisibility(View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }

        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        // Runs after enabling the button, so a stream that cannot pause keeps its pause button
        // disabled even when the bar is enabled.
        updatePauseEnabled();
        super.setEnabled(enabled);
    }

    private void updatePauseEnabled() {
        try {
            // An IncompatibleClassChangeError thrown while checking canPause is caught and
            // ignored, leaving the button state unchanged.
            if (pauseButton != null && !canPause()) {
                pauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ie) {
        }
    }

    public boolean isSeeking() {
        return isSeeking;
    }
}
