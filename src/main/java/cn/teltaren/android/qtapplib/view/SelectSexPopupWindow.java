/*
 * Builds a vertical column with one empty TextView per item, each sending clicks to the caller's
 * listener, inside a focusable popup of the given width. The texts arrive only through setText,
 * which fills row i from items[i]. setText must therefore run before the popup shows, or the rows
 * stay blank.
 */
package cn.teltaren.android.qtapplib.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 性别选择的ppwindow：每一项一行文字（第一项为标题），点击的TextView交给调用方的listener，由它按文字判断。
 */
public class SelectSexPopupWindow extends PopupWindow {

	private LinearLayout mMenuView;
	private String[] items;

	public SelectSexPopupWindow(Activity activity, View.OnClickListener itemsOnClick, int width, String[] items) {
		super(activity);
		// The array itself is kept, not copied, so changes made to it later show at the next
		// setText.
		this.items = items;
		mMenuView = new LinearLayout(activity);
		mMenuView.setOrientation(LinearLayout.VERTICAL);
		// items must not be null, and an empty array gives an empty popup.
		for (int i = 0; i < items.length; i++) {
			TextView item = new TextView(activity);
			item.setOnClickListener(itemsOnClick);
			mMenuView.addView(item);
		}
		setContentView(mMenuView);
		setWidth(width);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}

	/** Puts the items' texts on their rows; call before showing. */
	public void setText() {
		// Relies on the column's children matching items one to one, in order.
		for (int i = 0; i < items.length; i++) {
			((TextView) mMenuView.getChildAt(i)).setText(items[i]);
		}
	}
}
