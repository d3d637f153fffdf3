/*
 * Shows one grade name per row, in the list's order, so a clicked position indexes the caller's
 * list directly. Each row is the grade_select_listview_item_pad layout, inflated once and reused.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;

import java.util.List;

/**
 * The grade list of SelectGradePopupWindow: one name per row, in the list's order, so a clicked
 * position indexes the caller's list.
 */
public class PublicGradeSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<GradeBean> datas;

	public PublicGradeSelectAdapter(Context context, List<GradeBean> datas) {
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for a position.
		return (datas != null) ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout's own root layout parameters are dropped.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grade_select_listview_item_pad, null);
		}
		((TextView) convertView.findViewById(R.id.txt_content)).setText(datas.get(position).getName());
		return convertView;
	}
}
