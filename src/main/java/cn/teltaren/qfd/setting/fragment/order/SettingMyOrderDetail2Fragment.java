/*
 * Shows the details of one course order. onCreate reads the order passed under "orderbean",
 * inflates the layout, binds the views and requests the order detail from the schedule API.
 * fillOrderDetail then fills in prices, payment method, times, cancel reason and the course list
 * from the reply. The reply also leaves the service phone, refund policy, prices and refund flag
 * in fields that onClick reads later for dialing, the policy dialog and the refund confirmation.
 * Confirming a refund runs cancelOrder, which posts to the pay API, broadcasts refreshes to other
 * screens and closes the fragment.
 */
package cn.teltaren.qfd.setting.fragment.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.adapter.ReturnStringItemAdapter;
import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderBean;
import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderDetailCourseBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.PayApi;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.pay.CancelOrderReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseDyncReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourserOrderDetailReq;
import cn.teltaren.android.qtapplib.http.api.response.pay.CancelOrderResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseOrderDetailResp;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.AlertDialogUtil;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.ToastUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.adapter.OrderCourseAdapter;
import cn.teltaren.qfd.setting.fragment.balance.SettingRechargeAndRefundRecordFragment;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * @Description 我的订单详情
 * @ClassName SettingMyOrderDetail2Fragment
 */
public class SettingMyOrderDetail2Fragment extends BaseFragment implements OnClickListener{
    private Bundle arguments;
    /**
     * Both come from the detail reply as strings. The refund dialog compares them as text, so
     * "100" and "100.00" count as different amounts.
     */
    private String refundPrice,actualPrice;//可退金额，实际支付金额
    private String servicePhone;//电话
    private ReturnStringItemAdapter refundPolicyAdapter;
    /**
     * The same list instance is handed to refundPolicyAdapter, so clearing and refilling it in
     * fillOrderDetail changes what the dialog shows without making a new adapter.
     */
    private List<String> refundPolicy = new ArrayList<String>();
    /**
     * Stays 0 until a detail reply arrives, so the refund button does nothing before the order has
     * loaded.
     */
    private int canRefund = 0;//课程是否允许退款 1-允许
    private CourseOrderBean orderBean;
    /**
     * A new record fragment is made on every tap of the record link; this field only keeps the
     * latest one.
     */
    private SettingRechargeAndRefundRecordFragment refundRecordFragment;
    private View rootView;
    private LinearLayout backLayout;//返回
    private TextView titleText;//标题
    private ListView courseListView;//课程列表
    private OrderCourseAdapter courseAdapter;//课程适配器
    private RelativeLayout methodTitleLayout;//支付方式标题
    private View methodTitleLine;//支付方式线条
    private TextView payMethodText;//支付方式,例：余额+支付宝支付
    private TextView coursePriceText;//课程总额
    private RelativeLayout groupFavoriteLayout;//团购优惠布局
    private TextView groupFavoritePriceText;//团购优惠金额
    private RelativeLayout paidLayout;//已付金额布局
    private TextView paidPriceText;//已付金额
    private TextView orderPriceText;//订单金额
    private RelativeLayout payByLayout;//冲币抵扣布局
    private TextView payByPriceText;//冲币抵扣金额
    private TextView realPayPriceText;//实付金额
    private TextView orderNumberText;//订单编号
    private TextView paytimeText;//下单时间
    private TextView refundTimeText;//取消时间
    private RelativeLayout refundReasonLayout;//取消原因布局
    private TextView refundReasonText;//取消原因
    private TextView refundRecordText;//查看已退记录
    private TextView refundButton;//退课
    private TextView contactPhoneText;//电话
    private TextView serviceTimeText;//服务时间
    private TextView refundKnowText;//退课须知
    
