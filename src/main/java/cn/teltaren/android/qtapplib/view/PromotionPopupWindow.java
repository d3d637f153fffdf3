/*
 * Builds a popup that lists promotion description strings, one inflated row per string, and shows
 * it below an anchor view. The constructor does all the setup, so getPopupWindow and
 * setShowAsDropDown both work on an already configured window.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.utils.DimensionUtil;

/**
 * 充值活动查询popupwindow
 *
 */
public class PromotionPopupWindow {

	private  PopupWindow mPopupWindow;//活动弹框
	
	private LinearLayout linearLayout;//动态添加活动的标题和描述字段
	
	private View contain;
	
	public PromotionPopupWindow(Context mContext, String[ ] promotionDescs){
		init(mContext, promotionDescs);
	}
	
	private void init(Context mContext, String[ ] promotionDescs) {
		contain = View.inflate(mContext, R.layout.courseslist_return_coin_dialog_content, null);
		linearLayout = (LinearLayout) contain.findViewById(R.id.courseslist_return_coin__content_linearlayout);
		// Clears any rows already in the inflated layout so only rows for the given strings
		// remain.
		linearLayout.removeAllViews();
		
		// A null array counts as zero length, so the list stays empty but the popup is still
		// built.
		int length = promotionDescs == null ? 0 : promotionDescs.length;
		if(promotionDescs != null && length > 0){
			for(int i = 0;i <length;i++){
				View view = View.inflate(mContext, R.layout.public_courseslist_return_coin_dialog_content_item, null);
				TextView textView = (TextView) view.findViewById(R.id.app_courselist_return_promotionDesc);
				textView.setText(promotionDescs[i]);
				linearLayout.addView(view);
			}
			
		}
		
		mPopupWindow = new PopupWindow(contain);
		// Setting a background lets the outside-touchable setting below take effect, so a tap
		// outside closes the window.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Width is fixed at 230 dp converted to pixels, and height follows the rows.
		mPopupWindow.setWidth(DimensionUtil.dip2px(mContext, 230.0f));
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setOutsideTouchable(true); 
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}
	/**
	 * 此方法可设置popupwindow显示在指定的控件下面
	 * @param view 
	 * @param context
	 */
	public void setShowAsDropDown(View view, Context context) {
		if(mPopupWindow!=null){
			int[] arrayOfInt = new int[2];
			view.getLocationOnScreen(arrayOfInt);
			// Shifts the popup left by half its width, then 10 dp back to the right. For example,
			// a width of 460 px with 10 dp as 20 px gives an x offset of -210.
			mPopupWindow.showAsDropDown(view, -mPopupWindow.getWidth()/2+DimensionUtil.dip2px(context, 10.0f), 0);
		}
	}

}
