/*
 * Binds followed teachers into rows of setting_my_focus_teacher_item with avatar, name, subject
 * and section tags, fan and student counts and a good-rate percentage. Each row's look-course
 * button reports the visit through HomePageModel. It then opens a TeacherCouseListFragment for
 * that teacher inside the owning fragment's split fragment, passing the teacher's id and name as
 * arguments. The owning SettingFocusTeaRightFragment supplies both the adapter's context and the
 * split fragment.
 */
package cn.teltaren.qfd.setting.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.FocusTeacherBean;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.utils.CourseColorInfoUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingFocusTeaRightFragment;
import cn.teltaren.qfd.setting.fragment.teacherhomepage.TeacherCouseListFragment;

import java.util.List;

public class FocusTeacherAdapter extends BaseListAdapter<FocusTeacherBean>
{
	/**
	 * Owning fragment: it provides the context for the base adapter and the subject tag, and the
	 * split fragment that hosts the course list.
	 */
	private SettingFocusTeaRightFragment            fragment;

	/**
	 * Overwritten on every look-course click; it only keeps the fragment opened last.
	 */
	private TeacherCouseListFragment           courseListFragment;
	
	/**
	 * Receives the teacher-enter report that goes out before the course list is shown.
	 */
	private HomePageModel homePageModel;
	
	public FocusTeacherAdapter(SettingFocusTeaRightFragment mActivity, List<FocusTeacherBean> data,
			HomePageModel homePageModel)
	{
		super(mActivity.getContext(), data);
		this.fragment = mActivity;
		this.homePageModel = homePageModel;
	}

	@Override
	public void bindView(ViewHolder holder, int position, ViewGroup parent)
	{
		View rootView = holder.getRootView();

		CircleImageView imgTeacher = (CircleImageView) holder
				.getView(R.id.img_focus_teacher);
		TextView txtTeacherName = (TextView) holder
				.getView(R.id.txt_focus_tea_name);
		TextView txtSujectName = (TextView) holder
				.getView(R.id.txt_focus_tea_subject);
		TextView txtSectionName = (TextView) holder
				.getView(R.id.txt_focus_tea_section);
		TextView txtFans = (TextView) holder
				.getView(R.id.txt_focus_tea_fans);
		TextView txtStudent = (TextView) holder
				.getView(R.id.txt_focus_tea_stutents);
		TextView txtTeacherGoodRate = (TextView) holder
				.getView(R.id.txt_focus_teacher_good_rates);
		LinearLayout linearTeacherLookCourse = (LinearLayout) holder
				.getView(R.id.linear_focus_teacher_look_course);

		final FocusTeacherBean teacher = this.getItem(position);

		// A null bean leaves the recycled row's views and click listener as they were.
		if (teacher != null)
		{
			ImageLoaderTools.displayImage(ImageUtil.getImageUrl(teacher.getTeaHeadImg(), 3),
					imgTeacher,
					R.drawable.default_head);
			CourseColorInfoUtils.setAttributeCommon(fragment.getContext(), teacher.getSubjectName(), txtSujectName);
			CourseColorInfoUtils.setSectionAttribute(teacher.getSectionName(), txtSectionName);
			// A new listener is attached on each bind, so the captured teacher always matches the
			// row's current position after recycling.
			linearTeacherLookCourse.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A new course list fragment on every click: one already added takes no new
					// arguments and would keep the teacher it opened on.
					courseListFragment = new TeacherCouseListFragment();
					homePageModel.reportTeacherEnter(teacher.getTeaId(), teacher.getTeaName());
					Bundle bundle = new Bundle();
					// The teacher is handed over under the keys teacherId and teacherName.
					bundle.putString("teacherId", teacher.getTeaId());
					bundle.putString("teacherName", teacher.getTeaName());
					courseListFragment.setArguments(bundle);
					courseListFragment.ShowSubfragment(
							fragment.getSplitFragment(),
							courseListFragment, false);
				}
			});
			txtTeacherName.setText(teacher.getTeaName());
			// Counts go through StringUtils.CommonNumberTrans rather than being shown raw.
			txtFans.setText(StringUtils.CommonNumberTrans(teacher.getFans()));
			txtStudent.setText(StringUtils.CommonNumberTrans(teacher.getStudents()));
			// A null rate shows the fixed text 98%; otherwise the value gets a percent sign, so 95
			// shows as 95%.
			if (teacher.getTeaRate() != null)
			{
				txtTeacherGoodRate.setText(teacher.getTeaRate() + "%");
			}
			else
			{
				txtTeacherGoodRate.setText("98%");
			}
		}
	}

	@Override
	public int resolveViewType(View contentView, int position)
	{
		return R.layout.setting_my_focus_teacher_item;
	}

	@Override
	public int getLayoutResId(int position)
	{
		return 0;
	}

	@Override
	public int getItemKind(int position)
	{
		return 0;
	}

	@Override
	public ViewHolder.LayoutSize createHolderFactory()
	{
		return null;
	}


}
