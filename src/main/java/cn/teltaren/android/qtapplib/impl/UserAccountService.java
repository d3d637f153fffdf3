/*
 * Wraps the account and school-lookup network calls behind a sign-up and login flow, reporting
 * each outcome through ResultCallback and, for verification codes, through an optional Handler.
 * Each public method builds a request object, wraps it in a BaseRequestT with
 * ProjectConfig.REQUEST_STYLE, gets a Call from BaseApiService and enqueues it with a
 * BaseCallBackContext subclass. The verify-code, login and verify-login flows take two steps: the
 * public method first fetches the server time, then a private method sends that time along with
 * the real request. The progress dialog opened in the first step is closed in the second. Every
 * use of the fragment, handler and callback is null-checked, so each may be omitted. The only
 * shared mutable state is schoolCall, which each name search replaces after cancelling the
 * previous call.
 */
package cn.teltaren.android.qtapplib.impl;

import android.os.Handler;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.userInfo.PhoneBean;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.SchoolByNameReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.SchoolReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.PhoneReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ResetPwdReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.StudentRegistReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.UserInfoReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.VerifyCodeReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SchoolResp;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.UserInfoResp;
import cn.teltaren.android.qtapplib.model.RegisterReportModel;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.thread.ThreadPoolTask;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Apart from schoolCall the instance holds no state, so separate flows do not interfere; only
 * searchSchoolByName calls on the same instance cancel one another.
 */
public class UserAccountService {

    /**
     * Handler message sent when the verification code request succeeds; it has the same value, 1,
     * as MSG_RESULT_OK, but the two go to different places: Handler messages versus
     * RegisterReportModel status.
     */
    public static final int MSG_SUCCESS = 1;
    /**
     * Handler message sent when either the server-time fetch or the code request itself fails with
     * an error code.
     */
    public static final int MSG_FAILURE = 2;
    /**
     * Status passed to RegisterReportModel by the school listing and registration callbacks;
     * error-code paths pass 99 instead.
     */
    public static final int MSG_RESULT_OK = 1;
    /**
     * Prefix for the step-0 report when the time fetch fails; the error code and message are
     * appended, so code 500 with message busy gives this prefix followed by _errorCode500_msgbusy.
     */
    public final static String ERROR_LOG_SERVER_TIME = "获取验证码前获取服务器时间onCodeError";
    /**
     * Prefix for the step-0 report when the verification code request fails after the server time
     * was obtained.
     */
    public final static String ERROR_LOG_VERIFY_CODE = "获取验证码onCodeError";
    /**
     * Holds the latest school-by-name call so that a new search or cancelSchoolRequest can cancel
     * it; it is assigned from the pool thread that searchSchoolByName posts to.
     */
    private Call<ResponseT<SchoolResp>> schoolCall;

    /**
     * Fetch the server time, then request a verification code for the given phone number.
     *
     * @param fragment
     * @param num
     * @param handler
     * @param isTeacher
     * @param callback
     */
    public void requestVerifyCode(final BaseFragment fragment, final String num, final Handler handler,
                                  final boolean isTeacher,
                                  final ResultCallback callback) {

        // The time request carries an empty BaseReq inside the common envelope; no caller data is
        // needed for it.
        final BaseRequestT req = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());


        final Call c = BaseApiService
                .getService()
                .getApiImp(UserInfoApi.class)
                .getTime(req);

