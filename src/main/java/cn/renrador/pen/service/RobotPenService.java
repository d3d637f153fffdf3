/*
 * Binder calls from screens start and end the pen link. BlePen.Link calls bring the connection and
 * each packet back. The ServicePresenter methods let the handler chain fill the connected
 * RobotDevice, tell the callbacks and write commands. State is shared across these paths: pen,
 * connectedDevice, and the note buffer with its length. Calls must come in order: onConnected
 * before any packet, and an 0xA2 head before its 0xA3 data and the finish report.
 */
package cn.renrador.pen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.IRemoteRobotServiceCallback;
import cn.renrador.pen.ble.BlePen;
import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.protocol.chain.DeviceStateHandler;
import cn.renrador.pen.protocol.chain.PenPacketHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pen service, bound in the app's process. It connects one pen at a time, feeds each packet
 * the pen sends to the handler chain (DeviceStateHandler first), writes the chain's commands to the
 * pen as {0xAA, command, length, values...} and tells the registered callbacks, all on the main
 * thread. States: 0 disconnected, 2 connected, 4 offline notes stored (msg = count), 6 device
 * info read (msg = address).
 * Offline notes: 0xA2 head {length, 2 bytes} → 0xA3 asks for the note; the pen's 0xA3 data packets
 * are gathered here (the chain has no handler for them) until 0xA5 reports the note done.
 * Positions: the pen's 0x90 packets {state, x, y, force}, numbers in 2 bytes, high byte first,
 * go to the callbacks' onPenPositionChanged with the connected pen's type (no handler either).
 */
public class RobotPenService extends Service implements RobotServiceContract.ServicePresenter, BlePen.Link {

    /**
     * Each report loop iterates over a copy, so a callback may register or unregister during its
     * call without breaking the iteration.
     */
    private final List<IRemoteRobotServiceCallback> callbacks = new ArrayList<IRemoteRobotServiceCallback>();
    private final PenPacketHandler chain = new DeviceStateHandler(this);
    private BlePen pen;
    private RobotDevice connectedDevice;
    /**
     * Non-null only from handleOfflineNoteHeadInfo until reportOffLineNoteSyncFinished. While it
     * is null, 0xA3 packets go to the chain instead.
     */
    private ByteArrayOutputStream note;
    /**
     * The note's total length from the head packet, e.g. bytes 0x01, 0x2C give 300.
     */
    private int noteLength;

