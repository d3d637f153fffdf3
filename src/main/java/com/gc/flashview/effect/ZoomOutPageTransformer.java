/*
 * Scales and fades each page by its distance from the centre, with the distance capped at one
 * page.
 */
package com.gc.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages beside the current one are drawn smaller and fainter.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1, Math.abs(position));
        float scale = Math.max(MIN_SCALE, 1 - offset * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha follows scale linearly: at position 0.5, scale is 1 - 0.5 * 0.15 = 0.925, giving
        // alpha 0.5 + 0.5 * 0.5 = 0.75.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
