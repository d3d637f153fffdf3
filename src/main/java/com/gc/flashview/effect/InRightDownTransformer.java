package com.gc.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages rotate about their top edge, so the incoming page comes in from the right, downwards.
 */
public class InRightDownTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(0);
        page.setRotation(position < -1 || position > 1 ? 0 : -15f * position);
    }
}
