/*
 * Builds an 800 by 600 DoodleView with a DoodleBrushController over it and a DoodlePresenter bound
 * to a ReplayManager session. It then checks the brush-type bits the toolbar sets, the drawing of
 * received actions, and erasing by touch. DoodleConfig keeps the brush state in static fields, so
 * it is reset before and after each test. Ink is detected by reading alpha from the board's
 * teacher bitmap.
 */
package cn.teltaren.android.qtapplib.justalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.teltaren.android.qtapplib.agora.delegate.AgoraDoodleDelegate;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.TeachingData.DoodleActionData;
import cn.teltaren.android.qtapplib.bean.TeachingData.Point;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.CircleShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.EraseShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.FreehandShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.LineShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.PencilArrowShape;
import cn.teltaren.android.qtapplib.justalk.doodle.shape.RectShape;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the board rests on: the tool and colour bits the toolbar sets and the shape each
 * picks, each kind of received action drawn where its points say, and the eraser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleBoardRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DoodleView board;
    private DoodleBrushController toolbar;
    private DoodlePresenter presenter;

    @Before
    public void openBoard() {
        // DoodleConfig's fields are static and shared with other tests, so they are put back
        // before the board is built.
        DoodleConfig.resetDefaults();
        board = new DoodleView(context);
        // The view and, below, the presenter both get 800 x 600, so normalized points and touch
        // coordinates map to the same pixels.
        board.setViewSize(800, 600);
        toolbar = new DoodleBrushController(context, board);
        ReplayManager session = ReplayManager.getInstance(context);
        session.bindCourse(context, new DataRepoBean("2001"));
        // The board is passed in two separate constructor slots.
        presenter = new DoodlePresenter(session, board, new OlineBean(), null, board);
        presenter.setCanvasSize(800, 600);
    }

    @After
    public void closeBoard() {
        // The presenter is destroyed before the session is released, the reverse of the order they
        // were set up in.
        presenter.destroy();
        ReplayManager.release(context);
        DoodleConfig.resetDefaults();
    }

    @Test
    public void toolbarSetsToolAndColourBitsAndPicksTheShape() {
        // Each row holds a toolbar action, the tool bit it should set, and the shape class the
        // board should then draw with.
        Object[][] tools = {
                {(Runnable) toolbar::onLine, DoodleConfig.TOOL_LINE, LineShape.class},
                {(Runnable) toolbar::onRectangle, DoodleConfig.TOOL_RECTANGLE, RectShape.class},
                {(Runnable) toolbar::onCircle, DoodleConfig.TOOL_CIRCLE, CircleShape.class},
                {(Runnable) toolbar::onArrow, DoodleConfig.TOOL_ARROW, PencilArrowShape.class},
                {(Runnable) toolbar::onScrawl, DoodleConfig.TOOL_SCRAWL, FreehandShape.class}};
        for (Object[] tool : tools) {
            ((Runnable) tool[0]).run();
            // one tool bit at a time, the colour kept
            assertEquals(DoodleConfig.COLOR_BLACK + (int) tool[1], DoodleConfig.localBrushType);
            // getPathBS gives the shape object for the next stroke; its class shows which tool is
            // active.
            assertEquals(tool[2], board.getPathBS().getClass());
        }
        toolbar.onRectangle();
        toolbar.onBrushRed();
        // A colour pick after onRectangle replaces only the colour bits; the rectangle tool bit
        // stays.
        assertEquals(DoodleConfig.COLOR_RED + DoodleConfig.TOOL_RECTANGLE, DoodleConfig.localBrushType);
        // the eraser is a bit of its own over the tool; a colour pick turns it off again
        toolbar.onEraser();
        assertEquals(DoodleConfig.COLOR_RED + DoodleConfig.TOOL_RECTANGLE + DoodleConfig.TOOL_ERASE, DoodleConfig.localBrushType);
        assertEquals(EraseShape.class, board.getPathBS().getClass());
        toolbar.onBrushBlue();
        assertEquals(DoodleConfig.COLOR_BLUE + DoodleConfig.TOOL_RECTANGLE, DoodleConfig.localBrushType);
        assertEquals(RectShape.class, board.getPathBS().getClass());
    }

    /** A received action from (200, 200) to (400, 300) with the given tool bit. */
    private void receive(int tool) throws Exception {
        // The board is cleared first, so each check sees only the latest shape.
        board.clearDoodle();
        DoodleActionData action = new DoodleActionData();
        action.getData().setType(DoodleConfig.COLOR_BLACK + tool);
        action.getData().setWidth(DoodleConfig.WIDTH_LARGE);
        // Points are normalized as coordinate / size − 0.5: (200, 200) becomes (−0.25, about
        // −0.167), and (400, 300) below becomes (0, 0), the centre of the canvas.
        action.getData().addPoints(new Point(200f / 800 - 0.5f, 200f / 600 - 0.5f));
        action.getData().addPoints(new Point(400f / 800 - 0.5f, 300f / 600 - 0.5f));
        AgoraDoodleDelegate.parseAction(action, true);
    }

    @Test
    public void eachReceivedShapeIsDrawnBetweenItsPoints() throws Exception {
        // Line and arrow pass through the midpoint (300, 250) and miss the box corner (200, 300).
        receive(DoodleConfig.TOOL_LINE);
        assertTrue(inked(300, 250));
        assertFalse(inked(200, 300));
        receive(DoodleConfig.TOOL_ARROW);
        assertTrue(inked(300, 250));
        assertFalse(inked(200, 300));
        // The rectangle with corners (200, 200) and (400, 300) inks its edge at (200, 300) but
        // leaves its centre (300, 250) empty.
        receive(DoodleConfig.TOOL_RECTANGLE);
        assertTrue(inked(200, 300));
        assertFalse(inked(300, 250));
        // The circle fits the same box, so it touches the top edge at its middle (300, 200) and
        // misses the corner (200, 300).
        receive(DoodleConfig.TOOL_CIRCLE);
        assertTrue(inked(300, 200));
        assertFalse(inked(200, 300));
    }

    private void stroke(float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        // One down event at x0, two moves through the midpoint to x1, then up, all at height y and
        // 10 apart in time, fed to the presenter in the order a real touch arrives.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0);
        presenter.onTouchStart(down);
        presenter.onTouchDown(down, 0);
        presenter.onTouchMove(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0), 10);
        presenter.onTouchMove(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y, 0), 20);
        presenter.onTouchUp(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y, 0), 30);
    }

    @Test
    public void eraserTakesInkAwayWhereItPasses() {
        // A black stroke from x 100 to 500 at y 100 inks both test points.
        stroke(100, 500, 100);
        assertTrue(inked(200, 100));
        assertTrue(inked(400, 100));
        toolbar.onEraser();
        // The eraser runs only from 100 to 300, so x 200 is cleared while x 400, past its end,
        // keeps its ink.
        stroke(100, 300, 100);
        assertFalse(inked(200, 100));
        assertTrue(inked(400, 100));
    }

    private boolean inked(int x, int y) {
        Bitmap drawn = board.getTeacherBitmap();
        // A 7 by 7 window (±3 pixels) is searched, so a stroke that lands a pixel or two off still
        // counts.
        for (int i = x - 3; i <= x + 3; i++) {
            for (int j = y - 3; j <= y + 3; j++) {
                // An unsigned shift of the ARGB int by 24 leaves the alpha byte; any non-zero
                // alpha counts as ink.
                if ((drawn.getPixel(i, j) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
