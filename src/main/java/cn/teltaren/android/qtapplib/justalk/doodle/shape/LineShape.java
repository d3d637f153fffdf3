/*
 * Draws a straight line between startPoint2 and endPoint2, which onDraw, isNearLine and clear all
 * use. onTouchDown records the start in the inherited startPoint. Each move copies that start into
 * startPoint2 and sets endPoint2, so the line follows the finger. setStart and setEnd set the same
 * two ends directly. lastX and lastY follow the touch so drawPencilIcon can place the icon at the
 * line's tip.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

public class LineShape extends BaseShape {
    private Point startPoint2 = new Point();
    private Point endPoint2 = new Point();
    private Rect dirtyRect = new Rect();
    private Rect oldDirtyRect = new Rect();
    private float lastX;
    private float lastY;

    private Bitmap pencilIcon;

    public LineShape(DoodleView view, float canvasRatio) {
        super(view, canvasRatio);
        pencilIcon = BitmapFactory.decodeResource(
                view.getContext().getResources(), R.drawable.ic_pencil);
        pencilIcon = Bitmap.createScaledBitmap(pencilIcon, (int) view.getContext().getResources().getDimension(R.dimen.dimen_22), (int) view.getContext().getResources().getDimension(R.dimen.dimen_22), true);
    }

    @Override
    public void onTouchDown(Point point) {
        super.onTouchDown(point);
        startPoint.set(point.x, point.y);
        anchorX = 0;
        lastX = point.x;
        lastY = point.y;
    }

    @Override
    public void onTouchMove(Point point) {
        // onTouchMove does not call the base class. startPoint2 is refreshed from startPoint on
        // every move, so until the first move onDraw still uses the previous ends, or zero after
        // clear or construction.
        startPoint2.set(startPoint.x, startPoint.y);
        endPoint2.set(point.x, point.y);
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
            // Drawn with its bottom-left corner at the last touch point, so the pencil tip marks
            // the moving end of the line.
            canvas.drawBitmap(pencilIcon, lastX, lastY - pencilIcon.getHeight(), null);
        }
    }

    public boolean isNearLine(Point viewpoint) {
        boolean isis = false;
        double len = Math.sqrt((startPoint2.x - endPoint2.x) * (startPoint2.x - endPoint2.x) + (startPoint2.y - endPoint2.y) * (startPoint2.y - endPoint2.y));
        // the point is on the line when its distances to both ends add up to the line length, within 5
        double pop = Math.sqrt(
                (viewpoint.x - startPoint2.x) * (viewpoint.x - startPoint2.x) + (viewpoint.y - startPoint2.y) * (viewpoint.y - startPoint2.y))
                + Math.sqrt((viewpoint.x - endPoint2.x) * (viewpoint.x - endPoint2.x) + (viewpoint.y - endPoint2.y) * (viewpoint.y - endPoint2.y));
        // Example: for a line from (0,0) to (30,40), length 50, the point (3,4) has distances 5
        // and 45, sum 50, so it counts as near. The point (0,10) gives 10 plus about 42.4, sum
        // 52.4, which is still within the band of 5.
        if (pop >= len && pop <= len + 5) {
            isis = true;

        } else {
            isis = false;
        }
        return isis;

    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawLine(startPoint2.x, startPoint2.y, endPoint2.x, endPoint2.y, paint);
    }

    @Override
    public void clear() {
        // set(0, 0) returns each coordinate to its initial zero value.
        startPoint2.set(0, 0);
        endPoint2.set(0, 0);
        dirtyRect.setEmpty();
        oldDirtyRect.setEmpty();
        super.clear();
    }


    //设置起始点坐标值
    public void setStart(float left, float top) {
        // The cast truncates each coordinate to int, so 12.7 becomes 12; setEnd does the same.
        startPoint2.set((int) (left), (int) (top));
    }

    //设置结束点坐标值
    public void setEnd(float right, float bottom) {
        endPoint2.set((int) (right), (int) (bottom));
    }


}
