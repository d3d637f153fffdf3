/*
 * Ties the pen service binding to the fragment's lifetime. onCreate builds the subclass's callback
 * stub and then binds. onServiceConnected turns the binder into robotService and registers the
 * stub. onDestroy unregisters the stub if the service is still connected, then unbinds.
 */
package cn.teltaren.android.qtapplib.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.renrador.pen.IRemoteRobotService;
import cn.renrador.pen.IRemoteRobotServiceCallback;
import cn.renrador.pen.service.RobotPenService;

/**
 * A fragment that binds the pen service while it lives: robotService is set once the service is
 * connected, and the callback from initPenServiceCallback gets the pen's reports until onDestroy.
 */
public abstract class BaseConnectPenServiceFragment extends BaseFragment implements ServiceConnection {

    protected IRemoteRobotService robotService;
    private IRemoteRobotServiceCallback.Stub penServiceCallback;

    protected abstract IRemoteRobotServiceCallback.Stub initPenServiceCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before binding, so the stub already exists when onServiceConnected registers it.
        penServiceCallback = initPenServiceCallback();
        getActivity().bindService(new Intent(getActivity(), RobotPenService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        robotService = IRemoteRobotService.Stub.asInterface(service);
        try {
            robotService.registerCallback(penServiceCallback);
        } catch (RemoteException e) {
            // A failed registration is only printed; robotService stays set, so onDestroy still
            // tries to unregister.
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared when the connection is lost, so onDestroy skips the unregister call on a dead
        // interface.
        robotService = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (robotService != null) {
            try {
                robotService.unregisterCallback(penServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unbinds through the activity, using the same connection object that was passed to
        // bindService.
        getActivity().unbindService(this);
    }
}
