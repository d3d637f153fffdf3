/*
 * Handles packets whose data[1] is -128. It pushes the offline note count, battery and state byte
 * to the presenter. For state 0x0A it reports the count and sends command -94. For state 0x04 it
 * reports state 6 with the device address. Other packets go to ErrorReportHandler.
 */
package cn.renrador.pen.protocol.chain;

import cn.renrador.pen.service.RobotServiceContract;

public final class DeviceStateHandler extends PenPacketHandler {

    public DeviceStateHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        next = new ErrorReportHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -128) {//设备状态
            processDeviceState(data);
        } else {
            if (next != null)
                next.handle(data);
        }
    }

    private void processDeviceState(byte[] data) {
        // Masked to 0..255, while the battery value below is passed on as a signed byte.
        int offlienCount = 0xFF & (int) data[5];
        presenter.updateDeviceOfflineNote(offlienCount);
        int battery = (int) data[4];
        presenter.updateDeviceBattery(battery);
        byte state = data[3];
        presenter.updateDeviceState(state);

        if (state == (byte) 0x0A) {
            presenter.reportState(4, String.valueOf(offlienCount));
            //开启离线笔记
            presenter.exceCommand((byte) -94);
        } else if (presenter.getConnectedDevice() != null && state == (byte) 0x04) {
            presenter.reportState(6, presenter.getConnectedDevice().getAddress());
        }
    }

}
