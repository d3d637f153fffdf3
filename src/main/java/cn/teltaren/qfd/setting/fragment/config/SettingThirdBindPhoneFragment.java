/*
 * Drives the screen where a user binds a phone number: it checks the number and the SMS code, then
 * sends them to the server. Getting a code runs two requests in a chain. The server time is
 * fetched first, and that time is passed into the verify-code request. Either result of that
 * request starts a one-second countdown on countdownHandler, and countdownSeconds is shared by the
 * click handler, the text watchers and the lifecycle methods. The next button asks the server
 * whether the number already exists. When the check passes, the flow moves to
 * SettingThirdSetPwdFragment with the phone in its arguments.
 */
package cn.teltaren.qfd.setting.fragment.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.userInfo.PhoneBean;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.PhoneReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.VerifyCodeReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.common.SplitFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Description: 绑定手机
 */
public class SettingThirdBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private static String tag = SettingThirdBindPhoneFragment.class.getName();
    private View rootView;           
    
    private EditText phoneEdit;      
    private EditText codeEdit;

    private TextView getCodeButton;  
    private TextView nextButton;   

    private Context appContext;

    /**
     * Created on the first successful existence check and reused after that; its arguments are
     * replaced each time.
     */
    private SettingThirdSetPwdFragment setPwdFragment;

    private SplitFragment splitFragment;

    private TextView titleView; 

    private LinearLayout backView; 

    private Handler handler = null;
    /**
     * The value 60 means no countdown is running; any other value means a code was requested and
     * the button is still locked.
     */
    private int countdownSeconds = 60;
    /**
     * When true, the server's isExist answer is overridden so the flow always moves to the
     * set-password step.
     */
    private boolean skipExistCheck = false; 
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated here with no parent and kept in rootView, so onCreateView only
        // returns it and the view lookups below can run before the view is attached.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_third_bind_phone_fragment, null,
                false);
        appContext = this.getContext();
        backView=(LinearLayout) rootView.findViewById(R.id.backView);
        titleView=(TextView) rootView.findViewById(R.id.actionbar_title);
        titleView.setText("绑定手机");

        phoneEdit = (EditText) rootView.findViewById(R.id.bindphone_ed_phone);
        codeEdit = (EditText) rootView.findViewById(R.id.bindphone_ed_code);

        getCodeButton = (TextView) rootView.findViewById(R.id.bindphone_btn_getcode);
        nextButton = (TextView) rootView.findViewById(R.id.bindphone_btn_next);
        // Keeps the get-code button locked if this instance is rebuilt while a countdown is still
        // in progress.
        if (countdownSeconds != 60) {
            getCodeButton.setEnabled(false);
        }

        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (R.id.bindphone_btn_next == resId) {
            // Checks run in order: empty fields first, then an 11-character phone, then a
            // 6-character code; only the first failing check shows a toast.
            if (TextUtils.isEmpty(getPhone()) || TextUtils.isEmpty(getVerifyCode())) {
                Toast.makeText(appContext, getString(R.string.phone_verifycode_error), Toast.LENGTH_SHORT).show();
            } else {
                if (getPhone().length() != 11) {
                    Toast.makeText(appContext, getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
                } else if (getVerifyCode().length() != 6) {
                    Toast.makeText(appContext, getString(R.string.verifycode_format_error), Toast.LENGTH_SHORT).show();
                } else {
                    KeyboardUtil.closeKeyboard(getActivity());
                    checkPhoneExist();
                }
            }
        } else if (R.id.bindphone_btn_getcode == resId) {
            if (getPhone().length() != 11) {
                Toast.makeText(appContext, getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
            } else {
                // A second tap during a countdown does nothing, because the countdown is not at
                // 60; the button is also disabled right away so it can't be tapped while the time
                // request is in flight.
                if (60 == countdownSeconds) {
                    getCodeButton.setEnabled(false);
                    requestServerTime();
                }
            }
        }else if(R.id.backView==resId){
            KeyboardUtil.closeKeyboard(getActivity());
            // Closes this page through the split fragment's manager rather than the activity's
            // back stack.
            getSplitFragment().getmBaseFragmentManager().finishFragment();
        }
    }



    /**
     * Each message with what 1 takes one second off and posts the next tick. Starting from 60, the
     * first tick shows 59, and after 60 ticks the count is 0. The next message then falls to the
     * else branch, which resets to 60 and re-enables the button, so a full cycle takes about 61
     * seconds.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && countdownSeconds > 0) {
                countdownSeconds--;
                // The null checks let the handler run without crashing if a tick arrives before
                // the views are set up.
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText("重新获取(" + countdownSeconds + ")");
                    getCodeButton.setTextColor(getResources().getColor(R.color.color_black_text));
                }
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // Any message that is not a tick, or a tick that arrives at 0, ends the countdown
                // and returns the button to its idle look.
                countdownSeconds = 60;
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getResources().getText(R.string.login_getcode));
                    getCodeButton.setTextColor(getResources().getColor(R.color.app_theme_color));
                }
            }
        }

        ;
    };

    /**
     * Holds the time from the most recent successful time request; it is used only to build the
     * verify-code request.
     */
    private String serverTime;

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending ticks so the countdown does not advance while the fragment is paused;
        // onResume starts it again.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 请求时间戳
     */
    private void requestServerTime() {
        BaseReq params = new BaseReq();

        BaseRequestT<BaseReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, params);
        Call call = BaseApiService.getService().getApiImp(UserInfoApi.class).getTime(request);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        // The progress dialog opened here stays up until the verify-code request finishes, unless
        // the time request fails.
        call.enqueue(new BaseCallBackContext<ServerTime,ResponseT<ServerTime>>(this, call) {

            @Override
            public void onSucceed(ResponseT<ServerTime> bean, Retrofit retrofit) {
                super.onSucceed(bean, retrofit);
                if (bean == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    SettingThirdBindPhoneFragment.this.hidenProgessDialog();
                } else {
                    ServerTime timeData = bean.getBizData();
                    // A missing body and a missing time field are handled the same way: a
                    // parse-failure toast, the dialog closed and the button unlocked.
                    serverTime = timeData == null ? null : timeData.getSystemCurrTime();
                    if (serverTime == null) {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                        SettingThirdBindPhoneFragment.this.hidenProgessDialog();
                        if (getCodeButton != null) {
                            getCodeButton.setEnabled(true);
                        }
                    } else {
                        requestVerifyCode(getPhone(), serverTime);
                    }
                }
            }

            @Override
            public void onCodeError(String code, String error) {
                super.onCodeError(code, error);
                SettingThirdBindPhoneFragment.this.hidenProgessDialog();
                // Resets to the idle value so a later tap can request a code again.
                countdownSeconds = 60;
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(SettingThirdBindPhoneFragment.this.getResources().getText(R.string.login_getcode));

                    getCodeButton.setTextColor(SettingThirdBindPhoneFragment.this.getResources().getColor(R.color.app_theme_color));
                }
            }
        });
    }

    private void requestVerifyCode(String phone, String time) {
        VerifyCodeReq params = new VerifyCodeReq(phone, time, "0");
        BaseRequestT<VerifyCodeReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, params);
        Call call = BaseApiService.getService().getApiImp(UserInfoApi.class).getVerifyCode(request);
        // This callback runs after requestServerTime's success path, and it is the one that closes
        // the progress dialog that request opened.
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<BaseResp> object, Retrofit retrofit) {
                super.onSucceed(object, retrofit);

                SettingThirdBindPhoneFragment.this.hidenProgessDialog();

                // The countdown starts whether the code request succeeds or fails, so either way
                // the user must wait before trying again.
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void onCodeError(String code, String error) {
                super.onCodeError(code, error);

                SettingThirdBindPhoneFragment.this.hidenProgessDialog();

                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }

        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes all pending ticks so the handler holds no queued work after the fragment is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    public void bindListeners() {
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the phone field also clears the code field, because a code belongs to
                // the number it was sent to.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    codeEdit.setText("");
                }
                // The get-code button's enabled state is only changed while idle, so typing during
                // a countdown doesn't unlock it.
                if (countdownSeconds == 60) {
                    getCodeButton.setEnabled(s.length() > 0);
                }
                // This uses the untrimmed length of the phone text, while getVerifyCode trims.
                // Whitespace in the phone field alone still enables next, and onClick then rejects
                // it as empty.
                nextButton.setEnabled(getVerifyCode().length() > 0 && s.length() > 0);
                // updateNextButton must run after setEnabled, because it picks the background from
                // the enabled state that was just set.
                updateNextButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same rule as the phone watcher: next is enabled only when both
                // trimmed fields have text.
                nextButton.setEnabled(getVerifyCode().length() > 0 && getPhone().length() > 0);
                updateNextButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateNextButton() {
        if(nextButton.isEnabled()){
            nextButton.setBackgroundResource(R.drawable.setting_orange_color_button);
        }else{
            nextButton.setBackgroundResource(R.drawable.setting_gray_color_button);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A countdown that was running when the fragment paused resumes ticking.
        if (countdownSeconds != 60) {
            // Removing the queued tick first stops two ticks from being pending at once, which
            // would make the count drop twice per second.
            countdownHandler.removeMessages(1);
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 检测手机号是否存在
     */
    private void checkPhoneExist() {
        // The request carries both the phone and the typed code, so the server receives the code
        // along with the existence check.
        PhoneReq params = new PhoneReq(getPhone(), getVerifyCode());
        BaseRequestT<PhoneReq> request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, params);

        Call call = BaseApiService.getService().getApiImp(UserInfoApi.class).isExist(request);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<PhoneBean,ResponseT<PhoneBean>>(this, call) {

            @Override
            public void onSucceed(ResponseT<PhoneBean> bean, Retrofit retrofit) {
                SettingThirdBindPhoneFragment.this.hidenProgessDialog();
                if (bean == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    PhoneBean bizData = bean.getBizData();
                    if(bizData==null){
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    }else {
                        if (skipExistCheck) {
                            bizData.isExist = 0;
                        }
                        // An isExist of 0 means the number is free, so the flow goes on to set a
                        // password; any other value shows a one-button failure dialog and stays on
                        // this page.
                        if (bizData.isExist == 0) {
                            if (setPwdFragment == null) {
                                setPwdFragment = new SettingThirdSetPwdFragment();
                            }
                            Bundle data = new Bundle();
                            // The set-password page reads the number from the "phone" key.
                            data.putString("phone", getPhone());
                            setPwdFragment.setArguments(data);

                            // The false argument is passed unchanged to ShowSubfragment, which
                            // places the set-password page inside this fragment's split fragment.
                            setPwdFragment.ShowSubfragment(SettingThirdBindPhoneFragment.this.getSplitFragment(), setPwdFragment, false);

                        } else {
                            AlertDialogUtil.showDialogForOneButton(SettingThirdBindPhoneFragment.this.getActivity(), R.string.setting_third_bind_phone_faile_tips,R.string.sure , null);
                        }
                    }
                }
            }

            @Override
            public void onCodeError(String code, String error) {
                super.onCodeError(code, error);
                SettingThirdBindPhoneFragment.this.hidenProgessDialog();
            }
        });
    }

    public void cancelCountdown() {
        // Stops any running countdown but leaves countdownSeconds and the button text as they are.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private String getPhone() {
        // Both getters trim, so leading or trailing spaces don't count toward the 11-character and
        // 6-character checks.
        return phoneEdit.getText().toString().trim();
    }

    private String getVerifyCode() {
        return codeEdit.getText().toString().trim();
    }
}
