/*
 * Shows a looping image carousel: a FrameLayout whose inflated layout holds a ViewPager, a row of
 * indicator dots and an optional title strip. loadImages builds one ImageView per entry of a
 * padded URI list. An adapter reporting Integer.MAX_VALUE pages maps each position onto those
 * views by modulo, starting near the middle so both directions have room. A Handler posts message
 * 0 after switchDuration to advance currentPage, and the page-change listener re-arms it each time
 * the pager settles idle, unless stopAutoSwitch has set stopped. Dots, title and click index all
 * come from position modulo the original image count, and startAutoSwitch does nothing until
 * loadImages has built the views.
 */
package com.gc.flashview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;

import com.gc.flashview.effect.DefaultTransformer;
import com.gc.flashview.effect.DepthPageTransformer;
import com.gc.flashview.effect.InRightDownTransformer;
import com.gc.flashview.effect.InRightUpTransformer;
import com.gc.flashview.effect.ZoomOutPageTransformer;
import com.gc.flashview.listener.PageClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 多页轮播控件
 */
@SuppressLint("HandlerLeak")
public class MultiFlashView extends FrameLayout {

    private static final int DEFAULT_DELAY = 3000;
    private static final int DEFAULT_INTERVAL = 3000;
    /**
     * Start offset multiplier: the first page is imageCount * PAGE_OFFSET_BASE - 1, deep inside
     * the virtual range, so backward swipes never reach position 0. It is also where the page
     * counter resets if it overflows.
     */
    private static final int PAGE_OFFSET_BASE = 10000;
    private Context context;

    private List<String> imageUris;
    /**
     * The URIs actually paged. Short lists are repeated so that at least five distinct ImageViews
     * exist, which covers the current page plus two on each side kept by setOffscreenPageLimit(2).
     */
    private List<String> expandedUris;
    private int switchDuration = DEFAULT_INTERVAL;
    private int effect;
    private String attrGravity = "";

    private boolean showTitle = false;
    private int titleBackground = -1;
    private int imageCount;
    private List<ImageView> imageViews;
    private List<ImageView> dotViews;
    private List<String> titles;
    /**
     * Set only from the middle-page-width attribute. When non-zero, initViews narrows the
     * ViewPager to this pixel width.
     */
    private float middlePageWidth = 0f;
    /**
     * Cleared by this view's own touch listener, and set back to true once a page click has been
     * handled. While false, the click handler derives the index from the pager's current item
     * instead of the view tag.
     */
    private boolean touchPending = true;
    private LinearLayout dotContainer;
    private LinearLayout titleContainer;
    private ViewPager viewPager;
    private Handler scrollHandler;
    private PageClickListener pageClickListener;
    private TextView titleView;
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    /**
     * Per-gesture flag: false after ACTION_DOWN and true after the first ACTION_MOVE, so the
     * vertical-versus-horizontal decision is made once per gesture.
     */
    private boolean scrolling = true;
    /**
     * Virtual pager position, shared by loadImages, onPageSelected and the auto-advance handler so
     * that timed advances continue from wherever the user left off.
     */
    private int currentPage = 0;
    /**
     * Set by stopAutoSwitch. While true, an idle pager does not reschedule the next advance.
     */
    private boolean stopped = false;

    public MultiFlashView(Context context) {
        this(context, null);
    }

