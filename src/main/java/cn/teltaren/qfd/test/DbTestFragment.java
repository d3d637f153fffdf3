/*
 * A debug screen that inserts, queries and deletes course rows through one CourseDbHelper, keyed
 * by a numeric course type typed into a text field. onCreateView wires the three buttons to this
 * fragment and keeps the edit fields, and onClick branches by button id. Each branch reads and
 * parses the course type before doing anything else. Types above 100 carry a latest-status bean:
 * insert builds it from the step title and classroom id fields, and query logs those same values
 * back.
 */
package cn.teltaren.qfd.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseStepExtBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.datamanager.CourseDbHelper;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.qfd.R;

import java.util.ArrayList;
import java.util.List;

public class DbTestFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Log tag for the rows printed by the query button.
	 */
	private static String TAG = DbTestFragment.class.getName();
	private EditText   titleText,teacherNameText,courseTypeText,stepExtText,statusText;

	/**
	 * Created with the fragment, so insert, query and delete all go through this one helper
	 * instance.
	 */
	CourseDbHelper dbHelper = new CourseDbHelper();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.db_test_fragment, container, false);
		v.findViewById(R.id.insert_course_bt).setOnClickListener(this);
		v.findViewById(R.id.query_course_bt).setOnClickListener(this);
		v.findViewById(R.id.del_course_bt).setOnClickListener(this);

		titleText = (EditText) v.findViewById(R.id.course_title_text);
		teacherNameText = (EditText) v.findViewById(R.id.teaName_text);

		courseTypeText = (EditText) v.findViewById(R.id.course_type_text);

		stepExtText = (EditText) v.findViewById(R.id.course_step_ext);
		statusText = (EditText) v.findViewById(R.id.course_status_text);


		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/** The typed course type, or null after a toast when the text is not a decimal int. */
	private Integer parseCourseType(String courseTypeStr) {
		// Integer.valueOf takes an optional sign, so "-5" gives -5, but " 5" with a space or "5a"
		// throws and lands in the catch.
		try {
			return Integer.valueOf(courseTypeStr);
		} catch (NumberFormatException e) {
			ToastUtils.toastShort(getContext(),"请输入课程类型！");
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.insert_course_bt: {
				String courseTypeStr = courseTypeText.getText().toString();
				// Emptiness is checked before parsing, and a value that is not a decimal int is
				// rejected with a toast. The same guard repeats in all three buttons.
				if (courseTypeStr != null && !courseTypeStr.equals("")) {
					Integer courseType = parseCourseType(courseTypeStr);
					if (courseType == null) {
						break;
					}
					// The helper takes a list, so a single typed course is wrapped in a
					// one-element list.
					List<OTMScheduleDto> scheduleDtoList = new ArrayList<OTMScheduleDto>();
					OTMScheduleDto dto = new OTMScheduleDto();
					dto.setTitle(titleText.getText().toString());
					dto.setTeaName(teacherNameText.getText().toString());

					// Only types above 100 get a status: 101 stores step title and classroom id,
					// while 100 stores just title and teacher name.
					if(courseType>100) {
						CourseStatusBean statusBean = new CourseStatusBean();
						statusBean.setStepTitle(statusText.getText().toString());

						CourseStepExtBean stepExtBean = new CourseStepExtBean();
						stepExtBean.setClassroomId(stepExtText.getText().toString());

						statusBean.setStepExt(stepExtBean);

						dto.setLatestStatus(statusBean);
					}
					scheduleDtoList.add(dto);
					// The course type is passed beside the list rather than inside the dto, and
					// query and delete use the same value to find the rows again.
					dbHelper.insertCourseList(scheduleDtoList, courseType);
				}else{
					ToastUtils.toastShort(getContext(),"请输入课程类型！");
				}
			}
			break;
			case R.id.query_course_bt: {
				String courseTypeStr = courseTypeText.getText().toString();
				if (courseTypeStr != null && !courseTypeStr.equals("")) {

					Integer courseType = parseCourseType(courseTypeStr);
					if (courseType == null) {
						break;
					}
					// Rows are read back by the same course type that insert used.
					List<OTMScheduleDto> scheduleDtoList = dbHelper.queryCourseList(courseType);
					// A null result logs nothing.
					if (scheduleDtoList!=null){
						for (OTMScheduleDto dto:scheduleDtoList){
							DebugUtils.printLogE(TAG,"title:"+dto.getTitle());
							DebugUtils.printLogE(TAG,"teaName:"+dto.getTeaName());

							// Mirrors the insert rule, so status fields are read only for the
							// types that were stored with one.
							if(courseType>100){
								DebugUtils.printLogE(TAG,"setpTitle:"+dto.getLatestStatus().getStepTitle());
								DebugUtils.printLogE(TAG,"ClassrooId:"+dto.getLatestStatus().getStepExt().getClassroomId());
							}
						}
					}
				}else{
					ToastUtils.toastShort(getContext(),"请输入课程类型！");
				}
			}
			break;
			case R.id.del_course_bt: {
				String courseTypeStr = courseTypeText.getText().toString();
				if (courseTypeStr != null && !courseTypeStr.equals("")) {
					Integer courseType = parseCourseType(courseTypeStr);
					if (courseType == null) {
						break;
					}
					// Removes the rows stored under this course type.
					dbHelper.deleteCourseList(courseType);
				}else{
					ToastUtils.toastShort(getContext(),"请输入课程类型！");
				}
			}
			break;
		}
	}
}
