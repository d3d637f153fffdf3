/*
 * Draws whatever drawable the view holds as a bitmap, painted through a BitmapShader onto one
 * anti-aliased circle. Every image setter, and the constructors, go through initializeBitmap,
 * which rebuilds the bitmap and then calls setup. Size and padding changes call setup directly.
 * setup works out the circle from the padded area and a shader matrix that scales the bitmap to
 * cover it, so onDraw only has to draw that circle. The ready flag holds both paths back until
 * init has run.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the image is scaled to cover the view (like centerCrop) and drawn inside the
 * largest circle that fits the padded area. Any scale type set is kept but has no effect on the
 * drawing.
 */
public class CircleImageView extends ImageView {

    /**
     * ARGB_8888 keeps an alpha channel, so transparent parts of a non-bitmap drawable stay
     * transparent once rendered.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /** Size used to render drawables that have no size of their own, such as colours. */
    private static final int COLOR_DRAWABLE_SIZE = 2;

    /**
     * onDraw uses only this paint, and setup gives it a new shader each time the geometry or image
     * changes.
     */
    private final Paint bitmapPaint = new Paint();
    /**
     * Reused by each setup call and reset first, so an earlier scale or translation never adds to
     * the new one.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Null when no drawable is set or rendering ran out of memory, and onDraw then draws nothing.
     */
    private Bitmap bitmap;
    /**
     * The radius, centerX and centerY are in view coordinates, with the padding already included.
     */
    private float radius;
    private float centerX;
    private float centerY;
    /** False while the super constructor runs, when the fields above are not yet set. */
    private boolean ready;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * ready is set before initializeBitmap so that a drawable stored while the super constructor
     * ran is converted now, because the overridden setters returned early during that call.
     */
    private void init() {
        bitmapPaint.setAntiAlias(true);
        ready = true;
        initializeBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, bitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initializeBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initializeBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initializeBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initializeBitmap();
    }

    private void initializeBitmap() {
        if (!ready) {
            return;
        }
        // getDrawable() returns the drawable that the super setter has just stored, so the bitmap
        // always follows the latest image.
        bitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used as is, and no new bitmap is made.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // A ColorDrawable, or any drawable with a non-positive size, is rendered into a 2x2
            // bitmap, and setup's scaling then stretches it over the circle.
            if (drawable instanceof ColorDrawable || w <= 0 || h <= 0) {
                w = COLOR_DRAWABLE_SIZE;
                h = COLOR_DRAWABLE_SIZE;
            }
            Bitmap result = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return result;
        } catch (OutOfMemoryError e) {
            // When the bitmap cannot be allocated, the view draws nothing instead of failing.
            return null;
        }
    }

    /**
     * Places the bitmap so that it covers the circle, centred, and keeps its aspect ratio.
     */
    private void setup() {
        if (!ready) {
            return;
        }
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // invalidate still runs, so a cleared image disappears from the screen.
        if (bitmap == null || availableWidth <= 0 || availableHeight <= 0) {
            invalidate();
            return;
        }
        // Example: a 200x120 view with no padding gives side 120, left 40, top 0, radius 60 and a
        // centre at (100, 60).
        int side = Math.min(availableWidth, availableHeight);
        float left = getPaddingLeft() + (availableWidth - side) / 2f;
        float top = getPaddingTop() + (availableHeight - side) / 2f;
        radius = side / 2f;
        centerX = left + radius;
        centerY = top + radius;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float scale;
        float dx = 0;
        float dy = 0;
        // Example: a 300x150 bitmap with side 120 gives scale 0.8 and a scaled width of 240, so dx
        // = (120 - 240) / 2 = -60 and the middle 120 px show. A square bitmap takes the else
        // branch, where dy comes out as 0.
        if (bw > bh) {
            // wider than the square: fit the height and centre horizontally
            scale = side / (float) bh;
            dx = (side - bw * scale) * 0.5f;
        } else {
            scale = side / (float) bw;
            dy = (side - bh * scale) * 0.5f;
        }
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        // The translation adds the circle's top-left corner, rounded to whole pixels, so the
        // bitmap sits over the circle and not over the view origin.
        shaderMatrix.postTranslate(Math.round(dx + left), Math.round(dy + top));
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        invalidate();
    }
}
