package cn.teltaren.android.qtapplib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView showing emoji text at a set size; with the system default the platform's own emoji
 * size is kept.
 */
public class EmojiconTextView extends TextView {
    private boolean useSystemDefault;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }

    /** The emoji size in pixels, unless the system default is used. */
    public void setEmojiconSize(int pixels) {
        if (!useSystemDefault) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
        }
    }
}
