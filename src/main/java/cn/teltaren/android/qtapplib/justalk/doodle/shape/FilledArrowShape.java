/*
 * Builds a filled arrow from the touch-down point to the current finger position. onTouchDown
 * fixes the tail, each onTouchMove rebuilds the whole outline with drawArrowHead, and onDraw fills
 * it. The head comes from rotateVector, which turns the shaft direction by a fixed angle and
 * rescales it. Unlike the other shapes, the touch methods do not call the base class, so onTouchUp
 * leaves the path in place.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

public class FilledArrowShape extends BaseShape {
    /**
     * Fixed head size in pixels: with 50 and 25, each head edge is about 55.9 long and about 26.6
     * degrees off the shaft.
     */
    private double headLength = 50;
    private double headWidth = 25;
    private float lastX;
    private float lastY;

    public FilledArrowShape(DoodleView view, float strokeWidth) {
        super(view, strokeWidth);
        initPaint();
    }

    @Override
    public void onTouchDown(Point point) {
        path.moveTo(point.x, point.y);
        lastX = point.x;
        lastY = point.y;
    }

    @Override
    public void onTouchMove(Point point) {
        // The reset also drops the moveTo from onTouchDown; drawArrowHead starts its own subpath.
        path.reset();
        drawArrowHead((int) lastX, (int) lastY, point.x, point.y);
    }

    @Override
    public void onTouchUp(Point point) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    protected void initPaint() {
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(DoodleConfig.currentColor);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.SQUARE);
        this.paint.setStrokeWidth(DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha);
        this.paint.setXfermode(null);
    }

    public void drawArrowHead(int sx, int sy, int ex, int ey) {
        // The head's half-angle and side length: atan(25/50) is about 0.4636 rad and sqrt(25²+50²)
        // about 55.9.
        double ang = Math.atan(headWidth / headLength);
        double len = Math.sqrt(headWidth * headWidth + headLength * headLength);
        // Each wing offset is the tail-to-tip vector rotated by plus or minus that angle and
        // scaled to that length; subtracting it from the tip gives the wing point.
        double[] poZ = rotateVector(ex - sx, ey - sy, ang, true, len);
        double[] poY = rotateVector(ex - sx, ey - sy, -ang, true, len);

        double tHx = ex - poZ[0];//箭头左侧点的x坐标
        double tHy = ey - poZ[1];//箭头左侧点的y坐标
        double tVx = ex - poY[0];//箭头右侧点的x坐标
        double tVy = ey - poY[1];//箭头右侧点的y坐标

        // Truncated to whole pixels.
        float zX = new Double(tHx).intValue();
        float zY = new Double(tHy).intValue();
        float yX = new Double(tVx).intValue();
        float yY = new Double(tVy).intValue();

        // When the tip is within 50 px of the tail on both axes, only the head triangle is drawn,
        // with no shaft.
        if (Math.abs(sx - ex) <= 50 && Math.abs(sy - ey) <= 50) {
            path.moveTo(zX, zY);
            path.lineTo(ex, ey);
            path.lineTo(yX, yY);
        } else {
            float dx = yX - zX;
            float dy = yY - zY;
            // Projects the tip onto the line through the two wing points; (X,Y) is the foot of
            // that projection. For example, tail (0,0) and tip (100,0) give wings (50,-25) and
            // (50,25), t = 0.5 and foot (50,0).
            float t = ((ex - zX) * dx + (ey - zY) * dy) / (dx * dx + dy * dy);
            float X = zX + t * dx;
            float Y = zY + t * dy;

            // The midpoints between the foot and each wing set the shaft's width at the head,
            // (50,-12.5) and (50,12.5) in that example, so the shaft tapers to a point at the
            // tail.
            float pMz_x = (X + zX) * 1 / 2;
            float pMz_y = (Y + zY) * 1 / 2;

            float pMy_x = (X + yX) * 1 / 2;
            float pMy_y = (Y + yY) * 1 / 2;

            path.moveTo(sx, sy);
            path.lineTo(pMz_x, pMz_y);
            path.lineTo(zX, zY);
            path.lineTo(ex, ey);//设置路径为直线
            path.lineTo(yX, yY);
            path.lineTo(pMy_x, pMy_y);//设置路径为直线

        }
        // Closing joins the last point back to the first one (the tail, or the first wing in the
        // short case), making a polygon that the FILL paint fills.
        path.close();//封闭绘画区域
    }

    /**
     * Rotates (px,py) by ang radians with the standard rotation formula and, when isChLen is set,
     * rescales it to newLen; when isChLen is not set, the result stays (0,0).
     */
    public double[] rotateVector(int px, int py, double ang, boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

}
