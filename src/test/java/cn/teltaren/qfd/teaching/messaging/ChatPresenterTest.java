/*
 * Robolectric tests of ChatPresenter in a classroom joined as student or teacher, with a Peer as
 * the other member. A fresh database before each test and BackendServer.resetClassroom after it
 * keep the message table and the server's classroom and mute records from carrying over between
 * tests. The view callback collects the messages shown and the key/value pairs received. peerGot
 * decompresses prefixed messages before matching. Together these let each test check both what the
 * local screen shows and what crossed the channel.
 */
package cn.teltaren.qfd.teaching.messaging;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.android.qtapplib.bean.MessageBean;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.datamanager.MsgDbHelper;
import cn.teltaren.android.qtapplib.impl.ChatMuteManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.utils.sp.AccountPreferences;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport;
import cn.teltaren.qfd.teaching.ClassroomSupport.Peer;
import cn.teltaren.qfd.server.BackendServer;
import io.agora.NativeAgoraAPI;

import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatPresenterTest {
    private Activity main;
    private Peer peer;
    private ChatPresenter chat;
    /**
     * Presenter callbacks add here while waitFor lambdas read it, so it is a thread-safe list.
     */
    private final List<MessageBean> shown = new CopyOnWriteArrayList<MessageBean>();
    /**
     * Each pair is stored as "key/value", for example "isAll/5".
     */
    private final List<String> pairs = new CopyOnWriteArrayList<String>();

    private final MuteCallbacks.ViewCallback view = new MuteCallbacks.ViewCallback() {
        @Override
        public void onPairReceived(String key, String value) {
            pairs.add(key + "/" + value);
        }

        @Override
        public void onMessagesReceived(List<MessageBean> messages, long seq) {
            shown.addAll(messages);
        }

        @Override
        public void onMessageId(String messageId) {
        }
    };

    @Before
    public void fresh() throws Exception {
        SettingTestSupport.freshDatabase();
    }

    private void enter(Activity as, String peerAccount, String peerName) throws Exception {
        main = as;
        peer = new Peer(peerAccount, peerName);
        ClassroomSupport.enter(main, ClassroomSupport.recorder(ConfContract.ConfView.class, new ArrayList<String>()));
        waitFor(() -> ConfPresenter.getParticipants().size() == 2);
        ReplayManager manager = ReplayManagerFactory.getInstance(main);
        // The presenter is built only once both members are listed, and it shares the room's
        // ReplayManager.
        chat = new ChatPresenter(manager, view);
    }

    @After
    public void leave() throws Exception {
        // Each cleanup step checks its own field, so a test that failed inside enter still
        // releases whatever was created.
        if (main != null) {
            ClassroomSupport.leave(main);
            main = null;
        }
        if (peer != null) {
            peer.close();
            peer = null;
        }
        BackendServer.resetClassroom();
    }

    private boolean shows(String content) {
        for (MessageBean m : shown) {
            // Content must match exactly, unlike peerGot's substring search.
            if (content.equals(m.getContent())) {
                return true;
            }
        }
        return false;
    }

    private boolean peerGot(String text) {
        for (String msg : peer.received) {
            // Messages starting with GZIP_PREFIX are decompressed first, so compressed and plain
            // traffic are searched the same way.
            String plain = msg.startsWith(ChatMuteManager.GZIP_PREFIX) ? ChatMuteManager.decompressString(msg) : msg;
            if (plain.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The student's text goes to the channel and the message table; the teacher's arrives the same way. */
    @Test
    public void chatTextGoesBothWays() throws Exception {
        enter(ClassroomSupport.student(), ClassroomSupport.TEACHER, "王老师");
        chat.sendMessage("老师好");
        // Requiring both conditions checks that the text is shown locally and that it was also
        // sent to the peer.
        waitFor(() -> shows("老师好") && peerGot("老师好"));

        // The teacher's chat arrives on the channel with role 1 and msgtype "1", and must then
        // appear in the view.
        peer.send("{\"ActionTypeKey\":\"chat\",\"data\":{\"userid\":\"100003\",\"role\":1,\"displayName\":\"王老师\","
                + "\"useruri\":\"" + ClassroomSupport.TEACHER + "\",\"dt\":\"1\",\"msgtype\":\"1\",\"content\":\"翻到第三页\"}}");
        waitFor(() -> shows("翻到第三页"));
        // the message table, newest first
        List<MessageBean> stored = new MsgDbHelper().getChatMsg(0, 15);
        assertEquals(2, stored.size());
        // Index 0 holds the teacher's reply, which arrived after the student's text at index 1.
        assertEquals("王老师", stored.get(0).getDisplayName());
        assertEquals("老师好", stored.get(1).getContent());
    }

    /** The teacher mutes one student, then everyone; the course's mute state is kept and reaches the stand-in. */
    @Test
    public void teacherMutesOneThenAll() throws Exception {
        enter(ClassroomSupport.teacher(), ClassroomSupport.STUDENT, "小明");
        // The command key is the member id "100001_4". Afterwards the peer must receive it, the
        // view gets one pair, and that member's parsed muteStatus becomes 1.
        chat.sendCommand("100001_4", "5");
        waitFor(() -> peerGot("100001_4") && pairs.size() == 1);
        assertEquals(1, ConfPresenter.parseConfUser("100001_4").muteStatus);

        // Sending "isAll" with "5" must reach the peer as isAll true and set the lesson's stored
        // mute status to "3".
        chat.sendCommand("isAll", "5");
        waitFor(() -> pairs.contains("isAll/5") && peerGot("{\\\"isAll\\\":true}")
                && "3".equals(AccountPreferences.getInstance().getMuteStatus(ClassroomSupport.LESSON)));
        // syncMuteList sends the course's mute state to the server, and the stored record must
        // carry type 1.
        ReplayManagerFactory.getInstance(main).syncMuteList(main);
        waitFor(() -> BackendServer.chatMute(ClassroomSupport.LESSON) != null);
        assertTrue(BackendServer.chatMute(ClassroomSupport.LESSON).contains("\"type\":1"));
    }

    /** While everyone is muted (3), no single member can be muted or unmuted. */
    @Test
    public void allMutedRefusesSingleCommands() throws Exception {
        enter(ClassroomSupport.teacher(), ClassroomSupport.STUDENT, "小明");
        chat.sendCommand("isAll", "5");
        waitFor(() -> "3".equals(AccountPreferences.getInstance().getMuteStatus(ClassroomSupport.LESSON)));
        // Waiting for pending callbacks first gives a stable count of received messages to compare
        // against.
        NativeAgoraAPI.waitForCallbacks(2000);
        int sent = peer.received.size();
        // While everyone is muted, neither of these single-member commands may add a message to
        // the peer's list.
        chat.sendCommand("100001_4", "6");
        chat.sendCommand("100001_4", "5");
        NativeAgoraAPI.waitForCallbacks(2000);
        assertEquals(sent, peer.received.size());
    }

    /** A muted student's (2) text shows on the student's own screen and is not sent. */
    @Test
    public void mutedStudentTextStaysLocal() throws Exception {
        enter(ClassroomSupport.student(), ClassroomSupport.TEACHER, "王老师");
        // A send_mute naming this student's member id with isAll false must set the stored status
        // to "2".
        peer.send("{\"ActionTypeKey\":\"send_mute\",\"data\":{\"userid\":\"100003\",\"role\":1,\"msgtype\":\"5\","
                + "\"content\":\"{\\\"isAll\\\":false,\\\"users\\\":[{\\\"userId\\\":\\\"100001_4\\\",\\\"uid\\\":\\\"100001\\\",\\\"role\\\":4}]}\"}}");
        waitFor(() -> "2".equals(AccountPreferences.getInstance().getMuteStatus(ClassroomSupport.LESSON)));
        chat.sendMessage("我想发言");
        waitFor(() -> shows("我想发言"));
        // Pending callbacks are drained first, so a late send would be caught instead of missed.
        NativeAgoraAPI.waitForCallbacks(2000);
        assertFalse(peerGot("我想发言"));
    }
}
