/*
 * Checks the all-courses tab of MainActivity, where a main fragment holds child list fragments for
 * single courses and for series. tab searches the activity's fragments for that main fragment and
 * returns the view of the child with the wanted course type. It returns null until such a child
 * exists with a view, so waits check it together with the listed ids. Filter and price taps reuse
 * AllCourseFragmentTest's helpers on the view found, and the search box is checked by the intent
 * it starts.
 */
package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.android.qtapplib.view.pulltorefresh.PullToRefreshGridView;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.course.activity.SearchKeywordCourseActivity;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllCoursesMainFragmentTest {

    /** The list of the tab with that course type (1 single courses, 2 series), a child of the all-courses fragment. */
    static View tab(FragmentActivity activity, int courseType) {
        for (Fragment main : activity.getSupportFragmentManager().getFragments()) {
            // The child fragment list can be null before any child is added; skipping lets waitFor
            // simply try again.
            if (!(main instanceof AllCoursesMainFragment) || main.getChildFragmentManager().getFragments() == null) {
                continue;
            }
            for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
                // A child can be attached before its view is created, so a null view is skipped as
                // not ready.
                if (fragment instanceof AllCourseFragmentNew && ((AllCourseFragmentNew) fragment).getCourseType() == courseType
                        && fragment.getView() != null) {
                    return fragment.getView();
                }
            }
        }
        // Null means not ready yet, which keeps waitFor polling.
        return null;
    }

    /** MainActivity's all-courses tab; both its tabs share the main fragment's filter bean (never handed in from outside). */
    @Test
    public void tabsListSingleCoursesThenSeries() throws Exception {
        // No one is signed in here, yet the single-course tab is still expected to list 2008.
        FragmentActivity activity = Robolectric.setupActivity(MainActivity.class);
        click(activity.findViewById(cn.teltaren.qfd.R.id.main_tab_all_course));
        waitFor(() -> tab(activity, 1) != null && Arrays.asList("2008").equals(AllCourseFragmentTest.listed(tab(activity, 1))));
        // class_serises switches to the series tab, whose child is then found by course type 2.
        click(activity.findViewById(R.id.class_serises));
        waitFor(() -> tab(activity, 2) != null && Arrays.asList("2007").equals(AllCourseFragmentTest.listed(tab(activity, 2))));
    }

    /** The all-courses tab of student 13800000001, once it lists the single courses of 初中. */
    private static FragmentActivity allCoursesAsStudent() throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText("13800000001");
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText("student1");
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        // A successful login starts MainActivity; launching that recorded intent gives the main
        // screen with the student signed in.
        FragmentActivity main = (FragmentActivity) Start.launch(shadowOf(login).getNextStartedActivity());
        click(main.findViewById(cn.teltaren.qfd.R.id.main_tab_all_course));
        waitFor(() -> tab(main, 1) != null && Arrays.asList("2008").equals(AllCourseFragmentTest.listed(tab(main, 1))));
        return main;
    }

    /** The tab's section, subject and grade choices narrow the single courses; the price tab sorts them. */
    @Test
    public void filtersAndPriceSortReload() throws Exception {
        FragmentActivity main = allCoursesAsStudent();
        // 小学 switches the section; the resulting first page of 20 is awaited before the next
        // choice is made.
        AllCourseFragmentTest.choose(tab(main, 1), R.id.section_condition_gridview, "小学");
        // one answer at a time: two in flight may come back in either order
        waitFor(() -> AllCourseFragmentTest.listed(tab(main, 1)) != null && AllCourseFragmentTest.listed(tab(main, 1)).size() == 20);
        // Choices build on each other, so 英语 is chosen within 小学, giving 2002 and 2005.
        AllCourseFragmentTest.choose(tab(main, 1), R.id.subject_condition_gridview, "英语");
        waitFor(() -> Arrays.asList("2002", "2005").equals(AllCourseFragmentTest.listed(tab(main, 1))));
        // The price tab is looked up in the single-course tab's own view.
        click(tab(main, 1).findViewById(R.id.txt_class_price_layout));
        waitFor(() -> Arrays.asList("2005", "2002").equals(AllCourseFragmentTest.listed(tab(main, 1))));
        AllCourseFragmentTest.choose(tab(main, 1), R.id.grade_condition_gridview, "三年级");
        // 三年级 keeps the subject and the price order, leaving only 2002.
        waitFor(() -> Arrays.asList("2002").equals(AllCourseFragmentTest.listed(tab(main, 1))));
    }

    /** A keyword in the tab's search box opens the keyword search, which lists the matches. */
    @Test
    public void searchBoxOpensKeywordSearch() throws Exception {
        FragmentActivity main = allCoursesAsStudent();
        EditText box = (EditText) main.findViewById(R.id.txt_search);
        box.setText("物理");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Robolectric only records the start; the intent is launched by hand so that the results
        // screen can be checked.
        Intent search = shadowOf(main).getNextStartedActivity();
        Activity results = Start.launch(search);
        assertEquals(SearchKeywordCourseActivity.class, results.getClass());
        assertEquals("物理", search.getStringExtra("keyword"));
        GridView grid = ((PullToRefreshGridView) results.findViewById(R.id.search_course_scroll_view)).getRefreshableView();
        // A single match is expected for 物理, and its sketch id is checked next.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("2007", ((SketchBean) grid.getAdapter().getItem(0)).getSketchId());
    }
}
