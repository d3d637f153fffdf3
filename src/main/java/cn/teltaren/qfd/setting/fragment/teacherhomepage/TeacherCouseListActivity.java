/*
 * Shows one teacher's course list. It sets the shared teacher layout and adds a single
 * TeacherCouseListFragment to its content container, passing the "teacherId" and "teacherName"
 * intent extras as that fragment's arguments.
 */
package cn.teltaren.qfd.setting.fragment.teacherhomepage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.qfd.setting.R;

public class TeacherCouseListActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_teacher_layout);
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected FragmentManager fragmentManager = null;
    private TeacherCouseListFragment fragment;
    private String teacherId;
    private String teacherName;
    private void initFragment() {

        fragment =  new TeacherCouseListFragment();
        Bundle b=new Bundle();
        // The fragment reads these two keys back from its arguments in its own onCreate, so the
        // key strings must match on both sides. A missing extra is passed on as null.
        b.putString("teacherId",getIntent().getStringExtra("teacherId"));
        b.putString("teacherName",getIntent().getStringExtra("teacherName"));
        fragment.setArguments(b);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.course_ncd_content_fragment, fragment);
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, though the transaction may then not be restored.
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
