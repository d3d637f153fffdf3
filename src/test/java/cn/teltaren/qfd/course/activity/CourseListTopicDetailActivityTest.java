/*
 * Drives the topic detail screen under Robolectric against BackendServer. Each test starts the
 * detail through QFDIntentUtil, launches the recorded intent with Start.launch, and polls with
 * waitFor until the loaded answer has filled in the views. The signed-in tests first log in on the
 * login screen and wait for the login-complete flag. They then tap the apply button and inspect
 * the PaymentDialogFragment that the tap adds under that tag. BackendServer.resetEnrolments runs
 * after every test, so an enrolment made in one test is not still there for the next.
 */
package cn.teltaren.qfd.course.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.android.qtapplib.utils.QFDIntentUtil;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.MainActivity;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.course.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.server.BackendServer;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseListTopicDetailActivityTest {

    /** A topic priced "0" shows the free label in place of the price. */
    @Test
    public void freeTopicShowsFreeLabel() throws Exception {
        // Under Robolectric, startTopicCourseDetailActivity only records the intent on the
        // application; the next line pulls that intent from the application's shadow and launches
        // it by hand.
        QFDIntentUtil.startTopicCourseDetailActivity(RuntimeEnvironment.getApplication(), "302");
        Activity detail = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView title = detail.findViewById(R.id.actionbar_title);
        // The title comes from the loaded detail, so waiting for this exact text is how the test
        // knows the answer for topic 302 has arrived.
        waitFor(() -> "小学英语启蒙专题".equals(title.getText().toString()));
        // Views are looked up from the apply button's parent rather than from the whole activity,
        // because the course rows carry views with the same ids.
        View bar = (View) detail.findViewById(R.id.course_apply).getParent();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.course_free).getVisibility());
        // INVISIBLE rather than GONE, so the price layout keeps its space while the free label
        // shows in its place.
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.course_price_layout).getVisibility());
        assertEquals("三至五年级", ((TextView) detail.findViewById(R.id.head_course_tag)).getText().toString());
    }

    /**
     * Runs after every test, failing ones included, so the enrolment made by freeTopicEnrols is
     * reset before the next test talks to BackendServer.
     */
    @After
    public void reset() {
        BackendServer.resetEnrolments();
    }

    /** The signed-in student 13800000001 on the topic's detail, once it has loaded. */
    private static Activity openSignedIn(String topicId) throws Exception {
        // setupActivity takes the login screen through create, start and resume, so its fields
        // exist before they are filled in.
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.login_ed_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_ed_passworld)).setText("student1");
        click(login.findViewById(R.id.login_btn_login));
        // The login answer arrives off the main thread; waiting on this flag keeps the detail from
        // being opened before login has completed.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        QFDIntentUtil.startTopicCourseDetailActivity(RuntimeEnvironment.getApplication(), topicId);
        Activity detail = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView apply = detail.findViewById(R.id.course_apply);
        TextView title = detail.findViewById(R.id.actionbar_title);
        // the button is enabled before the detail arrives; a tap then does nothing
        waitFor(() -> apply.isEnabled() && title.getText().length() > 0);
        // Callers can tap the apply button right away, because the wait above covers both the
        // enabled state and the loaded title.
        return detail;
    }

    /**
     * Returns null until the apply tap's answer has added the dialog, so callers poll for a
     * non-null result before they read its arguments.
     */
    private static DialogFragment payment(Activity detail) {
        return (DialogFragment) detail.getFragmentManager().findFragmentByTag("PaymentDialogFragment");
    }

    /**
     * Free topic 302: enrolled at once; the reloaded detail shows it paid, and the dialog's course
     * button opens the main screen on my courses.
     */
    @Test
    public void freeTopicEnrols() throws Exception {
        Activity detail = openSignedIn("302");
        TextView apply = detail.findViewById(R.id.course_apply);
        click(apply);
        String paid = detail.getString(R.string.course_status_paid);
        // contentEquals compares the resource string with the button's CharSequence directly.
        // Waiting on both conditions makes sure the dialog is up and the button text has turned to
        // the paid status.
        waitFor(() -> payment(detail) != null && paid.contentEquals(apply.getText()));
        assertTrue(payment(detail).getArguments().getBoolean("isFree"));
        assertFalse(apply.isEnabled());
        // The button id is searched inside the dialog's own view, not the activity's, since the
        // dialog's layout is not part of the activity's view tree.
        click(payment(detail).getView().findViewById(R.id.course_detail_btn));
        // The start made from the dialog is read from the detail activity's shadow and launched so
        // that the main screen's state can be checked.
        Activity main = Start.launch(shadowOf(detail).getNextStartedActivity());
        assertEquals(MainActivity.class, main.getClass());
        // main_tab_my_course and main_tab_group come from the app module's R, not from the course
        // module's R imported at the top.
        assertEquals(cn.teltaren.qfd.R.id.main_tab_my_course,
                ((RadioGroup) main.findViewById(cn.teltaren.qfd.R.id.main_tab_group)).getCheckedRadioButtonId());
    }

    /** Paid topic 301: the payment dialog gets the topic's open order. */
    @Test
    public void paidTopicOpensThePayment() throws Exception {
        Activity detail = openSignedIn("301");
        click(detail.findViewById(R.id.course_apply));
        waitFor(() -> payment(detail) != null);
        assertEquals(3, payment(detail).getArguments().getInt("courseType"));
        assertEquals("301", payment(detail).getArguments().getString("sketchId"));
        // lastOrderId is the order BackendServer handed out most recently, so this ties the dialog
        // to the order that this apply tap created.
        assertEquals(BackendServer.lastOrderId(), payment(detail).getArguments().getString("orderId"));
    }
}
