/*
 * Draws a bordered triangle that points left, right, up or down and fills the whole view. The XML
 * constructors read a border colour, a fill colour and a direction string from styled attributes,
 * and initPaint then copies both colours into two paints. That order matters: the paints take the
 * colours as they are when initPaint runs, so it must come after updatePara. onDraw fills the
 * triangle with one paint and then strokes only its two slanted sides with the other, leaving the
 * base edge with no border line.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;

public class GuidTriangleView extends View {
    private Paint paint1, paint2;
    private Context context;

    private int borderColor = Color.GRAY;
    private int fillColor = Color.WHITE;
    private String guidDirection = "left";

    /**
     * Without attributes the defaults apply: gray border, white fill, pointing left.
     */
    public GuidTriangleView(Context context) {
        super(context);
        initPaint(context);
    }

    public GuidTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 读取xml参数
        updatePara(context, attrs);
        // 设置画笔
        initPaint(context);
    }

    public GuidTriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 读取xml参数
        updatePara(context, attrs);
        // 设置画笔
        initPaint(context);
    }

    /**
     * 获取xml定义的参数
     * 
     */
    private void updatePara(Context context, AttributeSet attrs) {
        TypedArray pa = context.obtainStyledAttributes(attrs, R.styleable.GuidTriangleView);
        borderColor = pa.getColor(R.styleable.GuidTriangleView_gtv_border_color, Color.GRAY);
        fillColor = pa.getColor(R.styleable.GuidTriangleView_gtv_fill_color, Color.WHITE);
        // If the direction attribute is missing, this yields null, no branch in onDraw matches,
        // and the view draws nothing.
        guidDirection = pa.getString(R.styleable.GuidTriangleView_gtv_guide_direction);
        pa.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path qpath = new Path();

        // The size is re-read on every draw; the apex uses integer division, so a height of 15
        // puts a left-pointing apex at y=7.
        int width = getWidth();
        int height = getHeight();

        if ("left".equals(guidDirection)) {
            qpath.moveTo(width, 0);
            qpath.lineTo(width, height);
            qpath.lineTo(0, height / 2);
            qpath.close(); // 使这些点构成封闭的多边形
            canvas.drawPath(qpath, paint1);

            // 画出外边框
            canvas.drawLine(width, 0, 0, height / 2, paint2);
            canvas.drawLine(width, height, 0, height / 2, paint2);

        } else if ("right".equals(guidDirection)) {
            qpath.moveTo(0, 0);
            qpath.lineTo(0, height);
            qpath.lineTo(width, height / 2);
            qpath.close(); // 使这些点构成封闭的多边形
            canvas.drawPath(qpath, paint1);

            // 画出外边框
            canvas.drawLine(0, 0, width, height / 2, paint2);
            canvas.drawLine(0, height, width, height / 2, paint2);

        } else if ("up".equals(guidDirection)) {

            qpath.moveTo(0, height);
            qpath.lineTo(width, height);
            qpath.lineTo(width / 2, 0);
            qpath.close(); // 使这些点构成封闭的多边形
            canvas.drawPath(qpath, paint1);

            // 画出外边框
            canvas.drawLine(0, height, width / 2, 0, paint2);
            canvas.drawLine(width / 2, 0, width, height, paint2);

        } else if ("down".equals(guidDirection)) {
            qpath.moveTo(0, 0);
            qpath.lineTo(width, 0);
            qpath.lineTo(width / 2, height);
            qpath.close(); // 使这些点构成封闭的多边形
            canvas.drawPath(qpath, paint1);

            // 画出外边框
            canvas.drawLine(0, 0, width / 2, height, paint2);
            canvas.drawLine(width, 0, width / 2, height, paint2);

        }
    }

    private void initPaint(Context context) {
        this.context = context;
        int borderWidth = DimensionUtil.dip2px(this.context, 1.0f);

        paint1 = new Paint();
        paint1.setColor(fillColor);
        // FILL_AND_STROKE with the 1dp stroke makes the fill spread half a stroke past the path,
        // so it lies under the border lines.
        paint1.setStrokeWidth(borderWidth);
        paint1.setStyle(Paint.Style.FILL_AND_STROKE);

        paint2 = new Paint();
        paint2.setColor(borderColor);
        // drawLine uses only this stroke width and colour, so the paint's default FILL style makes
        // no difference to the border lines.
        paint2.setStrokeWidth(borderWidth);

    }

}
