/*
 * Supplies course-ware pages to a HackyViewPager, one page per entry in pageUrls, each built from
 * an inflated layout holding a d_2 view that is given the shared DoodleView. loadImage picks the
 * source by mode: mode 1 prefers a file already in the course-ware directory over the URL, mode 3
 * sets a fixed drawable chosen by role and project flag, and mode 4 loads http(s) URLs directly
 * and anything else as a file path. The adapter is its own Universal Image Loader listener. Each
 * callback finds the page's CourseWareHolder through the view tag, switches the loading and failed
 * layouts, and hides or shows the DoodleView for the page on screen. mode and pageUrls must be set
 * before pages are created, because getCount and loadImage read them.
 */
package cn.teltaren.qfd.teaching.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.model.SdkEventReporter;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.report.ReportHelper;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.file.FileUtil;
import cn.teltaren.qfd.teaching.R;
import cn.teltaren.qfd.teaching.fragment.TeachingOlineFragment;
import cn.teltaren.qfd.teaching.view.HackyViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.d_2;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：课件展示Adapter
 **/
public class CourseViewPagerAdapter extends PagerAdapter implements ImageLoadingListener {
    public static int  TYPE_REPLAY = 0X04E21;
    public static int  TYPE_WHITEBOARD = 0X04E22;

    /**
     * Stays -1 until setMode is called; loadImage does nothing for any mode other than 1, 3 or 4.
     */
    private int mode = -1;
    /**
     * Maps a page index to an image URL or path. Its size is the page count, and pages are looked
     * up by position, so keys are expected to run from 0 to size-1.
     */
    private Map<Integer, String> pageUrls = new HashMap<>();
    private boolean displayed = false;
    /**
     * This class only stores sourceTag, selectedIndex and loadedCount through their getters and
     * setters and never reads them itself.
     */
    private String sourceTag = "";
    private int selectedIndex = 0;
    private int loadedCount = 0;

    private Context context;
    private HackyViewPager viewPager;
    private TeachingOlineFragment fragment;
    private DoodleView doodleView;
    private int initialPosition;
    private DisplayImageOptions displayOptions;

    /**
     * The display options built here are shared by every page: RGB_565 uses 2 bytes per pixel
     * instead of 4, and memory and disk caching let a recreated page be served from cache.
     */
    public CourseViewPagerAdapter(Context context, TeachingOlineFragment fragment,DoodleView doodleView, int initialPosition ,HackyViewPager viewPager) {
        this.context = context;
        this.fragment = fragment;
        this.doodleView = doodleView;
        this.initialPosition = initialPosition;
        this.viewPager = viewPager;
        //加载大图默认This option configures image scale type for loading image to decode it into memory.
        displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).
                bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Per-page state, reached through the d_2 view's tag. loaded is set to true only by
     * showLoaded, and nothing here resets it.
     */
    public class CourseWareHolder {
        public d_2 photoView;
        public int position;
        public LinearLayout itemLayout;
        public LinearLayout loadingLayout;
        public LinearLayout loadFailedLayout;
        public TextView tvRetry;
        public boolean loaded = false;

        /**
         * The null checks let these state switches run even if a layout lacks one of the panels.
         */
        public void showLoading() {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            if (loadFailedLayout != null) {
                loadFailedLayout.setVisibility(View.GONE);
            }
        }

        public void showLoadFailed() {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (loadFailedLayout != null) {
                loadFailedLayout.setVisibility(View.VISIBLE);
            }
        }

