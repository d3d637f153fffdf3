/*
 * A RoundImageView that serves as the doodle surface and forwards almost every DoodleController
 * and ToolApi call to one DoodleViewController, which is built in the constructor with this view
 * as its argument. Drawing, tool choice, undo and redo, bitmaps, canvases, offsets, zoom and touch
 * handling all run in that delegate, so state set by one call is read back by the others through
 * it. Only a few methods add their own behaviour: onDraw fixes the draw order, setExclusiveMode
 * turns erase off afterwards, setFlags ignores its flags, and setViewWidth goes through
 * setWindowWidth.
 */
package cn.teltaren.android.qtapplib.justalk.doodle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.DoodleController;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.ToolApi;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.impl.DoodleViewController;
import cn.teltaren.android.qtapplib.justalk.doodle.controller.ShapeController;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.BaseShape;
import cn.teltaren.android.qtapplib.view.RoundImageView;

public class DoodleView extends RoundImageView implements DoodleController, ToolApi {
	
	/**
	 * Set in initDelegate, which every constructor reaches, so it is non-null for the life of the
	 * view; each forwarding method below depends on that.
	 */
	private DoodleViewController delegate;
	
	/**
	 * Passes null attributes on; this constructor and the next both end in the three-argument
	 * constructor with default style 0.
	 */
	public DoodleView(Context context) {
		this(context, null);
	}
	
