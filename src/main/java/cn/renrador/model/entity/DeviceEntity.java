/*
 * Keeps the name and address a scan reported for a pen, read once from the BluetoothDevice when
 * the entity is built.
 */
package cn.renrador.model.entity;

import android.bluetooth.BluetoothDevice;

/**
 * A pen found by a scan.
 */
public class DeviceEntity {
    private final String name;
    private final String address;

    public DeviceEntity(BluetoothDevice device) {
        name = device.getName();
        address = device.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