        public void showLoaded() {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (loadFailedLayout != null) {
                loadFailedLayout.setVisibility(View.GONE);
            }
            loaded = true;
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        // Each callback assumes the view's tag is a CourseWareHolder, which instantiateItem sets.
        // Only the page on screen hides the doodle layer, so preloading neighbouring pages leaves
        // it untouched.
        final CourseWareHolder holder = (CourseWareHolder) view.getTag();
        DebugUtils.d("hxd", "ImageLoadingListener onLoadingStarted: position:"+holder.position+" url:"+s);
        holder.showLoading();
        if(viewPager.getCurrentItem() == holder.position) {
            doodleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        final CourseWareHolder holder = (CourseWareHolder) view.getTag();
        DebugUtils.d("hxd", "ImageLoadingListener onLoadingFailed: position:"+holder.position+" url:"+s);
        holder.showLoadFailed();
        // A failure is reported twice, the URL through SdkEventReporter and the cause through
        // ReportHelper; the page's retry link can then reload it.
        SdkEventReporter.reportFetchLessonFailure(s);
        ReportHelper.reportCaughtException(failReason.getCause(), ReportHelper.getReportIdE());
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        final CourseWareHolder holder = (CourseWareHolder) view.getTag();
        DebugUtils.d("hxd", "ImageLoadingListener onLoadingComplete: position:"+holder.position+" url:"+s);
        holder.showLoaded();
        // The doodle layer reappears only if the finished page is the one on screen.
        if(viewPager.getCurrentItem() == holder.position) {
            doodleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    @Override
    public int getCount() {
        return pageUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new mode or
        // new pageUrls also reach pages already created.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the item layout itself as the page key, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        DebugUtils.d("hxd","instantiateItem: position:"+position);
        View view = LayoutInflater.from(context).inflate(R.layout.teaching_otm_course_ware_item_layout, null);
        final CourseWareHolder holder = new CourseWareHolder();
        holder.itemLayout = (LinearLayout) view.findViewById(R.id.llCourseWareItem);
        holder.loadingLayout = (LinearLayout) view.findViewById(R.id.llCourseWareItemLoading);
        holder.loadFailedLayout = (LinearLayout) view.findViewById(R.id.llCourseWareItemLoadFailed);
        holder.tvRetry = (TextView)view.findViewById(R.id.tvRetry);
        // The d_2 view gets the container's context and the shared DoodleView, and its tag links
        // it to the holder for the image callbacks. The -1 sizes below are MATCH_PARENT for both
        // width and height.
        holder.photoView = new d_2(container.getContext(), doodleView);
        holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.position = position;
        holder.photoView.setTag(holder);
        holder.itemLayout.addView(holder.photoView,-1,-1);
        container.addView(holder.itemLayout, -1,-1);
        loadImage(holder.photoView,position);
        // Retry loads the same position into the same view, which starts the listener callbacks
        // again.
        holder.tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugUtils.d("hxd", "ImageLoadingListener retry: position:" + position);
                loadImage(holder.photoView, position);
            }
        });
        return holder.itemLayout;
    }



    /**
     * Removes the object that instantiateItem returned, the item layout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((HackyViewPager) container).removeView((View) object);
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPageUrls(Map<Integer, String> pageUrls) {
        this.pageUrls = pageUrls;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Held only for callers through its getter and setter; nothing in this class uses it.
     */
    private PhotoViewAttacher photoAttacher;

    public PhotoViewAttacher getPhotoAttacher() {
        return this.photoAttacher;
    }

    public void setPhotoAttacher(PhotoViewAttacher attacher) {
        this.photoAttacher = attacher;
    }

    /**
     * In mode 1 the local path is COURSE_WARES_DIR plus the name that FileUtil.getHttpFileName
     * derives from the URL, with every ".jpg" removed. For example, a name "p1.jpg" gives "p1" in
     * that directory, which is used when the file exists.
     */
    private void loadImage(d_2 photoView, final int position) {
        if (getMode() == 1) {
            final String url = pageUrls.get(position);
            final String localUrl = (TeachingConstant.COURSE_WARES_DIR + FileUtil.getHttpFileName(url)).replace(".jpg","");
            if (FileUtil.isFileExist(localUrl)) {
                DebugUtils.d("hxd", "CourseViewPagerAdapter: position:" + position + " url:" + localUrl);
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(localUrl), photoView, displayOptions, this);
            } else {
                DebugUtils.d("hxd", "CourseViewPagerAdapter: position:" + position + " url:" + url);
                ImageLoader.getInstance().displayImage(url, photoView, displayOptions, this);
            }
        } else if (getMode() == 3) {
            // Mode 3 ignores pageUrls: role 1 and pad projects get the drawable as a background,
            // and everyone else gets a second drawable as the image content.
            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                photoView.setBackgroundResource(R.drawable.draft_background_drawable);
            } else if (ProjectConfig.IS_PAD_PROJECT) {
                photoView.setBackgroundResource(R.drawable.draft_background_drawable);
            } else {
                photoView.setImageResource(R.drawable.draft_background_drawable2);
            }
        } else if (getMode() == 4) {
            String url = pageUrls.get(position);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                ImageLoader.getInstance().displayImage(url, photoView, displayOptions, this);
            } else {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(url), photoView, displayOptions, this);
            }
        }
    }
}
