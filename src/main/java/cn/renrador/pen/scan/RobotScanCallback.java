/*
 * A screen subclasses this and implements onResult and onFailed. The constructor picks the
 * platform callback type by SDK level and wraps it, and the scanner is handed getScanCallback's
 * object.
 */
package cn.renrador.pen.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

/**
 * Turns the platform's BLE scan callback into onResult/onFailed. getScanCallback gives the object
 * to hand to the scanner: a ScanCallback from Lollipop on, a LeScanCallback on API 18 to 20, null
 * below.
 */
public abstract class RobotScanCallback {

    /**
     * Typed Object because its class depends on the SDK level. It stays null below API 18.
     */
    private Object scanCallback;

    public RobotScanCallback(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // callbackType is ignored, so each result is reported, and isBle is always
                    // true.
                    onResult(result.getDevice(), result.getRssi(), true);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    onFailed(errorCode);
                }
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The pre-Lollipop API has no failure callback, so onFailed is never called on API 18
            // to 20. scanRecord is ignored.
            scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    onResult(device, rssi, true);
                }
            };
        }
    }

    public Object getScanCallback() {
        return scanCallback;
    }

    public abstract void onResult(BluetoothDevice device, int rssi, boolean isBle);

    public abstract void onFailed(int errorCode);
}
