/*
 * Supplies the subject tabs and their pages to its indicator superclass. Each tab is a TextView
 * labelled with the subject name and sized from its measured text. Page creation and tab clicks
 * are delegated to a TabCallback. getItemPosition always returns POSITION_NONE, so existing pages
 * are rebuilt whenever the data changes.
 */
package cn.teltaren.qfd.course.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;
import cn.teltaren.qfd.course.R;

import java.util.List;

public class SubjectTabAdapter extends com.shizhefei.view.indicator.c_2.a_2 {
	private Activity activity;
	private List<SubjectBean> subjects;
	private TabCallback callback;
	public SubjectTabAdapter(Activity activity, List<SubjectBean> subject,
							   FragmentManager fm, TabCallback callback) {
		super(fm);
		this.activity = activity;
		this.subjects = subject;
		this.callback = callback;
	}

	@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			View view = convertView;
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.select_course_subject_tab, container, false);
			}

			// The cast only works because the tab layout's root view is itself a TextView.
			TextView textView = (TextView) view;
			textView.setText(subjects.get(position).getName());
			// The width is the measured text width scaled by 1.1 plus 8dp. For example, 100px of
			// text at a density of 2 gives 110 + 16 = 126px.
			textView.setWidth((int)(measureTextWidth(textView)*1.1f) + DimensionUtil.dip2px(activity,8));
			return view;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// With no callback the page for every position is null.
			if(callback!=null){
				return callback.createFragment(position);
			}else{
				return null;
			}

		}

	@Override
	public void ReportClick(int position) {
		if(callback!=null){
			callback.onTabClick(position);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		//这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED，
		// 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
		return PagerAdapter.POSITION_NONE;
	}

	private int measureTextWidth(TextView view) {
			int width = 0;
			if (view != null) {
				Rect bound = new Rect();
				String name = view.getText().toString();
				TextPaint paint = view.getPaint();
				paint.getTextBounds(name, 0, name.length(), bound);
				// Adding bound.left to the width gives the right edge measured from the drawing
				// origin, so any leading glyph offset is counted in the width.
				width = bound.left + bound.width();
			}
			return width;
		}

	public List<SubjectBean> getSubjects() {
		return subjects;
	}

	/**
	 * This only swaps the list. getCount and the tab labels read the new list the next time the
	 * superclass asks for them.
	 */
	public void setSubjects(List<SubjectBean> subjects) {
		this.subjects = subjects;
	}

	public interface TabCallback{
		Fragment createFragment(int position);

		void onTabClick(int clickIndex);
	}
}
