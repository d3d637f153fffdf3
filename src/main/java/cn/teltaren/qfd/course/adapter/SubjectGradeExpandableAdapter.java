/*
 * Shows subjects as the groups of an expandable list, with an up or down arrow, and under each
 * subject a single child row holding a non-scrolling grid of grades. Every subject shows the same
 * grade list. Each time a child is bound it gets a fresh GradeAdapter, built from that group's
 * subject, the section and the course request read from the fragment. Tapping a grade on a pad
 * build stores section, subject and grade on the fragment and closes the split fragment. On other
 * builds it finishes the activity.
 */
package cn.teltaren.qfd.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.baseData.SectionBean;
import cn.teltaren.android.qtapplib.bean.baseData.SubjectBean;
import cn.teltaren.android.qtapplib.http.api.request.schedule.EditCourseReq;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.NoScrollGridView;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.fragment.EditCourseFragment;

import java.util.List;

/**
 * 科目和年级二级列表适配器
 */
public class SubjectGradeExpandableAdapter extends BaseExpandableListAdapter {

	private List<SubjectBean> subjects;
	private List<GradeBean> grades;
	private Activity activity;
	private LayoutInflater inflater;
	
	/**
	 * Taken from the fragment's courseRequest once, in the constructor, and handed to every
	 * GradeAdapter created in getChildView.
	 */
	private EditCourseReq request;
	
	private SectionBean section;
	private EditCourseFragment fragment;
	
	public SubjectGradeExpandableAdapter(Activity activity, SectionBean section, List<SubjectBean> subjects, List<GradeBean> grades, EditCourseFragment fragment) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.subjects = subjects;
		this.grades = grades;
		this.section = section;
		this.fragment = fragment;
		this.request = fragment.courseRequest;
	}

	/**
	 * Both positions are ignored and the whole grade list is returned, so every subject's child
	 * row shows the same grades. getChild returns this same list.
	 */
	public List<GradeBean> getGrades(int groupPosition, int childPosition) {
		return grades;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the whole grade grid, so childPosition is always 0.
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final List<GradeBean> gradeList = getGrades(groupPosition, childPosition);
		final SubjectBean subject = getSubject(groupPosition);
		// One holder class serves both group and child rows. Each layout fills only the fields it
		// uses.
		GroupViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.course_grade_grid_view, null);
			holder = new GroupViewHolder();
			holder.gradeGridView = (NoScrollGridView) convertView.findViewById(R.id.course_grade_gridview);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}

		// A new adapter and click listener are attached on every bind, including recycled rows, so
		// the grid and its clicks always use the current group's subject rather than the one the
		// recycled view was last bound to.
		holder.gradeAdapter = new GradeAdapter(activity, section, subject, gradeList, request);
		holder.gradeGridView.setAdapter(holder.gradeAdapter);
		holder.gradeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked grid position is used directly as an index into gradeList, so the
				// grid's items must be in gradeList order.
				GradeBean grade = gradeList.get(position);
				if(ProjectConfig.IS_PAD_PROJECT){
					fragment.setCategory(section, subject, grade);
					// The split fragment may be absent. In that case the category is still stored
					// but nothing is closed.
					if(fragment.getSplitFragment()!=null) {
						fragment.getSplitFragment().getmBaseFragmentManager().finishFragment();
					}
				}else {
					activity.finish();
				}
			}
		});

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getGrades(groupPosition, childPosition);
	}

	public SubjectBean getSubject(int groupPosition) {
		return subjects.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return subjects.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.course_subject_adapter, null);
			holder = new GroupViewHolder();
			holder.subjectText = (TextView) convertView.findViewById(R.id.subject_text);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.subject_image_arrow);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		holder.subjectText.setText(getSubject(groupPosition).getName());
		// The arrow shows the expansion state and is set in both branches, so a recycled group row
		// never keeps the previous row's arrow.
		if(isExpanded){
			holder.arrowImage.setImageResource(R.drawable.course_arrow_up);
		}else{
			holder.arrowImage.setImageResource(R.drawable.course_arrow_down);
		}
		
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getSubject(groupPosition);
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are their positions (see getGroupId and getChildId).
		return true;
	}

	public static class GroupViewHolder {
		TextView subjectText;
		ImageView arrowImage;
		NoScrollGridView gradeGridView;
		
		GradeAdapter gradeAdapter;
	}
}
