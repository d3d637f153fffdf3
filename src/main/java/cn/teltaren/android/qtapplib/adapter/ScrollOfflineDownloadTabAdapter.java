/*
 * Supplies the tab titles and page fragments for a scrolling tab indicator over a fragment pager.
 * Each tab is a TextView inflated from tab_top and sized to fit its text. Page fragments are
 * obtained on demand from the GetFragmentForPage callback passed in by the caller. The title list
 * sets the number of tabs and pages, so it must not be null.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;

import com.shizhefei.view.indicator.c_2;

import java.util.List;

public class ScrollOfflineDownloadTabAdapter extends c_2.a_2 {
	private List<String> mItems;
	private Activity mContext;
	private GetFragmentForPage mCallBack;

	/**
	 * 按位置提供页面Fragment的回调
	 */
	public interface GetFragmentForPage {
		Fragment getFragmentForPage(int position);
	}

	public ScrollOfflineDownloadTabAdapter(FragmentManager fragmentManager, List<String> items, Activity context, GetFragmentForPage callBack) {
		super(fragmentManager);
		mItems = items;
		mContext = context;
		mCallBack = callBack;

	}

	@Override
	public int getCount() {

		return mItems.size();
	}

	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container) {
		// 动态改变tabview的改变
		if (convertView == null) {
			// The tab_top layout must have a TextView as its root, since the view is cast to one
			// directly below.
			convertView = mContext.getLayoutInflater().inflate(R.layout.tab_top, container, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText(mItems.get(position));
		// The width is the measured text width scaled by 1.3 plus 8 dp: text measuring 100 px
		// gives 130 px plus DimensionUtil.dip2px(mContext, 8).
		int needW = (int) (getTextWidth(textView) * 1.3F);
		textView.setWidth(needW + DimensionUtil.dip2px(mContext, 8.0F));
		return textView;
	}

	@Override
	public void ReportClick(int index) {

	}

	@Override
	public int getItemPosition(Object object) {
		// Tells the pager that existing pages keep their positions when the data set changes, so
		// their fragments are not recreated.
		return PagerAdapter.POSITION_UNCHANGED;
	}

	@Override
	public Fragment getFragmentForPage(int position) {
		if (mCallBack != null) {
			return mCallBack.getFragmentForPage(position);
		}
		// Without a callback, no fragment is supplied for the page.
		return null;
	}

	private int getTextWidth(TextView textView) {
		if (textView == null) {
			return 0;
		}
		Rect bounds = new Rect();
		String text = textView.getText().toString();
		Paint paint;
		paint = textView.getPaint();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int width;
		// Adding bounds.left gives the right edge of the drawn text, so any leading offset counts
		// toward the width.
		width = bounds.left + bounds.width();
		return width;
	}

}
