/*
 * Exercises the keyword search screen. Each test starts it by its action with a keyword extra,
 * waits until the results grid holds sketches whose teachers are filled in, and then compares the
 * sketch ids shown. Item taps go through the grid's shadow, and the started intent is read back,
 * so target screens are checked by class name and extras without being launched. Paging is driven
 * by calling the pull-to-refresh grid's scroll callbacks directly.
 */
package cn.teltaren.qfd.course.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshGridView;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchKeywordCourseActivityTest {

    /** The search screen as the all-courses search box starts it (by action, extra keyword). */
    private static Activity search(String keyword) throws Exception {
        Intent intent = new Intent("cn.teltaren.qfd.course.activity.SearchKeywordCourseActivity");
        intent.putExtra("keyword", keyword);
        // Start.launch receives only the action and the keyword; nothing names the activity class.
        return Start.launch(intent);
    }

    private static PullToRefreshGridView results(Activity activity) {
        return (PullToRefreshGridView) activity.findViewById(R.id.search_course_scroll_view);
    }

    /** The sketch ids shown, once the follow-up dynamic answer has filled in the teachers. */
    private static List<String> shown(Activity activity) {
        ListAdapter adapter = results(activity).getRefreshableView().getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            SketchBean sketch = (SketchBean) adapter.getItem(i);
            // A null teacher list means the follow-up answer has not been applied yet. Returning
            // null makes waitFor keep polling instead of accepting a half-filled list. An empty
            // adapter yields an empty list, which callers reject on their own.
            if (sketch.getTeachers() == null) {
                return null;
            }
            ids.add(sketch.getSketchId());
        }
        return ids;
    }

    private static Intent tap(Activity activity, int position) {
        GridView grid = results(activity).getRefreshableView();
        // click moves the clock past the double-tap guard first, so an item tap made after an
        // earlier tap in the same test is not swallowed.
        click(grid);
        shadowOf(grid).performItemClick(position);
        // Returns null if the item tap started nothing; the callers' getComponent would then fail.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void keywordShowsMatchingCoursesAndTapOpensIntroduction() throws Exception {
        Activity activity = search("英语");
        // The non-empty check is needed because an empty adapter, before the first answer arrives,
        // gives an empty list rather than null.
        waitFor(() -> shown(activity) != null && !shown(activity).isEmpty());
        assertEquals(Arrays.asList("2002", "2005"), shown(activity));
        Intent next = tap(activity, 0);
        assertEquals("cn.teltaren.qfd.course.activity.NewCourseDetailActivity", next.getComponent().getClassName());
        assertEquals("2002", next.getStringExtra("sketchId"));
        // With a default of 0, a missing courseType extra fails this check instead of passing by
        // chance.
        assertEquals(1, next.getIntExtra("courseType", 0));
    }

    /** A new keyword replaces the results (a blank one is ignored); a series opens the series screen. */
    @Test
    public void newKeywordReplacesResultsAndSeriesOpensSeriesScreen() throws Exception {
        Activity activity = search("英语");
        waitFor(() -> shown(activity) != null && !shown(activity).isEmpty());
        EditText box = (EditText) activity.findViewById(R.id.et_search);
        // Blank text must leave the previous results in place, so the wait below only needs the
        // teachers filled in, and the same two ids are expected afterwards.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(activity) != null);
        assertEquals(Arrays.asList("2002", "2005"), shown(activity));
        box.setText("物理");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits on the exact list, because the old 英语 results would already satisfy a plain
        // non-null check while the new search is still in flight.
        waitFor(() -> Arrays.asList("2007").equals(shown(activity)));
        Intent next = tap(activity, 0);
        assertEquals("cn.teltaren.qfd.course.activity.CourseStudentCoursIntroduceSeriesActivity", next.getComponent().getClassName());
        assertEquals("2007", next.getStringExtra("sketchId"));
    }

    /** Pages hold 20: a shorter page is the last; reaching the end appends the next page. */
    @Test
    public void reachingTheEndAppendsTheNextPageUpToTheLast() throws Exception {
        Activity activity = search("三年级");
        // The first page of 三年级 results is a full page of 20, so the grid must not be in
        // no-more-data mode yet.
        waitFor(() -> shown(activity) != null && shown(activity).size() == 20);
        PullToRefreshGridView grid = results(activity);
        assertFalse(grid.getNoMoreDataMode());
        // These arguments report first visible item 0, 20 visible items and 20 in total, meaning
        // the last item is on screen. The idle scroll state that follows is what sets off loading
        // the next page.
        grid.onScroll(grid.getRefreshableView(), 0, 20, 20);
        grid.onScrollStateChanged(grid.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> shown(activity) != null && shown(activity).size() > 20);
        // 24 is 20 plus a second page of 4; a page shorter than 20 switches the grid into
        // no-more-data mode.
        assertEquals(24, shown(activity).size());
        assertTrue(grid.getNoMoreDataMode());
    }
}
