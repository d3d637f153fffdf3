/*
 * Holds the cities of one province as a single-choice list. The province picker passes the chosen
 * province's cities into setCities, which rebuilds the rows from each city's name and checks row
 * 0. Row clicks move the selected index, and getSelectcitybean reads the city back through that
 * index.
 */
package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.teltaren.android.qtapplib.bean.baseData.CityBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The app's city wheel: the cities of the province chosen in the joined province wheel, the
 * first selected at the start.
 */
public class AreaCityPicker extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Rows are built from this list in order, so a row position indexes straight into it; it
     * starts empty, so getSelectcitybean gives null before the first setCities.
     */
    private List<CityBean> cities = new ArrayList<>();
    private AreaProvincePicker areaProvincePicker;
    private int selected;

    public AreaCityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    public void setAreaProvincePicker(AreaProvincePicker areaProvincePicker) {
        this.areaProvincePicker = areaProvincePicker;
    }

    /** Shows the cities; none when the province has no list. */
    public void setCities(Collection<CityBean> datas) {
        // Copying detaches the rows from the caller's collection; a null collection becomes an
        // empty list and an empty adapter.
        cities = datas == null ? new ArrayList<CityBean>() : new ArrayList<>(datas);
        List<String> names = new ArrayList<>();
        for (CityBean bean : cities) {
            names.add(bean.getAreaName());
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        selected = 0;
        setItemChecked(0, true);
    }

    public CityBean getSelectcitybean() {
        // With no cities, selected stays 0 and 0 < 0 fails, so null comes back instead of an
        // IndexOutOfBoundsException.
        return selected < cities.size() ? cities.get(selected) : null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = position;
    }
}
