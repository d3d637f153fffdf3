/*
 * Handles pen packets whose type byte data[1] is -124. The device type and the hardware and
 * firmware version bytes go to the presenter. A five-byte time sync command is then sent, and
 * state 6 is reported with the connected device address. Other packets pass to the KeyEventHandler
 * built in the constructor.
 */
package cn.renrador.pen.protocol.chain;

import android.os.Build;

import cn.renrador.pen.service.RobotServiceContract;

import java.util.Calendar;

public final class DeviceInfoHandler extends PenPacketHandler {

    public DeviceInfoHandler(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        // Each constructor builds its successor, so creating one link creates every link after it.
        next = new KeyEventHandler(presenter);
    }

    @Override
    public final void handle(byte[] data) {
        if (data[1] == (byte) -124) {//设备信息
            // Below API 18 the type and versions are skipped, yet the time sync and the state
            // report still run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Masking gives 0..255, so byte -1 becomes 255.
                int type = 255 & data[3];
                presenter.updateDeviceType(type);

                // The bytes are reversed: data[3]=1 and data[4]=2 give {2, 1}. data[3] is also
                // read as the type above.
                byte[] hardwareVersion = new byte[]{data[4], data[3]};
                presenter.updateConnectedDeviceHardwareVersion(hardwareVersion);

                // Reads data[5..8] in reverse order, so the packet needs at least nine bytes.
                byte[] fireWareVersion = new byte[]{data[8], data[7], data[6], data[5]};
                presenter.updateConnectedDeviceFirmwareVersion(fireWareVersion);

            }
            sendTimeSync();
            presenter.reportState(6, presenter.getConnectedDevice().getAddress());
        } else {
            if (next != null)
                next.handle(data);
        }
    }

    private boolean sendTimeSync(){//时间同步
        Calendar calendar = Calendar.getInstance();
        // One byte per field: the year as its offset from 2000, and Calendar's zero-based month
        // shifted so that January is 1.
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        int length = 5;
        byte[] values = new byte[length];
        values[0] = (byte) year;
        values[1] = (byte) month;
        values[2] = (byte) day;
        values[3] = (byte) hour;
        values[4] = (byte) minute;
        return presenter.exceCommand((byte) -121, values);
    }

    private void processDeviceInfo(byte[] data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int type = 255 & data[3];
            presenter.updateDeviceType(type);

            byte[] hardwareVersion = new byte[]{data[4], data[3]};
            presenter.updateConnectedDeviceHardwareVersion(hardwareVersion);

            byte[] fireWareVersion = new byte[]{data[8], data[7], data[6], data[5]};
            presenter.updateConnectedDeviceFirmwareVersion(fireWareVersion);

        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        int length = 5;
        byte[] values = new byte[length];
        values[0] = (byte) year;
        values[1] = (byte) month;
        values[2] = (byte) day;
        values[3] = (byte) hour;
        values[4] = (byte) minute;
        presenter.exceCommand((byte) -121, values);

        presenter.reportState(6, presenter.getConnectedDevice().getAddress());
    }
}
