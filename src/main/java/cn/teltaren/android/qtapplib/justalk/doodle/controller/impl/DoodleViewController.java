/*
 * Runs a two-layer doodle surface held in a shared CanvasBuffer: a cache bitmap and canvas, a save
 * bitmap and canvas, and scroll and scale values. drawContent paints the cache layer and then the
 * save layer onto the view. Touch events are shifted by the vertical offset kept in translateX and
 * passed to the current shape of the ShapeController. setInteractive then redraws that shape onto
 * one of the two layers, chosen by the tool bit mask in DoodleConfig. Tool calls pass through to a
 * ToolController built on the same buffer and shape manager. setViewSize must run before drawing
 * so the bitmaps exist; recycle and reset drop them again.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.controller.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;

import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.ShapeController;
import cn.teltaren.android.qtapplib.justalk.doodle.canvas.CanvasBuffer;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.BaseShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.CircleShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.EraseShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.LineShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.RectShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.FreehandShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.PencilArrowShape;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.DoodleController;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.ToolApi;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.contants.AppConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements both interfaces; the tool methods near the end hold no logic and only forward to
 * toolController.
 */
public class DoodleViewController implements DoodleController, ToolApi {
    /**
     * 空间状态
     */
    private CanvasBuffer state;
    /**
     * 图形管理器
     */
    private ShapeController pathManager;

    /**
     * 工具控制器
     */
    private ToolController toolController;
    /**
     * 此View
     */
    private DoodleView view;

    /**
     * 按下点周围的区域
     */
    private Rect touchRect = new Rect();

    /**
     * The ShapeController must exist before the ToolController so both work on the same instance.
     * The first shape is the useRectangle one, with width strokeWidth.
     */
    public DoodleViewController(DoodleView view) {
        this.state = new CanvasBuffer(view);
        this.view = view;
        this.pathManager = new ShapeController();
        pathManager.useRectangle(view, DoodleConfig.strokeWidth);
        // The ToolController gets this same CanvasBuffer, so its flushGraphToTeacher moves pixels
        // between the layers that drawContent paints.
        this.toolController = new ToolController(state, view, pathManager);
    }


    @Override
    public void clearDoodle() {
        // Clearing is done by save, which erases both layers, calls undo and clears the current
        // shape.
        save();
    }

