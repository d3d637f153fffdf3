package cn.renrador.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.renrador.pen.model.RobotDevice;

/**
 * The pen service's interface, as an AIDL compile gives it, for in-process binding only: the
 * service runs in the app's process, so asInterface hands back the local Stub (no Proxy).
 */
public interface IRemoteRobotService extends IInterface {

    abstract class Stub extends Binder implements IRemoteRobotService {
        private static final String DESCRIPTOR = "cn.renrador.pen.IRemoteRobotService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteRobotService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IRemoteRobotService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void connectDevice(String address) throws RemoteException;

    void disconnectDevice() throws RemoteException;

    RobotDevice getConnectedDevice() throws RemoteException;

    void registerCallback(IRemoteRobotServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteRobotServiceCallback callback) throws RemoteException;
}