    public MultiFlashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiFlashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attributes must be read before initViews, because initViews uses attrGravity,
        // middlePageWidth and showTitle to lay out the dots, pager and title strip.
        readAttributes(context, attrs);
        initViews(context);
        if (this.expandedUris != null) {
            setImageUris(this.expandedUris);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlashView);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            readAttribute(attr, a);
        }
        a.recycle();
    }


    /**
     * Maps one styled attribute onto a field. Any effect attribute, whatever its value, sets
     * effect to 7, which setEffect turns into a ZoomOutPageTransformer. Attributes not listed here
     * are ignored.
     */
    public void readAttribute(int attr, TypedArray a) {
        if (attr == R.styleable.FlashView_flashView_title) {
            this.showTitle = a.getBoolean(attr, this.showTitle);
        } else if (attr == R.styleable.FlashView_flashView_titleBackground) {
            this.titleBackground = a.getColor(attr, this.titleBackground);
        } else if (attr == R.styleable.FlashView_effect) {
            this.effect = 7;
        } else if (attr == R.styleable.FlashView_flashView_dot_layout) {
            this.attrGravity = a.getString(R.styleable.FlashView_flashView_dot_layout);
        } else if (attr == R.styleable.FlashView_multi_flashView_middle_page_width) {
            // Yields 996 only if the dimension cannot be resolved. Since this branch runs only
            // when the attribute is present, middlePageWidth stays 0 for layouts that omit it.
            middlePageWidth = a.getDimension(attr, 996);
        }
    }

    /**
     * The strip is added only when showTitle was read from the attributes. loadImages and setTitle
     * rely on it existing in that case.
     */
    private void initTitleContainer() {
        if (this.showTitle) {
            this.titleContainer = new LinearLayout(this.context);
            this.titleContainer.setBackgroundColor(this.titleBackground);
            this.titleContainer.setOrientation(LinearLayout.HORIZONTAL);
            this.titleContainer.setPadding(10, 0, 10, 0);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            titleContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            this.addView(titleContainer, layoutParams);
        }
    }

    public void setOnPageClickListener(PageClickListener listener) {
        this.pageClickListener = listener;
    }

    private void initViews(Context context) {
        this.imageViews = new ArrayList<>();
        this.dotViews = new ArrayList<>();
        this.expandedUris = new ArrayList<>();
        this.imageUris = new ArrayList<>();
        this.imageCount = 0;
        this.titles = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

        dotContainer = (LinearLayout) findViewById(R.id.linearlayout);
        // Container gravity is fixed here, at construction. A later setAttrGravity changes only
        // which dot drawables are chosen, not this alignment.
        if (attrGravity != null && attrGravity.equals("center")) {
            dotContainer.setGravity(Gravity.CENTER);
        } else {
            dotContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        if (middlePageWidth != 0f) {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.width = (int) (middlePageWidth);
            viewPager.setLayoutParams(layoutParams);
        }
        // Touches landing on this frame outside the narrowed pager are forwarded to the pager, so
        // swipes on the side areas still page. Clearing touchPending tells the next page click to
        // compute its index from the current item.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchPending = false;
                return viewPager.dispatchTouchEvent(event);
            }
        });

        initTitleContainer();
    }

    /**
     * On ACTION_DOWN, asks the parent not to intercept, so horizontal swipes reach the pager. On
     * the first ACTION_MOVE, hands the gesture back if the motion is mostly vertical. For example,
     * down at (100,100) then move to (103,110) gives ySpeed 10 > xSpeed 3, so a vertically
     * scrolling parent may take over.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int xSpeed = currentX - lastTouchX;
                int ySpeed = currentY - lastTouchY;
                if (Math.abs(ySpeed) > Math.abs(xSpeed) && !scrolling && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Set after the check so that only the first move of a gesture can release the
                // parent.
                scrolling = true;
                break;
            case MotionEvent.ACTION_DOWN:
                scrolling = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        lastTouchY = currentY;
        lastTouchX = currentX;
        return super.dispatchTouchEvent(event);
    }

    /**
     * 设置图片和标题
     */
    public void setImageUrisWithTitles(List<String> imageUris, List<String> titles) {
        // Titles are stored before loading because loadImages calls setTitle for the start page.
        // Titles are indexed modulo their own size, not the image count.
        this.titles = titles;
        setImageUris(imageUris);
    }

    /**
     * Affects dot drawables chosen from now on. The dot container's gravity was already fixed in
     * initViews.
     */
    public void setAttrGravity(String attrGravity) {
        this.attrGravity = attrGravity;
    }

    /**
     * 设置图片
     */
    public void setImageUris(List<String> imageUris) {
        loadImages(imageUris, -1);
    }

    /**
     * 设置图片
     */
    public void loadImages(List<String> imageUris, int placeholderResId) {
        // Fewer than two images leaves the current pages, dots and timer untouched.
        if (null == imageUris || imageUris.size() < 2) return;
        // Replaces the handler and drops any message pending on the old one, so two timers never
        // advance the pager at once.
        initHandler();

        // On reload, every list, the dots and the title strip are emptied before rebuilding, so
        // nothing from the previous image set remains.
        if (this.expandedUris.size() > 0) {
            this.expandedUris.clear();
            this.imageUris.clear();
            this.imageCount = 0;
            this.imageViews.clear();
            this.dotViews.clear();
            this.dotContainer.removeAllViews();
            if (showTitle && titleContainer != null) {
                this.titleContainer.removeAllViews();
            }
        }

        this.imageUris.addAll(imageUris);
        this.imageCount = this.imageUris.size();
        // Padding keeps at least five views: 2 images become 6, 3 become 6, 4 become 8, and 5 or
        // more are used once. The length is always a multiple of imageCount.
        if (this.imageCount == 2) {
            for (int i = 0; i < 3; i++) {
                this.expandedUris.addAll(imageUris);
            }
        } else if (this.imageCount == 3 || this.imageCount == 4) {
            this.expandedUris.addAll(imageUris);
            this.expandedUris.addAll(imageUris);
        } else {
            this.expandedUris.addAll(imageUris);
        }

        for (int i = 0; i < this.expandedUris.size(); i++) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (placeholderResId > 0) {
                ImageLoaderTools.displayImage(this.expandedUris.get(i), imageView, placeholderResId);
            } else {
                ImageLoaderTools.displayImage(this.expandedUris.get(i), imageView);
            }
            // The tag is the original image index. Because the padded length is a multiple of
            // imageCount, view position % size and pager position % imageCount always agree on it.
            imageView.setTag(i % imageCount);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    // A click arriving after a touch on the frame, rather than directly on the
                    // image, is resolved from the current item. For example, with imageCount 3 and
                    // item 29999: 29999 % 3 = 2, plus 1 gives 3, which wraps to 0. If the tag is
                    // 2, that differs, so 0 - 2 + 3 = 1.
                    if (!touchPending) {
                        index = (viewPager.getCurrentItem() % imageCount) + 1;
                        if (index == imageCount) {
                            index = 0;
                        }
                        if (index != (int) v.getTag()) {
                            index = index - 2;
                            if (index < 0) index = index + imageCount;
                        }
                        touchPending = true;
                    }
                    // Exceptions thrown by the listener are printed and swallowed, so a failing
                    // callback does not break the carousel.
                    if (pageClickListener != null) {
                        try {
                            pageClickListener.onClick(index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            this.imageViews.add(imageView);
        }


        // One dot per original image, not per padded view. setImageBackground below restyles all
        // of them for the start page.
        for (int i = 0; i < this.imageCount; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 0, 0);
            ImageView imageView = new ImageView(getContext());
            if (i == 0) {
                if (attrGravity != null && attrGravity.equals("center")) {
                    imageView.setBackgroundResource(R.drawable.found_feature_white_point_cur);
                } else {
                    imageView.setBackgroundResource(R.drawable.found_feature_point);
                }
            } else {
                if (attrGravity != null && attrGravity.equals("center")) {
                    imageView.setBackgroundResource(R.drawable.found_feature_white_point);
                } else {
                    imageView.setBackgroundResource(R.drawable.found_feature_point);
                }
            }
            imageView.setLayoutParams(params);
            this.dotViews.add(imageView);
            this.dotContainer.addView(imageView);
        }

        // A fresh TextView is added on each load. The strip was emptied above, so only one title
        // view is shown.
        if (this.showTitle) {
            this.titleView = new TextView(getContext());
            this.titleView.setEms(16);
            this.titleView.setTextSize(16);
            this.titleView.setSingleLine();
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            this.titleView.setTextColor(context.getResources().getColor(R.color.text_color_white));
            titleContainer.addView(titleView);
        }

        viewPager.setAdapter(new ImagePagerAdapter());
        // imageCount * 10000 - 1 is congruent to -1 modulo imageCount, so the carousel opens on
        // the last image and the first auto-advance shows image 0. For example, with 3 images,
        // 29999 % 3 = 2.
        currentPage = imageCount * PAGE_OFFSET_BASE - 1;
        viewPager.setCurrentItem(currentPage);
        setImageBackground(currentPage);
        setTitle(currentPage);
        stopped = false;

        // Any earlier tick is removed before scheduling, so reloads do not stack advances.
        scrollHandler.removeMessages(0);
        scrollHandler.sendEmptyMessageDelayed(0, switchDuration);
        try {
            // Swaps the ViewPager's private scroller through reflection for a DurationScroller
            // fixed at 100 ms. Every page change, whether timed or a settle after a drag, then
            // animates in 100 ms whatever duration the pager requests. If the field cannot be set,
            // the error is printed and the default scroller stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(viewPager.getContext(), new AccelerateInterpolator());
            scroller.setDuration(100);
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.setFocusable(true);

        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Keeps two pages on each side alive, which is why the padded list must hold at least five
        // views.
        viewPager.setOffscreenPageLimit(2);
        setEffect(this.effect);
    }


    /**
     * Drives the auto-advance loop: the timer's setCurrentItem scrolls the pager, the pager
     * reports idle, and idle schedules the next tick.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (!stopped) {
                        scrollHandler.removeMessages(0);
                        scrollHandler.sendEmptyMessageDelayed(0, switchDuration);
                    }
                    break;

                // Cancels the pending advance while the user drags, so the pager does not jump
                // mid-swipe. Release and settle re-arm it through the idle branch.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    scrollHandler.removeMessages(0);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPage in step with manual swipes, so the next timed advance moves on
            // from the page the user chose.
            currentPage = position;
            setImageBackground(position);
            setTitle(position);
        }

    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports an effectively endless page count. instantiateItem folds each position onto
            // the padded views by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Nothing is removed here. Views stay attached until instantiateItem reuses them for
         * another position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            // A View can have only one parent, so a reused view is detached from wherever it sits
            // before being added again. If no views exist yet, null is returned.
            if (imageViews != null && imageViews.size() != 0) {
                int index = position % imageViews.size();
                view = imageViews.get(index);
                ViewParent parent = view.getParent();
                if (null != parent) {
                    ((ViewPager) parent).removeView(view);
                }
                ((ViewPager) container).addView(view);
            }
            return view;
        }

    }

    /**
     * Highlights the dot at position % dot count and resets all the others. With "center" gravity,
     * white drawables are used.
     */
    private void setImageBackground(int position) {
        if (null == dotViews) return;
        for (int i = 0; i < this.dotViews.size(); i++) {
            if (i == position % this.dotViews.size()) {
                if (attrGravity != null && attrGravity.equals("center")) {
                    dotViews.get(i).setBackgroundResource(R.drawable.found_feature_white_point_cur);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.found_feature_point_cur);
                }
            } else {
                if (attrGravity != null && attrGravity.equals("center")) {
                    dotViews.get(i).setBackgroundResource(R.drawable.found_feature_white_point);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.found_feature_point);
                }
            }
        }
    }

    private void setTitle(int position) {
        if (showTitle && titles != null && titles.size() > 0) {
            // Indexes titles modulo their own list size. titleView exists here because loadImages
            // creates it whenever showTitle is true.
            int index = position % titles.size();
            titleView.setText(titles.get(index));
        }
    }

    private void initHandler() {
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
        scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        scrollHandler.removeMessages(0);
                        currentPage++;
                        // If currentPage overflows past Integer.MAX_VALUE, it becomes negative and
                        // is reset to PAGE_OFFSET_BASE, a valid mid-range position.
                        if (currentPage < 0) {
                            currentPage = PAGE_OFFSET_BASE;
                        }
                        // Only moves the pager. The next tick is scheduled by the page-change
                        // listener once the scroll settles idle.
                        viewPager.setCurrentItem(currentPage);
                        break;

                    default:
                        break;
                }
            }

        };
    }

    /**
     * A Scroller that ignores the duration its caller passes and always uses its own field: 1500
     * ms unless setDuration changes it, which loadImages sets to 100.
     */
    public class DurationScroller extends Scroller {

        private int duration = 1500;

        public DurationScroller(Context context) {
            super(context);
        }

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        public void setDuration(int time) {
            this.duration = time;
        }

        public int getScrollDuration() {
            return this.duration;
        }
    }

    /**
     * Clears each image drawable's callback so the drawable no longer refers back to its
     * ImageView.
     */
    private void releaseDrawables() {
        for (int i = 0; i < this.imageViews.size(); i++) {
            Drawable d = this.imageViews.get(i).getDrawable();
            if (null != d) {
                d.setCallback(null);
            }
        }
    }

    /**
     * Indicate the effect of page swapping.
     *
     * @param effect Effect
     */
    public void setEffect(int effect) {
        // Effect codes 2 to 5 and 7 pick a transformer. Any other value, including the default 0,
        // leaves the pager's current transformer as it is.
        switch (effect) {
            case 2:
                setPageTransformer(true, new DefaultTransformer());
                break;
            case 3:
                setPageTransformer(true, new DepthPageTransformer());
                break;
            case 4:
                setPageTransformer(true, new InRightDownTransformer());
                break;
            case 5:
                setPageTransformer(true, new InRightUpTransformer());
                break;
            case 7:
                setPageTransformer(true, new ZoomOutPageTransformer());
                break;
            default:
                break;
        }
    }

    /**
     * Set Transformer
     *
     * @param reverseDrawingOrder Draw first item on top.
     * @param transformer         Transformer.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public List<String> getImageUris() {
        return imageUris;
    }

    public int getSwitchDuration() {
        return switchDuration;
    }

    /**
     * The new value applies to ticks scheduled from now on. A message already pending keeps its
     * original delay.
     */
    public void setSwitchDuration(int switchDuration) {
        this.switchDuration = switchDuration;
    }

    public void startAutoSwitch() {
        // imageViews is empty until loadImages has run with at least two URIs, which is also when
        // scrollHandler is created. The check therefore avoids using a missing handler.
        if (null == this.imageViews || this.imageViews.size() == 0) {
            return;
        }
        scrollHandler.removeMessages(0);
        stopped = false;
        scrollHandler.sendEmptyMessageDelayed(0, switchDuration);
    }

    public void stopAutoSwitch() {
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0);
        }
        // Besides cancelling the pending tick, stopped keeps the idle listener from re-arming the
        // timer after a user swipe, until startAutoSwitch or a new load clears it.
        stopped = true;
    }
}
