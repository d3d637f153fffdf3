// Stand-in for the ViewPagerIndicator library's fragment tab adapter (not served), under the obfuscated names the app's adapters extend.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a FragmentStatePagerAdapter that takes its page count, fragments and item positions from
 * the subclass's methods, keeps the fragment last made primary for getCurrentFragment, and on
 * notifyDataSetChanged refreshes the pager before running the setOnDataChanged listener.
 */
public class c_2 {

    /**
     * One tab view and one page fragment per position; IndicatorViewPager shows them.
     */
    public static abstract class a_2 {

        private final FragmentStatePagerAdapter pagerAdapter;
        private Fragment currentFragment;
        private Runnable onDataChanged;

        public a_2(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return a_2.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return a_2.this.getItemPosition(object);
                }

                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    super.setPrimaryItem(container, position, object);
                    currentFragment = (Fragment) object;
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        /**
         * Told when the user taps the tab at this position.
         */
        public abstract void ReportClick(int position);

        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public void notifyDataSetChanged() {
            pagerAdapter.notifyDataSetChanged();
            if (onDataChanged != null) {
                onDataChanged.run();
            }
        }

        PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }

        void setOnDataChanged(Runnable onDataChanged) {
            this.onDataChanged = onDataChanged;
        }
    }
}
