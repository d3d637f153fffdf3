/*
 * First step of password recovery: the user enters a phone number and an SMS code, both are
 * checked locally, and then the server is asked whether the phone exists. On a result of 1 it
 * opens step two and passes the phone and code as fragment arguments. The countdown field and
 * countdownHandler form a resend timer, and the value 60 means no countdown is running. Message 1
 * ticks the timer down once per second and message 2 resets it. The two text watchers keep the
 * clear icons and the enabled state of the buttons in step with the fields. onDestroy drops any
 * pending timer messages.
 */
package cn.teltaren.qfd.login.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.impl.UserAccountService;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginFindPassworldActivity;

public class LoginFindPassworldStepOneFragment extends LoginBaseFragment {
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView resultText;
    private TextView getCodeButton;
    private TextView nextButton;
    private ImageView backIcon;
    private TextView titleText;
    private ImageView clearPhoneIcon;
    private ImageView clearCodeIcon;
    private UserAccountService loginService;
    /**
     * Must match the key LoginFindPassworldStepTwoFragment reads in its onCreate, or step two gets
     * a null phone.
     */
    private String numberKey = "number";
    /**
     * Must match the code key read by step two.
     */
    private String verificationCodeKey = "verificationCode";
    /**
     * Seconds left before another code may be requested. Exactly 60 is the idle state that gates
     * the get-code button in initView, onClick and the phone watcher.
     */
    private int countdown = 60;
    /**
     * Shown in resultText, followed by the phone number, once the code request succeeds.
     */
    private String codeSentPrefix = "验证码已发送手机";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginService = new UserAccountService();
        rootView = View.inflate(getBaseActivity(), R.layout.login_fragment_findpassworld_one, null);
    }

    @Override
    public void initView(View t) {
        phoneEdit = (EditText) t.findViewById(R.id.login_ed_phone);
        nextButton = (TextView) t.findViewById(R.id.login_btn_next);
        resultText = (TextView) t.findViewById(R.id.login_tv_show_result);
        codeEdit = (EditText) t.findViewById(R.id.login_ed_code);
        getCodeButton = (TextView) t.findViewById(R.id.login_btn_getcode);
        nextButton = (TextView) t.findViewById(R.id.login_btn_next);
        backIcon = (ImageView) t.findViewById(R.id.login_title_back);
        titleText = (TextView) t.findViewById(R.id.login_title_text);
        clearPhoneIcon = (ImageView) t.findViewById(R.id.login_clear_phone);
        clearCodeIcon = (ImageView) t.findViewById(R.id.login_clear_code);
        // If the view is rebuilt while a countdown is still running, the get-code button stays
        // disabled so a second request cannot start early.
        if (countdown != 60) {
            getCodeButton.setEnabled(false);
        }
        super.initView(t);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the phone also clears the code, which matches the phone watcher wiping the code
        // whenever the phone becomes empty.
        if (R.id.login_clear_phone == id) {
            clearPhoneIcon.setVisibility(View.INVISIBLE);
            clearCodeIcon.setVisibility(View.INVISIBLE);
            phoneEdit.setText("");
            codeEdit.setText("");
        } else if (R.id.login_clear_code == id) {
            clearCodeIcon.setVisibility(View.INVISIBLE);

            codeEdit.setText("");
        } else {
            super.onClick(v);
            if (R.id.login_btn_next == id) {
                // The checks run in order: empty fields first, then a phone length of exactly 11,
                // then a code length of exactly 6. For example, phone "1380000" with code "123456"
                // stops at the number-format toast.
                if (TextUtils.isEmpty(getPhone()) || TextUtils.isEmpty(getCode())) {
                    Toast.makeText(getBaseActivity(), R.string.phone_verifycode_error, Toast.LENGTH_SHORT).show();
                } else if (getPhone().length() != 11) {
                    Toast.makeText(getBaseActivity(), R.string.number_format_error, Toast.LENGTH_SHORT).show();
                } else if (getCode().length() != 6) {
                    Toast.makeText(getBaseActivity(), R.string.verifycode_format_error, Toast.LENGTH_SHORT).show();
                } else {
                    final String phone = getPhone();
                    final String code = getCode();
                    // The phone and code are captured in finals so the async callback uses the
                    // values that were actually sent.
                    loginService.checkPhoneExist(this, phone, code, new UserAccountService.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // The result is unboxed as an Integer, so any other type throws. A
                            // value of 1 means the account exists, and anything else shows the
                            // not-exist toast.
                            if (1 == (int) result) {
                                LoginFindPassworldStepTwoFragment fragment = new LoginFindPassworldStepTwoFragment();
                                Bundle bundle = new Bundle();
                                // Phone and code are the values captured when the button was
                                // tapped and sent for checking.
                                bundle.putString(numberKey, phone);
                                bundle.putString(verificationCodeKey, code);
                                fragment.setArguments(bundle);
                                ((LoginFindPassworldActivity) getBaseActivity()).showFragment(fragment, true);
                            } else {
                                ToastUtils.showShortToast(getBaseActivity(), getBaseActivity().getResources().getString(R.string.login_accounts_not_exist));
                            }
                        }

                        @Override
                        public void onFailure(Object result) {

                        }
                    });

                }

            } else if (R.id.login_btn_getcode == id) {
                //获取验证码
                if (getPhone().length() != 11) {
                    Toast.makeText(getBaseActivity(), R.string.number_format_error, Toast.LENGTH_SHORT).show();
                } else if (60 == countdown) {
                    // Disabled before the request goes out, so repeated taps cannot send a second
                    // request while the first is pending.
                    getCodeButton.setEnabled(false);
                    resultText.setVisibility(View.VISIBLE);
                    resultText.setText("");
                    // countdownHandler is handed to the service together with the phone and a true
                    // flag.
                    loginService.requestVerifyCode(this, getPhone(), countdownHandler, true, new UserAccountService.ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            resultText.setVisibility(View.VISIBLE);
                            // getPhone() is read when the callback fires, so the text shows the
                            // field's current contents, not necessarily the number sent.
                            resultText.setText(codeSentPrefix + getPhone());
                        }

                        @Override
                        public void onFailure(Object result) {

                        }
                    });
                }
            } else if (R.id.login_title_back == id) {
                getBaseActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued ticks so no delayed message tries to update this fragment's button after
        // destruction.
        cancelCountdown();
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
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the phone wipes the code. That change fires the code watcher, which
                // hides the code's clear icon and disables the next button.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    codeEdit.setText("");
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                }

                // During a countdown, editing the phone must not re-enable get-code.
                if (countdown == 60) {
                    getCodeButton.setEnabled(s.length() > 0);
                }
                // This uses the raw, untrimmed phone length, so a phone of only spaces can enable
                // the button. onClick trims and then rejects it as empty.
                nextButton.setEnabled((getCode().length() > 0 && s.length() > 0));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //保证验证码与手机号均有内容,"下一步"按钮才可点击。
                if (TextUtils.isEmpty(getCode())) {
                    clearCodeIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearCodeIcon.setVisibility(View.VISIBLE);
                }

                nextButton.setEnabled((getCode().length() > 0 && getPhone().length() > 0));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    //消息1：倒计时走一秒；消息2：重置倒计时
    private Handler countdownHandler = new Handler() {
        // Example: a tick at countdown 60 shows 60, schedules the next tick 1000 ms later and
        // drops to 59. The display runs down to 1, and the tick at 0 resets to 60 and re-enables
        // the button.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countdown > 0) {
                    // Covers messages that arrive before initView has assigned the button. In that
                    // case no further tick is scheduled.
                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(getString(R.string.login_again_getcode, countdown));
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    countdown--;
                } else {
                    // Reaching zero returns to the idle value 60, which unlocks the get-code paths
                    // again.
                    countdown = 60;
                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.login_getcode);
                    }
                }
            } else if (msg.what == 2) {
                // Message 2 ends any countdown at once and restores the idle button, whatever
                // value countdown had.
                countdown = 60;
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.login_getcode);
                }
            }
        }
    };

    /**
     * 移除所有待处理的倒计时消息
     */
    public void cancelCountdown() {
        // A null token removes every pending message and callback on this handler, including the
        // self-scheduled ticks.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Trimmed, so the length checks of 11 ignore surrounding spaces.
     */
    private String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    /**
     * Trimmed, so the length check of 6 and the next-button rule ignore surrounding spaces.
     */
    private String getCode() {
        return codeEdit.getText().toString().trim();
    }
}
