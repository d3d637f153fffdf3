/*
 * Draws a fixed-size left-pointing triangle in translucent black (alpha 0xcc) over a TextView's
 * normal content. Its size comes from two public static dp values, so changing them affects every
 * instance the next time it draws.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.utils.DimensionUtil;

public class  BlackLeftTriangle extends TextView{

    private Paint paint1;
    private Context context;

    // 三角形相关属性
    public static float triangleWidth = 24f;
    public static float triangleHeight = 8f;
    
    public BlackLeftTriangle(Context context) {
        super(context);
        initPaint(context);
    }

    public BlackLeftTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public BlackLeftTriangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();

        // The names are swapped relative to the drawing: triangleWidth sets the vertical extent
        // and triangleHeight sets the horizontal one. At density 2 the defaults give 48 px and 16
        // px, so the apex is at (0,24) and the base runs down x=16 from y=0 to y=48.
        float width = DimensionUtil.dip2px(context,triangleWidth);
        float height = DimensionUtil.dip2px(context,triangleHeight);

        path.moveTo(0, width/2);
        path.lineTo(height, 0);
        path.lineTo(height, width);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, paint1);
    }

    private void initPaint(Context context) {
        this.context = context;
        // The stroke is 1dp, and FILL_AND_STROKE grows the filled shape by half of that on every
        // side.
        int borderWidth = DimensionUtil.dip2px(this.context, 1.0f);

        paint1 = new Paint();
        paint1.setColor(Color.parseColor("#cc000000"));
        paint1.setStrokeWidth(borderWidth);
        paint1.setStyle(Paint.Style.FILL_AND_STROKE);
        paint1.setAntiAlias(true);

    }


}
