package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to the path a subclass builds in buildBoundPath, with a
 * border stroked along buildBorderPath when the border width is above 0.
 */
public abstract class HoverImageView extends ImageView {

	private final Path boundPath = new Path();
	private final Path borderPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float borderWidth = 0f;

	public HoverImageView(Context context) {
		super(context);
	}

	public HoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void buildBoundPath(Path path);

	public abstract void buildBorderPath(Path path);

	public float getBorderWidth() {
		return borderWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		buildBoundPath(boundPath);
		int saved = canvas.save();
		canvas.clipPath(boundPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
		if (borderWidth > 0) {
			buildBorderPath(borderPath);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawPath(borderPath, borderPaint);
		}
	}
}