        // The dialog opened here stays up across both requests. It is hidden on a failure in this
        // callback, or by fetchVerifyCode once the code request finishes either way.
        if (fragment != null) {
            fragment.showProgessDialog(R.string.common_note,
                    R.string.common_loading, false);
        }
        // context, used for the toasts below, is inherited from BaseCallBackContext, which
        // receives the fragment and this call.
        c.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(fragment, c) {
            @Override
            public void onSucceed(ResponseT<ServerTime> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                // A null envelope and a null bizData are handled alike: the time cannot be read,
                // so the flow ends here with the parser-failed toast and the dialog closed.
                if (responseT == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    if (fragment != null) {
                        fragment.hidenProgessDialog();
                    }
                } else {
                    ServerTime bizData = responseT.getBizData();
                    if (bizData == null) {
                        Toast.makeText(context, R.string.xml_parser_failed,
                                Toast.LENGTH_SHORT).show();
                        if (fragment != null) {
                            fragment.hidenProgessDialog();
                        }
                    } else {

                        // The time comes from the server's response, not the device clock, and is
                        // passed on as serverTime together with the original phone number, handler
                        // and callback.
                        fetchVerifyCode(fragment, num, bizData.getSystemCurrTime(), handler, isTeacher, callback);


                    }
                }

            }

            // When the time fetch fails with an error code, the dialog is closed, the handler gets
            // MSG_FAILURE, the callback gets onFailure(null), and step 0 is reported with status
            // 99 and the server's code and message.
            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_FAILURE);
                }
                if (callback != null) {
                    callback.onFailure(null);
                }
                RegisterReportModel.getInstance().reportRegisterStep0(99, ERROR_LOG_SERVER_TIME + "_errorCode" + errorCode + "_msg" + errorMsg);

            }
        });
    }

    /**
     * 获取validate code
     *
     * @param num
     * @param serverTime
     */
    private void fetchVerifyCode(final BaseFragment fragment, final String num, String serverTime, final Handler handler,
                                 final boolean isTeacher,
                                 final ResultCallback callback) {


        // The code request pairs the phone number with the server time fetched just before it.
        VerifyCodeReq verifyCodeReq = new VerifyCodeReq(num, serverTime);
        // The type is set to "1" only for teachers; for other users it keeps whatever
        // VerifyCodeReq sets by default.
        if (isTeacher) {
            verifyCodeReq.setType("1");//老师
        }

        BaseRequestT req = new BaseRequestT<VerifyCodeReq>(ProjectConfig.REQUEST_STYLE,
                verifyCodeReq);


        final Call c = BaseApiService
                .getService()
                .getApiImp(UserInfoApi.class)
                .getVerifyCode(req);


        // No dialog is opened here because the one from requestVerifyCode is still showing; both
        // branches below close it.
        c.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(fragment, c) {
            @Override
            public void onSucceed(ResponseT<BaseResp> responseT, Retrofit retrofit) {
                // On success the callback receives the phone number the code was sent to. Then the
                // dialog closes, the handler gets MSG_SUCCESS, and step 0 is reported with status
                // 1 and an empty message.
                super.onSucceed(responseT, retrofit);
                if (callback != null) {
                    callback.onSuccess(num);
                }
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }

                if (handler != null) {
                    handler.sendEmptyMessage(MSG_SUCCESS);
                }
                RegisterReportModel.getInstance().reportRegisterStep0(1, "");
            }

            // Mirrors the time-fetch error path, but uses the verify-code prefix in the step-0
            // report.
            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                if (callback != null) {
                    callback.onFailure(null);
                }
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_FAILURE);
                }
                RegisterReportModel.getInstance().reportRegisterStep0(99, ERROR_LOG_VERIFY_CODE + "_errorCode" + errorCode + "_msg" + errorMsg);

            }
        });
    }

    /**
     * 通过获取服务器时间验证账号密码
     *
     * @param f
     * @param account
     * @param pass
     * @param callback
     */

    public void verifyLoginWithTime(BaseFragment f, final String account, final String pass, final ResultCallback callback) {
        // Copied into a final local so the anonymous callback classes can capture it, since the
        // parameter itself is not final.
        final BaseFragment fragment = f;

        final BaseRequestT req = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        final Call t = BaseApiService
                .getService()
                .getApiImp(UserInfoApi.class)
                .getTime(req);
        // The dialog is opened before the enqueue; requestVerifyLogin calls showProgessDialog
        // again before its own request, and its callbacks close it.
        if (fragment != null)

        {
            fragment.showProgessDialog(R.string.common_note,
                    R.string.common_loading, false);
        }

        t.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(f, t) {

            @Override
            public void onSucceed(ResponseT<ServerTime> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                // As in requestVerifyCode, a missing envelope or bizData ends the flow with the
                // parser-failed toast and the dialog closed.
                if (responseT == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    if (fragment != null) {
                        fragment.hidenProgessDialog();
                    }
                } else {

                    ServerTime bizData = responseT.getBizData();
                    if (bizData == null) {
                        Toast.makeText(context, R.string.xml_parser_failed,
                                Toast.LENGTH_SHORT).show();

                        if (fragment != null) {
                            fragment.hidenProgessDialog();
                        }
                    } else {

                        // Hands the server time to the credential check, passing the same
                        // fragment, account, password and callback along.
                        requestVerifyLogin(fragment, account, pass, bizData.getSystemCurrTime(), callback);
                    }
                }

            }

            // On an error code only the dialog and the callback are informed; the login flows make
            // no RegisterReportModel report.
            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });

    }

    /**
     * 验证用户名和密码，并验证个人角色
     *
     * @param f
     * @param account
     * @param pass
     * @param serverTime
     * @param callback
     */
    private void requestVerifyLogin(BaseFragment f, final String account, final String pass, String serverTime,
                                    final ResultCallback callback) {
        final BaseFragment fragment = f;

        // Account, password and the freshly fetched server time travel together in one
        // UserInfoReq.
        final UserInfoReq userInfoReq = new UserInfoReq(account, pass, serverTime);
        final BaseRequestT req = new BaseRequestT<UserInfoReq>(ProjectConfig.REQUEST_STYLE, userInfoReq);
        final Call t = BaseApiService
                .getService()
                .getApiImp(UserInfoApi.class)
                .verifyLogin(req);
        if (fragment != null) {
            fragment.showProgessDialog(R.string.common_note,
                    R.string.common_loading, false);
        }
        // Sent to the verifyLogin endpoint; the response handling below matches requestLogin's
        // line for line.
        t.enqueue(new BaseCallBackContext<UserInfoResp, ResponseT<UserInfoResp>>(f, t) {

            @Override
            public void onSucceed(ResponseT<UserInfoResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                // The three checks run in order, envelope, bizData, then items, so each later
                // dereference is reached only when the earlier part is non-null; any null shows
                // the parser-failed toast.
                if (responseT == null || responseT.getBizData() == null || responseT.getBizData().items == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty items list is treated as having no role. Size 0 shows
                // login_get_role_fail and skips the callback, while size 1 or more passes the
                // whole UserInfoResp to onSuccess.
                if (responseT.getBizData().items.size() <= 0) {
                    Toast.makeText(context, R.string.login_get_role_fail,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (callback != null) {
                        callback.onSuccess(responseT.getBizData());
                    }
                }
            }

            // The callback is told before the dialog closes; the order does not matter for the
            // result, as both always run.
            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                if (callback != null) {
                    callback.onFailure(null);
                }
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
            }
        });
    }


    /**
     * 通过获取服务器时间验证账号密码
     *
     * @param f
     * @param account
     * @param pass
     * @param callback
     */

    public void loginWithTime(BaseFragment f, final String account, final String pass, final ResultCallback callback) {
        final BaseFragment fragment = f;

        final BaseRequestT req = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        final Call t = BaseApiService
                .getService()
                .getApiImp(UserInfoApi.class)
                .getTime(req);
        if (fragment != null) {
            fragment.showProgessDialog(R.string.common_note,
                    R.string.common_loading, false);
        }
        t.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(f, t) {

            @Override
            public void onSucceed(ResponseT<ServerTime> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                if (responseT == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    if (fragment != null) {
                        fragment.hidenProgessDialog();
                    }
                } else {

                    ServerTime bizData = responseT.getBizData();
                    if (bizData == null) {
                        Toast.makeText(context, R.string.xml_parser_failed,
                                Toast.LENGTH_SHORT).show();

                        if (fragment != null) {
                            fragment.hidenProgessDialog();
                        }
                    } else {

                        // Same time step as verifyLoginWithTime, but the chain ends at the login
                        // endpoint instead of verifyLogin.
                        requestLogin(fragment, account, pass, bizData.getSystemCurrTime(), callback);
                    }
                }

            }

            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });

    }

    /**
     * 验证用户名和密码，并验证个人角色
     *
     * @param f
     * @param account
     * @param pass
     * @param serverTime
     * @param callback
     */
    private void requestLogin(BaseFragment f, final String account, final String pass, String serverTime,
                              final ResultCallback callback) {
        final BaseFragment fragment = f;

        final UserInfoReq userInfoReq = new UserInfoReq(account, pass, serverTime);
        final BaseRequestT req = new BaseRequestT<UserInfoReq>(ProjectConfig.REQUEST_STYLE, userInfoReq);
        // Unlike requestVerifyLogin, no dialog is opened here; the one from loginWithTime stays
        // visible until one of the callbacks below closes it.
        final Call t = BaseApiService
                .getService()
                .getApiImp(UserInfoApi.class)
                .login(req);
        t.enqueue(new BaseCallBackContext<UserInfoResp, ResponseT<UserInfoResp>>(f, t) {

            @Override
            public void onSucceed(ResponseT<UserInfoResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                // Same null chain and role check as requestVerifyLogin: a non-empty items list
                // passes the UserInfoResp to onSuccess, while an empty one shows
                // login_get_role_fail.
                if (responseT == null || responseT.getBizData() == null || responseT.getBizData().items == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (responseT.getBizData().items.size() <= 0) {
                    Toast.makeText(context, R.string.login_get_role_fail,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (callback != null) {
                        callback.onSuccess(responseT.getBizData());
                    }
                }
            }

            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                if (callback != null) {
                    callback.onFailure(null);
                }
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
            }
        });
    }

    /**
     * 重置密码
     *
     * @param f
     * @param phone
     * @param code
     * @param pass
     * @param callback
     */
    public void resetPassword(BaseFragment f, final String phone, final String code, final String pass, final ResultCallback callback) {
        final BaseFragment fragment = f;
        // Phone, verification code and new password make up the request; no server time is fetched
        // for a reset.
        final ResetPwdReq userInfoReq = new ResetPwdReq();
        userInfoReq.setPhone(phone);
        userInfoReq.setVerifyCode(code);
        userInfoReq.setPassword(pass);


        final BaseRequestT req = new BaseRequestT<ResetPwdReq>(ProjectConfig.REQUEST_STYLE, userInfoReq);
        final Call t = BaseApiService
                .getService()
                .getApiImp(UserInfoApi.class)
                .resetPassword(req);
        if (fragment != null) {
            fragment.showProgessDialog(R.string.common_note,
                    R.string.common_loading);
        }
        t.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(f, t) {

            @Override
            public void onSucceed(ResponseT<BaseResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                // Only a null envelope counts as a parse failure here; bizData is not read, and
                // any non-null envelope is treated as success.
                if (responseT == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // the stored password is no longer valid for this account
                if (phone.equals(AppPreferences.getInstance().getAccountId())) {
                    // The stored password is cleared only when the reset phone exactly equals the
                    // saved account id, so a reset for another number leaves preferences
                    // untouched. phone must be non-null here, or equals throws.
                    AppPreferences.getInstance().setPassWorld("");
                }

                // Success carries no data, so the callback gets null.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                if (callback != null) {
                    callback.onFailure(null);
                }
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
            }
        });
    }

    /**
     * check whether the given phone number is already registered.
     *
     * @param phone
     * @param area
     * @param callback
     */
    public void checkPhoneExist(BaseFragment f, String phone, String area, final ResultCallback callback) {

        // Phone and area are passed to PhoneReq as given, with no checking in this method.
        final PhoneReq userInfoReq = new PhoneReq(phone, area);
        final BaseRequestT req = new BaseRequestT<PhoneReq>(ProjectConfig.REQUEST_STYLE, userInfoReq);

        final BaseFragment fragment = f;
        final Call getCall = BaseApiService
                .getService()
                .getApiImp(UserInfoApi.class)
                .isExist(req);
        if (fragment != null) {
            fragment.showProgessDialog(R.string.common_note,
                    R.string.common_loading, false);
        }
        // The dialog is closed first in the success path, so each branch below, including the two
        // early returns, leaves it hidden.
        getCall.enqueue(new BaseCallBackContext<PhoneBean, ResponseT<PhoneBean>>(f, getCall) {
            @Override
            public void onSucceed(ResponseT<PhoneBean> responseData, Retrofit response) {
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }

                if (responseData == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                PhoneBean bizData = responseData.getBizData();
                if (bizData == null) {
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (callback != null) {
                        // onSuccess receives the isExist field of PhoneBean rather than the bean,
                        // so callers read the answer directly from the callback argument.
                        callback.onSuccess(bizData.isExist);
                    }
                }
            }

            // On an error code the callback gets onFailure(null) and the dialog closes; no toast
            // is shown here.
            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                if (callback != null) {
                    callback.onFailure(null);
                }
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
            }

        });


    }


    /**
     * register account for student
     *
     * @param f
     * @param phone
     * @param password
     * @param nickName
     * @param realName
     * @param validateCode
     * @param city
     * @param province
     * @param schoolCode
     * @param gradeId
     * @param callback
     */
    public void registerStudent(BaseFragment f, String phone, String password, String nickName, String realName, String validateCode,
                                String city, String province, String schoolCode, String gradeId, final ResultCallback callback) {

        final StudentRegistReq req = new StudentRegistReq();
        req.setCity(city);
        req.setProvince(province);
        req.setNickName(nickName);
        req.setRealname(realName);
        req.setPhone(phone);
        // The inviter phone is read from the shared UserRegisterInfo instance rather than a
        // parameter, so whatever value it holds when this runs is what the server receives.
        req.setInviterPhone(UserRegisterInfo.getInstance().getInviterPhone());
        req.setSchoolCode(schoolCode);
        req.setGradeId(gradeId);
        req.setPassword(password);
        req.setVerifyCode(validateCode);

        final BaseRequestT requestT = new BaseRequestT<StudentRegistReq>(ProjectConfig.REQUEST_STYLE, req);
        final BaseFragment fragment = f;

        // The phone, password, verification code, names, location, school and grade all go in one
        // studentRegist request.
        Call registCall = BaseApiService.getService()
                .getApiImp(UserInfoApi.class)
                .studentRegist(requestT);
        if (fragment != null) {
            fragment.showProgessDialog(R.string.common_note,
                    R.string.common_loading);
        }
        registCall.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(f, registCall) {

            @Override
            public void onSucceed(ResponseT<BaseResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                // Success reports step 8 with status 1 before anything else; the error path
                // reports step 9 with 99 instead.
                RegisterReportModel.getInstance().reportRegisterStep8(MSG_RESULT_OK, "");
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }

                if (callback != null) {
                    // The response body is not inspected, so any success ends with
                    // onSuccess(null).
                    callback.onSuccess(null);
                }
            }

            // The server's error code and message are appended to the step-9 report, for example
            // errorCode500_msgbusy.
            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                RegisterReportModel.getInstance().reportRegisterStep9(99, "errorCode" + errorCode + "_msg" + errorMsg);
                if (callback != null) {
                    callback.onFailure(null);
                }
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
            }
        });
    }

    /**
     * search schools by school name
     *
     * @param f
     * @param schoolName
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void searchSchoolByName(final BaseFragment f, final String schoolName, final int pageNo, final int pageSize,
                                   final ResultCallback callback) {

        // The request is built and enqueued on a pool thread, in a task named getSchoolByName; the
        // method itself returns at once.
        ThreadPoolManager.postLongTask(new ThreadPoolTask("getSchoolByName") {

            @Override
            public void doTask(Object v) {
                final BaseFragment fragment = f;
                final SchoolByNameReq req = new SchoolByNameReq();
                req.setSchoolName(schoolName);
                req.setPageNo(pageNo);
                req.setPageSize(pageSize);
                // The grade comes from UserRegisterInfo rather than a parameter, unlike
                // listSchoolsByArea, which takes gradeId directly.
                req.setGradeId(UserRegisterInfo.getInstance().getRegisterGradeId());
                BaseRequestT requestT = new BaseRequestT<SchoolByNameReq>(ProjectConfig.REQUEST_STYLE, req);

                // The previous search call is cancelled before schoolCall is replaced, so two
                // quick searches do not both stay in flight.
                cancelSchoolRequest();
                schoolCall = BaseApiService
                        .getService()
                        .getApiImp(BaseDataApi.class)
                        .getSchoolByName(requestT);

                // The callback receives the schoolCall value at the moment of construction, so a
                // later search replacing the field does not change which call this callback holds.
                schoolCall.enqueue(new BaseCallBackContext<SchoolResp, ResponseT<SchoolResp>>(fragment, schoolCall) {

                    @Override
                    public void onSucceed(ResponseT<SchoolResp> responseT, Retrofit retrofit) {
                        super.onSucceed(responseT, retrofit);
                        if (fragment != null) {
                            fragment.hidenProgessDialog();
                        }
                        // Each success branch reports step 5 with MSG_RESULT_OK. Only the message
                        // differs: it names which part was null, or is empty when the items
                        // arrived; the callback runs only in the last case.
                        if (responseT == null) {
                            RegisterReportModel.getInstance().reportRegisterStep5(MSG_RESULT_OK, "null == responseData");
                            Toast.makeText(context, R.string.xml_parser_failed,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            SchoolResp responseData = responseT.getBizData();
                            if (responseData == null || responseData.items == null) {
                                RegisterReportModel.getInstance().reportRegisterStep5(MSG_RESULT_OK, "responseData.getBizData() == null || responseData.getBizData().items == null");
                                Toast.makeText(context, R.string.xml_parser_failed,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                RegisterReportModel.getInstance().reportRegisterStep5(MSG_RESULT_OK, "");
                                if (callback != null) {
                                    callback.onSuccess(responseT.getBizData());
                                }
                            }
                        }

                    }

                    @Override
                    public void onCodeError(String errorCode, String errorMsg) {
                        super.onCodeError(errorCode, errorMsg);
                        // An error code reports step 5 with 99, followed by the server's code and
                        // message; then the callback and dialog are handled as in the other
                        // methods.
                        RegisterReportModel.getInstance().reportRegisterStep5(99, "errorCode" + errorCode + "_msg" + errorMsg);
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                        if (fragment != null) {
                            fragment.hidenProgessDialog();
                        }
                    }
                });

            }
        });
    }

    /**
     * list schools that in a appointed area
     *
     * @param f
     * @param gradeId
     * @param areaCode
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void listSchoolsByArea(BaseFragment f, String gradeId, String areaCode, final int pageNo, final int pageSize,
                                  final ResultCallback callback) {

        final BaseFragment fragment = f;
        final SchoolReq req = new SchoolReq();
        req.setAreaCode(areaCode);
        req.setGradeId(gradeId);
        req.setPageNo(pageNo);
        req.setPageSize(pageSize);
        BaseRequestT requestT = new BaseRequestT<SchoolReq>(ProjectConfig.REQUEST_STYLE, req);

        final Call schoolByAreaCodeCall = BaseApiService
                .getService()
                .getApiImp(BaseDataApi.class)
                .getSchoolByAreaCode(requestT);
        // Only the first page opens the dialog: pageNo 1 shows it, while pageNo 2 or later loads
        // silently. hidenProgessDialog is still called on every page's response.
        if (pageNo == 1) {
            if (fragment != null) {
                fragment.showProgessDialog(R.string.common_note,
                        R.string.common_loading);
            }
        }
        schoolByAreaCodeCall.enqueue(new BaseCallBackContext<SchoolResp, ResponseT<SchoolResp>>(fragment, schoolByAreaCodeCall) {

            @Override
            public void onSucceed(ResponseT<SchoolResp> responseT, Retrofit retrofit) {
                super.onSucceed(responseT, retrofit);
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                if (responseT == null) {
                    RegisterReportModel.getInstance().reportRegisterStep4(MSG_RESULT_OK, "null == responseData");
                    Toast.makeText(context, R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    SchoolResp responseData = responseT.getBizData();
                    // Same null checks as the name search, reported as step 4; on success the
                    // SchoolResp itself goes to onSuccess.
                    if (responseData == null || responseData.items == null) {
                        RegisterReportModel.getInstance().reportRegisterStep4(MSG_RESULT_OK, "responseData.getBizData() == null || responseData.getBizData().items == null");
                        Toast.makeText(context, R.string.xml_parser_failed,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        RegisterReportModel.getInstance().reportRegisterStep4(MSG_RESULT_OK, "");
                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }
                    }
                }

            }

            // An error code reports step 4 with 99, then closes the dialog before calling
            // onFailure(null).
            @Override
            public void onCodeError(String errorCode, String errorMsg) {
                super.onCodeError(errorCode, errorMsg);
                RegisterReportModel.getInstance().reportRegisterStep4(99, "errorCode" + errorCode + "_msg" + errorMsg);
                if (fragment != null) {
                    fragment.hidenProgessDialog();
                }
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * cancel current school request
     */
    public void cancelSchoolRequest() {
        // Does nothing before the first search, while schoolCall is still null.
        if (schoolCall != null) {
            schoolCall.cancel();
        }
    }

    /**
     * One listener serves every method, and the argument to onSuccess depends on the caller: the
     * phone number, a UserInfoResp, a SchoolResp, the isExist value, or null.
     */
    public interface ResultCallback {

        public void onSuccess(Object o);

        /**
         * Every failure path in this class passes null, so implementations get no error detail
         * through this argument.
         */
        public void onFailure(Object o);
    }
}
