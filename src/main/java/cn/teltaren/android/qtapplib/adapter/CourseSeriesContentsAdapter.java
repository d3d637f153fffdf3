package cn.teltaren.android.qtapplib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of a series course's introduction (introduce, catalog, teachers), one fragment per
 * page in array order.
 */
public class CourseSeriesContentsAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public CourseSeriesContentsAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
