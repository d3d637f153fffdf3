/*
 * Bottom popup with date, hour and duration wheel pickers, starting from a copy of the given time
 * rounded up to the next half hour. The confirm button passes the popup's calendar, which is the
 * same object given to the date and hour pickers, and the duration picker's value to the
 * TimeSetListener, then dismisses. Releasing a touch above the picker panel also dismisses.
 */
package cn.teltaren.qfd.course.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.qfd.course.R;

import com.aigestudio.wheelpicker.widget.curved.CourseDatePicker;
import com.aigestudio.wheelpicker.widget.curved.CourseDurationPicker;
import com.aigestudio.wheelpicker.widget.curved.CourseHourPicker;

import java.util.Calendar;

/**
 * description: 选择日程时间的弹出框
 */

public class CourseTimeSetPopup extends PopupWindow implements View.OnClickListener {
  private View contentView;
  private TimeSetListener listener;
  private Calendar calendar;
  private int duration;

  private CourseDatePicker datePicker;
  private CourseHourPicker hourPicker;
  private CourseDurationPicker durationPicker;

  public CourseTimeSetPopup(Context context, Calendar calendar, int duration, TimeSetListener listener,
      int width) {
    super(context);
    contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.course_time_set_layout, null);
    // Cloned so that rounding below does not change the caller's calendar.
    this.calendar = (Calendar) calendar.clone();
    // Must run before initPickers so the pickers start from the rounded time.
    roundToHalfHour();
    this.listener = listener;
    this.duration = duration;
    initPickers();

    setContentView(contentView);
    setWidth(width);
    setHeight(
        context.getResources().getDimensionPixelOffset(R.dimen.course_time_set_window_height));
    setFocusable(true);
    setAnimationStyle(R.style.AnimBottom);
    setBackgroundDrawable(new ColorDrawable(0xb0000000));

    contentView.setOnTouchListener(new View.OnTouchListener() {

      @Override public boolean onTouch(View v, MotionEvent event) {
        // Top of the inner panel in contentView coordinates. A release above it falls on the
        // dimmed area.
        int top = contentView.findViewById(R.id.course_time_set_pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (y < top) {
            dismiss();
          }
        }
        // Consumes every touch on the content view, including those inside the panel.
        return true;
      }
    });
  }

  private void initPickers() {
    if (calendar == null) return;
    ((TextView) contentView.findViewById(R.id.course_time_set_bt)).setOnClickListener(this);
    datePicker = (CourseDatePicker) contentView.findViewById(R.id.course_date_picker);
    hourPicker = (CourseHourPicker) contentView.findViewById(R.id.course_hour_picker);
    durationPicker = (CourseDurationPicker) contentView.findViewById(R.id.course_duration_picker);
    datePicker.setCalendar(calendar);
    hourPicker.setCalendar(calendar);
    durationPicker.setDuration(duration);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.course_time_set_bt) {
      // The duration comes from the picker, not from the field set at construction.
      listener.onTimeSet(calendar, durationPicker.getDuration());
      dismiss();
    }
  }

  /**
   * Rounds the epoch milliseconds up to the next multiple of 1,800,000 ms. A time already on a
   * multiple stays as it is.
   */
  private void roundToHalfHour() {
    long milliseconds = calendar.getTimeInMillis();
    long halfHour = 30 * 60 * 1000l;

    // For example, 10:05:00 becomes 10:30:00 and 10:30:00 stays. Even 10:00:00.001 rounds up to
    // 10:30, because any remainder counts.
    long roundedMinutes = (milliseconds % halfHour) == 0 ? (milliseconds / halfHour) * halfHour
        : (milliseconds / halfHour) * halfHour + halfHour;

    calendar.setTimeInMillis(roundedMinutes);
  }

  public interface TimeSetListener {
    void onTimeSet(Calendar calendar, int duration);
  }
}
