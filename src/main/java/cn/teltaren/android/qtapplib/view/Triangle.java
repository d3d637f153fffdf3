package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.TextView;

/**
 * The pointer under a toolbar pop-up panel: a filled triangle pointing down, spanning the view's
 * width at the top with its apex at the bottom centre. Its size comes from setWidth/setHeight.
 */
public class Triangle extends TextView {

    /** Default size in dp, for callers that size the view themselves. */
    public static float triangleWidth = 24f;
    public static float triangleHeight = 8f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public Triangle(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#cc000000"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() / 2f, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
