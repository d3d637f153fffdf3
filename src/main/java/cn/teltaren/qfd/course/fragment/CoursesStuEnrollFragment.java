/*
 * Shows one course's enrollment page, lets the user enroll and pay, and counts down to the sale
 * opening when it has not opened yet. The view is inflated once in onCreate and filled by
 * loadCourseDetail, which runs on every resume and again after enrollment, payment, a countdown
 * ending or an offline retry; its callback stores the result in courseDetail and passes it to
 * bindCourseDetail. Most click handlers, and the order and share flows, read that shared
 * courseDetail field, so they act on whatever the last successful load returned. When saleStatus
 * is 4, startCountdown fetches server time and may start the one-second countdownTask on the
 * fragment's Handler; onPause removes it. Enrolling goes through submitOrder, whose result code
 * can open a PaymentDialog that reports payment events back through its host field.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.adapter.CourseBrowsersItemAdapter;
import cn.teltaren.android.qtapplib.bean.ImageBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseTeacherInfoBean;
import cn.teltaren.android.qtapplib.bean.userInfo.ServerTime;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.UserInfoApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.BuildOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIntroduceReq;
import cn.teltaren.android.qtapplib.http.api.response.pay.BuildOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleDetailDto;
import cn.teltaren.android.qtapplib.impl.ShareManager;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImageBrowserActivity;
import cn.teltaren.android.qtapplib.ui.payment.PaymentDialogFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.CircleImageView;
import cn.teltaren.android.qtapplib.view.HorizontalListView;
import cn.teltaren.android.qtapplib.view.PromotionPopupWindow;
import cn.teltaren.qfd.course.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * The caller must set sketchId, and courseType if needed, before the first onResume, since both
 * are sent with every detail and order request.
 */
public class CoursesStuEnrollFragment extends BaseFragment implements View.OnClickListener, ShareManager.ShareCallback {


    private View rootView;

    private View contentLayout;

    private View emptyLayout;

    private TextView titleText;


    private LinearLayout promotionContainer;
    private TextView promotionText;
    private ImageView promotionImage;
    private RelativeLayout teacherLayout;
    private ImageView shareButton;
    private TextView originPriceText;
    private ImageView coinsIcon;
    private TextView coinsText;

    private HorizontalListView browsersList;

    private View countdownLayout;


    private String sketchId;
    private int courseType;

    private View priceDivider;
    private OTMScheduleDetailDto courseDetail;


    private TextView teacherNameText;
    private TextView teacherHomeText;
    private TextView teacherCourseText;
    private CircleImageView teacherAvatar;
    private TextView enrollButton;


    private ImageView courseIcon;


    private TextView timeText;
    private TextView classingText;
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView timeLabel1;
    private TextView timeLabel2;
    private TextView timeLabel3;

    private LinearLayout backView;
    private LinearLayout rightView;
    /**
     * Milliseconds left until the sale opens: server sale time minus server current time, set in
     * startCountdown and lowered by 1000 on each tick.
     */
    long countdownMillis = 0;
    /**
     * Created with the fragment, so countdownTask runs on that thread and can touch the views
     * directly.
     */
    Handler handler = new Handler();
    /**
     * Runs once per second only after startCountdown found less than a day left; it shows hours,
     * minutes and seconds, and when time runs out it reveals the enroll button and reloads the
     * detail.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try{
                // Subtracts first, so the first tick, posted one second after startCountdown drew
                // the start value, already shows one second less.
                countdownMillis = countdownMillis - 1000;
                long    time = countdownMillis;
                long day = time / (24 * 60 * 60 *1000);
                // Example: countdownMillis 3,724,000 after the decrement gives day 0, hour 1
                // (3,724,000 / 3,600,000), minute 2 and second 4.
                long hour = (time % (24 * 60 * 60 *1000)) / (60 * 60 *1000);
                long minute = ((time % (24 * 60 *60 *1000)) % (60 * 60 *1000)) / (60 * 1000);
                long second = (((time % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
                // Zero or less ends the countdown: the button becomes visible and enabled, the
                // countdown row is hidden and no new post is made.
                if(time <= 0){
                    enrollButton.setVisibility(View.VISIBLE);
                    enrollButton.setEnabled(true);
                    enrollButton.setSelected(true);
                    countdownLayout.setVisibility(View.GONE);
                    handler.removeCallbacks(this);
                    // Reloads so the button state is rebuilt from the server's current sale and
                    // order status.
                    loadCourseDetail();
                    return;
                }else {
                    // The three value views are reused: dayText shows hours, hourText minutes and
                    // minuteText seconds, so the labels are switched to the matching units.
                    timeLabel1.setText("时");
                    timeLabel2.setText("分");
                    timeLabel3.setText("秒");
                    dayText.setText(""+hour);
                    hourText.setText(""+minute);
                    minuteText.setText(""+second);
                    countdownMillis = time;
                }
                // Reposts itself; the chain continues until time reaches zero, the page pauses, or
                // an exception ends it in the catch below.
                handler.postDelayed(countdownTask, 1000);
            }catch (Exception e){
                // Any exception ends the chain, because the repost above is skipped; the row keeps
                // its last values until the next reload.
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };


    /**
     * The same list object backs browsersAdapter, so bindCourseDetail refills it in place and
     * notifies the adapter instead of replacing it.
     */
    private List<ImageBean> imageList = new ArrayList<ImageBean>();

