/*
 * Records a freehand stroke as a smoothed path. A touch down starts the path, each move appends a
 * quadratic curve, and onDraw strokes the whole path with the paint set up in the constructor.
 * lastX and lastY hold the previous touch point, which both shapes the next curve and places the
 * pencil icon, so onTouchDown must run before any move.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;

public class FreehandShape extends BaseShape {

    private float lastX;
    private float lastY;
    private Bitmap pencilIcon;

    public FreehandShape(DoodleView view, float canvasRatio) {
        super(view,canvasRatio);
        initPaint();
        pencilIcon = BitmapFactory.decodeResource(
                view.getContext().getResources(), R.drawable.ic_pencil);
        // The decoded icon is scaled to a square whose side is the dimen_22 dimension, truncated
        // to whole pixels.
        pencilIcon = Bitmap.createScaledBitmap(pencilIcon, (int) view.getContext().getResources().getDimension(R.dimen.dimen_22), (int) view.getContext().getResources().getDimension(R.dimen.dimen_22), true);
    }

    @Override
    public void onTouchDown(Point point) {
        super.onTouchDown(point);
        path.moveTo(point.x, point.y);
        lastX = point.x;
        lastY = point.y;
    }

    @Override
    public void onTouchMove(Point point) {
        float dx = Math.abs(point.x - lastX);
        float dy = Math.abs(point.y - lastY);
        //这样就实现了分段顺滑处理，对这个过程做下解释：
        //1.最开始是Down事件，调用path.moveTo(point.x, point.y)，然后记录下x、y坐标
        //2.接下来执行Move事件，调用quadTo(lastX,lastY,(lastX+x)/2,(lastY+y)/2)，做条二阶贝塞尔曲线。
        //3.走到这一步我们让上次执行的x、y事件做为这次曲线的辅助点。这样就实现了顺滑。
         if (dx > 0 || dy > 0) {
             // Example: last point (10,10) and new point (20,30) give control (10,10) and end
             // (15,20). The curve stops at the midpoint, so the stroke trails half a step behind
             // the finger.
             path.quadTo(lastX, lastY, (point.x + lastX) / 2, (point.y + lastY) / 2);
             lastX = point.x;
             lastY = point.y;
         }else if (dx == 0 || dy == 0) {
             // no movement: shift by one pixel so a segment is still drawn
             path.quadTo(lastX, lastY, (point.x+1 + lastX) / 2, (point.y+1 + lastY) / 2);
             lastX = point.x+1;
             lastY = point.y+1;
         }
    }

    @Override
    public void onTouchUp(Point point) {

        DoodleView doodleView = this.view ;
        if(!(doodleView ==null)){
            doodleView.refresh();
        }

        super.onTouchUp(point);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void initPaint() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(DoodleConfig.currentColor);
        paint.setStyle(Paint.Style.STROKE);
        // The width is the configured stroke width scaled by shapeAlpha; for instance 6 times 0.5
        // gives a 3-pixel stroke.
        paint.setStrokeWidth(DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha);
        paint.setXfermode(null);
    }

    public void drawPencilIcon(Canvas canvas) {
        DoodleView doodleView = this.view ;
        if(!(doodleView ==null)){
            doodleView.refresh();
        }
        if(!(pencilIcon ==null)){
            // The icon's bottom-left corner sits on the last touch point, so the pencil tip
            // appears at the end of the stroke.
            canvas.drawBitmap(pencilIcon, lastX , lastY - pencilIcon.getHeight(), null);
        }

    }


}
