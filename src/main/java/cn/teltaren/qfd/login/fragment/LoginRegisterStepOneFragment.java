/*
 * Runs the first registration screen, which collects a phone number, an SMS code and an optional
 * inviter phone, requests the code, and checks the phone before moving on. setListener wires the
 * clicks and text watchers that keep the clear icons and the Next and get-code buttons in step
 * with the fields. onClick validates the input and calls UserAccountService. countdownHandler
 * drives the get-code button label; its countdown and codePending values are also read by the
 * phone watcher. The UserRegisterInfo singleton is shared with later steps: onPause writes the
 * three inputs into it and onResume reads them back, so they survive leaving for the step-two
 * activity.
 */
package cn.teltaren.qfd.login.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.impl.UserAccountService;
import cn.teltaren.android.qtapplib.model.RegisterReportModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.ClickSpan;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.ChooseRoleAlertDialog;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginSMSRegisterTwoActivity;

public class LoginRegisterStepOneFragment extends LoginBaseFragment {
    private ImageView backImage;
    private TextView nextButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText inviterEdit;
    private TextView getCodeButton;
    private TextView smsMsgView;
    private ImageView clearPhoneImage;
    private ImageView clearCodeImage;
    private ImageView clearInviterImage;
    private UserAccountService presenter;
    private final int step = 1;
    /**
     * Seconds left on the get-code button. A value of 60 means idle: both the get-code click and
     * the phone watcher treat countdown == 60 as meaning no countdown is running.
     */
    private int countdown = 60;
    /**
     * True from a get-code request until the handler receives its first message for it.
     */
    private boolean codePending = false;
    private static final int COUNTDOWN = 1;
    private static final int RESET_COUNTDOWN = 2;
    private AlertDialog dialog;
    /**
     * Drives the get-code button label. A COUNTDOWN message with countdown above zero shows the
     * value, disables the button, schedules the next COUNTDOWN a second later and then decrements.
     * Starting from 60, the messages show 60, 59 … 1, and the message after 1 finds 0, restores 60
     * and re-enables the button. RESET_COUNTDOWN restores 60 and the idle label at once. The
     * handler is passed to requestVerifyCode, and any message it receives clears codePending.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            codePending = false;
            if (msg.what == COUNTDOWN) {
                if (countdown > 0) {
                    if (null != getCodeButton) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(getString(R.string.login_again_getcode, countdown));
                        countdownHandler.sendEmptyMessageDelayed(COUNTDOWN, 1000);
                    }
                    countdown--;
                } else {
                    countdown = 60;
                    if (null != getCodeButton) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.login_getcode);
                    }
                }
            } else if (msg.what == RESET_COUNTDOWN) {
                countdown = 60;
                if (null != getCodeButton) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.login_getcode);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UserAccountService();
        // Puts the shared registration singleton into state 1 and stamps its start time each time
        // this fragment is created. The layout is inflated here into contentView, and onCreateView
        // just defers to the base class.
        UserRegisterInfo.getInstance().setState(1);
        UserRegisterInfo.getInstance().setRegisterStartTime();
        contentView = View.inflate(getBaseActivity(), R.layout.login_fragment_student_smsregister_one, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View view) {
        smsMsgView = (TextView) view.findViewById(R.id.login_sms_btn_msg);
        phoneEdit = (EditText) view.findViewById(R.id.login_ed_phone);
        inviterEdit = (EditText) view.findViewById(R.id.inviter_phone_edittext);
        codeEdit = (EditText) view.findViewById(R.id.login_ed_code);
        getCodeButton = (TextView) view.findViewById(R.id.login_btn_getcode);
        nextButton = (TextView) view.findViewById(R.id.login_btn_next);
        backImage = (ImageView) view.findViewById(R.id.login_title_back);
        clearPhoneImage = (ImageView) view.findViewById(R.id.login_clear_phone);
        clearCodeImage = (ImageView) view.findViewById(R.id.login_clear_code);
        clearInviterImage = (ImageView) view.findViewById(R.id.login_clear_inviter);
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
        getCodeButton.setOnClickListener(this);
        clearPhoneImage.setOnClickListener(this);
        clearCodeImage.setOnClickListener(this);
        clearInviterImage.setOnClickListener(this);
        // Makes only the phrase found inside the login_accounts string clickable: the span starts
        // at that phrase's index and runs for its length. Tapping it closes the keyboard, sets
        // result 1 on the host activity and finishes it.
        String msg = getString(R.string.login_accounts);
        int start = msg.indexOf("短信验证");
        final int end = start + "短信验证".length();
        SpannableString msp = new SpannableString(msg);
        msp.setSpan(new ClickSpan(new ClickSpan.OnTextViewClickListener() {
            @Override
            public void clickTextView() {
                KeyboardUtil.closeKeyboard(getBaseActivity());
                getBaseActivity().setResult(1);
                getBaseActivity().finish();
            }
        }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsMsgView.setText(msp);
        smsMsgView.setMovementMethod(LinkMovementMethod.getInstance());
        // Phone watcher. An empty trimmed phone hides all three clear icons. The get-code button
        // is toggled only while countdown is idle and no request is pending, so typing during a
        // countdown cannot re-enable it. Next needs both a code and a phone; here the phone length
        // is taken from s untrimmed.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearPhoneImage.setVisibility(View.INVISIBLE);
                    clearCodeImage.setVisibility(View.INVISIBLE);
                    clearInviterImage.setVisibility(View.INVISIBLE);
                } else {
                    clearPhoneImage.setVisibility(View.VISIBLE);
                }
                if (countdown == 60 && !codePending) {
                    getCodeButton.setEnabled(s.length() > 0);
                }
                nextButton.setEnabled(getVerifyCode().length() <= 0 || s.length() <= 0 ? false : true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Code watcher. Next is enabled only when both the trimmed code and the trimmed phone are
        // non-empty.
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    clearCodeImage.setVisibility(View.INVISIBLE);
                } else {
                    clearCodeImage.setVisibility(View.VISIBLE);
                }
                nextButton.setEnabled(getVerifyCode().length() > 0 && getPhone().length() > 0 ? true : false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Inviter watcher. It only toggles its clear icon; the optional inviter field has no
        // effect on Next.
        inviterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(inviterEdit.getText().toString().trim())) {
                    clearInviterImage.setVisibility(View.INVISIBLE);
                } else {
                    clearInviterImage.setVisibility(View.VISIBLE);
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
        // The three clear actions return before super.onClick, so the base handling runs only for
        // the next, back and get-code clicks. Clearing the phone also empties the code and inviter
        // fields.
        if (R.id.login_clear_phone == vId) {
            clearPhoneImage.setVisibility(View.INVISIBLE);
            clearCodeImage.setVisibility(View.INVISIBLE);
            clearInviterImage.setVisibility(View.INVISIBLE);
            phoneEdit.setText("");
            codeEdit.setText("");
            inviterEdit.setText("");
            return;
        }
        if (R.id.login_clear_code == vId) {
            clearCodeImage.setVisibility(View.INVISIBLE);
            codeEdit.setText("");
            return;
        }
        if (R.id.login_clear_inviter == vId) {
            clearInviterImage.setVisibility(View.INVISIBLE);
            inviterEdit.setText("");
            return;
        }
        super.onClick(v);
        // Checks run in a fixed order and only the first failure is toasted: an empty phone or
        // code, a phone that is not 11 characters, a code that is not 6 characters, and then an
        // inviter that is given but is not 11 characters. For example, a 10-character phone with a
        // 6-character code stops at the second check.
        if (R.id.login_btn_next == vId) {
            if ((TextUtils.isEmpty(getPhone())) || (TextUtils.isEmpty(getVerifyCode()))) {
                Toast.makeText(getBaseActivity(),
                        R.string.phone_verifycode_error, Toast.LENGTH_SHORT).show();
            } else if (getPhone().length() != 11) {
                Toast.makeText(getBaseActivity(),
                        R.string.number_format_error, Toast.LENGTH_SHORT).show();
            } else if (getVerifyCode().length() != 6) {
                Toast.makeText(getBaseActivity(),
                        R.string.verifycode_format_error, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(getInviterPhone()) && getInviterPhone().length() != 11) {
                Toast.makeText(getBaseActivity(),
                        R.string.inviter_format_error, Toast.LENGTH_SHORT).show();
            } else {
                // Records state 3 and the three trimmed inputs in the singleton before the network
                // check.
                UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
                registerInfo.setState(3);
                registerInfo.setRegisterPhone(getPhone());
                registerInfo.setInviterPhone(getInviterPhone());
                registerInfo.setRegisterVerifyCode(getVerifyCode());

                // A response of 1 reports step 1 with value 2 and opens the confirm dialog. Any
                // other value reports step 1 with value 1 and starts the step-two activity with
                // request code 0. The (int) cast unboxes an Integer response. Failure does nothing
                // here.
                presenter.checkPhoneExist(this, getPhone(), getVerifyCode(),
                        new UserAccountService.ResultCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                if (1 == (int) response) {
                                    RegisterReportModel.getInstance().reportRegisterStep1(2, "");
                                    showConfirmDialog();
                                } else {
                                    RegisterReportModel.getInstance().reportRegisterStep1(1, "");
                                    final BaseActivity activity = getBaseActivity();
                                    activity.startActivityForResult(
                                            new Intent(activity, LoginSMSRegisterTwoActivity.class), 0);
                                }
                            }

                            @Override
                            public void onFailure(Object response) {
                            }
                        });
            }

        } else if (R.id.login_title_back == vId) {
            // Reports this step's three fields, with the five later-step fields as null, and then
            // hands the back press to the activity.
            RegisterReportModel.getInstance().reportRegistration(getPhone(), getInviterPhone(),
                    getVerifyCode(), null, null, null, null, null);
            getBaseActivity().onBackPressed();
        } else if (R.id.login_btn_getcode == vId) {
            // Get-code needs an 11-character phone. State 2 is recorded even while a countdown
            // runs, but the request is sent only when countdown is idle at 60.
            if (getPhone().length() != 11) {
                Toast.makeText(getBaseActivity(),
                        R.string.number_format_error, Toast.LENGTH_SHORT).show();
            } else {
                UserRegisterInfo info = UserRegisterInfo.getInstance();
                info.setState(2);

                if (60 == countdown) {
                    if (null != getCodeButton) {
                        getCodeButton.setEnabled(false);
                    }
                    // codePending stops the phone watcher from re-enabling the button between the
                    // request and the handler's first message.
                    codePending = true;
                    presenter.requestVerifyCode(this, getPhone(), countdownHandler, false, null);
                }
            }
        }
    }

    /**
     * Both getters trim the text, and they return an empty string before initView has bound the
     * fields.
     */
    public String getPhone() {
        return (null != phoneEdit) ? phoneEdit.getText().toString().trim() : "";
    }

