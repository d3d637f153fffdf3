/*
 * Hosts the course-management screen in a SplitFragment: onCreate hides the split line, then
 * builds a SettingCourseManagerRightFragment with empty arguments and itself as parent, and hands
 * it to initLeftFragment.
 */
package cn.teltaren.qfd.setting.fragment.course;

import android.os.Bundle;
import android.view.View;

import cn.teltaren.android.qtapplib.ui.common.SplitFragment;

/**
 * Des:  课程管理
 */

public class CourseManagerFragment extends SplitFragment {
    private CourseManagerBaseFragment rightFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        initSplitLine();
        rightFragment = new SettingCourseManagerRightFragment();
        rightFragment.setArguments(new Bundle());
        rightFragment.setParentFragment(this);
        initLeftFragment(rightFragment);
    }

    @Override
    protected void initSplitLine() {
        // GONE rather than INVISIBLE, so the line takes no space either.
        split_line.setVisibility(View.GONE);
    }
}
