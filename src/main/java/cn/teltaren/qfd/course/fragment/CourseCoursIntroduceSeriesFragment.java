/*
 * Shows one course series: it fetches the series detail for the sketchId and courseType from its
 * arguments, fills the header views (cover, name, dates, prices, coins, promotion, sign-up count
 * and pay button), and hands the same detail to three tab pages in a ViewPager. A fetch runs on
 * every onResume and again after each sign-up or payment step, and each successful fetch replaces
 * scheduleDetail and rebinds everything. Tapping the pay button builds an order; depending on the
 * server's answer it opens a PaymentDialog, a full-class notice or nothing. PaymentDialog forwards
 * the payment results back here through its host field, which is re-linked after the activity is
 * recreated.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.adapter.CourseSeriesContentsAdapter;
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
import cn.teltaren.android.qtapplib.ui.payment.PaymentDialogFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.BtnClickUtils;
import cn.teltaren.android.qtapplib.utils.CourseUtil;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.PromotionPopupWindow;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.fragment.course.CourseCoursIntroduceSeriesCatalogFragment;
import cn.teltaren.qfd.course.fragment.course.CourseCoursIntroduceSeriesIntroduceFragment;
import cn.teltaren.qfd.course.fragment.course.CourseCoursIntroduceSeriesTeaFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Course series page; the base class calls readArguments, initView and setListener, and this class
 * acts as the click listener for its own tabs, pay button and promotion row, and as the callback
 * for sharing.
 */
