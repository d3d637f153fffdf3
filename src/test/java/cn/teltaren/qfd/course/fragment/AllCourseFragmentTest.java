/*
 * Tests the all-courses list fragment as hosted by the search and all-course screens, which are
 * started by action strings. The list is a pull-to-refresh ListView whose rows each hold a list of
 * SketchBean. listed flattens them into sketch ids and returns null until every order status is
 * filled in, so waitFor polls until an exact id list appears. choose taps a named choice in a
 * filter grid inside the list's last header. countTopicReports swaps in a HomePageModel subclass
 * by reflection to count topic stay reports. The package-level helpers are reused by
 * AllCoursesMainFragmentTest.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.model.HomePageModel;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.activity.SearchCourseActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllCourseFragmentTest {

    /** The sketch ids listed (rows of four), once the dynamic answer has filled in the order status. */
    static List<String> listed(View root) {
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.home_page_list_view)).getRefreshableView();
        // Header views make the list wrap its adapter in a HeaderViewListAdapter. Unwrapping
        // leaves only the rows, so header positions are neither counted nor cast to lists.
        ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row item is itself a list of sketches, and they are flattened in adapter order.
            for (SketchBean sketch : (List<SketchBean>) rows.getItem(i)) {
                // A status of -1 is taken as not yet filled in by the dynamic answer; returning
                // null keeps waitFor polling rather than comparing ids too early.
                if (sketch.getOrderStatus() == -1) {
                    return null;
                }
                ids.add(sketch.getSketchId());
            }
        }
        return ids;
    }

    private static List<String> listed(Activity activity) {
        return listed(activity.getWindow().getDecorView());
    }

    /** Taps the named choice in one of the filter grids of the list's last header (after the pull header). */
    static void choose(View root, int gridId, String name) {
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.home_page_list_view)).getRefreshableView();
        // For a header position, HeaderViewListAdapter.getView returns the header view itself.
        // Since the pull header is added first, index count−1 is the filter header.
        View header = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
        GridView grid = (GridView) header.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((CourseConditionItemBean) grid.getAdapter().getItem(i)).getName())) {
                // click moves the clock past the double-tap guard before the item click that
                // follows.
                click(grid);
                shadowOf(grid).performItemClick(i);
                return;
            }
        }
        // A missing choice fails loudly instead of leaving the test waiting for a reload that
        // never comes.
        throw new AssertionError("no choice " + name);
    }

    /** A subject tap on the home tab (action AllCourseActivityNew) lists that subject; sort and filter taps reload. */
    @Test
    public void subjectListReloadsOnSortAndFilter() throws Exception {
        Intent intent = new Intent("cn.teltaren.qfd.course.activity.AllCourseActivityNew");
        intent.putExtra("sectionId", 1L);
        intent.putExtra("SubjectID", 3L);
        intent.putExtra("subject_name", "英语");
        Activity activity = Start.launch(intent);
        // The action resolves to SearchCourseActivity, which hosts the list fragment.
        assertEquals(SearchCourseActivity.class, activity.getClass());
        waitFor(() -> Arrays.asList("2002", "2005").equals(listed(activity)));
        // Tapping the price tab once reverses the order and a second tap restores it, so the sort
        // flips on each tap.
        click(activity.findViewById(R.id.txt_class_price_layout));
        waitFor(() -> Arrays.asList("2005", "2002").equals(listed(activity)));
        click(activity.findViewById(R.id.txt_class_price_layout));
        waitFor(() -> Arrays.asList("2002", "2005").equals(listed(activity)));
        // With the price order back to its start, 五年级 narrows the 英语 courses to 2005 alone.
        choose(activity.getWindow().getDecorView(), R.id.grade_condition_gridview, "五年级");
        waitFor(() -> Arrays.asList("2005").equals(listed(activity)));
    }

    /** A topic row (action AllCourseActivity) lists the topic's single courses without filters; back reports the stay once. */
    @Test
    public void topicListHasNoFiltersAndBackReportsOnce() throws Exception {
        Intent intent = new Intent("cn.teltaren.qfd.course.activity.AllCourseActivity");
        // topic_id is put as an int, unlike the long sectionId and SubjectID in the test above.
        intent.putExtra("topic_id", 301);
        intent.putExtra("topic_name", "三年级数学提高专题");
        FragmentActivity activity = (FragmentActivity) Start.launch(intent);
        // Topic 301's courses are expected in this order: 2011, then 2001.
        waitFor(() -> Arrays.asList("2011", "2001").equals(listed(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.frame_search).getVisibility());
        // the pull header alone: no filter header
        assertEquals(1, ((PullToRefreshListView) activity.findViewById(R.id.home_page_list_view)).getRefreshableView().getHeaderViewsCount());
        // Installed before the back tap so that the report made on leaving reaches the counting
        // model. get(0) is taken as the list fragment.
        int[] reports = countTopicReports(activity.getSupportFragmentManager().getFragments().get(0));
        click(activity.findViewById(R.id.backView));
        assertTrue(activity.isFinishing());
        // Exactly one: leaving through the back view must not report the stay twice.
        assertEquals(1, reports[0]);
    }

    /** A later visit takes sections, grades and subjects from the cache the first one stored. */
    @Test
    public void laterVisitFiltersFromTheCachedSections() throws Exception {
        // Two launches in one test: the first visit fills the cache, and the second must show the
        // same three sections and four subjects.
        for (int visit = 0; visit < 2; visit++) {
            Activity activity = Start.launch(new Intent("cn.teltaren.qfd.course.activity.SearchCourseActivity"));
            View empty = activity.findViewById(R.id.all_course_empty_layout);
            // 20 listed is a full first page; the subject grid count confirms the filter data has
            // loaded as well.
            waitFor(() -> listed(activity) != null && listed(activity).size() == 20
                    && ((GridView) empty.findViewById(R.id.subject_condition_gridview)).getAdapter().getCount() == 4);
            assertEquals(3, ((GridView) empty.findViewById(R.id.section_condition_gridview)).getAdapter().getCount());
            // Finishing ends the first visit so that the second one starts a fresh activity.
            activity.finish();
        }
    }

    /** Counts the fragment's topic stay reports (its HomePageModel sends them to the report servers). */
    static int[] countTopicReports(Object fragment) throws Exception {
        // A one-element array, so the anonymous subclass can raise a count that the caller still
        // holds after this returns.
        final int[] count = {0};
        // The field is found by name, so renaming homePageModel in the fragment makes this throw
        // NoSuchFieldException.
        Field model = fragment.getClass().getDeclaredField("homePageModel");
        model.setAccessible(true);
        // Only reportTopicEntry is overridden, and it does not call super, so the model's own
        // reporting does not run during the test.
        model.set(fragment, new HomePageModel(((android.support.v4.app.Fragment) fragment).getActivity()) {
            @Override
            public void reportTopicEntry(int tid, String title, long timeSpan) {
                count[0]++;
            }
        });
        return count;
    }
}
