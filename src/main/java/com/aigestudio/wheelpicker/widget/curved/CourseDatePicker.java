package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The app's course date wheel: the next DAYS days from today, the given calendar's day selected;
 * picking a day sets year, month and day on that calendar.
 */
public class CourseDatePicker extends ListView implements AdapterView.OnItemClickListener {

    private static final int DAYS = 60;
    private Calendar calendar;
    private final List<Calendar> days = new ArrayList<>();

    public CourseDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    /** Shows the days and selects the calendar's day; later picks change this calendar. */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        days.clear();
        List<String> names = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        int selected = 0;
        for (int i = 0; i < DAYS; i++) {
            Calendar item = (Calendar) day.clone();
            item.add(Calendar.DAY_OF_YEAR, i);
            if (item.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && item.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                selected = i;
            }
            days.add(item);
            names.add(format.format(item.getTime()));
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        setItemChecked(selected, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Calendar day = days.get(position);
        calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }
}
