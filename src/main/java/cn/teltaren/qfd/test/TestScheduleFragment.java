/*
 * Debug screen whose buttons each send one schedule-related request and, in one case, keep the
 * result. Each action builds a request object and wraps it in a BaseRequestT with
 * ProjectConfig.REQUEST_STYLE. It gets the ScheduleApi from BaseApiService, passes the token read
 * from UserInfoHelper, and enqueues the call with an HttpHandler subclass bound to this fragment.
 * Only the hot course list uses its response: a non-null item list goes to a SaveCourseListTask
 * posted on ThreadPoolManager. The view fields are bound in onCreateView and read only when a
 * click arrives, so every click path depends on that method having run first.
 */
package cn.teltaren.qfd.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.teltaren.android.qtapplib.bean.schedule.DownloadVideoBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.bean.userInfo.UserInfoBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ClassRoomIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIdReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourserOrderStatusReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.OTMScheduleReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.PayQrCodeReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.ScheduleListReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeResp;
import cn.teltaren.android.qtapplib.http.api.response.balance.ReChargeStatusResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ClassRoomIdResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.ScheduleListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.SketchListResp;
import cn.teltaren.android.qtapplib.thread.ThreadPoolManager;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.page.PageLayout;
import cn.teltaren.qfd.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.List;

import retrofit.Call;

public class TestScheduleFragment extends BaseFragment implements View.OnClickListener {
    static String className = TestScheduleFragment.class.getName();

    /**
     * Wraps the inflated content. onCreateView returns its root view and onActivityCreated sets
     * its title, so it must exist before either uses it.
     */
    private PageLayout viewHelper;


    private EditText startTimeEdit, endTimeEdit, classroomIdEdit, courseIdEdit;



    ImageView payQrCodeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before the content is inflated, because the content view is handed to it two
        // lines below.
        viewHelper = PageLayout.create(getBaseActivity(), inflater, container);

        View view = inflater.inflate(R.layout.test_schedule_fragment, container, false);
        // The inflated layout becomes the page's content, so the title area and the test buttons
        // share one hierarchy.
        viewHelper.setContentView(view);

        // All nine buttons route to onClick, which tells them apart by view id.
        view.findViewById(R.id.get_schedule_teacher).setOnClickListener(this);
        view.findViewById(R.id.get_schedule_stu).setOnClickListener(this);
        view.findViewById(R.id.get_schedule_by_time).setOnClickListener(this);
        view.findViewById(R.id.save_classroom_id).setOnClickListener(this);
        view.findViewById(R.id.get_classroom_id).setOnClickListener(this);
        view.findViewById(R.id.payCourseByWallet).setOnClickListener(this);
        view.findViewById(R.id.getPayQrcode).setOnClickListener(this);
        view.findViewById(R.id.getOrderStatus).setOnClickListener(this);
        view.findViewById(R.id.download_video).setOnClickListener(this);



        // Bound once here and read at click time, so a click always sends whatever text is in the
        // field at that moment.
        startTimeEdit = (EditText) view.findViewById(R.id.start_time);
        endTimeEdit = (EditText) view.findViewById(R.id.end_time);
        classroomIdEdit = (EditText) view.findViewById(R.id.classroom_id_edit_text);
        payQrCodeImage= (ImageView) view.findViewById(R.id.pay_qr_code);
        courseIdEdit = (EditText)view.findViewById(R.id.course_id_edit_text);

