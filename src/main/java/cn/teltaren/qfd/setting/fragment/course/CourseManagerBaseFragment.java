/*
 * Base for the course-management panes: a subclass supplies contentView and initContentView, and
 * onCreateView wires that view up and returns it, while setParentFragment records the enclosing
 * fragment for subclasses.
 */
package cn.teltaren.qfd.setting.fragment.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;

public abstract class CourseManagerBaseFragment extends BaseFragment {

    protected View contentView;
    protected Fragment parentFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no contentView set, initContentView is skipped and null is returned; otherwise it
        // runs again on every view creation.
        if (contentView != null) {
            initContentView();
        }
        return contentView;
    }

    /**
     * fragment[当前fragment所属的fragment]
     */
    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * 初始化视图
     */
    protected abstract void initContentView();
}
