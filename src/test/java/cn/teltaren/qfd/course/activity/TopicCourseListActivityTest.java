/*
 * Checks the topic list screen for a section. A @Before step logs in student 13800000001 through
 * the login screen, so every test runs signed in. Each test opens the list through QFDIntentUtil
 * and polls the topic grid's adapter until the answer from BackendServer has arrived. Helpers read
 * titles, selected filter names and filter positions straight from the adapters' beans. Filter
 * taps go through the grids' shadows, and each reload is awaited by the topic count it should give
 * before titles, selection flags and the grade·subject label are compared. Offline behaviour is
 * staged by swapping the ConnectivityManager's active network.
 */
package cn.teltaren.qfd.course.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.CourseConditionItemBean;
import cn.teltaren.android.qtapplib.bean.schedule.SketchBean;
import cn.teltaren.android.qtapplib.bean.schedule.TopicItemBean;
import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicCourseListActivityTest {

    /** Student 13800000001 (小学, grade 3) logs in. */
    @Before
    public void login() throws Exception {
        // setupActivity drives the login screen to resumed, so its views exist before the fields
        // are filled in.
        Activity activity = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) activity.findViewById(R.id.login_ed_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_ed_passworld)).setText("student1");
        click(activity.findViewById(R.id.login_btn_login));
        // Returning before this flag is set would open the list without a signed-in user.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
    }

    /** The topic list for section 1, opened as the subject feed opens it. */
    static Activity openList(long sectionId) throws Exception {
        // Only the section id varies between tests. Robolectric records the started intent, and
        // the next line launches it by hand.
        QFDIntentUtil.startTopicCourseListActivity(RuntimeEnvironment.getApplication(), sectionId, 0, 0);
        Activity list = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Fails early if the util started some other screen than the one under test.
        assertEquals(TopicCourseListActivity.class, list.getClass());
        return list;
    }

    /**
     * Reads beans from the adapter rather than rendered rows, so it works for items that were
     * never laid out.
     */
    static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TopicItemBean) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Each filter item keeps its own selected flag; a single-choice grid should therefore give
     * exactly one name here.
     */
    static List<String> selected(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CourseConditionItemBean item = (CourseConditionItemBean) grid.getAdapter().getItem(i);
            if (item.isSelected()) {
                names.add(item.getName());
            }
        }
        return names;
    }

    /** Position of the entry named so in a filter grid. */
    static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((CourseConditionItemBean) grid.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        // Failing with the missing name means a renamed filter entry surfaces as a clear error
        // instead of a tap on the wrong position.
        throw new AssertionError(name);
    }

    @Test
    public void sectionShowsItsTopics() throws Exception {
        Activity list = openList(1);
        GridView topics = list.findViewById(R.id.pad_course_topic_gridview);
        waitFor(() -> topics.getAdapter().getCount() > 0);
        assertEquals(asList("三年级数学提高专题", "小学英语启蒙专题"), titles(topics));
        // getView without a convertView builds row 1 on demand. The title only has to end with the
        // topic name, since the row's text may carry something before it.
        View row = topics.getAdapter().getView(1, null, topics);
        assertTrue(((TextView) row.findViewById(R.id.phone_topic_course_title)).getText().toString().endsWith("小学英语启蒙专题"));
        // The label joins grade and subject with a middle dot; on opening it shows the section's
        // all-grades entry and all subjects.
        assertEquals("小学全部·全部科目", ((TextView) list.findViewById(R.id.txt_grade_subject)).getText().toString());
    }

    /** A grade reloads with that grade; both filter views mark the tapped grade alone. */
    @Test
    public void gradeFilterReloads() throws Exception {
        Activity list = openList(1);
        GridView topics = list.findViewById(R.id.pad_course_topic_gridview);
        // Exactly two is awaited so that the reload after the tap can be recognised by its count
        // dropping to one.
        waitFor(() -> topics.getAdapter().getCount() == 2);
        GridView grades = list.findViewById(R.id.grade_filter_gridview);
        // The grade grid id appears twice, once inside topic_filter2. The tap goes to that second
        // copy while the position is looked up in the first, so both copies must list grades in
        // the same order.
        GridView grades2 = list.findViewById(R.id.topic_filter2).findViewById(R.id.grade_filter_gridview);
        shadowOf(grades2).performItemClick(position(grades, "四年级"));
        waitFor(() -> topics.getAdapter().getCount() == 1);
        assertEquals(asList("小学英语启蒙专题"), titles(topics));
        // Both copies must mark the same single grade, whichever one was tapped.
        assertEquals(asList("四年级"), selected(grades));
        assertEquals(asList("四年级"), selected(grades2));
        assertEquals("四年级·全部科目", ((TextView) list.findViewById(R.id.txt_grade_subject)).getText().toString());
    }

    /** A subject narrows the list; none left shows the empty view. */
    @Test
    public void subjectFilterReloads() throws Exception {
        Activity list = openList(1);
        GridView topics = list.findViewById(R.id.pad_course_topic_gridview);
        waitFor(() -> topics.getAdapter().getCount() == 2);
        GridView subjects = list.findViewById(R.id.subject_filter_gridview);
        // 数学 leaves one of the two topics. The later tap on 语文 shows subjects are single-choice,
        // because only 语文 stays selected.
        shadowOf(subjects).performItemClick(position(subjects, "数学"));
        waitFor(() -> topics.getAdapter().getCount() == 1);
        assertEquals(asList("三年级数学提高专题"), titles(topics));
        shadowOf(subjects).performItemClick(position(subjects, "语文"));
        // Zero topics is a valid answer here, so the test next checks that the empty view shows
        // rather than a stale list.
        waitFor(() -> topics.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.data_empty_layout).getVisibility());
        assertEquals(asList("语文"), selected(subjects));
    }

    /** A grade of another section brings that section's subjects and its topics. */
    @Test
    public void gradeOfOtherSectionSwapsSubjects() throws Exception {
        Activity list = openList(1);
        GridView topics = list.findViewById(R.id.pad_course_topic_gridview);
        waitFor(() -> topics.getAdapter().getCount() == 2);
        GridView grades = list.findViewById(R.id.grade_filter_gridview);
        GridView subjects = list.findViewById(R.id.subject_filter_gridview);
        // Section 1's subject grid has four entries before the tap.
        assertEquals(4, subjects.getAdapter().getCount());
        // 初二 belongs to another section, so this tap must also rebuild the subject grid, not just
        // reload topics.
        shadowOf(grades).performItemClick(position(grades, "初二"));
        // The title check is needed because a count of one alone could still be an older result.
        waitFor(() -> topics.getAdapter().getCount() == 1 && "初中物理专题".equals(titles(topics).get(0)));
        // The other section's subject grid has five entries, with 物理 at index 4.
        assertEquals(5, subjects.getAdapter().getCount());
        assertEquals("物理", ((CourseConditionItemBean) subjects.getAdapter().getItem(4)).getName());
    }

    /** A subject, then a grade of another section: the subject goes back to all, in the request and the label. */
    @Test
    public void otherSectionResetsSubject() throws Exception {
        Activity list = openList(1);
        GridView topics = list.findViewById(R.id.pad_course_topic_gridview);
        waitFor(() -> topics.getAdapter().getCount() == 2);
        GridView grades = list.findViewById(R.id.grade_filter_gridview);
        GridView subjects = list.findViewById(R.id.subject_filter_gridview);
        shadowOf(subjects).performItemClick(position(subjects, "数学"));
        waitFor(() -> topics.getAdapter().getCount() == 1);
        shadowOf(grades).performItemClick(position(grades, "初二"));
        // The 数学 result still on screen also has one topic, so only the title shows the new
        // section's answer has landed.
        waitFor(() -> topics.getAdapter().getCount() == 1 && "初中物理专题".equals(titles(topics).get(0)));
        assertEquals("初二·全部科目", ((TextView) list.findViewById(R.id.txt_grade_subject)).getText().toString());
        // The rebuilt subject grid selects its all-subjects entry, not the 数学 chosen before.
        assertEquals(asList("全部科目"), selected(subjects));
    }

    /** Tapping a topic opens its detail: the topic and its courses, with their live status. */
    @Test
    public void topicOpensDetail() throws Exception {
        Activity list = openList(1);
        GridView topics = list.findViewById(R.id.pad_course_topic_gridview);
        waitFor(() -> topics.getAdapter().getCount() == 2);
        // Item 0 is 三年级数学提高专题, the first in the order checked by sectionShowsItsTopics.
        shadowOf(topics).performItemClick(0);
        Activity detail = Start.launch(shadowOf(list).getNextStartedActivity());
        assertEquals(CourseListTopicDetailActivity.class, detail.getClass());
        TextView title = detail.findViewById(R.id.actionbar_title);
        GridView courses = detail.findViewById(R.id.courselist_student_course_topic_detail_content);
        // The test treats status -1 as not yet filled in. It waits on the third course at index 2,
        // then the loop checks that every course has a status.
        waitFor(() -> courses.getAdapter() != null && ((SketchBean) courses.getAdapter().getItem(2)).getStatus() != -1);
        assertEquals("三年级数学提高专题", title.getText().toString());
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            ids.add(((SketchBean) courses.getAdapter().getItem(i)).getSketchId());
            assertNotEquals(-1, ((SketchBean) courses.getAdapter().getItem(i)).getStatus());
        }
        assertEquals(asList("2001", "2006", "2011"), ids);
        // the bottom bar (course rows have views of the same ids)
        View bar = (View) detail.findViewById(R.id.course_apply).getParent();
        // As the free-topic test does, the bottom bar is reached through the apply button's
        // parent. Here it must show the price layout instead of the free label.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.course_price_layout).getVisibility());
        assertEquals("109", ((TextView) bar.findViewById(R.id.course_price)).getText().toString());
        assertTrue(bar.findViewById(R.id.course_apply).isEnabled());
    }

    /** Offline, the list asks for nothing and says so; a tap on that notice retries once online. */
    @Test
    public void offlineRetriesOnTap() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the very same network info can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the screen is made to see itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity list = openList(1);
        GridView topics = list.findViewById(R.id.pad_course_topic_gridview);
        GridView grades = list.findViewById(R.id.grade_filter_gridview);
        // Grades still fill in while offline, so their arrival shows the screen has finished
        // setting up even though topics stay empty.
        waitFor(() -> grades.getAdapter().getCount() > 0);
        // One more idle lets any post queued after the grade grid filled run before the notice
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView notice = list.findViewById(R.id.data_empty_text);
        assertEquals(list.getString(R.string.data_empty_txt_no_network), notice.getText().toString());
        assertEquals(0, topics.getAdapter().getCount());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Tapping the empty layout is the retry; it can only load because the network was restored
        // on the line before.
        list.findViewById(R.id.data_empty_layout).performClick();
        waitFor(() -> topics.getAdapter().getCount() == 2);
    }
}
