/*
 * Inflates the photo-source layout, hands both buttons the caller's listener and shows the result
 * as a full-width popup as tall as its content. The caller tells the buttons apart by view id. The
 * popup takes focus and can close on an outside touch.
 */
package cn.teltaren.android.qtapplib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.teltaren.android.qtapplib.R;

/**
 * 选择图片来源的ppwindow：拍照（btn_take_photo）或从相册选择（btn_pick_photo），点击交给调用方的listener。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own size params are not applied, and the
		// popup size comes from setWidth and setHeight.
		View menuView = inflater.inflate(R.layout.select_pic_popup_window, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Together with setOutsideTouchable, this background lets an outside touch or the back key
		// close the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}
}
