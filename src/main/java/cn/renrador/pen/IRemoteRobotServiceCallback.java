/*
 * Callbacks the pen service makes to a screen: connection state, errors, offline-note sync
 * progress and content, pen positions, key presses and firmware upgrade progress. RobotPenService
 * calls each registered callback in turn.
 */
package cn.renrador.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The pen service's callback, as an AIDL compile gives it, for in-process binding only (see
 * IRemoteRobotService).
 */
public interface IRemoteRobotServiceCallback extends IInterface {

    abstract class Stub extends Binder implements IRemoteRobotServiceCallback {
        private static final String DESCRIPTOR = "cn.renrador.pen.IRemoteRobotServiceCallback";

        /**
         * attachInterface registers this object under the descriptor, so queryLocalInterface on it
         * returns the object itself within the process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onStateChanged(int state, String msg) throws RemoteException;

    void onPenServiceError(String error) throws RemoteException;

    /**
     * In RobotPenService, total is the note length from the 0xA2 head and received is the count of
     * note bytes gathered so far.
     */
    void onSyncProgress(String address, int total, int received) throws RemoteException;

    void onOffLineNoteHeadReceived(String address) throws RemoteException;

    void onOffLineNoteSyncFinished(String address, byte[] content) throws RemoteException;

    /**
     * x, y and force are unsigned 2-byte values; state is the raw pen state byte (see
     * DevicePoint's STATE constants).
     */
    void onPenPositionChanged(int deviceType, int x, int y, int force, byte state) throws RemoteException;

    void onRobotKeyEvent(int keyCode) throws RemoteException;

    void onUpdateFirmwareProgress(int progress, int total) throws RemoteException;

    void onUpdateFirmwareFinished() throws RemoteException;
}
