package cn.renrador.pen.ble;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the smart pen reached over BLE (the pen and the radio between it and the pen
 * service). A test switches a pen on; the service connects to it by address, writes command packets
 * and gets the pen's packets, {0xAA, command, length, fields...}, one main-looper turn later, as BLE
 * notifications arrive:
 * 0x84 (asks the device info) gives 0x84 {type, hardware, firmware x4};
 * 0x87 (time sync) gives 0x80 {state, battery, offline notes}, state 0x0A while notes are stored,
 * else 0x04;
 * 0xA2 (next note head) gives 0xA2 {note length, 2 bytes};
 * 0xA3 (send the note) gives 0xA4 (ack), 0xA3 data packets of up to 16 bytes, then 0xA5 {2}
 * (note done), and the note leaves the pen;
 * 0xA1 (all notes synced) gives 0x80 again.
 * A test moves the connected pen with point(x, y, force, state): the pen sends 0x90 {state, x, y,
 * force}, each number in 2 bytes, high byte first, in the pen's units.
 */
public class BlePen {

    public interface Link {
        void onConnected();

        void onPacket(byte[] packet);
    }

    private static final Map<String, BlePen> PENS = new HashMap<String, BlePen>();

    public final String address;
    public final String name;
    public int type;
    public int battery;
    public final List<byte[]> notes = new ArrayList<byte[]>();
    /** The command packets the pen got, for tests. */
    public final List<byte[]> received = new ArrayList<byte[]>();

    private final Handler air = new Handler(Looper.getMainLooper());
    private Link link;

    private BlePen(String address, String name, int type, int battery) {
        this.address = address;
        this.name = name;
        this.type = type;
        this.battery = battery;
    }

    /** Test hook: a pen that a scan can show and the service can connect to. */
    public static BlePen switchOn(String address, String name, int type, int battery) {
        BlePen pen = new BlePen(address, name, type, battery);
        PENS.put(address, pen);
        return pen;
    }

    /** Test hook: no pen is on any more. */
    public static void switchOffAll() {
        PENS.clear();
    }

    /** Null when no pen is on at that address. */
    public static BlePen connect(String address, final Link link) {
        final BlePen pen = PENS.get(address);
        if (pen == null) {
            return null;
        }
        pen.link = link;
        pen.air.post(new Runnable() {
            @Override
            public void run() {
                if (pen.link == link) {
                    link.onConnected();
                }
            }
        });
        return pen;
    }

    /** Test hook: the pen at (x, y) with the force and state byte (out of range, hovering, writing). */
    public void point(int x, int y, int force, byte state) {
        send(0x90, state, x >> 8, x, y >> 8, y, force >> 8, force);
    }

    public boolean isConnected() {
        return link != null;
    }

    public void disconnect() {
        link = null;
    }

    public void write(byte[] packet) {
        received.add(packet);
        switch (packet[1]) {
            case (byte) 0x84:
                send(0x84, type, 1, 0, 0, 1, 2);
                break;
            case (byte) 0x87:
            case (byte) 0xA1:
                send(0x80, notes.isEmpty() ? 0x04 : 0x0A, battery, notes.size());
                break;
            case (byte) 0xA2:
                send(0xA2, notes.get(0).length >> 8, notes.get(0).length);
                break;
            case (byte) 0xA3:
                byte[] note = notes.remove(0);
                send(0xA4);
                for (int from = 0; from < note.length; from += 16) {
                    send(0xA3, Arrays.copyOfRange(note, from, Math.min(note.length, from + 16)));
                }
                send(0xA5, 2);
                break;
        }
    }

    private void send(int command, int... fields) {
        byte[] values = new byte[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = (byte) fields[i];
        }
        send(command, values);
    }

    private void send(int command, byte[] values) {
        final byte[] packet = new byte[3 + values.length];
        packet[0] = (byte) 0xAA;
        packet[1] = (byte) command;
        packet[2] = (byte) values.length;
        System.arraycopy(values, 0, packet, 3, values.length);
        air.post(new Runnable() {
            @Override
            public void run() {
                if (link != null) {
                    link.onPacket(packet);
                }
            }
        });
    }
}
