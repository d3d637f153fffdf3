/*
 * Lists the teachers of a series course, taken from the "Teachers" parcelable list in the
 * arguments or passed in later through setTeachers. Tapping a row opens that teacher's home page
 * by teacher id. The adapter is built in initView while teachers is still null and is filled
 * afterwards. Row positions index teachers directly, so this list and the adapter's list must stay
 * the same.
 */
package cn.teltaren.qfd.course.fragment.course;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.TeacherInfoAdapter;
import cn.teltaren.qfd.course.fragment.CoursestBaseFragment;

import java.util.List;

/**
 * description:教师列表部分 碎片
 */
public class CourseCoursIntroduceSeriesTeaFragment extends CoursestBaseFragment {
  private TeacherInfoAdapter adapter;
  private List<CourseTeacherInfoBean> teachers;
  private ListView listView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rootView = View.inflate(getBaseActivity(),
        R.layout.courselist_student_course_introduce_series_listview, null);
  }

  @Override public void initView(View rootView) {
    listView = (ListView) rootView.findViewById(
        R.id.course_introduce_series_listview_caontent);
    // teachers is still null at this point. The list is supplied later through setAdapter or
    // setTeachers.
    adapter = new TeacherInfoAdapter(getActivity(), teachers);
    listView.setAdapter(adapter);
  }

  @Override public void initData() {

  }

  @Override public void setAdapter() {
    Bundle bundle = getArguments();
    if (null != bundle) {
      // The key is case-sensitive and must match the capital T used by the caller.
      teachers = bundle.getParcelableArrayList("Teachers");
      adapter.setTeachers(teachers);
      adapter.notifyDataSetChanged();
    }
  }

  @Override public void setListener() {
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openTeacherHome(position);
      }
    });
  }

  /**
   * Uses the row position as an index into teachers, the same list the adapter displays.
   */
  private void openTeacherHome(int position) {
    QFDIntentUtil.startTeacherHomePageActivity(getActivity(),
        teachers.get(position).getTeaId());
  }

  @Override public void readArguments() {

  }

  /**
   * The adapter is created in initView, so this may only be called after that has run.
   */
  public void setTeachers(List<CourseTeacherInfoBean> teachers) {
    this.teachers = teachers;
    adapter.setTeachers(this.teachers);
    adapter.notifyDataSetChanged();
  }
}
