package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a shape its subclass builds: the picture is clipped to the bound path
 * and a border is stroked along the border path; while pressed a translucent shade covers it.
 */
public abstract class HoverImageView extends ImageView {
	private final Path boundPath = new Path();
	private final Path borderPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float borderWidth = 0f;

	public HoverImageView(Context context) {
		super(context);
		init();
	}

	public HoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.LTGRAY);
		hoverPaint.setColor(0x33000000);
	}

	/** The shape the picture is clipped to. */
	public abstract void buildBoundPath(Path path);

	/** The line the border is stroked along. */
	public abstract void buildBorderPath(Path path);

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		buildBoundPath(boundPath);
		canvas.save();
		canvas.clipPath(boundPath);
		super.onDraw(canvas);
		if (isPressed()) {
			canvas.drawPath(boundPath, hoverPaint);
		}
		canvas.restore();
		if (borderWidth > 0) {
			buildBorderPath(borderPath);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawPath(borderPath, borderPaint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
