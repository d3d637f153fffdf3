/*
 * A focusable popup that lists grades through an adapter in a non-scrolling list, with a title row
 * that can be hidden. The caller supplies the item click listener, the width and the grade list.
 * The constructor inflates the layout, wires the adapter and listener, and sets the window so
 * touches outside close it. onShowTitle toggles the title row afterwards.
 */
package cn.teltaren.android.qtapplib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.adapter.PublicGradeSelectAdapter;
import cn.teltaren.android.qtapplib.bean.baseData.GradeBean;
import cn.teltaren.android.qtapplib.R;

import java.util.List;

/**
 * 公共年级选择的ppwindow
 *
 */
public class SelectGradePopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView mtitleview;
	private NoScrollListView public_grade_nslv;
	private PublicGradeSelectAdapter publicGradeSelectAdapter;
	/**
	 * Kept as given, and the adapter receives the same reference.
	 */
	private List<GradeBean> gradeBeanList;
	private LinearLayout linear_popup_title_id;

	public SelectGradePopupWindow(Activity activity, 
			AdapterView.OnItemClickListener itemClickListener,
			int width,List<GradeBean> gradeBeanList) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_select_grade_layout, null);
		this.gradeBeanList=gradeBeanList;
		linear_popup_title_id=(LinearLayout)mMenuView.findViewById(R.id.linear_popup_title_id);
		mtitleview = (TextView) mMenuView.findViewById(R.id.popup_title);
		public_grade_nslv=(NoScrollListView) mMenuView.findViewById(R.id.public_grade_nslv);
		// Row clicks go straight to the caller's listener.
		public_grade_nslv.setOnItemClickListener(itemClickListener);
		publicGradeSelectAdapter=new PublicGradeSelectAdapter(activity,gradeBeanList);
		public_grade_nslv.setAdapter(publicGradeSelectAdapter);
		setContentView(mMenuView);
		setWidth(width);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focus lets the window take key events such as back.
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);//赋予透明
		// A background is set so the outside-touch setting takes effect.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		// Touches that reach the root view without being handled by a child such as the list
		// dismiss the popup when the finger lifts. Returning true claims the whole gesture, so the
		// UP event does arrive.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});

	}

	public void setText() {
		

	}

	/**
	 * GONE takes the title row out of the layout, so the wrap-content height shrinks. The null
	 * check covers a layout without that id.
	 */
	public void onShowTitle(boolean show) {

		if (null != linear_popup_title_id) {
			if (show)
				linear_popup_title_id.setVisibility(View.VISIBLE);
			else
				linear_popup_title_id.setVisibility(View.GONE);
		}
	}

	

}
