/*
 * Shows the third registration step's fragment inside the shared login host.
 */
package cn.teltaren.qfd.login.activity;

import android.support.v4.app.Fragment;

import cn.teltaren.qfd.login.fragment.LoginRegisterStepThreeFragment;

/**
 * 注册第三步
 */
public class LoginRegisterStepThreeActivity extends LoginBaseActivity {
    @Override
    protected Fragment createFragment() {
        return new LoginRegisterStepThreeFragment();
    }
}