    /**
     * 清空两层画布
     */
    @Override
    public void undo() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // PorterDuff CLEAR sets every pixel of the cache layer to transparent, whatever the paint
        // colour.
        state.cacheCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The same CLEAR paint then wipes the save layer, so both layers end fully transparent.
        state.saveCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // Invalidating makes the view call drawContent again, which now paints two empty layers.
        view.invalidate();
    }

    /**
     * undo() keeps no history of what it wiped, so there is nothing to bring back.
     */
    @Override
    public void redo() {
    }

    /**
     * 绘制view
     */
    @Override
    public void drawContent(Canvas canvas, boolean calcScale) {
        long start = System.currentTimeMillis();
        canvas.drawColor(Color.TRANSPARENT);
        if (state.cacheBitmap != null) {
            // The four-argument drawBitmap takes left and top, so state.scale places the layer
            // horizontally and translateX vertically. The cache layer goes first, so save-layer
            // strokes appear on top of it.
            canvas.drawBitmap(state.cacheBitmap, state.scale, state.translateX, null);
        }
        if (state.saveBitmap != null) {
            canvas.drawBitmap(state.saveBitmap, state.scale, state.translateX, null);
        }
    }

    @Override
    public void setInteractive(boolean isTeacher) {
        // isTeacher picks which DoodleConfig mask drives the redraw: localBrushType when true,
        // currentTool when false.
        int type;
        if (isTeacher) {
            type = DoodleConfig.localBrushType;
        } else {
            type = DoodleConfig.currentTool;
        }
        // Bit 2 (eraser) is tested before any other bit, so it wins even when shape bits are also
        // set.
        if ((type & 2) > 0) {//橡皮
            // The cast expects the current shape to be an EraseShape, which
            // ToolController.setDrawTool selects whenever bit 2 is set.
            if (DoodleConfig.fillEnabled) {
                ((EraseShape) pathManager.getCurrentShape()).drawEraser(state.saveCanvas);
            }
            // Eraser strokes go straight onto the cache layer.
            pathManager.getCurrentShape().onDraw(state.cacheCanvas);
        } else if ((type & 2) == 0) {
            // Bit 4 (pencil) is only reached when bit 2 is clear.
            if ((type & 4) > 0) {//画笔
                if (DoodleConfig.fillEnabled) {
                    if (AppConstants.ismovedoodleview) {
                        ((FreehandShape)pathManager.getCurrentShape()).drawPencilIcon(state.saveCanvas);
                    }
                }
                pathManager.getCurrentShape().onDraw(state.cacheCanvas);
            } else if ((type & 4) == 0) {
                // For the shape tools, the teacher path previews on the save layer; others draw
                // straight onto the cache layer.
                if(isTeacher) {
                    // The save layer is wiped before each redraw, so a shape being dragged shows
                    // only its latest outline. For example, each MOVE of a rectangle erases the
                    // previous rectangle and draws one at the new size.
                    if (state.saveBitmap != null) {
                        state.saveBitmap.eraseColor(Color.TRANSPARENT);
                    }
                    // The checks for bits 8, 16, 32 and 512 are separate ifs, not else-ifs, so
                    // each set bit casts the current shape to its own class.
                    if (8 == (type & 8)) {//线
                        if (AppConstants.ismovedoodleview) {
                            ((LineShape) pathManager.getCurrentShape()).drawPencilIcon(state.saveCanvas);
                        }
                    }
                    if (16 == (type & 16)) {//矩形
                        if (AppConstants.ismovedoodleview) {
                            ((RectShape) pathManager.getCurrentShape()).drawPencilIcon(state.saveCanvas);
                        }
                    }
                    if (32 == (type & 32)) {//圆形
                        if (AppConstants.ismovedoodleview) {
                            ((CircleShape) pathManager.getCurrentShape()).drawPencil(state.saveCanvas);
                        }
                    }
                    if (512 == (type & 512)) {//箭头
                        if (AppConstants.ismovedoodleview) {
                            ((PencilArrowShape) pathManager.getCurrentShape()).drawPencil(state.saveCanvas);
                        }
                    }
                    // The preview lands on the save layer; ToolController.flushGraphToTeacher
                    // later copies it onto the cache layer.
                    pathManager.getCurrentShape().onDraw(state.saveCanvas);
                }else{
                    pathManager.getCurrentShape().onDraw(state.cacheCanvas);
                }
            }
        }
        if (isTeacher) {
            DoodleConfig.localBrushType = type;
        } else {
            DoodleConfig.currentTool = type;
        }
    }


    @Override
    public void setBackground_placeholder() {

    }

    @Override
    public Bitmap mergeBitmaps(Bitmap pic, Bitmap b1, Bitmap b2, Bitmap b3) {
        // The result always has the buffer's size, so larger inputs are cut off at the right and
        // bottom.
        Bitmap pictrue = Bitmap.createBitmap(state.getWidth(), state.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(pictrue);
        canvas.drawColor(Color.TRANSPARENT);
        // Layers are painted at the origin in the order pic, b1, b2, b3, each over the previous
        // one; null arguments are skipped.
        if (pic != null) {
            canvas.drawBitmap(pic, 0, 0, null);
        }
        if (b1 != null) {
            canvas.drawBitmap(b1, 0, 0, null);
        }
        if (b2 != null) {
            canvas.drawBitmap(b2, 0, 0, null);
        }
        if (b3 != null) {
            canvas.drawBitmap(b3, 0, 0, null);
        }
        int sc_all = canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.restore();
        return pictrue;
    }

    @Override
    public void setBackground(Bitmap imgBuffer, int index) {
        // Writes the bitmap as a JPEG into the root of external storage, named after index; index
        // 3 gives "3.jpg".
        File f = new File(Environment.getExternalStorageDirectory()
                + "/"+index+".jpg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(f));
            try {
                // Quality 100 is the highest JPEG quality that Bitmap.compress accepts.
                imgBuffer.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                // The finally block closes the stream even when compress or flush throws. An
                // IOException is only printed, so the caller is never told that the write failed.
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Canvas getTeacherGraphCanvas() {
        // In this class "teacher graph" means the save layer and "teacher" means the cache layer.
        return state.saveCanvas;
    }


    @Override
    public void setTeacherGraphCanvas(Canvas teacherGraphCanvas) {
        this.state.saveCanvas = teacherGraphCanvas;
    }


    @Override
    public Canvas getTeacherCanvas() {
        return state.cacheCanvas;
    }

    @Override
    public void setTeacherCanvas(Canvas teacherCanvas) {
        this.state.cacheCanvas = teacherCanvas;
    }

    @Override
    public void setTeacherBitmap(Bitmap bm) {
        this.state.cacheBitmap = bm;
        // The cache canvas must already exist; setBitmap retargets it, so later cache-layer
        // drawing goes into bm.
        this.state.cacheCanvas.setBitmap(this.state.cacheBitmap);
    }

    @Override
    public Bitmap getTeacherBitmap() {
        return state.cacheBitmap;
    }

    @Override
    public void setTeacherGraphBitmap(Bitmap bitmap) {
        this.state.saveBitmap = bitmap;
        // Same as setTeacherBitmap, but for the save layer, with a redraw afterwards.
        this.state.saveCanvas.setBitmap(this.state.saveBitmap);
        view.invalidate();
    }

    @Override
    public Bitmap getTeacherGraphBitmap() {
        return state.saveBitmap;
    }

    /**
     * Only x is used as given; y is moved by the vertical scroll offset in translateX. Each event
     * also calls setReadOnly(true), which redraws using the localBrushType mask. On DOWN that redraw
     * runs before the shape gets the point; on MOVE it runs after. Actions other than DOWN, MOVE
     * and UP are ignored.
     */
    @Override
    public void dispatchTouch(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        // Worked example: with translateX at -200, a raw y of 100 becomes 300, a point further
        // down the content.
        int y = (int) (motionEvent.getY() - state.translateX);
        // anchor is one shared Point that is overwritten on each event, and every shape callback
        // receives that same object.
        state.anchor.set(x, y);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // maxX and maxY track the latest point of the stroke.
                state.maxX = x;
                state.maxY = y;
                state.drawingEnabled = true;
                setReadOnly(true);
                pathManager.getCurrentShape().onTouchDown(state.anchor);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                pathManager.getCurrentShape().onTouchMove(state.anchor);
                state.maxX = x;
                state.maxY = y;
                setReadOnly(true);
            }
            break;
            case MotionEvent.ACTION_UP: {
                state.drawingEnabled = false;
                setReadOnly(true);
                pathManager.getCurrentShape().onTouchUp(state.anchor);
            }
            break;
        }
    }

    @Override
    public void handleTouch(MotionEvent motionEvent,boolean isTeacher) {
        int x = (int) motionEvent.getX();
        int y = (int) (motionEvent.getY() - state.translateX);
        state.anchor.set(x, y);
        // Unlike dispatchTouch, no redraw happens here, and only DOWN gets its own case.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                state.maxX = x;
                state.maxY = y;
                state.drawingEnabled = true;
                // touchRect is built from the raw coordinates, without the translateX shift
                // applied to anchor.
                setTouchRect(touchRect, motionEvent.getX(), motionEvent.getY());
                pathManager.getCurrentShape().onTouchDown(state.anchor);
                setFlags(true, isTeacher);
            }
            break;
            // Every action other than DOWN, MOVE included, ends the stroke through onTouchUp.
            default: {
                state.drawingEnabled = false;
                pathManager.getCurrentShape().onTouchUp(state.anchor);
            }
            break;
        }
    }

    /**
     * enable is passed to setInteractive as isTeacher, so true picks the localBrushType mask and
     * false picks currentTool.
     */
    @Override
    public void setReadOnly(boolean enable) {
        setInteractive(enable);
        view.invalidate();
        // drawEnabled is stored only after the redraw, so setInteractive still sees the old value
        // while it runs.
        DoodleConfig.drawEnabled = enable;
    }

    /**
     * Builds a 20 by 20 pixel square centred on the point, truncating toward zero. For (50.7,
     * 30.2) this gives left 40, right 60, top 20, bottom 40.
     */
    private void setTouchRect(Rect rect, float x, float y) {
        rect.left = (int) (x - 10.0f);
        rect.right = (int) (x + 10.0f);
        rect.top = (int) (y - 10.0f);
        rect.bottom = (int) (y + 10.0f);
    }

    /**
     * On each axis at most one side grows, because of the else-if, and it grows to the point's 10
     * pixel margin plus one pixel. For left 40 and x 25, left becomes 14.
     */
    private void expandTouchRect(Rect rect, float x, float y) {
        if ((x - 10.0f) < rect.left) {
            rect.left = (int) (x - 10.0f - 1.0f);
        } else if ((x + 10.0f) > rect.right) {
            rect.right = (int) (x + 10.0f + 1.0f);
        }
        if ((y - 10.0f) < rect.top) {
            rect.top = (int) (y - 10.0f - 1.0f);
        } else if ((y + 10.0f) > rect.bottom) {
            rect.bottom = (int) (y + 10.0f + 1.0f);
        }
    }

    @Override
    public void setFlags(boolean visible, boolean portraitLhs) {
    }

    @Override
    public void setViewSize(int w, int h) {
        // The size is stored first because the bitmaps below are created from state's width and
        // height.
        this.setWindowWidth(w);
        this.setWindowHeight(h);
        // The bitmaps are created only when null, so a later call with a new size keeps the old
        // bitmaps until recycle clears them.
        if (state.cacheBitmap == null) {
            DebugUtils.d("DoodleDebug", "setCanvas: mWindowWidth:" + state.getWidth() + " mWindowHeight:" + state.getHeight());
            state.cacheBitmap = Bitmap.createBitmap(state.getWidth(), state.getHeight(), Bitmap.Config.ARGB_4444);
        }
        // A canvas is attached only if it already exists; this method never creates one.
        if (state.cacheCanvas != null) {
            state.cacheCanvas.setBitmap(state.cacheBitmap);
            state.cacheCanvas.drawColor(Color.TRANSPARENT);
        }
        if (state.saveBitmap == null) {
            state.saveBitmap = Bitmap.createBitmap(state.getWidth(), state.getHeight(), Bitmap.Config.ARGB_4444);
        }
        if (state.saveCanvas != null) {
            state.saveCanvas.setBitmap(state.saveBitmap);
            state.saveCanvas.drawColor(Color.TRANSPARENT);
        }
    }


    @Override
    public void refresh() {
        // The isRecycled check matters because eraseColor throws on a recycled bitmap.
        if (state.saveBitmap != null && !state.saveBitmap.isRecycled()) {
            state.saveBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void save() {
        // Any exception, such as a NullPointerException before setViewSize has created the
        // bitmaps, is swallowed. The remaining steps, including the shape clear, are then skipped.
        try {
            state.cacheBitmap.eraseColor(Color.TRANSPARENT);
            state.saveBitmap.eraseColor(Color.TRANSPARENT);
            state.cacheCanvas.drawBitmap(state.cacheBitmap, 0, 0, null);
            state.saveCanvas.drawBitmap(state.saveBitmap, 0, 0, null);
            // undo clears both layers again and triggers the redraw.
            undo();
            // Clearing the shape's own state keeps it from bringing old strokes back on its next
            // onDraw.
            pathManager.getCurrentShape().clear();
        } catch (Exception e) {

        }
    }

    @Override
    public void setTouchShow(boolean show) {
        state.saveEnabled = show;
    }


    @Override
    public void setZoom(float offsetX) {
        DebugUtils.d("DoodleScroll", "this.getHeight():" + AppConstants.viewheight);

        DebugUtils.d("DoodleScroll", "mWindowHeight:" + state.getHeight());

        DebugUtils.d("DoodleScroll", "view.getHeight():" + view.getHeight());
        DebugUtils.d("DoodleScroll", "offsetY:" + offsetX);
        // Scrolling needs a nonzero AppConstants.disviewheight; otherwise the offset is reset to
        // 0.
        if (AppConstants.disviewheight != 0) {
            // Only draw type 1 (pointerId, set through setDrawMode) may scroll; any other type
            // resets the offset and returns.
            if (state.pointerId == 1) {

                // translateY, the lower scroll bound, is taken from disviewheight the first time
                // it is zero and kept after that.
                if (state.translateY == 0) {
                    state.translateY = AppConstants.disviewheight;
                }
            } else {
                state.translateX = 0;
                return;
            }

            // The offset is clamped to the range from translateY up to 0. With translateY at -500,
            // an offset of -100 plus -50 gives -150, while -100 plus 200 is clamped to 0.
            state.translateX += offsetX;
            if (state.translateX > 0) {
                state.translateX = 0;
            } else if (state.translateX < state.translateY) {
                state.translateX = state.translateY;
            }
            // alpha is the scroll fraction of the buffer height; -150 over a height of 1000 gives
            // -0.15, and this is float division.
            state.alpha = state.translateX / state.getHeight();

            view.invalidate();
        } else {
            state.translateX = 0;
        }

    }

    /**
     * Same scrolling rules as setZoom; scale is stored only when scrolling is allowed, and
     * drawContent uses it as the left edge of both layers.
     */
    @Override
    public void translate(float scale,float offsetX) {
        DebugUtils.d("DoodleScroll", "this.getHeight():" + AppConstants.viewheight);

        DebugUtils.d("DoodleScroll", "mWindowHeight:" + state.getHeight());

        DebugUtils.d("DoodleScroll", "view.getHeight():" + view.getHeight());
        DebugUtils.d("DoodleScroll", "offsetY:" + offsetX);
        if (AppConstants.disviewheight != 0) {
            if (state.pointerId == 1) {

                if (state.translateY == 0) {
                    state.translateY = AppConstants.disviewheight;
                }
            } else {
                state.translateX = 0;
                return;
            }

            state.translateX += offsetX;
            if (state.translateX > 0) {
                state.translateX = 0;
            } else if (state.translateX < state.translateY) {
                state.translateX = state.translateY;
            }
            state.alpha = state.translateX / state.getHeight();
            state.scale = scale;

            view.invalidate();
        } else {
            state.translateX = 0;
        }

    }

    @Override
    public float getOffsetY() {
        // The vertical offset lives in translateX, the value subtracted from touch y and used as
        // the draw top.
        return state.translateX;
    }

    @Override
    public void setOffsetY(float offsetY) {
        this.state.translateX = offsetY;
    }

    @Override
    public float getOffsetX(){
        // The "X offset" lives in state.scale, the left position used by drawContent.
        return state.scale;
    }

    @Override
    public void setOffsetX(float offsetX) {
        this.state.scale = offsetX;
    }

    @Override
    public void recycle() {
        // Only the references are dropped; because they are now null, the next setViewSize creates
        // fresh bitmaps.
        state.cacheBitmap = null;
        state.saveBitmap = null;
    }

    @Override
    public void invalidateView() {
        state.recycleAll();
    }


    @Override
    public void reset() {
        // Order: the buffer's bitmaps are recycled first, then the shapes are reset, and then the
        // buffer is released.
        invalidateView();
        pathManager.reset();
        state.release();
        System.gc();
    }


    @Override
    public void scrollTo(int width, int height) {
        DebugUtils.d("DoodleScroll", "width:" + width);
        DebugUtils.d("DoodleScroll", "height:" + height);
        try{
        state.zoomX = width;
        state.zoomY = height;
        int maxWidth = state.getWidth();
        // Worked example: a 1000 by 800 buffer with ratio 4:3 gives a height of 750, which fits.
        // So pivotY is 25, lastX 1000 and lastY 775.
        int maxHeight = maxWidth * height / width;
        if (state.getHeight() < maxHeight) {
            // When the box is too tall it is bounded by height instead. A 1000 by 400 buffer at
            // 16:9 gives a width of 711, pivotX 144 and lastX 855, all by integer division.
            maxHeight = state.getHeight();
            maxWidth = maxHeight * width / height;
            state.pivotX = ((state.getWidth() - maxWidth) / 2);
            state.pivotY = 0;
            state.lastX = state.pivotX + maxWidth;
            state.lastY = maxHeight;
        } else {
            state.pivotX = 0;
            state.pivotY = (state.getHeight() - maxHeight) / 2;
            state.lastX = maxWidth;
            state.lastY = state.pivotY + maxHeight;
        }}catch (OutOfMemoryError e){
            e.printStackTrace();
        }

    }


    @Override
    public int getWindowWidth() {
        return state.getWidth();
    }

    @Override
    public void setWindowWidth(int windowWidth) {
        state.setWidth(windowWidth);
    }


    @Override
    public int getWindowHeight() {
        return state.getHeight();
    }

    @Override
    public void setWindowHeight(int windowHeight) {
        state.setHeight(windowHeight);
    }

    @Override
    public int getDoodleviewtype() {
        return state.pointerId;
    }

    @Override
    public void setDoodleviewtype(int doodleviewtype) {
        state.pointerId = doodleviewtype;
    }

    @Override
    public void setDrawMode(int mode, boolean isFloat) {
        // Only mode is kept, as pointerId, which setZoom and translate check; isFloat is ignored.
        setDoodleviewtype(mode);
    }


    @Override
    public float getDoodleviewoffsety() {
        return state.alpha;
    }

    @Override
    public void setDoodleviewoffsety(float doodleviewoffsety) {
        this.state.alpha = doodleviewoffsety;
    }


    @Override
    public float getMinOffsetY() {
        return state.translateY;
    }

    @Override
    public void setMinOffsetY(float minOffsetY) {
        this.state.translateY = minOffsetY;
    }




    @Override
    public Path getPath() {
        return toolController.getPath();
    }


    @Override
    public void setEraseTool() {
        toolController.setEraseTool();
    }

    @Override
    public void setDrawTool(boolean isFloat) {
        toolController.setDrawTool( isFloat);
    }

    @Override
    public void setScrawlTool() {
        toolController.setScrawlTool();

    }

    @Override
    public void setLineTool() {
        toolController.setLineTool();
    }

    @Override
    public void setRectTool() {
        toolController.setRectTool();

    }

    @Override
    public void setCircleTool() {
        toolController.setCircleTool();
    }

    @Override
    public void setArrowTool() {

        toolController.setArrowTool();
    }

    @Override
    public void setColor(int color) {
        toolController.setColor(color);
    }

    @Override
    public void flushGraphToTeacher(){
        // Copies the save layer onto the cache layer and then empties the save layer.
        toolController.flushGraphToTeacher();
    }

    @Override
    public BaseShape getPathBS(){
        return toolController.getPathBS();
    }

    @Override
    public void setEraseMode(boolean eraseOn, boolean isFloat) {
        toolController.setEraseMode(eraseOn,isFloat);
    }

    @Override
    public void setShapeMode(int mode, boolean isFloat) {
        toolController.setShapeMode(mode, isFloat);
    }

    @Override
    public void setExclusiveMode(int mode, boolean isFloat) {
        toolController.setExclusiveMode(mode,isFloat);
    }

    @Override
    public void clearPaths() {
        toolController.clearPaths();
    }

    /**
     * Hands out the same ShapeController that this class and toolController both draw with.
     */
    public ShapeController getPathManager() {
        return this.pathManager;
    }
}