    public String getVerifyCode() {
        return (null != codeEdit) ? codeEdit.getText().toString().trim() : "";
    }

    /**
     * The dialog is built once and then reused, so later calls only show it again. show() runs
     * first; the window is then resized to fill the screen, and the public_dialog layout replaces
     * its content.
     */
    private void showConfirmDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getBaseActivity()).create();
            dialog.show();
            Window w = dialog.getWindow();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            View contentV = View.inflate(getBaseActivity(), R.layout.public_dialog, null);
            w.setContentView(contentV);

            TextView confirmBut = (TextView) contentV.findViewById(R.id.login_btn_confirmation);
            confirmBut.setText("好");
            confirmBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm dismisses the dialog and calls verifyLoginWithTime with the current
                    // phone and code. On success the response is cast to UserInfoResp and passed
                    // to showChooseRole.
                    dialog.dismiss();
                    presenter.verifyLoginWithTime(LoginRegisterStepOneFragment.this,
                            getPhone(), getVerifyCode(), new UserAccountService.ResultCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    showChooseRole((UserInfoResp) response);
                                }

                                @Override
                                public void onFailure(Object response) {

                                }
                            });
                }
            });
            TextView cancelButton = (TextView) contentV.findViewById(R.id.login_btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel dismisses the dialog and empties the code field, which disables Next
                    // through the code watcher.
                    dialog.dismiss();
                    codeEdit.setText("");
                }
            });
            cancelButton.setText("取消");

            TextView registerMsg = (TextView) contentV.findViewById(R.id.msg);
            registerMsg.setText(R.string.login_register_tips);
        } else {
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message, so the COUNTDOWN chain stops once the
        // fragment is destroyed.
        cancelCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current inputs so that onResume can restore them.
        UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
        registerInfo.setRegisterPhone(getPhone());
        registerInfo.setRegisterVerifyCode(getVerifyCode());
        registerInfo.setInviterPhone(getInviterPhone());
    }

    public void showChooseRole(UserInfoResp response) {
        // Hides the progress dialog, stores the phone as the account id and wipes the registration
        // singleton before showing the role chooser with the login response.
        hidenProgessDialog();
        AppPreferences.getInstance().setAccountId(getPhone());
        UserRegisterInfo.getInstance().cleanUserRegisterInfo();
        new ChooseRoleAlertDialog(LoginRegisterStepOneFragment.this, response).showDialog();
    }

    public void cancelCountdown() {
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private String getInviterPhone() {
        return (null != inviterEdit) ? inviterEdit.getText().toString().trim() : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the texts fires the watchers, so the clear icons and button states follow the
        // restored values. The later-step nickname, real name and grade fields are blanked on
        // every resume.
        UserRegisterInfo registerInfo = UserRegisterInfo.getInstance();
        if (null != phoneEdit) {
            phoneEdit.setText(registerInfo.getRegisterPhone());
        }
        if (null != codeEdit) {
            codeEdit.setText(registerInfo.getRegisterVerifyCode());
        }
        if (null != inviterEdit) {
            inviterEdit.setText(registerInfo.getInviterPhone());
        }
        registerInfo.setRegisterNickName("");
        registerInfo.setRegisterRealName("");
        registerInfo.setRegisterGradeId("");
        registerInfo.setRegisterGradeName("");
    }

    @Override
    public boolean onBackPressed() {
        // Sends the same report as the title back button before the base handling decides the
        // return value.
        RegisterReportModel.getInstance().reportRegistration(getPhone(), getInviterPhone(),
                getVerifyCode(), null, null, null, null, null);
        return super.onBackPressed();
    }
}
