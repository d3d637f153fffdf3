package cn.teltaren.qfd.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.android.qtapplib.ui.base.BaseFragment;

/**
 * Base of the login screens. Each screen inflates its view in onCreate, into rootView or
 * contentView; onCreateView shows it and runs the screen's setup in order.
 */
public abstract class LoginBaseFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {
    protected View rootView;
    protected View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = rootView != null ? rootView : contentView;
        initView(view);
        setListener();
        initData();
        setAdapter();
        return view;
    }

    @Override
    public void initView(View view) {
    }

    /**
     * Every tap that reaches here closes the keyboard first.
     */
    @Override
    public void onClick(View v) {
        hidenkeyBoard();
    }
}
