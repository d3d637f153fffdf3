/*
 * Runs the password step of registration: the user enters a password and repeats it, and once both
 * are validated it is sent together with the fields gathered in earlier steps. Every earlier value
 * is read from the UserRegisterInfo singleton through private getters, so this screen keeps only
 * the two password fields itself. onClick validates the input and calls
 * UserAccountService.registerStudent. Success records state 8, marks registration complete and
 * restarts LoginMainActivity in a fresh task, while failure records state 9. Both back paths
 * report the singleton's values through RegisterReportModel before going back.
 */
package cn.teltaren.qfd.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.impl.UserAccountService;
import cn.teltaren.android.qtapplib.model.RegisterReportModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

public class LoginRegisterStepThreeFragment extends LoginBaseFragment {
    private ImageView backImage;
    private TextView nextButton;
    private EditText newPasswordEdit;
    private EditText repeatPasswordEdit;
    private ImageView clearNewPasswordImage;
    private ImageView clearRepeatPasswordImage;
    private UserAccountService presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UserAccountService();
        // Records state 6 on create. contentView is inflated here and returned through the base
        // onCreateView.
        UserRegisterInfo.getInstance().setState(6);
        contentView = View.inflate(getBaseActivity(), R.layout.login_fragment_student_smsregister_three, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        newPasswordEdit = (EditText) view.findViewById(R.id.login_ed_new_passworld);
        repeatPasswordEdit = (EditText) view.findViewById(R.id.login_ed_repeat_passworld);
        nextButton = (TextView) view.findViewById(R.id.login_btn_next);
        backImage = (ImageView) view.findViewById(R.id.login_title_back);
        clearNewPasswordImage = (ImageView) view.findViewById(R.id.login_clear1);
        clearRepeatPasswordImage = (ImageView) view.findViewById(R.id.login_clear2);
        ((TextView) view.findViewById(R.id.login_title_text)).setText("注册");

        super.initView(view);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        nextButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        clearNewPasswordImage.setOnClickListener(this);
        clearRepeatPasswordImage.setOnClickListener(this);
        // Each watcher only toggles its own clear icon based on the trimmed text; neither one
        // changes the Next button.
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(newPasswordEdit.getText().toString().trim())) {
                    clearNewPasswordImage.setVisibility(View.INVISIBLE);
                } else {
                    clearNewPasswordImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        repeatPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(repeatPasswordEdit.getText().toString().trim())) {
                    clearRepeatPasswordImage.setVisibility(View.INVISIBLE);
                } else {
                    clearRepeatPasswordImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Clearing the new password also clears the repeat, so the pair is re-entered together.
        // Clearing the repeat leaves the new password. Both clear actions return before
        // super.onClick.
        if (R.id.login_clear1 == vId) {
            newPasswordEdit.setText("");
            repeatPasswordEdit.setText("");
            clearNewPasswordImage.setVisibility(View.INVISIBLE);
            clearRepeatPasswordImage.setVisibility(View.INVISIBLE);
            return;
        }
        if (R.id.login_clear2 == vId) {
            repeatPasswordEdit.setText("");
            clearRepeatPasswordImage.setVisibility(View.INVISIBLE);
            return;
        }
        super.onClick(v);
        if (R.id.login_btn_next == vId) {
            // Passwords are not trimmed, so a space anywhere makes the pattern check fail.
            final String newPwd = newPasswordEdit.getText().toString();
            final String repeatPwd = repeatPasswordEdit.getText().toString();
            // Each field must be 6 to 18 characters drawn from ASCII letters, digits and the
            // listed symbols. For example, abc12 (5 characters) fails, abc123 passes, and any
            // 19-character input fails. If either field fails, step 7 is reported with 99 and the
            // help text, which is also toasted. Equality is checked only after both fields pass.
            if (!newPwd.matches("^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\-\\[\\]\\{\\}\\|\\?\\.\\<\\>]{6,18}$")
                    || !repeatPwd.matches("^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\-\\[\\]\\{\\}\\|\\?\\.\\<\\>]{6,18}$")) {
                RegisterReportModel.getInstance().reportRegisterStep7(99,
                        getString(R.string.passworld_illustrate));
                Toast.makeText(getBaseActivity(),
                        R.string.passworld_illustrate, Toast.LENGTH_SHORT).show();
            } else if (newPwd.equals(repeatPwd)) {
                // The repeat is stored as the password; here it equals the new password. The
                // values captured as final are reused by both callbacks for the report.
                UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
                registerInfo.setState(7);
                registerInfo.setRegisterPassworld(repeatPwd);
                final String phone = getPhone();
                final String verifyCode = getVerifyCode();
                String nickName = registerInfo.getRegisterNickName();
                String realName = registerInfo.getRegisterRealName();
                String areaCode = registerInfo.getRegisterAreaCode();
                String provinceCode = registerInfo.getRegisterProvinceCode();
                final String schoolCode = getSchoolCode();
                final String schoolName = registerInfo.getRegisterSchoolName();
                String gradeId = registerInfo.getRegisterGradeId();
                final String provinceName = registerInfo.getRegisterProvinceName();
                final String areaName = registerInfo.getRegisterAreaName();
                final String gradeName = getGradeName();
                final String inviterPhone = getInviterPhone();
                // Sends the phone, password, nickname, real name, code, area and province codes,
                // school code and grade id. The place names, school name, grade name and inviter
                // are used only in the report.
                presenter.registerStudent(this, phone, repeatPwd, nickName, realName,
                        verifyCode, areaCode, provinceCode, schoolCode, gradeId, new UserAccountService.ResultCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                UserRegisterInfo.getInstance().setState(8);
                                RegisterReportModel.getInstance().reportRegistration(phone, inviterPhone,
                                        verifyCode, provinceName, areaName, schoolCode, schoolName, gradeName);

                                UserRegisterInfo.getInstance().setRegisterComplete(true);
                                BaseActivity basActivity = getBaseActivity();
                                Intent intent = new Intent(basActivity, LoginMainActivity.class);
                                // NEW_TASK combined with CLEAR_TASK starts LoginMainActivity as
                                // the root of a fresh task, removing the registration screens.
                                // Result 10 is then set on the host before it finishes.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                basActivity.startActivity(intent);
                                getBaseActivity().setResult(10);
                                getBaseActivity().finish();
                            }

                            @Override
                            public void onFailure(Object response) {
                                // Failure only records state 9 and reports, and the password
                                // fields keep their input.
                                UserRegisterInfo.getInstance().setState(9);
                                RegisterReportModel.getInstance().reportRegistration(phone, inviterPhone,
                                        verifyCode, provinceName, areaName, schoolCode, schoolName, gradeName);
                            }
                        });
            } else {
                // Both passwords are valid but differ, so step 7 is reported with 99 and the
                // mismatch text, which is then toasted.
                RegisterReportModel.getInstance().reportRegisterStep7(99,
                        getString(R.string.twice_passworld_varying));
                Toast.makeText(getBaseActivity(),
                        R.string.twice_passworld_varying, Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.login_title_back == vId) {
            // Reports every registration field from the singleton and then delegates the back
            // press to the activity.
            UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
            String phone = registerInfo.getRegisterPhone();
            String verifyCode = registerInfo.getRegisterVerifyCode();
            String schoolCode = registerInfo.getRegisterSchoolCode();
            String schoolName = registerInfo.getRegisterSchoolName();
            String provinceName = registerInfo.getRegisterProvinceName();
            String areaName = registerInfo.getRegisterAreaName();
            String gradeName = registerInfo.getRegisterGradeName();
            String inviterPhone = registerInfo.getInviterPhone();
            RegisterReportModel.getInstance().reportRegistration(phone, inviterPhone, verifyCode,
                    provinceName, areaName, schoolCode, schoolName, gradeName);
            getBaseActivity().onBackPressed();
        }
    }

