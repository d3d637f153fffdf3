/*
 * A debug screen in which each button fires one backend call, and most results only close a
 * progress dialog or show the server's message. onCreateView wraps the layout in a PageLayout,
 * makes this fragment the click listener for the buttons and keeps the EditTexts, which are read
 * again each time a button is pressed. Most handlers follow one pattern: build a request bean,
 * wrap it in BaseRequestT with ProjectConfig.REQUEST_STYLE, get a Retrofit Call from
 * BaseApiService, show a progress dialog, then enqueue a BaseCallBackContext whose onSuccess hides
 * the dialog. The two report handlers use StyleEnum.PLAIN, the report service and a plain Retrofit
 * Callback, and show no dialog. Login is the only two-step flow: queryServerTime must succeed
 * before login is enqueued.
 */
package cn.teltaren.qfd.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.teltaren.android.qtapplib.bean.baseData.AreaBean;
import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.ReportApi;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.AreaReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.SchoolByNameReq;
import cn.teltaren.android.qtapplib.report.qfdReport.protocol.ReportGetGuidProtocol;
import cn.teltaren.android.qtapplib.http.api.request.report.ReportPushReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ScheduleListReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.VideoReplayCountReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.VideoReplayReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ChangePwdReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ResetPwdReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.StudentRegistReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.VerifyCodeReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.ProvinceResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SchoolResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SectionResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.LessoningResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ScheduleListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.VideoReplayResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.impl.ProvinceDataLoader;
import cn.teltaren.android.qtapplib.impl.UpdateCallback;
import cn.teltaren.android.qtapplib.thread.NamedRunnable;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.page.PageLayout;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.AppApplication;
import cn.teltaren.qfd.R;
import cn.thinkjoy.common.protocol.ResponseT;
import cn.thinkjoy.common.utils.StyleEnum;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The fragment is its own OnClickListener, so every registered button reaches the single id switch
 * in onClick.
 */
