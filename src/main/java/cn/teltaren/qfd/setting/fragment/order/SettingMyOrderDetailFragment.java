/*
 * Shows one course order's details from a CourseOrderBean passed in the fragment arguments under
 * the key "orderbean". onCreate inflates the layout itself and, only when the bean is present,
 * fills it through initViews. onCreateView then just hands back that prebuilt view, so onCreate
 * must have run first. The shown price, the amount paid, the pay method label and the refund-time
 * row are all derived from the bean's price string and its type.
 */
package cn.teltaren.qfd.setting.fragment.order;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderBean;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.qfd.setting.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Detail page for a single order; it is shown inside a split fragment whose fragment manager is
 * also used to close it.
 */
public class SettingMyOrderDetailFragment extends BaseFragment implements View.OnClickListener{
	
	private static String TAG = SettingMyOrderDetailFragment.class.getName();
	
	private TextView titleText;
	private LinearLayout backLayout;
	
	private CourseOrderBean orderBean;
	private Bundle arguments;
	private View rootView;
	
	/** 课程名称 **/
	private TextView courseNameText;
	/** 支付时间(显示在支付方式下面),服务期限 **/
	private TextView payTimeText,payTimeDetailText,serviceTimeText,phoneText;
	/** 支付方式 **/
	private TextView payMethodText;
	/** 价格 **/
	private TextView priceText;
	/** 使用余额或红包的布局 **/
	private RelativeLayout payByLayout;
	/** 使用余额或红包的价格 **/
	private TextView payByPriceText;
	/** 实际付款的价格 **/
	private TextView realPayPriceText;
	
	private TextView refundTimeText;
	
	private Handler handler;
	
	private TextView courseTypeText;

	/**
	 * Returns the view already inflated and filled in onCreate instead of inflating with the given
	 * inflater and container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and attachToRoot false; the view is attached later, when
        // onCreateView returns it.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_my_order_detail_fragment, null, false);
        
        arguments = getArguments();
        if (arguments != null) {
        	orderBean = (CourseOrderBean)arguments.getParcelable("orderbean");
			DebugUtils.printLogD("[app]", "bean="+orderBean);
        }
        
        // Without a bean, initViews is skipped and every text keeps its layout default.
        if (orderBean != null) {
        	initViews();
		}
    }
	
	/**
     * @Title: initViews
     * @Description: 初始化布局文件
     */
    private void initViews(){
    	titleText = (TextView)rootView.findViewById(R.id.actionbar_title);
    	titleText.setText("订单详情");
    	backLayout = (LinearLayout)rootView.findViewById(R.id.backView);
    	backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button pops this fragment off the split fragment's own manager rather
				// than the activity back stack.
				getSplitFragment().getmBaseFragmentManager().finishFragment();
			}
		});
    	String price = orderBean.getPayPrice();
    	courseNameText = (TextView)rootView.findViewById(R.id.course_name);
    	courseNameText.setText(orderBean.getTitle());
    	payTimeText = (TextView)rootView.findViewById(R.id.course_paytime);
    	payMethodText = (TextView)rootView.findViewById(R.id.course_pay_method_text);
    	priceText = (TextView)rootView.findViewById(R.id.course_price_text);
    	
    	// The raw price string goes into the resource format unchanged; only the paid amount below
    	// is reformatted to two decimals.
    	priceText.setText(getString(R.string.course_price_text, price));
    	
    	payByLayout = (RelativeLayout)rootView.findViewById(R.id.course_pay_by_layout);
    	payByPriceText = (TextView)rootView.findViewById(R.id.course_pay_by_price_text);
    	// realPrice stays empty if parsing throws, so the paid-price line then shows the resource
    	// format with an empty amount.
    	String realPrice = "";
    	float priceF = 0.0f;
    	float payPriceF = 0.0f;
    	try {
    		if (price != null) {
    			if (price.length() > 0) {
    				// A null or empty price leaves priceF at 0, which later yields "0.00".
    				// Non-numeric text makes Float.valueOf throw NumberFormatException, which the
    				// catch below logs.
    				priceF = Float.valueOf(price);
    			}
    		}
    		// The balance is fixed at 0 here, so the pay-by layout is hidden and the paid amount
    		// always equals the price.
    		float balanceF = 0.0f;
			if (balanceF == 0.0f) {
				payByLayout.setVisibility(View.GONE);
			}else{
				payByLayout.setVisibility(View.VISIBLE);
			}
    		
    		if (priceF == 0) {
    			realPrice = "0.00";
    		}else{
    			payPriceF = priceF - balanceF;
    			if (payPriceF == 0.0f) {
    				realPrice = "0.00";
				} else{
					// Locale.US keeps '.' as the decimal separator on any device locale. The
					// pattern ".00" has no required integer digit: 12.5 gives "12.50", but 0.5
					// gives ".50", which the check below turns into "0.50".
					realPrice = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US)).format(payPriceF);
					if (realPrice != null) {
	    				if (realPrice.length() > 0) {
	    					if (realPrice.startsWith(".")) {
								realPrice = "0"+realPrice;
							}
						}
	    			}
				}
    		}
    	} catch (Exception e) {
			DebugUtils.d("[app]", e.toString());
    	}
    	realPayPriceText = (TextView)rootView.findViewById(R.id.course_real_pay_price_text);
    	realPayPriceText.setText(getString(R.string.course_price_text, realPrice));
    	
    	payTimeDetailText = (TextView)rootView.findViewById(R.id.course_paytime2);
    	// The pay time is passed to DateUtil as a millisecond value and shown in 24-hour form.
    	payTimeDetailText.setText("支付时间："+DateUtil.getMillisecondFormatDateTo24(orderBean.getPayTime()));
    	refundTimeText = (TextView)rootView.findViewById(R.id.refund_time);
    	phoneText = (TextView)rootView.findViewById(R.id.course_phone);
    	serviceTimeText = (TextView)rootView.findViewById(R.id.service_time);
    	
    	courseTypeText = (TextView) rootView.findViewById(R.id.course_type2);
        // Course types other than 1 and 2 leave the label with its layout text.
        if (orderBean.getCourseType() == 1) {
			courseTypeText.setText(R.string.course_type_special_subject);
		}else if (orderBean.getCourseType() == 2) {
			courseTypeText.setText(R.string.course_type_series);
		}
        
    	String payMethod = "";
    	// The label is empty when both price and paid amount are nonzero, and "余额" otherwise. With
    	// the balance at 0, the price "12.5" gives an empty label, while "0", an empty price or an
    	// unparsable price gives "余额".
    	if (!(priceF == 0.0f || payPriceF == 0.0f)) {
			payMethod = "";
		}else{
			payMethod = "余额";
		}
    	payMethodText.setText(payMethod);
    	
    	// Type 1 hides the refund-time row and type 2 shows it; any other type keeps the layout's
    	// visibility.
    	if (orderBean.getType() == 1) {
    		DebugUtils.printLogD("[app]", "这个是已经付款了");
			refundTimeText.setVisibility(View.GONE);
		} else if (orderBean.getType() == 2) {
			refundTimeText.setVisibility(View.VISIBLE);
		}
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
