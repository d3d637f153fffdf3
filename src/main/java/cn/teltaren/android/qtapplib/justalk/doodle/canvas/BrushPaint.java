/*
 * Builds a Paint for doodling whose stroke width is a fraction of the default display's width, so
 * strokes keep the same size relative to any screen. The constructor reads that width once and
 * sets up either a red pen with round caps and joins or an eraser. The two setters later rescale
 * the stroke using the stored screen width.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.canvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Display;
import android.view.WindowManager;

public class BrushPaint extends Paint {

    public static final int TYPE_PEN = 0;
    public static final int TYPE_ERASER = 1;

    public static final double WIDTH_SMALL = 0.005555;		//1/180
    public static final double WIDTH_MEDIUM = 0.010416;		//1/96
    public static final double WIDTH_LARGE = 0.020833;		//1/48

    /**
     * Width of the default display in pixels, read once in the constructor; every stroke width is
     * multiplied by it.
     */
    private int screenWidth;

    public BrushPaint(Context context, int brushType) {
        super();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();          //获取屏幕宽度
        screenWidth = d.getWidth();

        // Any other brushType leaves the Paint at its defaults, apart from the stored width.
        if (brushType == TYPE_PEN) {
            this.setAntiAlias(true);
            this.setDither(true);
            this.setColor(Color.RED);
            this.setStyle(Style.STROKE);
            this.setStrokeJoin(Paint.Join.ROUND);
            this.setStrokeCap(Paint.Cap.ROUND);
            this.setStrokeWidth((float) (screenWidth * WIDTH_LARGE));
        } else if (brushType == TYPE_ERASER) {
            this.setAntiAlias(true);
            this.setDither(true);
            this.setColor(Color.WHITE);
            this.setStyle(Style.STROKE);
            this.setStrokeJoin(Paint.Join.ROUND);
            this.setStrokeCap(Paint.Cap.ROUND);
            // The eraser is five times the large pen: on a 1080 px wide screen the pen is about
            // 22.5 px and the eraser about 112.5 px.
            this.setStrokeWidth((float) (screenWidth * WIDTH_LARGE * 5));
            // DST_OUT scales the destination by one minus the source alpha, so the opaque white
            // stroke makes covered pixels transparent instead of painting them white.
            this.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
    }

    public void setWidthRatio(double widthRatio) {
        this.setStrokeWidth((float) (screenWidth * widthRatio));
    }

    public void setEraserWidthRatio(double widthRatio) {
        // Uses the same factor of 5 as the constructor, so passing WIDTH_LARGE restores the
        // initial eraser width.
        this.setStrokeWidth((float) (screenWidth * widthRatio * 5));
    }
}
