/*
 * Drives the classroom's create-notice dialog from both sides of a two-member channel. open enters
 * the classroom as the given activity with a Peer as the second member, waits until both are
 * participants, then shows the dialog. Each test types into the dialog's edit field and clicks
 * send. peerGot searches what the peer received, and leave, run after each test, exits the
 * classroom and closes the peer. Each test must call open, because leave uses the activity and
 * peer that open sets.
 */
package cn.teltaren.qfd.teaching.fragment;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport.Peer;
import io.agora.NativeAgoraAPI;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The create-notice dialog of the classroom: the notice goes to the stand-in, then to the
 * channel as a notice message; another member in the channel receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachingCreatNoticeFragmentTest {
    /**
     * Set by open and used by leave after each test.
     */
    private Activity main;
    private Peer peer;

    private TeachingCreatNoticeFragment open(Activity as, String peerAccount, String peerName) throws Exception {
        main = as;
        peer = new Peer(peerAccount, peerName);
        ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, new ArrayList<String>()));
        // Two participants means the peer has joined, so a sent notice has a member to receive it.
        waitFor(() -> ConfPresenter.getParticipants().size() == 2);
        TeachingCreatNoticeFragment dialog = new TeachingCreatNoticeFragment();
        dialog.show(main.getFragmentManager(), "notice");
        // Runs pending main-thread work so the dialog's view is built before the test looks up its
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @After
    public void leave() throws Exception {
        ClassroomSupport.leave(main);
        peer.close();
    }

    private boolean peerGot(String text) {
        for (String msg : peer.received) {
            // Messages with the GZIP prefix are decompressed before the search; all others are
            // searched as received.
            String plain = msg.startsWith(ChatMuteManager.GZIP_PREFIX) ? ChatMuteManager.decompressString(msg) : msg;
            if (plain.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The teacher writes a notice and sends it: the student receives it and the dialog closes. */
    @Test
    public void teacherSendsNoticeToTheClass() throws Exception {
        TeachingCreatNoticeFragment dialog = open(ClassroomSupport.teacher(), ClassroomSupport.STUDENT, "小明");
        ((EditText) dialog.getDialog().findViewById(R.id.notice_edit)).setText("明天交作业");
        // The counter shows typed length over the limit: the notice text has 5 characters, so it
        // reads 5/30.
        assertEquals("5/30", ((TextView) dialog.getDialog().findViewById(R.id.notice_count)).getText().toString());
        click(dialog.getDialog().findViewById(R.id.send_notice));
        // The dialog counts as closed when it is gone or no longer showing.
        waitFor(() -> peerGot("明天交作业") && (dialog.getDialog() == null || !dialog.getDialog().isShowing()));
    }

    /** Blank text is not sent; a student, who may not set the notice, gets the failure toast and keeps the dialog. */
    @Test
    public void blankOrRefusedNoticeStaysOpen() throws Exception {
        TeachingCreatNoticeFragment dialog = open(ClassroomSupport.student(), ClassroomSupport.TEACHER, "王老师");
        EditText edit = (EditText) dialog.getDialog().findViewById(R.id.notice_edit);
        edit.setText("   ");
        click(dialog.getDialog().findViewById(R.id.send_notice));
        // Blank text yields no message or toast to wait for, so the test gives the channel's
        // callbacks time to run before checking that the dialog is still open.
        NativeAgoraAPI.waitForCallbacks(2000);
        assertTrue(dialog.getDialog().isShowing());

        edit.setText("下课");
        click(dialog.getDialog().findViewById(R.id.send_notice));
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.getDialog().isShowing());
        // The refused notice must not reach the teacher peer either.
        assertFalse(peerGot("下课"));
    }
}