	public DoodleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DoodleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDelegate();
	}
	
	/**
	 * setWillNotDraw(false) clears the view's will-not-draw flag, so Android does not skip onDraw
	 * for this view.
	 */
	private void initDelegate(){
		delegate = new DoodleViewController(this);
		setWillNotDraw(false);
	}

	/**
	 * The doodle content is drawn first and the superclass drawing second, so anything
	 * RoundImageView paints lands on top of the doodle; swapping the two calls reverses the
	 * layering. DoodleConfig.drawEnabled is a shared static that is read again on every draw and
	 * passed as the refreshWhiteboard flag.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawContent(canvas, DoodleConfig.drawEnabled);
		super.onDraw(canvas);
	}

	@Override
	public void clearDoodle() {
		delegate.clearDoodle();
	}


	@Override
	public void undo() {
		delegate.undo();
	}

	@Override
	public void drawContent(Canvas ca, boolean refreshWhiteboard) {
		delegate.drawContent(ca, refreshWhiteboard);
	}


	@Override
	public void redo() {
		delegate.redo();
	}

	/**
	 * The parameter order is teacher, teacher graph, student, student graph, and it must match the
	 * delegate's order, since all four share one type.
	 */
	@Override
	public Bitmap mergeBitmaps(Bitmap teacherBitmap, Bitmap teacherGraphBitmap,
			Bitmap studentBitmap, Bitmap studentGraphBitmap) {
		return delegate.mergeBitmaps(teacherBitmap, teacherGraphBitmap, studentBitmap, studentGraphBitmap);
	}

	@Override
	public void setBackground(Bitmap bitmap, int color) {
		delegate.setBackground(bitmap, color);
	}



	@Override
	public Canvas getTeacherGraphCanvas() {
		return delegate.getTeacherGraphCanvas();
	}



	@Override
	public void setTeacherGraphCanvas(Canvas teacherGraphCanvas) {
		delegate.setTeacherGraphCanvas(teacherGraphCanvas);
	}



	@Override
	public Canvas getTeacherCanvas() {
		return delegate.getTeacherCanvas();
	}



	@Override
	public void setTeacherCanvas(Canvas teacherCanvas) {
		delegate.setTeacherCanvas(teacherCanvas);
	}



	@Override
	public Bitmap getTeacherBitmap() {
		return delegate.getTeacherBitmap();
	}



	@Override
	public void setTeacherBitmap(Bitmap teacherBitmap) {
		delegate.setTeacherBitmap(teacherBitmap);
	}



	@Override
	public Bitmap getTeacherGraphBitmap() {
		return delegate.getTeacherGraphBitmap();
	}



	@Override
	public void setTeacherGraphBitmap(Bitmap teacherGraphBitmap) {
		delegate.setTeacherGraphBitmap(teacherGraphBitmap);
	}


	@Override
	public void dispatchTouch(MotionEvent event) {
		delegate.dispatchTouch(event);
	}


	@Override
	public void handleTouch(MotionEvent event, boolean touchEnable) {
		delegate.handleTouch(event, touchEnable);
	}


	@Override
	public void setReadOnly(boolean readOnly) {
		delegate.setReadOnly(readOnly);
	}
	
	/**
	 * Both flags are ignored and nothing reaches the delegate, unlike the methods around it.
	 */
	@Override
	public void setFlags(boolean auth, boolean studentWB) {
	}


	@Override
	public void setInteractive(boolean value) {
		delegate.setInteractive(value);
	}


	@Override
	public Path getPath() {
		return delegate.getPath();
	}


	@Override
	public void setEraseTool() {
		delegate.setEraseTool();
	}


	@Override
	public void setScrawlTool() {
		delegate.setScrawlTool();
	}


	@Override
	public void setLineTool() {
		delegate.setLineTool();
	}


	@Override
	public void setRectTool() {
		delegate.setRectTool();
	}


	@Override
	public void setCircleTool() {
		delegate.setCircleTool();
	}


	@Override
	public void setArrowTool() {
		delegate.setArrowTool();
	}


	@Override
	public void setDrawTool(boolean isDrawTool) {
		delegate.setDrawTool(isDrawTool);
	}

	/**
	 * This method is not part of the interfaces. It sets only the delegate's window width through
	 * setWindowWidth and leaves the height and setViewSize unchanged.
	 */
	public void setViewWidth(int width) {
		setWindowWidth(width);
	}


	@Override
	public void setViewSize(int width, int height) {
		delegate.setViewSize(width, height);
	}


	@Override
	public void setColor(int color) {
		delegate.setColor(color);		
	}


	@Override
	public void flushGraphToTeacher() {
		delegate.flushGraphToTeacher();
	}


	@Override
	public void refresh() {
		delegate.refresh();
	}


	@Override
	public void save() {
		delegate.save();
	}


	@Override
	public void setTouchShow(boolean show) {
		delegate.setTouchShow(show);
	}


	@Override
	public void setZoom(float f) {
		delegate.setZoom(f);
	}


	@Override
	public void translate(float x, float y) {
		delegate.translate(x, y);		
	}


	@Override
	public float getOffsetY() {
		return delegate.getOffsetY();
	}


	@Override
	public void setOffsetY(float offsetY) {
		delegate.setOffsetY(offsetY);
	}


	@Override
	public float getOffsetX() {
		return delegate.getOffsetX();
	}


	@Override
	public void setOffsetX(float offsetX) {
		delegate.setOffsetX(offsetX);
	}


	@Override
	public BaseShape getPathBS() {
		return delegate.getPathBS();
	}


	@Override
	public void setEraseMode(boolean eraseOn, boolean touch) {
		delegate.setEraseMode(eraseOn, touch);
	}


	@Override
	public void setShapeMode(int s, boolean touch) {
		delegate.setShapeMode(s, touch);
	}
	
	@Override
	public void setExclusiveMode(int s, boolean touch) {
		delegate.setExclusiveMode(s, touch);
		// Runs after the delegate has switched mode, so erase mode ends up off (touch=true)
		// whatever setExclusiveMode left it at. Swapping the two calls changes the final state.
		this.setEraseMode(false, true);
	}

	@Override
	public void recycle() {
		delegate.recycle();
	}

	@Override
	public void invalidateView() {
		delegate.invalidateView();
	}


	@Override
	public void reset() {
		delegate.reset();
	}


	@Override
	public void clearPaths() {
		delegate.clearPaths();
	}


	/**
	 * Goes to the delegate's scrollTo rather than to this view's own View.scrollTo.
	 */
	@Override
	public void scrollDoodleTo(int x, int y) {
		delegate.scrollTo(x, y);
		
	}


	@Override
	public int getWindowWidth() {
		return delegate.getWindowWidth();
	}


	@Override
	public void setWindowWidth(int windowWidth) {
		delegate.setWindowWidth(windowWidth);
	}


	@Override
	public int getWindowHeight() {
		return delegate.getWindowHeight();
	}


	@Override
	public void setWindowHeight(int windowHeight) {
		delegate.setWindowHeight(windowHeight);		
	}


	@Override
	public int getDoodleviewtype() {
		return delegate.getDoodleviewtype();
	}


	@Override
	public void setDoodleviewtype(int doodleviewtype) {
		delegate.setDoodleviewtype(doodleviewtype);
	}


	@Override
	public void setDrawMode(int s, boolean touch) {
		delegate.setDrawMode(s, touch);
	}


	@Override
	public float getDoodleviewoffsety() {
		return delegate.getDoodleviewoffsety();
	}


	@Override
	public void setDoodleviewoffsety(float doodleviewoffsety) {
		delegate.setDoodleviewoffsety(doodleviewoffsety);
	}


	@Override
	public float getMinOffsetY() {
		return delegate.getMinOffsetY();
	}




	@Override
	public void setMinOffsetY(float offset) {
		delegate.setMinOffsetY(offset);
	}


	/**
	 * This method is not part of the interfaces. It exposes the delegate's path manager as a
	 * ShapeController, so callers can reach shape handling directly.
	 */
	public ShapeController getPathDelegate() {
		return delegate.getPathManager();
	}
}
