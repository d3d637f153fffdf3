/*
 * Base for course-list fragments whose subclasses inflate rootView themselves. When onCreateView
 * finds rootView set, it runs initView, initExtra, setAdapter, setListener and initData in that
 * order and returns the view. When rootView is null, nothing is initialised and null is returned.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;

/**
 * 课程列表的Fragment基类 根view不为null时进行初始化
 */
public abstract class CoursesListBaseFragment extends BaseFragment implements BaseFragment.CommonInitMethod {
	protected View rootView;
	/**
	 * Held for subclasses and filled by setParentFragment.
	 */
	protected Fragment parentFragment;
	
	public void setParentFragment(Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView != null) {
			initView(rootView);
			initExtra();
			setAdapter();
			setListener();
			initData();
		}
		return rootView;
	}

	@Override
	public abstract void initView(View view);

	@Override
	public abstract void initData();

	@Override
	public abstract void setAdapter();

	@Override
	public abstract void setListener();

	public abstract void initExtra();
}
