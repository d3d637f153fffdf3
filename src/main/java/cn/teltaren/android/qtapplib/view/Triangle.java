/*
 * Paints a solid white, anti-aliased triangle with its base along the top edge and its tip at the
 * middle of the bottom edge, rebuilt from the view's current size on each draw.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.TextView;

/**
 * The downward arrow under a pop-up menu: a triangle filling the view, base on top.
 */
public class Triangle extends TextView {

    // 三角形默认尺寸 (dp)
    public static float triangleWidth = 24f;
    public static float triangleHeight = 12f;

    private final Paint paint = new Paint();

    public Triangle(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text and background are drawn first, so the triangle is painted over them.
        super.onDraw(canvas);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() / 2f, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
