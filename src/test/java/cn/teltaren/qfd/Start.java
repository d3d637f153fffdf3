/*
 * Walks the app forward from its entry activity, launching WelcomeActivity and then each activity
 * the current one starts, until one starts nothing further. It then prints the class it ends on
 * and the text of every visible view. launch is public because the payment tests reuse it to open
 * the screen the login starts.
 */
package cn.teltaren.qfd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.qfd.welcome.WelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (see README): launches WelcomeActivity as the launcher would, follows each
 * activity it starts, and prints the activity reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.setupActivity(WelcomeActivity.class);
        Intent next;
        // getNextStartedActivity consumes the intent, so each started activity is followed once
        // and the loop ends at the first activity that starts nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(next);
        }
        System.out.println("Activity: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    /** Starts the activity an intent names, by class or by action as the manifest declares. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // Resolving through the package manager matches the manifest, so an implicit intent that
        // names only an action works as well as one that names a class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The resolved class name is loaded by reflection; the cast is unchecked because
        // resolution only yields a name.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before it is used.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so returning here skips the
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so an empty input field still prints its
            // prompt.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Children are visited depth-first in index order, which prints texts in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
