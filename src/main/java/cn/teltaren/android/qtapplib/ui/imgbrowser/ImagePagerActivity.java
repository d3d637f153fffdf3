/*
 * Shows the image URIs from the intent's "image_urls" string array as swipeable pages in a
 * ViewPager built in code, opening at the page given by "image_index". Each page is a new
 * ImageView that ImageLoaderTools.displayImage fills.
 */
package cn.teltaren.android.qtapplib.ui.imgbrowser;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;

/**
 * 图片浏览: pages through the image URIs of the extra "image_urls", starting at "image_index".
 */
public class ImagePagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] urls = getIntent().getStringArrayExtra("image_urls");
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing extra gives zero pages, so instantiateItem is never asked to index a
                // null array.
                return urls == null ? 0 : urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The ImageView itself is returned as the page key from instantiateItem, so an
                // identity check is enough to match a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                ImageLoaderTools.displayImage(urls[position], imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with addView in instantiateItem, so a page that leaves the pager's kept
                // range is dropped and built again when it comes back.
                container.removeView((View) object);
            }
        });
        // Set after setAdapter because ViewPager ignores setCurrentItem while it has no adapter or
        // no pages.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
        setContentView(pager);
    }
}
