/*
 * Keeps two connectivity flags for the report sender and refreshes them on every broadcast it
 * receives. After each refresh it wakes the owning QfdReportManager, so the send thread re-checks
 * which cache it may flush.
 */
package cn.teltaren.android.qtapplib.report.qfdReport;

import android.content.Context;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.broadcast.BroadcastCallback;
import cn.teltaren.android.qtapplib.utils.DeviceUtils;

/**
 * Description:监听网络变化的广播接收者。由于上报需要判断网络，所以自己注册了个广播，监听网络状态 <br>
 */
public class NetworkStateReceiver extends BroadcastCallback
{

    private QfdReportManager owner;


    private boolean networkAvailable;
    private boolean wifi;

    public NetworkStateReceiver(String id, boolean isNotify, QfdReportManager owner) {
        super(id, isNotify);
        this.owner = owner;
        // wifi starts false, so isWifiAvailable is false until the first broadcast arrives.
        networkAvailable = DeviceUtils.isNetworkAvailable(BaseApplication.getInstance());
    }

    @Override public void onReceive(Context context)
    {
        networkAvailable = DeviceUtils.isNetworkAvailable(context);
        // The wifi flag is set only when DeviceUtils reports network type 1.
        wifi = DeviceUtils.getNetworkType(context) == 1;
        owner.notifySender();
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public boolean isWifiAvailable() {
        return networkAvailable && wifi;
    }

}
