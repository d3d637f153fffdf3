/*
 * Reuses the student course rows and replaces only the third line with the paid count followed by
 * "人报名", so 12 gives "12人报名".
 */
package cn.teltaren.qfd.courselist.adapter;

import android.content.Context;

import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;

import java.util.List;

/**
 * 老师的我的课程列表：每行一节课（名称、时间、报名人数），选中的课高亮
 */
public class TeacherCourseAdapter extends StudentCourseAdapter {

    public TeacherCourseAdapter(Context context, List<OTMScheduleDto> courseList) {
        super(context, courseList);
    }

    @Override
    protected String info(OTMScheduleDto course) {
        return course.getPayCount() + "人报名";
    }
}
