/*
 * Lists the lessons of a series course, each row showing a two-digit ordinal, a title, a formatted
 * time range and the teacher's name. Lessons with status 3 show a flag and an unselected ordinal;
 * all other lessons hide the flag and select the ordinal. setDirectories swaps the list without
 * redrawing.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.SeriesCourseDirectoryBean;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.qfd.course.R;

import java.util.List;

public class SeriesCourseDirectoryAdapter extends BaseAdapter{

	private Context context;
	private List<SeriesCourseDirectoryBean> directories;
	
	
	public SeriesCourseDirectoryAdapter(Context context,List<SeriesCourseDirectoryBean> list){
		this.context = context;
		directories = list;
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as empty, so getItem is never reached in that case.
		return directories == null ? 0 : directories.size();
	}

	@Override
	public SeriesCourseDirectoryBean getItem(int pos) {
		
		return directories.get(pos);
	}
	
	/**
	 * Only replaces the reference; call notifyDataSetChanged to show the new list.
	 */
	public void setDirectories(List<SeriesCourseDirectoryBean> list){
		directories = list;
	}
	@Override
	public long getItemId(int pos) {
		
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup viewGroup) {
		SeriesCourseViewHolder holder = null;
		if(v == null){
			v = View.inflate(context, R.layout.courselist_student_course_introduce_series_catalog_item, null);
			holder = new SeriesCourseViewHolder(v);
		}else{
			holder = (SeriesCourseViewHolder)v.getTag();
		}
		SeriesCourseDirectoryBean dir = getItem(pos);
		holder.setTeaName(dir.getTeaName());
		holder.setTitle(dir.getTitle());
		// DateUtil builds a single time string from the lesson's start and end times.
		holder.setTime(DateUtil.ConvertTimeForCourse(dir.getStartTime(), dir.getEndTime()));
		if(3 == dir.getStatus()){//状态为3时显示标记,圆点设为非选中
			holder.setFlagVisible(true);
			holder.setPoint(pos, false);
		}else{
			holder.setFlagVisible(false);
			holder.setPoint(pos, true);
		}
		// Tagging happens after binding on both paths; for a newly inflated view this is where the
		// holder is first attached, and the reuse branch depends on it.
		v.setTag(holder);
		return v;
	}

	class SeriesCourseViewHolder{
		
		private TextView pointView;
		private TextView titleView;
		private TextView timeView;
		private TextView teaNameView;
		private TextView flagView; //标记显示时圆点为非选中状态
		public SeriesCourseViewHolder(View v){
			pointView = (TextView) v.findViewById(R.id.courseslist_course_series_point);
			titleView = (TextView) v.findViewById(R.id.courseslist_course_series_title);
			timeView = (TextView) v.findViewById(R.id.courseslist_course_series_time);
			teaNameView = (TextView) v.findViewById(R.id.courseslist_course_series_teaname);
			flagView = (TextView) v.findViewById(R.id.courseslist_course_series_flag);
		}
		
		public void setTeaName(String teaName){
			teaNameView.setText(teaName);
		}
		
		public void setTitle(String title){
			titleView.setText(title);
		}
		
		public void setTime(String time){
			timeView.setText(time);
		}
		
		public void setFlagVisible(boolean show){
			flagView.setVisibility( show ? View.VISIBLE : View.GONE);
		}
		/**
		 * The ordinal is 1-based and zero-padded below 10, e.g. pos 0 gives "01", pos 8 gives
		 * "09", pos 9 gives "10" and pos 120 gives "121".
		 */
		public void setPoint(int pos,boolean select){
			pos++;
			String number = pos < 10 ? "0" : "";
			number += pos;
			pointView.setText(number);
			pointView.setSelected(select);
		}
		
	}
	
}
