package cn.teltaren.qfd.login.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.qfd.R;

/**
 * Host of the login screens: shows one fragment at a time in login_content.
 */
public abstract class LoginBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        showFragment(createFragment(), false);
    }

    protected abstract Fragment createFragment();

    /**
     * With stack true, Back returns to the fragment shown before.
     */
    public void showFragment(Fragment fragment, boolean stack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_content, fragment);
        if (stack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