        // The PageLayout root is returned rather than the inflated view, because the content view
        // has already been placed inside that root.
        return viewHelper.getRootView();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Safe here because the fragment lifecycle runs onCreateView, which creates viewHelper,
        // before onActivityCreated.
        viewHelper.setTitleCenter("测试页", null);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        // Only the ids listed below do anything; a click on any other registered view falls
        // through without effect.
        switch (v.getId()) {
            case R.id.get_schedule_teacher:
                // The token is read at click time and passed in, whereas every other action reads
                // it inside its own method.
                loadTeacherSchedule(UserInfoHelper.getToken());
                break;

            case R.id.get_schedule_stu:
                loadHotCourseList();
                break;

            case R.id.get_schedule_by_time:

                break;

            case R.id.save_classroom_id:
                // The field's text is read as typed, and an empty field gives an empty string.
                saveClassRoomId(classroomIdEdit.getText().toString());

                break;

            case R.id.get_classroom_id:
                loadClassRoomId();
                break;

            case R.id.payCourseByWallet:
                payByWallet();
                break;

            case R.id.getPayQrcode:
                fetchPayQrCode();
                break;

            case R.id.getOrderStatus:
                queryOrderStatus();
                break;
            case R.id.download_video:
                downloadVideo();
                break;

        }
    }


    /**
     * Requests the first page of 20 hot courses and hands the items to saveCourseList. Unlike the
     * other actions, it shows no progress dialog.
     */
    private void loadHotCourseList() {
        OTMScheduleReq req = new OTMScheduleReq();
        req.setPageNo(1);
        req.setPageSize(20);
        req.setIsDync(2);
        BaseRequestT<OTMScheduleReq> request = new BaseRequestT<OTMScheduleReq>(ProjectConfig.REQUEST_STYLE, req);

        Call<ResponseT<SketchListResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).getHotCourseList(UserInfoHelper.getToken(), request);
        call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<SketchListResp>(this, call) {
            @Override
            protected void onHandleSuccess(SketchListResp data) {
                // A null response or a null item list is dropped silently, so nothing is saved; an
                // empty but non-null list is still passed on.
                if (data != null && data.getItems() != null) {
                    List<SketchBean> list = data.getItems();
                    saveCourseList(list);
                }
            }
        });
    }

    private void saveCourseList(List<SketchBean> courseList) {

        // The list is saved inside a task on ThreadPoolManager's short-task pool rather than in
        // the response callback. The task gets this fragment, a task name and the list.
        ThreadPoolManager.getInstance().postShortTask(new SaveCourseListTask(this, "saveCourseListTask", courseList));
    }


    /**
     * 客户端获取老师安排的课程
     */
    private void loadTeacherSchedule(String token) {

        // Without a logged-in user the method returns before building a request or showing the
        // dialog, so the click has no visible effect.
        UserInfoBean userInfoBean = UserInfoHelper.getUserInfo();
        if (userInfoBean != null) {

            ScheduleListReq req = new ScheduleListReq();

            // Page numbers are longs here: page 1 with 10 items, for the current user's uid and
            // role.
            req.setPageNo(1L);
            req.setPageSize(10L);
            req.setUid(userInfoBean.getUid());
            req.setRole(userInfoBean.getRole());
            req.setComplete(1);
            BaseRequestT<ScheduleListReq> request = new BaseRequestT<ScheduleListReq>(ProjectConfig.REQUEST_STYLE, req);
            Call<ResponseT<ScheduleListResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).findTeacherSchedule(token, request);

            // The dialog is shown only after the call has been built, just before it is enqueued.
            showProgessDialog(R.string.common_note, R.string.common_loading);
            call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<ScheduleListResp>(this, call) {

                @Override
                protected void onHandleSuccess(ScheduleListResp data) {
                    // Hands the data to HttpHandler's default success handling.
                    super.onHandleSuccess(data);
                }
            });
        }
    }




    /*上传课节详情*/
    private void saveClassRoomId(String classRoomId) {
        ClassRoomIdReq req = new ClassRoomIdReq();
        // Course id "37" is also used by loadClassRoomId, so saving and loading act on the same
        // course.
        req.setCourseId("37");
        showProgessDialog(R.string.common_note, R.string.common_loading);

        BaseRequestT<ClassRoomIdReq> request = new BaseRequestT<ClassRoomIdReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).saveClassRoomId(UserInfoHelper.getToken(), request);
        call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<BaseResp>(this, call) {
            @Override
            protected void onHandleSuccess(BaseResp data) {

            }
        });
    }


    /**
     * Fetches the classroom id for the same fixed course, "37", that saveClassRoomId writes.
     */
    private void loadClassRoomId() {

        ClassRoomIdReq req = new ClassRoomIdReq();
        req.setCourseId("37");
        showProgessDialog(R.string.common_note, R.string.common_loading);
        BaseRequestT<ClassRoomIdReq> request = new BaseRequestT<ClassRoomIdReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<ClassRoomIdResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).getClassRoomId(UserInfoHelper.getToken(), request);

        call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<ClassRoomIdResp>(this, call) {

            @Override
            protected void onHandleSuccess(ClassRoomIdResp data) {


            }

        });
    }






    /**
     * Pays for sketch "36" from the wallet. It is the same sketch id that fetchPayQrCode asks a QR
     * code for.
     */
    public void payByWallet() {

        PayQrCodeReq payQrCodeReq = new PayQrCodeReq();


        payQrCodeReq.setSketchId("36");

        showProgessDialog(R.string.common_note, R.string.common_loading);
        BaseRequestT<PayQrCodeReq> request = new BaseRequestT<PayQrCodeReq>(ProjectConfig.REQUEST_STYLE, payQrCodeReq);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).payCourseByWallet(UserInfoHelper.getToken(), request);
        call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<BaseResp>(this, call) {
            @Override
            protected void onHandleSuccess(BaseResp data) {

            }
        });
    }



    /**
     * Asks for a payment QR code for sketch "36" and expects a ReChargeResp back.
     */
    public void fetchPayQrCode() {

        PayQrCodeReq payQrCodeReq = new PayQrCodeReq();

        payQrCodeReq.setSketchId("36");

        showProgessDialog(R.string.common_note, R.string.common_loading);
        BaseRequestT<PayQrCodeReq> request = new BaseRequestT<PayQrCodeReq>(ProjectConfig.REQUEST_STYLE, payQrCodeReq);
        Call<ResponseT<ReChargeResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).getPayQrcode(UserInfoHelper.getToken(), request);
        call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<ReChargeResp>(this, call) {
            @Override
            protected void onHandleSuccess(ReChargeResp data) {

            }
        });
    }


    /**
     * Queries order "36" with order type 2. The order id matches the sketch id used by the two pay
     * actions.
     */
    public void queryOrderStatus() {

        CourserOrderStatusReq req = new CourserOrderStatusReq();

        req.setOrderId("36");
        req.setOrderType(2);
        showProgessDialog(R.string.common_note, R.string.common_loading);

        BaseRequestT<CourserOrderStatusReq> request = new BaseRequestT<CourserOrderStatusReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<ReChargeStatusResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).getOrderStatus(UserInfoHelper.getToken(), request);


        call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<ReChargeStatusResp>(this, call) {
            @Override
            protected void onHandleSuccess(ReChargeStatusResp data) {

            }
        });
    }


    /**
     * Requests video download data for the course id typed in the field. An empty field sends an
     * empty id, since nothing is checked before the call.
     */
    private void downloadVideo() {

        CourseIdReq req = new CourseIdReq();
        req.setCourseId(courseIdEdit.getText().toString());

        showProgessDialog(R.string.common_note, R.string.common_loading);

        BaseRequestT<CourseIdReq> request = new BaseRequestT<CourseIdReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<DownloadVideoBean>> call = BaseApiService.getService().getApiImp(ScheduleApi.class).downloadVideo(UserInfoHelper.getToken(), request);

        call.enqueue(new cn.teltaren.android.qtapplib.http.HttpHandler<DownloadVideoBean>(this, call) {

            @Override
            protected void onHandleSuccess(DownloadVideoBean data) {


            }

        });
    }


}
