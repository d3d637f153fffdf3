/*
 * Signs in a student, starts the app from the welcome screen and opens the my-courses tab. It then
 * taps the course detail row whose step number is 10. The test finds the ImagePreviewActivity
 * intent among the recorded starts, checks its image URLs, and launches it to check the pager's
 * page count and the title shown.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.teltaren.android.qtapplib.bean.schedule.CourseStatusBean;
import cn.teltaren.android.qtapplib.ui.imgbrowser.ImagePreviewActivity;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.fragment.SelectCourseFragmentTest;
import cn.teltaren.qfd.courselist.R;
import cn.teltaren.qfd.welcome.WelcomeActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursewarePreviewTest {

    /** The courseware row of the course on screen (2003, lesson 200301) opens the teacher's pages from the stand-in in the preview. */
    @Test
    public void coursewareRowOpensPreview() throws Exception {
        MyCourses.login("13800000001", "student1");
        // Clears cached course data so that the list comes from the server.
        new SelectCourseFragmentTest().freshDatabase();
        Activity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // Robolectric only records the intent started by the welcome screen, so Start.launch is
        // used to bring the next screen up.
        FragmentActivity main = (FragmentActivity) Start.launch(shadowOf(welcome).getNextStartedActivity());
        click(main.findViewById(cn.teltaren.qfd.R.id.main_tab_my_course));
        waitFor(() -> steps(main) != null && steps(main).getAdapter().getCount() > 0);
        ListView steps = steps(main);
        int row = 0;
        // There is no bound on this search, so it relies on the list holding a row with step
        // number 10.
        while (((CourseStatusBean) steps.getAdapter().getItem(row)).getStepNum() != 10) {
            row++;
        }
        // Builds the row view straight from the adapter rather than relying on the ListView having
        // laid that row out.
        click(steps.getAdapter().getView(row, null, steps));
        // A one-element array, so that the lambda can store the intent it finds.
        Intent[] started = new Intent[1];
        // passes over the screens started before (started activities are recorded for the whole app)
        waitFor(() -> {
            Intent next;
            // Drains the recorded starts one by one and drops those that don't match. It stops as
            // soon as the preview intent is found.
            while (started[0] == null && (next = shadowOf(main).getNextStartedActivity()) != null) {
                // Intents without an explicit component have a null component and are skipped.
                if (next.getComponent() != null && ImagePreviewActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent intent = started[0];
        // The expected URLs are the property value followed directly by the media path.
        String server = System.getProperty("qfd.server");
        assertEquals(Arrays.asList(server + "media/cw2003-1.png", server + "media/cw2003-2.png", server + "media/cw2003-3.png"),
                Arrays.asList(intent.getStringArrayExtra("image_urls")));
        ImagePreviewActivity preview = (ImagePreviewActivity) Start.launch(intent);
        // One pager page for each of the 3 URLs.
        assertEquals(3, ((ViewPager) preview.findViewById(cn.teltaren.android.qtapplib.R.id.pager)).getAdapter().getCount());
        assertEquals(intent.getStringExtra("title"), ((TextView) preview.findViewById(cn.teltaren.android.qtapplib.R.id.title_text)).getText().toString());
    }

    private static ListView steps(FragmentActivity main) {
        CoursesListDetailFragment detail = MyCourses.shown(main.getSupportFragmentManager(), CoursesListDetailFragment.class);
        // Null until the detail fragment is on screen, which keeps the wait above polling.
        return detail == null ? null : (ListView) detail.getView().findViewById(R.id.course_status_list_view);
    }
}
