package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.teltaren.android.qtapplib.bean.baseData.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's province wheel: one row per province, the first selected at the start; picking a
 * province hands its cities to the joined city wheel.
 */
public class AreaProvincePicker extends ListView implements AdapterView.OnItemClickListener {

    private List<ProvinceBean> provinces = new ArrayList<>();
    private AreaCityPicker areaCityPicker;
    private int selected;

    public AreaProvincePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    public void setAreaCityPicker(AreaCityPicker areaCityPicker) {
        this.areaCityPicker = areaCityPicker;
    }

    /** Shows the provinces. */
    public void setProvinces(List<ProvinceBean> datas) {
        provinces = datas;
        List<String> names = new ArrayList<>();
        for (ProvinceBean bean : datas) {
            names.add(bean.getProvinceName());
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        selected = 0;
        setItemChecked(0, true);
    }

    /** A copy of the chosen province: the caller may write into it, the listed one stays whole. */
    public ProvinceBean getSelectProvinceBean() {
        if (selected >= provinces.size()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        provinces.get(selected).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ProvinceBean copy = ProvinceBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = position;
        if (areaCityPicker != null) {
            areaCityPicker.setCities(provinces.get(position).getAreaList());
        }
    }
}
