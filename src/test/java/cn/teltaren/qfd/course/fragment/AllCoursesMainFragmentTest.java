package cn.teltaren.qfd.course.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.course.R;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AllCoursesMainFragmentTest {

    /** The list of the tab with that course type (1 single courses, 2 series). */
    static View tab(FragmentActivity activity, int courseType) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllCourseFragmentNew && ((AllCourseFragmentNew) fragment).getCourseType() == courseType
                    && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** MainActivity's all-courses tab; both its tabs share the main fragment's filter bean (never handed in from outside). */
    @Test
    public void tabsListSingleCoursesThenSeries() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(MainActivity.class);
        click(activity.findViewById(cn.teltaren.qfd.R.id.main_tab_all_course));
        waitFor(() -> tab(activity, 1) != null && Arrays.asList("2008").equals(AllCourseFragmentTest.listed(tab(activity, 1))));
        click(activity.findViewById(R.id.class_serises));
        waitFor(() -> tab(activity, 2) != null && Arrays.asList("2007").equals(AllCourseFragmentTest.listed(tab(activity, 2))));
    }
}
