package cn.teltaren.qfd.teaching;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.teltaren.android.qtapplib.agora.delegate.AgoraLoginDelegate;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.bean.schedule.OTMScheduleDto;
import cn.teltaren.android.qtapplib.contract.ConfContract;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.model.session.ReplayManagerFactory;
import cn.teltaren.android.qtapplib.presenter.ConfPresenter;
import cn.teltaren.android.qtapplib.presenter.SessionFacade;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.Start;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import cn.teltaren.qfd.setting.fragment.SettingTestSupport;
import io.agora.NativeAgoraAPI;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom tests' way in: lesson 200301 of course 2003 (in class now, taught by 100003, the
 * teacher role of 13800000003; student 100001 is enrolled), entered as the classroom screen does,
 * and a second member in the same process, logged in to the signalling channel beside the app.
 */
public class ClassroomSupport {
    public static final String LESSON = "200301";
    public static final String ROOM = "room-200301";
    /** Signalling accounts "uid_role_agoraUid" the stand-in's dynamic keys are made for. */
    public static final String TEACHER = "100003_1_100003";
    public static final String STUDENT = "100001_4_100001";
    /** The entered lesson's presenter, held until leave as the classroom screen holds it: the lesson holds it weakly. */
    private static ConfPresenter presenter;

    /** Student 13800000001 logged in, main screen open, signalling online. */
    public static Activity student() throws Exception {
        forgetDroppedKeyRequest();
        Activity main = SettingTestSupport.mainAs("13800000001", "student1");
        waitFor(SessionFacade::isLogined);
        return main;
    }

    /** The teacher role of 13800000003 (uid 100003) logged in, main screen open, signalling online. */
    public static Activity teacher() throws Exception {
        forgetDroppedKeyRequest();
        Activity login = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) login.findViewById(R.id.login_ed_phone)).setText("13800000003");
        ((EditText) login.findViewById(R.id.login_ed_passworld)).setText("both1234");
        click(login.findViewById(R.id.login_btn_login));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.login_lv) != null);
        ListView roles = ShadowDialog.getLatestDialog().findViewById(R.id.login_lv);
        shadowOf(roles).performItemClick(0);
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        Activity main = Start.launch(shadowOf(login).getNextStartedActivity());
        waitFor(SessionFacade::isLogined);
        return main;
    }

    /** The intent a class row starts the classroom with: the lesson's schedule (started 10 minutes ago) and its classroom id. */
    public static Intent lessonIntent(long scheduledEnd) {
        OTMScheduleDto lesson = new OTMScheduleDto();
        lesson.setCourseId(LESSON);
        lesson.setTitle("自然拼读");
        lesson.setStartTime(System.currentTimeMillis() - 600000);
        lesson.setEndTime(scheduledEnd);
        Intent intent = new Intent("cn.teltaren.qfd.teaching.activity.TeachMainActivity");
        intent.putExtra("courseBean", lesson);
        intent.putExtra("classroomId", ROOM);
        return intent;
    }

    /**
     * Enters the lesson as the classroom screen does: the signalling session for the lesson's keys,
     * the course bound to the manager and started (its mute list), the channel named by the classroom id and joined.
     */
    public static ConfPresenter enter(Activity activity, ConfContract.ConfView view) throws Exception {
        forgetDroppedKeyRequest();
        SessionFacade.login(LESSON, activity);
        ReplayManager manager = ReplayManagerFactory.getInstance(activity);
        manager.bindCourse(activity, new DataRepoBean(LESSON));
        manager.initCourse();
        TeachingConstant.CHANNEL_NAME = ROOM;
        presenter = new ConfPresenter(activity, manager, view);
        presenter.joinModel(ROOM, 0);
        return presenter;
    }

    /**
     * Leaves the channel, drops the lesson's manager and logs out of signalling (the main screen's
     * foreground check may sign in again).
     */
    public static void leave(Activity activity) throws Exception {
        ConfPresenter.clearConfState();
        presenter = null;
        ReplayManagerFactory.release(activity);
        SessionFacade.logout();
        NativeAgoraAPI.waitForCallbacks(2000);
        TeachingConstant.CHANNEL_NAME = "";
    }

    /** An implementation of the interface that records the names of the methods called on it. */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            calls.add(method.getName());
            Class<?> r = method.getReturnType();
            return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : null;
        });
    }

    /**
     * An earlier test may have ended while a dynamic-key request was in flight (see RoleTest):
     * its in-flight flag would refuse every later signalling login.
     */
    private static void forgetDroppedKeyRequest() throws Exception {
        Field inFlight = AgoraLoginDelegate.class.getDeclaredField("isLogining");
        inFlight.setAccessible(true);
        inFlight.set(null, false);
    }

    /** Another member: a signalling client of its own in this process, with the app's user attributes. */
    public static class Peer extends NativeAgoraAPI.CallBack {
        public final NativeAgoraAPI api = new NativeAgoraAPI();
        public final List<String> joined = new CopyOnWriteArrayList<String>();
        public final List<String> left = new CopyOnWriteArrayList<String>();
        /** Channel messages from others and instant messages, as received. */
        public final List<String> received = new CopyOnWriteArrayList<String>();
        public volatile int logout = -1;

        public Peer(String account, String name) throws Exception {
            api.callbackSet(this);
            api.login("", account, null, 0, "");
            api.setAttr("userInfo", "{\"name\":\"" + name + "\",\"headImg\":\"\",\"schoolCode\":\"\",\"level\":0}");
            api.channelJoin(ROOM);
            NativeAgoraAPI.waitForCallbacks(2000);
        }

        public void send(String msg) throws Exception {
            api.messageChannelSend(ROOM, msg, null);
            NativeAgoraAPI.waitForCallbacks(2000);
        }

        public void close() throws Exception {
            api.logout();
            NativeAgoraAPI.waitForCallbacks(2000);
        }

        @Override
        public void onChannelUserJoined(String account, int uid) {
            joined.add(account);
        }

        @Override
        public void onChannelUserLeaved(String account, int uid) {
            left.add(account);
        }

        @Override
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
            received.add(msg);
        }

        @Override
        public void onMessageInstantReceive(String account, int uid, String msg) {
            received.add(msg);
        }

        @Override
        public void onLogout(int ecode) {
            logout = ecode;
        }
    }
}
