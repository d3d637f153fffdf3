package cn.teltaren.qfd.course.fragment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.android.qtapplib.adapter.CourseSeriesContentsAdapter;
import cn.teltaren.android.qtapplib.bean.schedule.SeriesCourseDirectoryBean;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A series course's introduction (CourseStudentCoursIntroduceSeriesActivity with
 * CourseCoursIntroduceSeriesFragment and its three tabs) for the signed-in student 13800000001.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCoursIntroduceSeriesFragmentTest {

    @Before
    public void login() throws Exception {
        Activity activity = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) activity.findViewById(R.id.login_ed_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_ed_passworld)).setText("student1");
        click(activity.findViewById(R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
    }

    @After
    public void reset() {
        BackendServer.resetEnrolments();
    }

    private static Activity open(String sketchId, int courseType) throws Exception {
        QFDIntentUtil.startCourseIntroduceSeriesActivity(RuntimeEnvironment.getApplication(), sketchId, courseType);
        Activity series = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> ((TextView) series.findViewById(R.id.course_introduce_name)).length() > 0);
        return series;
    }

    private static ListView list(Activity series, int tab) {
        CourseSeriesContentsAdapter pages = (CourseSeriesContentsAdapter) ((ViewPager) series.findViewById(R.id.courselist_series_contents)).getAdapter();
        return (ListView) pages.getItem(tab).getView().findViewById(R.id.course_introduce_series_listview_caontent);
    }

    /** Series 2006: four weekly lessons in the catalogue, its two teachers, the tabs switch pages. */
    @Test
    public void seriesShowsItsTabs() throws Exception {
        Activity series = open("2006", 2);
        waitFor(() -> list(series, 1).getCount() == 4 && list(series, 2).getCount() == 2);
        assertTrue(((SeriesCourseDirectoryBean) list(series, 1).getAdapter().getItem(0)).getTitle().startsWith("第1讲"));
        click(series.findViewById(R.id.courselist_introduce_series_catalog_tv));
        assertEquals(1, ((ViewPager) series.findViewById(R.id.courselist_series_contents)).getCurrentItem());
        assertTrue(series.findViewById(R.id.courselist_introduce_series_catalog_tv).isSelected());
        assertEquals(series.getString(R.string.course_status_pay),
                ((TextView) series.findViewById(R.id.course_introduce_pay)).getText().toString());
    }

    /**
     * The stand-in's "full" answer shows the full dialog (both branches tested 2, so it never
     * did). No series is full in the store: the screen is opened for the full course 2005, and the
     * tap stands for one that reaches the stand-in after the last place went.
     */
    @Test
    public void fullAnswerShowsTheFullDialog() throws Exception {
        Activity series = open("2005", 1);
        click(series.findViewById(R.id.course_introduce_pay));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertEquals("直播教室已爆满，\n下次早点报名哦！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
    }
}
