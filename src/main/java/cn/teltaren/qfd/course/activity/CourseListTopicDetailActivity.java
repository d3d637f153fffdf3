/*
 * Shows one topic's detail screen: a header with cover, description and grade tag, a price bar
 * with an enrol button, and a grid of the topic's courses. The topic id from the intent drives
 * loadTopicDetail, whose loader result flows into showTopicDetail, which stores it in topicDetail
 * and redraws the views from it. Tapping enrol builds an order from topicDetail, then opens a
 * PaymentDialog whose callbacks come back to successPay, showTimeDialog and closePayDialog on this
 * activity. A local refresh broadcast and the no-network retry tap both re-run loadTopicDetail,
 * and updateNetworkState decides before each load whether the offline placeholder is set up
 * instead.
 */
package cn.teltaren.qfd.course.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.BuildOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.response.pay.BuildOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.TopicdetailResp;
import cn.teltaren.android.qtapplib.schedule.home.SketchCourseLoader;
import cn.teltaren.android.qtapplib.schedule.home.TopicDetailLoader;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.ui.payment.PaymentDialogFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.adapter.SketchAdapter;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

public class CourseListTopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    private View headerView;
    private HeadGridView courseGrid;
    private ImageView coverImage;
    private TextView descriptionView;
    private TextView gradeTagView;

    private TextView originPriceView;
    private TextView courseCountView;
    private TextView freeView;
    private LinearLayout priceLayout;
    private TextView priceView;
    private TextView applyButton;
    private View emptyLayout;

    /**
     * One loader instance serves both the normal load and the silent reload after a successful
     * payment.
     */
    private TopicDetailLoader presenter = new TopicDetailLoader();

    /**
     * Read once from the "topicId" extra; it is null if the extra is missing, and every load
     * passes it as is.
     */
    private String topicId;

    private SketchAdapter courseAdapter;

    /**
     * Most recent payment dialog; showTimeDialog reloads the topic only once one has been created.
     */
    private PaymentDialogFragment paymentDialog;
    /**
     * Latest loaded topic, or null before the first load or after a null result; enrolment and
     * reporting check it before use.
     */
    private TopicdetailResp topicDetail;
    private HomePageModel homePageModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courseslist_student_topic_detail);

        // Extras must be read before any load, and initViews must run before updateNetworkState,
        // which writes into emptyLayout.
        readIntentExtras();
        homePageModel = new HomePageModel(this);
        initViews();
        bindListeners();

        // Registered before the first load and removed again in onDestroy.
        registerRefreshReceiver();

        // updateNetworkState returns true when offline, having already put the placeholder into
        // its retry state, so only an online start shows the progress dialog and loads.
        boolean betworkError = updateNetworkState();
        if (!betworkError) {
            showProgessDialog(R.string.common_note, R.string.common_loading);
            loadTopicDetail();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        topicId = intent.getStringExtra("topicId");
    }

    private void initViews() {
        emptyLayout = findViewById(R.id.data_empty_layout);

        titleView = (TextView) findViewById(R.id.actionbar_title);

        // 顶部部分
        headerView = View.inflate(this, R.layout.courseslist_student_topic_detail_head, null);
        coverImage = (ImageView) headerView.findViewById(R.id.head_image);

        // This value becomes the cover's height, set to 25/128 of the display width; on a 1080 px
        // wide screen, 1080 * 25 / 128 = 210.9375, which the cast cuts to 210 px.
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 25.0f / 128.0f);
        coverImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
        descriptionView = (TextView) headerView.findViewById(R.id.head_course_detail);
        gradeTagView = (TextView) headerView.findViewById(R.id.head_course_tag);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.courselist_content);
        // Inserting at index 0 puts the header before the content layout's other children.
        contentLayout.addView(headerView, 0);

        // 课程部分
        courseGrid = (HeadGridView) findViewById(R.id.courselist_student_course_topic_detail_content);
        courseGrid.setFocusable(false);

        originPriceView = (TextView) findViewById(R.id.before_price);
        courseCountView = (TextView) findViewById(R.id.course_number);
        freeView = (TextView) findViewById(R.id.course_free);
        priceLayout = (LinearLayout) findViewById(R.id.course_price_layout);
        priceView = (TextView) findViewById(R.id.course_price);
        applyButton = (TextView) findViewById(R.id.course_apply);
    }

    private void bindListeners() {
        findViewById(R.id.backView).setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.backView == id) {
            finish();
        } else if (R.id.course_apply == id) {
            // The selection is reported only when a topic is loaded, but requestBuildOrder is
            // still called and returns early on its own null check.
            if (topicDetail != null) {
                homePageModel.reportTopicSelect(topicDetail.getTopicId(),topicDetail.getTitle());
            }
            requestBuildOrder();
        }
    }

    /**
     * 生成报名订单
     */
    private void requestBuildOrder() {
        if (topicDetail == null) {
            return;
        }
        // The payer phone is the logged-in user's mobile, falling back to the stored account id
        // when the mobile is empty.
        String payPhone = UserInfoHelper.getUserInfo().getMobile();
        if (StringUtils.isEmpty(payPhone)) {
            payPhone = AppPreferences.getInstance().getAccountId();
        }
        BuildOrderReq buildOrderReq = new BuildOrderReq();
        buildOrderReq.setSketchId(topicDetail.getTopicId());
        // Type 3 is the value this screen sends for a topic, and the payment dialog receives the
        // same 3 as courseType.
        buildOrderReq.setSketchType(3);
        buildOrderReq.setPayPhone(payPhone);

        BaseRequestT<BuildOrderReq> request = new BaseRequestT<BuildOrderReq>(ProjectConfig.REQUEST_STYLE, buildOrderReq);
        // Both callbacks below hide this progress dialog.
        showProgessDialog(null, "正在报名，请稍候...");
        Call<ResponseT<BuildOrderResp>> call = BaseApiService.getService().getApiImp(PayApi.class)
                .buildOrder(UserInfoHelper.getToken(), request);

        call.enqueue(new BaseCallBackContext<BuildOrderResp, ResponseT<BuildOrderResp>>(this, call) {
            /**
             * 请求成功回调
             */
            @Override
            public void onSucceed(ResponseT<BuildOrderResp> response, Retrofit retrofit) {
                super.onSucceed(response, retrofit);
                CourseListTopicDetailActivity.this.hidenProgessDialog();
                BuildOrderResp buildOrder = response.getBizData();
                // A null business payload is treated as a parse failure and only shows a toast.
                if (buildOrder == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                } else {
                    // Success code 1 opens the dialog as free and reloads the topic so the button
                    // shows the new order state; code 2 opens it as a paid order; any other code
                    // leaves only the progress dialog hidden.
                    if (buildOrder.getSuccess() == 1) {
                        if(topicDetail != null) {
                            homePageModel.reportTypeEventA("3",topicDetail.getTopicId(),"");
                        }
                        showPaymentDialog(true, buildOrder);
                        loadTopicDetail();
                    } else if (buildOrder.getSuccess() == 2) {
                        showPaymentDialog(false, buildOrder);
                    }
                }
            }

            /**
             * 请求返回错误码时回调
             */
            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                // On an error code this screen only hides its progress dialog.
                CourseListTopicDetailActivity.this.hidenProgessDialog();
            }
        });
    }

    /**
     * Needs topicDetail non-null, which requestBuildOrder checks before ordering. The host field
     * is set right after construction so the dialog can reach this activity even while
     * getActivity() returns null. The bundle carries the topic id, type 3, the order id and the
     * free flag.
     */
    private void showPaymentDialog(final boolean isFree, final BuildOrderResp buildOrder) {
        paymentDialog = null;
        paymentDialog = new PaymentDialog();
        ((PaymentDialog) paymentDialog).host = this;
        Bundle bundle = new Bundle();
        bundle.putString("sketchId", topicDetail.getTopicId());
        bundle.putInt("courseType", 3);
        bundle.putString("orderId", buildOrder.getOrderId());
        bundle.putBoolean("isFree", isFree);
        paymentDialog.setArguments(bundle);
        paymentDialog.setStyle(PaymentDialogFragment.STYLE_NO_TITLE, 0);
        paymentDialog.show(getFragmentManager(), "PaymentDialogFragment");
    }

            /**
             * Reached through PaymentDialog when payment ends. On success the button is switched
             * at once to the paid, disabled state without waiting for the server. The topic is
             * then reloaded silently: no progress dialog is shown and both failure callbacks do
             * nothing.
             */
            public void successPay(boolean status) {
                if (status) {
                    applyButton.setEnabled(false);
                    applyButton.setSelected(false);
                    applyButton.setText(R.string.course_status_paid);
                    applyButton.setBackgroundColor(ContextCompat.getColor(CourseListTopicDetailActivity.this,
                            R.color.common_divider_color));

                    // The reload runs only when the topic has at least one course; getCourses()
                    // must not be null at this point.
                    if (!topicDetail.getCourses().isEmpty()) {//刷新目录内的老师课程
                        List<CourseDyncReq> courseReq = new ArrayList<>();
                        for (SketchBean courseBean : topicDetail.getCourses()) {
                            CourseDyncReq teacher = new CourseDyncReq();
                            teacher.setSketchId(courseBean.getSketchId());
                            teacher.setTeaId(courseBean.getAllTeachersId());
                            courseReq.add(teacher);
                        }
                        presenter.loadTopicDetail(CourseListTopicDetailActivity.this, CourseListTopicDetailActivity.this, topicId,
                                new TopicDetailLoader.TopicCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        showTopicDetail((TopicdetailResp) object);
                                    }

                                    @Override
                                    public void onFailure(Object object) {
                                    }
                                }, new SketchCourseLoader.SketchCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        // The adapter exists only after showTopicDetail has drawn
                                        // a topic, hence the null check.
                                        if (courseAdapter != null) {
                                            courseAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Object object) {
                                    }
                                });
                    }
                }
            }

            /**
             * Shown when the payment has not arrived yet: a one-button notice, then, if a payment
             * dialog was opened, a reload so the order status on screen is checked again.
             */
            public void showTimeDialog() {
                if (CourseListTopicDetailActivity.this != null) {
                    AlertDialogUtil.showDialogForOneButton(CourseListTopicDetailActivity.this,
                            "还没收到您的款项，请稍后再试哟～", "确定", null);
                }
                if (paymentDialog != null) {
                    loadTopicDetail();
                }
            }

            public void closePayDialog() {
                // Hides the soft keyboard when the payment dialog closes.
                KeyboardUtil.closeKeyboard(CourseListTopicDetailActivity.this);
            }

    /**
     * Shown in place of an anonymous subclass, which the FragmentManager refuses (it must be a
     * public static class): hands the dialog's callbacks to the screen that shows it.
     */
    public static class PaymentDialog extends PaymentDialogFragment {
        CourseListTopicDetailActivity host;

        /**
         * getActivity() is used when the dialog is attached; the host field covers the detached
         * case, and it is null for a dialog rebuilt by the FragmentManager, which uses the
         * no-argument constructor.
         */
        private CourseListTopicDetailActivity host() {
            CourseListTopicDetailActivity current = (CourseListTopicDetailActivity) getActivity();
            return current != null ? current : host;
        }

        @Override
        public void successPay(boolean isSuccess) {
            host().successPay(isSuccess);
        }

        @Override
        public void showTimeDialog() {
            host().showTimeDialog();
        }

        @Override
        public void closePayDialog() {
            host().closePayDialog();
        }
    }

    /**
     * 注册广播，刷新当前页面数据
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Each REFRESH_COURSE_INTRODUCE_VIEW broadcast sent through LocalBroadcastManager reloads the
     * topic while this activity is registered.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW.equals(action)) {
                loadTopicDetail();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    /**
     * 加载专题详情及其课程
     */
    private void loadTopicDetail() {

        // 网络检查
        boolean networkError = updateNetworkState();
        // When offline, updateNetworkState has already hidden the progress dialog and armed the
        // placeholder's retry tap, so nothing is loaded.
        if (networkError) {
            return;
        }
        showProgessDialog(R.string.common_note, R.string.common_loading);
        // Two callbacks: the topic callback hides the progress dialog on either outcome and
        // redraws on success; the course callback only refreshes an existing adapter, and its
        // failure is ignored.
        presenter.loadTopicDetail(this, this, topicId, new TopicDetailLoader.TopicCallback() {
            @Override
            public void onSuccess(Object object) {
                hidenProgessDialog();
                // The loader's result is cast to TopicdetailResp; a null result goes to
                // showTopicDetail's empty branch.
                showTopicDetail((TopicdetailResp) object);
            }

            @Override
            public void onFailure(Object object) {
                hidenProgessDialog();
            }
        }, new SketchCourseLoader.SketchCallback() {
            @Override
            public void onSuccess(Object object) {
                if (courseAdapter != null) {
                    courseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object object) {
            }
        });
    }

    private void showTopicDetail(TopicdetailResp detail) {

        // Stored before the null check, so a null result also clears the topic used by enrolment.
        topicDetail = detail;
        if (topicDetail == null) {
            // Recomputed so the placeholder shows the no-network message when offline and the
            // empty-topic message otherwise.
            updateNetworkState();
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            titleView.setText(topicDetail.getTitle());

            ImageLoaderTools.displayImage(topicDetail.getCoverUrl(), coverImage);

            descriptionView.setText(topicDetail.getDescription());
            courseCountView.setText(getString(R.string.topic_course_course_count, topicDetail.getCourseCount()));
            originPriceView.setText(getString(R.string.topic_course_origin_price, topicDetail.getOriginPrice()));
            // OR-ing the flag keeps the paint's existing flags and adds strike-through.
            originPriceView.getPaint().setFlags(originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中线
            String price = topicDetail.getPrice();
            // The price must be a decimal integer string, since Integer.valueOf throws on anything
            // else. "0" or a negative value shows the free label and hides the price bar with
            // INVISIBLE, which keeps its space; "99" shows the price bar reading 99.
            if (Integer.valueOf(price) <= 0) {
                freeView.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.INVISIBLE);
            } else {
                freeView.setVisibility(View.INVISIBLE);
                priceLayout.setVisibility(View.VISIBLE);
                priceView.setText(price);
            }
            String matchGrade = topicDetail.getMatchGrade();
            if (TextUtils.isEmpty(matchGrade)) {
                gradeTagView.setVisibility(View.GONE);
            } else {
                gradeTagView.setVisibility(View.VISIBLE);
                gradeTagView.setText(matchGrade);
            }

            // Order status 0 or 2 enables enrolment and 1 shows the paid, disabled state; any
            // other status leaves the button as it was.
            if (topicDetail.getOrderStatus() == 0) {
                applyButton.setEnabled(true);
                applyButton.setSelected(true);
                applyButton.setText("报名全部课程");
                applyButton.setBackgroundColor(ContextCompat.getColor(CourseListTopicDetailActivity.this,
                        R.color.course_color_f08300));
            } else if (1 == topicDetail.getOrderStatus()) {
                applyButton.setEnabled(false);
                applyButton.setSelected(false);
                applyButton.setText(R.string.course_status_paid);
                applyButton.setBackgroundColor(ContextCompat.getColor(CourseListTopicDetailActivity.this,
                        R.color.common_divider_color));
            } else if (2 == topicDetail.getOrderStatus()) {
                applyButton.setEnabled(true);
                applyButton.setSelected(true);
                applyButton.setText("报名全部课程");
                applyButton.setBackgroundColor(ContextCompat.getColor(CourseListTopicDetailActivity.this,
                        R.color.course_color_f08300));
            }

            // The courses are copied into a new list that the adapter and the click listener
            // share, so position i from the grid indexes the same data the adapter shows.
            final List<SketchBean> courses = new ArrayList<>();
            courses.addAll(topicDetail.getCourses());
            courseAdapter = new SketchAdapter(this, courses);
            courseGrid.setAdapter(courseAdapter);
            courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Fast repeated taps are dropped, so one tap opens one course introduction.
                    if (!BtnClickUtils.isFastDoubleClick()){
                        SketchBean lesson=courses.get(i);
                        homePageModel.reportCourseSelect(lesson.getSketchId(),lesson.getTitle());
                        QFDIntentUtil.startStuCourseIntroduceActivity(CourseListTopicDetailActivity.this, lesson.getSketchId(), lesson.getType());

                    }
                }
            });


        }

    }

    /**
     * Inflates a standalone tag view showing the given text; the caller must add the returned view
     * to a parent.
     */
    private View createTagView(String tag) {
        View contentView = View.inflate(this, R.layout.courseslist_student_topic_detail_head_tag, null);
        TextView textView = (TextView) contentView.findViewById(R.id.head_course_tag);
        textView.setText(tag);

        return contentView;
    }

    /**
     * 网络状态更新
     *
     * @return 是否有网络问题
     */
    private boolean updateNetworkState() {
        // Only rewrites the placeholder's image, text and click handler; the caller decides
        // whether the placeholder is visible.
        boolean networkError;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            networkError = true;
            // Going offline also hides any progress dialog, so a load that returned early does not
            // leave it showing.
            hidenProgessDialog();
            TextView emptyTextView = (TextView) emptyLayout.findViewById(R.id.data_empty_text);
            emptyTextView.setText(R.string.data_empty_txt_no_network);
            ImageView emptyImageView = (ImageView) emptyLayout.findViewById(R.id.data_empty_image);
            emptyImageView.setImageResource(R.drawable.data_empty_icon_no_network);

            // A tap on the placeholder re-checks the network; once online it shows progress and
            // loads, otherwise it stays in this retry state.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 检查网络
                    if (!updateNetworkState()) {
                        showProgessDialog(R.string.common_note, R.string.common_loading);
                        loadTopicDetail();
                    }
                }
            });
        } else {
            networkError = false;
            ImageView emptyImageView = (ImageView) emptyLayout.findViewById(R.id.data_empty_image);
            emptyImageView.setImageResource(R.drawable.data_empty_icon_search);

            TextView emptyTextView = (TextView) emptyLayout.findViewById(R.id.data_empty_text);
            emptyTextView.setText(R.string.topic_course_empty_string);
            // Online clears the retry tap, so the placeholder then only reports an empty topic.
            emptyLayout.setOnClickListener(null);
        }

        return networkError;
    }
}
