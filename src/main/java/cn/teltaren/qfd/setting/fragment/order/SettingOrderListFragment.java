/*
 * Lists the user's course orders in a pull-to-refresh list, loading them page by page from the
 * schedule API and reporting the pending-payment count to a Handler set from outside. Pull-down
 * and refreshData reload the first page with a zero time cursor; pull-up sends the last loaded
 * order's time as the cursor and appends the result. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, changes one order's status in place or drops it from a
 * filtered list. Clicking a pending order (type 2) opens a payment dialog, for course types 1 and
 * 2 only after fetching course details; any other order opens a detail fragment. orderList is the
 * same list object the adapter displays, so each change to it is followed by notifyDataSetChanged.
 */
package cn.teltaren.qfd.setting.fragment.order;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.BaseCallBackContext;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseIntroduceReq;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourserOrderReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CourseOrderListResp;
import cn.teltaren.android.qtapplib.http.api.response.schedule.OTMScheduleDetailDto;
import cn.teltaren.android.qtapplib.ui.base.BaseFragment;
import cn.teltaren.android.qtapplib.ui.payment.PaymentDialogFragment;
import cn.teltaren.android.qtapplib.utils.BroadCastUtil;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.KeyboardUtil;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshBase;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.adapter.CourseOrderAdapter;
import cn.teltaren.qfd.setting.R;
import cn.thinkjoy.common.protocol.ResponseT;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 订单列表
 *
 */
public class SettingOrderListFragment extends BaseFragment {
	
	
	/**
	 * Page size for each request; a response with fewer items than this switches the list into
	 * no-more-data mode.
	 */
	private static final int PAGE_SIZE = 20;
	private View rootView;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private CourseOrderAdapter adapter;
	
	/**
	 * Pull type sent to the server: 1 replaces the list from the top, 2 appends after
	 * lastOrderTime.
	 */
	private int pullType = 1;
	//@ 1=下拉刷新，2=上拉加载更多
	private long lastOrderTime;				//集合中的最后一个订单时间
	/**
	 * Handed to the adapter by reference in initListView, so clearing or adding here changes what
	 * the list shows once the adapter is notified.
	 */
	private List<CourseOrderBean> orderList = new ArrayList<CourseOrderBean>();
	private View emptyView;
	
	private PaymentDialogFragment paymentDialog;
	private SettingMyOrderDetail2Fragment detailFragment;
	/**
	 * Lets the progress dialog appear only for the first load; later refreshes rely on the
	 * pull-to-refresh indicator.
	 */
	private boolean firstLoad = true;
	/**
	 * Sent as the request's type filter. A value of 0 makes the receiver keep changed orders in
	 * the list; a positive value makes it remove orders whose new status differs from it.
	 */
	private int orderType = 0;
	private Handler statusHandler;
	/**
	 * Pending-payment count, taken from each successful response and decremented by the receiver.
	 * It is reported to statusHandler as message what=1 with the count in arg1.
	 */
	private int stayOrderCount = 0;
	
	public void setStatusHandler(Handler handler) {
		statusHandler = handler;
	}
	
	public void setOrderType(int type) {
		orderType = type;
	}
	public int getOrderType(){
		return orderType;
	}
	
