/*
 * Extends the image browser's pager with an optional drawing board. refresh asks the adapter to
 * reload its pages and redraws the board, and refreshPage, reload and show all go through it, with
 * show also making the pager visible.
 */
package cn.teltaren.qfd.teaching.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;

/**
 * 课件翻页的ViewPager: 多点触控保护来自图片浏览的HackyViewPager, 另记住盖在课件上的画板,
 * 刷新时课件页和画板一起重画。
 */
public class HackyViewPager extends cn.teltaren.android.qtapplib.ui.imgbrowser.suport.HackyViewPager {

    private DoodleView doodleView;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoodleView(DoodleView doodleView) {
        this.doodleView = doodleView;
    }

    /**
     * 重新取适配器的页并重画画板。
     */
    public void refresh() {
        // Each part is skipped when it is null, so refresh can be called before an adapter or a
        // board has been set.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        if (doodleView != null) {
            doodleView.invalidate();
        }
    }

    public void refreshPage() {
        refresh();
    }

    public void reload() {
        refresh();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        refresh();
    }
}
