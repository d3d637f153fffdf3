/*
 * Tests the live-lesson doodle board through Classroom, which signs in one account, joins channel
 * 2001 and pairs it with a signalling peer that records every channel message. Teacher tests draw
 * with Classroom.stroke, then check board pixels with inked, the JSON the peer received, and
 * DoodleCacheUtil's per-page action lists. Student tests have the peer send actions and poll until
 * the board shows them. Each test keeps its Classroom in room, so the @After method can leave the
 * channel and sign out even when an assertion failed.
 */
package cn.teltaren.android.qtapplib.presenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.android.qtapplib.R;
import cn.teltaren.android.qtapplib.agora.utils.DoodleCacheUtil;
import cn.teltaren.android.qtapplib.bean.TeachingData.DoodleActionData;
import cn.teltaren.android.qtapplib.bean.TeachingData.DoodleSelectData;
import cn.teltaren.android.qtapplib.bean.TeachingData.Point;
import cn.teltaren.android.qtapplib.justalk.DoodleBrushController;
import cn.teltaren.android.qtapplib.justalk.DoodleConfig;
import cn.teltaren.android.qtapplib.model.callback.ReplayCallbacks;
import io.agora.NativeAgoraAPI;

import static cn.teltaren.qfd.TestSupport.click;
import static cn.teltaren.qfd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The board of a live lesson: the teacher's strokes, clean and page choice go out on the
 * course's signalling channel, a student's board draws what arrives, and each page's actions are
 * kept to draw the page again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodlePresenterTest {
    /**
     * Peer account names handed to Classroom: each room's peer signs in as the other role's
     * account.
     */
    private static final String TEACHER = "100002_1_100002";
    private static final String STUDENT = "100001_4_100001";

    private Classroom room;
    /**
     * Pages reported through onPageSelect on the student's screen callback, in arrival order.
     */
    private final List<Integer> pagesShown = new ArrayList<Integer>();

    @After
    public void leave() throws Exception {
        if (room != null) {
            room.leave();
        }
    }

    private Classroom teacher() throws Exception {
        room = new Classroom("13800000002", "teacher1", STUDENT, null);
        // Enables sending doodle data for the teacher's lesson; student rooms leave this unset.
        room.lesson.setCanSendDoodleData(true);
        return room;
    }

    /** The student's lesson screen, which hears of the pages the teacher turns to. */
    private Classroom student() throws Exception {
        // A dynamic proxy answers every ConfEventCallback call with null and records only
        // onPageSelect's first argument as the page shown.
        ReplayCallbacks.ConfEventCallback screen = (ReplayCallbacks.ConfEventCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{ReplayCallbacks.ConfEventCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPageSelect")) {
                        pagesShown.add((Integer) args[0]);
                    }
                    return null;
                });
        room = new Classroom("13800000001", "student1", TEACHER, screen);
        return room;
    }

    /** The teacher peer sends a pen stroke from (x0, y0) to (x1, y1) on the page. */
    private void peerSendsStroke(int page, float x0, float y0, float x1, float y1) throws Exception {
        DoodleActionData action = new DoodleActionData();
        action.getData().setActionType(0);
        action.getData().setPageId(page);
        action.getData().setType(DoodleConfig.DEFAULT_COLOR);
        action.getData().setWidth(DoodleConfig.WIDTH_LARGE);
        // Points are normalised to the 800x600 board as x / 800 - 0.5 and y / 600 - 0.5, so (100,
        // 100) becomes (-0.375, about -0.333) and the board centre is (0, 0).
        action.getData().addPoints(new Point(x0 / Classroom.WIDTH - 0.5f, y0 / Classroom.HEIGHT - 0.5f));
        action.getData().addPoints(new Point(x1 / Classroom.WIDTH - 0.5f, y1 / Classroom.HEIGHT - 0.5f));
        // The end point is added twice, giving the same three points the teacher's own stroke
        // sends.
        action.getData().addPoints(new Point(x1 / Classroom.WIDTH - 0.5f, y1 / Classroom.HEIGHT - 0.5f));
        room.peer.messageChannelSend(Classroom.CHANNEL, action.toJson(), null);
        // Lets the peer's send be delivered before the test starts polling the board.
        NativeAgoraAPI.waitForCallbacks(1000);
    }

    @Test
    public void teacherStrokeIsDrawnSentAndKeptForItsPage() throws Exception {
        Classroom room = teacher();
        room.stroke(100, 100, 300, 100);
        // A pixel on the traced line y = 100 must be inked and one 100 px below must not, so the
        // stroke sits where it was drawn.
        assertTrue(room.inked(150, 100));
        assertFalse(room.inked(150, 200));
        // waitForCallbacks runs inside the poll so each check first delivers pending channel
        // messages to the peer.
        waitFor(() -> {
            NativeAgoraAPI.waitForCallbacks(1000);
            return room.peerGot("data_name_action").size() == 1;
        });
        DoodleActionData.Data sent = DoodleActionData.jsonToObject(room.peerGot("data_name_action").get(0)).getData();
        assertEquals(0, sent.getPageId());
        assertEquals(DoodleConfig.DEFAULT_COLOR, sent.getType());
        // Three points come from a down, two moves and an up; the first x, 100 / 800 - 0.5 =
        // -0.375, shows the sent points are normalised.
        assertEquals(3, sent.getPointsArr().size());
        assertEquals(100f / Classroom.WIDTH - 0.5f, sent.getPointsArr().get(0).x, 0.001f);
        // The stroke is also stored as page 0's single cached action.
        assertEquals(1, DoodleCacheUtil.getActions(0).size());
    }

    @Test
    public void receivedStrokeIsDrawnOnStudentBoard() throws Exception {
        Classroom room = student();
        peerSendsStroke(0, 100, 100, 300, 100);
        waitFor(() -> room.inked(150, 100));
        assertFalse(room.inked(150, 200));
        assertEquals(1, DoodleCacheUtil.getActions(0).size());
    }

    @Test
    public void cleanEmptiesBoardAndPageAndReachesStudents() throws Exception {
        Classroom room = teacher();
        room.stroke(100, 100, 300, 100);
        // onClean(0) opens a confirm dialog, and the clean takes effect once its positive button
        // is clicked.
        new DoodleBrushController(room.activity, room.board).onClean(0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPositive));
        assertFalse(room.inked(150, 100));
        assertTrue(DoodleCacheUtil.getActions(0).isEmpty());
        waitFor(() -> {
            NativeAgoraAPI.waitForCallbacks(1000);
            return room.peerGot("data_name_clean").size() == 1;
        });
        // The clean message must mention page 0; this is a plain substring check on the raw JSON.
        assertTrue(room.peerGot("data_name_clean").get(0).contains("0"));
    }

    @Test
    public void teacherPageChoiceReachesStudents() throws Exception {
        Classroom room = teacher();
        room.lesson.setCurPage(2);
        // The page is set on the lesson first and read back, so the presenter sends the lesson's
        // current page, 2, which arrives as pageIdKey.
        room.presenter.selectDoodlePage(room.lesson.getCurPage(), true);
        waitFor(() -> {
            NativeAgoraAPI.waitForCallbacks(1000);
            return room.peerGot("data_name_select").size() == 1;
        });
        assertEquals(2, DoodleSelectData.jsonToObject(room.peerGot("data_name_select").get(0)).getData().getPageIdKey());
    }

    /** A student turning back to a page sees its strokes again, and only its own. */
    @Test
    public void pageIsDrawnAgainFromItsCache() throws Exception {
        Classroom room = student();
        peerSendsStroke(0, 100, 100, 300, 100);
        // Page 1's stroke at y = 400 arrives second; waiting for its ink ensures both actions were
        // received before the board is wiped.
        peerSendsStroke(1, 100, 400, 300, 400);
        waitFor(() -> room.inked(150, 400));
        // The view is wiped so any ink seen after the redraw must come from page 0's cached
        // actions.
        room.board.clearDoodle();
        DoodleSelectData select = new DoodleSelectData("data_name_select");
        select.getData().setPageIdKey(0);
        room.peer.messageChannelSend(Classroom.CHANNEL, select.toJson(), null);
        // Sending a select for page 0 and waiting for onPageSelect(0) shows the student's
        // presenter handled the turn before the redraw is requested.
        waitFor(() -> {
            NativeAgoraAPI.waitForCallbacks(1000);
            return pagesShown.contains(0);
        });
        // Redrawing page 0 from its cache must bring back the y = 100 stroke and not page 1's
        // stroke at y = 400.
        room.presenter.getActionByParseSession(0, true);
        assertTrue(room.inked(150, 100));
        assertFalse(room.inked(150, 400));
    }
}
