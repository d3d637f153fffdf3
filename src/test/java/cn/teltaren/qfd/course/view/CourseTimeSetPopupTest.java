package cn.teltaren.qfd.course.view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.qfd.course.R;

import java.util.Calendar;

import static cn.teltaren.qfd.TestSupport.click;
import static org.junit.Assert.assertEquals;

/** The start time popup rounds up to the next half hour and hands back the chosen length. */
@RunWith(RobolectricTestRunner.class)
public class CourseTimeSetPopupTest {

    @Test
    public void roundsUpToHalfHour() {
        Calendar[] set = new Calendar[1];
        int[] minutes = new int[1];
        Calendar start = Calendar.getInstance();
        start.set(2030, Calendar.MARCH, 5, 10, 7, 0);
        CourseTimeSetPopup popup = new CourseTimeSetPopup(RuntimeEnvironment.getApplication(), start, 45,
                (calendar, duration) -> { set[0] = calendar; minutes[0] = duration; }, 800);
        click(popup.getContentView().findViewById(R.id.course_time_set_bt));
        assertEquals(10, set[0].get(Calendar.HOUR_OF_DAY));
        assertEquals(30, set[0].get(Calendar.MINUTE));
        assertEquals(45, minutes[0]);
        // The caller's calendar is left as it was.
        assertEquals(7, start.get(Calendar.MINUTE));
    }
}
