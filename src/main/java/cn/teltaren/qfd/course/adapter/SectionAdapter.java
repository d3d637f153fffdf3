/*
 * Renders section buttons whose look follows each SectionBean's checked flag. A checked section
 * gets larger text, the pressed background and a wider width, while an unchecked one gets the
 * normal style. Selection lives in the beans, so callers change the flags and refresh the list.
 */
package cn.teltaren.qfd.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.qfd.course.R;

import java.util.List;

/**
 * 课程学段Adapter
 * 
 *
 */
public class SectionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context; // 上下文
	private List<SectionBean> sections; // 数据集合

	public SectionAdapter(Context context, List<SectionBean> sections) {
		this.sections = sections;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionBean bean = sections.get(position);
		SectionViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.section_adapter, null);
			holder = new SectionViewHolder();
			holder.sectionText = (TextView) convertView
					.findViewById(R.id.section_text);
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}
		holder.sectionText.setText(bean.getName());
		// The text view's existing layout params are changed in place and set back afterwards,
		// which makes the view lay out again with the new width.
		ViewGroup.LayoutParams layoutParams = holder.sectionText.getLayoutParams();
		// Checked gives 18sp text, the pressed background and dimen_60 width; unchecked gives
		// 14sp, the normal background and dimen_50. All three are set in both branches so a
		// recycled row never keeps the other style.
		if (bean.isChecked()) {
			holder.sectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			holder.sectionText
					.setBackgroundResource(R.drawable.section_btn_pressed);
			layoutParams.width = context
					.getResources()
					.getDimensionPixelSize(
							R.dimen.dimen_60);
		} else {
			holder.sectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.sectionText
					.setBackgroundResource(R.drawable.section_btn_normal);
			layoutParams.width = context
					.getResources()
					.getDimensionPixelSize(
							R.dimen.dimen_50);
		}
		holder.sectionText.setLayoutParams(layoutParams);
		return convertView;
	}

	/**
	 * 学段Adapter Holder
	 *
	 */
	public static class SectionViewHolder {
		/**
		 * 学段
		 */
		TextView sectionText;

	}

}
