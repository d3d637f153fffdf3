/*
 * Split-pane container for the course list: onCreate hides the divider through initSplitLine and
 * installs a CoursesListLeftFragment given a reference back to this container.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.os.Bundle;
import android.view.View;

import cn.teltaren.android.qtapplib.ui.common.SplitFragment;

public class CoursesListFragment extends SplitFragment {

    private CoursesListLeftFragment leftFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSplitLine();
        leftFragment=new CoursesListLeftFragment();
        leftFragment.setSplitFragment(this);
        initLeftFragment(leftFragment);
    }

    @Override
    protected void initSplitLine() {
        split_line.setVisibility(View.GONE);
    }
}
