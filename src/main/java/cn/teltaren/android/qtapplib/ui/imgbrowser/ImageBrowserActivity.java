/*
 * Shows a swipeable gallery of images whose URLs, title and starting index come from the launching
 * intent's extras. initView builds one ImageView per URL, hands them to ImageBrowserAdapter on a
 * CustomViewPager, and wires the buttons. Taps reported by the adapter toggle the title bar and
 * the arrow buttons. Arrow clicks and swipes change the page, and onPageSelected keeps the shared
 * position field and the "n/total" counter in step.
 */
package cn.teltaren.android.qtapplib.ui.imgbrowser;

import static cn.teltaren.android.qtapplib.utils.DebugUtils.printLogD;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.adapter.ImageBrowserAdapter;
import cn.teltaren.android.qtapplib.adapter.ImageBrowserAdapter.onCustomClick;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends Activity implements OnPageChangeListener, OnClickListener {

    public static final String EXTRA_TITLE = "titleName";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_IMAGEURLS = "imageUrls";

    private LayoutInflater inflater;

    private CustomViewPager vp;
    private ImageBrowserAdapter vpAdapter;
    private List<View> views;

    private View mRootView;

    private List<String> picList;

    private RelativeLayout abc;

    private ImageView leftimg;
    private ImageView rightimg;

    private boolean isTrue = true;
    private int clickCount = 0;
    private TextView right;
    /**
     * Zero-based index of the shown page, written by initView and onPageSelected and read by the
     * arrow handlers in onClick.
     */
    private int position = 0;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and initView has to come after
        // it because it looks up views from that layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.image_browser_activity_layout);
        printLogD("[app]", "进入视图了");
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    private void initView() {
        views = new ArrayList<View>();
        LayoutParams params = null;
        String titleName = "";

        leftimg = (ImageView) findViewById(R.id.left_img);
        rightimg = (ImageView) findViewById(R.id.right_img);

        // 数据传递
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            titleName = bundle.getString(EXTRA_TITLE);
            position = bundle.getInt(EXTRA_POSITION, 0);
            picList = bundle.getStringArrayList(EXTRA_IMAGEURLS);
            // 图片处理
            if ((null != picList) && picList.size() > 0) {
                // A single LayoutParams instance, filling the parent in both directions, is shared
                // by every image view.
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Views are added in picList order, so pager index i shows the URL at picList
                // index i.
                for (String imgPath : picList) {
                    ImageView imgView = new ImageView(this);
                    imgView.setLayoutParams(params);
                    ImageLoaderTools.displayImage(imgPath, imgView, R.drawable.default_error);
                    views.add(imgView);
                }
            }
        }
        // Runs even when the bundle is missing, so a launch with no images ends here.
        if (null == views || views.size() == 0) {
            finish();
        }
        // A null or empty title falls back to a fixed default.
        if (null == titleName || "".equals(titleName)) {
            titleName = "课件";
        }
        ((TextView) findViewById(R.id.courses_name)).setText(titleName);
        // 全屏实现
        getWindow().getDecorView().setSystemUiVisibility(4);

        abc = (RelativeLayout) findViewById(R.id.abc);

        vpAdapter = new ImageBrowserAdapter(views, this);

        right = (TextView) findViewById(R.id.right);
        // This listener only logs.
        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("[app]", "点击了右边的文本了");
            }
        });

        vp = (CustomViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
        // 为adapter设置监听接口
        vpAdapter.setClick(new onCustomClick() {

            @Override
            public void OnCustomClick(int num) {
                // The click count's parity picks the state. The first tap makes the count 1 and
                // shows the controls, and the second makes it 2 and hides them again.
                clickCount++;
                Log.d("[app]", "clickCount=" + clickCount);
                if (clickCount % 2 == 0) {
                    inVisible();
                } else {
                    visible();
                }

            }
        });

        // The controls start hidden, which is why an odd count means "show".
        inVisible();

        leftimg.setOnClickListener(this);
        rightimg.setOnClickListener(this);

        // Shows a one-based counter, so start index 2 with 5 images reads "3/5".
        right.setText((position + 1) + "/" + views.size());

        findViewById(R.id.close_img).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.abc).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                printLogD("[app]", "点击了标题栏");
            }
        });
        // Sets the stored position and counter directly rather than relying on the pager calling
        // back for the initial item.
        onPageSelected(position);
        vp.setCurrentItem(position);
    }

    private void inVisible() {
        // The title bar becomes INVISIBLE and keeps its layout space, while the arrows are GONE.
        abc.setVisibility(View.INVISIBLE);
        vp.setPadingEnabled(true);
        leftimg.setVisibility(View.GONE);
        rightimg.setVisibility(View.GONE);
    }

    private void visible() {
        abc.setVisibility(View.VISIBLE);
        vp.setPadingEnabled(true);
        // With a single image there is nowhere to move, so the arrows stay hidden even when the
        // title bar is shown.
        if (picList.size() == 1) {
            leftimg.setVisibility(View.GONE);
            rightimg.setVisibility(View.GONE);
        } else {
            leftimg.setVisibility(View.VISIBLE);
            rightimg.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        printLogD("[app]", "viewpager的当前位置:" + this.position);
        right.setText((this.position + 1) + "/" + views.size());
    }

    @Override
    public void onClick(View v) {
        // Each arrow moves at most one page and stops at the ends. At index 0 the left arrow does
        // nothing, and with 4 images at index 3 the right arrow does nothing.
        if (v.getId() == R.id.left_img) {
            Log.d("[app]", "左边的箭头");
            Log.d("[app]", "当前的位置为:" + position);
            if (position != 0) {
                vp.setCurrentItem(position - 1);
            }
        } else if (v.getId() == R.id.right_img) {
            Log.d("[app]", "右边的箭头");
            Log.d("[app]", "当前的位置为:" + position);
            if (position != (views.size() - 1)) {
                vp.setCurrentItem(position + 1);
            }
        }
    }

}
