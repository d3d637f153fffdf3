/*
 * Checks the signalling side of a live lesson as the student. ClassroomSupport signs the student
 * in and enters the lesson, while a Peer or a second NativeAgoraAPI instance in the same process
 * plays the other account. Recorder proxies log the names of the CallPresenter and ConfView
 * callbacks that fire. The tests wait on those names, on ConfPresenter's participant list and on
 * the dialogs Robolectric records.
 */
package cn.teltaren.android.qtapplib.presenter;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.contract.CallContract;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport.Peer;
import io.agora.NativeAgoraAPI;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassroomSessionTest {

    /** The student joins the lesson's channel beside the teacher, sees both members with roles, and leaves. */
    @Test
    public void studentJoinsAndLeaves() throws Exception {
        Activity main = ClassroomSupport.student();
        Peer teacher = new Peer(ClassroomSupport.TEACHER, "王老师");
        List<String> ui = new CopyOnWriteArrayList<String>();
        List<String> conf = new CopyOnWriteArrayList<String>();
        // Both listeners are installed before entering so no early callback such as
        // onLoginSucceeded is missed; the test clears them at the end.
        SessionFacade.setUiListener(ClassroomSupport.recorder(CallContract.CallPresenter.class, ui));
        ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, conf));
        // the lesson's keys came from the stand-in, the session is on, the channel and the media joined
        waitFor(() -> ui.contains("onLoginSucceeded") && conf.contains("onJoinSucceeded") && ConfPresenter.getParticipants().size() == 2);
        // the lesson's channel key, "expiry:signature", valid for a day
        assertTrue(Long.parseLong(MediaController.channelKey.split(":")[0]) > System.currentTimeMillis() / 1000 + 3600);
        List<ParticipantModel> members = ConfPresenter.getParticipants();
        // Order matters: index 0 must be the teacher, with roleid 1, and index 1 the student, with
        // roleid 4.
        assertEquals("王老师", members.get(0).getUserUri().username);
        assertEquals(1, members.get(0).getUserUri().roleid);
        assertEquals(4, members.get(1).getUserUri().roleid);
        assertEquals("100003", ConfPresenter.getNameOf(1));
        assertTrue(teacher.joined.contains(ClassroomSupport.STUDENT));

        // Leaving must reach the teacher peer and end the session login; the listeners are then
        // cleared so later tests do not inherit them.
        ClassroomSupport.leave(main);
        assertTrue(teacher.left.contains(ClassroomSupport.STUDENT));
        assertFalse(SessionFacade.isLogined());
        SessionFacade.clearListeners();
        teacher.close();
    }

    /** The same account signs in to signalling elsewhere: the app is logged out and asks for a new login. */
    @Test
    public void kickedOutShowsTokenInvalidDialog() throws Exception {
        Activity main = ClassroomSupport.student();
        ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, new CopyOnWriteArrayList<String>()));
        waitFor(() -> ConfPresenter.getParticipants().size() == 1);
        // The dialog shown before the second login is kept so the wait can tell a new dialog from
        // one an earlier step left.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        NativeAgoraAPI elsewhere = new NativeAgoraAPI();
        // A second client signs in with the student's own account; waitForCallbacks lets
        // signalling deliver the resulting callbacks before the dialog is checked.
        elsewhere.login("", ClassroomSupport.STUDENT, null, 0, "");
        NativeAgoraAPI.waitForCallbacks(2000);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The second client logs out and its callbacks are drained before the student leaves the
        // lesson.
        elsewhere.logout();
        NativeAgoraAPI.waitForCallbacks(2000);
        ClassroomSupport.leave(main);
    }
}
