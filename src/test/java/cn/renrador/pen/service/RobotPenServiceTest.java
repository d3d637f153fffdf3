/*
 * Binds the pen service through its AIDL stub, registers a callback that logs each event as a line
 * and connects to addresses where BlePen pens may be switched on. Connecting and any offline-note
 * sync run on the main looper, which each test idles before it checks the log and the connected
 * device. A pen switched on in one test is switched off after it.
 */
package cn.renrador.pen.service;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.ble.BlePen;
import cn.renrador.pen.callback.RemoteCallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The pen service with the stand-in pen: offline notes synced on connecting, no pen at the address. */
@RunWith(RobolectricTestRunner.class)
public class RobotPenServiceTest {
    /**
     * Matches the address that the connect calls and the expected state lines use.
     */
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    final List<String> calls = new ArrayList<>();
    byte[] syncedNote;

    /**
     * The binder comes from Robolectric.setupService and is wrapped by Stub.asInterface, so calls
     * go through the same interface a client uses.
     */
    IRemoteRobotService bind() throws Exception {
        IRemoteRobotService service = IRemoteRobotService.Stub.asInterface(
                Robolectric.setupService(RobotPenService.class).onBind(null));
        // Pen position and firmware progress callbacks are left empty, so they never appear in the
        // expected sequences.
        service.registerCallback(new RemoteCallback(null) {
            public void onStateChanged(int state, String msg) { calls.add("state " + state + " " + msg); }
            public void onPenServiceError(String error) { calls.add("error " + error); }
            public void onSyncProgress(String address, int total, int received) { calls.add("progress " + received + "/" + total); }
            public void onOffLineNoteHeadReceived(String address) { calls.add("head " + address); }
            public void onOffLineNoteSyncFinished(String address, byte[] content) { calls.add("note " + address); syncedNote = content; }
            public void onPenPositionChanged(int deviceType, int x, int y, int force, byte state) { }
            public void onRobotKeyEvent(int keyCode) { calls.add("key " + keyCode); }
            public void onUpdateFirmwareProgress(int progress, int total) { }
            public void onUpdateFirmwareFinished() { }
        });
        return service;
    }

    @After
    public void switchOff() {
        // Runs after every test, so pens switched on in one test are off before the next starts.
        BlePen.switchOffAll();
    }

    /** A pen with stored notes: head, ack, data, result for each note, until 0xA1 ends the sync. */
    @Test
    public void offlineNotesAreSyncedOneByOne() throws Exception {
        BlePen pen = BlePen.switchOn(ADDRESS, "pen-one", DeviceType.P7.getValue(), 80);
        // The 20-byte first note shows as two progress steps, 16/20 then 20/20; the 3-byte second
        // note arrives in one step, 3/3.
        byte[] first = new byte[20];
        for (int i = 0; i < first.length; i++) {
            first[i] = (byte) i;
        }
        pen.notes.add(first);
        pen.notes.add(new byte[]{9, 8, 7});
        IRemoteRobotService service = bind();

        service.connectDevice(ADDRESS);
        // Runs the queued main-looper work, so the whole connect and sync exchange has happened
        // before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // After states 2 and 6 with the address, state 4 carries the note count 2, then each note
        // gives a head, progress and a finished note, and a final state 6 follows.
        assertEquals(Arrays.asList("state 2 " + ADDRESS, "state 6 " + ADDRESS, "state 4 2",
                "head " + ADDRESS, "progress 16/20", "progress 20/20", "note " + ADDRESS,
                "head " + ADDRESS, "progress 3/3", "note " + ADDRESS, "state 6 " + ADDRESS), calls);
        // syncedNote is overwritten on each finished note, so it holds the second one.
        assertArrayEquals(new byte[]{9, 8, 7}, syncedNote);
        // The service's note count and the pen's list both end at zero.
        assertEquals(0, service.getConnectedDevice().getOfflineNoteNum());
        assertEquals(0, pen.notes.size());
    }

    /** Connecting another pen drops the link to the pen connected before. */
    @Test
    public void connectingAnotherPenDropsTheFirst() throws Exception {
        BlePen first = BlePen.switchOn(ADDRESS, "pen-one", DeviceType.P7.getValue(), 80);
        BlePen second = BlePen.switchOn("AA:BB:CC:DD:EE:02", "pen-two", DeviceType.P7.getValue(), 80);
        IRemoteRobotService service = bind();
        service.connectDevice(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        service.connectDevice(second.address);
        shadowOf(Looper.getMainLooper()).idle();
        // Connecting the second address leaves the first pen disconnected.
        assertFalse(first.isConnected());
        assertEquals(second.address, service.getConnectedDevice().getAddress());
    }

    /** An address where no pen is on reports the disconnected state. */
    @Test
    public void noPenAtTheAddress() throws Exception {
        IRemoteRobotService service = bind();
        service.connectDevice(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        // The only event is state 0 for the address, and no device is left connected.
        assertEquals(Arrays.asList("state 0 " + ADDRESS), calls);
        assertNull(service.getConnectedDevice());
    }
}