	private void registerStatusReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadCastUtil.REFRESH_SETTING_OMY_ORDER_STATUS_CHANGE);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(statusChangeReceiver, intentFilter);
	}
	
	private void unregisterStatusReceiver(){
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusChangeReceiver);
	}

	private 	BroadcastReceiver statusChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(BroadCastUtil.REFRESH_SETTING_OMY_ORDER_STATUS_CHANGE.equals(action)){
				// A status change is applied only when both extras are present, the order id is
				// non-empty, the status is 0 or higher and the adapter exists.
				if(intent == null || !intent.hasExtra("orderId") || !intent.hasExtra("status")){
					return;
				}
				
				String orderId = intent.getStringExtra("orderId");
				int status = intent.getIntExtra("status", -1);
				
				if(adapter == null || StringUtils.isEmpty(orderId) || status <= -1 ){
					return;
				}
				
				if(orderList == null || orderList.size() <= 0){
					return;
				}
				
				// Only the first order with a matching id is changed, because of the break below.
				for(int i = 0; i < orderList.size() ; i++){
					CourseOrderBean orderBean = orderList.get(i);
					if(orderBean != null && orderBean.getOrderId().equals(orderId)){
						
						//待支付订单的状态发生变化时，待支付数量减一
						if(orderBean.getType() == 2 && orderBean.getType() != status){
							stayOrderCount  = stayOrderCount - 1 ;
							if(statusHandler != null){
								Message msg = statusHandler.obtainMessage();
								msg.what = 1;
								msg.arg1 = stayOrderCount;
								statusHandler.sendMessage(msg);
							}
						}
						
						//设置订单状态
						orderBean.setType(status);
						// In a filtered list, such as orderType 2, an order that becomes status 1
						// is removed. If pending orders remain, it is also sent as what=2 with the
						// bean in obj.
						if(orderType > 0 && orderType != status){
							//移除订单
							orderList.remove(i);
							if(stayOrderCount > 0 && statusHandler != null){
								Message msg = statusHandler.obtainMessage();
								msg.what = 2;
								msg.obj = orderBean;
								statusHandler.sendMessage(msg);
							}
						}else{
							orderList.get(i).setType(status);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated here rather than in onCreateView, so the same root view is reused whenever the
		// view is recreated.
		firstLoad = true;
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.setting_my_order_list_fragment, null);
		// Registered once per fragment instance; the matching unregister is in onDestroy.
		registerStatusReceiver();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView != null) {
			// Each call builds a new adapter over the same orderList and starts a first-page load.
			initListView(rootView);
		}
		return rootView;
	}

	/**
	 * listview初始化
	 * @param view
	 */
	private void initListView(View view) {
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.setting_lv_order);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new CourseOrderAdapter(context, orderList);
		// BOTH enables pull-down refresh and pull-up load-more at once.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullType = 1;
				lastOrderTime = 0;
				loadOrders(pullType, PAGE_SIZE, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// In no-more-data mode no request is sent. The refresh is ended through
				// refreshHandler, so onRefreshComplete runs in a later message instead of inside
				// this callback.
				if (pullToRefreshListView.getNoMoreDataMode()) {
					refreshHandler.sendEmptyMessage(1);
				}else{
					pullType = 2;
					// With an empty list there is no cursor, so a pull-up falls back to a full
					// first-page refresh.
					if (orderList != null && orderList.size() > 0) {
						CourseOrderBean lastBean = orderList.get(orderList.size() - 1);
						lastOrderTime = lastBean.getOrderTime();
						loadOrders(pullType, PAGE_SIZE, lastOrderTime);
					}else{
						pullType = 1;
						lastOrderTime = 0;
						loadOrders(pullType, PAGE_SIZE, 0);
					}
				}
			}
		});
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		adapter.notifyDataSetChanged();
		
		emptyView = view.findViewById(R.id.data_empty_layout);
		listView.setEmptyView(emptyView);
		updateEmptyState();
		// Hidden right after updateEmptyState so nothing shows before data arrives; the load below
		// calls updateEmptyState again, which shows the empty view again when offline.
		listView.getEmptyView().setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
									final int position, final long id) {
				// The click position is one ahead of the orderList index: position 1 maps to
				// orderList.get(0).
				onOrderClick(orderList.get(position - 1));
			}
		});
		loadOrders(pullType, PAGE_SIZE, 0);
	}
	
	/**
	 * 
	 * @Title: onOrderClick
	 * @Description: 点击订单事件
	 * @param bean 被点击的订单
	 */
	public void onOrderClick(CourseOrderBean bean) {
		// Type 2 is the pending order. Course types 1 and 2 need the course details fetched before
		// the dialog opens; other course types open it without details.
		if (bean.getType() == 2) {
			if (bean.getCourseType() == 1 || bean.getCourseType() == 2) {
				requestOtmDetail(bean);
			} else {
				showPaymentDialog(bean, null);
			}
		} else {
			openOrderDetail(bean);
		}
	}
	
	/**
	 * 
	 * @Title: openOrderDetail
	 * @Description: 打开订单详情
	 */
	public void openOrderDetail(CourseOrderBean bean) {
	    detailFragment = new SettingMyOrderDetail2Fragment();
		Bundle args = new Bundle();
		// The order goes in under "orderbean"; the detail fragment is shown through the split
		// fragment, not the activity's manager.
		args.putParcelable("orderbean", bean);
		detailFragment.setArguments(args);
		detailFragment.ShowSubfragment(getSplitFragment(), detailFragment, false);
		DebugUtils.printLogD("[app]", "接口回调");
	}
	
	/** 
	 * @Title: requestOtmDetail
	 * @Description: 网络获取课程详情后弹出支付对话框
	 */
	private void requestOtmDetail(CourseOrderBean bean) {
		if (bean != null) {
			CourseIntroduceReq req = new CourseIntroduceReq();
			// The order's course id is sent as the sketch id, the same value that
			// showPaymentDialog passes as "sketchId".
			req.setSketchId(bean.getCourseId());
			req.setCourseType(bean.getCourseType());
			
			BaseRequestT<CourseIntroduceReq> requestParam = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, req);
			Call call = BaseApiService.getService().getApiImp(ScheduleApi.class).getOTMDetail(UserInfoHelper.getToken(), requestParam);
			
			showProgessDialog(R.string.common_note, R.string.common_loading);
			call.enqueue(new BaseCallBackContext<OTMScheduleDetailDto, ResponseT<OTMScheduleDetailDto>>(this, call) {
				@Override
				public void onSucceed(ResponseT<OTMScheduleDetailDto> response, Retrofit retrofit) {
					super.onSucceed(response, retrofit);
					SettingOrderListFragment.this.hidenProgessDialog();
					// A missing response or missing biz data shows a parse-failure toast, and no
					// dialog opens.
					if (response != null) {
						OTMScheduleDetailDto dto = response.getBizData();
						if (null != dto) {
							showPaymentDialog(bean, dto);
						} else {
							Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void onCodeError(String errorCode, String errorMsg) {
					super.onCodeError(errorCode, errorMsg);
					SettingOrderListFragment.this.hidenProgessDialog();
				}
			});
		}
	}
	
	/**
	 * 
	 * @Title: showPaymentDialog
	 * @Description: 弹出支付的对话框
	 */
	private void showPaymentDialog(CourseOrderBean bean, OTMScheduleDetailDto dto){
		paymentDialog = null;
		// A new dialog instance is built on each call, replacing any earlier reference.
		paymentDialog = new PaymentDialog();
		Bundle args = new Bundle();
		args.putString("sketchId", bean.getCourseId());
		args.putInt("courseType", bean.getCourseType());
		args.putString("orderId", bean.getOrderId());
		// Details are added only when a fetch produced them; for other course types the dialog
		// gets just ids and types.
		if (dto != null) {
			args.putParcelable("bean", dto);
		}
		args.putInt("fromType", 1);
		paymentDialog.setArguments(args);
		paymentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Shown on the activity's framework fragment manager, matching android.app.DialogFragment,
		// not the support one.
		paymentDialog.show(getActivity().getFragmentManager(), "PaymentDialogFragment");
	}
	
	/** 
	 * @Title: updateEmptyState
	 * @Description: 更改空数据界面
	 * @return 没有网络时返回true
	 */
	private boolean updateEmptyState(){
		// Returns true when there is no network. In that case the empty view shows a no-network
		// message, any refresh or progress is ended, and tapping the empty view retries a
		// first-page load. With a network it shows the no-orders message and removes the retry
		// click.
		boolean isRuturn = false;
		if(!BaseApplication.getInstance().isNetworkAvailable()){
			//检查网络是否打开
			listView.getEmptyView().setVisibility(View.VISIBLE);
			hidenProgessDialog();
			refreshHandler.sendEmptyMessage(1);
			TextView textView = (TextView)emptyView.findViewById(R.id.data_empty_text);
			textView.setText(R.string.data_empty_txt_no_network);
			ImageView iconView = (ImageView)emptyView.findViewById(R.id.data_empty_image);
			iconView.setImageResource(R.drawable.data_empty_icon_no_network);
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pullType = 1;
					lastOrderTime = 0;
					loadOrders(pullType, PAGE_SIZE, 0);
				}
			});
			isRuturn = true;
		}else {
			TextView textView = (TextView) emptyView.findViewById(R.id.data_empty_text);
			textView.setText("暂无订单");
			ImageView iconView = (ImageView) emptyView.findViewById(R.id.data_empty_image);
			iconView.setImageResource(R.drawable.data_empty_icon_no_content);
			emptyView.setOnClickListener(null);
		}
		return isRuturn;
    }
	
	/**
	 * 
	 * @Title: loadOrders
	 * @Description: 获取课程订单列表
	 * @param pullType
	 * @param pageSize
	 * @param dt
	 */
	private void loadOrders(int pullType, int pageSize, long dt) {
		// Offline, no request is built; the empty view already offers the retry.
		if(updateEmptyState()){
			return;
		}
		CourserOrderReq courserOrderReq = new CourserOrderReq();
		courserOrderReq.setDt(dt);
		courserOrderReq.setPullType(pullType);
		courserOrderReq.setSize(pageSize);
		courserOrderReq.setType(orderType);
		BaseRequestT<CourserOrderReq> baseRequestT = new BaseRequestT<>(ProjectConfig.REQUEST_STYLE, courserOrderReq);
		Call call = BaseApiService.getService().getApiImp(ScheduleApi.class).courseOrderList(UserInfoHelper.getToken(), baseRequestT);
		if (firstLoad) {
			firstLoad = false;
			showProgessDialog(R.string.common_note, R.string.common_loading);
		}
		// Inside this callback pullType and pageSize are the method's parameters, so the response
		// is applied with the values of this call even if the field changes before it arrives.
		call.enqueue(new BaseCallBackContext<CourseOrderListResp, ResponseT<CourseOrderListResp>>(this, call) {
			@Override
			public void onSucceed(ResponseT<CourseOrderListResp> response, Retrofit retrofit) {
				super.onSucceed(response, retrofit);
				listView.getEmptyView().setVisibility(View.VISIBLE);
				DebugUtils.printLogD("[app]", "成功了");
				SettingOrderListFragment.this.hidenProgessDialog();
				pullToRefreshListView.onRefreshComplete();
				CourseOrderListResp resp = response.getBizData();
				DebugUtils.printLogD("[app]", "resp=" + resp);
				if (null != resp) {
					//获取待支付课程订单数量
					stayOrderCount = resp.getStayOrderCount();
					if(statusHandler != null){
						Message msg = statusHandler.obtainMessage();
						msg.what = 1;
						msg.arg1 = stayOrderCount;
						statusHandler.sendMessage(msg);
					}
					
					// Type 1 replaces the whole list, and type 2 appends to it. For example, a
					// pull-up that receives 13 items appends them and then sets no-more-data mode,
					// because 13 < 20.
					if (pullType == 1) {
						orderList.clear();
						orderList.addAll(resp.getItems());
					} else if (pullType == 2) {
						orderList.addAll(resp.getItems());
					}
					if (resp.getItems() != null && resp.getItems().size() < pageSize) {
						pullToRefreshListView.setNoMoreDataMode(true);
					} else{
						pullToRefreshListView.setNoMoreDataMode(false);
					}
					
					// The empty view follows the adapter's state after the merge, overriding the
					// unconditional show at the start of this callback.
					if (adapter.isEmpty()) {
						listView.getEmptyView().setVisibility(View.VISIBLE);
					}else{
						listView.getEmptyView().setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
					DebugUtils.printLogD("[app]", "没有数据，显示空数据页面吧1");
					pullToRefreshListView.onRefreshComplete();
					if (adapter.isEmpty()) {
						listView.getEmptyView().setVisibility(View.VISIBLE);
					}else{
						listView.getEmptyView().setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onCodeError(String errorCode, String errorMsg) {
				super.onCodeError(errorCode, errorMsg);
				// Any error code still ends the refresh indicator and progress dialog; the list
				// keeps its previous items.
				pullToRefreshListView.onRefreshComplete();
				SettingOrderListFragment.this.hidenProgessDialog();
				DebugUtils.printLogD("[app]", "访问失败");
				DebugUtils.printLogD("[app]", "erroeCode="+errorCode);
				if (adapter.isEmpty()) {
					listView.getEmptyView().setVisibility(View.VISIBLE);
				}else{
					listView.getEmptyView().setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the fragment.
	 * Every message, whatever its what, only ends the refresh.
	 */
	Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pullToRefreshListView.onRefreshComplete();
		}
	};
	
	public void refreshData(){
		DebugUtils.d("[app]", "===fragment==refreshData=");
		// lastOrderTime is not reset here, but the cursor sent is 0 anyway.
		pullType = 1;
		loadOrders(pullType, PAGE_SIZE, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterStatusReceiver();
	}

	//将订单插入列表顶部
	public void insertOrderAtTop(CourseOrderBean bean) {
		// The bean is added only when the list already has orders; with an empty list it is
		// dropped, and the empty view stays.
		if(bean != null && orderList != null && orderList.size() > 0){
			orderList.add(0, bean);
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The payment dialog of an unpaid order; a named class, because the fragment manager
	 * recreates a dialog fragment by its class name.
	 */
	public static class PaymentDialog extends PaymentDialogFragment {
			
			/**
			 * Empty override: a payment result does not change this list here.
			 */
			@Override
			public void successPay(boolean success) {
			}
			
			@Override
			public void showTimeDialog() {
			}
			
			@Override
			public void closePayDialog() {
				// Closing the dialog also hides the soft keyboard for the host activity.
				KeyboardUtil.closeKeyboard(getActivity());
			}
	}
}
