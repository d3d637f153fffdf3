/*
 * Erases along a freehand path. Touch events build a smoothed quadratic path, and onDraw strokes
 * it with a paint whose CLEAR mode wipes the pixels underneath. onTouchUp refreshes the view
 * before the base class clears the path and flushes it. drawEraser draws the eraser icon centred
 * on the last point.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

public class EraseShape extends BaseShape {
    private float lastX;
	private float lastY;
    private Bitmap eraserIcon;

    @Override
    public void onTouchDown(Point point) {
		super.onTouchDown(point);
		// The path is not reset during the gesture, so each move extends the same stroke from this
		// point.
		path.moveTo(point.x, point.y);
		lastX = point.x;
		lastY = point.y;
	}

    @Override
    public void onTouchMove(Point point) {
		// Each segment uses the previous point as its control point and ends at the midpoint
		// toward the new one, which keeps the joints smooth. For example, last (100,100) and new
		// (110,104) add quadTo(100,100,105,102).
		float dx = Math.abs(point.x - lastX);
		float dy = Math.abs(point.y - lastY);
        if (dx > 0 || dy > 0) {
			path.quadTo(lastX, lastY, (point.x + lastX) / 2, (point.y + lastY) / 2);
            lastX = point.x;
            lastY = point.y;
        } else if (dx == 0 || dy == 0) {
			path.quadTo(lastX, lastY, (point.x + 1 + lastX) / 2, (point.y + 1 + lastY) / 2);
            lastX = point.x + 1;
            lastY = point.y + 1;
        }
    }

    @Override
    public void onTouchUp(Point point) {
		if (view!=null) {
			view.refresh();
		}
		super.onTouchUp(point);
    }

    public EraseShape(DoodleView view,float strokeWidth) {
        super(view,strokeWidth);
        // The base constructor ran its own private initPaint; this call replaces that setup with
        // the eraser's.
        initPaint();
        eraserIcon = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.erase_icon);
		eraserIcon = Bitmap.createScaledBitmap(eraserIcon,
				(int) view.getContext().getResources().getDimension(R.dimen.dimen_22),
				(int) view.getContext().getResources().getDimension(R.dimen.dimen_22), true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void drawEraser(Canvas canvas) {
		if (view!=null) {
			view.refresh();
		}
		// Centred on the last point by subtracting half the icon's width and height.
		canvas.drawBitmap(eraserIcon, lastX - eraserIcon.getWidth() / 2, lastY - eraserIcon.getHeight() / 2, null);
    }

    public void initPaint() {
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(Color.BLUE);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.SQUARE);
        this.paint.setStrokeWidth(DoodleConfig.WIDTH_SMALL_FLOAT * DoodleConfig.shapeAlpha);
        // CLEAR sets covered pixels to transparent whatever the paint's colour, so the blue never
        // shows.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

}