    private final IRemoteRobotService.Stub binder = new IRemoteRobotService.Stub() {
        @Override
        public void connectDevice(String address) {
            // Dropping the current pen first keeps the one-pen rule. If a pen was linked, this
            // also reports state 0 for it.
            disconnectDevice();
            pen = BlePen.connect(address, RobotPenService.this);
            // A null link is reported at once as disconnected, with the address that was asked
            // for.
            if (pen == null) {
                reportState(0, address);
            }
        }

        @Override
        public void disconnectDevice() {
            if (pen != null) {
                pen.disconnect();
                // The address is read before the pen reference is cleared, because the report
                // after needs it.
                String address = pen.address;
                pen = null;
                connectedDevice = null;
                reportState(0, address);
            }
        }

        @Override
        public RobotDevice getConnectedDevice() {
            return connectedDevice;
        }

        @Override
        public void registerCallback(IRemoteRobotServiceCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IRemoteRobotServiceCallback callback) {
            callbacks.remove(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onConnected() {
        // Every update method and onPacket dereference connectedDevice, so packets must only
        // arrive after this call.
        connectedDevice = new RobotDevice(pen.name, pen.address);
        reportState(2, pen.address);
        // -124 is 0x84, the device info command. Its reply carries the pen type (see DeviceType).
        exceCommand((byte) -124);
    }

    @Override
    public void onPacket(byte[] data) {
        // -93 is 0xA3. data[2] is the field length, so a length of 16 appends bytes 3 to 18.
        if (data[1] == (byte) -93 && note != null) {
            note.write(data, 3, data[2]);
            for (IRemoteRobotServiceCallback callback : new ArrayList<IRemoteRobotServiceCallback>(callbacks)) {
                try {
                    callback.onSyncProgress(connectedDevice.getAddress(), noteLength, note.size());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else if (data[1] == (byte) -112) {
            int x = ((0xFF & data[4]) << 8) | (0xFF & data[5]);
            int y = ((0xFF & data[6]) << 8) | (0xFF & data[7]);
            int force = ((0xFF & data[8]) << 8) | (0xFF & data[9]);
            for (IRemoteRobotServiceCallback callback : new ArrayList<IRemoteRobotServiceCallback>(callbacks)) {
                try {
                    // The type is 0 until the device info reply has been handled.
                    callback.onPenPositionChanged(connectedDevice.getDeviceType(), x, y, force, data[3]);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Everything else goes here, including 0xA3 packets when no note is being gathered.
            chain.handle(data);
        }
    }

    @Override
    public void updateDeviceType(int type) {
        connectedDevice.setDeviceType(type);
    }

    @Override
    public void updateConnectedDeviceHardwareVersion(byte[] version) {
        connectedDevice.setHardwareVersion(version);
    }

    @Override
    public void updateConnectedDeviceFirmwareVersion(byte[] version) {
        connectedDevice.setFirmwareVersion(version);
    }

    @Override
    public void updateDeviceOfflineNote(int count) {
        connectedDevice.setOfflineNoteNum(count);
    }

    @Override
    public void updateDeviceBattery(int battery) {
        connectedDevice.setBattery(battery);
    }

    @Override
    public void updateDeviceState(byte state) {
        connectedDevice.setState(state);
    }

    @Override
    public void reportState(int state, String msg) {
        for (IRemoteRobotServiceCallback callback : new ArrayList<IRemoteRobotServiceCallback>(callbacks)) {
            try {
                callback.onStateChanged(state, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportError(int errorCode) {
        for (IRemoteRobotServiceCallback callback : new ArrayList<IRemoteRobotServiceCallback>(callbacks)) {
            try {
                // The code is sent as a decimal string, e.g. 17 becomes "17".
                callback.onPenServiceError(String.valueOf(errorCode));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportKeyEvent(int keyCode) {
        for (IRemoteRobotServiceCallback callback : new ArrayList<IRemoteRobotServiceCallback>(callbacks)) {
            try {
                callback.onRobotKeyEvent(keyCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleOfflineNoteHeadInfo(byte[] data) {
        // data is the whole 0xA2 packet, so its two length bytes sit at data[3] and data[4], high
        // byte first.
        noteLength = ((0xFF & data[3]) << 8) | (0xFF & data[4]);
        note = new ByteArrayOutputStream();
        for (IRemoteRobotServiceCallback callback : new ArrayList<IRemoteRobotServiceCallback>(callbacks)) {
            try {
                callback.onOffLineNoteHeadReceived(connectedDevice.getAddress());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // -93 is 0xA3, the command asking the pen to send the note announced by the head.
        exceCommand((byte) -93);
    }

    @Override
    public void reportOffLineNoteSyncFinished() {
        // note must be non-null here, so a finish with no head before it throws. Clearing it sends
        // later 0xA3 packets back to the chain.
        byte[] content = note.toByteArray();
        note = null;
        for (IRemoteRobotServiceCallback callback : new ArrayList<IRemoteRobotServiceCallback>(callbacks)) {
            try {
                callback.onOffLineNoteSyncFinished(connectedDevice.getAddress(), content);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportFirmwareUpgradeFinished() {
        for (IRemoteRobotServiceCallback callback : new ArrayList<IRemoteRobotServiceCallback>(callbacks)) {
            try {
                callback.onUpdateFirmwareFinished();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // The app starts no firmware upgrade, so the pen's OTA replies find no firmware to send.
    @Override
    public void enterOtaMode() {
    }

    @Override
    public void sendFirmwareData(int index) {
    }

    @Override
    public void responseFirmwareDataFingerprinter() {
    }

    @Override
    public void executeOtaFirmwareUpgrade(byte status) {
    }

    @Override
    public boolean exceCommand(byte command, byte[] values) {
        // Nothing is queued without a pen; the command is lost and false is returned.
        if (pen == null) {
            return false;
        }
        // exceCommand(0xA3) builds {0xAA, 0xA3, 0x00}, and exceCommand(c, v) builds {0xAA, c,
        // 0x01, v}.
        byte[] packet = new byte[3 + values.length];
        packet[0] = (byte) 0xAA;
        packet[1] = command;
        packet[2] = (byte) values.length;
        System.arraycopy(values, 0, packet, 3, values.length);
        pen.write(packet);
        return true;
    }

    @Override
    public boolean exceCommand(byte command) {
        return exceCommand(command, new byte[0]);
    }

    @Override
    public boolean exceCommand(byte command, byte value) {
        return exceCommand(command, new byte[]{value});
    }

    @Override
    public RobotDevice getConnectedDevice() {
        return connectedDevice;
    }
}