public class CourseCoursIntroduceSeriesFragment extends CoursestBaseFragment implements View.OnClickListener,
        ShareManager.ShareCallback {
    /**
     * Tab indexes: they index both tabViews and fragments, so their order must match the page
     * order the ViewPager adapter receives.
     */
    private static final int TAB_INTRODUCE = 0;
    private static final int TAB_CATALOG = 1;
    private static final int TAB_TEA = 2;

    /**
     * Stays null until the first successful load; share, showPromotionPopup and the pay flow read
     * it directly.
     */
    private OTMScheduleDetailDto scheduleDetail;
    private String sketchId;
    private int courseType;
    private TextView payButton;
    private TextView nameView;
    private TextView timeView;
    private TextView classingView;
    private TextView peopleView;
    private TextView nowPriceView;
    private TextView beforePriceView;
    private TextView returnCoinView;
    private TextView descriptionView;
    private ImageView descriptionImage1;
    private ImageView descriptionImage2;
    private ImageView courseImage;
    private ImageView returnImage;
    private TextView lineView;
    /**
     * Bound to the same view id as returnCoinView, so both fields point at one TextView.
     */
    private TextView returnCoinText;
    private View descriptionsLayout;
    private PromotionPopupWindow promotionPopup;

    private View contentLayout;
    private View dataEmptyLayout;

    private TextView introduceTab;
    private TextView catalogTab;
    private TextView teaTab;
    private TextView[] tabViews = new TextView[3];
    private CoursestBaseFragment introduceFragment;
    private CoursestBaseFragment catalogFragment;
    private CoursestBaseFragment teaFragment;
    private CoursestBaseFragment[] fragments = new CoursestBaseFragment[3];
    private ViewPager viewPager;
    private CourseSeriesContentsAdapter contentsAdapter;
    private int currentPosition;

    /**
     * Holds the pay count from the first successful load; -1 means no load has succeeded yet.
     */
    private int initialPayCount = -1;
    /**
     * Created on the first pay-button tap; signUp's success path relies on that, since signUp is
     * reached only from that tap.
     */
    private HomePageModel homePageModel;

    /**
     * Uses fields of scheduleDetail, so it needs at least one finished load; the share callbacks
     * come back to onShareSuccess or onShareFailure.
     */
    public void share() {
        ShareManager shareManager = new ShareManager(this);
        shareManager.initShareSdk(getActivity());
        shareManager.share(getActivity(), R.id.login_root, 0, scheduleDetail.getName(), scheduleDetail.getDescription(),
                scheduleDetail.getShareUrl(), scheduleDetail.getCoverUrl());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here, before any view hooks run, so rootView already exists when
        // the base class binds views.
        rootView = View.inflate(getActivity(), R.layout.courselist_student_course_introduce_series, null);
        readArguments();
        // After the activity is recreated, the FragmentManager restores the dialog by its tag, but
        // the plain host field is not restored. It is pointed at this new page again so that
        // payment callbacks still reach it. The tag must match the one passed to show in
        // showPaymentDialog.
        android.app.Fragment shownDialog = getActivity().getFragmentManager().findFragmentByTag("PaymentDialogFragment");
        if (shownDialog instanceof PaymentDialog) {
            ((PaymentDialog) shownDialog).host = this;
            paymentDialog = (PaymentDialog) shownDialog;
        }
    }

    @Override
    public void readArguments() {
        // Throws if the fragment was created without arguments; a missing courseType is read as 0.
        Bundle arguments = getArguments();
        sketchId = arguments.getString("sketchId");
        courseType = arguments.getInt("courseType");
    }

    @Override
    public void initView(View root) {
        nameView = (TextView) root.findViewById(R.id.course_introduce_name);
        timeView = (TextView) root.findViewById(R.id.course_introduce_time);
        classingView = (TextView) root.findViewById(R.id.course_introduce_classing);
        peopleView = (TextView) root.findViewById(R.id.course_introduce_length_people);
        nowPriceView = (TextView) root.findViewById(R.id.course_introduce_now_price);
        beforePriceView = (TextView) root.findViewById(R.id.course_introduce_before_price);
        returnCoinView = (TextView) root.findViewById(R.id.course_introduce_return_coin);
        descriptionView = (TextView) root.findViewById(R.id.course_introduce_description);
        descriptionImage1 = (ImageView) root.findViewById(R.id.course_introduce_description_image1);
        descriptionImage2 = (ImageView) root.findViewById(R.id.course_introduce_description_image2);
        courseImage = (ImageView) root.findViewById(R.id.course_introduce_image);
        returnImage = (ImageView) root.findViewById(R.id.course_introduce_return_image);
        lineView = (TextView) root.findViewById(R.id.course_introduce_line);
        returnCoinText = (TextView) root.findViewById(R.id.course_introduce_return_coin);
        descriptionsLayout = root.findViewById(R.id.course_introduce_descriptions);
        payButton = (TextView) root.findViewById(R.id.course_introduce_pay);
        // The pay button stays disabled and unselected until a loaded detail lets CourseUtil set
        // its state.
        payButton.setEnabled(false);
        payButton.setSelected(false);
        contentLayout = root.findViewById(R.id.content_layout);
        dataEmptyLayout = root.findViewById(R.id.data_empty_layout);
        // 检查网络状态
        checkNetwork();

        introduceTab = (TextView) root.findViewById(R.id.courselist_introduce_series_introduce_tv);
        catalogTab = (TextView) root.findViewById(R.id.courselist_introduce_series_catalog_tv);
        teaTab = (TextView) root.findViewById(R.id.courselist_introduce_series_tea_tv);
        tabViews[TAB_INTRODUCE] = introduceTab;
        tabViews[TAB_CATALOG] = catalogTab;
        tabViews[TAB_TEA] = teaTab;
        tabViews[TAB_INTRODUCE].setSelected(true);

        introduceFragment = new CourseCoursIntroduceSeriesIntroduceFragment();
        catalogFragment = new CourseCoursIntroduceSeriesCatalogFragment();
        teaFragment = new CourseCoursIntroduceSeriesTeaFragment();
        fragments[TAB_INTRODUCE] = introduceFragment;
        fragments[TAB_CATALOG] = catalogFragment;
        fragments[TAB_TEA] = teaFragment;

        viewPager = (ViewPager) root.findViewById(R.id.courselist_series_contents);
        // A limit equal to the page count keeps all three tab fragments alive, so
        // refreshChildFragments can push data to pages that are not showing.
        viewPager.setOffscreenPageLimit(fragments.length);
        // Pages are added through the activity's support FragmentManager, while the payment dialog
        // uses the platform FragmentManager.
        viewPager.setAdapter(contentsAdapter = new CourseSeriesContentsAdapter(getActivity().getSupportFragmentManager(), fragments));
    }

    @Override
    public void setListener() {
        payButton.setOnClickListener(this);
        introduceTab.setOnClickListener(this);
        catalogTab.setOnClickListener(this);
        teaTab.setOnClickListener(this);
        descriptionImage2.setOnClickListener(this);
        descriptionsLayout.setOnClickListener(this);
        // Keeps the tab highlight in step when the user swipes between pages instead of tapping a
        // tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    /**
     * A value set here before onCreate is overwritten from the arguments by readArguments.
     */
    public void setSketchId(String sketchId) {
        this.sketchId = sketchId;
    }

    /**
     * As with setSketchId, readArguments replaces this value in onCreate.
     */
    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    /**
     * Hidden first and shown only when a price string exists. For example, "0.00" parses to 0 and
     * shows a fixed label in the green color, while "99" is formatted through courselist_now_price
     * in the theme color. A price that is not a number throws NumberFormatException out of this
     * method.
     */
    private void updateNowPrice() {
        nowPriceView.setVisibility(View.GONE);
        String price = scheduleDetail.getPrice();
        if (!TextUtils.isEmpty(price)) {
            if (0 == Float.valueOf(price)) {
                nowPriceView.setText("免费");
                nowPriceView.setTextColor(ContextCompat.getColor(getActivity(), R.color.setting_course_manage_green));
            } else {
                nowPriceView.setText(getString(R.string.courselist_now_price, price));
                nowPriceView.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_theme_color));
            }
            nowPriceView.setVisibility(View.VISIBLE);
        }
    }

    private void updateReturnCoin() {
        returnImage.setVisibility(View.GONE);
        returnCoinText.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        String price = scheduleDetail.getPrice();
        // This is a string match, so only an exact "0" hides the coin row. A price such as "0.00"
        // still shows it, even though updateNowPrice treats that price as zero.
        if (!"0".equals(price) && !TextUtils.isEmpty(price)) {
            returnCoinText.setText(""+scheduleDetail.getCoins());
            returnCoinText.setVisibility(View.VISIBLE);
            returnImage.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePromotion() {
        descriptionsLayout.setVisibility(View.GONE);
        String promotion = scheduleDetail.getPromotion();
        if (!TextUtils.isEmpty(promotion)) {
            descriptionsLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(promotion);
        }
    }

    /**
     * This overrides the visibility that bindScheduleDetail left on beforePriceView: an original
     * price of "0" or below stays hidden, and "120" shows with the strike-through set earlier.
     */
    private void updateOriginalPrice() {
        beforePriceView.setVisibility(View.GONE);
        String originPrice = scheduleDetail.getOriginPrice();
        if (!TextUtils.isEmpty(originPrice)) {
            if (0 < Float.valueOf(originPrice)) {
                beforePriceView.setVisibility(View.VISIBLE);
                beforePriceView.setText(getString(R.string.courselist_before_price, originPrice));
            }
        }
    }

    private void updatePayButton() {
        // For sale status 4, a server time fetch runs instead, and payButton is not changed here.
        // On a first load it keeps the disabled state from initView.
        if (4 == scheduleDetail.getSaleStatus()) {
            checkServerTime();
        } else {

            CourseUtil.updateOrderButtonStatus(payButton, scheduleDetail.getStatus(), scheduleDetail.getSaleStatus(),
                    scheduleDetail.getOrderStatus(), scheduleDetail.getType());
        }
    }

    /**
     * The result is true when the network is unavailable. It also hides any progress dialog and
     * turns the empty layout into a retry button that calls loadScheduleDetail(false), which runs
     * this check again.
     */
    private boolean checkNetwork() {
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            dataEmptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            hidenProgessDialog();
            TextView emptyText = (TextView) dataEmptyLayout.findViewById(R.id.data_empty_text);
            emptyText.setText(R.string.data_empty_txt_no_network);
            ImageView emptyImageView = (ImageView) dataEmptyLayout.findViewById(R.id.data_empty_image);
            emptyImageView.setImageResource(R.drawable.data_empty_icon_no_network);
            dataEmptyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadScheduleDetail(false);
                }
            });
            return true;
        } else {
            dataEmptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Clears the retry listener, so taps on the hidden empty layout do nothing once the
            // network is back.
            dataEmptyLayout.setOnClickListener(null);
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped, which keeps a double tap on the pay button from building
        // two orders.
        if (!BtnClickUtils.isFastDoubleClick()) {
            int id = view.getId();
            if (id == R.id.backView) {
                onBackClicked();
                getActivity().finish();
            } else if (id == R.id.course_introduce_pay) {
                if (scheduleDetail != null) {
                    if (homePageModel == null) {
                        homePageModel = new HomePageModel(getActivity());
                    }
                    if (scheduleDetail != null) {
                        homePageModel.reportCourseEvent(sketchId, scheduleDetail.getName());
                    }
                        // Status 4 is the same value that shows classingView, so a sign-up for a
                        // course already in progress first needs confirmation in a dialog.
                        if (4 == scheduleDetail.getStatus()) {
                            showSignUpConfirmDialog();
                        } else {
                                signUp();
                        }
                }
            } else if (R.id.courselist_introduce_series_introduce_tv == id) {
                selectTab(TAB_INTRODUCE);
            } else if (R.id.courselist_introduce_series_catalog_tv == id) {
                selectTab(TAB_CATALOG);
            } else if (R.id.courselist_introduce_series_tea_tv == id) {
                selectTab(TAB_TEA);
            } else if (R.id.course_introduce_descriptions == id) {
                showPromotionPopup(descriptionImage2);
            }
        }
    }

    private void showPromotionPopup(View anchor) {
        // The popup is built once with the promotion text current at that moment. Later reloads of
        // scheduleDetail do not change the text of a popup that already exists.
        if (null == promotionPopup) {
            promotionPopup = new PromotionPopupWindow(getActivity(), scheduleDetail.getPromotionDesc());
        }
        promotionPopup.setShowAsDropDown(anchor, getActivity());
    }

    /**
     * Moving the pager from here fires onPageSelected, which calls back into this method with the
     * page that is already current, so the second pass only repeats the highlight. An index
     * outside 0..2 clears every tab highlight.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index);
        for (int i = tabViews.length - 1; i >= 0; i--) {
            tabViews[i].setSelected(false);
        }
        if (index < tabViews.length && index >= 0) {
            tabViews[index].setSelected(true);
        }
    }

    /**
     * Called only after scheduleDetail has been set to this same object, so reading the field or
     * the parameter gives the same data.
     */
    private void bindScheduleDetail(OTMScheduleDetailDto detail) {
        ImageLoaderTools.displayImage(ImageUtil.getImageUrl(detail.getCoverUrl(), 3), courseImage,
                R.drawable.default_small_image);
        nameView.setText(detail.getName());
        // Shows start and end times without the year, joined by a dash.
        timeView.setText(DateUtil.getMillisecondFormatDateNotYear(detail.getStartTime()) + "—"
                + DateUtil.getMillisecondFormatDateNotYear(detail.getEndTime()));

                // ORs in the strike-through flag and keeps the paint's other flags, so repeated
                // binds leave the flag set and do not toggle it.
                beforePriceView.getPaint().setFlags(beforePriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                beforePriceView.setText(getString(R.string.courselist_before_price, scheduleDetail.getOriginPrice()));

        peopleView.setText("共"+scheduleDetail.getCourseCount()+"次课，已报名"+scheduleDetail.getPayCount()+"人");
        if (scheduleDetail.getStatus() == 4) {
            classingView.setVisibility(View.VISIBLE);
        } else {
            classingView.setVisibility(View.INVISIBLE);
        }
        // These run after the text above is set, so their visibility rules win: for example,
        // updateOriginalPrice can hide beforePriceView even though it was just filled.
        updateReturnCoin();
        updatePromotion();
        updateOriginalPrice();
        updateNowPrice();
        updatePayButton();
    }

    private void loadScheduleDetail(final boolean refresh) {
        // No request is sent while offline; checkNetwork has already switched to the retry layout.
        if (!checkNetwork()) {
            CourseIntroduceReq req = new CourseIntroduceReq();
            req.setSketchId(sketchId);
            req.setCourseType(courseType);
            BaseRequestT request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
            Call call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                    .getOTMDetail(UserInfoHelper.getToken(), request);
            showProgessDialog(R.string.common_note, R.string.common_loading);
            call.enqueue(new BaseCallBackContext<OTMScheduleDetailDto, ResponseT<OTMScheduleDetailDto>>(this, call) {
                @Override
                public void onCodeError(String code, String message) {
                    super.onCodeError(code, message);
                    // On error, only the progress dialog is closed; the previous scheduleDetail
                    // and views stay as they were.
                    hidenProgessDialog();
                }

                @Override
                public void onSucceed(ResponseT<OTMScheduleDetailDto> t, Retrofit retrofit) {
                    super.onSucceed(t, retrofit);
                    hidenProgessDialog();
                    if (t == null) {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    OTMScheduleDetailDto bizData = t.getBizData();
                    if (bizData == null) {
                        Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    scheduleDetail = bizData;
                    // Only the first success sets this value. For example, a first load with pay
                    // count 12 stores 12, and a reload after sign-up that reports 13 leaves it at
                    // 12.
                    initialPayCount = initialPayCount < 0 ? bizData.getPayCount() : initialPayCount;
                    // Only reloads that follow a sign-up or payment step pass true, so ordinary
                    // resumes do not broadcast to the course lists.
                    if (refresh) {
                        sendRefreshBroadcasts();
                    }
                    // The child pages are refreshed before the header is bound; both use the
                    // detail that was just stored.
                    refreshChildFragments();
                    bindScheduleDetail(bizData);
                }
            });
        }
    }

    private void sendRefreshBroadcasts() {
        BroadCastUtil.sendRereshMyCourseListBroadCast();
        // Needs scheduleDetail to be set, which loadScheduleDetail guarantees by assigning it
        // before calling here.
        BroadCastUtil.sendRereshStuCourseListBroadCast(sketchId, scheduleDetail.getAllTeachersId());
    }

    private void refreshChildFragments() {
        // An instanceof check also fails on null, so a page that was never created is skipped
        // instead of throwing.
        if (introduceFragment instanceof CourseCoursIntroduceSeriesIntroduceFragment) {
            ((CourseCoursIntroduceSeriesIntroduceFragment) introduceFragment).showDetail(scheduleDetail);
        }
        if (catalogFragment instanceof CourseCoursIntroduceSeriesCatalogFragment) {
            ((CourseCoursIntroduceSeriesCatalogFragment) catalogFragment).loadCatalog(sketchId);
        }
        if (teaFragment instanceof CourseCoursIntroduceSeriesTeaFragment) {
            ((CourseCoursIntroduceSeriesTeaFragment) teaFragment).setTeachers(scheduleDetail.getTeachers());
        }
        contentsAdapter.notifyDataSetChanged();
    }

    public void initDate() {

    }

    @Override
    public void setAdapter() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, which includes returning from other screens, so the header always
        // shows the latest server state.
        loadScheduleDetail(false);
    }

    /**
     * Listens only within this app's process. It must be paired with unregisterRefreshReceiver on
     * the same activity, or the receiver stays registered.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    private void showSignUpConfirmDialog() {
        AlertDialogUtil.showAlertDialog(getActivity(), "课程进行中,确定报名？", "课程结束后可无限次观看回放", "取消",
                "确定", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signUp();
                    }
                });
    }

    private void showFullDialog() {
        AlertDialogUtil.showDialogForOneButton(getActivity(), "直播教室已爆满，\n下次早点报名哦！", "好，我知道了", null);
    }

    private void signUp() {
        // Uses the user's mobile number as the paying account, or the stored account id when the
        // number is empty.
        String accountId = UserInfoHelper.getUserInfo().getMobile();
        if (StringUtils.isEmpty(accountId)) {
            accountId = AppPreferences.getInstance().getAccountId();
        }
        BuildOrderReq req = new BuildOrderReq();
        req.setSketchId(sketchId);
        req.setSketchType(courseType);
        req.setPayPhone(accountId);
        BaseRequestT request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
        showProgessDialog(null, "正在报名，请稍候...");
        Call call = BaseApiService.getService().getApiImp(PayApi.class).buildOrder(UserInfoHelper.getToken(), request);
        call.enqueue(new BaseCallBackContext<BuildOrderResp, ResponseT<BuildOrderResp>>(this, call) {
            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
                hidenProgessDialog();
            }

            @Override
            public void onSucceed(ResponseT<BuildOrderResp> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                hidenProgessDialog();
                BuildOrderResp bizData = t.getBizData();
                if (bizData == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code 1 is the case with nothing to pay: it reports the event, reloads and opens
                // the dialog in free mode with no order id. Code 2 opens the dialog with the
                // server's order id for payment. Code 3 shows the full-class notice. Any other
                // code only closes the progress dialog.
                if (bizData.getSuccess() == 1) {
                    homePageModel.reportTypeEventA("3", sketchId, "");
                    loadScheduleDetail(true);
                    BroadCastUtil.sendRereshMyCourseListBroadCast();
                    // This runs before the reload started just above has finished, so it reads the
                    // teacher ids from the scheduleDetail held before sign-up.
                    BroadCastUtil.sendRereshStuCourseListBroadCast(sketchId, scheduleDetail.getAllTeachersId());
                    showPaymentDialog(true, null);
                } else if (bizData.getSuccess() == 2) {
                    showPaymentDialog(false, bizData.getOrderId());
                } else if (bizData.getSuccess() == 3) {
                    showFullDialog();
                }
            }
        });
    }

    private PaymentDialogFragment paymentDialog;

    /**
     * Builds a fresh dialog each time and links it to this page before showing it. The tag given
     * to show is the one onCreate looks up to re-link after recreation.
     */
    private void showPaymentDialog(boolean isFree, String oderId) {
        paymentDialog = null;
        paymentDialog = new PaymentDialog();
        ((PaymentDialog) paymentDialog).host = this;
        Bundle args = new Bundle();
        args.putString("sketchId", sketchId);
        args.putInt("courseType", courseType);
        args.putString("orderId", oderId);
        args.putParcelable("bean", scheduleDetail);
        args.putBoolean("isFree", isFree);
        paymentDialog.setArguments(args);
        paymentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        paymentDialog.show(getActivity().getFragmentManager(), "PaymentDialogFragment");
    }

            public void successPay(boolean success) {
                if (success) {
                    // Updates the local copy right away so the page reflects the purchase before
                    // the reload returns. For example, a pay count of 20 shows as 21 at once, and
                    // the later bind then uses the server's count.
                    scheduleDetail.setOrderStatus(1);
                    scheduleDetail.setPayCount(scheduleDetail.getPayCount() + 1);
                    // Passing true makes the reload also broadcast refreshes to the course lists.
                    loadScheduleDetail(true);
                    payButton.setSelected(false);
                    payButton.setEnabled(false);
                    payButton.setText("已报名");
                    peopleView.setText("共"+scheduleDetail.getCourseCount()+"节课，已报名"+scheduleDetail.getPayCount()+"人");
                }
            }

            public void showTimeDialog() {
                // Skips the dialog when the page is no longer attached to an activity, since the
                // dialog needs one.
                if (CourseCoursIntroduceSeriesFragment.this != null && CourseCoursIntroduceSeriesFragment.this.getActivity() != null) {
                    AlertDialogUtil.showDialogForOneButton(CourseCoursIntroduceSeriesFragment.this.getActivity(),
                            "还没收到您的款项，请稍后再试哟～", "确定", null);
                }
                // Reloads only when a payment dialog has been shown or re-linked on this page.
                if (paymentDialog != null) {
                    loadScheduleDetail(true);
                }
            }

            public void closePayDialog() {
                // The keyboard may still be open from the payment dialog, so it is closed before
                // the page reloads.
                KeyboardUtil.closeKeyboard(getActivity());
                loadScheduleDetail(true);
            }

    /**
     * Shown in place of an anonymous subclass, which the FragmentManager refuses (it must be a
     * public static class): hands the dialog's callbacks to the page that shows it.
     */
    public static class PaymentDialog extends PaymentDialogFragment {
        /**
         * Set by showPaymentDialog, and again by onCreate after recreation; each callback below
         * dereferences it without a null check.
         */
        CourseCoursIntroduceSeriesFragment host;

        /**
         * Each override forwards to the method of the same name on host and adds no logic of its
         * own.
         */
        @Override
        public void successPay(boolean isSuccess) {
            host.successPay(isSuccess);
        }

        @Override
        public void showTimeDialog() {
            host.showTimeDialog();
        }

        @Override
        public void closePayDialog() {
            host.closePayDialog();
        }
    }

    private int previousIndex = -1;

    private void onBackClicked() {
    }

    /**
     * Starts true and is set to true again whenever refreshReceiver gets
     * REFRESH_COURSE_INTRODUCE_VIEW.
     */
    private boolean needsRefresh = true;
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again even though the filter in registerRefreshReceiver admits
            // only this one action.
            if (BroadCastUtil.REFRESH_COURSE_INTRODUCE_VIEW.equals(action)) {
                needsRefresh = true;
            }
        }
    };

    private void checkServerTime() {
        BaseRequestT request = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, new BaseReq());
        Call call = BaseApiService.getService().getApiImp(UserInfoApi.class).getTime(request);
        // A null response or a null body only shows a parse-failure toast; neither path closes a
        // progress dialog.
        call.enqueue(new BaseCallBackContext<ServerTime, ResponseT<ServerTime>>(this, call) {
            @Override
            public void onCodeError(String code, String message) {
                super.onCodeError(code, message);
            }

            @Override
            public void onSucceed(ResponseT<ServerTime> t, Retrofit retrofit) {
                super.onSucceed(t, retrofit);
                if (t == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                ServerTime bizData = t.getBizData();
                if (bizData == null) {
                    Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onShareSuccess(String message, int platform) {
        // Blank or null messages are skipped, so the user sees a toast only when the share SDK
        // returns real text; onShareFailure follows the same rule.
        if (message != null && message.trim().length() > 0) {
            ToastUtils.showLongToast(getActivity(), message);
        }
    }

    @Override
    public void onShareFailure(String message, int platform) {
        if (message != null && message.trim().length() > 0) {
            ToastUtils.showLongToast(getActivity(), message);
        }
    }
}
