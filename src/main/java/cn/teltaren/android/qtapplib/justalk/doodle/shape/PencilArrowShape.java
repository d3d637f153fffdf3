/*
 * Draws a line arrow: a shaft from the touch-down point to the finger, plus two wing strokes at
 * the tip. onTouchDown reloads width and colour from DoodleConfig and fixes the tail; each
 * onTouchMove rebuilds the path with drawArrow; onDraw strokes it; onTouchUp clears it through the
 * base class. Head size grows with strokeScale, which onTouchDown and the controller keep equal to
 * the shared stroke width. drawPencil draws an icon at the finger.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

public class PencilArrowShape extends BaseShape {
    private Bitmap pencilIcon;

    private float startX;
    private float startY;
    private float lastX;
    private float lastY;

    private double angle;
    private double cosAngle;
    private double sinAngle;

    @Override
	public void onTouchDown(Point point) {
		// The base call may switch to the pen width, but the next lines set the stroke width
		// again, so the arrow always draws with strokeWidth.
		super.onTouchDown(point);
		paint.setStrokeWidth(DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha);
		paint.setColor(DoodleConfig.currentColor);
		// Picks up any width change made since the shape was selected, so the head matches the
		// stroke.
		strokeScale = DoodleConfig.strokeWidth;
		path.moveTo(point.x, point.y);
		startX = point.x;
		startY = point.y;
		lastX = point.x;
		lastY = point.y;
	}

    @Override
    public void onTouchMove(Point point) {
		// Rebuilt from scratch on every move, so only the latest arrow remains; the tail stays at
		// the touch-down point.
		path.reset();
		drawArrow((int) startX, (int) startY, point.x, point.y);
		lastX = point.x;
		lastY = point.y;
	}

    @Override
    public void onTouchUp(Point point) {
		super.onTouchUp(point);
	}

    public PencilArrowShape(DoodleView view,float strokeWidth) {
        super(view,strokeWidth);
        // Runs after the base constructor's private setup, so this version defines the paint.
        initPaint();
        strokeScale = strokeWidth;
        // The head is 5 times strokeScale times shapeAlpha; drawArrow recomputes it, so these
        // values hold only until the first move.
        headWidth = BASE_HEAD_SCALE * strokeScale * DoodleConfig.shapeAlpha;
        headLength = BASE_HEAD_SCALE * strokeScale * DoodleConfig.shapeAlpha;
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
			// The icon's bottom-left corner sits at the finger, as in CircleShape.
			canvas.drawBitmap(pencilIcon, lastX, lastY - pencilIcon.getHeight(), null);
		}
	}

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }


	protected void initPaint() {
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(DoodleConfig.currentColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(DoodleConfig.strokeWidth * DoodleConfig.shapeAlpha);
        this.paint.setXfermode(null);
    }

	private float wingLeftX;
	private float wingLeftY;
	private float wingRightX;
	private float wingRightY;
	private double headLength = 5.0D;
	private final double baseScale = 5.0D;
	private double headWidth = 5.0D;

    /**
     * The wings sit around the point headLength back from the tip toward the tail, each
     * headWidth/2 to one side. For example, tail (0,0), tip (100,0), strokeScale 2 and shapeAlpha
     * 1 give a head of 10, an angle of pi, and wings at (90,-5) and (90,5).
     */
    public void drawArrow(int sx, int sy, int ex, int ey) {
		startX = sx;
		startY = sy;
		headWidth = BASE_HEAD_SCALE * strokeScale * DoodleConfig.shapeAlpha;
		headLength = BASE_HEAD_SCALE * strokeScale * DoodleConfig.shapeAlpha;
        double d = distance((int) startX, (int) startY, ex, ey);
        // Caps the head at half the arrow's length: an arrow 12 px long with a head of 10 gets a
        // head of 6, and a zero-length arrow gets none.
        if (headLength >= 0.5 * d) {
			headWidth = 0.5 * d;
			headLength = 0.5 * d;
		}
		// Direction from the tip back toward the tail; when the two points coincide, atan2(0,0)
		// gives 0.
		angle = Math.atan2(startY - ey, startX - ex);
		cosAngle = Math.cos(angle);
		sinAngle = Math.sin(angle);
        wingLeftX = (float) (ex + headLength * cosAngle - headWidth / 2 * sinAngle);
        wingLeftY = (float) (ey + headLength * sinAngle + headWidth / 2 * cosAngle);

        wingRightX = (float) (ex + headLength * cosAngle + headWidth / 2 * sinAngle);
        // Equals ey + headLength·sin − headWidth/2·cos, the mirror of the left wing across the
        // shaft.
        wingRightY = (float) (ey - (headWidth / 2 * cosAngle - headLength * sinAngle));
        path.moveTo(startX, startY);//起始点坐标
        path.lineTo(ex, ey);//结束点坐标
        // Starts a new subpath at the left wing, so the head is drawn as wing, tip, wing without
        // joining the shaft.
        path.moveTo(wingLeftX, wingLeftY);
        path.lineTo(ex, ey);//终点坐标
        path.lineTo(wingRightX, wingRightY);
	}

    private double distance(int sx, int sy, int ex, int ey) {
		double dx = Math.pow(sx - ex, 2);
		double dy = Math.pow(sy - ey, 2);
		return Math.sqrt(dx + dy);
	}

    private final static double BASE_HEAD_SCALE = 5.0;  //箭头头部做大小（默认设置为箭头大小的5倍，再和比例缩放比例乘积做真实大小）
    /**
     * The width the head is scaled by; 0 until the constructor sets it, then updated by
     * onTouchDown and ShapeController.useArrow.
     */
    public double strokeScale = 0;
}
