package cn.teltaren.qfd.course.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseListTopicDetailActivityTest {

    /** A topic priced "0" shows the free label in place of the price. */
    @Test
    public void freeTopicShowsFreeLabel() throws Exception {
        QFDIntentUtil.startTopicCourseDetailActivity(RuntimeEnvironment.getApplication(), "302");
        Activity detail = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView title = detail.findViewById(R.id.actionbar_title);
        waitFor(() -> "小学英语启蒙专题".equals(title.getText().toString()));
        View bar = (View) detail.findViewById(R.id.course_apply).getParent();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.course_free).getVisibility());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.course_price_layout).getVisibility());
        assertEquals("三至五年级", ((TextView) detail.findViewById(R.id.head_course_tag)).getText().toString());
    }
}
