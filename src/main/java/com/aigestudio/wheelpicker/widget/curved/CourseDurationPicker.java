package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's course length wheel: 30 to 180 minutes in steps of 15; getDuration gives the chosen
 * minutes.
 */
public class CourseDurationPicker extends ListView {

    private static final int MIN = 30;
    private static final int MAX = 180;
    private static final int STEP = 15;

    public CourseDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        List<String> names = new ArrayList<>();
        for (int m = MIN; m <= MAX; m += STEP) {
            names.add(m + "分钟");
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
    }

    /** Selects the given minutes, or the shortest length when it is not on the wheel. */
    public void setDuration(int duration) {
        int index = (duration - MIN) / STEP;
        if (duration < MIN || duration > MAX || (duration - MIN) % STEP != 0) {
            index = 0;
        }
        setItemChecked(index, true);
    }

    public int getDuration() {
        int index = getCheckedItemPosition();
        return MIN + (index < 0 ? 0 : index) * STEP;
    }
}
