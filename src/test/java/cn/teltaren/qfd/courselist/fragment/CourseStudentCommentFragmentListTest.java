/*
 * Exercises the student comment form for lesson 200801, reached from the course detail through
 * MyCourses.tapCommentRow. ownComments reads the comments back through ScheduleApi with the login
 * token, so the tests check what BackendServer stored as well as what the screen shows. One test
 * submits a rating and text and expects the comment row status to go from 400 to 401. The other
 * walks the form's checks in order: rating, content, the 200-character cap, then a sensitive word.
 * It then confirms that nothing was stored. resetEnrolments after each test returns BackendServer
 * to its initial data.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.teltaren.android.qtapplib.bean.schedule.CommentBean;
import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CommentListReq;
import cn.teltaren.android.qtapplib.http.api.response.schedule.CommentResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.courselist.R;
import cn.teltaren.qfd.server.BackendServer;
import cn.thinkjoy.common.protocol.ResponseT;
import retrofit.Call;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Student 13800000001 comments on the finished lesson 200801 from its course detail. */
@RunWith(RobolectricTestRunner.class)
public class CourseStudentCommentFragmentListTest {

    @After
    public void forgetComments() {
        BackendServer.resetEnrolments();
    }

    /** The student's own comments on lesson 200801, as the stand-in holds them. */
    private static List<CommentBean> ownComments() throws Exception {
        CommentListReq req = new CommentListReq();
        req.setCourseId("200801");
        // Pull type 1 with size 10 asks for up to ten comments; the tests only read the first one
        // or check that there are none.
        req.setPullType(1);
        req.setSize(10);
        Call<ResponseT<CommentResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .getCommentList(UserInfoHelper.getToken(), new BaseRequestT<CommentListReq>(ProjectConfig.REQUEST_STYLE, req));
        return call.execute().body().getBizData().getItems();
    }

    private static View commentScreen(FragmentActivity main) throws Exception {
        MyCourses.tapCommentRow(main);
        // The form fragment is added after the tap, so it is polled for before its view is read.
        waitFor(() -> MyCourses.shown(main.getSupportFragmentManager(), CourseStudentCommentFragmentList.class) != null);
        return MyCourses.shown(main.getSupportFragmentManager(), CourseStudentCommentFragmentList.class).getView();
    }

    /** The comment leaves the screen, reaches the stand-in, and the detail's comment row turns "commented" (401). */
    @Test
    public void ratingAndTextReachTheStandIn() throws Exception {
        FragmentActivity main = MyCourses.open("13800000001", "student1");
        assertEquals(400, MyCourses.commentStatus(main));
        View screen = commentScreen(main);
        // rb1 gives rating 1, as the stored comment's getRating confirms below.
        click(screen.findViewById(R.id.rb1));
        ((EditText) screen.findViewById(R.id.comment_edit)).setText("老师讲得很清楚");
        click(screen.findViewById(R.id.actionbar_right_textButton));
        // The row's status changes only after the submit reaches BackendServer, so waiting for 401
        // also orders the ownComments read after the save.
        waitFor(() -> MyCourses.commentStatus(main) == 401);
        assertEquals("老师讲得很清楚", ownComments().get(0).getContent());
        assertEquals(1, ownComments().get(0).getRating());
    }

    @Test
    public void ratingTextLengthAndSensitiveWordsStopTheSubmit() throws Exception {
        View screen = commentScreen(MyCourses.open("13800000001", "student1"));
        View submit = screen.findViewById(R.id.actionbar_right_textButton);
        EditText edit = (EditText) screen.findViewById(R.id.comment_edit);
        // The first submit has neither a rating nor text, and the rating message is the one shown;
        // after rb3 is chosen, the missing text is reported next.
        click(submit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comment_need_evaluate), ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.rb3));
        click(submit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comment_need_content), ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // 25 repetitions of a ten-character string make 250 characters; the field keeps 200, and
        // the counter reads 200/200.
        for (int i = 0; i < 25; i++) {
            longText.append("一二三四五六七八九十");
        }
        edit.setText(longText);
        assertEquals(200, edit.getText().length());
        assertEquals("200/200", ((TextView) screen.findViewById(R.id.tvContentLength)).getText().toString());
        edit.setText("讲得像个傻逼");
        // The refusal message names the word that matched.
        click(submit);
        assertEquals("内容包含敏感词：傻逼", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached BackendServer.
        assertTrue(ownComments().isEmpty());
    }
}
