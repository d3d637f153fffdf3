/*
 * Draws an axis-aligned rectangle spanned by the touch-down point and the latest touch point.
 * onTouchDown stores the start and resets the corners and rect. Each move stores the end and calls
 * initPaint, which sorts the two points into corners and rebuilds rect through updateRect. onDraw
 * draws rect with the inherited paint. setBounds writes rect directly, without the corners, and
 * lastX and lastY track the touch for drawPencilIcon.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

public class RectShape extends BaseShape {
    private Point topLeft, bottomRight, topRight, bottomLeft;

    private Rect rect;
    private Bitmap pencilIcon;

    private float lastX;
    private float lastY;

    public RectShape(DoodleView view, float canvasRatio) {
        super(view, canvasRatio);
        initPoints();
        pencilIcon = BitmapFactory.decodeResource(
                view.getContext().getResources(), R.drawable.ic_pencil);
        pencilIcon = Bitmap.createScaledBitmap(pencilIcon, (int) view.getContext().getResources().getDimension(R.dimen.dimen_22), (int) view.getContext().getResources().getDimension(R.dimen.dimen_22), true);

    }

    private void initPoints() {
        topLeft = new Point();
        bottomRight = new Point();
        topRight = new Point();
        bottomLeft = new Point();

        rect = new Rect();
    }

    @Override
    public void onTouchDown(Point point) {
        super.onTouchDown(point);
        startPoint.set(point.x, point.y);
        rect.setEmpty();
        // initPoints replaces the corner points and rect with new zeroed objects, so each stroke
        // starts from an empty rect.
        initPoints();
        lastX = point.x;
        lastY = point.y;
    }

    @Override
    public void onTouchMove(Point point) {
        super.onTouchMove(point);
        endPoint.set(point.x, point.y);
        initPaint();
        lastX = point.x;
        lastY = point.y;
    }

    @Override
    public void onTouchUp(Point point) {
        super.onTouchUp(point);
    }

    public void drawPencilIcon(Canvas canvas) {
        if (view != null) {
            view.refresh();
        }
        if (!(pencilIcon == null)) {
            // The icon's bottom-left corner is placed at the last touch point, so the pencil tip
            // marks the dragged corner.
            canvas.drawBitmap(pencilIcon, lastX, lastY - pencilIcon.getHeight(), null);
        }
    }

    public void initPaint() {
        // Whatever the drag direction, topLeft ends up with the smaller x and y and bottomRight
        // with the larger ones, and these are all updateRect reads. For example, start (10,50) and
        // end (40,20) take the right-and-up branch and give rect (10,20,40,50).
        if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) { // dragged right and down
            topLeft.set(startPoint.x, startPoint.y);
            bottomRight.set(endPoint.x, endPoint.y);
            topRight.set(topLeft.x, bottomRight.y);
            bottomLeft.set(bottomRight.x, topLeft.y);
        } else if (startPoint.x < endPoint.x && startPoint.y > endPoint.y) { // dragged right and up
            topRight.set(startPoint.x, startPoint.y);
            bottomLeft.set(endPoint.x, endPoint.y);
            topLeft.set(topRight.x, bottomLeft.y);
            bottomRight.set(bottomLeft.x, topRight.y);
        } else if (startPoint.x > endPoint.x && startPoint.y > endPoint.y) { // dragged left and up
            bottomRight.set(startPoint.x, startPoint.y);
            topLeft.set(endPoint.x, endPoint.y);
            topRight.set(topLeft.x, bottomRight.y);
            bottomLeft.set(bottomRight.x, topLeft.y);
        } else if (startPoint.x > endPoint.x && startPoint.y < endPoint.y) { // dragged left and down
            bottomLeft.set(startPoint.x, startPoint.y);
            topRight.set(endPoint.x, endPoint.y);
            topLeft.set(topRight.x, bottomLeft.y);
            bottomRight.set(bottomLeft.x, topRight.y);
        }
        // When start and end share an x or a y, no branch runs. The corners then keep their values
        // from the previous move, or zero right after a touch down, and rect is rebuilt from them
        // unchanged.
        updateRect();
    }

    public void updateRect() {
        rect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    @Override
    public void setColor(int mainColor) {
        super.setColor(mainColor);

    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }

    @Override
    public void clear() {
        rect.setEmpty();
        super.clear();
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // The values go into rect as given, with no ordering, and the corner points are left as
        // they were. The next move's initPaint therefore overwrites these bounds.
        rect.set(left, top, right, bottom);
    }

}
