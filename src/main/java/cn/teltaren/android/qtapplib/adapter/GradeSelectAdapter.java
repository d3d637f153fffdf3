/*
 * Lists GradeBean items as single-choice rows. The selection lives in each bean's selected flag,
 * and getView shows a check image and a highlight color for selected beans. The setCheckedItem
 * overloads rewrite every flag and then refresh the list.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;

import java.util.List;

public class GradeSelectAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<GradeBean> datas = null;

	public GradeSelectAdapter(Context context, List<GradeBean> datas) {
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty instead of failing.
		return (datas != null) ? datas.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return (datas != null) ? datas.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder = null;

		if (arg1 == null) {
			holder = new ViewHolder();
			// Pad builds inflate a different row layout, and both layouts must contain txt_content
			// and img_right.
			if(ProjectConfig.IS_PAD_PROJECT){
				arg1 = LayoutInflater.from(this.mContext).inflate(
						R.layout.grade_select_listview_item_pad, null);
			}else{
				arg1 = LayoutInflater.from(this.mContext).inflate(
						R.layout.grade_select_listview_item, null);
			}
			
			holder.txt_content = (TextView)arg1.findViewById(R.id.txt_content);
			holder.img_right = (ImageView)arg1.findViewById(R.id.img_right);
			

			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}

		GradeBean gradeBean = (GradeBean) this.getItem(arg0);
		holder.txt_content.setText(gradeBean.getName());
		// Both branches set visibility and color, since a recycled row may still show the previous
		// item's state.
		if(gradeBean.isSelected()){
			holder.img_right.setVisibility(View.VISIBLE);
			holder.txt_content.setTextColor(this.mContext.getResources().getColor(R.color.course_color_f08300));
		}else{
			holder.img_right.setVisibility(View.GONE);
			holder.txt_content.setTextColor(this.mContext.getResources().getColor(R.color.color_black_text));
		}

		return arg1;
	}
	
	/**
	 * Clears every non-matching flag, so only beans with this id stay selected, and duplicate ids
	 * are all selected. gradeid must be non-null because equals is called on it. The list is
	 * refreshed even when nothing matched.
	 */
	public void setCheckedItem(String gradeid) {
		if(datas != null && datas.size() > 0) {
			for(GradeBean item : datas) {
				if(gradeid.equals(item.getId())) {
					item.setIsSelected(true);
				} else {
					item.setIsSelected(false);
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Same as the single-id version, but a bean must match both the id and the section id, so
	 * equal grade ids in different sections stay apart.
	 */
	public void setCheckedItem(String gradeid ,long gradeSectionId) {
		if(datas != null && datas.size() > 0) {
			for(GradeBean item : datas) {
				if(gradeid.equals(item.getId())&&gradeSectionId==item.getSectionId()) {
					item.setIsSelected(true);
				} else {
					item.setIsSelected(false);
				}
			}
		}
		this.notifyDataSetChanged();
	}
	

	class ViewHolder {
		private TextView txt_content;
		private ImageView img_right;
	}

}
