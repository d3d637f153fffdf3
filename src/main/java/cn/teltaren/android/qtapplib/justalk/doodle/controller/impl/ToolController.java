/*
 * Turns tool bit masks into shape selections. The mode setters rewrite the mask in DoodleConfig,
 * and setEraseMode and setExclusiveMode then call setDrawTool, which reads the mask back and
 * selects the matching shape in the ShapeController shared with DoodleViewController. Each
 * selection is passed the current DoodleConfig.strokeWidth. flushGraphToTeacher moves pixels from
 * the save layer of the shared CanvasBuffer onto its cache layer.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.controller.impl;

import android.graphics.Color;
import android.graphics.Path;

import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.ShapeController;
import cn.teltaren.android.qtapplib.justalk.doodle.canvas.CanvasBuffer;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.BaseShape;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.ToolApi;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

/**
 * Picks shapes in the shared ShapeController and edits the tool bit mask. The mask is stored in
 * DoodleConfig.localBrushType when isFloat is true, and in currentTool otherwise.
 */
public class ToolController implements ToolApi {
    /**
     * 空间状态
     */
    private CanvasBuffer state;
    /**
     * 图形管理器
     */
    private ShapeController pathManager;
    /**
     * 此View
     */
    private DoodleView view;


    public ToolController(CanvasBuffer state,DoodleView view,ShapeController pathManager) {
        this.state = state;
        this.pathManager = pathManager;
        this.view = view;
    }

    @Override
    public void setEraseTool() {
        pathManager.useErase(view, DoodleConfig.strokeWidth);
    }

    @Override
    public void setScrawlTool() {
        pathManager.useScrawl(view, DoodleConfig.strokeWidth);
    }

    @Override
    public void setLineTool() {
        pathManager.useLine(view, DoodleConfig.strokeWidth);
    }

    @Override
    public void setRectTool() {
        pathManager.useRectangle(view, DoodleConfig.strokeWidth);
    }

    @Override
    public void setCircleTool() {
        pathManager.useCircle(view, DoodleConfig.strokeWidth);
    }

    @Override
    public void setArrowTool() {
        pathManager.useArrow(view, DoodleConfig.strokeWidth);
    }

    @Override
    public void setColor(int color) {
        // The colour goes only to the shape object that is current at the time of the call.
        pathManager.getCurrentShape().setColor(color);
    }

    @Override
    public void flushGraphToTeacher(){

        DebugUtils.d("DoodleDebug", "flush");
        // Copying the save layer onto the cache layer before erasing it makes the previewed shape
        // permanent. Without the copy, the next setInteractive redraw would wipe it off the save
        // layer.
        if (state.saveBitmap != null && !state.saveBitmap.isRecycled()) {
            state.cacheCanvas.drawBitmap(state.saveBitmap, 0, 0, null);
        }
        if (state.saveBitmap != null && !state.saveBitmap.isRecycled()) {
            state.saveBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    @Override
    public Path getPath() {
        return pathManager.getPath();
    }

    @Override
    public BaseShape getPathBS(){
        return pathManager.getCurrentShape();
    }

    /**
     * Bits are checked in this order: 2 erase, 8 line, 16 rectangle, 32 circle, 512 arrow, 4
     * scrawl. With none of these bits set, the shape stays as it is.
     */
    @Override
    public void setDrawTool(boolean isFloat){
        int type;
        if(isFloat){
            type = DoodleConfig.localBrushType;
        }else{
            type = DoodleConfig.currentTool;
        }
        // Because eraser is tested first, a mask of 2|16 = 18 selects the eraser, and 4|8 = 12
        // selects the line.
        if( (type & 2) > 0 ){
            setEraseTool();
        }else if(8 == (type & 8)){
            setLineTool();
        }else if(16 == (type & 16)){
            setRectTool();
        }else if(32 == (type & 32)){
            setCircleTool();
        }else if(512 == (type & 512)){
            setArrowTool();
        }else if(4 == (type & 4)){
            setScrawlTool();//画笔
        }
    }

    @Override
    public void setEraseMode(boolean eraseOn,boolean isFloat) {
        int type;
        if(isFloat){
            type = DoodleConfig.localBrushType;
        }else{
            type = DoodleConfig.currentTool;
        }
        if(eraseOn) {
            // The bit is added or removed only when needed, so repeated calls are idempotent. A
            // mask of 4 becomes 6 with eraseOn and stays 6 on a second call.
            if( (type & 2)==0 ){
                type = type+2;
            }
        }else{
            if( (type & 2) >0 ){
                type = type-2;
            }
        }
        if(isFloat){
            DoodleConfig.localBrushType = type;
        }else{
            DoodleConfig.currentTool = type;
        }
        // The shape is reselected so the eraser takes effect at once.
        setDrawTool(isFloat);
    }

    @Override
    public void setShapeMode(int mode, boolean isFloat) {

        // The flush runs before the mask changes, so a shape already previewed on the save layer
        // is kept.
        flushGraphToTeacher();
        int type;
        if (isFloat) {
            type = DoodleConfig.localBrushType;
        } else {
            type = DoodleConfig.currentTool;
        }
        // If any bit of mode is already set, the mask is left unchanged. Otherwise the first of
        // 64, 128, 256 or 1024 found is removed and mode is added, so 4|64 = 68 with mode 128
        // becomes 132. No shape is reselected here.
        if ((type & mode) == 0) {
            if (64 == (type & 64)) {
                type = type - 64;
            } else if (128 == (type & 128)) {
                type = type - 128;
            } else if (256 == (type & 256)) {
                type = type - 256;
            } else if (1024 == (type & 1024)) {
                type = type - 1024;
            }
            type =  type+mode;
        }

        if (isFloat) {
            DoodleConfig.localBrushType = type;
        } else {
            DoodleConfig.currentTool = type;
        }
    }

    @Override
    public void setExclusiveMode(int mode, boolean isFloat) {
        int type;
        if(isFloat){
            type = DoodleConfig.localBrushType;
        }else{
            type = DoodleConfig.currentTool;
        }
        // Only the first drawing bit found, in the order 4, 8, 16, 32, 512, is removed before mode
        // is added. The eraser bit is left alone: 2|4 = 6 with mode 16 becomes 18, and setDrawTool
        // then still selects the eraser.
        if(4 == (type & 4)){
            type = type-4;
        }else if(8 == (type & 8)){
            type = type-8;
        }else if(16 == (type & 16)){
            type = type-16;
        }else if(32 == (type & 32)){
            type = type-32;
        }else if(512 == (type & 512)){
            type = type-512;
        }
        type =  type+mode;
        if(isFloat){
            DoodleConfig.localBrushType = type;
        }else{
            DoodleConfig.currentTool = type;
        }
        setDrawTool(isFloat);
    }

    @Override
    public void clearPaths() {
        pathManager.clearPaths();
    }
}
