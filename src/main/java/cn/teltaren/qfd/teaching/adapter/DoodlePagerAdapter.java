/*
 * Shows a list of image URLs as swipeable ViewPager pages. Each page is an inflated layout whose
 * DoodleView is filled asynchronously by the shared ImageLoader. instantiateItem builds and
 * attaches a page and returns the page view itself as its key; isViewFromObject compares that key
 * by identity, and destroyItem removes the same view. Because getItemPosition reports every page
 * as gone, a notifyDataSetChanged call rebuilds all live pages from the current list.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.qfd.teaching.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoodlePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private List<String> images;
    private Activity activity;

    public DoodlePagerAdapter(Activity activity, List<String> images){
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        options = ImageLoaderTools.netImageOptions;
        this.images = images;
    }

    @Override
    public int getCount() {
        // An empty list reports zero pages.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the exact view it adds to the
        // container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without attaching, so the addView below decides where it goes, and
        // destroyItem later removes that same view.
        View imageLayout = inflater.inflate(R.layout.doodle_activity_page_item, container, false);
        // With a null or empty list, or a position past the end, the bare layout is returned
        // without an image and without being added to the container.
        if(images == null || images.size() <= 0 || images.size() <= position)return imageLayout;
        DoodleView imageView = (DoodleView) imageLayout.findViewById(R.id.dv);

        ImageLoader.getInstance().displayImage(images.get(position), imageView, options);
        // FIT_XY stretches the image to the view's bounds in both directions and ignores its
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ((ViewPager) container).addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every page on notifyDataSetChanged,
        // so a new URL at an existing position is loaded again.
        return POSITION_NONE;
    }
}
