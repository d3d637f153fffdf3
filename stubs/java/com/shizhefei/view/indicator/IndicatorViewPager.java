// Stand-in for the ViewPagerIndicator library's IndicatorViewPager (not served): joins a tab indicator to a ViewPager.
package com.shizhefei.view.indicator;

import android.support.v4.view.ViewPager;

public class IndicatorViewPager {

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;
    private c_2.a_2 adapter;

    public IndicatorViewPager(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                IndicatorViewPager.this.indicatorView.setCurrentItem(position);
            }
        });
        indicatorView.setOnTabClickListener(new ScrollIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                adapter.ReportClick(position);
                setCurrentItem(position, true);
            }
        });
    }

    /**
     * The adapter's fragments become the pages and its tab views the indicator's tabs; both are
     * rebuilt on the adapter's notifyDataSetChanged.
     */
    public void setAdapter(final c_2.a_2 adapter) {
        this.adapter = adapter;
        adapter.setOnDataChanged(new Runnable() {
            @Override
            public void run() {
                indicatorView.showTabs(adapter, viewPager.getCurrentItem());
            }
        });
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicatorView.showTabs(adapter, viewPager.getCurrentItem());
    }

    public c_2.a_2 getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
        indicatorView.setCurrentItem(item);
    }
}
