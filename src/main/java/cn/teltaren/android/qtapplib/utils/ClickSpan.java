/*
 * Wraps a callback in a ClickableSpan, so a tap on that stretch of text in a TextView runs the
 * callback, and the stretch is drawn in the paint's link colour with the underline turned off.
 */
package cn.teltaren.android.qtapplib.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable stretch of text, drawn in the link colour without an underline.
 */
public class ClickSpan extends ClickableSpan {

    public interface OnTextViewClickListener {
        void clickTextView();
    }

    private final OnTextViewClickListener listener;

    public ClickSpan(OnTextViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            // A null listener leaves the span styled but inert.
            listener.clickTextView();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
