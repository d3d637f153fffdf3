/*
 * The handler chain gets one ServicePresenter, RobotPenService, at construction. It calls update
 * methods to fill the connected RobotDevice, report methods to reach the registered callbacks, and
 * exceCommand to write to the pen.
 */
package cn.renrador.pen.service;

import cn.renrador.pen.model.RobotDevice;

/**
 * What the packet handler chain (cn.renrador.pen.protocol.chain) asks of the pen service.
 */
public interface RobotServiceContract {

    interface ServicePresenter {
        void updateDeviceType(int type);

        void updateConnectedDeviceHardwareVersion(byte[] version);

        void updateConnectedDeviceFirmwareVersion(byte[] version);

        void updateDeviceOfflineNote(int count);

        void updateDeviceBattery(int battery);

        void updateDeviceState(byte state);

        void reportState(int state, String msg);

        void reportError(int errorCode);

        void reportKeyEvent(int keyCode);

        void reportOffLineNoteSyncFinished();

        void reportFirmwareUpgradeFinished();

        /**
         * data is the whole 0xA2 packet. RobotPenService reads the note length from it and then
         * asks for the note with 0xA3.
         */
        void handleOfflineNoteHeadInfo(byte[] data);

        void enterOtaMode();

        void sendFirmwareData(int index);

        void responseFirmwareDataFingerprinter();

        void executeOtaFirmwareUpgrade(byte status);

        /**
         * Returns false when no pen is linked, in which case nothing was written.
         */
        boolean exceCommand(byte command, byte[] values);

        boolean exceCommand(byte command);

        boolean exceCommand(byte command, byte value);

        RobotDevice getConnectedDevice();
    }
}
