/*
 * Shows the second registration step's fragment inside the shared login host.
 */
package cn.teltaren.qfd.login.activity;

import android.support.v4.app.Fragment;

import cn.teltaren.qfd.login.fragment.LoginRegisterStepTwoFragment;

/**
 * 注册第二步
 */
public class LoginSMSRegisterTwoActivity extends LoginBaseActivity {
    @Override
    protected Fragment createFragment() {
        return new LoginRegisterStepTwoFragment();
    }
}
