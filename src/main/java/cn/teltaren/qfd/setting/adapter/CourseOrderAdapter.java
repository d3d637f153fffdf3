/*
 * Binds course orders into rows of setting_my_order_item, showing cover, title, price, a course
 * type label and a colored payment status. locateOrder finds an order by id and posts its row
 * index to refreshHandler, which calls refreshStatusAt to rewrite only that row's status text. The
 * new status is read from the bean's getType, so the bean must already hold it when locateOrder is
 * called. The refresh needs the ListView handed over through setListView and touches only rows
 * that are on screen.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.schedule.CourseOrderBean;
import cn.teltaren.android.qtapplib.utils.StringUtils;
import cn.teltaren.android.qtapplib.utils.image.ImageLoaderTools;
import cn.teltaren.android.qtapplib.utils.image.ImageUtil;
import cn.teltaren.qfd.setting.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 课程订单的适配器
 */
public class CourseOrderAdapter extends BaseListAdapter<CourseOrderBean>
{
	/**
	 * Used only to resolve status text colors in setStatusText.
	 */
	private Context    				context;

	private ImageLoader				imageLoader = ImageLoader.getInstance();

	/**
	 * Stays null until setListView is called; refreshStatusAt returns without change while it is
	 * null.
	 */
	private ListView listView;
	private DisplayImageOptions		displayOptions;
	
	public CourseOrderAdapter(Context context, List<CourseOrderBean> data)
	{
		super(context, data);
		this.context = context;
	}

	public void setListView(ListView listView){
		this.listView = listView;
	}
	
	@Override
	public ViewHolder.LayoutSize createHolderFactory()
	{
		return null;
	}

	@Override
	public void bindView(ViewHolder holder, int position, ViewGroup parent)
	{
		CourseOrderBean					orderBean = getItem(position);
		View 							lineView = (View) holder
				.getView(R.id.bottom_line1);
		ImageView 						courseIconImg = (ImageView) holder
				.getView(R.id.all_course_cover_img);
		TextView 						courseTxt = (TextView) holder
				.getView(R.id.tv_title);
		TextView 						moneyTxt = (TextView) holder
				.getView(R.id.my_money);
		TextView 						orderTypeTxt = (TextView) holder
				.getView(R.id.course_type);
		TextView 						orderStatusTxt = (TextView) holder
				.getView(R.id.course_status);
		// Rows are recycled, so the divider is set in both branches. With 5 orders only position 4
		// hides it.
		if (position == getCount() - 1)
		{
			lineView.setVisibility(View.GONE);
		}
		else
		{
			lineView.setVisibility(View.VISIBLE);
		}
		
		ImageLoaderTools.displayImage(ImageUtil.getImageUrl(orderBean.getCoverUrl(), 3),
				courseIconImg);

		courseTxt.setText(orderBean.getTitle());

		moneyTxt.setText("￥" + orderBean.getPayPrice());

		// A course type other than 1, 2 or 3 keeps the empty label, which also clears text left by
		// a recycled row.
		String typeText = "";
		// 课程类型：1-专题课 2-系列课 3-专题
		if (orderBean.getCourseType() == 2)
		{
			typeText = "系列课";
		}
		else if (orderBean.getCourseType() == 1)
		{
			typeText = "专题课";
		}
		else if (orderBean.getCourseType() == 3)
		{
			typeText = "专题";
		}
		orderTypeTxt.setText(typeText);
		// 类型：1:已支付 2:待支付 3:已取消
		setStatusText(orderStatusTxt, orderBean.getType());
	}
	
	/**
	 * Shared by bindView and refreshStatusAt so both paths give the same label and color. Pending
	 * gets course_color_fa4848 and the other two get the black text color. Any other value sets
	 * empty text and keeps the color the view already had.
	 */
	private void setStatusText(TextView view,int orderType){
		String statusText = "";
		if (orderType == 1)
		{
			view.setTextColor(context.getResources().getColor(R.color.color_black_text));
			statusText = "已支付";
		}
		else if (orderType == 2)
		{
			statusText = "待支付";
			view.setTextColor(context.getResources()
					.getColor(R.color.course_color_fa4848));
		}
		else if (orderType == 3)
		{
			statusText = "已取消";
			view.setTextColor(context.getResources().getColor(R.color.color_black_text));
		}
		
		view.setText(statusText);
	}

	@Override
	public int resolveViewType(View contentView, int position)
	{
		return R.layout.setting_my_order_item;
	}
	
	/**
	 * Built without an explicit Looper, so it is bound to the looper of the thread that created
	 * the adapter. Messages from locateOrder therefore update the row on that thread rather than
	 * inside the caller's stack.
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			refreshStatusAt(msg.arg1);
		}
	};
	
	/**
	 * 定位到订单位置并刷新其状态
	 * @param orderId
	 * @param status
	 */
	public void locateOrder(String orderId,int status){
		if(StringUtils.isEmpty(orderId)){
			return;
		}
		
		// Linear scan that stops at the first match, so with duplicate ids only the first row is
		// refreshed. An index of -1 means no match, and nothing is posted.
		int index = -1;
		for(int i=0;i<getCount();i++){
			CourseOrderBean bean = getItem(i);
			if(orderId.equals(bean.getOrderId())){
				index = i;
				break;
			}
		}
		if(index > -1){
			Message msg = refreshHandler.obtainMessage();
			msg.arg1 = index;
			refreshHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The adapter position minus the first visible position gives the child index. With first
	 * visible 10 and position 12, child 2 is updated. Off-screen rows give a null child and are
	 * skipped; bindView sets their status when they scroll back in.
	 */
	private void refreshStatusAt(int position){
		if(listView == null){
			return;
		}
		
		int firstPosition = listView.getFirstVisiblePosition();    
		View view = listView.getChildAt(position - firstPosition);
		if(view == null){
			return;
		}
		
		CourseOrderBean orderBean = getItem(position);
		TextView orderStatusTxt = (TextView) view.findViewById(R.id.course_status);
		
		if(orderStatusTxt != null && orderBean != null){
			setStatusText(orderStatusTxt, orderBean.getType());
		}
	}
	
	
	@Override
	public int getLayoutResId(int position)
	{
		return 0;
	}

	@Override
	public int getItemKind(int position)
	{
		return 0;
	}
}
