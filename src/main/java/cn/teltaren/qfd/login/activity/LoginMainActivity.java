/*
 * Hosts the main login fragment and keeps the created instance, so that a result code of 1 from a
 * started activity can switch that same fragment to SMS login.
 */
package cn.teltaren.qfd.login.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.teltaren.qfd.login.fragment.LoginMainFragment;

/**
 * 登录主界面
 */
public class LoginMainActivity extends LoginBaseActivity {
    private LoginMainFragment fragment;

    @Override
    protected Fragment createFragment() {
        fragment = new LoginMainFragment();
        return fragment;
    }

    /**
     * Result 1 comes from the register page's "短信验证" link: switch to SMS login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only the result code is checked.
        if (1 == resultCode) {
            fragment.showSmsLogin();
        }
    }
}
