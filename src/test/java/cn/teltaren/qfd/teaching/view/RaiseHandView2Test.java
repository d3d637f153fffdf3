package cn.teltaren.qfd.teaching.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.contract.ParticipantContract;
import cn.teltaren.android.qtapplib.justalk.ParticipantModel;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport.Peer;
import cn.teltaren.qfd.teaching.handraise.CallActionListener;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher's raised-hand list and call overlay, joined as the classroom screen joins them: the
 * raise-hand worker reports the list to the panel, a row lets the student speak, the overlay ends
 * the talk. The student is a second member in the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class RaiseHandView2Test {
    private Activity main;
    private Peer student;
    private CallActionListener hands;
    private OnCallView callView;
    private RaiseHandView2 handPanel;
    private ListView rows;

    @Before
    public void enterAsTeacher() throws Exception {
        main = ClassroomSupport.teacher();
        student = new Peer(ClassroomSupport.STUDENT, "小明");
        ConfPresenter presenter = ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, new ArrayList<String>()));
        waitFor(() -> ConfPresenter.getParticipants().size() == 2);
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        hands = new CallActionListener(main, ReplayManagerFactory.getInstance(main), new ParticipantContract.ParticipantListener() {
            @Override
            public void onMuteChanged(boolean isAudioOn) {
            }

            @Override
            public void onParticipantsLoaded(List<ParticipantModel> participants) {
                handPanel.setParticipants(participants);
            }

            @Override
            public void onParticipantAdded(List<ParticipantModel> participants, int role) {
                handPanel.setParticipants(participants);
            }

            @Override
            public void onParticipantsRemoved(List<ParticipantModel> participants) {
            }

            @Override
            public void onSync() {
            }
        });
        callView = new OnCallView(content, hands, presenter);
        handPanel = new RaiseHandView2(content, hands, callView);
        handPanel.show();
        rows = (ListView) main.findViewById(R.id.lvRaiseHand);
        student.api.messageInstantSend(ClassroomSupport.TEACHER, 0, "{\"ActionTypeKey\":\"request_mic\",\"data\":{\"status\":1}}", null);
        waitFor(() -> rows.getVisibility() == View.VISIBLE && handPanel.getAdapter().getCount() == 1);
    }

    @After
    public void leave() throws Exception {
        hands.stopWorker();
        ClassroomSupport.leave(main);
        student.close();
    }

    private boolean studentGot(String text) {
        for (String msg : student.received) {
            if (msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The raised hand shows in the list; the teacher lets the student speak, the overlay calls, then ends the talk. */
    @Test
    public void teacherLetsRaisedHandSpeakAndEndsTheTalk() throws Exception {
        shadowOf(rows).performItemClick(0);
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString().contains("小明"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive));
        assertTrue(callView.isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llCalling).getVisibility());
        // the student answers: the classroom turns the overlay to the talk (its timer and end button)
        callView.setCallState(OnCallView.CallState.call_cancel);
        waitFor(() -> studentGot("request_mic_result"));
        click(main.findViewById(R.id.llCallCancel));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive));
        waitFor(() -> studentGot("close_user_mic") && rows.getVisibility() == View.GONE);
    }

    /** While a call is on, another row only asks the teacher to wait: no second student is called. */
    @Test
    public void secondCallWaitsForTheFirst() throws Exception {
        callView.showRoot();
        shadowOf(rows).performItemClick(0);
        assertEquals(main.getString(R.string.teaching_oncall_please_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(studentGot("request_mic_result"));
    }
}
