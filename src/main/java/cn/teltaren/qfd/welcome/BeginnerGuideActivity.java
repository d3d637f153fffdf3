/*
 * Shows swipeable guide pages, one per image in guideImages, with a row of dots that tracks the
 * current page. initViews finds the views and loadPages builds one page and one dot per image. The
 * pager and its page listener are wired up after that. The button on the last page clears the
 * per-version guide flag and routes to login or the main screen, as WelcomeActivity does, then
 * finishes.
 */
package cn.teltaren.qfd.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.R;

import java.util.ArrayList;
import java.util.List;

public class BeginnerGuideActivity extends BaseActivity {

	/**
	 * Empty here, so WelcomeActivity skips this screen. addDots needs at least one entry because
	 * it selects child 0.
	 */
	public static int[] guideImages = new int[]{
	
	};
	private ViewPager viewPager;
	private LayoutInflater inflater;

	private BitmapFactory.Options bitmapOptions;
	private LinearLayout dotsLayout;
	private List<View> pageViews;
	private List<ImageView> imageViews;
	private TextView guideButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beginner_guide_layout);
		initViews();
	}
	
	@Override
	protected String getTAG() {
		return super.getTAG();
	}
	
	public static final void start(Context context) {
		Intent intent = new Intent(context, BeginnerGuideActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	
	private void initViews() {
		inflater = LayoutInflater.from(this);
		
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inDensity = getResources().getDisplayMetrics().densityDpi;
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		
		viewPager = (ViewPager) findViewById(R.id.viewpager_beginner_guide_guidePager);
		dotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
		guideButton = (TextView) findViewById(R.id.guide_btn);
		
		// Pages and dots must exist before the adapter and listener use them. Both get one entry
		// per image, so a dot's index equals its page's position.
		loadPages();
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageSelected(int position) {
				// Dot index m matches the page position, so exactly one dot is selected. With 3
				// pages, position 1 selects the middle dot.
				for (int m = 0; m < dotsLayout.getChildCount(); m++) {
					if (m == position) {
						dotsLayout.getChildAt(m).setSelected(true);
					} else {
						dotsLayout.getChildAt(m).setSelected(false);
					}
				}
				// the start button only shows on the last page
				if (position == dotsLayout.getChildCount() - 1) {
					guideButton.setVisibility(View.VISIBLE);
				} else {
					guideButton.setVisibility(View.GONE);
				}
			}
		});
		
		guideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored under the current version name, the same key WelcomeActivity reads, so
				// the guide is not chosen again for this version.
				AppPreferences.getInstance().setIsGuideShow(DeviceUtils.getVersionName(BeginnerGuideActivity.this), false);
				if (!AppPreferences.getInstance().getIsLoginComplete()) {
					Intent loginIntent = null;
					// Login screens are started by action string, the pad or phone variant per
					// ProjectConfig. NEW_TASK with CLEAR_TASK clears the existing task, so back
					// cannot return here.
					if (ProjectConfig.IS_PAD_PROJECT) {
						loginIntent = new Intent("cn.teltaren.qfd.login.activity.LoginMainActivity");
					} else {
						loginIntent = new Intent("cn.teltaren.qfdapp.login.activity.AppLoginMainActivity");
					}
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(loginIntent);
				} else {
					MainActivity.start(BeginnerGuideActivity.this);
				}
				finish();
				
			}
		});
	}
	
	private View createGuidePage(int resId){
		// Page views are inflated with no parent. The adapter adds them to the pager later.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_page_beginner_guide, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iguide_img);
		imageView.setImageResource(resId);
		return view;
	}
	
	private void loadPages() {
		
		pageViews = new ArrayList<View>();
		for(int i = 0; i < guideImages.length; i++) {
			pageViews.add(createGuidePage(guideImages[i]));
		}
		
		addDots(guideImages.length);
	}
	
	private void addDots(int pageCount){
		for (int i = 0; i < pageCount; i++) {
			dotsLayout.addView(createDotView());
		}
		// Selects the first dot because the pager opens on page 0, and setting the adapter does
		// not fire onPageSelected for it.
		dotsLayout.getChildAt(0).setSelected(true);
	}
	
	private View createDotView(){
		return LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dot, null);
	}
	
	
	/**
	 * Serves the page views prebuilt by loadPages rather than creating them on demand, so each
	 * page keeps one view for the activity's life.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private List<View> pages;

		public ViewPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity check is enough because instantiateItem returns the page view itself as
			// the key.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removal is required before the same view can be added again, since a view may have
			// only one parent.
			container.removeView(pages.get(position));
		}
		
	}
}
