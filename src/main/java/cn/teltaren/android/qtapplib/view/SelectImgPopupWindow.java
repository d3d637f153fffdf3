package cn.teltaren.android.qtapplib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;

/**
 * 选择头像来源的ppwindow：拍照（tv_take_pic）或从相册选择（tv_select_pic），点击交给调用方的listener。
 */
public class SelectImgPopupWindow extends PopupWindow {

	private View mMenuView;

	/**
	 * @param titles the two labels (take, pick) in place of the layout's; null keeps the layout's
	 */
	public SelectImgPopupWindow(Activity activity, View.OnClickListener itemsOnClick, int width, String[] titles) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_select_img_layout, null);
		TextView takePic = (TextView) mMenuView.findViewById(R.id.tv_take_pic);
		TextView selectPic = (TextView) mMenuView.findViewById(R.id.tv_select_pic);
		if (titles != null) {
			takePic.setText(titles[0]);
			selectPic.setText(titles[1]);
		}
		takePic.setOnClickListener(itemsOnClick);
		selectPic.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(width);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null background lets an outside touch or the back key close the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}
}
