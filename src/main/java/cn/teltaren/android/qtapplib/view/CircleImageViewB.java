package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round button-style image: the normal ImageView drawing, including the scale type, the padding
 * and state drawables such as pressed or selected, clipped to the largest circle in the view.
 * Unlike CircleImageView it never turns the drawable into a bitmap, so state changes show at once.
 */
public class CircleImageViewB extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageViewB(Context context) {
        super(context);
    }

    public CircleImageViewB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
