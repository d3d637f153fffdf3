/*
 * Logs in through the login screen's phone, password and button, then waits until AppPreferences
 * reports the login complete. An OlineBean then loads the lesson's coursewares, with the login
 * activity as both host arguments. A listener flag marks the end of loading, and the test checks
 * page counts and how flat page numbers map onto types.
 */
package cn.teltaren.android.qtapplib.bean;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.progress.ProgressListener;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.ui.base.BaseActivity;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.login.activity.LoginMainActivity;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * The classroom's pages: the coursewares of lesson 200301 (course 2003) come from the stand-in as
 * teacher and assistant pages with one draft page after the teacher's, and a flat page number
 * selects its type and its place within that type.
 */
@RunWith(RobolectricTestRunner.class)
public class OlineBeanTest {

    @Test
    public void coursewaresLoadAndPagesNumberFlat() throws Exception {
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_phone)).setText("13800000001");
        ((EditText) login.findViewById(cn.teltaren.qfd.R.id.login_ed_passworld)).setText("student1");
        click(login.findViewById(cn.teltaren.qfd.R.id.login_btn_login));
        // Login finishes asynchronously, so the test polls for it before asking for coursewares.
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        BaseActivity host = (BaseActivity) login;
        OTMScheduleDto lesson = new OTMScheduleDto();
        lesson.setCourseId("200301");
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda
        // reads, since captured locals must be effectively final.
        final boolean[] loaded = new boolean[1];
        OlineBean bean = new OlineBean();
        bean.setCoursewareLoadingCallback(new ProgressListener() {
            @Override
            public void onCoursewaresLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onCoursewaresFailed() {
            }
        });
        bean.getCourseWares(host, host, lesson);
        waitFor(() -> loaded[0]);
        // The three teacher pages take flat numbers 0 to 2, so the draft page lands at 3.
        assertEquals(3, bean.getTeacherCoursewaresUrls().size());
        assertEquals(1, bean.getAssistantCourseWareSize());
        assertEquals(TeachingConstant.DRAFT_URL, bean.getAllCoursewaresUrls().get(3));
        // Page 3 is the first draft page, so its position within its type is 0.
        bean.setCurrentTypeAndSelection(3);
        assertEquals(TeachingConstant.DRAFTTYPE, bean.getCurrentType());
        assertEquals(0, bean.getPositionOnAdatperByType(TeachingConstant.DRAFTTYPE));
        // Page 1 is the teacher's second courseware, so its position within the courseware type is
        // 1.
        bean.setCurrentTypeAndSelection(1);
        assertEquals(TeachingConstant.COURSETYPE, bean.getCurrentType());
        assertEquals(1, bean.getPositionOnAdatperByType(TeachingConstant.COURSETYPE));
    }
}
