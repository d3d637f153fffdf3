package cn.teltaren.android.qtapplib.justalk.doodle.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * This interface drives a doodle view. It covers the view size and offsets, the teacher bitmaps
 * and canvases, touch input, undo and redo, and the drawing mode.
 */
public interface DoodleController {
    /**
     * @return  视图宽度
     */
    int getWindowWidth();

    /**
     * 设置绘图区域宽高;
     * @param width
     * @param height
     */
    void setViewSize(int width, int height);

    /**
     * 窗口高度
     * @return
     */
    int getWindowHeight();

    /**
     * 窗口宽度
     * @param width
     */
    void setWindowWidth(int width);

    /**
     * @param height 高度
     */
    void setWindowHeight(int height);

    /**
     * 获取Y坐标最小偏移量;
     * @return 最小Y偏移量
     */
    float getMinOffsetY();

    /**
     * @param minOffsetY 最小Y偏移量
     */
    void setMinOffsetY(float minOffsetY);

    /**
     * @return DoodleView 的 Y坐标偏移量;
     */
    float getOffsetY();

    float getOffsetX();

    /**
     * @param offsetY 設置Y坐标偏移量;
     */
    void setOffsetY(float offsetY);

    void setOffsetX(float offsetX);

    int getDoodleviewtype();

    float getDoodleviewoffsety();

    void setDoodleviewoffsety(float doodleviewoffsety);

    void setDoodleviewtype(int doodleviewtype);

    void drawContent(Canvas canvas, boolean clip);

    Bitmap getTeacherBitmap();

    /**
     * 重设大圖
     * @param mFullBitmap
     */
    void setTeacherBitmap(Bitmap mFullBitmap);

    Bitmap getTeacherGraphBitmap();


    /**
     * 重設塗鴉
     * @param mGraphBitmap
     */
    void setTeacherGraphBitmap(Bitmap mGraphBitmap);

    Canvas getTeacherGraphCanvas();

    /**
     * 设置涂鸦 buffer
     * @param mGraphCanvas 图层
     */
    void setTeacherGraphCanvas(Canvas mGraphCanvas);

    Canvas getTeacherCanvas();

    /**
     * @param mCanvas 设置mCanvas
     */
    void setTeacherCanvas(Canvas mCanvas);

    /**
     * @param isTouch 设置能否触控;
     */
    void setTouchShow(boolean isTouch);

    /**
     * Return Doodle view to init data
     */
    void reset();

    void setReadOnly(boolean readOnly);

    void setInteractive(boolean interactive);

    /**
     * The arguments come as top first and then left, the reverse of the usual x, y order, so
     * callers must pass them that way.
     */
    void scrollTo(int top, int left);

    void handleTouch(MotionEvent me, boolean isMoving);

    void dispatchTouch(MotionEvent me);

    void invalidateView();

    public void recycle();

    public void redo();

    public void undo();

    public void save();

    public void clearDoodle();

    public void refresh();

    public Bitmap mergeBitmaps(Bitmap sb, Bitmap graphs, Bitmap shapes, Bitmap all);

    void setBackground(Bitmap background, int paddingH) ;

    void setDrawMode(int shape, boolean bold);

    /**
     * This sets read-only and freeze-by-client together in one call.
     */
    void setFlags(boolean readOnly, boolean freezeByClient) ;

    void setZoom(float zoom);

    void translate(float dx, float dy);
}
