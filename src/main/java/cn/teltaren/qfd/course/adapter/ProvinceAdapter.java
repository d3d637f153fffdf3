/*
 * Shows province names with a check icon whose selected state comes from each ProvinceBean itself.
 * The adapter keeps no selection of its own, so selecting a province means changing the bean's
 * flag and then refreshing the list. It uses the same row layout as the price list.
 */
package cn.teltaren.qfd.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.qfd.course.R;

import java.util.List;

/**
 * 省份Adapter
 * 
 *
 */
public class ProvinceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context; // 上下文
	/**
	 * Beans are held as given by the caller, and their selected flags are read again on every
	 * bind.
	 */
	private List<ProvinceBean> provinces; // 数据集合

	public ProvinceAdapter(Context context, List<ProvinceBean> provinces) {
		this.provinces = provinces;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvinceBean bean = provinces.get(position);
		ProvinceViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.course_select_adapter, null);
			holder = new ProvinceViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.select_text);
			holder.checkImage = (ImageView) convertView
					.findViewById(R.id.select_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ProvinceViewHolder) convertView.getTag();
		}
		holder.nameText.setText(bean.getProvinceName());
		// Both states are set so a recycled row drops the previous province's check.
		if (bean.isSelected()) {
			holder.checkImage.setSelected(true);
		} else {
			holder.checkImage.setSelected(false);
		}
		return convertView;
	}

	/**
	 * 省份Adapter Holder
	 *
	 */
	public static class ProvinceViewHolder {
		/**
		 * 省份名称
		 */
		TextView nameText;

		/**
		 * 选中图标
		 */
		ImageView checkImage;
	}

}
