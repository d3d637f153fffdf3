package cn.teltaren.android.qtapplib.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.teltaren.android.qtapplib.agora.controller.SignalingController;
import cn.teltaren.android.qtapplib.agora.delegate.AgoraLoginDelegate;
import cn.teltaren.android.qtapplib.bean.OlineBean;
import cn.teltaren.android.qtapplib.bean.course1v1.DataRepoBean;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import cn.teltaren.android.qtapplib.model.session.ReplayManager;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.android.qtapplib.utils.sp.AppPreferences;
import cn.teltaren.qfd.R;
import cn.teltaren.qfd.login.activity.LoginMainActivity;
import io.agora.NativeAgoraAPI;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;

/**
 * One member of course 2001's classroom as the app runs it: signed in, online in signalling, in
 * the course's channel, with the session and an 800x600 board whose presenter sends and draws
 * doodles. The other member is a signalling peer in the same process.
 */
final class Classroom {
    static final String CHANNEL = "2001";
    static final int WIDTH = 800;
    static final int HEIGHT = 600;

    final Activity activity;
    final ReplayManager session;
    final DoodleView board;
    final OlineBean lesson = new OlineBean();
    final DoodlePresenter presenter;
    final NativeAgoraAPI peer = new NativeAgoraAPI();
    final List<String> peerGot = Collections.synchronizedList(new ArrayList<String>());

    Classroom(String phone, String password, String peerAccount, ReplayCallbacks.ConfEventCallback events) throws Exception {
        // a key request an earlier test left in flight would refuse this login (see RoleTest)
        Field inFlight = AgoraLoginDelegate.class.getDeclaredField("isLogining");
        inFlight.setAccessible(true);
        inFlight.set(null, false);
        activity = Robolectric.setupActivity(LoginMainActivity.class);
        ((EditText) activity.findViewById(R.id.login_ed_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_ed_passworld)).setText(password);
        click(activity.findViewById(R.id.login_btn_login));
        waitFor(() -> AppPreferences.getInstance().getIsLoginComplete());
        SessionFacade.login(null, activity);
        waitFor(() -> {
            NativeAgoraAPI.waitForCallbacks(1000);
            return SignalingController.isOnline();
        });
        TeachingConstant.CHANNEL_NAME = CHANNEL;
        SignalingController.channelJoin(CHANNEL);
        session = ReplayManager.getInstance(activity);
        session.bindCourse(activity, new DataRepoBean(CHANNEL));
        board = new DoodleView(activity);
        board.setViewSize(WIDTH, HEIGHT);
        presenter = new DoodlePresenter(session, board, lesson, events, board);
        presenter.setCanvasSize(WIDTH, HEIGHT);
        DoodlePresenter.refreshRole();

        peer.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                peerGot.add(msg);
            }
        });
        peer.login("", peerAccount, null, 0, "");
        peer.channelJoin(CHANNEL);
        NativeAgoraAPI.waitForCallbacks(1000);
    }

    /** A stroke drawn with the finger on the board, from (x0, y0) through (x1, y1). */
    void stroke(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0);
        presenter.onTouchStart(down);
        presenter.onTouchDown(down, 0);
        presenter.onTouchMove(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0), 10);
        presenter.onTouchMove(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0), 20);
        presenter.onTouchUp(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0), 30);
    }

    /** Messages of one kind the peer has received. */
    List<String> peerGot(String actionTypeKey) {
        List<String> found = new ArrayList<String>();
        synchronized (peerGot) {
            for (String msg : peerGot) {
                if (msg.contains("\"ActionTypeKey\":\"" + actionTypeKey + "\"")) {
                    found.add(msg);
                }
            }
        }
        return found;
    }

    /** Whether anything is drawn on the board's drawing layer within 3 px of (x, y). */
    boolean inked(int x, int y) {
        Bitmap drawn = board.getTeacherBitmap();
        for (int i = x - 3; i <= x + 3; i++) {
            for (int j = y - 3; j <= y + 3; j++) {
                if ((drawn.getPixel(i, j) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Leaves as the classroom screens do, and signs out of signalling for the next test. */
    void leave() throws Exception {
        presenter.destroy();
        SignalingController.channelLeave();
        AgoraLoginDelegate.logout();
        ReplayManager.release(activity);
        peer.logout();
        // the main screen's foreground check may sign in again
        NativeAgoraAPI.waitForCallbacks(1000);
        TeachingConstant.CHANNEL_NAME = "";
        DoodleConfig.resetDefaults();
    }
}
