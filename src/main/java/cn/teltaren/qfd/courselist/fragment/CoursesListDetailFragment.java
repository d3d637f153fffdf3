/*
 * Shows one course's detail pane: header info taken from the schedule object, plus a list of
 * status steps fetched from the server, with extras that depend on the user's role. The view is
 * inflated once in onCreate and handed back by onCreateView. Each onResume registers the refresh
 * receiver, clears the steps, refills the header from schedule and calls initData, which shows a
 * progress dialog and runs loadCourseStatus. schedule must be set through setSchedule or
 * updateSchedule before resume or any click, because the requests and click handlers dereference
 * it. Quitting goes checkQuitCourse, then a confirmation dialog, then cancelOrder.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.adapter.CourseStatusAdapter;
import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.CancelOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.response.pay.CancelOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseStatusResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.fragment.CoursesIntroduceFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.view.NoScrollListView;
import cn.teltaren.qfd.courselist.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class CoursesListDetailFragment extends BaseFragment implements View.OnClickListener, BaseFragment.CommonInitMethod {

    private static final String TAG = CoursesListDetailFragment.class.getSimpleName();
    /**
     * Step rows shown by statusAdapter; the list is passed to the adapter's constructor and is
     * only cleared and refilled in place, never reassigned, with notifyDataSetChanged after each
     * change.
     */
    private List<CourseStatusBean> statusList = new ArrayList<>();
    private CourseStatusAdapter statusAdapter;

    /**
     * Course being shown, supplied from outside; read by loadCourseStatus, onClick,
     * checkQuitCourse and cancelOrder.
     */
    private OTMScheduleDto schedule;
    /**
     * True only when the logged-in user's role equals 1; it picks the hint texts, which buttons
     * show, and which step is pulled out of the status list.
     */
    private boolean isTeacher;
    /**
     * Built in onCreate so that views can be looked up and filled before onCreateView, which
     * returns this same view.
     */
    private View rootView;
    /**
     * contentLayout and emptyLayout are shown one at a time by checkNetwork.
     */
    private View contentLayout;
    private View emptyLayout;

    private NoScrollListView statusListView;

    private TextView hintText1;
    private TextView hintText2;
    private TextView customerServiceText;

    /**
     * Hidden by default and shown only for a student whose loaded steps include step 50.
     */
    private View quitButton;

    /**
     * Registered in onResume and unregistered in onPause, so refresh broadcasts reload data only
     * while the pane is resumed.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTeacher=UserInfoHelper.getUserInfo().getRole()==1;
        // The setup steps run in this order because each one uses fields set by the one before:
        // the list view and adapter come from initView, and onResume later uses the receiver.
        rootView = View.inflate(getBaseActivity(),R.layout.courselist_details_fragment_layout,null);
        initView(rootView);
        setAdapter();
        setListener();
        initReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void initView(View view) {
        contentLayout=view.findViewById(R.id.courselist_details_content_layout);
        emptyLayout=view.findViewById(R.id.data_empty_layout);
        // Sets the empty/content visibility from connectivity at creation; loadCourseStatus checks
        // again before each request.
        checkNetwork();

        view.findViewById(R.id.back_arrow).setVisibility(View.GONE);
        view.findViewById(R.id.back_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.actionbar_title)).setText("课程详情");

        statusListView= (NoScrollListView) view.findViewById(R.id.course_status_list_view);
        // Built with whatever schedule holds now; setAdapter, onResume and updateSchedule pass the
        // current schedule in again through setCourseBean.
        statusAdapter=new CourseStatusAdapter(this,statusList,schedule);

        hintText1= (TextView) view.findViewById(R.id.course_hint_tv1);
        hintText2= (TextView) view.findViewById(R.id.course_hint_tv2);
        customerServiceText= (TextView) view.findViewById(R.id.customer_service_tv);
        quitButton=view.findViewById(R.id.course_quit_bt);
        quitButton.setVisibility(View.GONE);

        // Teachers get teacher hints and the comment button; students get student hints and the
        // customer-service text instead.
        if(isTeacher){
            hintText1.setText(R.string.course_explain_teacher1);
            hintText2.setText(R.string.course_explain_teacher2);
            customerServiceText.setVisibility(View.GONE);
            rootView.findViewById(R.id.course_comment_bt).setVisibility(View.VISIBLE);
        }else{
            hintText1.setText(R.string.course_explain_student1);
            hintText2.setText(R.string.course_explain_student2);
            customerServiceText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.course_comment_bt).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the device is offline. It then switches to the empty layout with the
     * no-network text and image, closes any progress dialog, and makes a tap on the empty layout
     * retry through initData. When online it shows the content and removes that tap listener.
     */
    private boolean checkNetwork(){
        boolean noNetWork=false;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            noNetWork=true;
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            hidenProgessDialog();
            ((TextView)emptyLayout.findViewById(R.id.data_empty_text)).
                    setText(R.string.data_empty_txt_no_network);
            ((ImageView)emptyLayout.findViewById(R.id.data_empty_image)).
                    setImageResource(R.drawable.data_empty_icon_no_network);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initData();
                }
            });
        }else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setOnClickListener(null);
        }
        return noNetWork;
    }

    @Override
    public void initData() {
        // The dialog is closed by the offline branch of checkNetwork and by both callbacks in
        // loadCourseStatus.
        showProgessDialog(R.string.common_note,R.string.common_loading);
        loadCourseStatus();
    }

    @Override
    public void setAdapter() {
        // Pushes the current schedule into the adapter before attaching it, since initView built
        // the adapter with the earlier value.
        statusAdapter.setCourseBean(schedule);
        statusListView.setAdapter(statusAdapter);
    }

    @Override
    public void setListener() {
        // All four targets route to onClick, which tells them apart by view id.
        rootView.findViewById(R.id.backView).setOnClickListener(this);
        rootView.findViewById(R.id.course_introduce).setOnClickListener(this);
        rootView.findViewById(R.id.course_quit_bt).setOnClickListener(this);
        rootView.findViewById(R.id.course_comment_bt).setOnClickListener(this);
    }

    private void initReceiver(){
        // Any refresh broadcast reloads the steps through initData, with its progress dialog.
        refreshReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
    }


    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped, so a double tap can't start two quit checks or push two
        // fragments.
        if (!BtnClickUtils.isFastDoubleClick()) {
            int viewId=view.getId();
            if(R.id.backView==viewId){
                getSplitFragment().onBackPressed();
            }else if(R.id.course_introduce==viewId){
                // A type 1 course opens CoursesIntroduceFragment with mode 0 for teachers and 2
                // for students; any other type opens the series introduction.
                if(schedule.getType()==1){
                    if(isTeacher){
                        CoursesIntroduceFragment.startIntroduceFragment(getSplitFragment(),
                                schedule.getSketchId(),0);
                    }else{
                        CoursesIntroduceFragment.startIntroduceFragment(getSplitFragment(),
                                schedule.getSketchId(),2);
                    }
                }else {
                    CoursesListIntroduceSeriesFragment.newInstance(getSplitFragment(),
                            schedule.getSketchId());
                }
            }else if(R.id.course_quit_bt==viewId){
                checkQuitCourse();
            }else if(R.id.course_comment_bt==viewId){
                // Opens the evaluation list for this course (the button is visible only to
                // teachers), passing courseId in the arguments bundle.
                CoursesListStuEvaluteFragment eValuteFragment=new CoursesListStuEvaluteFragment();
                Bundle bundle=new Bundle();
                bundle.putString("courseId",schedule.getCourseId());
                eValuteFragment.setArguments(bundle);
                eValuteFragment.ShowSubfragment(getSplitFragment(),
                        eValuteFragment,false);
            }
        }
    }

    /**
     * A null bean writes nothing. The time is shown only when startTime is above 0. course_type is
     * set only for type 1 or 2, so any other type leaves the previous text in place.
     */
    private void fillScheduleInfo(OTMScheduleDto bean) {
        if(bean!=null){
            ((TextView)rootView.findViewById(R.id.course_title)).setText(bean.getTitle());
            if(bean.getStartTime()>0){
                showCourseTime(bean.getStartTime(),bean.getEndTime());
            }
            ((TextView)rootView.findViewById(R.id.course_pay_count)).setText(bean.getPayCount()+"人报名");
            ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(bean.getTeaHeadImg(), 1),
                    (ImageView) rootView.findViewById(R.id.course_tea_head_img));
            ((TextView)rootView.findViewById(R.id.course_tea_name)).setText(bean.getTeaName());
            if(bean.getType()==1){
                ((TextView)rootView.findViewById(R.id.course_type)).setText(
                        R.string.course_type_special_subject);
            }else if(bean.getType()==2){
                ((TextView)rootView.findViewById(R.id.course_type)).setText(
                        R.string.course_type_series);
            }
        }
    }

    /**
     * DateUtil turns the start and end values into one display string for the time field.
     */
    private void showCourseTime(long startTime, long endTime) {
        String time = DateUtil.ConvertTimeForCourse(startTime, endTime);
        ((TextView)rootView.findViewById(R.id.course_time)).setText(time);
    }

    /**
     * Fills the separate comment header that teachers see with the step's title and count plus the
     * suffix 条; nothing changes if the step or its extension is null.
     */
    private void showCommentStep(CourseStatusBean commentStep){
        if(commentStep!=null&&commentStep.getStepExt()!=null){
            ((TextView)rootView.findViewById(R.id.comment_title)).
                    setText(commentStep.getStepTitle());
            ((TextView)rootView.findViewById(R.id.comment_count)).
                    setText(commentStep.getStepExt().getCount()+"条");
        }
    }

    private void loadCourseStatus(){
        // Offline: checkNetwork has already closed the dialog and set up tap-to-retry, so no
        // request is sent.
        if(checkNetwork()){
            return;
        }
        CourseIdReq reqContent=new CourseIdReq();
        // The server looks the steps up by course id and course type, sent with the user's token.
        reqContent.setCourseId(schedule.getCourseId());
        reqContent.setCourseType(schedule.getType());
        BaseRequestT<CourseIdReq> baseRequest=new BaseRequestT<CourseIdReq>(ProjectConfig.REQUEST_STYLE,
                reqContent);
        Call<ResponseT<CourseStatusResp>> call=BaseApiService.getService().getApiImp(ScheduleApi.class).
                getMyCourseStatus(UserInfoHelper.getToken(),baseRequest);
        call.enqueue(new BaseCallBackContext<CourseStatusResp,ResponseT<CourseStatusResp>>(this,call){

            @Override
            public void onSucceed(ResponseT<CourseStatusResp> str, Retrofit retrofit) {
                super.onSucceed(str, retrofit);
                hidenProgessDialog();
                CourseStatusResp bean=str.getBizData();
                // A null body or null items shows a parse-failure toast. An empty items list
                // changes nothing, so the list stays as onResume left it, cleared.
                if(bean!=null&&bean.getItems()!=null){
                    for (CourseStatusBean itemBean :bean.getItems()){
                        DebugUtils.printLogE(TAG,"Title:"+itemBean.getStepTitle());
                    }
                    if(!bean.getItems().isEmpty()){
                        // Replaces the contents in place so the adapter's list object stays the
                        // same.
                        statusList.clear();
                        statusList.addAll(bean.getItems());
                        if(isTeacher){
                            //如果是老师，将【评论列表】这一步从列表中去掉并单独显示
                            for (CourseStatusBean itemBean :statusList){
                                if(itemBean.getStepNum()==40){
                                    // Only the first step numbered 40 is removed. The break right
                                    // after remove is required: letting the for-each continue
                                    // would throw ConcurrentModificationException.
                                    statusList.remove(itemBean);
                                    showCommentStep(itemBean);
                                    break;
                                }
                            }
                        }else {
                            //学生的环节去掉[退出课程]的步骤，并显示退课按钮
                            quitButton.setVisibility(View.GONE);
                            for (CourseStatusBean itemBean :statusList){
                                if(itemBean.getStepNum()==50){
                                    // As with step 40, the immediate break keeps the removal
                                    // inside the for-each loop from throwing.
                                    statusList.remove(itemBean);
                                    quitButton.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        }
                        // Sorts ascending by step number after the role-specific step is removed;
                        // steps 30, 10, 20 become 10, 20, 30.
                        Collections.sort(statusList,new StepNumComparator());
                        statusAdapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(context,R.string.xml_parser_failed,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }

    /**
     * The order to cancel is identified by the schedule's sketch id and type; the progress dialog
     * cannot be dismissed while the request runs.
     */
    private void cancelOrder(){
        showProgessDialog(R.string.common_note,R.string.course_cancel_hint,false);
        CancelOrderReq reqData=new CancelOrderReq();
        reqData.setSketchId(schedule.getSketchId());
        reqData.setSketchType(schedule.getType());
        BaseRequestT<CancelOrderReq> baseRequestT=new BaseRequestT<CancelOrderReq>(
                ProjectConfig.REQUEST_STYLE,
                reqData);
        Call<ResponseT<CancelOrderResp>> call=BaseApiService.getService().
                getApiImp(PayApi.class).cancelOrder(UserInfoHelper.getToken(),baseRequestT);
        call.enqueue(new BaseCallBackContext<CancelOrderResp,ResponseT<CancelOrderResp>>(this,call){

            @Override
            public void onSucceed(ResponseT<CancelOrderResp> str, Retrofit retrofit) {
                super.onSucceed(str, retrofit);
                hidenProgessDialog();
                // A refused quit (success not 1, with an alert) shows the alert and keeps the pane.
                CancelOrderResp resp = str.getBizData();
                if (resp != null && resp.getSuccess() != 1 && resp.getAlert() != null && resp.getAlert().length() > 0) {
                    ToastUtils.showShortToast(context, resp.getAlert());
                    return;
                }
                // Every other outcome closes this pane, reloads the parent's list and broadcasts a
                // refresh with the sketch and teacher ids. That includes a null body, success
                // equal to 1, and a refusal with empty alert text.
                getSplitFragment().onBackPressed();
                //刷新
                CoursesListMainFragment parent= (CoursesListMainFragment) getParentfragment();
                parent.reloadCourseList();
                BroadCastUtil.sendRereshStuCourseListBroadCast(schedule.getSketchId(),schedule.getTeaId());
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }



    /**
     * Checks the server's clock rather than the device's before allowing a quit, so a wrong local
     * time can't bypass the start-time limit. Quitting is allowed only while server time is not
     * past the schedule start time; cancelOrder runs only after the user confirms.
     */
    private void checkQuitCourse(){
        BaseReq baseReqData=new BaseReq();
        BaseRequestT<BaseReq> baseReq=new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE,baseReqData);
        // The time request carries no user token, unlike the schedule and pay calls.
        Call<ResponseT<ServerTime>> call=BaseApiService.getService().getApiImp(UserInfoApi.class).getTime(baseReq);
        showProgessDialog(R.string.common_note,R.string.common_loading,false);
        call.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(this,call) {
            @Override
            public void onSucceed(ResponseT<ServerTime> str, Retrofit retrofit) {
                super.onSucceed(str, retrofit);
                hidenProgessDialog();
                ServerTime time=str.getBizData();
                if(time==null){
                    Toast.makeText(context,R.string.xml_parser_failed,Toast.LENGTH_SHORT).show();
                }else{
                    // Server time comes as text and Long.parseLong throws NumberFormatException on
                    // non-numeric input. The comparison is strict: with start time 1000, a server
                    // time of 1000 still allows quitting and 1001 blocks it.
                    long systemTime= Long.parseLong(time.getSystemCurrTime());
                    //查看当前是否可以退课
                    if(systemTime>schedule.getStartTime()){
                        ToastUtils.showShortToast(getContext(),"课程已开始，无法退课！");
                    } else{
                        String tip=getActivity().getResources().getString(
                                R.string.course_cancel_pay_hint2);
                        // The cancel button gets no listener and only closes the dialog; the
                        // confirm button starts cancelOrder.
                        AlertDialogUtil.exitClassDialog(getContext(), "确定退课？", tip,
                                "取消", "确定", null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        cancelOrder();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
                hidenProgessDialog();
            }
        });
    }

    public OTMScheduleDto getSchedule() {
        return schedule;
    }

    /**
     * Only stores the value; the screen updates on the next onResume, unlike updateSchedule.
     */
    public void setSchedule(OTMScheduleDto schedule) {
        this.schedule = schedule;
    }

    /**
     * Refreshes the adapter, the header and the steps at once, for a pane that is already showing.
     */
    public void updateSchedule(OTMScheduleDto schedule){
        this.schedule=schedule;
        statusAdapter.setCourseBean(schedule);
        fillScheduleInfo(this.schedule);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the quit button and the old steps before reloading, so the previous course's
        // steps aren't shown while the new request runs.
        BroadCastUtil.registerRefreshCourseDetail(context, refreshReceiver);
        quitButton.setVisibility(View.GONE);
        statusList.clear();
        statusAdapter.setCourseBean(this.schedule);
        statusAdapter.notifyDataSetChanged();
        statusAdapter.onResume();
        fillScheduleInfo(this.schedule);
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver never stays registered after the
        // pane pauses.
        BroadCastUtil.unRegisterRefreshCourseDetail(context, refreshReceiver);
    }

    /**
     * Raw Comparator whose compare casts both arguments to CourseStatusBean, so the list it sorts
     * must hold only those beans.
     */
    private class StepNumComparator implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            return compareStepNum((CourseStatusBean)o1,(CourseStatusBean) o2);
        }
        public int compareStepNum(CourseStatusBean c1,CourseStatusBean c2){
            // Returns 1 when c1's step number is larger and -1 otherwise, which gives ascending
            // order.
            return c1.getStepNum() > c2.getStepNum() ? 1 : -1;
        }
    }
}
