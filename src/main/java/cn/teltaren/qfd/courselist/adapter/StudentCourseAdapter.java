/*
 * Turns a list of schedule entries into course rows with a title, a time range that
 * DateUtil.ConvertTimeForCourse builds from start and end, and a third line from info(). Rows are
 * recycled without a holder, so each bind looks up the three text views again. Subclasses change
 * only the third line by overriding info, as the teacher list does.
 */
package cn.teltaren.qfd.courselist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.qfd.courselist.R;

import java.util.List;

/**
 * 学生的我的课程列表：每行一节课（名称、时间、老师），选中的课高亮
 */
public class StudentCourseAdapter extends BaseAdapter {
    private Context context;
    private List<OTMScheduleDto> courseList;

    public StudentCourseAdapter(Context context, List<OTMScheduleDto> courseList) {
        this.context = context;
        this.courseList = courseList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are only reached for real positions.
        return courseList == null ? 0 : courseList.size();
    }

    @Override
    public OTMScheduleDto getItem(int position) {
        // Unlike getCount, this reads the list directly; it is only reached for positions below
        // getCount.
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.courselist_course_item, parent, false);
        }
        OTMScheduleDto course = getItem(position);
        ((TextView) convertView.findViewById(R.id.courselist_item_title)).setText(course.getTitle());
        ((TextView) convertView.findViewById(R.id.courselist_item_time)).setText(
                DateUtil.ConvertTimeForCourse(course.getStartTime(), course.getEndTime()));
        ((TextView) convertView.findViewById(R.id.courselist_item_info)).setText(info(course));
        // The whole row is marked selected, and this is set on every bind so recycled rows drop an
        // old highlight.
        convertView.setSelected(course.isSelected());
        return convertView;
    }

    /** The row's third line: the teacher. */
    protected String info(OTMScheduleDto course) {
        return course.getTeaName();
    }
}
