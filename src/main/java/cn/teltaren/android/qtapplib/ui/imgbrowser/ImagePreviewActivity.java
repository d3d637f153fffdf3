/*
 * Shows a full-screen pager of images from one of two URL arrays passed in the intent (the normal
 * set or the assistant set), with a title bar and a page indicator laid over it. mHandler runs the
 * overlay: SHOW_IMAGE_MSG fades the bars in and schedules HIDE_IMAGE_MSG 1500 ms later,
 * HIDE_IMAGE_MSG fades them out and hides them when the animation ends, and page scrolling posts
 * SHOW_PAGE_MSG. A popup under the title's right side switches between the two arrays, and each
 * switch calls setImageData to rebuild the adapter and return to the first page. While the popup
 * is open, isCheckedTitle stops the auto-hide, and isStartAnimation blocks taps while a fade-out
 * is running.
 */
package cn.teltaren.android.qtapplib.ui.imgbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.imgbrowser.suport.HackyViewPager;
import cn.teltaren.android.qtapplib.ui.imgbrowser.suport.ImageDetailFragment;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity implements OnClickListener {

	public static final String EXTRA_TITLE = "title";

	public static final String EXTRA_SELECTED_IMAGE_TYPE = "image_type";
	public static final String EXTRA_ASSISTANT_IMAGE_URLS = "assistant_image_urls";

	public static final int IMAGE_TYPE_NORMAL = 1; // 查看老师图片
	public static final int IMAGE_TYPE_ASSISTANT = 2; // 查看辅导员图片

	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private HackyViewPager mPager;
	private ImageView backBtn;
	private ImagePagerAdapter mAdapter;
	private int pagerPosition;
	/**
	 * Message code for the fade-out step of mHandler; SHOW_IMAGE_MSG and SHOW_PAGE_MSG below are
	 * the other two codes it handles.
	 */
	private int HIDE_IMAGE_MSG = 1;
	private String[] urls;
	private String[] assistantUrls;

	private String titleStr;
	private LinearLayout titleRightLayout;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private TextView rightText;
	private ImageView rightArrow;
	private TextView dataEmptyText;

	/**
	 * Chooses which array showUrls points at and which labels setImageData writes; it is taken
	 * from the intent and changed by the popup items.
	 */
	private int selectedType = IMAGE_TYPE_NORMAL;

	/** 顶部布局像素绝对坐标数组 **/
	private int[] location = new int[2];
	/**
	 * 老师/辅导员PopupWindow
	 */
	private PopupWindow mPopupWindow;

	/**
	 * The array the pager currently shows, either urls or assistantUrls; null or empty puts up the
	 * empty-data text instead of pages.
	 */
	private String[] showUrls;

	/**
	 * True while the popup was opened from the right title area; the HIDE branch does nothing
	 * while it is set, and SHOW does not schedule a hide.
	 */
	private boolean isCheckedTitle = false;
	private TextView indicator;
	private AlphaAnimation disappearAnimation;
	private AlphaAnimation appearAnimation;

	private int SHOW_IMAGE_MSG = 2;
	private int SHOW_PAGE_MSG = 3;
	/**
	 * Set between the start and end of the fade-out animation, so taps that arrive mid-fade are
	 * ignored instead of starting a show.
	 */
	private boolean isStartAnimation = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HIDE_IMAGE_MSG) {
				// Clears every pending message first, so an earlier scheduled HIDE or SHOW cannot
				// fire again after this one.
				mHandler.removeCallbacksAndMessages(null);
				if (!isCheckedTitle) {
					if (disappearAnimation == null) {
						// Created once and reused; it starts at half opacity rather than full.
						disappearAnimation = new AlphaAnimation(0.5f, 0.0f);
						disappearAnimation.setDuration(500);
					}

					// The animation does not change visibility itself, so the end callback sets
					// the views GONE; otherwise they would reappear at full opacity once the fade
					// finishes.
					disappearAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									isStartAnimation = true;
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									isStartAnimation = false;
									if (titleLayout != null
											&& titleLayout.getVisibility() == View.VISIBLE) {
										titleLayout.setVisibility(View.GONE);
									}
									if (indicator != null
											&& indicator.getVisibility() == View.VISIBLE) {
										indicator.setVisibility(View.GONE);
									}
									if (mPopupWindow != null) {
										mPopupWindow.dismiss();
									}
									if (rightArrow != null) {
										rightArrow.setImageResource(R.drawable.white_expand_icon);
									}
								}
							});
					if (titleLayout != null
							&& titleLayout.getVisibility() == View.VISIBLE) {
						titleLayout.startAnimation(disappearAnimation);
					}
					if (indicator != null
							&& indicator.getVisibility() == View.VISIBLE) {
						indicator.startAnimation(disappearAnimation);
					}
				}

			} else if (msg.what == SHOW_IMAGE_MSG) {
				// Removing the pending HIDE restarts the countdown, so the bars always stay up the
				// full 1500 ms after the latest show.
				mHandler.removeCallbacksAndMessages(null);
				if (appearAnimation == null) {
					appearAnimation = new AlphaAnimation(0.0f, 1.0f);
					appearAnimation.setDuration(500);
				}

				if (titleLayout != null
						&& titleLayout.getVisibility() == View.GONE) {

					titleLayout.startAnimation(appearAnimation);
					titleLayout.setVisibility(View.VISIBLE);
				}
				// The indicator is only brought back when there are pages, so an empty set keeps
				// it hidden.
				if (showUrls != null && showUrls.length > 0) {
					if (indicator != null
							&& indicator.getVisibility() == View.GONE) {
						indicator.startAnimation(appearAnimation);
						indicator.setVisibility(View.VISIBLE);
					}
				}

				// Example: a tap at 0 ms shows the bars, HIDE runs at 1500 ms, and the 500 ms fade
				// leaves them gone at about 2000 ms.
				if (!isCheckedTitle)
					mHandler.sendEmptyMessageDelayed(HIDE_IMAGE_MSG, 1500);

			} else if (msg.what == SHOW_PAGE_MSG) {
				// onPageScrolled posts this many times per swipe; each post clears and reschedules
				// HIDE, so the hide comes 1500 ms after the last scroll callback.
				if (appearAnimation == null) {
					appearAnimation = new AlphaAnimation(0.0f, 1.0f);
					appearAnimation.setDuration(500);
				}
				if (disappearAnimation == null) {
					disappearAnimation = new AlphaAnimation(0.5f, 0.0f);
					disappearAnimation.setDuration(500);
				}

				if (titleLayout != null
						&& titleLayout.getVisibility() == View.VISIBLE) {
					// Reuses the shared fade-out animation on the title bar while the indicator is
					// faded in.
					titleLayout.startAnimation(disappearAnimation);
				}

				if (showUrls != null && showUrls.length > 0) {
					if (indicator != null
							&& indicator.getVisibility() == View.GONE) {
						indicator.startAnimation(appearAnimation);
						indicator.setVisibility(View.VISIBLE);
					}

				}

				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessageDelayed(HIDE_IMAGE_MSG, 1500);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_pager);

		Intent intent = getIntent();
		pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// Missing extras leave the arrays null, and the adapter then reports zero pages.
		if (intent.hasExtra(EXTRA_IMAGE_URLS))
			urls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (intent.hasExtra(EXTRA_ASSISTANT_IMAGE_URLS))
			assistantUrls = intent
					.getStringArrayExtra(EXTRA_ASSISTANT_IMAGE_URLS);
		selectedType = intent.getIntExtra(EXTRA_SELECTED_IMAGE_TYPE,
				IMAGE_TYPE_NORMAL);
		titleStr = intent.getStringExtra(EXTRA_TITLE);

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		// The title bar height comes from the pad or the phone dimension, depending on
		// ProjectConfig.IS_PAD_PROJECT.
		LayoutParams params = titleLayout.getLayoutParams();
		if (ProjectConfig.IS_PAD_PROJECT) {
			params.height = (int) getResources().getDimension(
					R.dimen.public_title_height_pad);
		} else {
			params.height = (int) getResources().getDimension(
					R.dimen.public_title_height_phone);
		}
		titleLayout.setLayoutParams(params);

		backBtn = (ImageView) findViewById(R.id.back_img);
		backBtn.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);

		titleRightLayout = (LinearLayout) findViewById(R.id.right_layout);
		titleRightLayout.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.right_text);
		rightArrow = (ImageView) findViewById(R.id.more_img);

		dataEmptyText = (TextView) findViewById(R.id.data_empty_text);
		mPager = (HackyViewPager) findViewById(R.id.pager);

		// The assistant type always shows the switch area; the normal type shows it only when the
		// user role equals 3.
		if (selectedType == IMAGE_TYPE_ASSISTANT) {
			showUrls = assistantUrls;
			titleRightLayout.setVisibility(View.VISIBLE);
		} else {
			showUrls = urls;
			if (UserInfoHelper.getUserInfo().getRole() == 3) {
				titleRightLayout.setVisibility(View.VISIBLE);
			} else {
				titleRightLayout.setVisibility(View.GONE);
			}
		}

		// Must run after the views above are looked up, because it writes to titleText, rightText,
		// mPager and dataEmptyText.
		setImageData();

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The page number is 1-based: selecting index 2 of 5 pages formats the string with
				// 3 and 5.
				CharSequence text = getString(
						R.string.viewpager_indicator, arg0 + 1, mPager
								.getAdapter().getCount());
				indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				mHandler.sendEmptyMessage(SHOW_PAGE_MSG);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// setImageData has already set pagerPosition to 0, so the position is taken here from the
		// saved state when one exists, otherwise from the intent.
		if (savedInstanceState != null) {
			// The state is saved under STATE_POSITION by onSaveInstanceState below.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		} else {
			pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
		}
		mPager.setCurrentItem(pagerPosition);

		// Schedules the first fade-out, so the bars disappear 1500 ms after the activity opens
		// unless the user taps.
		mHandler.sendEmptyMessageDelayed(HIDE_IMAGE_MSG, 1500);

		// When there are no pages, there is no fragment to tap, so the empty text carries the same
		// toggle as a page tap: close the popup and hide, or show the bars.
		dataEmptyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCheckedTitle) {
					isCheckedTitle = false;
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					mHandler.sendEmptyMessage(HIDE_IMAGE_MSG);
				} else {
					if (!isStartAnimation && !BtnClickUtils.isFastDoubleClick()) {
						mHandler.sendEmptyMessage(SHOW_IMAGE_MSG);
					}
				}
			}
		});
	}

	/**
	 * 设置列表数据
	 */
	private void setImageData() {

		titleText.setText(titleStr);
		rightText.setText(selectedType == IMAGE_TYPE_ASSISTANT ? "辅导员讲义"
				: "老师讲义");
		// Each call builds a new adapter holding the current showUrls and replaces the previous
		// one on the pager.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), showUrls);

		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);

		// The count is 0 for an empty set; in that case the indicator is hidden further down.
		CharSequence text = getString(R.string.viewpager_indicator, 1,
				mPager.getAdapter().getCount());
		indicator.setText(text);
		// Every set switch starts again at the first page.
		pagerPosition = 0;
		mPager.setCurrentItem(pagerPosition);
		// Dismissing fires the popup's dismiss listener, which clears isCheckedTitle and schedules
		// a hide.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		if (rightArrow != null) {
			rightArrow.setImageResource(R.drawable.white_expand_icon);
		}

		if (showUrls == null || showUrls.length == 0) {
			dataEmptyText
					.setText((selectedType == IMAGE_TYPE_ASSISTANT ? "辅导员" : "老师")
							+ "暂未上传讲义");
			dataEmptyText.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.GONE);
		} else {
			dataEmptyText.setVisibility(View.GONE);
			indicator.setVisibility(View.VISIBLE);
		}

	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Four fragments are made once and reused for every position instead of creating one per
		 * page.
		 */
		private List<ImageDetailFragment> fragmentList = new ArrayList<ImageDetailFragment>();

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			ImageDetailFragment fragment1 = ImageDetailFragment.newInstance(null);
			ImageDetailFragment fragment2 = ImageDetailFragment.newInstance(null);
			ImageDetailFragment fragment3 = ImageDetailFragment.newInstance(null);
			ImageDetailFragment fragment4 = ImageDetailFragment.newInstance(null);
			fragmentList.add(fragment1);
			fragmentList.add(fragment2);
			fragmentList.add(fragment3);
			fragmentList.add(fragment4);

			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null array counts as zero pages, so getItem is never asked for a position.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// 四个复用的Fragment轮流承载各页
			ImageDetailFragment fragment;
			// The remainders 0, 1 and 2 map to fragments 1, 2 and 3, and remainder 3 maps to
			// fragment 0; for example, position 5 has remainder 1 and uses fragment 2.
			if (position % 4 > 2) {
				fragment = fragmentList.get(position % 4 - 3);
			} else {
				fragment = fragmentList.get(position % 4 + 1);
			}
			Bundle bundle = new Bundle();
			// The bundle is attached before the url is put in; the fragment sees the url because
			// it holds this same Bundle object.
			fragment.setArguments(bundle);
			bundle.putString("url", fileList[position]);
			// Every page gets the same tap toggle as the empty-data text, replacing the listener
			// from the fragment's earlier position.
			fragment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isCheckedTitle) {
						isCheckedTitle = false;
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mHandler.sendEmptyMessage(HIDE_IMAGE_MSG);
					} else {
						if (!isStartAnimation
								&& !BtnClickUtils.isFastDoubleClick()) {
							mHandler.sendEmptyMessage(SHOW_IMAGE_MSG);
						}
					}
				}
			});
			return fragment;
		}

	}

	private static final String STATE_POSITION = "STATE_POSITION";

	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate, where it wins over the intent index.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			finish();
		} else if (id == R.id.right_layout) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mHandler.sendEmptyMessageDelayed(HIDE_IMAGE_MSG, 1500);
				rightArrow.setImageResource(R.drawable.white_expand_icon);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			} else {
				mHandler.sendEmptyMessage(SHOW_IMAGE_MSG);
				if (!isStartAnimation) {
					isCheckedTitle = true;
					showMenuPopup(titleLayout);
					rightArrow.setImageResource(R.drawable.white_pack_up_icon);
				}
			}

		}
	}

	/**
	 * 显示老师/辅导员弹框
	 */
	public void showMenuPopup(View rightView) {
		// The popup, its listeners and the anchor's screen location are set up only on the first
		// call; later calls reuse them.
		if (mPopupWindow == null) {
			View contentView = View.inflate(this,
					R.layout.image_preview_menu_popup_layout, null);
			mPopupWindow = new PopupWindow(contentView);
			mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);// 设置窗口宽度
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);// 设置窗口高度
			mPopupWindow.setOutsideTouchable(true);// 设置点击空白区域窗口消失
			mPopupWindow.update();
			rightView.getLocationOnScreen(location);

			// 监听窗口消失，还原下拉按钮图片
			mPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// This also runs when the popup closes from a touch outside it, so the flag
					// and arrow are restored on every path.
					isCheckedTitle = false;
					mHandler.sendEmptyMessageDelayed(HIDE_IMAGE_MSG, 1500);

					rightArrow.setImageResource(R.drawable.white_expand_icon);
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
				}
			});

			TextView assistantLayout = (TextView) contentView
					.findViewById(R.id.menu_assistant);
			TextView teacherLayout = (TextView) contentView
					.findViewById(R.id.menu_teacher);

			assistantLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing an item swaps the array and rebuilds the pager; setImageData then
					// dismisses this popup.
					selectedType = IMAGE_TYPE_ASSISTANT;
					showUrls = assistantUrls;
					setImageData();
				}
			});

			teacherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedType = IMAGE_TYPE_NORMAL;
					showUrls = urls;
					setImageData();
				}
			});
		}
		if (!mPopupWindow.isShowing()) {
			// The popup's right edge is placed 120 dp in from the anchor's right edge, and its top
			// 6 dp below the anchor; for example, if the anchor is at x 0 with width 1080 px and
			// 120 dp is 360 px, x is 720.
			mPopupWindow.showAtLocation(rightView, Gravity.NO_GRAVITY,
					location[0] + rightView.getWidth()
							- DimensionUtil.dip2px(this, 120),
					location[1] + rightView.getHeight()
							+ DimensionUtil.dip2px(this, 6));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so that no fade runs on views of a destroyed activity.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
	}

}
