/*
 * Runs a grade change: it loads the section data the grade screen needs, then submits the grade
 * held by a GradeSource to the profile API. requestGradeChange hands the loading to a
 * SectionDataManager and passes its result on to a ResultCallback. submitGrade sends a ProfileReq
 * of type 8 with the source's grade code and name. When the response carries business data, it
 * copies both values into the cached UserInfoBean and restarts the app at its main activity. The
 * GradeSource has to hold the final choice before submitGrade runs, because its values are read
 * when the request is built and again when the response arrives.
 */
package cn.teltaren.android.qtapplib.impl.grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.ProfileReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.impl.SectionDataManager;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class GradeChangeHelper {

    private SectionDataManager profileRequester;
    private List<CourseConditionItemBean> courseConditions = new ArrayList<>();
    private GradeSource gradeSource;

    public GradeChangeHelper(GradeSource gradeSource) {
        this.gradeSource = gradeSource;
    }

    /**
     * 请求切换年级需要的信息
     */
    public void requestGradeChange(Context context, BaseContextInterface baseContextInterface, final ResultCallback callback) {
        // Each request builds a new manager and replaces the one kept from the last call.
        profileRequester = new SectionDataManager(context, baseContextInterface, null);
        profileRequester.fetchSectionsWithCallback(context, baseContextInterface, new SectionDataManager.LoadCallback() {
            @Override
            public void onSuccess(Object object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(Object object) {
                if (callback != null) {
                    // A failure always passes null, so callers get no detail about what went
                    // wrong.
                    callback.onFailure(null);
                }
            }
        });
    }

    public interface ResultCallback {
        void onSuccess(Object object);

        void onFailure(Object object);
    }

    /**
     * 上传数据
     */
    public void submitGrade(final BaseActivity activity) {
        ProfileReq profileReq = new ProfileReq();
        profileReq.setType(8);
        profileReq.setGradeCode(gradeSource.getGradeCode());
        profileReq.setGradeName(gradeSource.getGradeName());
        // The user token is sent as its own argument, beside the wrapped request body.
        String token = UserInfoHelper.getToken();
        BaseRequestT<ProfileReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, profileReq);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).changeProfile(token, baseRequestT);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(activity, call) {
            @Override
            public void onSucceed(ResponseT<BaseResp> baseRespResponseT, Retrofit retrofit) {
                super.onSucceed(baseRespResponseT, retrofit);
                // The progress dialog is hidden whether or not the response has business data, and
                // also on a code error.
                activity.hidenProgessDialog();
                // The grade is read from gradeSource again at response time, so a change to the
                // source while the request is in flight is what ends up in the cache.
                if (baseRespResponseT!=null&&baseRespResponseT.getBizData() != null) {
                    UserInfoBean userInfoBean = UserInfoHelper.getUserInfo();
                    userInfoBean.setGradeName(gradeSource.getGradeName());
                    userInfoBean.setGradeCode(gradeSource.getGradeCode());
                    openMainActivity(activity);
                }
            }

            @Override
            public void onCodeError(String bizCode, String msg) {
                super.onCodeError(bizCode, msg);
                activity.hidenProgessDialog();
            }
        });
    }

    /**
     * 提交年级更改信息后跳转到主页
     */
    public void openMainActivity(Activity activity) {
        Intent intent;
        // Pad builds and phone builds start their main activity through different action strings.
        if (ProjectConfig.IS_PAD_PROJECT) {
            intent = new Intent("cn.teltaren.qfd.MainActivity");
        } else {
            intent = new Intent("cn.teltaren.qfdapp.MainActivity");
        }
        // NEW_TASK with CLEAR_TASK removes the existing task, so the main activity starts fresh
        // with the updated grade and back cannot return to the grade screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
