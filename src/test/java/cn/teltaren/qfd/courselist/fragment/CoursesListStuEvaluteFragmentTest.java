/*
 * Drives a signed-in teacher from the course detail to the comment list, then checks the tab
 * labels, the first page, loading the next page and switching to another tab. MyCourses does the
 * sign-in and finds the fragment on screen. The helpers here read the list and labels of whichever
 * tab is visible at that moment. Each check polls with waitFor, because the data loads
 * asynchronously.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshListView;
import cn.teltaren.qfd.courselist.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Teacher 13800000002's comment overview of the finished lesson 200801 (12 comments: 7 good, 3 normal, 2 bad), from its course detail. */
@RunWith(RobolectricTestRunner.class)
public class CoursesListStuEvaluteFragmentTest {

    /** The list of the tab shown now. */
    private static PullToRefreshListView shown(FragmentActivity main) {
        CoursesListCommentListFragment tab = MyCourses.shown(main.getSupportFragmentManager(), CoursesListCommentListFragment.class);
        // Null while no comment tab is visible, for example during a tab switch, so the waits
        // below simply keep polling.
        return tab == null ? null : (PullToRefreshListView) tab.getView().findViewById(R.id.comment_listview);
    }

    private static int rows(FragmentActivity main) {
        ListView list = shown(main).getRefreshableView();
        // The adapter count includes the pull-to-refresh header views, so they are subtracted: 11
        // adapter items with 1 header give 10 rows. A list with no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static String text(FragmentActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherSeesFourTabsWithCountsAndPagesTheList() throws Exception {
        FragmentActivity host = MyCourses.open("13800000002", "teacher1");
        CoursesListDetailFragment detail = MyCourses.shown(host.getSupportFragmentManager(), CoursesListDetailFragment.class);
        // The detail's comment count must be loaded before the button is pressed, so that the
        // comment screen opens for the loaded course.
        waitFor(() -> "12条".equals(((TextView) detail.getView().findViewById(R.id.comment_count)).getText().toString()));
        click(detail.getView().findViewById(R.id.course_comment_bt));
        waitFor(() -> shown(host) != null && "全部（12）".equals(text(host, R.id.evaluate_state_all)));
        assertEquals("好评（7）", text(host, R.id.evaluate_state_good));
        assertEquals("中评（3）", text(host, R.id.evaluate_state_normal));
        assertEquals("差评（2）", text(host, R.id.evaluate_state_bad));
        // The first page holds 10 of the 12 comments.
        assertEquals(10, rows(host));
        // scrolled to the end: the next page, after the ts of the last row
        PullToRefreshListView list = shown(host);
        // Items 0 to 9 visible out of 10 puts the last row on screen. The idle state is sent after
        // the scroll position, as a real fling would deliver them.
        list.onScroll(list.getRefreshableView(), 0, 10, 10);
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 12 is the 10 rows of the first page plus the 2 remaining.
        waitFor(() -> rows(host) == 12);
        click(host.findViewById(R.id.evaluate_state_bad));
        // The identity check makes sure the bad tab's own list is showing, not the all tab's list.
        // Its 2 rows match the label checked above.
        waitFor(() -> shown(host) != list && rows(host) == 2);
    }
}
