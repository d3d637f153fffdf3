/*
 * Hands toast text to Android's Toast on the main thread. The resource-id overloads turn ids into
 * text with resolve, then pass it to toast, showShared or showImageShortToast. Each of those
 * checks the text, swaps in the application context and wraps the view work in a Runnable.
 * runOnMain runs that Runnable at once on the main thread or posts it there. The only shared state
 * is sharedToast, which is read and written only inside showShared's Runnable, so it is only
 * touched on the main thread and needs no lock.
 */
package cn.teltaren.android.qtapplib.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 吐司工具
 * <p>
 * All methods may be called from any thread; toasts are always shown on the main thread. A null
 * context or empty text shows nothing. The show* methods reuse one toast, so a new message
 * replaces the one on screen instead of queueing behind it; the toast* methods show a new toast
 * each time.
 */
public class ToastUtils {

    /**
     * Bound to the main looper once, when the class loads; runOnMain posts here whenever a call
     * comes from another thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * The last toast from showShared, kept so the next shared toast can cancel it; it is only
     * accessed on the main thread, so it is neither volatile nor synchronized.
     */
    private static Toast sharedToast;

    public static void showShortToast(Context context, CharSequence text) {
        showShared(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * If resolve gives null for a bad id, showShared's null check drops the call, so a missing
     * string shows nothing and does not throw.
     */
    public static void showShortToast(Context context, int resId) {
        showShared(context, resolve(context, resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, CharSequence text) {
        showShared(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        showShared(context, resolve(context, resId), Toast.LENGTH_LONG);
    }

    public static void toastShort(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toastShort(Context context, int resId) {
        toast(context, resolve(context, resId), Toast.LENGTH_SHORT);
    }

    public static void toastLong(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void toastLong(Context context, int resId) {
        toast(context, resolve(context, resId), Toast.LENGTH_LONG);
    }

    /**
     * Shows a new toast; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void toast(Context context, final CharSequence text, final int duration) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        // The Runnable may run later, after posting, so it keeps only the application context
        // rather than an activity that may have finished by then.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, duration).show();
            }
        });
    }

    /**
     * A short toast in the middle of the screen with an icon above the text; imageResId 0 shows
     * the text alone.
     */
    public static void showImageShortToast(Context context, final int imageResId, final CharSequence text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Sizes go through dp, so on a density-2 screen the 16 dp padding becomes 32 px
                // and the 8 dp radius and gap become 16 px.
                int padding = dp(appContext, 16);
                LinearLayout layout = new LinearLayout(appContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                layout.setPadding(padding, padding, padding, padding);
                GradientDrawable background = new GradientDrawable();
                // ARGB colour: black with alpha 0xCC, so the card is mostly opaque over the screen
                // behind it.
                background.setColor(0xCC000000);
                background.setCornerRadius(dp(appContext, 8));
                layout.setBackgroundDrawable(background);
                if (imageResId != 0) {
                    ImageView imageView = new ImageView(appContext);
                    imageView.setImageResource(imageResId);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = dp(appContext, 8);
                    layout.addView(imageView, params);
                }
                TextView textView = new TextView(appContext);
                textView.setText(text);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setGravity(Gravity.CENTER);
                layout.addView(textView);

                // A toast with a custom view has to be built with the constructor and setView,
                // because makeText only makes the standard text layout.
                Toast toast = new Toast(appContext);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private static void showShared(Context context, final CharSequence text, final int duration) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancelling first makes the new message replace the one on screen at once,
                // instead of waiting until the previous toast times out.
                if (sharedToast != null) {
                    sharedToast.cancel();
                }
                sharedToast = Toast.makeText(appContext, text, duration);
                sharedToast.show();
            }
        });
    }

    /**
     * Returns null for id 0 or a null context; getText throws for an unknown id, and the catch
     * turns that into null as well.
     */
    private static CharSequence resolve(Context context, int resId) {
        if (context == null || resId == 0) {
            return null;
        }
        try {
            return context.getText(resId);
        } catch (Exception e) {
            return null;
        }
    }

    private static int dp(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 16 dp at density 1.33
        // is 21.28, plus 0.5 is 21.78, which casts to 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the Runnable runs inline, so the toast is shown before the call
        // returns; from other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