    /**
     * Shared with courseAdapter, which gets this same list in initViews. cancelOrder also reads it
     * to build the refresh broadcast for the student timetable.
     */
    private List<CourseOrderDetailCourseBean> courseList = new ArrayList<CourseOrderDetailCourseBean>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view already built in onCreate instead of inflating here, so the views exist
        // before the detail request that onCreate starts.
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater  mInflater = getLayoutInflater(savedInstanceState);
        // Inflated with a null parent, because no container is known yet in onCreate; onCreateView
        // returns it later.
        rootView = mInflater.inflate(R.layout.setting_my_order_detail2_fragment, null, false);
        arguments = getArguments();
        if(arguments != null){
            orderBean = arguments.getParcelable("orderbean");
        }
        // Without an order, no view gets a listener and nothing is requested, so the page stays
        // blank.
        if(orderBean != null){
            initViews();
            // Must run after initViews, because the reply handler writes straight into the bound
            // views and courseAdapter.
            requestOrderDetail();
        }
    }
    
    private void initViews(){
        backLayout = (LinearLayout)rootView.findViewById(R.id.backView);
        backLayout.setOnClickListener(this);
        titleText = (TextView)rootView.findViewById(R.id.actionbar_title);
        titleText.setText("订单详情");
        courseListView = (ListView)rootView.findViewById(R.id.course_listview);
        
        // The adapter keeps a reference to courseList, so later clear and addAll calls plus
        // notifyDataSetChanged are enough to refresh the list.
        courseAdapter = new OrderCourseAdapter(getActivity(), courseList);
        courseListView.setAdapter(courseAdapter);
        
        methodTitleLayout = (RelativeLayout)rootView.findViewById(R.id.method_title_layout);
        methodTitleLine = rootView.findViewById(R.id.method_title_line);
        payMethodText = (TextView)rootView.findViewById(R.id.course_pay_method_text);
        coursePriceText = (TextView)rootView.findViewById(R.id.course_price_text);
        groupFavoriteLayout = (RelativeLayout)rootView.findViewById(R.id.course_group_favorite_layout);
        groupFavoritePriceText = (TextView)rootView.findViewById(R.id.course_group_favorite_price_text);
        paidLayout = (RelativeLayout)rootView.findViewById(R.id.course_paid_layout);
        paidPriceText = (TextView)rootView.findViewById(R.id.course_paid_price_text);
        orderPriceText = (TextView)rootView.findViewById(R.id.course_order_price_text);
        payByLayout = (RelativeLayout)rootView.findViewById(R.id.course_pay_by_layout);
        payByPriceText = (TextView)rootView.findViewById(R.id.course_pay_by_price_text);
        realPayPriceText = (TextView)rootView.findViewById(R.id.course_real_pay_price_text);
        orderNumberText = (TextView)rootView.findViewById(R.id.order_number_text);
        paytimeText = (TextView)rootView.findViewById(R.id.course_paytime);
        refundTimeText = (TextView)rootView.findViewById(R.id.refund_time_text);
        refundReasonLayout = (RelativeLayout)rootView.findViewById(R.id.refund_reason_layout);
        refundReasonText = (TextView)rootView.findViewById(R.id.refund_reason_text);
        refundRecordText = (TextView)rootView.findViewById(R.id.refund_record_text);
        refundRecordText.setOnClickListener(this);
        refundButton = (TextView)rootView.findViewById(R.id.refund_button);
        refundButton.setOnClickListener(this);
        contactPhoneText = (TextView)rootView.findViewById(R.id.contact_phone_text);
        contactPhoneText.setOnClickListener(this);
        refundKnowText = (TextView)rootView.findViewById(R.id.refund_know_text);
        refundKnowText.setOnClickListener(this);
        // serviceTimeText gets no listener; only back, record link, refund button, phone and
        // policy text react to taps.
        serviceTimeText = (TextView)rootView.findViewById(R.id.service_time);

    }

    /**
     *  点击事件监听
     *  
     *  @param view
     *  
     */

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.backView) {/*退出Fragment*/
            getSplitFragment().getmBaseFragmentManager().finishFragment();
        } else if (viewId == R.id.refund_record_text) {/*查看已退记录*/
            refundRecordFragment = new SettingRechargeAndRefundRecordFragment();
            refundRecordFragment.ShowSubfragment(getSplitFragment(),
                    refundRecordFragment, false);
        } else if (viewId == R.id.refund_button) {/*去退课*/
            // The button is only shown when the order type is 1 and canRefund is 1, but this check
            // also guards against a tap before the reply arrives.
            if (canRefund == 1) {
                String actualPriceStr = "0";
                // With no refund amount from the server, the dialog shows "0" as the amount.
                if (!StringUtils.isEmpty(refundPrice)) {
                    actualPriceStr = refundPrice;
                }
                int resId = R.string.course_cancel_pay_hint3;
                //如果设置过可退金额且和实际金额不一样
                if (!StringUtils.isEmpty(refundPrice)
                        && !StringUtils.isEmpty(actualPrice)
                        && !refundPrice.equals(actualPrice)) {
                    // Example: refundPrice "80" and actualPrice "100" pick hint4 and show "80";
                    // equal strings, or either one empty, keep hint3.
                    resId = R.string.course_cancel_pay_hint4;
                }
                String msg = getResources().getString(resId, actualPriceStr);
                AlertDialogUtil.showAlertDialog(getActivity(), "确定退课？", msg,
                        "取消", "确定", null, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The refund request runs only when the user confirms; the cancel
                                // button passes null and just closes the dialog.
                                cancelOrder();
                            }
                        });
            }
        } else if (viewId == R.id.contact_phone_text) {/*拨打电话*/
            if (!StringUtils.isEmpty(servicePhone)) {
                // Only the first number of a comma-separated list is offered. For "A,B" the dialog
                // dials A, and a list that starts with a comma shows nothing.
                String[] phones = servicePhone.split(",");
                if (phones != null && phones.length > 0) {
                    if (!StringUtils.isEmpty(phones[0])) {
                        final String phone = phones[0];
                        AlertDialogUtil.showFeedbackAlertDialog(getActivity(),
                                phone, "呼叫", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TelephonyManager tm = (TelephonyManager) getActivity()
                                                .getSystemService(
                                                        Context.TELEPHONY_SERVICE);
                                        // A device with no SIM card gets a toast instead of the
                                        // dialer. ACTION_DIAL only opens the dialer with the
                                        // number filled in and does not place the call.
                                        boolean phoneFeature = tm.hasIccCard();
                                        if (phoneFeature) {
                                            Uri uri = Uri.parse("tel:" + phone);
                                            Intent intent = new Intent(
                                                    Intent.ACTION_DIAL, uri);
                                            startActivity(intent);
                                        } else {
                                            ToastUtils.toastShort(
                                                    getActivity(), "不支持通话功能！");
                                        }
                                    }
                                });
                    }
                }

            }
        } else if (viewId == R.id.refund_know_text) {
            // The policy text is ignored until a reply with at least one policy line has arrived.
            if (refundPolicy != null && refundPolicy.size() > 0) {
                showRefundPolicyDialog();
            }
        }
    
    }
    
    /**
     * 填充订单详情
     * @param resp   订单详情信息
     */
    private void fillOrderDetail(CourseOrderDetailResp resp){
        // These fields are kept for onClick: the phone for dialing, the policy for the dialog, the
        // prices and canRefund for the refund confirmation.
        servicePhone = resp.getServicePhone();
        // Cleared before refilling so that a second reply replaces the old policy lines instead of
        // adding to them.
        refundPolicy.clear();
        if (resp.getRefundPolicy() != null
                && resp.getRefundPolicy().size() > 0) {
            refundPolicy.addAll(resp.getRefundPolicy());
        }
        actualPrice = resp.getActualPrice();
        canRefund = resp.getCanRefund();
        refundPrice = resp.getRefundPrice();//获取可退款金额
        this.courseList.clear();
        if(resp.getCourses() != null && resp.getCourses().size() > 0){
            this.courseList.addAll(resp.getCourses());
        }
        
        // Notified before the visibility check, so an empty reply both clears the adapter and
        // hides the list.
        courseAdapter.notifyDataSetChanged();
        
        if(courseList == null || courseList.size() <= 0){
            courseListView.setVisibility(View.GONE);
        }else{
            courseListView.setVisibility(View.VISIBLE);
        }
        
        //支付方式
        String realPayPayway = resp.getPayMode();//实际支付方式，2-家长代付
        // Built from the digits found in the pay type string, in a fixed order: balance, then
        // WeChat, QQ, Alipay. Each later label gets a "+" prefix when text already exists.
        String payPayway = "";//app所有支付方式
        String payPayway_ = resp.getPayType();
        if(payPayway_ != null && payPayway_.length() > 0){
            // Example: pay type "15" matches "1" for balance and "5" for Alipay, giving
            // "余额+支付宝支付"; with payMode "2" the Alipay label becomes "余额+家长代付".
            if (payPayway_.contains("1") || payPayway_.contains("0")) {
                if (payPayway.length() > 0) {
                    payPayway += "+余额";
                } else {
                    payPayway += "余额";
                }
            }
            if (payPayway_.contains("2")) {
                if (payPayway.length() > 0) {
                    // Whenever payMode is "2", the WeChat, QQ and Alipay branches all write the
                    // parent-pays label instead of their own name.
                    payPayway += !StringUtils.isEmpty(realPayPayway)
                            && "2".equals(realPayPayway.trim()) ? "+家长代付"
                            : "+微信支付";
                } else {
                    payPayway += !StringUtils.isEmpty(realPayPayway)
                            && "2".equals(realPayPayway.trim()) ? "家长代付"
                            : "微信支付";
                }
            }
            if (payPayway_.contains("4")) {
                if (payPayway.length() > 0) {
                    payPayway += !StringUtils.isEmpty(realPayPayway)
                            && "2".equals(realPayPayway.trim()) ? "+家长代付"
                            : "+QQ支付";
                } else {
                    payPayway += !StringUtils.isEmpty(realPayPayway)
                            && "2".equals(realPayPayway.trim()) ? "家长代付"
                            : "QQ支付";
                }
            }
            if (payPayway_.contains("5")) {
                if (payPayway.length() > 0) {
                    payPayway += !StringUtils.isEmpty(realPayPayway)
                            && "2".equals(realPayPayway.trim()) ? "+家长代付"
                            : "+支付宝支付";
                } else {
                    payPayway += !StringUtils.isEmpty(realPayPayway)
                            && "2".equals(realPayPayway.trim()) ? "家长代付"
                            : "支付宝支付";
                }
            }
        }
        if(StringUtils.isEmpty(payPayway)){
            // When the pay type is empty or holds none of the known digits, the method falls back
            // to balance.
            payPayway = "余额";
        }
        payMethodText.setText(payPayway);
        
        //平时单价
        String payPrice_  = resp.getPayPrice();
        //优惠的价格
        String salePrice_ = resp.getSalePrice();
        //已支付的金额
        String payedPrice_ = resp.getPayedPrice();
        //可退的冲币
        String payByCoins_ = resp.getPayByCoins();
        
        // The course total shows the payPrice string as formatted by parseFormatePrice, not the
        // float parsed below.
        coursePriceText.setText(getString(R.string.course_price_text, StringUtils.parseFormatePrice(payPrice_)));
        
        float payPrice = 0.0f;
        float salePrice = 0.0f;
        float payedPrice = 0.0f;
        float payByCoins = 0.0f;
        // Stays empty if a parse fails before it is set; values parsed before the failure keep
        // their numbers and the rest stay 0.
        String orderPrice = "";
        try {
            if (payPrice_ != null && payPrice_.length() > 0) {
                payPrice = Float.valueOf(payPrice_);
            }
            if (salePrice_ != null && salePrice_.length() > 0) {
                salePrice = Float.valueOf(salePrice_);
            }
            if (payedPrice_ != null && payedPrice_.length() > 0) {
                payedPrice = Float.valueOf(payedPrice_);
            }
            if (payByCoins_ != null && payByCoins_.length() > 0) {
                payByCoins = Float.valueOf(payByCoins_);
            }
            if (payPrice == 0.0f) {
                // A zero price skips the subtraction and shows "0.00", so discounts or earlier
                // payments never produce a negative order amount.
                orderPrice = "0.00";
            } else {
                // Example: payPrice 100, salePrice 20, payedPrice 30 give 50.0, which becomes the
                // string "50.0" and is formatted for display.
                orderPrice = payPrice - salePrice - payedPrice + "";
            }
            
        } catch (Exception e) {
            // Parse errors are only logged; the view is still filled with whatever values were
            // reached.
            DebugUtils.d("[app]", e.toString());
        }
        
        orderPriceText.setText(getString(R.string.course_price_text, StringUtils.parseFormatePrice(orderPrice)));
        
        // Both checks are needed: the string must be present and its parsed value above zero, so
        // "0" or an unparsable value hides the discount row.
        if(!StringUtils.isEmpty(salePrice_) && salePrice > 0.0f){//团购优惠
           groupFavoriteLayout.setVisibility(View.VISIBLE);
           // Discount and paid rows show the raw server strings with a leading minus sign; the
           // parsed floats only decide whether the rows are visible.
           groupFavoritePriceText.setText("-" + getString(R.string.course_price_text, StringUtils.parseFormatePrice(salePrice_)));
        }else{
           groupFavoriteLayout.setVisibility(View.GONE);
        }
        
        if(!StringUtils.isEmpty(payedPrice_) && payedPrice > 0.0f){//已付
           paidLayout.setVisibility(View.VISIBLE);
           paidPriceText.setText("-" + getString(R.string.course_price_text, StringUtils.parseFormatePrice(payedPrice_)));
        }else{
           paidLayout.setVisibility(View.GONE);
        }
        
        //取消原因为1-手动取消或2-超时未支付时，支付方式不显示
        int refundType = resp.getRefundType();
        // Refund types 1 and 2 hide the payment-method title and its divider; the method text
        // itself is still set above.
        if(refundType ==1 || refundType ==2){
            methodTitleLayout.setVisibility(View.GONE);
            methodTitleLine.setVisibility(View.GONE);
        }else{
            methodTitleLayout.setVisibility(View.VISIBLE);
            methodTitleLine.setVisibility(View.VISIBLE);
        }
        
        // The coin row needs a nonzero coin amount and an order type other than 2; any nonzero
        // value counts, including a negative one.
        if(payByCoins != 0.0f && resp.getType() != 2){//冲币
           payByLayout.setVisibility(View.VISIBLE);
           payByPriceText.setText("-" + getString(R.string.course_price_text, StringUtils.parseFormatePrice(payByCoins_)));
        }else{
           payByLayout.setVisibility(View.GONE);
        }
        
        // The paid amount is the server's actualPrice, not the orderPrice computed above.
        realPayPriceText.setText(getString(R.string.course_price_text, StringUtils.parseFormatePrice(resp.getActualPrice())));
        
        String orderIdStr = "";
        if(orderBean != null){
            // The order number comes from the bean passed in, not from the reply.
            orderIdStr = orderBean.getOrderId();
        }
        orderNumberText.setText("订单编号：" + orderIdStr);
        paytimeText.setText("下单时间："+DateUtil.getMillisecondFormatDateTo24(resp
                .getPayTime()));
        
        // refundRecordText is only changed inside this branch, so for other order types it keeps
        // its state from the layout or from an earlier reply.
        if (resp.getType() == 3) {//只有已取消订单才显示取消时间／原因
            refundTimeText.setVisibility(View.VISIBLE);
            if (resp.getRefundTime() > 0) {
                refundTimeText.setText("取消时间："
                        + DateUtil.getMillisecondFormatDateTo24(resp
                                .getRefundTime()));
            } else {
                // A refund time of zero or less leaves only the label.
                refundTimeText.setText("取消时间：");
            }
            String refundTypeStr = "";
            // 取消原因，1-手动取消，2-超时未支付，3-课程被取消，4-已退课
            if (refundType == 1) {
                refundTypeStr = "手动取消";
            } else if (refundType == 2) {
                refundTypeStr = "超时未支付";
            } else if (refundType == 3) {
                refundTypeStr = "课程被取消";
            }else if(refundType == 4){
            	refundTypeStr = "已退课";
            }
            // A refund type above 4 still shows the reason row, with an empty reason.
            if (refundType > 0) {
                refundReasonLayout.setVisibility(View.VISIBLE);
                refundReasonText.setText("取消原因：" + refundTypeStr);
                // The record link shows only for types 3 and 4 with an actual price that is
                // neither empty nor the exact string "0".
                if(!StringUtils.isEmpty(resp.getActualPrice()) && !"0".equals(resp.getActualPrice())
                        && (refundType ==3 || refundType ==4)){
                    refundRecordText.setVisibility(View.VISIBLE);
                }else{
                    refundRecordText.setVisibility(View.GONE);
                }
            } else {
                refundReasonLayout.setVisibility(View.GONE);
            }
        } else {
            refundTimeText.setVisibility(View.GONE);
            refundReasonLayout.setVisibility(View.GONE);
        }

        // The button needs both order type 1 and canRefund 1; onClick checks canRefund again
        // before asking.
        if (resp.getType() == 1
                && canRefund == 1) {
            refundButton.setVisibility(View.VISIBLE);
        } else {
            refundButton.setVisibility(View.GONE);
        }
        
        String serviceTimeStr = resp.getServiceTime();
        if (serviceTimeStr != null && serviceTimeStr.length() > 0&&
        		serviceTimeStr.indexOf("8:00-22:00")==-1) {
            serviceTimeStr += " 8:00-22:00";
        }
        serviceTimeText.setText(serviceTimeStr);
    }
    
    private void showRefundPolicyDialog() {
        // refundPolicy is set when the field is declared and never reassigned, so this check
        // always passes.
        if (refundPolicy != null) {
            // The adapter is made once and reused, since it keeps a reference to refundPolicy,
            // which fillOrderDetail refills.
            if (refundPolicyAdapter == null) {
                refundPolicyAdapter = new ReturnStringItemAdapter(
                        getActivity(), refundPolicy);
            }
            // A new content view is inflated on each call, and the shared adapter is attached to
            // it each time.
            View view = View.inflate(getActivity(),
                    R.layout.public_return_coin_dialog_content, null);
            ((TextView) view.findViewById(R.id.return_coin_title))
                    .setText("退课须知");
            ((ListView) view
                    .findViewById(R.id.return_coin_dialog_text_content))
                    .setAdapter(refundPolicyAdapter);
            refundPolicyAdapter.notifyDataSetChanged();
            AlertDialogUtil.showDialogForOneButtonTheme(getActivity(), view,
                    "知道了", null);
        }
    }
    
    
    /** 
      * 请求订单详情
      */
    private void requestOrderDetail(){
        // With no order id, no request is sent and no progress dialog is shown.
        if(orderBean == null || StringUtils.isEmpty(orderBean.getOrderId())){
            return;
        }
        CourserOrderDetailReq req = new CourserOrderDetailReq();
        req.setOrderId(orderBean.getOrderId());
        BaseRequestT<CourserOrderDetailReq>  requestT = new BaseRequestT<CourserOrderDetailReq>(ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<CourseOrderDetailResp>> call = BaseApiService.getService()
                .getApiImp(ScheduleApi.class)
                .courseOrderDetail(UserInfoHelper.getToken(), requestT);
        // Shown just before enqueue; both the success and the code-error callbacks hide it.
        showProgessDialog(R.string.common_note, R.string.common_loading);
        call.enqueue(new BaseCallBackContext<CourseOrderDetailResp, ResponseT<CourseOrderDetailResp>>(
                this, call) {
            @Override
            public void onSucceed(ResponseT<CourseOrderDetailResp> result,
                    Retrofit retrofit) {
                // The super call runs first; this handler only hides the dialog and fills the
                // page.
                super.onSucceed(result, retrofit);
                hidenProgessDialog();
                CourseOrderDetailResp resp = result.getBizData();
                if (resp != null) {
                    fillOrderDetail(resp);
                } else {
                    // A reply without business data shows a parse-failure toast and leaves the
                    // page with its layout defaults.
                    Toast.makeText(context,
                            R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                    DebugUtils.printLogD("[app]","没有数据，显示空数据页面吧1");
                }
            }

            @Override
            public void onCodeError(String erroeCode, String erroeMessage) {
                super.onCodeError(erroeCode, erroeMessage);
                hidenProgessDialog();
                // Code errors are only logged; the page stays unfilled and nothing is retried.
                DebugUtils.printLogD("[app]","访问失败");
                DebugUtils.printLogD("[app]","erroeCode=" + erroeCode);
            }
        });
    }
    /** 
     * 退课
     *  
     */
    private void cancelOrder(){
        // Shown before the request is built, and hidden in both callbacks.
        showProgessDialog(R.string.common_note, R.string.course_cancel_hint);
        CancelOrderReq req = new CancelOrderReq();
        // The cancel request is keyed by the course id and type from the passed order bean, not by
        // the order id.
        req.setSketchId(orderBean.getCourseId());
        req.setSketchType(orderBean.getCourseType());
        BaseRequestT<CancelOrderReq> baseRequest = new BaseRequestT<CancelOrderReq>(
                ProjectConfig.REQUEST_STYLE, req);
        Call<ResponseT<CancelOrderResp>> call = BaseApiService.getService()
                .getApiImp(PayApi.class)
                .cancelOrder(UserInfoHelper.getToken(), baseRequest);
        call.enqueue(new BaseCallBackContext<CancelOrderResp, ResponseT<CancelOrderResp>>(this, call) {
            @Override
            public void onSucceed(ResponseT<CancelOrderResp> result,
                    Retrofit retrofit) {
                super.onSucceed(result, retrofit);
                hidenProgessDialog();
                CancelOrderResp resp = result.getBizData();
                if (resp != null) {
                    // The success toast needs both an empty alert and success == 1. When success
                    // is not 1 and an alert is given, the alert is shown and the broadcasts and
                    // closing the page below are skipped.
                    if(StringUtils.isEmpty(resp.getAlert())){
                        if (resp.getSuccess() == 1) {
                            ToastUtils.showShortToast(context,"退课成功");
                        }
                    } else if (resp.getSuccess() != 1) {
                        ToastUtils.showShortToast(context, resp.getAlert());
                        return;
                    }
                    
                    // One entry per course from the last detail reply, pairing its teacher ids
                    // with its course id; with no courses, no timetable broadcast is sent.
                    if(courseList != null && courseList.size() > 0){//发广播
                        ArrayList<CourseDyncReq> dyncs = new ArrayList<CourseDyncReq>();
                        for (CourseOrderDetailCourseBean bean : courseList) {
                            CourseDyncReq course = new CourseDyncReq();
                            course.setTeaId(bean.getAllTeachersId());
                            course.setSketchId(bean.getCourseId());
                            dyncs.add(course);
                        }
                        BroadCastUtil.sendRereshStuCourseListBroadCast(dyncs);//刷新学生课表界面的课程列表
                    }
                    
                    // The order refresh carries the order id with the value 3.
                    BroadCastUtil.sendRereshSettingMyOrderBroadCast(orderBean.getOrderId(), 3);//刷新我的订单
                    BroadCastUtil.sendRereshMyCourseListBroadCast();//刷新我的课程界面
                    BroadCastUtil.sendRereshCourseIntroduceViewBroadCast();//刷新课程介绍界面
                    // The fragment closes after the broadcasts, so every listening screen is told
                    // before this page goes away.
                    getSplitFragment().getmBaseFragmentManager().finishFragment();
                } else {
                    // Without business data, the page stays open and no broadcast is sent.
                    Toast.makeText(context,
                            R.string.xml_parser_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onCodeError(String erroeCode, String erroeMessage) {
                super.onCodeError(erroeCode, erroeMessage);
                // Only the progress dialog is hidden here; the user gets no message and the page
                // stays open.
                hidenProgessDialog();
            }
        });
    }
    
}
