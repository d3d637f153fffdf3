/*
 * Only a page between the current slot and one to its right is changed: it fades, shrinks and
 * cancels the slide; other pages are reset, and hidden beyond one page.
 */
package com.gc.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The leaving page stays in place, fades and shrinks while the next one slides over it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0 || position >= 1) {
            page.setAlpha(position < -1 || position > 1 ? 0 : 1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            // At position 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
