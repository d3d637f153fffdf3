/*
 * Feeds byte packets to a fresh DeviceStateHandler and compares the exact list of calls it makes
 * on a recording service presenter. In every packet here the first byte is 0xAA, the second the
 * command and the third the number of bytes that follow. Each test builds its own Recorder, and
 * one Recorder is reused across several packets within a test. The tests cover routing by command
 * byte, the note-count path of the 0x80 status packet, a missing connected device and the steps of
 * the 0xA5 sync result.
 */
package cn.renrador.pen.protocol.chain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.service.RobotServiceContract;

import static org.junit.Assert.assertEquals;

/** The chain from its head, DeviceStateHandler: each command byte reaches its own handler. */
@RunWith(RobolectricTestRunner.class)
public class PenPacketChainTest {

    /** Writes down what the chain asks of the pen service. */
    static class Recorder implements RobotServiceContract.ServicePresenter {
        /**
         * One line per call, in call order, so an assertion checks both which calls were made and
         * their sequence.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Its address is what the report lines print; tests set it to null or change its offline
         * note count.
         */
        RobotDevice device = new RobotDevice("pen", "AA:BB:CC:DD:EE:01");

        public void updateDeviceType(int type) { calls.add("type " + type); }
        public void updateConnectedDeviceHardwareVersion(byte[] v) { calls.add("hw " + Arrays.toString(v)); }
        public void updateConnectedDeviceFirmwareVersion(byte[] v) { calls.add("fw " + Arrays.toString(v)); }
        public void updateDeviceOfflineNote(int count) { calls.add("notes " + count); }
        public void updateDeviceBattery(int battery) { calls.add("battery " + battery); }
        public void updateDeviceState(byte state) { calls.add("state " + state); }
        public void reportState(int state, String msg) { calls.add("report " + state + " " + msg); }
        public void reportError(int errorCode) { calls.add("error " + errorCode); }
        public void reportKeyEvent(int keyCode) { calls.add("key " + keyCode); }
        public void reportOffLineNoteSyncFinished() { calls.add("note done"); }
        public void reportFirmwareUpgradeFinished() { calls.add("upgrade done"); }
        public void handleOfflineNoteHeadInfo(byte[] data) { calls.add("head"); }
        public void enterOtaMode() { calls.add("ota"); }
        public void sendFirmwareData(int index) { calls.add("firmware " + index); }
        public void responseFirmwareDataFingerprinter() { calls.add("fingerprint"); }
        public void executeOtaFirmwareUpgrade(byte status) { calls.add("upgrade " + status); }
        /**
         * The command is masked with 0xFF before hex printing, so 0xA5 prints as a5 and not as a
         * negative number's hex form.
         */
        public boolean exceCommand(byte command, byte[] values) { calls.add("send " + Integer.toHexString(0xFF & command) + " " + Arrays.toString(values)); return true; }
        public boolean exceCommand(byte command) { calls.add("send " + Integer.toHexString(0xFF & command)); return true; }
        public boolean exceCommand(byte command, byte value) { calls.add("send " + Integer.toHexString(0xFF & command) + " " + value); return true; }
        public RobotDevice getConnectedDevice() { return device; }
    }

    /**
     * Ints let packets be written with values above 127 such as 0xAA; each is cast to a byte, the
     * record is cleared and a new handler is built, so earlier packets leave no trace in the
     * result.
     */
    private static List<String> handle(Recorder recorder, int... packet) {
        byte[] data = new byte[packet.length];
        for (int i = 0; i < packet.length; i++) {
            data[i] = (byte) packet[i];
        }
        recorder.calls.clear();
        new DeviceStateHandler(recorder).handle(data);
        return recorder.calls;
    }

