/*
 * Posts a comment on lesson 200801 directly through ScheduleApi with the login token. It then
 * checks that the course detail shows that comment: the comment row's status reads 401, and
 * tapping the row opens CourseStudentCommentDetailFragment with the text, the normal rating label
 * and the course name. MyCourses performs the login, opens the screen and finds the fragment that
 * is shown. forgetComments resets BackendServer's enrolments after the test, so later tests start
 * from its initial data.
 */
package cn.teltaren.qfd.courselist.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.android.qtapplib.http.BaseApiService;
import cn.teltaren.android.qtapplib.http.api.ScheduleApi;
import cn.teltaren.android.qtapplib.http.api.request.BaseRequestT;
import cn.teltaren.android.qtapplib.http.api.request.schedule.CourseCommentAddReq;
import cn.teltaren.android.qtapplib.http.api.response.BaseResp;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.ProjectConfig;
import cn.teltaren.qfd.courselist.R;
import cn.teltaren.qfd.server.BackendServer;
import cn.thinkjoy.common.protocol.ResponseT;
import retrofit.Call;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Student 13800000001 views the comment left on the finished lesson 200801, from its course detail. */
@RunWith(RobolectricTestRunner.class)
public class CourseStudentCommentDetailFragmentTest {

    @After
    public void forgetComments() {
        BackendServer.resetEnrolments();
    }

    @Test
    public void studentSeesOwnComment() throws Exception {
        MyCourses.login("13800000001", "student1");
        CourseCommentAddReq req = new CourseCommentAddReq();
        req.setCourseId("200801");
        req.setCommentUid("100002");
        req.setAppraise("例题再多一些就好了");
        // The rating sent is 2, which the detail screen below shows as the evaluate_state_normal
        // label.
        req.setExp(2);
        Call<ResponseT<BaseResp>> call = BaseApiService.getService().getApiImp(ScheduleApi.class)
                .addComment(UserInfoHelper.getToken(), new BaseRequestT<CourseCommentAddReq>(ProjectConfig.REQUEST_STYLE, req));
        // "0000000" is the return code the API gives on success; any other code means the comment
        // was not stored and the rest of the test would be meaningless.
        assertEquals("0000000", call.execute().body().getRtnCode());
        FragmentActivity main = MyCourses.open();
        assertEquals(401, MyCourses.commentStatus(main));
        MyCourses.tapCommentRow(main);
        // The fragment is only added once the tap has been handled, so it is polled for and then
        // looked up again to read its view.
        waitFor(() -> MyCourses.shown(main.getSupportFragmentManager(), CourseStudentCommentDetailFragment.class) != null);
        View host = MyCourses.shown(main.getSupportFragmentManager(), CourseStudentCommentDetailFragment.class).getView();
        TextView content = (TextView) host.findViewById(R.id.comment_content);
        waitFor(() -> "例题再多一些就好了".equals(content.getText().toString()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.evaluate_state_normal),
                ((TextView) host.findViewById(R.id.comment_type)).getText().toString());
        assertEquals("初一数学：有理数", ((TextView) host.findViewById(R.id.course_name)).getText().toString());
    }
}
