/*
 * Template for course-list screens. A subclass assigns rootView and then calls this onCreateView,
 * which runs initView, createFragments, setAdapter, setListener and initData in that order. If
 * rootView is still null, none of these steps run and null is returned.
 */
package cn.teltaren.qfd.course.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;

public abstract class AllCoursesListBaseFragment extends BaseFragment implements BaseFragment.CommonInitMethod{
    /**
     * Stored by setFragment and kept for subclasses. It is not read in this class.
     */
    protected Fragment fragment;
    protected View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: listeners and data setup rely on the views found by initView and the
        // fragments made by createFragments.
        if(rootView!=null){
            initView(rootView);
            createFragments();
            setAdapter();
            setListener();
            initData();
        }
        return rootView;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void createFragments();
}
