package cn.teltaren.qfd.course.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;

/**
 * Shows the fragment named by the extra "fragment" full screen, for the course fragments no
 * screen of the app hosts (TopicsFragment); the intent's other extras are the activity extras
 * the fragment reads.
 */
public class FragmentHost extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Fragment.instantiate(this, getIntent().getStringExtra("fragment")))
                .commit();
    }
}
