package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The app's start time wheel: the 48 half hours of a day, the given calendar's selected; picking
 * one sets hour and minute on that calendar.
 */
public class CourseHourPicker extends ListView implements AdapterView.OnItemClickListener {

    private Calendar calendar;

    public CourseHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    /** Shows the half hours and selects the calendar's; later picks change this calendar. */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            names.add(String.format(Locale.CHINA, "%02d:%02d", i / 2, i % 2 * 30));
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        setItemChecked(calendar.get(Calendar.HOUR_OF_DAY) * 2 + calendar.get(Calendar.MINUTE) / 30, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        calendar.set(Calendar.HOUR_OF_DAY, position / 2);
        calendar.set(Calendar.MINUTE, position % 2 * 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
