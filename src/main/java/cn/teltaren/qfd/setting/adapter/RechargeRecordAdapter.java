/*
 * Binds payment log rows into setting_recharge_and_refund_record_item. Pay type 1 is shown as a
 * recharge and type 2 as a refund, each with its own icon, amount color, title and remark. Every
 * row also shows the formatted pay time and the amount.
 */
package cn.teltaren.qfd.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.userInfo.PayLogsBean;
import cn.teltaren.android.qtapplib.utils.DateUtil;
import cn.teltaren.qfd.setting.R;

import java.util.List;

/**
 * 充值记录适配器
 */

public class RechargeRecordAdapter extends BaseListAdapter<PayLogsBean>
{
	/**
	 * Used to resolve the amount colors for both pay types.
	 */
	private Context           adapterContext;  

	public RechargeRecordAdapter(Context context, List<PayLogsBean> data)
	{
		super(context, data);
 
		this.adapterContext = context;		
	}
 
	@Override
	public void bindView(ViewHolder holder, int position, ViewGroup parent)
	{ 
		Context context = holder.getRootView().getContext();
		
		ImageView iconImg = (ImageView) holder.getView(R.id.record_icon_image);	
		
		TextView titleTxt = (TextView) holder.getView(R.id.record_name);
		TextView timeTxt = (TextView) holder.getView(R.id.record_time);
		TextView priceTxt = (TextView) holder.getView(R.id.record_num);
		TextView remarkTxt = (TextView) holder.getView(R.id.record_remark);
		 
		// Pay types other than 1 and 2 show an empty title and remark, while the icon and amount
		// color keep whatever the recycled row had.
		String title = "";
		String remark = "";
		PayLogsBean payLogsModel = this.getItem(position);
		
		// A null bean leaves every view of the recycled row unchanged.
		if(payLogsModel != null){
			// 支付类型 1：充值 2：退款
			if(payLogsModel.getPayType() == 1){
				iconImg.setImageResource(R.drawable.setting_recharge_icon);
				priceTxt.setTextColor(adapterContext.getResources().getColor(R.color.app_theme_color));
				
				title = "账户充值";
				remark = "充值";
			} else if(payLogsModel.getPayType() == 2){
				iconImg.setImageResource(R.drawable.setting_refund_icon);
				priceTxt.setTextColor(adapterContext.getResources().getColor(
						R.color.setting_balance_record_refund_color));
				
				title = "退至账户";
				remark = "退款";
			}
			titleTxt.setText(title);
			// The pay time is formatted by DateUtil.getDateForBusiness.
			timeTxt.setText(DateUtil.getDateForBusiness(payLogsModel.getPayTime()));
			// Both recharges and refunds show a plus sign. A price of 50 shows as +50元.
			priceTxt.setText("+" + payLogsModel.getPrice() + "元");
			remarkTxt.setText(remark);
		}		
	}

	@Override
	public int resolveViewType(View contentView, int position)
	{
		return R.layout.setting_recharge_and_refund_record_item;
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

	@Override
	public ViewHolder.LayoutSize createHolderFactory()
	{
		return null;
	}



}
