/*
 * Lists a course's teachers, one row each showing a circular avatar, a name and an evaluation
 * rate. A TeacherViewHolder finds the row's views once when the row is inflated and is stored as
 * the row's tag. Recycled rows reuse that holder. setTeachers swaps the backing list without
 * notifying the view.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.course.R;

import java.util.List;

/**
 * 课程老师列表适配器
 */
public class TeacherInfoAdapter extends BaseAdapter {

	private List<CourseTeacherInfoBean> teachers;
	private Context context;

	public TeacherInfoAdapter(Context context, List<CourseTeacherInfoBean> teachers) {
		super();
		this.context = context;
		this.teachers = teachers;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getTeacher are never asked for a position
		// while the list is null.
		return teachers == null ? 0 : teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return getTeacher(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.courselist_student_course_introduce_series_tea_item, null);
			// The holder looks up the three child views in its constructor. The tag is set after
			// binding, on both new and recycled rows.
			viewHolder = new TeacherViewHolder(convertView);
		} else {
			viewHolder = (TeacherViewHolder)convertView.getTag();
		}
		CourseTeacherInfoBean teacher = getTeacher(position);
		viewHolder.loadAvatar(teacher.getTeaHeadImg());
		viewHolder.setName(teacher.getTeaName());
		// The rate string is passed as the format argument to the evaluate-percent string
		// resource, and the result is shown as the rating text.
		viewHolder.setRate(teacher.getTeaRate(), R.string.courselist_evaluate_percent);
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public CourseTeacherInfoBean getTeacher(int position) {
		return teachers.get(position);
	}

	/**
	 * notifyDataSetChanged is not called here, so the caller must call it to refresh the rows.
	 */
	public void setTeachers(List<CourseTeacherInfoBean> teachers) {
		this.teachers = teachers;
	}

	/**
	 * An inner, non-static class, because setRate needs the outer adapter's context to format the
	 * string resource.
	 */
	class TeacherViewHolder {
		private CircleImageView avatarImage;
		private TextView nameText;
		private TextView rateText;

		public TeacherViewHolder(View root) {
			avatarImage = (CircleImageView) root.findViewById(R.id.app_courseslist_series_tea_image);
			nameText = (TextView) root.findViewById(R.id.app_courseslist_series_teaname);
			rateText = (TextView) root.findViewById(R.id.app_courseslist_series_tea_evaluate);
		}

		public void loadAvatar(String url) {
			// The raw avatar path is first turned into a full image URL by ImageUtil, and
			// default_head is passed as the drawable to use for the avatar.
			ImageLoaderTools.displayImage(ImageUtil.getImageUrl(url, 1), avatarImage, R.drawable.default_head);
		}

		public void setName(String name) {
			nameText.setText(name);
		}

		public void setRate(String rate, int strId) {
			rateText.setText(context.getString(strId, rate));
		}
	}
}
