/*
 * Opens the find-password flow on its first-step fragment inside the shared login host.
 */
package cn.teltaren.qfd.login.activity;

import android.support.v4.app.Fragment;

import cn.teltaren.qfd.login.fragment.LoginFindPassworldStepOneFragment;

/**
 * 找回密码
 */
public class LoginFindPassworldActivity extends LoginBaseActivity {
    @Override
    protected Fragment createFragment() {
        return new LoginFindPassworldStepOneFragment();
    }
}
