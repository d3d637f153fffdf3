package cn.teltaren.qfd.teaching.activity;

import android.os.Bundle;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.FragmentUtil;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.teaching.R;

/**
 * The classroom's host, opened by the action of its class name from the "enter class" rows. It
 * shows the pad's classroom fragment (the phone's on a phone build); the fragment reads the
 * extras courseBean, classroomId and stepStatus from this activity's intent.
 */
public class TeachMainActivity extends BaseActivity {

    /** The classroom fragments by class name: pad, phone. */
    private static final String PAD_FRAGMENT = "cn.teltaren.qfd.teaching.fragment.TeachingOlineFragment";
    private static final String PHONE_FRAGMENT = "cn.teltaren.qfd.teaching.fragment.TeachingOneToManyPhoneFragment";

    /** The classroom fragment on screen; it registers itself once its views are up. */
    private static BaseFragment currentFragment;

    public static void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    public static void setTeachingFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_main_activity);
        if (savedInstanceState == null) {
            BaseFragment fragment = FragmentUtil.getFragment(ProjectConfig.IS_PAD_PROJECT ? PAD_FRAGMENT : PHONE_FRAGMENT);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.teach_main_content, fragment).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        currentFragment = null;
        super.onDestroy();
    }
}
