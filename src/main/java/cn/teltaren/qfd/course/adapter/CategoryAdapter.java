/*
 * Feeds a grid of subject categories: one cell per SubjectWithIconBean from setItems, followed by
 * a fixed trailing "more" cell built in the constructor. getCount, getSubjectAt and getView all
 * treat the last position (getCount() - 1) as that extra cell. With three items, positions 0 to 2
 * map to the list and position 3 maps to the "more" bean. Cells are recycled through a
 * CategoryHolder stored as the view tag.
 */
package cn.teltaren.qfd.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.SubjectWithIconBean;
import cn.teltaren.android.qtapplib.utils.CourseColorInfoUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.course.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Context ctx;

	private List<SubjectWithIconBean> items;

	/**
	 * Placeholder bean for the trailing cell; its subject id is 0, and its subject and short name
	 * are the same fixed label.
	 */
	private SubjectWithIconBean moreItem;

	@Override
	public int getCount() {
		// one extra slot for the trailing "more" entry
		return (items == null ? 0 : items.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		return getSubjectAt(position);
	}

	public SubjectWithIconBean getSubjectAt(int position) {
		// Checked before the list is indexed, so with a null or empty list position 0 still
		// resolves to the "more" bean and items is never read.
		if (position == getCount() - 1) {
			return moreItem;
		}
		return items.get(position);
	}

	public CategoryAdapter(Context context) {
		this.ctx = context;
		moreItem = new SubjectWithIconBean();
		moreItem.setSubject("更多课程");
		moreItem.setTinyName("更多课程");
		moreItem.setSubjectId(0L);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder = null;
		if (convertView != null) {
			holder = (CategoryHolder) convertView.getTag();
		} else {
			convertView = View.inflate(ctx, R.layout.course_gridview_adapter, null);
			holder = new CategoryHolder(convertView);
			convertView.setTag(holder);
		}

		SubjectWithIconBean subject;

		//最后一项是更多，自定义图标
		if(position == getCount() - 1) {
			subject = moreItem;
			holder.setImageResource(R.drawable.course_category_other);
		} else {
			subject = getSubjectAt(position);
			// Real items load their icon from the bean's icon address and fall back to the same
			// drawable the last cell uses.
			ImageLoaderTools.displayImage(subject.getIcon(), holder.image, R.drawable.course_category_other);
		}

		holder.setTitle(subject.getSubject());

		return convertView;
	}

	class CategoryHolder {

		private ImageView image;

		private TextView name;

		public CategoryHolder(View convertView) {
			image = (CircleImageView) convertView.findViewById(R.id.course_image);
			name = (TextView) convertView.findViewById(R.id.course_name);
		}

		public void setTitle(String title) {
			name.setText(title);
		}

		public void setImageUrl(String url) {
			ImageLoaderTools.displayImage(url, image, R.drawable.course_category_empty);
		}
		
		public void tintBySubject(String subject) {
			image.setBackgroundColor(CourseColorInfoUtils.getColor(ctx, subject));
		}
		
		public void setImageResource(int res) {
			image.setImageResource(res);
		}
	}

	/**
	 * Stores the list reference without copying it; observers are not notified here, so the grid
	 * redraws only after notifyDataSetChanged.
	 */
	public void setItems(List<SubjectWithIconBean> items) {
		this.items = items;
	}

	public List<SubjectWithIconBean> getItems() {
		return this.items;
	}
}