    private CourseBrowsersItemAdapter browsersAdapter;

    /**
     * Built on the first promotion tap and then reused, so it keeps the promotion descriptions
     * from that first tap.
     */
    private PromotionPopupWindow promotionPopup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate; the inflater and container passed here are not used.
        return rootView;
    }

    
	private HomePageModel homePageModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the page exists before onCreateView and the views can be
        // found and wired straight away.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.courses_bug_fragment,null,false);
        initViews(rootView);
        bindClicks();
        // A payment dialog recreated with the activity gets this page back as its host.
        android.app.Fragment shownDialog = getActivity().getFragmentManager().findFragmentByTag("PaymentDialogFragment");
        // The tag matches the one used in showPaymentDialog; a dialog of any other class under
        // that tag is left alone.
        if (shownDialog instanceof PaymentDialog) {
            ((PaymentDialog) shownDialog).host = this;
            paymentDialog = (PaymentDialog) shownDialog;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress dialog is hidden again by the offline branch, a missing sketchId, or either
        // callback of the detail request.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        // Runs on every resume, which also restarts the countdown through bindCourseDetail after
        // onPause removed it.
        loadCourseDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reload in onResume starts the countdown again when it is still needed.
        handler.removeCallbacks(countdownTask);
    }

    /**
     * Finds and sets up every view once; later code assumes all these fields are non-null.
     */
    private void initViews(View rootView) {
        contentLayout =rootView.findViewById(R.id.courses_content_layout);
        emptyLayout = rootView.findViewById(R.id.data_empty_layout);
        // Needs only contentLayout and emptyLayout, which is why it can run before the other views
        // are found.
        showEmptyIfOffline();
        courseIcon=(ImageView)rootView.findViewById(R.id.course_bug_icon);
        coinsIcon=(ImageView)rootView.findViewById(R.id.conis_icon_pad);
        originPriceText=(TextView)rootView.findViewById(R.id.course_bug_promotion_desc);
        teacherLayout = (RelativeLayout) rootView.findViewById(R.id.teacher_layout);
        teacherNameText = (TextView) rootView.findViewById(R.id.teacher_name);
        teacherHomeText = (TextView) rootView.findViewById(R.id.teacher_home);;
        teacherCourseText = (TextView) rootView.findViewById(R.id.teacher_course);;
        coinsText=(TextView)rootView.findViewById(R.id.conis_pad);
        priceDivider=rootView.findViewById(R.id.spilte_line_courses_price_pad);
        teacherAvatar=(CircleImageView)rootView.findViewById(R.id.teacher_avartar);
        backView=(LinearLayout)rootView.findViewById(R.id.backView);
        rightView = (LinearLayout) rootView.findViewById(R.id.rightView);
        enrollButton = (TextView) rootView.findViewById(R.id.course_bug_btn);
        // Stays disabled until bindCourseDetail or the countdown sets its state from loaded data.
        enrollButton.setEnabled(false);
        enrollButton.setSelected(false);
        titleText = (TextView) rootView.findViewById(R.id.actionbar_title);
        titleText.setText("课程介绍");

        countdownLayout = rootView.findViewById(R.id.ll_day);
        timeText=(TextView)rootView.findViewById(R.id.course_bug_time);
        classingText=(TextView)rootView.findViewById(R.id.course_classing);
        dayText = (TextView) rootView.findViewById(R.id.tv_day);
        hourText = (TextView) rootView.findViewById(R.id.tv_hour);
        minuteText = (TextView) rootView.findViewById(R.id.tv_mimute);
        timeLabel1 = (TextView) rootView.findViewById(R.id.tv_time_lable1);
        timeLabel2 = (TextView) rootView.findViewById(R.id.tv_time_lable2);
        timeLabel3 = (TextView) rootView.findViewById(R.id.tv_time_lable3);
        promotionContainer = (LinearLayout) rootView.findViewById(R.id.topic_course_introduce_descriptions);
        promotionText = (TextView) rootView.findViewById(R.id.topic_course_introduce_description);
        promotionImage = (ImageView) rootView.findViewById(R.id.topic_course_introduce_description_image2);

        browsersList = (HorizontalListView) rootView.findViewById(R.id.course_browsers);

        browsersAdapter = new CourseBrowsersItemAdapter(getBaseActivity(), imageList);
        browsersList.setAdapter(browsersAdapter);
        browsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the original-size URL of every image plus the tapped position, so the
                // browser opens on the tapped image.
                if(imageList != null && imageList.size()>0){
                    ArrayList<String> imageUrls = new ArrayList();

                        for(ImageBean ib: imageList){
                            imageUrls.add(ib.getOriginal());
                        }
                    Bundle bundl = new Bundle();
                    bundl.putInt("position",position);
                    bundl.putStringArrayList("imageUrls",imageUrls);
                    // Falls back to a fixed title when no detail has been loaded.
                    bundl.putString("titleName", courseDetail != null ? courseDetail.getName():"课件");
                    Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                    intent.putExtras(bundl);
                    getBaseActivity().startActivity(intent);
                }
            }
        });
        shareButton = (ImageView) rootView.findViewById(R.id.actionbar_right_button);
        shareButton.setImageResource(R.drawable.share);
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when offline, after swapping in the empty layout and making it retry on tap;
     * returns false when online, showing the content and removing that retry listener.
     */
    private boolean showEmptyIfOffline() {
        boolean hasNetwork = false;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            hidenProgessDialog();
            ((TextView) emptyLayout.findViewById(R.id.data_empty_text)).setText(R.string.data_empty_txt_no_network);
            ((ImageView) emptyLayout.findViewById(R.id.data_empty_image)).setImageResource(R.drawable.data_empty_icon_no_network);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry from the empty layout goes through the same load path, which checks
                    // the network again.
                    showProgessDialog(R.string.common_note, R.string.common_loading);
                    loadCourseDetail();

                }
            });
            // True here means no network; loadCourseDetail sends a request only when this method
            // returns false.
            hasNetwork = true;
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setOnClickListener(null);
        }
        return hasNetwork;
    }

    private void bindClicks() {
        enrollButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        promotionContainer.setOnClickListener(this);
        rightView.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores a second tap that comes too soon, so one tap cannot submit two orders.
        if(BtnClickUtils.isFastDoubleClick()) return;
        final int id = v.getId();
        if (R.id.backView == id) {
            goBack();
        } else if (R.id.course_bug_btn == id) {
            // Taps on enroll do nothing until a detail has loaded.
            if (courseDetail != null) {
                // Created only here; the success callback of submitOrder reports through this
                // model, and submitOrder is reached only after this point.
                if(homePageModel == null)
                    homePageModel = new HomePageModel(getActivity());
                if(courseDetail!=null)
                homePageModel.reportCourseEvent(sketchId, courseDetail.getName());
                // Status 4 asks for confirmation first; the dialog's confirm button then calls
                // submitOrder.
                if(4 == courseDetail.getStatus()){
                    showNotFullDialog();
                }else{
                    submitOrder();
                }

            }
        }else if(R.id.topic_course_introduce_descriptions == id){
            showPromotionPopup(promotionImage);

        }else if(id == R.id.rightView){
            // Passes the field as it is; shareCourse returns at once when it is still null.
            shareCourse(courseDetail);
        }else if(R.id.teacher_layout == id){
            openTeacherHome();
        }
    }

    private void openTeacherHome() {
        // Does nothing without a loaded courseDetail with at least one teacher; otherwise opens
        // the first teacher's page.
        if (courseDetail == null || courseDetail.getTeachers() == null || courseDetail.getTeachers().isEmpty()) return;
        QFDIntentUtil.startTeacherHomePageActivity(getActivity(),(courseDetail.getTeachers().get(0)).getTeaId());
    }

    /**
     * Anchors the popup to the given view; the popup's text comes from courseDetail at the moment
     * it is first built.
     */
    private void showPromotionPopup(View view) {
        if(promotionPopup == null)
            promotionPopup = new PromotionPopupWindow(getActivity(), courseDetail.getPromotionDesc());

        promotionPopup.setShowAsDropDown(view, getActivity() );
    }

    /**
     * Orders the course with the bound mobile number as the pay phone, falling back to the login
     * account id, then acts on the numeric success code in the reply.
     */
    private void submitOrder() {
        String phone = null;
        String mobile = UserInfoHelper.getUserInfo().getMobile();
        //使用用户绑定的手机号码做为支付账号
        if (StringUtils.isEmpty(mobile)) {
            //若用户未绑定手机号码,则使用用户登录时使用的手机号码做为支付账号
            phone = AppPreferences.getInstance().getAccountId();
        } else {
            phone = mobile;
        }
        BuildOrderReq reqData = new BuildOrderReq();
        reqData.setSketchId(sketchId);
        reqData.setSketchType(courseType);
        reqData.setPayPhone(phone);
        BaseRequestT<BuildOrderReq> request = new BaseRequestT<BuildOrderReq>(ProjectConfig.REQUEST_STYLE, reqData);
        // Hidden again in both onSucceed and onCodeError.
        showProgessDialog(null, "正在报名，请稍候...");
        Call<ResponseT<BuildOrderResp>> buildOrder = BaseApiService.getService().getApiImp(PayApi.class)
                .buildOrder(UserInfoHelper.getToken(), request);
        buildOrder.enqueue(new BaseCallBackContext<BuildOrderResp, ResponseT<BuildOrderResp>>(this, buildOrder) {
            @Override
            public void onSucceed(ResponseT<BuildOrderResp> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                hidenProgessDialog();
                BuildOrderResp bizData = result.getBizData();
                // A reply without bizData shows a parse-failure toast and changes nothing else.
                if (bizData == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    // Code 1 reloads the page, sends both refresh broadcasts and opens the payment
                    // dialog with isFree true; code 2 opens it with false; code 3 shows the
                    // full-class notice; any other code only hides the progress dialog.
                    if (bizData.getSuccess() == 1) {
                        homePageModel.reportTypeEventA("3", sketchId, "");
                        loadCourseDetail();
                        BroadCastUtil.sendRereshMyCourseListBroadCast();
                    	// Reads courseDetail as it is when the reply arrives, which may be a newer
                    	// object than the one used when ordering.
                    	BroadCastUtil.sendRereshStuCourseListBroadCast(sketchId,courseDetail.getAllTeachersId());
                        showPaymentDialog(true, bizData.getOrderId());
                    } else if (bizData.getSuccess() == 2) {
                        showPaymentDialog(false, bizData.getOrderId());
                    } else if (bizData.getSuccess() == 3) {
                        showFullDialog();

                    } 
                }
            }

            @Override
            public void onCodeError(String errCode, String errDesc) {
                super.onCodeError(errCode, errDesc);
                hidenProgessDialog();
            }
        });
    }

    /**
     * Holds the dialog last shown, or the one found again in onCreate; showTimeDialog dismisses
     * it.
     */
    private PaymentDialogFragment paymentDialog;

    private void showPaymentDialog(boolean isFree,String orderId){
        // Each call replaces any earlier dialog reference with a new instance.
        paymentDialog = null;
        paymentDialog = new PaymentDialog();
        ((PaymentDialog) paymentDialog).host = this;
        Bundle paymentBundal = new Bundle();
        paymentBundal.putString("sketchId", sketchId);
        paymentBundal.putInt("courseType", courseType);
        paymentBundal.putString("orderId", orderId);
        // The whole detail goes in as a Parcelable, so the dialog reads the course as it was when
        // shown.
        paymentBundal.putParcelable("bean", courseDetail);
        paymentBundal.putBoolean("isFree", isFree);
        paymentDialog.setArguments(paymentBundal);
        paymentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Shown on the activity's fragment manager under the tag that onCreate looks up after
        // recreation.
        paymentDialog.show(getActivity().getFragmentManager(),"PaymentDialogFragment");
    }

            /**
             * On a free success, updates the status, count and button at once, because the reload
             * started here only finishes later and then rebinds the whole page.
             */
            public void successPay(boolean isFree) {

                if(isFree){
                    // Changing the local copy keeps the page consistent until the reload's result
                    // replaces courseDetail.
                    courseDetail.setOrderStatus(1);
                    courseDetail.setPayCount(courseDetail.getPayCount()+1);
                    loadCourseDetail();
                    
                    enrollButton.setEnabled(false);
                    enrollButton.setSelected(false);
                    enrollButton.setText(R.string.course_status_paid);
                    // Example: a payCount of 12 becomes 13 here, and the count line shows that
                    // number until the reload rebinds it.
                    String enrolCountStr =  courseDetail.getPayCount() + "人报名";

                     TextView courseBugPay=(TextView)rootView.findViewById(R.id.course_bug_pay_count);
                     courseBugPay.setText(enrolCountStr);
                }
            }

			/**
			 * Shows the timeout notice when an activity is attached, then dismisses the dialog and
			 * reloads if one is held.
			 */
			public void showTimeDialog() {
				if(CoursesStuEnrollFragment.this!=null && CoursesStuEnrollFragment.this.getActivity()!=null){
					AlertDialogUtil.showDialogForOneButton(CoursesStuEnrollFragment.this.getActivity(), "获取支付状态超时，请稍后在“我的”-“我的订单”中查询。", "确定", null);
				}
				// The reload happens only inside this branch, so without a held dialog the page is
				// not refreshed.
				if(paymentDialog!=null){
					paymentDialog.dismiss();
					//刷新页面
					loadCourseDetail();
				}
			}

            /**
             * Closes any open keyboard from the dialog's input, then reloads so the page matches
             * the order's new state.
             */
            public void closePayDialog() {
                KeyboardUtil.closeKeyboard(getActivity());
                loadCourseDetail();
            }

    /**
     * Shown in place of an anonymous subclass, which the FragmentManager refuses (it must be a
     * public static class): hands the dialog's callbacks to the page that shows it.
     */
    public static class PaymentDialog extends PaymentDialogFragment {
        /**
         * Not saved with the dialog's state; it is set by showPaymentDialog or again in onCreate,
         * and while it is null every callback below is dropped.
         */
        CoursesStuEnrollFragment host;

        @Override
        public void successPay(boolean isSuccess) {
            if (host != null) host.successPay(isSuccess);
        }

        @Override
        public void showTimeDialog() {
            if (host != null) host.showTimeDialog();
        }

        @Override
        public void closePayDialog() {
            if (host != null) host.closePayDialog();
        }
    }
    /**
     * Requests the course detail when online and a sketchId is set; with a null sketchId it only
     * hides the progress dialog.
     */
    private void loadCourseDetail() {
        // Offline, showEmptyIfOffline has already swapped in the empty layout and no request is
        // sent.
        if (!showEmptyIfOffline()) {
            if (sketchId == null) {
                hidenProgessDialog();
            } else {
                CourseIntroduceReq requestBody = new CourseIntroduceReq();
                requestBody.setSketchId(sketchId);
                requestBody.setCourseType(courseType);
                BaseRequestT<CourseIntroduceReq> request = new BaseRequestT<CourseIntroduceReq>(ProjectConfig.REQUEST_STYLE, requestBody);
                Call<ResponseT<OTMScheduleDetailDto>> courseDetailCall = BaseApiService.getService().getApiImp(ScheduleApi.class)
                        .getOTMDetail(UserInfoHelper.getToken(), request);
                courseDetailCall.enqueue(new BaseCallBackContext<OTMScheduleDetailDto, ResponseT<OTMScheduleDetailDto>>(this, courseDetailCall) {
                    @Override
                    public void onSucceed(ResponseT<OTMScheduleDetailDto> result, Retrofit retrofit) {
                        super.onSucceed(result, retrofit);
                        hidenProgessDialog();
                        // Stores the reply even when it is null, so later clicks then behave as if
                        // nothing were loaded.
                        courseDetail = result.getBizData();
                        if (courseDetail == null) {
                            Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            bindCourseDetail(courseDetail);
                        }

                    }

                    @Override
                    public void onCodeError(String errCode, String errDesc) {
                        super.onCodeError(errCode, errDesc);
                        hidenProgessDialog();
                    }
                });
            }
        }
    }

    /**
     * Fills every part of the page from one detail object; a null argument changes nothing.
     */
    private void bindCourseDetail(OTMScheduleDetailDto otmDetail) {
        if (otmDetail != null) {

            // Sale status 4 hides the enroll button and hands control to the countdown; any other
            // value lets CourseUtil set the button from status, sale, order status and type.
            if(4 == otmDetail.getSaleStatus()){
                enrollButton.setVisibility(View.GONE);
                countdownLayout.setVisibility(View.VISIBLE);
                startCountdown(otmDetail);
            }else{
                CourseUtil.updateOrderButtonStatus(enrollButton, otmDetail.getStatus(), otmDetail.getSaleStatus(),otmDetail.getOrderStatus(),otmDetail.getType());
            }

            //标题
            TextView textview = (TextView) rootView.findViewById(R.id.course_bug_title);
            textview.setText(otmDetail.getName());


            // Status 4 hides timeText and shows the series time range in classingText instead.
            if(otmDetail.getStatus() == 4){
                timeText.setVisibility(View.INVISIBLE);
                classingText.setVisibility(View.VISIBLE);
                showSeriesCourseTime(otmDetail.getStartTime(), otmDetail.getEndTime());
            }else{
                timeText.setVisibility(View.VISIBLE);
                classingText.setVisibility(View.INVISIBLE);
                // A start time of zero or less leaves timeText with its previous text.
                if(otmDetail.getStartTime()>0){
                    showCourseTime(otmDetail.getStartTime(), otmDetail.getEndTime());
                }
            }

            //价格
            String priceText="";
            TextView priceView=(TextView)rootView.findViewById(R.id.course_bug_price);
            // A zero price shows a fixed label in a larger green style and hides the coin icon,
            // coin text and divider; any other price shows a yuan sign and the coin amount.
            if(StringUtils.isZero(otmDetail.getPrice())){
            	priceText="免费";
            	//设置price相关
            	priceView.setTextSize(18);
            	priceView.setTextColor(getResources().getColor(R.color.setting_course_manage_green));
            	//设置学豆相关
            	coinsIcon.setVisibility(View.GONE);
            	coinsText.setVisibility(View.GONE);
            	//设置分隔线
            	priceDivider.setVisibility(View.GONE);
            }else{
            	priceText="￥"+otmDetail.getPrice();
            	priceView.setTextColor(getResources().getColor(R.color.app_theme_color));
            	coinsIcon.setVisibility(View.VISIBLE);
            	coinsText.setVisibility(View.VISIBLE);
            	priceDivider.setVisibility(View.VISIBLE);
            	coinsText.setText(otmDetail.getCoins());
            }
            priceView.setText(priceText);

            // When grade equals the fixed all-grades value, the section with a suffix is shown in
            // its place.
            if("全部".equals(otmDetail.getGrade())){
                ((TextView)rootView.findViewById(R.id.course_bug_section)).setText(otmDetail.getSection()+"阶段");
            }else{
                ((TextView)rootView.findViewById(R.id.course_bug_section)).setText(otmDetail.getGrade());
            }

              //已报 
             String enrolCount = "已报名" + otmDetail.getPayCount() + "人";
             textview = (TextView) rootView.findViewById(R.id.course_bug_pay_count);
             textview.setText(enrolCount);



            //限额
            String applyCount = "限" + otmDetail.getApplyCount() + "人";
            // An apply count of 0 shows the no-limit text in place of a limit.
            if(otmDetail.getApplyCount() == 0){
                applyCount = "不限名额";
            }

            textview = (TextView) rootView.findViewById(R.id.course_bug_apply_count);
            textview.setText(applyCount);
            ((TextView)rootView.findViewById(R.id.course_bug_province)).setText(otmDetail.getProvince());
            //教材
            ((TextView)rootView.findViewById(R.id.course_bug_text_book)).setText(otmDetail.getTextbook());
			//描述
            ((TextView)rootView.findViewById(R.id.course_bug_description)).setText(otmDetail.getDescription());

            // Without images the browser row is hidden and imageList keeps its old entries.
            if(otmDetail.getImages() != null && otmDetail.getImages().size() > 0) {
                browsersList.setVisibility(View.VISIBLE);
                imageList.clear();
                imageList.addAll(otmDetail.getImages());
                browsersAdapter.notifyDataSetChanged();
            }else{
                browsersList.setVisibility(View.GONE);
            }


            // Promotion shows only when the promotion text is non-empty and at least one
            // description entry is non-empty; this line reads the description array's length
            // before either check.
            int promonum = otmDetail.getPromotionDesc().length;
            boolean hasPromotion = false;
            if(otmDetail.getPromotion()!=null && otmDetail.getPromotion().length()>0){

                for (int i = 0; i < promonum; i++) {
                    if (!TextUtils.isEmpty(otmDetail.getPromotionDesc()[i])) {
                        hasPromotion = true;
                    }
                }
                if(hasPromotion){
                    promotionContainer.setVisibility(View.VISIBLE);
                    promotionText.setText(otmDetail.getPromotion());
                }else{
                    promotionContainer.setVisibility(View.GONE);
                }
            }else{
                promotionContainer.setVisibility(View.GONE);
            }

            // A blank or whitespace-only original price hides the struck-through line.
            if(otmDetail.getOriginPrice()!=null && otmDetail.getOriginPrice().trim().length()>0){
                originPriceText.setVisibility(View.VISIBLE);
                // Adds strike-through to the paint's current flags.
                originPriceText.getPaint().setFlags(originPriceText.getPaint().getFlags() | Paint. STRIKE_THRU_TEXT_FLAG);
                originPriceText.setText("原价￥"+otmDetail.getOriginPrice());
            }else{
                originPriceText.setVisibility(View.GONE);
            }

            /**teacher*/
            List<CourseTeacherInfoBean> teachers = otmDetail.getTeachers();
            // Hidden by default and shown only when the first teacher has a rating.
            teacherCourseText.setVisibility(View.GONE);
            // Only the first teacher is shown; each field is set only when non-null, so missing
            // fields keep earlier text or image.
            if (teachers != null && teachers.size() > 0) {
                CourseTeacherInfoBean teacher = teachers.get(0);
                if (teacher != null) {
                    if (teacher.getTeaHeadImg() != null)
                        ImageLoaderTools.displayUserHeadImage(ImageUtil.getImageUrl(teacher.getTeaHeadImg(),1), teacherAvatar);
                    if (teacher.getTeaRate() != null) {
                        teacherCourseText.setVisibility(View.VISIBLE);
                        teacherCourseText.setText("好评率" + teacher.getTeaRate() + "%");
                    }
                    if (teacher.getTeaName() != null)
                        teacherNameText.setText(teacher.getTeaName());
                }
            }
            // Reads the courseDetail field; when called from loadCourseDetail this is the same
            // object as otmDetail.
            ImageLoaderTools.displaySmallImageWithDefaultAndErr(ImageUtil.getImageUrl(courseDetail.getCoverUrl(), 3), courseIcon);
        }
    }
    
  

	/**
	 * The text format for both times comes from DateUtil.
	 */
	private void showCourseTime(long startTime, long endTime) {
        timeText.setText(DateUtil.ConvertTimeForCourse(startTime, endTime));
    }
	
    /**
     * Used while status is 4 and writes to classingText, not timeText.
     */
    private void showSeriesCourseTime(long startTime, long endTime) {
        classingText.setText(DateUtil.ConvertTimeForSeriesCourseStarted(startTime, endTime));
    }
    
    
    public String getSketchId() {
        return sketchId;
    }

    /**
     * Must be set before the page resumes; while it is null loadCourseDetail sends no request.
     */
    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    public int getCourseType() {
        return courseType;
    }

    /**
     * Sent with both the detail request and the order request.
     */
    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }
    
    @Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
    
    
    
    /**
     * Leaves through the activity's own back handling rather than this fragment's onBackPressed.
     */
    private void goBack() {
        getBaseActivity().onBackPressed();
    }

    /**
     * Fetches server time so the countdown does not depend on the device clock, then draws the
     * remaining time or reveals the button.
     */
    private void startCountdown(final OTMScheduleDetailDto otmDetail){
        BaseRequestT<BaseReq> request = new BaseRequestT<BaseReq>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        Call<ResponseT<ServerTime>> getServerTime = BaseApiService.getService().getApiImp(UserInfoApi.class)
                .getTime(request);
        getServerTime.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(this, getServerTime) {
            @Override
            public void onSucceed(ResponseT<ServerTime> result, Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                ServerTime serverTime = result.getBizData();
                if (serverTime == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    // Long.parseLong throws NumberFormatException when the server value is not a
                    // plain number.
                    long currentTime = Long.parseLong(serverTime.getSystemCurrTime());
                    // Example: sale time 1,000,000,000 and server time 999,000,000 give 1,000,000
                    // ms, which is day 0, hour 0, minute 16, second 40.
                    countdownMillis = otmDetail.getSaleTime() - currentTime;
                    long    time = countdownMillis;
                    long day = time / (24 * 60 * 60 *1000);
                    long hour = (time % (24 * 60 * 60 *1000)) / (60 * 60 *1000);
                    long minute = ((time % (24 * 60 *60 *1000)) % (60 * 60 *1000)) / (60 * 1000);
                    long second = (((time % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

                    // Already past the sale time: the button is shown and enabled without
                    // reloading.
                    if(countdownMillis<=0){
                        enrollButton.setVisibility(View.VISIBLE);
                        enrollButton.setEnabled(true);
                        enrollButton.setSelected(true);
                        countdownLayout.setVisibility(View.GONE);
                        return;
                    }

                    // With a day or more left the row shows days, hours and minutes once and no
                    // tick is posted; it changes only on the next reload.
                    if (day > 0) {
                        dayText.setText(day + "");
                        hourText.setText(hour + "");
                        minuteText.setText(minute + "");
                    } else {
                        timeLabel1.setText("时");
                        timeLabel2.setText("分");
                        timeLabel3.setText("秒");
                        dayText.setText(hour + "");
                        hourText.setText(minute + "");
                        minuteText.setText(second + "");
                        // 只保留一个倒计时任务
                        handler.removeCallbacks(countdownTask);
                        // Starts the per-second chain; each tick then reposts itself.
                        handler.postDelayed(countdownTask, 1000);

                    }
                }
            }

            // On error the countdown row stays visible with whatever text it had and the button
            // stays hidden.
            @Override
            public void onCodeError(String code, String msg) {
                super.onCodeError(code, msg);
            }
        });
    }
    
    /**
     * Does nothing without a loaded courseDetail; its name, description, share URL and cover are
     * passed to the share call.
     */
    public void shareCourse(OTMScheduleDetailDto courseDetail) {
		if (courseDetail == null) return;
		// A new ShareManager per share, with this page as the callback for the result methods
		// below.
		ShareManager shareManager = new ShareManager(this);
		shareManager.initShareSdk(getActivity());
		shareManager.share(getActivity(), R.id.courselist_student_course_introduce_id, 0, courseDetail.getName(), courseDetail.getDescription(),
				courseDetail.getShareUrl(), courseDetail.getCoverUrl());
	}

	@Override
	public void onShareSuccess(String message, int platform) {
		// Only non-blank messages are toasted; null or whitespace ones are ignored.
		if (message != null && message.trim().length() > 0)
			ToastUtils.showLongToast(getActivity(), message);
	}

	@Override
	public void onShareFailure(String message, int platform) {
		// Same rule as success: a blank message produces no toast.
		if (message != null && message.trim().length() > 0)
			ToastUtils.showLongToast(getActivity(), message);
	}
	
	 //人数未满提示
    private void showNotFullDialog(){
    	// Cancel has no listener; confirm calls submitOrder directly, so the order request follows
    	// the confirmation.
    	AlertDialogUtil.showAlertDialog(getActivity(),
                getString(R.string.course_classroom_not_full_title),
                getString(R.string.course_classroom_not_full_content),
                getString(R.string.cancle), getString(R.string.sure),
                null, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
				        submitOrder();
					}
				});
    }
    
    //人数已满提示
    private void showFullDialog(){

    	// A single button with no listener, so it only closes the notice.
    	AlertDialogUtil.showDialogForOneButton(getActivity(), getString(R.string.course_classroom_full_content), getString(R.string.course_classroom_full_buttontext), null);
    	
    }
}
