/*
 * Resets every page to no offset, full opacity and natural size whatever its position, so only the
 * pager's plain slide shows.
 */
package com.gc.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages slide side by side, fully opaque.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0);
        page.setAlpha(1);
        page.setScaleX(1);
        page.setScaleY(1);
    }
}
