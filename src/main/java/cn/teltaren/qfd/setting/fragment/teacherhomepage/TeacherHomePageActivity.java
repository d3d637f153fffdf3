/*
 * Shows a teacher's home page. It reads "teacherId" from the intent, creates a HomePageModel, and
 * adds one TeacherHomePageFragment to the shared teacher layout's content container, passing the
 * id and an "isActivity" flag of true as the fragment's arguments.
 */
package cn.teltaren.qfd.setting.fragment.teacherhomepage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.qfd.setting.R;

public class TeacherHomePageActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_teacher_layout);
        teacherId = getIntent().getStringExtra("teacherId");
        homePageModel = new HomePageModel(this);
        // initFragment reads teacherId, so the extra must be read before this call.
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected FragmentManager fragmentManager = null;
    private TeacherHomePageFragment fragment;
    private String teacherId;
    private HomePageModel homePageModel;

    private void initFragment() {

        fragment =  new TeacherHomePageFragment();
        Bundle b=new Bundle();
        // A missing "teacherId" extra is passed on as null.
        b.putString("teacherId",teacherId);
        b.putBoolean("isActivity",true);
        fragment.setArguments(b);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.course_ncd_content_fragment, fragment);
        // commitAllowingStateLoss adds the fragment even after the activity state has been saved,
        // though the transaction may then not be restored.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }
}
