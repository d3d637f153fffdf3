/*
 * Draws an ellipse inside the rectangle spanned by the touch-down point and the current finger
 * position. onTouchDown stores the start point and empties the oval; each onTouchMove sorts the
 * two points into corners and rebuilds the oval. onDraw strokes it, and onTouchUp clears it
 * through the base class. A scaled pencil icon can be drawn at the last touch point to mark the
 * finger.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

public class CircleShape extends BaseShape {
    private Point topLeft;
    private Point topRight;
    private Point bottomRight;
    private Point bottomLeft;
    private RectF oval;
	private float lastX;
	private float lastY;
    private Bitmap pencilIcon;

    /**
     * Runs on every touch-down as well as in the constructor, so each gesture starts from fresh
     * corner points at (0,0).
     */
    private void initPoints() {
        topLeft = new Point();
        bottomRight = new Point();
        topRight = new Point();
        bottomLeft = new Point();
        oval = new RectF();
    }

    @Override
    public void onTouchDown(Point p) {
        super.onTouchDown(p);
        startPoint.set(p.x, p.y);
        oval.setEmpty();
        initPoints();
		lastX = p.x;
		lastY = p.y;
    }

    @Override
    public void onTouchMove(Point p) {
        endPoint.set(p.x, p.y);
        updateCorners();
		lastX = p.x;
		lastY = p.y;
	}

    @Override
    public void onTouchUp(Point point) {
		super.onTouchUp(point);
	}

    public CircleShape(DoodleView view,float strokeWidth) {
        super(view,strokeWidth);
        initPoints();
        // Decoded and scaled to the dimen_22 size once per instance; ShapeController keeps the
        // instance, so this runs only on first selection or after reset.
        pencilIcon = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.ic_pencil);
		pencilIcon = Bitmap.createScaledBitmap(pencilIcon,
				(int) view.getContext().getResources().getDimension(R.dimen.dimen_22),
				(int) view.getContext().getResources().getDimension(R.dimen.dimen_22), true);
    }

	public void drawPencil(Canvas canvas) {
		if (view!=null) {
			view.refresh();
		}
		if (null != pencilIcon) {
			// The icon's bottom-left corner sits at the last touch point, so it appears above and
			// to the right of the finger.
			canvas.drawBitmap(pencilIcon, lastX, lastY - pencilIcon.getHeight(), null);
		}
	}

    /**
     * Every branch leaves topLeft with the smaller x and y and bottomRight with the larger,
     * whichever way the finger moved. For example, start (10,50) and end (40,20) take the second
     * branch and give topLeft (10,20) and bottomRight (40,50). If either coordinate is equal, no
     * branch runs and the corners from the previous move are kept.
     */
    public void updateCorners() {
        if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) {
            topLeft.set(startPoint.x, startPoint.y);
            bottomRight.set(endPoint.x, endPoint.y);
            topRight.set(topLeft.x, bottomRight.y);
            bottomLeft.set(bottomRight.x, topLeft.y);
        } else if (startPoint.x < endPoint.x && startPoint.y > endPoint.y) {
            topRight.set(startPoint.x, startPoint.y);
            bottomLeft.set(endPoint.x, endPoint.y);
            topLeft.set(topRight.x, bottomLeft.y);
            bottomRight.set(bottomLeft.x, topRight.y);
        } else if (startPoint.x > endPoint.x && startPoint.y > endPoint.y) {
            bottomRight.set(startPoint.x, startPoint.y);
            topLeft.set(endPoint.x, endPoint.y);
            topRight.set(topLeft.x, bottomRight.y);
            bottomLeft.set(bottomRight.x, topLeft.y);
        } else if (startPoint.x > endPoint.x && startPoint.y < endPoint.y) {
            bottomLeft.set(startPoint.x, startPoint.y);
            topRight.set(endPoint.x, endPoint.y);
            topLeft.set(topRight.x, bottomLeft.y);
            bottomRight.set(bottomLeft.x, topRight.y);
        }
        applyBounds();
    }

    /**
     * Only topLeft and bottomRight define the oval.
     */
    public void applyBounds() {
        float left = topLeft.x;
        float top = topLeft.y;
        float right = bottomRight.x;
        float bottom = bottomRight.y;
        oval.set(left, top, right, bottom);
    }

    @Override
    public void setColor(int currentColor) {
        super.setColor(currentColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawOval(oval, paint);
    }

    @Override
    public void clear() {
        // With the oval empty, onDraw draws nothing until a move sets it again.
        oval.setEmpty();
        super.clear();
    }

    public void setBounds(int left, int top, int width, int height) {
        oval.set(left, top, width, height);
    }
}