public class TestFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Used as the log tag only in saveProvinceData.
     */
    private static String TAG = TestFragment.class.getName();
    /**
     * Created in onCreateView and used again in onActivityCreated to set the title, so it relies
     * on the lifecycle running onCreateView first.
     */
    private PageLayout pageHelper;

    /**
     * These two fields are package-private, unlike the other inputs; both feed login, registration
     * and the password calls.
     */
    EditText accountText;
    EditText passwordText;
    private EditText newPasswordText;
    private EditText verifyCodeText;
    private EditText nickNameText;
    private EditText searchText;
    private EditText isAllText;
    /**
     * The same list instance is handed to every ProvinceDataLoader, and the province callback
     * reads its size when loading ends.
     */
    private List<ProvinceBean> provinceList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The helper builds the page frame, and the inflated layout is placed inside it as
        // content, so the helper's root view is what this method returns.
        pageHelper = PageLayout.create(getBaseActivity(), inflater, container);
        View contentView = inflater.inflate(R.layout.test_fragment,container, false);
        pageHelper.setContentView(contentView);
        // Every button below reports to onClick, which tells them apart by view id.
        contentView.findViewById(R.id.login_test_bt).setOnClickListener(this);
        contentView.findViewById(R.id.logout_test_bt).setOnClickListener(this);
        contentView.findViewById(R.id.verification_bt).setOnClickListener(this);
        contentView.findViewById(R.id.verification_login_bt).setOnClickListener(this);
        contentView.findViewById(R.id.regist_student).setOnClickListener(this);
        contentView.findViewById(R.id.find_password).setOnClickListener(this);
        contentView.findViewById(R.id.change_password).setOnClickListener(this);
        contentView.findViewById(R.id.search_by_school).setOnClickListener(this);
        contentView.findViewById(R.id.search_by_area).setOnClickListener(this);
        contentView.findViewById(R.id.search_province_area).setOnClickListener(this);
        contentView.findViewById(R.id.get_section).setOnClickListener(this);
        contentView.findViewById(R.id.get_schedule_teacher).setOnClickListener(this);
        contentView.findViewById(R.id.video_replay).setOnClickListener(this);
        contentView.findViewById(R.id.video_replay_count).setOnClickListener(this);
        contentView.findViewById(R.id.course_lessoning).setOnClickListener(this);
        contentView.findViewById(R.id.report_init).setOnClickListener(this);
        contentView.findViewById(R.id.report_push).setOnClickListener(this);
        // Only references are kept here; the text is read when a button is pressed, so each
        // request uses whatever is typed at that moment.
        accountText = (EditText) contentView.findViewById(R.id.account_text);
        passwordText = (EditText) contentView.findViewById(R.id.password_text);
        newPasswordText = (EditText) contentView.findViewById(R.id.password_text_new);
        verifyCodeText = (EditText) contentView.findViewById(R.id.verification_text);
        nickNameText = (EditText) contentView.findViewById(R.id.nick_name_text);
        searchText = (EditText) contentView.findViewById(R.id.search_text);
        isAllText = (EditText) contentView.findViewById(R.id.is_all_text);
        return pageHelper.getRootView();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title can only be set once onCreateView has created pageHelper, so it is done here
        // rather than in onAttach or onCreate.
        pageHelper.setTitleCenter("测试页", null);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // A view id that matches no branch below falls through and nothing happens.
        int i = v.getId();
        if (i == R.id.login_test_bt) {
            // Both login buttons go through queryServerTime; the flag only selects the endpoint
            // used later in login.
            queryServerTime(false);

        } else if (i == R.id.logout_test_bt) {
            logout();

        } else if (i == R.id.verification_bt) {
            sendVerifyCode();

        } else if (i == R.id.verification_login_bt) {
            queryServerTime(true);

        } else if (i == R.id.regist_student) {
            // The account field is sent as the phone number; the password, nickname and
            // verification code come from their own fields.
            registerStudent(accountText.getText().toString(),
                    passwordText.getText().toString(),
                    nickNameText.getText().toString(),
                    verifyCodeText.getText().toString());

        } else if (i == R.id.find_password) {
            // The password field is sent as the new password; no old password is needed, only the
            // verification code.
            resetPassword(accountText.getText().toString(),
                    passwordText.getText().toString(),
                    verifyCodeText.getText().toString());

        } else if (i == R.id.change_password) {
            // Here the password field is the old password and the second password field is the new
            // one.
            changePassword(accountText.getText().toString(),
                    passwordText.getText().toString(),
                    newPasswordText.getText().toString());

        } else if (i == R.id.search_by_school) {
            searchSchoolByName(searchText.getText().toString());

        } else if (i == R.id.search_by_area) {
            searchSchoolByAreaCode(searchText.getText().toString());

        } else if (i == R.id.search_province_area) {
            // A fresh loader is built on each press but shares provinceList and provinceCallback,
            // so repeated presses load into the same list.
            new ProvinceDataLoader(getContext(), this, provinceList, provinceCallback).retryLoad();

        } else if (i == R.id.get_section) {
            loadSections();

        } else if (i == R.id.video_replay) {
            // The clicked view is passed on, but the three load methods and the report methods do
            // not read it.
            loadVideoReplay(v);
        } else if (i == R.id.video_replay_count) {
            loadVideoReplayCount(v);
        } else if (i == R.id.course_lessoning) {
            loadLessoning(v);
        } else if (i == R.id.report_init) {
            initReport(v);
        } else if (i == R.id.report_push) {
            report_push(v);
        }
    }

    private void sendVerifyCode() {
        // The timestamp is the current epoch milliseconds as a decimal string, made by
        // concatenating with an empty string.
        String timestamp = "" + System.currentTimeMillis();
        // The account field doubles as the phone number the code is sent to.
        String mPhone = accountText.getText().toString();
        VerifyCodeReq param = new VerifyCodeReq(mPhone, timestamp);
        BaseRequestT<VerifyCodeReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, param);
        Call<ResponseT<BaseResp>> verificationCall = BaseApiService.getService().getApiImp(UserInfoApi.class).getVerifyCode(baseRequestT);

        showProgessDialog(R.string.common_note, R.string.common_loading);

        // The server's message is shown whether or not the code was sent, and the progress dialog
        // is closed after it.
        verificationCall.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, verificationCall) {
            @Override
            public void onSuccess(ResponseT<BaseResp> response, BaseResp body, Call call) {
                showMessageDialog(body.getMessage());
                hidenProgessDialog();
            }
        });
    }


    /**
     * Login first fetches the server time. The time itself is never read; a non-null body only
     * gates whether login is called. A null body shows a message and stops there.
     */
    private void queryServerTime(final boolean mIsVerifyLogin) {
        // An empty BaseReq is sent; only the envelope built by BaseRequestT goes out.
        BaseRequestT<BaseReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE,  new BaseReq());
        Call<ResponseT<ServerTime>> timeCall = BaseApiService.getService().getApiImp(UserInfoApi.class).getTime(baseRequestT);

        showProgessDialog(R.string.common_note, R.string.common_loading);

        // Unlike the other calls, this callback is built from the activity alone, without the
        // Call.
        timeCall.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(getBaseActivity()) {
            @Override
            public void onSuccess(ResponseT<ServerTime> response, ServerTime body, Call call) {

                if (body == null) {
                    showMessageDialog("服务器时间获取失败！");
                } else {
                    // The fields are read when the time response arrives, not when the button was
                    // pressed, so text edited in between is what gets sent.
                    login(accountText.getText().toString(),
                            passwordText.getText().toString(),
                            mIsVerifyLogin,
                            isAllText.getText().toString());
                }
                // login opens no dialog of its own, so the dialog shown above is closed here.
                // This happens right after the login call is enqueued, before its response
                // arrives.
                hidenProgessDialog();
            }
        });
    }

    /**
     * 登录
     * @param account 账号
     * @param password 密码
     * @param isVerifyLogin 是否是验证码登录
     * @param isAll 输入框 is_all_text 的内容
     */
    private void login(String account, String password, boolean isVerifyLogin, String isAll) {
        // isAll is the raw text of is_all_text, passed through unchecked; an empty field sends an
        // empty string.
        UserInfoReq param = new UserInfoReq(account, password, isAll);
        BaseRequestT<UserInfoReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, param);
        Call<ResponseT<UserInfoResp>> loginCall;
        // The same request body goes to either endpoint; only the API method differs, password
        // login or verification-code login.
        if (!isVerifyLogin) {
            loginCall = BaseApiService.getService().getApiImp(UserInfoApi.class).login(baseRequestT);
        } else {
            loginCall = BaseApiService.getService().getApiImp(UserInfoApi.class).verifyLogin(baseRequestT);
        }
        // Nothing from the login response is stored here; onSuccess only closes the progress
        // dialog.
        loginCall.enqueue(new BaseCallBackContext<UserInfoResp, ResponseT<UserInfoResp>>(this, loginCall) {

            @Override
            public void onSuccess(ResponseT<UserInfoResp> response, UserInfoResp body, Call call) {
                hidenProgessDialog();
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The stored token is read before the request is built and passed as its own argument
        // beside the body.
        String token = UserInfoHelper.getToken();
        BaseRequestT<BaseReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        // The body carries no fields; the token alone identifies the session to end.
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).logout(token, baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<BaseResp> response, BaseResp body, Call call) {
                // On success the token becomes an empty string and the stored user info is set to
                // null, so later token-based calls such as changePassword or loadLessoning send an
                // empty token until the next login stores one.
                UserInfoHelper.setToken("");
                UserInfoHelper.saveUserInfo(null);
                hidenProgessDialog();
            }
        });
    }

    /**
     * 注册学生账号
     */
    private void registerStudent(String phone,
                                 String password,
                                 String nickName,
                                 String verifyCode) {

        StudentRegistReq registReq = new StudentRegistReq();
        // City, province and school code are fixed literals here; only nickname, phone, password
        // and verification code come from the inputs.
        registReq.setCity("442000");
        registReq.setProvince("440000");
        registReq.setNickName(nickName);
        registReq.setPhone(phone);
        registReq.setSchoolCode("qtxx");
        registReq.setPassword(password);
        registReq.setVerifyCode(verifyCode);

        // The filled bean is wrapped with the project-wide request style, like the other user
        // calls.
        BaseRequestT<StudentRegistReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, registReq);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).studentRegist(baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<BaseResp> response, BaseResp body, Call call) {
                // The server's message is shown for both success and rejection, since onSuccess
                // does not check a status.
                showMessageDialog(body.getMessage());
                hidenProgessDialog();
            }
        });
    }

    /**
     * 忘记密码重置密码
     */
    private void resetPassword(String phone,
                                String password,
                                String verifyCode) {
        // Reset needs no token: phone plus verification code identify the account, and the
        // password is the new one.
        ResetPwdReq param = new ResetPwdReq();
        param.setPhone(phone);
        param.setVerifyCode(verifyCode);
        param.setPassword(password);
        BaseRequestT<ResetPwdReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, param);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).resetPassword(baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<BaseResp> response, BaseResp body, Call call) {
                // As in the other password call, the reply message is shown as-is before the
                // dialog closes.
                showMessageDialog(body.getMessage());
                hidenProgessDialog();
            }
        });
    }


    /**
     * 修改密码
     */
    private void changePassword(String phone, String oldPassword, String password) {
        ChangePwdReq param = new ChangePwdReq();
        param.setPhone(phone);
        param.setOldPassword(oldPassword);
        param.setPassword(password);
        BaseRequestT<ChangePwdReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, param);
        // Changing the password requires the stored token as well as the old password, so it works
        // only while logged in.
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).changePwd(UserInfoHelper.getToken(), baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<BaseResp> response, BaseResp body, Call call) {
                showMessageDialog(body.getMessage());
                hidenProgessDialog();
            }
        });
    }

    /**
     * 根据学校名称查询学校
     */
    private void searchSchoolByName(String schoolName) {
        // The search field's text is sent unchanged as the school name, including an empty string.
        SchoolByNameReq param = new SchoolByNameReq();
        param.setSchoolName(schoolName);

        BaseRequestT<SchoolByNameReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, param);
        Call<ResponseT<SchoolResp>> call = BaseApiService.getService().getApiImp(BaseDataApi.class).getSchoolByName(baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<SchoolResp, ResponseT<SchoolResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<SchoolResp> response, SchoolResp body, Call call) {
                // The school list in the response is not used; the dialog just closes.
                hidenProgessDialog();
            }
        });

    }

    /**
     * 根据地区编码查询地区
     */
    private void searchSchoolByAreaCode(String areaCode) {
        // The same search field is used here, but its text is sent as the area code.
        AreaReq param = new AreaReq();
        param.setAreaCode(areaCode);

        BaseRequestT<AreaReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, param);
        Call<ResponseT<ProvinceResp>> call = BaseApiService.getService().getApiImp(BaseDataApi.class).getAreaByCode(baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<ProvinceResp, ResponseT<ProvinceResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<ProvinceResp> response, ProvinceResp body, Call call) {
                // A null body shows a "nothing found" message; otherwise the items are saved and
                // their count shown, for example 34 items shows "34".
                if (body == null) {
                    showMessageDialog("没有查到哦~");
                } else {
                    // The save is only posted to the pool, so the count dialog can appear while
                    // the inserts are still running.
                    saveProvinceData(body.items);
                    showMessageDialog(String.valueOf(body.items.size()));
                }
                hidenProgessDialog();
            }
        });

    }

    /**
     * Writes the provinces to the application's SQLite database on a pool thread, off the main
     * thread. The application object is taken through getActivity() before the task is posted,
     * so the task does not need the fragment to stay attached.
     */
    private void saveProvinceData(final List<ProvinceBean> data) {
        // getActivity() must be non-null when the response arrives, since it is called on the
        // callback's thread before posting.
        final AppApplication app = (AppApplication) getActivity().getApplication();
        ThreadPoolManager.postLongTask(new NamedRunnable("insertProvinceData") {
            @Override
            public void run() {
                // Every insert runs inside one transaction, so the rows are written together at
                // endTransaction.
                app.getSqLiteDatabase().beginTransaction();
                for (ProvinceBean p : data) {
                    // A failed insert is logged and skipped; the loop goes on and the transaction
                    // is still marked successful, so the other rows are committed.
                    try {
                        p.insert(app.getSqLiteDatabase());

                    } catch (Exception e) {

                        DebugUtils.printLogE(TAG, "insertProvinceData");
                    }
                }
                app.getSqLiteDatabase().setTransactionSuccessful();
                app.getSqLiteDatabase().endTransaction();
            }
        });
    }

    /**
     * 获取所有节次信息
     */
    private void loadSections() {
        // Sections need no parameters, so an empty BaseReq is sent.
        BaseRequestT<BaseReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        Call<ResponseT<SectionResp>> call = BaseApiService.getService().getApiImp(BaseDataApi.class).getSection(baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<SectionResp, ResponseT<SectionResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<SectionResp> response, SectionResp body, Call call) {
                // The section list is not used; onSuccess only closes the dialog.
                hidenProgessDialog();
            }
        });
    }

    /**
     * 老师课程表
     */
    private void loadTeacherSchedule(String schoolId) {

        // Without stored user info the method returns before any dialog or request, since uid and
        // role come from it.
        UserInfoBean userInfo = UserInfoHelper.getUserInfo();
        if (userInfo == null) {
            return;
        }

        ScheduleListReq param = new ScheduleListReq();
        // Requests the first page with 10 rows, filtered with complete set to 1.
        param.setPageNo(1L);
        param.setPageSize(10L);
        param.setUid(userInfo.getUid());
        param.setRole(userInfo.getRole());
        param.setComplete(1);
        BaseRequestT<ScheduleListReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, param);
        // The school id travels as a separate argument, apart from the request body.
        Call<ResponseT<ScheduleListResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).findTeacherSchedule(schoolId, baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<ScheduleListResp, ResponseT<ScheduleListResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<ScheduleListResp> response, ScheduleListResp body, Call call) {
                hidenProgessDialog();
            }
        });
    }

    /**
     * Created as a field initializer, so it already exists when the area button calls
     * ProvinceDataLoader, which fills provinceList itself; the next load fills it anew.
     */
    UpdateCallback provinceCallback = new UpdateCallback() {

        @Override
        public void onSuccess() {
            // Runs after the loader finishes and logs how many provinces are in the shared list.
            DebugUtils.printLogE("加载完毕"+provinceList.size());
        }

        // A failed load does nothing here; the list stays as the loader left it.
        @Override
        public void onFail() {
        }
    };


    /**
     * Asks for the replay of a fixed section id "1", sending the stored token.
     */
    public void loadVideoReplay(View v) {

        VideoReplayReq videoReplayReq = new VideoReplayReq();
        videoReplayReq.setSectionId("1");
        BaseRequestT<VideoReplayReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, videoReplayReq);
        Call<ResponseT<VideoReplayResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).videoReplay(UserInfoHelper.getToken(), baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<VideoReplayResp, ResponseT<VideoReplayResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<VideoReplayResp> response, VideoReplayResp body, Call call) {
                hidenProgessDialog();
            }
        });
    }

    public void loadVideoReplayCount(View v) {

        // Every field is a fixed literal, so each press sends the same play record for video
        // "123".
        VideoReplayCountReq videoReplayCountReq = new VideoReplayCountReq();
        videoReplayCountReq.setType(1);
        videoReplayCountReq.setVideoId("123");
        videoReplayCountReq.setPlayStart(123456666L);
        videoReplayCountReq.setPlayEnd(123214324L);
        videoReplayCountReq.setPlayTime(123214324L);
        BaseRequestT<VideoReplayCountReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, videoReplayCountReq);
        // The count call sends the stored token beside the body, like the other schedule calls.
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).videoReplayCount(UserInfoHelper.getToken(), baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<BaseResp> response, BaseResp body, Call call) {
                hidenProgessDialog();
            }
        });
    }

    public void loadLessoning(View v) {
        // The lesson query sends only the token and an empty BaseReq.
        BaseRequestT<BaseReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        Call<ResponseT<LessoningResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).lessoning(UserInfoHelper.getToken(), baseRequestT);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<LessoningResp, ResponseT<LessoningResp>>(this, call) {
            @Override
            public void onSuccess(ResponseT<LessoningResp> response, LessoningResp body, Call call) {
                hidenProgessDialog();
            }
        });
    }

    public void initReport(View v) {
        // Report calls use StyleEnum.PLAIN instead of ProjectConfig.REQUEST_STYLE and go through
        // the separate report service from getApiImpReport.
        BaseRequestT<ReportGetGuidProtocol> baseRequestT = new BaseRequestT<>(StyleEnum.PLAIN, new ReportGetGuidProtocol());
        // A plain Retrofit Callback is used, so there is no BaseCallBackContext handling:
        // onResponse gets every HTTP response and finds a null body on error status, while
        // onFailure gets network and conversion errors.
        BaseApiService.getService().getApiImpReport(ReportApi.class).reportInit(baseRequestT).enqueue(new Callback<ResponseT<BaseResp>>() {
            @Override
            public void onResponse(Response<ResponseT<BaseResp>> response, Retrofit retrofit) {
                if (response.body()==null){
                    // Results are only logged; no dialog is opened, so nothing needs closing.
                    DebugUtils.printLogE("报表初始化失败，返回body为空");
                }else {
                    DebugUtils.printLogE("报表初始化------------------成功:"+response.body().toString());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                DebugUtils.printLogE("报表初始化失败，请求异常");
            }
        });
    }


    public void report_push(View v) {
        // The request is built with a raw generic type and carries only the creation time in
        // milliseconds and platform 1.
        ReportPushReq reportPushReq = new ReportPushReq<>();
        reportPushReq.setCreateTime(System.currentTimeMillis());
        reportPushReq.setPlatform(1);
        BaseRequestT<ReportPushReq> baseRequestT = new BaseRequestT<>(StyleEnum.PLAIN, reportPushReq);
        // Handled like initReport, logging the same messages for null body, success and failure.
        BaseApiService.getService().getApiImpReport(ReportApi.class).reportPush(baseRequestT).enqueue(new Callback<ResponseT<BaseResp>>() {
            @Override
            public void onResponse(Response<ResponseT<BaseResp>> response, Retrofit retrofit) {
                if (response.body()==null){
                    DebugUtils.printLogE("报表初始化失败，返回body为空");
                }else {
                    DebugUtils.printLogE("报表初始化------------------成功:"+response.body().toString());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                DebugUtils.printLogE("报表初始化失败，请求异常");
            }
        });
    }

}
