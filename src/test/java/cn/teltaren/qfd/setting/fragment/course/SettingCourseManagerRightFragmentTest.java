/*
 * Drives the teacher's course management screens from the account menu, with the data reset before
 * each test. The test reads the current list and opens the second course, where unpublishing is
 * refused because of an enrolment. It then unpublishes and republishes the first course and checks
 * the first entry on the past tab. The shown helpers walk the window's view tree and return the
 * text of the first visible view with a given id.
 */
package cn.teltaren.qfd.setting.fragment.course;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.setting.R;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.mainAs;
import static cn.teltaren.qfd.setting.fragment.SettingTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's course management: current and past lists, a course's detail, unpublish and publish. */
@RunWith(RobolectricTestRunner.class)
public class SettingCourseManagerRightFragmentTest {

    /**
     * Resets the backend data before each test, because the test changes a course's publish state.
     */
    @Before
    public void freshDatabase() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    @Test
    public void teacherUnpublishesAndPublishes() throws Exception {
        Activity main = mainAs("13800000002", "teacher1");
        openSettings(main, R.id.setting_account_info_realname_id);
        click(main.findViewById(R.id.ll_course_manager));
        // The list loads asynchronously; a visible title means at least one row has been bound.
        waitFor(() -> shown(main, R.id.course_title) != null);
        // In the item clicks below, position 1 opens the first course and 2 the second, as the
        // titles asserted after each click confirm.
        ListView current = ((PullToRefreshListView) main.findViewById(R.id.courses_listview)).getRefreshableView();
        // Soonest first: 2011 (nobody enrolled), then 2012 (one enrolment).
        assertEquals("三年级数学练习课1", shown(main, R.id.course_title));
        assertEquals(main.getString(R.string.setting_course_status_published), shown(main, R.id.txt_course_status));

        // Someone has paid for 2012: unpublishing is refused on the page.
        current.performItemClick(null, 2, 0);
        waitFor(() -> main.findViewById(R.id.course_unpublish_bt) != null && main.findViewById(R.id.course_unpublish_bt).isShown());
        assertEquals("三年级数学练习课2", shown(main, R.id.course_title));
        click(main.findViewById(R.id.course_unpublish_bt));
        // The toast text is built from the string resource with the count 1, the number of
        // enrolments on that course.
        assertEquals(main.getString(R.string.course_cancel_publish_alert, 1), ShadowToast.getTextOfLatestToast());
        // backView returns from the detail to the list.
        click(main.findViewById(R.id.backView));

        // 2011 goes back to unpublished (the list follows), then is published again.
        waitFor(() -> main.findViewById(R.id.courses_listview).isShown());
        // Past the list's double-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Opens the first course; the wait below confirms it by its title.
        current.performItemClick(null, 1, 0);
        waitFor(() -> main.findViewById(R.id.course_unpublish_bt) != null && main.findViewById(R.id.course_unpublish_bt).isShown()
                && "三年级数学练习课1".equals(shown(main, R.id.course_title)));
        click(main.findViewById(R.id.course_unpublish_bt));
        // Once the course is unpublished, the detail shows a publish button and offers delete.
        waitFor(() -> main.findViewById(R.id.course_publish_bt).isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.course_delete_bt).getVisibility());
        click(main.findViewById(R.id.course_publish_bt));
        // Publishing again brings the unpublish button back.
        waitFor(() -> main.findViewById(R.id.course_unpublish_bt).isShown());
        click(main.findViewById(R.id.backView));

        // The past tab, latest first: the cancelled 2010, then the ended 2008.
        click(main.findViewById(R.id.courses_tag2_text));
        // The past tab's first row is the cancelled course, shown with the cancel status.
        waitFor(() -> "三年级数学：期末复习".equals(shown(main, R.id.course_title)));
        assertEquals(main.getString(R.string.setting_course_status_cancel), shown(main, R.id.txt_course_status));
    }

    /** The text of the shown view with this id (other tabs hold views with the same ids), or null. */
    static String shown(Activity main, int id) {
        // The search starts at the decor view, so it covers the whole window, every tab included.
        return shown(main.getWindow().getDecorView(), id);
    }

    /**
     * Searches depth first in child order and returns the first match; a matching view is assumed
     * to be a TextView.
     */
    private static String shown(View view, int id) {
        // isShown is true only when the view and all its ancestors are visible, which skips the
        // copies on hidden tabs.
        if (view.getId() == id && view.isShown()) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = shown(((ViewGroup) view).getChildAt(i), id);
                if (text != null) {
                    return text;
                }
            }
        }
        // Null when no visible view has the id, for example before loading finishes; the waits
        // above poll on that.
        return null;
    }
}
