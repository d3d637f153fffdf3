/*
 * Turns toolbar actions into settings on one DoodleView. Color handlers set the paint color and a
 * DoodleConfig color flag. Width handlers write the shared static widths, then have the current
 * path delegate reapply them. Tool handlers pick one exclusive shape tool. Every handler except
 * onEraser and onClean also turns erase mode off, so picking a color, width or tool leaves the
 * eraser. onClean asks for confirmation first, so nothing changes if the dialog is dismissed.
 */
package cn.teltaren.android.qtapplib.justalk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraDoodleDelegate;
import cn.teltaren.android.qtapplib.agora.utils.DoodleCacheUtil;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;

public class DoodleBrushController {

    DoodleView doodleView;
    Context context;

    public DoodleBrushController(Context context, DoodleView doodleView) {
        this.doodleView = doodleView;
        this.context = context;
    }

    /**
     * The paint color, erase-off and shape-mode steps repeat in every color handler; setShapeMode
     * gets a single-bit DoodleConfig color flag, 64 for black.
     */
    public void onBrushBlack() {
        doodleView.setColor(Color.BLACK);
        doodleView.setEraseMode(false,true);
        doodleView.setShapeMode(DoodleConfig.COLOR_BLACK, true);
    }

    public void onBrushBlue() {
        doodleView.setColor(Color.BLUE);
        doodleView.setEraseMode(false,true);
        doodleView.setShapeMode(DoodleConfig.COLOR_BLUE, true);
    }

    public void onBrushRed() {
        doodleView.setColor(Color.RED);
        doodleView.setEraseMode(false,true);
        doodleView.setShapeMode(DoodleConfig.COLOR_RED, true);
    }

    public void onBrushOrange() {
        // parseColor turns the hex text into an opaque ARGB int, since Color has no constant for
        // this shade.
        doodleView.setColor(Color.parseColor("#e68946"));
        doodleView.setEraseMode(false,true);
        doodleView.setShapeMode(DoodleConfig.COLOR_BLUE, true);
    }

    public void onBrushGreen() {
        doodleView.setColor(Color.GREEN);
        doodleView.setEraseMode(false,true);
        doodleView.setShapeMode(DoodleConfig.COLOR_GREEN, true);
    }

    public void onBrushPurple() {
        doodleView.setColor(Color.parseColor("#735db0"));
        doodleView.setEraseMode(false,true);
        doodleView.setShapeMode(DoodleConfig.COLOR_BLACK, true);
    }

    /**
     * Only erase mode changes; color, width and tool stay set, so they are still in place when
     * another handler turns erase off.
     */
    public void onEraser() {
        doodleView.setEraseMode(true, true);
    }

    /**
     * The shared widths are written before the current shape's applyWidth() is called. Because they are static,
     * every user of DoodleConfig sees the new widths, not only this view.
     */
    public void onLineSmall() {
        DoodleConfig.strokeWidth = DoodleConfig.WIDTH_SMALL;
        DoodleConfig.penWidth = DoodleConfig.WIDTH_SMALL;
        doodleView.setEraseMode(false,true);
        doodleView.getPathDelegate().applyWidth();
    }

    /**
     * Same steps as onLineSmall with WIDTH_MID, which is also the starting value of strokeWidth
     * and penWidth.
     */
    public void onLineMid() {
        DoodleConfig.strokeWidth = DoodleConfig.WIDTH_MID;
        DoodleConfig.penWidth = DoodleConfig.WIDTH_MID;
        doodleView.setEraseMode(false,true);
        doodleView.getPathDelegate().applyWidth();
    }

    public void onLineLarge() {
        DoodleConfig.strokeWidth = DoodleConfig.WIDTH_LARGE;
        DoodleConfig.penWidth = DoodleConfig.WIDTH_LARGE;
        doodleView.setEraseMode(false,true);
        doodleView.getPathDelegate().applyWidth();
    }

    public void onLineXLarge() {
        DoodleConfig.strokeWidth = DoodleConfig.WIDTH_XLARGE;
        DoodleConfig.penWidth = DoodleConfig.WIDTH_XLARGE;
        doodleView.setEraseMode(false, true);
        doodleView.getPathDelegate().applyWidth();
    }

    public void onClean(final int index) {
        // Clearing happens only inside the last listener passed; the listener before it is null.
        AlertDialogUtil.showAlertDialog(context, 0, R.string.confirm_clear, R.string.cancle, R.string.sure, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doodleView.clearDoodle();
                // The local view is already cleared; a non-negative index then goes to
                // sendCleanAction and a negative one to cleanActions, e.g. 2 reaches the delegate
                // and -1 only the cache.
                if (index >= 0) {
                    AgoraDoodleDelegate.sendCleanAction(index);
                } else {
                    DoodleCacheUtil.cleanActions(index);
                }
            }
        });
    }

    public void onScrawl() {
        Toast.makeText(context, "涂鸦", Toast.LENGTH_SHORT).show();
        // setExclusiveMode takes one single-bit TOOL_ flag (scrawl is 4); the other tool handlers
        // differ only in the flag and the toast text.
        doodleView.setExclusiveMode(DoodleConfig.TOOL_SCRAWL, true);
        doodleView.setEraseMode(false,true);
    }

    public void onArrow() {
        Toast.makeText(context, "箭头", Toast.LENGTH_SHORT).show();
        doodleView.setExclusiveMode(DoodleConfig.TOOL_ARROW, true);
        doodleView.setEraseMode(false,true);
    }

    public void onLine() {
        Toast.makeText(context, "线", Toast.LENGTH_SHORT).show();
        doodleView.setExclusiveMode(DoodleConfig.TOOL_LINE, true);
        doodleView.setEraseMode(false,true);
    }

    public void onRectangle() {
        Toast.makeText(context, "矩形", Toast.LENGTH_SHORT).show();
        doodleView.setExclusiveMode(DoodleConfig.TOOL_RECTANGLE, true);
        doodleView.setEraseMode(false,true);
    }

    public void onCircle() {
        Toast.makeText(context, "圆", Toast.LENGTH_SHORT).show();
        doodleView.setExclusiveMode(DoodleConfig.TOOL_CIRCLE, true);
        doodleView.setEraseMode(false,true);
    }
}
