/*
 * Pages come straight from the caller's list: instantiateItem adds the view at a position and
 * destroyItem removes it. A tap on a page calls the click listener with that page's position.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per view of the image browser; a tap on a page is reported with its position.
 */
public class ImageBrowserAdapter extends PagerAdapter {
    private List<View> views;
    /**
     * Null until setClick runs. It is read at tap time, so a listener set after the pages exist
     * still gets the taps.
     */
    private onCustomClick click;

    public ImageBrowserAdapter(List<View> views, Context context) {
        this.views = views;
    }

    public void setClick(onCustomClick click) {
        this.click = click;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, which is what instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same view object is reused each time the page comes back, and its tap listener is
        // set again with this position.
        View view = views.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    click.OnCustomClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface onCustomClick {
        void OnCustomClick(int num);
    }
}
