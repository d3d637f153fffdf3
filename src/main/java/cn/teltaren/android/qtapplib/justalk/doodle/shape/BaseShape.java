/*
 * Base class for the doodle shapes. It owns a stroke Paint and a Path and keeps colour and width
 * in static DoodleConfig fields, so every shape and the controller see the same values. Subclasses
 * override the touch callbacks to build the path and onDraw to render it; onTouchUp ends a gesture
 * by clearing the path and asking the view to flush it.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

public class BaseShape {
    protected Paint paint;
    protected Path path = new Path();
    public static final float DEFAULT_SCALE = 2.0f;
	public Point startPoint = new Point();
	public Point endPoint = new Point();
	public int anchorX;
	public int anchorY;
    private Rect bounds = new Rect();
	protected DoodleView view;

    /**
     * Writing strokeWidth into DoodleConfig changes the width for every shape, not just this one.
     */
    public BaseShape(DoodleView view,float strokeWidth) {
        DoodleConfig.strokeWidth=strokeWidth;
        initPaint();
        this.view = view;
    }

    /**
     * Being private, this is the version the constructor always runs; subclass methods with the
     * same name take effect only when the subclass calls them itself.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is the configured width times shapeAlpha; for example, width 4 with
        // shapeAlpha 2 gives an 8 px stroke.
        paint.setStrokeWidth(DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha);
        paint.setColor(DoodleConfig.currentColor);

        // 柔化效果(单独使用CPU计算,需要关闭硬件加速)
        BlurMaskFilter blur = new BlurMaskFilter(0.1f, BlurMaskFilter.Blur.SOLID);
        paint.setMaskFilter(blur);
    }

    public void setColor(int currentColor) {
        // Resetting first drops any half-drawn stroke.
        path.reset();
        DoodleConfig.currentColor = currentColor;
        paint.setColor(DoodleConfig.currentColor);
    }

    public void setStrokeWidth(float width) {
        path.reset();
        DoodleConfig.strokeWidth = width;
        paint.setStrokeWidth(DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha);
    }

    public void onTouchDown(Point point) {
		// 标志位 2 未置位时改用画笔宽度更新画笔
		if ((DoodleConfig.localBrushType & 2) != 2) {
			updatePaint();
		}
    }

    public void onTouchMove(Point point) {
    }

    public void onTouchUp(Point point) {
        clear();
    }

    public void onDraw(Canvas canvas) {
    }

    public void clear() {
        path.reset();
		if (view!=null) {
			view.flushGraphToTeacher();
		}
    }

    public Path getPath() {
        return path;
    }

    /**
     * Returns the shared colour, which can differ from this paint's colour if another shape
     * changed it since.
     */
    public int getColor() {
        return DoodleConfig.currentColor;
    }

	/**
	 * Uses penWidth, while refreshPaint uses strokeWidth; onTouchDown chooses between them by the
	 * localBrushType flag.
	 */
	public void updatePaint(){
		paint.setStrokeWidth(DoodleConfig.penWidth * DoodleConfig.shapeAlpha);
        paint.setColor(DoodleConfig.currentColor);
		DebugUtils.d("dbg", "updatePaint:"+DoodleConfig.penWidth);
	}

	public void refreshPaint(){
		paint.setStrokeWidth(DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha);
		paint.setColor(DoodleConfig.currentColor);
		DebugUtils.d("dbg", "setPaintAndColor:"+DoodleConfig.penWidth);
	}
}
