/*
 * Second step of password recovery: reads the phone and verification code that step one put in the
 * fragment arguments, then collects a new password twice. On tapping complete, both entries must
 * match the allowed pattern and then equal each other before resetPassword is called. A successful
 * reset finishes the hosting activity. The text watchers only toggle the clear icons, and emptying
 * the first field also empties the second.
 */
package cn.teltaren.qfd.login.fragment;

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

import cn.teltaren.android.qtapplib.impl.UserAccountService;
import cn.teltaren.qfd.R;

public class LoginFindPassworldStepTwoFragment extends LoginBaseFragment {

    private EditText newPasswordEdit;
    private EditText repeatPasswordEdit;
    private String phone;
    private String verificationCode;
    private TextView completeButton;
    private ImageView backIcon;
    private TextView titleText;
    private ImageView clearNewPasswordIcon;
    private ImageView clearRepeatPasswordIcon;
    /**
     * The same keys that step one writes into the arguments bundle.
     */
    private String numberKey = "number";
    private String verificationCodeKey = "verificationCode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by step one. If the fragment is created without them,
        // getArguments() is null and this line throws.
        Bundle bundle = getArguments();
        phone = bundle.getString(numberKey);
        verificationCode = bundle.getString(verificationCodeKey);
        rootView = View.inflate(getBaseActivity(), R.layout.login_fragment_findpassworld_two, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View t) {
        newPasswordEdit = (EditText) t.findViewById(R.id.login_ed_new_passworld);
        repeatPasswordEdit = (EditText) t.findViewById(R.id.login_ed_repeat_passworld);
        completeButton = (TextView) t.findViewById(R.id.login_btn_complete);
        backIcon = (ImageView) t.findViewById(R.id.login_title_back);
        titleText = (TextView) t.findViewById(R.id.login_title_text);
        clearNewPasswordIcon = (ImageView) t.findViewById(R.id.login_clear1);
        clearRepeatPasswordIcon = (ImageView) t.findViewById(R.id.login_clear2);

        super.initView(t);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the new password also clears the repeat field, because the repeat only has
        // meaning against the first entry.
        if (R.id.login_clear1 == id) {
            clearNewPasswordIcon.setVisibility(View.INVISIBLE);
            clearRepeatPasswordIcon.setVisibility(View.INVISIBLE);
            newPasswordEdit.setText("");
            repeatPasswordEdit.setText("");
        } else if (R.id.login_clear2 == id) {
            clearRepeatPasswordIcon.setVisibility(View.INVISIBLE);
            repeatPasswordEdit.setText("");
        } else {
            super.onClick(v);
            if (R.id.login_btn_complete == id) {
                // Not trimmed, unlike step one. A space is not in the allowed set, so any leading,
                // trailing or inner space fails the pattern.
                String newPassworld = newPasswordEdit.getText().toString();
                String repeatPassworld = repeatPasswordEdit.getText().toString();
                // Each password must be 6 to 18 characters from letters, digits and the listed
                // punctuation. For example, "abc12" fails (5 characters), "abc 123" fails on the
                // space and "Abc_123!" passes.
                if (!(newPassworld.matches("^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\-\\[\\]\\{\\}\\|\\?\\.\\<\\>]{6,18}$")
                        && repeatPassworld.matches("^[A-Za-z0-9\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\-\\[\\]\\{\\}\\|\\?\\.\\<\\>]{6,18}$"))) {
                    Toast.makeText(getContext(), R.string.passworld_illustrate, Toast.LENGTH_SHORT).show();
                } else {
                    // Equality is checked only after both pass the pattern, so two different
                    // invalid passwords show the format toast, not the mismatch toast.
                    if (repeatPassworld.equals(newPassworld)) {
                        UserAccountService userAccountService = new UserAccountService();
                        // Sends the phone and code from step one together with the new password.
                        userAccountService.resetPassword(this, phone, verificationCode, newPassworld, new UserAccountService.ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // Finishing the activity closes the whole recovery flow, including
                                // the step-one fragment beneath this one.
                                getBaseActivity().finish();
                            }

                            @Override
                            public void onFailure(Object result) {

                            }
                        });
                    } else {
                        Toast.makeText(getContext(), R.string.twice_passworld_varying, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (R.id.login_title_back == id) {
                getBaseActivity().onBackPressed();
            }
        }

    }

    @Override
    public void initData() {
        titleText.setText("找回密码");
    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        completeButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        clearNewPasswordIcon.setOnClickListener(this);
        clearRepeatPasswordIcon.setOnClickListener(this);

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the new password wipes the repeat field. That fires the repeat watcher,
                // which then hides its own clear icon.
                if (TextUtils.isEmpty(newPasswordEdit.getText().toString().trim())) {
                    clearNewPasswordIcon.setVisibility(View.INVISIBLE);
                    repeatPasswordEdit.setText("");
                } else {
                    clearNewPasswordIcon.setVisibility(View.VISIBLE);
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
                // Nothing here enables or disables completeButton. All password checks happen in
                // onClick.
                if (TextUtils.isEmpty(repeatPasswordEdit.getText().toString().trim())) {
                    clearRepeatPasswordIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearRepeatPasswordIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
