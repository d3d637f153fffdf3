/*
 * Shows an AllCourseFragment in the same container layout NewCourseDetailActivity uses. It reuses
 * the instance the FragmentManager restored after recreation and adds a new one only when the
 * container is empty.
 */
package cn.teltaren.qfd.course.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.fragment.AllCourseFragment;

public class SearchCourseActivity extends BaseActivity implements View.OnClickListener {


    private AllCourseFragment allCourseFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newcoursedetail_layout);
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void initFragment() {
        // The cast expects only an AllCourseFragment in this container; null means nothing has
        // been added yet.
        allCourseFragment = (AllCourseFragment) getSupportFragmentManager().findFragmentById(R.id.course_ncd_content_fragment);
        if (allCourseFragment != null) {
            return;
        }
        allCourseFragment = new AllCourseFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.course_ncd_content_fragment, allCourseFragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

    }

}
