package cn.teltaren.qfd.setting.fragment;

import android.os.Bundle;
import android.view.View;

import cn.teltaren.android.qtapplib.ui.common.SplitFragment;

/**
 * The settings tab: a split container whose left pane is the settings menu; the menu's rows open
 * their pages in the right pane.
 */
public class SettingFragment extends SplitFragment {

    private SettingLeftFragment leftFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSplitLine();
        leftFragment = new SettingLeftFragment();
        // The menu shows its default page through getSplitFragment() in its own onCreate.
        leftFragment.setSplitFragment(this);
        initLeftFragment(leftFragment);
    }

    @Override
    protected void initSplitLine() {
        split_line.setVisibility(View.VISIBLE);
    }
}
