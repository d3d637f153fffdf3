package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshGridView;
import cn.teltaren.qfd.course.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicsFragmentTest {

    private static FragmentActivity topic(int topicId, String topicName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHost.class);
        intent.putExtra("fragment", TopicsFragment.class.getName());
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic_name", topicName);
        return Robolectric.buildActivity(FragmentHost.class, intent).setup().get();
    }

    private static GridView grid(Activity activity) {
        return ((PullToRefreshGridView) activity.findViewById(R.id.topics_course_grid_view)).getRefreshableView();
    }

    private static List<String> shown(Activity activity) {
        ListAdapter adapter = grid(activity).getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((SketchBean) adapter.getItem(i)).getSketchId());
        }
        return ids;
    }

    @Test
    public void topicListsItsCoursesAndTapOpensIntroduction() throws Exception {
        FragmentActivity activity = topic(301, "三年级数学提高专题");
        waitFor(() -> !shown(activity).isEmpty());
        assertEquals(Arrays.asList("2011", "2006", "2001"), shown(activity));
        assertEquals("三年级数学提高专题", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        click(grid(activity));
        shadowOf(grid(activity)).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.teltaren.qfd.course.activity.CourseStudentCoursIntroduceSeriesActivity", next.getComponent().getClassName());
        assertEquals("2006", next.getStringExtra("sketchId"));
    }

    /** The back button goes through the host's back handling, which asks the fragment: one stay report. */
    @Test
    public void backReportsTheStayOnce() throws Exception {
        FragmentActivity activity = topic(303, "初中物理专题");
        waitFor(() -> !shown(activity).isEmpty());
        int[] reports = AllCourseFragmentTest.countTopicReports(activity.getSupportFragmentManager().getFragments().get(0));
        click(activity.findViewById(R.id.backView));
        assertTrue(activity.isFinishing());
        assertEquals(1, reports[0]);
    }
}
