/*
 * Lets the user complete a profile by choosing a grade, picking a school in a separate activity
 * and entering a real name, then saves it to the server and refreshes the stored user and the
 * login session. The view is built once in onCreate, and each onCreateView starts a grade request
 * whose results fill the grades list that the drop-down popup shows. Grade and school choices pass
 * through the UserRegisterInfo singleton, and the stored UserInfoBean is used when a singleton
 * value is empty. waitingSchoolPick carries the school pick across the activity round trip. After
 * a successful save, updateLocalUserInfo rewrites the local record, cycles the session through
 * logout or login, and posts MSG_SWITCH_ROLE_FRAGMENT to the handler, so setHandler must be called
 * before a save can finish.
 */
package cn.teltaren.qfd.setting.fragment.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserRegisterInfo;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.BaseDataApi;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.baseData.BaseDataReq;
import cn.teltaren.android.qtapplib.http.api.request.userInfo.CompleteUserInfoReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeList;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeResp;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.ClearEditText;
import cn.teltaren.android.qtapplib.view.SelectGradePopupWindow;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingAccountInfoMainFragment;
import cn.teltaren.qfd.setting.fragment.SettingLeftFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class PerfectInformationFragment extends BaseFragment implements View.OnClickListener,CallContract.CallPresenter{

    /**
     * Built anew by each submitUserInfo call and kept only as the body of the latest save request.
     */
    private CompleteUserInfoReq completeReq;
    private LinearLayout saveLayout;
    private TextView titleView;
    private LinearLayout backLayout;
    private RelativeLayout gradeLayout;
    private RelativeLayout schoolLayout;
    private ClearEditText nameEdit;
    private TextView gradeView;
    private TextView schoolView;
    private TextView submitView;
    /**
     * Trimmed name captured when save is tapped; submitUserInfo and updateLocalUserInfo both read
     * it, so it must be set before either runs.
     */
    private String realName;
    private View rootView;
    private Handler handler;
    private Context activity;
    private SettingLeftFragment leftFragment;

    /**
     * Flat list of every grade from the server, in response order. Its indexes match the popup
     * rows, so gradeItemListener reads grades.get(position). It is empty until the first grade
     * request succeeds.
     */
    List<GradeBean> grades = new ArrayList<GradeBean>();
    /**
     * Set when the school picker is launched and cleared by the next onResume, which then copies
     * the chosen school name into the view.
     */
    private boolean waitingSchoolPick = false;

    /**
     * Current grade choice. onCreate seeds it from UserRegisterInfo or the stored user, and a
     * popup pick replaces it. The school check, the save check, the request and the local update
     * all read it.
     */
    GradeBean selectedGrade = new GradeBean();

    /**
     * Returns the tree inflated in onCreate instead of inflating a new one. Every call also
     * reloads grades, so each view creation shows the progress dialog and sends one request.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        loadGrades();

        return rootView;
    }

    public void setLeftFragment(SettingLeftFragment leftFragment){
        this.leftFragment =leftFragment;
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public void onResume() {
        super.onResume();

        // Gated so the school text changes only on the resume that follows the picker launched
        // from onClick; other resumes leave the field alone.
        if(waitingSchoolPick){
            waitingSchoolPick = false;
            //获取选中的学校信息
            schoolView.setText(UserRegisterInfo.getInstance().getRegisterSchoolName());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Inflated here with no parent so that onCreateView can simply return it; every
        // findViewById below searches this tree.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_perfect_infomation_fragment, null, false);
        backLayout = (LinearLayout) rootView.findViewById(R.id.backView);
        // The back control is hidden, so its listener takes effect only if the view is made
        // visible again.
        backLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSplitFragment().getmBaseFragmentManager().finishFragment();
            }
        });
        // In each pair of branches below, a non-empty pending registration value wins over the
        // stored profile.
        UserRegisterInfo mInfo= UserRegisterInfo.getInstance();
        UserInfoBean mInfoBean=UserInfoHelper.getUserInfo();
        titleView  = (TextView)rootView.findViewById(R.id.actionbar_title);
        titleView.setText("完善资料");
        gradeLayout = (RelativeLayout)rootView.findViewById(R.id.setting_rl_grade);
        gradeLayout.setOnClickListener(this);
        schoolLayout = (RelativeLayout)rootView.findViewById(R.id.setting_rl_school);
        schoolLayout.setOnClickListener(this);
        gradeView = (TextView)rootView.findViewById(R.id.setting_tv_grade);
        // Example: with a pending grade name, that name is shown and kept; with none, the stored
        // gradeName is used for both.
        if(!TextUtils.isEmpty(mInfo.getRegisterGradeName())){
            gradeView.setText(mInfo.getRegisterGradeName());
            selectedGrade.setName(mInfo.getRegisterGradeName());
        }else{
            gradeView.setText(mInfoBean.getGradeName());
            selectedGrade.setName(mInfoBean.getGradeName());
        }
        // The id follows the same fallback. The section id is parsed from that same string with
        // Long.valueOf, so an id of "5" gives 5L and a non-numeric id throws
        // NumberFormatException.
        if(!TextUtils.isEmpty(mInfo.getRegisterGradeId())){
            selectedGrade.setId(mInfo.getRegisterGradeId());
            if(!StringUtils.isEmpty(mInfo.getRegisterGradeId())) {
                selectedGrade.setSectionId(Long.valueOf(mInfo.getRegisterGradeId()));
            }
        }else {
            selectedGrade.setId(mInfoBean.getGradeCode());
            if(!StringUtils.isEmpty(mInfoBean.getGradeCode())) {
                selectedGrade.setSectionId(Long.valueOf(mInfoBean.getGradeCode()));
            }
        }

        schoolView = (TextView)rootView.findViewById(R.id.setting_tv_school);
        nameEdit = (ClearEditText)rootView.findViewById(R.id.setting_realname_edit_id);
        submitView = (TextView)rootView.findViewById(R.id.setting_submit_id);
        saveLayout = (LinearLayout)rootView.findViewById(R.id.ll_save_info);
        saveLayout.setOnClickListener(this);

        //监听输入文字变化
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only trimmed text counts, so a name made of spaces leaves the submit label grey.
                // The dark colour comes from a resource and the grey is a fixed value.
                String content = s.toString().trim();

                if(!StringUtils.isEmpty(content)){
                    submitView.setTextColor(getResources().getColor(R.color.content_color_black));
                }else{
                    submitView.setTextColor(Color.parseColor("#b7b5b5"));
                }
            }
        });

        // Registers this fragment for session callbacks. onLoginSucceeded and onLoginFailed later
        // clear all session listeners, including this one.
        SessionFacade.setUiListener(this);

    }

    /**
     * The popup last shown. A new instance is built on each open, and item clicks are ignored
     * while this is still null.
     */
    private SelectGradePopupWindow gradePopup;

    /**
     * Builds the popup over datas at the anchor's width and drops it below the grade row;
     * gradeItemListener handles the pick.
     */
    private void showGradePopup(View anchor, int width, List<GradeBean> datas) {
        gradePopup = new SelectGradePopupWindow(context,gradeItemListener, width, datas);
		/*
		 * 在显示之前设置当前的选中项
		 */
        gradePopup.setText();
        gradePopup.showAsDropDown(anchor);
    }

    /**
     * Maps a popup row back to grades by position, so the popup must list grades in the same
     * order. A pick replaces selectedGrade, updates the label and closes the popup.
     */
    private android.widget.AdapterView.OnItemClickListener gradeItemListener = new android.widget.AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (gradePopup != null) {
                selectedGrade = grades.get(position);
                gradeView.setText(selectedGrade.getName());
                gradePopup.dismiss();
            }
        }
    };

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Handles three rows by view id: the grade row opens the popup, the school row launches
        // the picker, and the save row validates and submits.
        if(v.getId() == R.id.setting_rl_grade){
            showGradePopup(v, v.getWidth(), grades);
        }else if(v.getId() == R.id.setting_rl_school){
            //选择学校
            if (selectedGrade == null || StringUtils.isEmpty(selectedGrade.getId())) {
                ToastUtils.showShortToast(getActivity(), "请选择年级!");
                return;
            }else{
                // The chosen grade id and name are written to the shared UserRegisterInfo before
                // the picker starts; onCreate also reads its grade values from there.
                UserRegisterInfo.getInstance().setRegisterGradeId(selectedGrade.getId());
                UserRegisterInfo.getInstance().setRegisterGradeName(selectedGrade.getName());
                // The picker is started by an action string. Setting the flag lets the next
                // onResume copy the school name.
                startActivity(new Intent( "cn.teltaren.qfd.login.activity.LoginSMSRegisterTwoChooseSchoolActivity"));
                waitingSchoolPick = true;
            }
        }else if(v.getId() == R.id.ll_save_info){
            //保存信息
            if (selectedGrade == null || StringUtils.isEmpty(selectedGrade.getId())) {
                ToastUtils.showShortToast(getActivity(), "请选择年级!");
                return;
            }
            // Checks run in order: grade, school, name, sensitive words, name format. The first
            // failure stops the save. The school is judged only by its displayed label, so any
            // non-blank label passes.
            if(StringUtils.isEmpty(schoolView.getText().toString().trim())){
                ToastUtils.showShortToast(getActivity(), "请选择学校!");
                return;
            }
            realName = nameEdit.getText().toString().trim();
            if(StringUtils.isEmpty(realName)){
                ToastUtils.showShortToast(getActivity(), "姓名不能为空!");
                return;
            }

            // No toast is shown from this method when sensitive words are found; it just returns.
            if (StringUtils.isContainSensitive(getActivity(), realName)) {
                return;
            }
            if(!StringUtils.isRealNameMatcher(realName)){
                ToastUtils.toastShort(getActivity(), R.string.complete_userinfo_name_error);
                return;
            }

            //提交信息保存
            submitUserInfo();
        }
    }

    /**
     * Requests every grade with section id 0 and flattens the grouped response into grades. The
     * progress dialog is hidden both on success and on a code error.
     */
    public void loadGrades(){
        BaseDataReq access = new BaseDataReq();
        access.setSectionId(0L);
        BaseRequestT<BaseDataReq> request = new BaseRequestT<BaseDataReq>(ProjectConfig.REQUEST_STYLE,access);
        Call<ResponseT<GradeResp>> checkClassCall = BaseApiService.getService().getApiImp(BaseDataApi.class).getGrade(request);
        showProgessDialog(R.string.common_note, R.string.common_loading);
        checkClassCall.enqueue(new BaseCallBackContext<GradeResp, ResponseT<GradeResp>>(this,checkClassCall) {
            @Override
            public void onSucceed(ResponseT<GradeResp> returnT, Retrofit retrofit) {
                super.onSucceed(returnT, retrofit);
                hidenProgessDialog();
                // A null response, or one without items, shows a parse-failure toast and leaves
                // grades unchanged.
                if(returnT == null){
                    Toast.makeText(context,R.string.xml_parser_failed,Toast.LENGTH_SHORT).show();
                }else{
                    GradeResp mTypeBean = returnT.getBizData();


                    if (mTypeBean == null ||mTypeBean.items==null) {
                        Toast.makeText(context,R.string.xml_parser_failed,Toast.LENGTH_SHORT).show();
                    }else{

                        // Null groups are skipped. The list is cleared first, then each group's
                        // grades are appended.
                        grades.clear();
                        for (GradeList item : mTypeBean.items) {
                            if(item != null)
                                grades.addAll(item.getGradeList());
                        }

                    }
                }
            }

            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                hidenProgessDialog();
            }
        });
    }

    /**
     * Builds the completion request from selectedGrade, realName and the location and school
     * codes. Each code comes from UserRegisterInfo when it is non-empty and from the stored user
     * otherwise. The request is sent with the session token.
     */
    private void submitUserInfo(){

        int mInvitedType=0;
        String mOpenId=null;
        // Without third-party binding info, openId stays null and the type stays 0.
        if(UserInfoHelper.getUserInfo().getBind3rdInfo()!=null)
        {
            mOpenId=UserInfoHelper.getUserInfo().getBind3rdInfo().getOpenId();
            mInvitedType=UserInfoHelper.getUserInfo().getBind3rdInfo().getType();
        }
        /**数据为空处理**/
        UserRegisterInfo mInfoReg=UserRegisterInfo.getInstance();
        UserInfoBean mInfo=UserInfoHelper.getUserInfo();
        String token = UserInfoHelper.getToken();
        completeReq = new CompleteUserInfoReq();
        completeReq.setType(mInvitedType);
        if(!TextUtils.isEmpty(mInfoReg.getRegisterAreaCode())){
            completeReq.setCity(mInfoReg.getRegisterAreaCode());
        }else {
            completeReq.setCity(mInfo.getAreaCode());
        }
        completeReq.setGradeId(selectedGrade.getId());
        completeReq.setOpenId(mOpenId);
        if(!TextUtils.isEmpty(mInfoReg.getRegisterProvinceCode())){
            completeReq.setProvince(mInfoReg.getRegisterProvinceCode());
        }else {
            completeReq.setProvince(mInfo.getProvinceCode());
        }
        completeReq.setRealname(realName);
        if(!TextUtils.isEmpty(mInfoReg.getRegisterSchoolCode())){
            completeReq.setSchoolCode(mInfoReg.getRegisterSchoolCode());
        }else {
            completeReq.setSchoolCode(mInfo.getSchoolCode());
        }
        completeReq.setCompleteType(2);

        showProgessDialog(R.string.common_note, R.string.common_loading);
        BaseRequestT<CompleteUserInfoReq> request = new BaseRequestT<CompleteUserInfoReq>(ProjectConfig.REQUEST_STYLE,completeReq);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(UserInfoApi.class).completeUserInfo(token, request);
        call.enqueue(new BaseCallBackContext<BaseResp, ResponseT<BaseResp>>(this, call) {

            @Override
            public void onSucceed(ResponseT<BaseResp> returnT, Retrofit arg1) {
                super.onSucceed(returnT, arg1);
                hidenProgessDialog();
                // The success toast appears only when the response has no alert text.
                // updateLocalUserInfo runs after any success callback, even with a null response.
                if(returnT != null && returnT.getBizData()!=null ) {
                    if(StringUtils.isEmpty(returnT.getBizData().getAlert())) {
                        Toast.makeText(getActivity(), getString(R.string.complete_userinfo_end_string), Toast.LENGTH_SHORT).show();
                    }

                }

                updateLocalUserInfo();
            }

            @Override
            public void onCodeError(String errcode, String errMsg) {
                super.onCodeError(errcode, errMsg);
                hidenProgessDialog();
            }
        });

    }

    /**
     * Like the request, each field keeps the stored value when the UserRegisterInfo value is
     * empty. The grade comes from the current selection.
     */
    private void updateLocalUserInfo() {
        UserInfoBean userInfoBean =  UserInfoHelper.getUserInfo();
        UserRegisterInfo mInfoReg = UserRegisterInfo.getInstance();
        if(!TextUtils.isEmpty(mInfoReg.getRegisterProvinceCode())) {
            userInfoBean.setProvinceCode(mInfoReg.getRegisterProvinceCode());
            userInfoBean.setProvinceName(mInfoReg.getRegisterProvinceName());
        }
        if(!TextUtils.isEmpty(mInfoReg.getRegisterAreaCode())) {
            userInfoBean.setAreaName(mInfoReg.getRegisterAreaName());
            userInfoBean.setAreaCode(mInfoReg.getRegisterAreaCode());
        }
        // Grade name and code are written unconditionally, so the popup choice, or the value
        // seeded in onCreate, replaces the stored grade.
        userInfoBean.setGradeName(selectedGrade.getName());
        userInfoBean.setGradeCode(selectedGrade.getId());
        if(!TextUtils.isEmpty(mInfoReg.getRegisterSchoolCode())) {
            userInfoBean.setSchoolCode(mInfoReg.getRegisterSchoolCode());
            userInfoBean.setSchoolName(mInfoReg.getRegisterSchoolName());
        }
        userInfoBean.setName(realName);
        // The updated bean is saved through UserInfoHelper and then again through AppPreferences.
        UserInfoHelper.setUserInfo(userInfoBean);

        AppPreferences.getInstance().setUserInfoOnceByThirdLogin(userInfoBean);
        // Logs in here only when logout() sent nothing (not online); otherwise onLoggedOut does.
        if(!SessionFacade.logout()) {
            login();
        }
        // Posted right after the session call, so the fragment switch does not wait for login
        // callbacks.
        handler.sendEmptyMessage(SettingAccountInfoMainFragment.MSG_SWITCH_ROLE_FRAGMENT);
    }

    /**
     * Returns SessionFacade.login's result, which the callers in this class ignore.
     */
    public boolean login() {
        return SessionFacade.login(null, context);
    }

    @Override
    public void onLoginSucceeded() {
        SessionFacade.clearListeners();
    }

    @Override
    public void onLoginFailed() {
        SessionFacade.clearListeners();
    }

    @Override
    public void onLoggedOut() {
        // Once logged out, it logs in again.
        login();
    }

    @Override
    public void onEvent(String event, String content) {

    }

    @Override
    public void onKickedOut() {

    }
}
