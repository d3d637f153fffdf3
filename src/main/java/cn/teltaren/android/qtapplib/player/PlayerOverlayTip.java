/*
 * Shows short-lived tips on one TextView: volume, brightness and seek progress, each with an
 * optional icon drawn above the text. Every show path sets the text and icon, then calls show().
 * show() makes the view visible and restarts a single delayed hide on the main-thread handler.
 * Repeated calls therefore keep the tip up until five seconds after the last one. A null TextView
 * makes every public method a no-op.
 */
package cn.teltaren.android.qtapplib.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

public class PlayerOverlayTip {

    public static final int DIRECTION_PREVIOUS = 1;
    public static final int DIRECTION_FORWARD = 2;
    /**
     * The tip stays visible for this long after the most recent show() call.
     */
    private static final long HIDE_DELAY_MS = 5000;
    private Context context;
    private Handler handler;
    private TextView textView;
    /**
     * One shared Runnable instance, so show() can cancel the pending hide with removeCallbacks
     * before posting a new one.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PlayerOverlayTip(Context context, TextView textView) {
        // Keeps the application context, which is later used to look up the AudioManager.
        this.context = context.getApplicationContext();
        // Bound to the main looper, so the delayed hide runs on the UI thread whichever thread
        // created this object.
        handler = new Handler(Looper.getMainLooper());
        this.textView = textView;
    }

    public void hide() {
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears any icon left by an earlier volume, brightness or seek tip, so only plain text is
     * shown.
     */
    protected void showText(String text) {
        if (textView != null) {
            textView.setCompoundDrawablesRelative(null, null, null, null);
            textView.setText(text);
            show();
        }
    }

    public void showVolume() {
        if (textView != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer math on the music stream volume. For example, level 7 of a maximum 15 gives
            // 700 / 15 = 46, shown as "46%".
            textView.setText((curVolume * 100 / maxVolume) + "%");

            Drawable drawable;
            drawable = textView.getResources().getDrawable(R.drawable.player_volume);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawablesRelative(null, drawable, null, null);
            }

            show();
        }
    }

    /**
     * The caller supplies the number already computed; only the percent sign is added here.
     */
    public void showVolumePercent(String percent) {
        if (textView != null) {
            textView.setText(percent + "%");

            Drawable drawable;
            drawable = textView.getResources().getDrawable(R.drawable.player_volume);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawablesRelative(null, drawable, null, null);
            }

            show();
        }
    }

    public void showBrightness(String percent) {
        if (textView != null) {
            textView.setText(percent + "%");

            Drawable drawable;
            // Pad builds use a separate brightness icon.
            if(ProjectConfig.IS_PAD_PROJECT){
                drawable = textView.getResources().getDrawable(R.drawable.player_brightness_pad);
            }else {
                drawable = textView.getResources().getDrawable(R.drawable.player_brightness);
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawablesRelative(null, drawable, null, null);
            }

            show();
        }
    }

    /**
     * Only DIRECTION_PREVIOUS and DIRECTION_FORWARD pick an icon. Any other value leaves whatever
     * compound drawable was set before. The current time is tinted with the theme color and the
     * total is left in the default color.
     */
    public void showProgress(final int direction, int currentPos, int duration) {
        if (textView != null) {
            Drawable drawable = null;
            if (direction == DIRECTION_PREVIOUS) {
                drawable = textView.getResources().getDrawable(R.drawable.player_previous);
            } else if (direction == DIRECTION_FORWARD) {
                drawable = textView.getResources().getDrawable(R.drawable.player_forward);
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawablesRelative(null, drawable, null, null);
            }

            String current = formatTime(currentPos);
            String total = formatTime(duration);
            String display = current + "/" + total;
            SpannableStringBuilder sb = new SpannableStringBuilder(display);
            int color = textView.getResources().getColor(R.color.app_theme_color);
            ForegroundColorSpan currentSpan = new ForegroundColorSpan(color);
            // The span covers only the characters of the current time. For "01:05/03:20" that is
            // indices 0 to 5.
            sb.setSpan(currentSpan, 0, current.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sb);

            show();
        }
    }

    /**
     * This does not check textView for null, so it relies on every caller having done so.
     */
    protected void show() {
        textView.setVisibility(View.VISIBLE);

        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    /**
     * For example, 65000 ms gives 65 s, which is 1 minute and 5 seconds, so the result is "01:05".
     * Minutes are never wrapped into hours: 6000000 ms becomes "100:00".
     */
    public static String formatTime(int msec) {
        //毫秒->秒
        int second = msec / 1000;
        //秒->分钟
        int minute = second / 60;
        //取整后剩余秒，0-59
        second %= 60;
        StringBuilder sb = new StringBuilder();
        String mins = "";
        String secs = "";
        if (minute < 10) {
            mins += "0";
        }
        mins += String.valueOf(minute);

        if (second < 10) {
            secs += "0";
        }
        secs += String.valueOf(second);
        sb.append(mins).append(":").append(secs);
        return sb.toString();
    }

}
