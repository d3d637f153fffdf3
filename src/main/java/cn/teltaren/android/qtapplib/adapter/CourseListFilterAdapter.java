/*
 * Shows filter conditions as rows of names. A selected condition shows a check image and the theme
 * text color, while the others show black text with the image hidden. Selection is stored in each
 * CourseConditionItemBean, and the two setCheckedItem methods select the matches and then ask the
 * list to redraw.
 */
package cn.teltaren.android.qtapplib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.R;

import java.util.List;

/**
 * 课程列表筛选适配器
 */
public class CourseListFilterAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseConditionItemBean> datas;

	public CourseListFilterAdapter(Context context, List<CourseConditionItemBean> data) {
		mContext = context;
		datas = data;
	}

	
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is null, in which case getCount reports zero.
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_filter_listview_item, null);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.img_right = (ImageView) convertView.findViewById(R.id.img_right);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CourseConditionItemBean conditionItemBean = (CourseConditionItemBean)getItem(position);

		holder.txt_content.setText(conditionItemBean.getName());
		
		// Both branches set visibility and color so a recycled row drops the look of its previous
		// item.
		if(conditionItemBean.isSelected()){
			holder.img_right.setVisibility(View.VISIBLE);
			holder.txt_content.setTextColor(mContext.getResources().getColor(R.color.app_theme_color));
		}else{
			holder.img_right.setVisibility(View.GONE);
			holder.txt_content.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}
	
	/**
	 * Selects every item whose id equals the given id and clears the rest. For example, with ids
	 * 1, 2, 3 and id 2, only the second item ends up selected. Duplicate ids would all be
	 * selected. notifyDataSetChanged runs even for a null or empty list.
	 */
	public void setCheckedItem(long id){
		if(datas != null && datas.size() > 0){
			for(CourseConditionItemBean data : datas){
				if(id == data.getId()){
					data.setIsSelected(true);
				}else{
					data.setIsSelected(false);
				}
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Like the single-id form, but an item matches only when both its id and its section id equal
	 * the arguments, so the same id under another section is cleared.
	 */
	public void setCheckedItem(long id , long sectionId){
		if(datas != null && datas.size() > 0){
			for(CourseConditionItemBean data : datas){
				if((id == data.getId()) && (sectionId == data.getSectionId())){
					data.setIsSelected(true);
				}else{
					data.setIsSelected(false);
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
