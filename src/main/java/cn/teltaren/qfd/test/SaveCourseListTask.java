package cn.teltaren.qfd.test;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.datamanager.CourseDbHelper;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;

import java.util.List;

/**
 * Stores the first page of hot courses the test screen loaded in place of the stored list. It
 * keeps the screen that posted it and the list it was given.
 */
class SaveCourseListTask extends ThreadPoolTask {
    private final BaseFragment fragment;
    private final List<SketchBean> courseList;

    SaveCourseListTask(BaseFragment fragment, String name, List<SketchBean> courseList) {
        super(name);
        this.fragment = fragment;
        this.courseList = courseList;
    }

    @Override
    public void doTask(Object parameter) {
        CourseDbHelper dbHelper = new CourseDbHelper();
        dbHelper.deleteSketchList();
        dbHelper.insertSketchList(courseList);
    }
}
