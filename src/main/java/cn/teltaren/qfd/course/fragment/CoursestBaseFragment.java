/*
 * Base for course fragments that, once a subclass has set rootView, runs a fixed setup sequence on
 * each view creation: initView, readArguments, setAdapter, setListener, then initData. If rootView
 * is still null, onCreateView returns null and none of these steps run.
 */
package cn.teltaren.qfd.course.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;

/**
 * 课程模块的基类
 */

public abstract class CoursestBaseFragment extends BaseFragment implements BaseFragment.CommonInitMethod {

    protected View rootView;
    protected Fragment parentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // initView runs before readArguments, so view setup must not depend on values the subclass
        // reads from its arguments.
        if (rootView != null) {

            initView(rootView);

            readArguments();

            setAdapter();

            setListener();

            initData();
        }

        return rootView;
    }

    /**
     * 读取传过来的变量
     */
    public abstract void readArguments();

    /**
     * 设置父视图
     * @param parentFragment
     */
    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public abstract void initData();

    @Override
    public abstract void initView(View view);

    @Override
    public abstract void setAdapter();

    @Override
    public abstract void setListener();

}
