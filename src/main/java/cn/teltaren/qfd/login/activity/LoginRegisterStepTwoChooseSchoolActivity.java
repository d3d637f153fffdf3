/*
 * Shows the fragment for choosing a school or province during registration, inside the shared
 * login host.
 */
package cn.teltaren.qfd.login.activity;

import android.support.v4.app.Fragment;

import cn.teltaren.qfd.login.fragment.LoginRegisterStepTwoChooseSchoolOrProvinceFragment;

/**
 * 选择学校
 */
public class LoginRegisterStepTwoChooseSchoolActivity extends LoginBaseActivity {
    @Override
    protected Fragment createFragment() {
        return new LoginRegisterStepTwoChooseSchoolOrProvinceFragment();
    }
}
