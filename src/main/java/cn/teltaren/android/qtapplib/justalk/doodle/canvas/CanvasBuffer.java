/*
 * Holds the drawing state of a doodle surface: a cache bitmap and a save bitmap, each paired with
 * a canvas, plus the last touch point, translation, scale and pivot, alpha, enable flags and a
 * logical size. The fields are public and written by callers; the class itself only creates the
 * canvases and frees the bitmaps. Constructing one also resets the shared DoodleConfig stroke
 * width to WIDTH_MID.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import cn.teltaren.android.qtapplib.justalk.DoodleConfig;

public class CanvasBuffer {
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    public Bitmap cacheBitmap;
    public Bitmap saveBitmap;

    public Canvas cacheCanvas;
    public Canvas saveCanvas;

    public float lastX;
    public float lastY;

    public float translateX = 0F;
    public float translateY = 0F;

    public float scale = 0F;
    public float pivotX;
    public float pivotY;
    public int zoomX = 1;
    public int zoomY = 1;

    public float alpha = 0F;
    public boolean drawingEnabled = true;
    public boolean saveEnabled = true;

    public Point anchor;
    private int width = 0;
    private int height = 0;

    /**
     * Start at the smallest int, so any coordinate compared against them is larger.
     */
    public int maxX = Integer.MIN_VALUE;
    public int maxY = Integer.MIN_VALUE;

    public static final String savePath = "/testSaveView/";
    public int pointerId = -1;

    /**
     * Both canvases are created with no bitmap attached.
     */
    public CanvasBuffer(View view) {
        DoodleConfig.strokeWidth = DoodleConfig.WIDTH_MID;
        anchor = new Point();
        cacheCanvas = new Canvas();
        cacheCanvas.drawColor(Color.TRANSPARENT);
        saveCanvas = new Canvas();
        saveCanvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * Recycling frees the pixel memory but leaves the fields pointing at the recycled bitmaps,
     * while release only drops references, so call this before release when discarding the buffer.
     */
    public void recycleAll() {
        recycleCache();
        recycleSave();
    }

    public void recycleCache() {
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
        }
    }

    public void recycleSave() {
        if (saveBitmap != null) {
            saveBitmap.recycle();
        }
    }

    /**
     * Afterwards every bitmap and canvas field is null, so any later drawing needs new instances.
     */
    public void release() {
        cacheBitmap = null;
        saveBitmap = null;
        cacheCanvas = null;
        saveCanvas = null;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
