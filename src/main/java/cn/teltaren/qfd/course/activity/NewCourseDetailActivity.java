/*
 * Hosts one CoursesStuEnrollFragment in R.id.course_ncd_content_fragment and hands it the sketchId
 * and courseType from the intent. When the activity is recreated, the FragmentManager has already
 * restored the fragment, so initFragment reuses it instead of adding a second copy.
 */
package cn.teltaren.qfd.course.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.fragment.CoursesStuEnrollFragment;

public class NewCourseDetailActivity extends BaseActivity implements View.OnClickListener {


    private CoursesStuEnrollFragment enrollFragment;
    protected FragmentManager fragmentManager = null;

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
        String sketchId = getIntent().getStringExtra("sketchId");
        // A missing courseType extra becomes -1, and a missing sketchId becomes null.
        int courseType = getIntent().getIntExtra("courseType", -1);
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.course_ncd_content_fragment);
        boolean isRestored = restored instanceof CoursesStuEnrollFragment;
        enrollFragment = isRestored ? (CoursesStuEnrollFragment) restored : new CoursesStuEnrollFragment();

        // Applied on both paths, so a reused fragment also gets the current intent's values.
        enrollFragment.setSketchId(sketchId);
        enrollFragment.setCourseType(courseType);
        if (isRestored) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.course_ncd_content_fragment, enrollFragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost that the add may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }
}