    @Test
    public void eachCommandByteReachesItsHandler() {
        Recorder r = new Recorder();
        // Payload 4, 80, 0 comes out as state 4, battery 80 and note count 0, followed by a state
        // report carrying the device's address.
        assertEquals(Arrays.asList("notes 0", "battery 80", "state 4", "report 6 AA:BB:CC:DD:EE:01"),
                handle(r, 0xAA, 0x80, 3, 0x04, 80, 0));
        assertEquals(Arrays.asList("error 5"), handle(r, 0xAA, 0x83, 1, 5));
        Calendar now = Calendar.getInstance();
        // Payload 7, 1, 1, 2, 3, 4 yields type 7, hardware [1, 7] and firmware [4, 3, 2, 1], then
        // a 0x87 send of year minus 2000, month plus one (Calendar months start at 0), day, hour
        // and minute from the clock.
        assertEquals(Arrays.asList("type 7", "hw [1, 7]", "fw [4, 3, 2, 1]",
                "send 87 [" + (now.get(Calendar.YEAR) - 2000) + ", " + (now.get(Calendar.MONTH) + 1) + ", "
                        + now.get(Calendar.DAY_OF_MONTH) + ", " + now.get(Calendar.HOUR_OF_DAY) + ", " + now.get(Calendar.MINUTE) + "]",
                "report 6 AA:BB:CC:DD:EE:01"),
                handle(r, 0xAA, 0x84, 6, 7, 1, 1, 2, 3, 4));
        assertEquals(Arrays.asList("key 200"), handle(r, 0xAA, 0x88, 1, 200));
        assertEquals(Arrays.asList("head"), handle(r, 0xAA, 0xA2, 2, 0, 20));
        // The test expects no call at all for 0xA4 or for the unlisted 0x99.
        assertEquals(Arrays.asList(), handle(r, 0xAA, 0xA4, 0));
        assertEquals(Arrays.asList("ota"), handle(r, 0xAA, 0xB1, 0));
        assertEquals(Arrays.asList("firmware 3"), handle(r, 0xAA, 0xB2, 1, 3));
        assertEquals(Arrays.asList("fingerprint"), handle(r, 0xAA, 0xB3, 0));
        assertEquals(Arrays.asList("upgrade 1"), handle(r, 0xAA, 0xB4, 1, 1));
        assertEquals(Arrays.asList("upgrade done"), handle(r, 0xAA, 0xB5, 0));
        assertEquals(Arrays.asList(), handle(r, 0xAA, 0x99, 0));
    }

    /** State 0x0A: the pen holds offline notes; the count is reported and the first head asked for. */
    @Test
    public void notesStoredAskForTheFirstHead() {
        Recorder r = new Recorder();
        // Payload 0x0A, 60, 2 gives count 2, battery 60 and state 10, then report 4 with the count
        // and a bare 0xA2 send.
        assertEquals(Arrays.asList("notes 2", "battery 60", "state 10", "report 4 2", "send a2"),
                handle(r, 0xAA, 0x80, 3, 0x0A, 60, 2));
    }

    /** State 0x04 with no pen connected updates notes, battery and state but reports no state. */
    @Test
    public void idleStateWithoutPenReportsNoState() {
        Recorder r = new Recorder();
        r.device = null;
        assertEquals(Arrays.asList("notes 0", "battery 80", "state 4"), handle(r, 0xAA, 0x80, 3, 0x04, 80, 0));
    }

    /** 0xA5: 0 asks to resend, 1 stops; a finished note counts down and asks for the next head, or ends the sync. */
    @Test
    public void syncResultSteps() {
        Recorder r = new Recorder();
        // Result 0 is answered by sending 0xA5 with value 3; result 1 is answered with value 2.
        assertEquals(Arrays.asList("send a5 3"), handle(r, 0xAA, 0xA5, 1, 0));
        assertEquals(Arrays.asList("send a5 2"), handle(r, 0xAA, 0xA5, 1, 1));
        // With two notes counted, result 2 drops the count to 1 and sends 0xA2; with one counted,
        // it drops to 0 and sends 0xA1.
        r.device.setOfflineNoteNum(2);
        assertEquals(Arrays.asList("notes 1", "note done", "send a2"), handle(r, 0xAA, 0xA5, 1, 2));
        r.device.setOfflineNoteNum(1);
        assertEquals(Arrays.asList("notes 0", "note done", "send a1"), handle(r, 0xAA, 0xA5, 1, 2));
    }
}
