/*
 * Chooses which doodle shape handles touch input and drawing. Each use method builds one instance
 * of its shape type on first call, refreshes its paint from the shared DoodleConfig values and
 * makes it current, so switching tools back and forth reuses the same objects. getPath, applyWidth
 * and clearPaths act on whichever shape is current. reset discards every instance, so the next
 * selection builds fresh ones.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.controller;

import android.graphics.Path;

import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.BaseShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.CircleShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.EraseShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.FreehandShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.LineShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.PencilArrowShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.RectShape;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.utils.DebugUtils;

public class ShapeController {

    private CircleShape circleShape;
    private LineShape lineShape;
    private RectShape rectangleShape;
    private FreehandShape scrawlShape;
    private EraseShape eraseShape;
    private PencilArrowShape arrowShape;
	private BaseShape currentShape = null;

    /**
     * strokeWidth is used only when the shape is first created; later calls take the width from
     * DoodleConfig through refreshPaint.
     */
    public void useScrawl(DoodleView view, float strokeWidth) {
        if (scrawlShape == null) {
			scrawlShape = new FreehandShape(view, strokeWidth);
		}
		scrawlShape.refreshPaint();
        currentShape = scrawlShape;
		DebugUtils.d("dbg", "shape : drawScrawl");
    }

    /**
     * Unlike the other tools this skips refreshPaint, which would replace the eraser's own width
     * and colour with the pen values from DoodleConfig.
     */
    public void useErase(DoodleView view, float strokeWidth) {
        if (eraseShape == null) {
			eraseShape = new EraseShape(view, strokeWidth);
		}
        currentShape = eraseShape;
		DebugUtils.d("dbg", "shape : drawErase");
    }

    public void useRectangle(DoodleView view, float strokeWidth) {
        if (rectangleShape == null) {
			rectangleShape = new RectShape(view, strokeWidth);
		}
		rectangleShape.refreshPaint();
        currentShape = rectangleShape;
		DebugUtils.d("dbg", "shape : drawRectangle");
    }

    public void useLine(DoodleView view,float strokeWidth) {
        if (lineShape == null) {
			lineShape = new LineShape(view, strokeWidth);
		}
		lineShape.refreshPaint();
        currentShape = lineShape;
		DebugUtils.d("dbg", "shape : drawLine");
    }

    public void useCircle(DoodleView view,float strokeWidth) {
        if (circleShape == null) {
			circleShape = new CircleShape(view, strokeWidth);
		}
		circleShape.refreshPaint();
        currentShape = circleShape;
		DebugUtils.d("dbg", "shape : drawCircle");
    }

    public void useArrow(DoodleView view,float strokeWidth) {
        if (arrowShape == null) {
			arrowShape = new PencilArrowShape(view, strokeWidth);
		}
		arrowShape.refreshPaint();
		// The arrow's head size is derived from strokeScale, so it is synced to the current shared
		// width on every selection.
		arrowShape.strokeScale=DoodleConfig.strokeWidth;
        currentShape = arrowShape;
		DebugUtils.d("dbg", "shape : drawArrow");
	}

    /**
     * Does nothing: the previously selected shape stays current.
     */
    public void useNone(DoodleView view,float strokeWidth) {
    }

    /**
     * currentShape is null until a use method has run, and again after reset.
     */
    public Path getPath() {
		if (currentShape == null) {
			return null;
        } else {
			return currentShape.getPath();
		}
    }

    /**
     * Also drops the decoded icons and paints held by the shapes; the next use call decodes them
     * again.
     */
    public void reset() {
        currentShape = null;
        eraseShape = null;
        scrawlShape = null;
        lineShape = null;
        rectangleShape = null;
        circleShape = null;
        arrowShape = null;
    }

	/**
	 * Needs a selected shape: with currentShape null, as before any use call or after reset, this
	 * throws NullPointerException. setStrokeWidth also discards the shape's unfinished path.
	 */
	public void applyWidth() {
		currentShape.setStrokeWidth(DoodleConfig.strokeWidth);
	}

	/**
	 * Drops the current shape's path; the layers keep what was already drawn.
	 */
	public void clearPaths() {
		if (currentShape != null) {
			currentShape.getPath().reset();
		}
	}

	public BaseShape getCurrentShape(){
		return currentShape;
	}

}
