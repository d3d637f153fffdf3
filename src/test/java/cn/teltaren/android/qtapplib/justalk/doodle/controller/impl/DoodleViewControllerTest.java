package cn.teltaren.android.qtapplib.justalk.doodle.controller.impl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.android.qtapplib.agora.delegate.AgoraDoodleDelegate;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

import static org.junit.Assert.assertEquals;

/** The board's stroke width is a share of the canvas width, the pixels being width * shapeAlpha. */
@RunWith(RobolectricTestRunner.class)
public class DoodleViewControllerTest {

    @After
    public void defaults() {
        DoodleConfig.resetDefaults();
    }

    /** A board made after a canvas was set (the next class) keeps the share, so its strokes and the pen's slop stay thin. */
    @Test
    public void newBoardKeepsTheStrokeWidthShare() {
        AgoraDoodleDelegate.setCanvas(800, 600);
        new DoodleView(RuntimeEnvironment.getApplication());
        assertEquals(DoodleConfig.WIDTH_MID, DoodleConfig.strokeWidth, 0f);
    }
}
