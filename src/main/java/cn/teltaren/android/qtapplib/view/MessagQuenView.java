package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of the latest chat rows on the replay screen: new rows go to the bottom, and once more
 * than MAX_COUNT are shown the oldest is removed. Each row carries its message time as its tag.
 */
public class MessagQuenView extends LinearLayout {

    private static final int MAX_COUNT = 5;

    public MessagQuenView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MessagQuenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addNewView(View view, String dt) {
        view.setTag(dt);
        addView(view);
        while (getChildCount() > MAX_COUNT) {
            removeViewAt(0);
        }
    }

    public void removeAllView() {
        removeAllViews();
    }
}
