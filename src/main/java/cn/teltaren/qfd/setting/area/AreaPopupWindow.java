/*
 * Shows a popup with a province wheel linked to a city wheel, and on OK hands the chosen province
 * to a listener with its area list cut down to the chosen city. The constructor sets up the
 * window: its layout, the given width, height that wraps its content, focus, a slide animation and
 * a translucent background. setAreaData must run before OK can respond, because it finds the two
 * pickers, links each to the other, fills them and attaches the click listener. A finger lift on
 * the content view dismisses the window.
 */
package cn.teltaren.qfd.setting.area;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.bean.baseData.CityBean;
import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;
import cn.teltaren.qfd.setting.R;

import com.aigestudio.wheelpicker.widget.curved.AreaCityPicker;
import com.aigestudio.wheelpicker.widget.curved.AreaProvincePicker;

import java.util.ArrayList;

public class AreaPopupWindow extends PopupWindow implements View.OnClickListener{

	private View contentView;
	private AreaCityPicker areaCityPicker;
	private AreaProvincePicker areaProvincePicker;
	
	private int width;

	private  OnAreaSelectedListener listener;
	
	public AreaPopupWindow(Context context,View.OnClickListener itemsOnClick,int width,OnAreaSelectedListener listener) {
		super(context);
		
		this.width=width;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.setting_area_layout, null);
		this.listener=listener;
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		 // 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		

		// 触屏抬起时销毁弹出框
		contentView.setOnTouchListener(new View.OnTouchListener() {

			// Returns true for every event, so the content view consumes each touch that reaches
			// it and any touch release there closes the popup.
			public boolean onTouch(View v, MotionEvent event) {

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});

	}

	/**
	 * datas must hold at least one province; datas.get(0) on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public void setAreaData(ArrayList<ProvinceBean> datas){

		okButton=(TextView) contentView.findViewById(R.id.setting_area_ok_id);
		okButton.setOnClickListener(this);

		areaProvincePicker =(AreaProvincePicker)contentView.findViewById(R.id.app_view);
		areaCityPicker =(AreaCityPicker)contentView.findViewById(R.id.acp_view);

		// The pickers are linked in both directions before data is set, so each can update the
		// other when the user scrolls.
		areaProvincePicker.setAreaCityPicker(areaCityPicker);
        areaProvincePicker.setProvinces(datas);
		areaCityPicker.setAreaProvincePicker(areaProvincePicker);
		// Seeds the city wheel with the first province's areas, so it has entries before any
		// province is scrolled.
		areaCityPicker.setCities(datas.get(0).getAreaList());

	}

	private TextView okButton;
	private ProvinceBean selectedProvince;

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.setting_area_ok_id){

			// With no selected province nothing happens and the popup stays open.
			selectedProvince=areaProvincePicker.getSelectProvinceBean();
			if(selectedProvince!=null) {
				ArrayList<CityBean> cbs=new ArrayList<>();
				cbs.add(areaCityPicker.getSelectcitybean());
				// Replaces the selected province's area list with a one-element list of the chosen
				// city, so the listener receives a single province and city pair.
				selectedProvince.setAreaList(cbs);
				listener.onAreaSelected(selectedProvince);
				dismiss();
			}
		}

	}


	/**
	 * Receives the chosen province after OK; it is called before the popup is dismissed.
	 */
	public interface OnAreaSelectedListener{
		public void onAreaSelected(ProvinceBean bean);

	}

}
