/*
 * Fetches the user's level from the server, stores it in the locally saved user info, and reports
 * the result to a caller's listener. A request with an empty BaseReq goes through
 * UserInfoApi.getLevel with the current token. The reply is handled on the queued callback. The
 * saved level is compared before it is overwritten, so a level change can trigger a room refresh
 * broadcast while a class is in progress.
 */
package cn.teltaren.android.qtapplib.http.api;

import android.content.Context;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.response.userInfo.LevelResp;
import cn.teltaren.android.qtapplib.ui.base.BaseContextInterface;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

public class BaseDataApilImpl {
    /**
     * 获取vip等级
     * @param baseContextInterface
     * @param listener
     */
    public static void getLevel(final Context context, BaseContextInterface baseContextInterface, final ApiCallBackInterface listener){
        BaseRequestT request = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE,new BaseReq());
        Call<ResponseT<LevelResp>> reqCall = BaseApiService.getService().getApiImp(UserInfoApi.class).getLevel(UserInfoHelper.getToken(),request);
        reqCall.enqueue(new BaseCallBackContext<LevelResp,ResponseT<LevelResp>>(context,baseContextInterface,reqCall){
            @Override
            public void onSucceed(ResponseT<LevelResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                // A reply without bizData is treated as a failure: a parse-failed toast is shown
                // and onFail is called instead of onSuccess.
                if(response.getBizData()==null){
                    Toast.makeText(context,R.string.xml_parser_failed,Toast.LENGTH_SHORT).show();
                    if(listener!=null){listener.onFail();}
                }else{
                    UserInfoBean bean = UserInfoHelper.getUserInfo();
                    // This comparison must run before setLevel below, because it needs the old
                    // saved level. After the overwrite the two values would always match.
                    if (bean.getLevel() != response.getBizData().getLevel()) {
                        if (TeachingConstant.IS_IN_CLASS) {
                            BroadCastUtil.sendRefreshRoom();
                        }
                    }
                    bean.setLevel(response.getBizData().getLevel());
                    // Persists the updated bean so that later UserInfoHelper.getUserInfo reads
                    // return the new level.
                    AppPreferences.getInstance().setUserInfoOnce(bean);

                    if(listener!=null){listener.onSuccess(response.getBizData());}
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                // Server error codes end in onFail, so the listener gets exactly one of onSuccess
                // or onFail on the paths handled here.
                if(listener!=null){listener.onFail();}
            }
        });
    }
}
