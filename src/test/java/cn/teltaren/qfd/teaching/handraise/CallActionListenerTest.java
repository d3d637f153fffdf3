/*
 * Robolectric tests that drive CallActionListener in a classroom joined as teacher or student,
 * with a Peer acting as the other member on the messaging channel. Each test first calls enter. It
 * joins the room, waits until ConfPresenter lists two participants, and only then builds the
 * listener. The anonymous screen listener logs "loaded", "added" and "speak" events and replaces
 * the raised snapshot, and the tests poll both with waitFor. After each test, leave stops the
 * listener's worker, exits the room and closes the peer.
 */
package cn.teltaren.qfd.teaching.handraise;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.android.qtapplib.agora.controller.MediaController;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport.Peer;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallActionListenerTest {
    private Activity main;
    private Peer peer;
    private CallActionListener hands;
    /**
     * Listener callbacks append to this list while waitFor lambdas read it, so it uses a
     * thread-safe copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Each callback swaps in a fresh copy instead of editing the list in place, and the field is
     * volatile, so a polling lambda always reads a complete snapshot.
     */
    private volatile List<ParticipantModel> raised = new ArrayList<ParticipantModel>();

    /** The raised-hand list and talk overlay of the classroom screen; speaking starts as its countdown does. */
    private final ParticipantContract.ParticipantListener screen = new ParticipantContract.ParticipantListener() {
        @Override
        public void onMuteChanged(boolean isAudioOn) {
        }

        @Override
        public void onParticipantsLoaded(List<ParticipantModel> participants) {
            events.add("loaded");
            // Copying the argument keeps later changes to the caller's list out of what the tests
            // assert on.
            raised = new ArrayList<ParticipantModel>(participants);
        }

        @Override
        public void onParticipantAdded(List<ParticipantModel> participants, int role) {
            events.add("added");
            raised = new ArrayList<ParticipantModel>(participants);
        }

        @Override
        public void onParticipantsRemoved(List<ParticipantModel> participant) {
        }

        @Override
        public void onSync() {
            events.add("speak");
            // The switch to broadcaster happens only when the listener reports the talk starting,
            // which is what the role-1 assertion in studentSpeaksAsBroadcasterUntilClosed depends
            // on.
            hands.setRoleBroadcast();
        }
    };

    private void enter(Activity as, String peerAccount, String peerName) throws Exception {
        main = as;
        peer = new Peer(peerAccount, peerName);
        ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, new ArrayList<String>()));
        // Both the local user and the peer must be listed before the listener exists, since every
        // test expects messages to reach the peer.
        waitFor(() -> ConfPresenter.getParticipants().size() == 2);
        hands = new CallActionListener(main, ReplayManagerFactory.getInstance(main), screen);
    }

    @After
    public void leave() throws Exception {
        // hands is still null if enter threw before the listener was built, and then there is no
        // worker to stop.
        if (hands != null) {
            hands.stopWorker();
        }
        ClassroomSupport.leave(main);
        peer.close();
    }

    private boolean peerGot(String text) {
        // The match is a substring search across everything the peer has received. Two peerGot
        // calls joined with && can therefore be satisfied by two different messages.
        for (String msg : peer.received) {
            if (msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A student raises a hand; the teacher sees it in the list, lets the student speak, then closes the talk. */
    @Test
    public void teacherAcceptsAndClosesRaisedHand() throws Exception {
        enter(ClassroomSupport.teacher(), ClassroomSupport.STUDENT, "小明");
        // The student sends a raise-hand request with status 1 straight to the teacher account,
        // and exactly one raised entry must appear.
        peer.api.messageInstantSend(ClassroomSupport.TEACHER, 0, "{\"ActionTypeKey\":\"request_mic\",\"data\":{\"status\":1}}", null);
        waitFor(() -> raised.size() == 1);
        ParticipantModel student = raised.get(0);
        // These asserts pin down that getName holds the account and the user URI's username holds
        // the display name.
        assertEquals(ClassroomSupport.STUDENT, student.getName());
        assertEquals("小明", student.getUserUri().username);

        // Letting the student speak must return true and send the peer a request_mic_result that
        // names the student's account.
        assertTrue(hands.letSpeak(student));
        waitFor(() -> peerGot("request_mic_result") && peerGot(ClassroomSupport.STUDENT));
        assertTrue(hands.endSpeak());
        // Closing the talk must send close_user_mic and reload the raised list as empty through
        // onParticipantsLoaded, while the teacher's engine stays broadcaster (1).
        waitFor(() -> peerGot("close_user_mic") && events.contains("loaded") && raised.isEmpty());
        assertEquals(1, MediaController.getRtcEngine().getClientRole());
    }

    /** A raised hand dropped as its student leaves the room (the screen's removeRaised) is listed again when raised anew. */
    @Test
    public void handRaisedAgainAfterLeavingIsListed() throws Exception {
        enter(ClassroomSupport.teacher(), ClassroomSupport.STUDENT, "小明");
        String raise = "{\"ActionTypeKey\":\"request_mic\",\"data\":{\"status\":1}}";
        peer.api.messageInstantSend(ClassroomSupport.TEACHER, 0, raise, null);
        waitFor(() -> raised.size() == 1);
        // removeRaised is called as the screen calls it when a student leaves. The second raise
        // below must then list the student again.
        hands.removeRaised(raised.get(0));
        waitFor(() -> raised.isEmpty());
        peer.api.messageInstantSend(ClassroomSupport.TEACHER, 0, raise, null);
        waitFor(() -> raised.size() == 1);
    }

    /** The client role follows the teacher: broadcaster once the student may speak, audience once the talk is closed. */
    @Test
    public void studentSpeaksAsBroadcasterUntilClosed() throws Exception {
        enter(ClassroomSupport.student(), ClassroomSupport.TEACHER, "王老师");
        // The student starts as audience so that the later change to broadcaster can be observed.
        hands.setRoleAudience();
        assertTrue(hands.raiseHand());
        waitFor(() -> peerGot("request_mic"));

        // The teacher's reply carries result 1 and the student's account. It must trigger onSync,
        // which logs "speak" and sets the role to broadcaster.
        peer.send("{\"ActionTypeKey\":\"request_mic_result\",\"data\":{\"result\":1,\"useruri\":\"" + ClassroomSupport.STUDENT + "\"}}");
        waitFor(() -> events.contains("speak"));
        assertEquals(1, MediaController.getRtcEngine().getClientRole());

        peer.send("{\"ActionTypeKey\":\"close_user_mic\",\"data\":{}}");
        // close_user_mic with empty data is enough to return the engine to audience (2).
        waitFor(() -> MediaController.getRtcEngine().getClientRole() == 2);
    }
}
