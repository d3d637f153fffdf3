/*
 * Starts registration on its first-step fragment inside the shared login host.
 */
package cn.teltaren.qfd.login.activity;

import android.support.v4.app.Fragment;

import cn.teltaren.qfd.login.fragment.LoginRegisterStepOneFragment;

/**
 * 注册第一步
 */
public class LoginRegisterStepOneActivity extends LoginBaseActivity {
    @Override
    protected Fragment createFragment() {
        return new LoginRegisterStepOneFragment();
    }
}
