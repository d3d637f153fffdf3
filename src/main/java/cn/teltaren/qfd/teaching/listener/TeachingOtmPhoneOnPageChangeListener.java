/*
 * Ties the drawing board's visibility to the pager's scroll state: the board is hidden as soon as
 * a drag or settle starts and shown again once the pager is idle.
 */
package cn.teltaren.qfd.teaching.listener;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.qfd.teaching.view.HackyViewPager;

/**
 * 手机版课件翻页: 翻动时隐藏画板, 停下后再显示。
 */
public class TeachingOtmPhoneOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private DoodleView doodleView;

    public TeachingOtmPhoneOnPageChangeListener(DoodleView doodleView, HackyViewPager viewPager) {
        this.doodleView = doodleView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Both dragging and settling hide the board, so it reappears only after the page has fully
        // come to rest.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            doodleView.setVisibility(View.VISIBLE);
        } else {
            doodleView.setVisibility(View.GONE);
        }
    }
}