    /**
     * These getters read the singleton, so they return whatever earlier steps stored there.
     */
    private String getPhone() {
        return UserRegisterInfo.getInstance().getRegisterPhone();
    }


    private String getInviterPhone() {
        return UserRegisterInfo.getInstance().getInviterPhone();
    }


    private String getVerifyCode() {
        return UserRegisterInfo.getInstance().getRegisterVerifyCode();
    }


    private String getSchoolCode() {
        return UserRegisterInfo.getInstance().getRegisterSchoolCode();
    }


    private String getRealName() {
        return UserRegisterInfo.getInstance().getRegisterRealName();
    }


    private String getGradeName() {
        return UserRegisterInfo.getInstance().getRegisterGradeName();
    }

    @Override
    public boolean onBackPressed() {
        // Reports the same fields as the title back button before the base handling decides the
        // return value.
        UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
        String phone = registerInfo.getRegisterPhone();
        String verifyCode = registerInfo.getRegisterVerifyCode();
        String schoolCode = registerInfo.getRegisterSchoolCode();
        String schoolName = registerInfo.getRegisterSchoolName();
        registerInfo.getRegisterGradeId();
        String provinceName = registerInfo.getRegisterProvinceName();
        String areaName = registerInfo.getRegisterAreaName();
        String gradeName = registerInfo.getRegisterGradeName();
        String inviterPhone = registerInfo.getInviterPhone();
        RegisterReportModel.getInstance().reportRegistration(phone, inviterPhone, verifyCode,
                provinceName, areaName, schoolCode, schoolName, gradeName);
        return super.onBackPressed();
    }
}
