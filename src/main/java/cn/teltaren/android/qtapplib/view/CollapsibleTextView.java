package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows a few lines while collapsed and all of it once tapped; setFlag(false) folds it
 * again.
 */
public class CollapsibleTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;
    private boolean expanded;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlag(false);
        setOnClickListener(this);
    }

    /** true shows the whole text, false folds it to the first lines. */
    public void setFlag(boolean flag) {
        expanded = flag;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    /** Shows desc with the given buffer type (null for normal). */
    public void setDesc(CharSequence desc, BufferType bufferType) {
        setText(desc, bufferType == null ? BufferType.NORMAL : bufferType);
    }

    @Override
    public void onClick(View v) {
        setFlag(!expanded);
    }
}
